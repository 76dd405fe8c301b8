/*
 * Builds JSON request bodies for the examination booking services and posts them over HTTP,
 * returning the raw reply text or, for the center introduction only, a parsed JSONObject. Each
 * public getter fills a new JSONObject with the keys one endpoint expects and passes it, with a
 * URL made of a base address plus an endpoint path, to one of the private post helpers. The
 * helpers create a fresh HttpClient on every call, so no connection state is shared between calls.
 * They catch their I/O failures, so callers receive an empty string or null rather than an
 * exception. WebService is a separate SOAP path that sends a ksoap2 envelope to a caller-given
 * URL.
 */
package com.zalvoza.AdvancedExamination.WS;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class AdvancedExaminationWS {

	private static String TAG = AdvancedExaminationWS.class.getName();

	/**
	 * The base address comes from the system property skh.adhc.base when it is set, otherwise from
	 * the built-in default. SOAP_URL points at service.asmx and SOAP_URL2 at serviceM.asmx, and
	 * each getter appends one path constant below, e.g. SOAP_URL + "/getGroup".
	 */
	private static final String SOAP_URL = System.getProperty("skh.adhc.base", "http://203.0.113.10:8010") + "/AdvancedHC/Admin/service.asmx";
	private static final String SOAP_URL2 = System.getProperty("skh.adhc.base", "http://203.0.113.10:8010") + "/AdvancedHC/Admin/serviceM.asmx";
	private static final String SOAP_TEST_URL = "http://203.0.113.20:8105/AdvancedHC/Admin/service.asmx";
	private static final String SOAP_TEST_URL2 = "http://203.0.113.20:8105/AdvancedHC/Admin/serviceM.asmx";

	/**
	 * Prefixed to methodName in WebService to form the SOAP action passed to HttpTransportSE.call.
	 */
	private static final String NAMESPACE = "http://tempuri.org/";
	// 取GroupId
	private static final String GETGROUP = "/getGroup";
	// 取Project 依Group
	private static final String GETPROJECT = "/getProject";

	public static final String GETNOTE = "/getNote";

	private static final String GETHOLIDATSAFTERYEAR = "/getHolidaysAfterYear";

	private static final String GETNOTEByPK = "/getNoteByPK";

	private static final String GETNOTEPK = "/getNotePK";

	private static final String GETCENTERINTORDUCTION = "/getCenterIntorduction";

	private static final String SENDRESERVE = "/SendReserve";

	private static final String GETRESERVEM = "/getReserveM";

	private static final String CheckSendData = "/CheckSendData";

	/**
	 * Posts {"AREA":"CB"} to the serviceM endpoint and returns the parsed reply. It returns null
	 * when the status is not 200, when the call fails, or when the body is not a JSON object. The
	 * area is fixed here, unlike getGetHolidaysAfterTear, which takes it as a parameter.
	 */
	public JSONObject getGetCenterIntorduction(){


		JSONObject jsonObj = new JSONObject();

		try {
			jsonObj.put("AREA", "CB");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return requestHttpPost(SOAP_URL2 + GETCENTERINTORDUCTION, jsonObj);


	}

	/**
	 * Sends {"getGroup":""} to service.asmx and returns the reply as unparsed text with a newline
	 * after each line, or an empty string if the request fails.
	 */
	public String getGetGroup(){


		JSONObject jsonObj = new JSONObject();

		try {
			jsonObj.put("getGroup", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return requestWebService(SOAP_URL + GETGROUP, jsonObj);
	}

	/**
	 * sno is sent as GroupId. With org.json, putting a null value removes the key, so a null sno
	 * sends an empty object.
	 */
	public String getGetProject(String sno){

		JSONObject jsonObj = new JSONObject();

		try {
			jsonObj.put("GroupId", sno);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return requestWebService(SOAP_URL + GETPROJECT, jsonObj);

	}


	/**
	 * area is sent under the key AREA to getHolidaysAfterYear on service.asmx, and the reply is
	 * returned as unparsed text.
	 */
	public String getGetHolidaysAfterTear(String area){


		JSONObject jsonObj = new JSONObject();

		try {
			jsonObj.put("AREA", area);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return requestWebService(SOAP_URL + GETHOLIDATSAFTERYEAR, jsonObj);

	}



	/**
	 * Sends {"getNotePK":""}. As with the other String getters, callers must parse the returned
	 * text themselves.
	 */
	public String getGetNotePk(){


		JSONObject jsonObj = new JSONObject();

		try {
			jsonObj.put("getNotePK", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return requestWebService(SOAP_URL + GETNOTEPK, jsonObj);

	}

	/**
	 * sno goes out under the key SNO to getNoteByPK.
	 */
	public String getGetNoteByPk(String sno){


		JSONObject jsonObj = new JSONObject();

		try {
			jsonObj.put("SNO", sno);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return requestWebService(SOAP_URL + GETNOTEByPK, jsonObj);

	}

	/**
	 * Targets serviceM.asmx through SOAP_URL2, yet it still goes through the text-returning
	 * requestWebService rather than requestHttpPost.
	 */
	public String getGETReseverM(String Sno){


		JSONObject jsonObj = new JSONObject();

		try {
			jsonObj.put("SNO", Sno);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return requestWebService(SOAP_URL2 + GETRESERVEM, jsonObj);

	}

	/**
	 * Sends the three values as one flat object with the keys ProjId, ChDate and Area. Area is
	 * mixed case here, while the other requests use AREA.
	 */
	public String getCheckSendData(String projId, String ChDate,String area){


		JSONObject jsonObj = new JSONObject();

		try {
			jsonObj.put("ProjId", projId);
			jsonObj.put("ChDate", ChDate);
			jsonObj.put("Area", area);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return requestWebService(SOAP_URL + CheckSendData, jsonObj);

	}





	/**
	 * Submits a reservation. Every field goes into a nested object under the key ReserveM, so the
	 * body has the shape {"ReserveM":{"ProjId":...,"IS_PAY":"N"}}.
	 */
	public String getSendReserve(String ProjId, String AREA, String ChDate, String ChName, String IDNUM,
								 String BIRTHDAY, String PHONE, String CellPhone, String EMAIL,
								 String ADRESS, String SEX, String RESVERNOTE,
								 String ContactType,
								 String townId, String chartNo, String weChatId, String nationality) {


		JSONObject jsonObj = new JSONObject();


		JSONObject jsonObjV = new JSONObject();

		try {
			jsonObjV.put("ProjId", ProjId);
			jsonObjV.put("AREA", AREA);
			jsonObjV.put("ChDate", ChDate);
			jsonObjV.put("ChName", ChName);
			jsonObjV.put("IDNUM", IDNUM);
			jsonObjV.put("BIRTHDAY", BIRTHDAY);
			jsonObjV.put("PHONE", PHONE);
			jsonObjV.put("CellPhone", CellPhone);
			jsonObjV.put("EMAIL", EMAIL);
			jsonObjV.put("ADRESS", ADRESS);
			jsonObjV.put("SEX", SEX);
			// The RESVERNOTE argument is sent under the key COMMON, not under its own name.
			jsonObjV.put("COMMON", RESVERNOTE);
			jsonObjV.put("ContactType", ContactType);
			jsonObjV.put("TownId", townId);
			jsonObjV.put("WechatId", weChatId);
			jsonObjV.put("ChartNo", chartNo);
			jsonObjV.put("Nationality", nationality);

			// IS_PAY is always sent as N, and no parameter can change it.
			jsonObjV.put("IS_PAY", "N");

			jsonObj.put("ReserveM", jsonObjV);

			// Only the project id and the check date reach standard output; the personal fields
			// are not printed.
			System.out.println("預約資料 ： " + ProjId + "/" + ChDate);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return requestWebService(SOAP_URL + SENDRESERVE, jsonObj);

	}

	/**
	 * String-input variant of requestWebService. It posts the given text with JSON Accept and
	 * content-type headers and reads the reply line by line. It returns whatever was read before
	 * any caught exception, which is dropped without logging.
	 */
	public static String requestWebServiceS(String uriString, String jsonObj) {

		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(uriString);

		httpPost.setHeader("Accept", "application/json");
		httpPost.setHeader("content-type", "application/json");

		StringBuilder sb = new StringBuilder();
		try {
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			StringEntity se = null;
			if (jsonObj != null) {
				se = new StringEntity(jsonObj.toString(),
						HTTP.UTF_8);

				nameValuePair.add(new BasicNameValuePair("ReserveM", jsonObj.toString()));

				System.out.println("jsonObj" + jsonObj.toString());
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));

			} else {
				se = new StringEntity(
						HTTP.UTF_8);
			}

			se.setContentType("application/json; charset=UTF-8");
			// the request is sent as the JSON entity, as its content-type header says
			httpPost.setEntity(se);

			HttpResponse httpResponse = httpClient.execute(httpPost);

			InputStream is = httpResponse.getEntity().getContent();

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is));
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();

		} catch (UnsupportedEncodingException e) {
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		return sb.toString();
	}

	/**
	 * Shared by all String getters. It serializes jsonObj as UTF-8 and posts it with JSON headers.
	 * The reply is read with a BufferedReader that appends a newline after every line, so a
	 * one-line reply ok comes back as "ok\n". The HTTP status code is not inspected, so the body
	 * of any response is returned. A caught exception ends the read and returns the text
	 * accumulated so far, often an empty string.
	 */
	private static String requestWebService(String uriString, JSONObject jsonObj) {

		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(uriString);

		httpPost.setHeader("Accept", "application/json");
		httpPost.setHeader("content-type", "application/json");

		StringBuilder sb = new StringBuilder();
		try {
			StringEntity se = null;
			if (jsonObj != null) {
				se = new StringEntity(jsonObj.toString(),
						HTTP.UTF_8);

			} else {
				se = new StringEntity(
						HTTP.UTF_8);
			}

			se.setContentType("application/json; charset=UTF-8");
			httpPost.setEntity(se);

			HttpResponse httpResponse = httpClient.execute(httpPost);

			InputStream is = httpResponse.getEntity().getContent();

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is));
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();

		} catch (UnsupportedEncodingException e) {
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		return sb.toString();
	}




	/**
	 * Posts jsonObject as UTF-8 JSON through a client built for this call. Its connection manager
	 * registers plain http on port 80 and https on port 443 with the default SSL socket factory,
	 * over HTTP/1.1. If jsonObject is null, the failure occurs inside the first try and is only
	 * logged.
	 */
	public static String getJSONfromURL(String url, JSONObject jsonObject){

		InputStream inputStream = null;
		String result = "";
		try {

			HttpPost httpPost = new HttpPost(url);

			String json = jsonObject.toString();

			StringEntity se = new StringEntity(json, HTTP.UTF_8);

			httpPost.setEntity(se);

			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json");

			SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
			HttpParams param = new BasicHttpParams();
			HttpProtocolParams.setVersion(param, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(param, HTTP.DEFAULT_CONTENT_CHARSET);
			// With expect-continue on, the client sends the headers first and waits for the
			// server's 100 Continue before sending the body.
			HttpProtocolParams.setUseExpectContinue(param, true);
			SchemeRegistry schReg = new SchemeRegistry();
			schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schReg.register(new Scheme("https", socketFactory, 443));
			ClientConnectionManager conManager = new ThreadSafeClientConnManager(param, schReg);

			HttpClient httpClient = new DefaultHttpClient(conManager, param);

			HttpResponse httpResponse = httpClient.execute(httpPost);

			HttpEntity httpEntity = httpResponse.getEntity();

			// The whole body is read here into result. That value is what the method returns
			// unless the line-by-line read below completes.
			result = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);

			inputStream = httpEntity.getContent();

			System.out.println("result" +result);
		} catch (Exception e) {
			Log.e("log_tag", "Error in http connection "+e.toString());
		}

		// Reads the entity stream a second time, line by line, and replaces result only if that
		// read finishes. Otherwise the EntityUtils text, or an empty string, is returned.
		try{
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, HTTP.UTF_8));

			StringBuilder sb = new StringBuilder();

			String line = null;

			while ((line = reader.readLine()) != null) {

				sb.append(line + "\n");

			}

			inputStream.close();

			result = sb.toString();

		} catch(Exception e){

			Log.e("log_tag", "Error converting result "+e.toString());
		}

		return result;
	}

	/** 取得WebService(SOAP)
	 */

	public static String WebService(String WsUrl, String methodName, SoapObject request){
		// Wraps request in a SOAP 1.1 envelope with .NET encoding and calls NAMESPACE + methodName
		// with a 20000 ms (20 s) timeout. The primitive reply is returned as text. When the
		// envelope has no response, the string "null" is returned. A reply that is not a
		// SoapPrimitive fails the cast, and an empty string is returned.
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
		// 取得WebService的封包訊息
		envelope.bodyOut = request;
		// 設定是否使用 .NET 開發的 WebService
		envelope.dotNet = true;
		// 產生輸出訊息
		envelope.setOutputSoapObject(request);
		SoapPrimitive response = null;
		String responseStr = "";
		try {
			// 連接 WsUrl（https 時為SSL連接）
			int timeout = 20000;
			HttpTransportSE httpsTransport = new HttpTransportSE(WsUrl, timeout);

			httpsTransport.call(NAMESPACE + methodName, envelope);
			// 從response中取得WebService回應的訊息
			if (envelope.getResponse() != null) {
				response = (SoapPrimitive) envelope.getResponse();
			} else {
				responseStr = "null";
			}
			if (response.toString() != null) {
				responseStr = response.toString();
			} else {
				responseStr = null;
				if (responseStr.equals(null)) {
					System.out.println("no data");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return responseStr;
	}

	/**
	 * Unlike requestWebService, this sets no Accept header and encodes the body with
	 * StringEntity's default charset. It checks the status: only a 200 reply is parsed into a
	 * JSONObject. Any other status is printed and null is returned, as it is for any exception,
	 * including a body that is not a JSON object.
	 */
	private static JSONObject requestHttpPost(String uriString, JSONObject jsonObj) {

		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(uriString);
		JSONObject getJsonObj = null;

		try {
			StringEntity stringEntity = new StringEntity(jsonObj.toString());
			stringEntity.setContentType("application/json");

			httpPost.setEntity(stringEntity);
			HttpResponse responsePost = httpClient.execute(httpPost);

			int statusCode = responsePost.getStatusLine().getStatusCode();
			if(statusCode == 200){
				String jsonResponseString = EntityUtils.toString(responsePost.getEntity(), "UTF-8");
				getJsonObj = new JSONObject(jsonResponseString);
			}else{
				System.out.println("Http Post Response Error : " + responsePost.getStatusLine().getStatusCode());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return getJsonObj;

	}
}
