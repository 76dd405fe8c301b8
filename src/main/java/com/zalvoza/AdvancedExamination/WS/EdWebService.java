/*
 * Static helpers that call remote services in one of two ways: posting JSON with AndroidHttpClient
 * and returning the body text, or sending a ksoap2 SOAP 1.1 request and returning the raw response
 * object. soapPrimitiveToString turns that response object into text. No state is kept between
 * calls, and each JSON call builds and closes its own client.
 */
package com.zalvoza.AdvancedExamination.WS;

import android.net.http.AndroidHttpClient;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.HttpsTransportSE;
import org.xmlpull.v1.XmlPullParserException;
import tw.com.zalvoza.skh.webService.EdX509TrustManager;

/**
 * Web 相關處裡
 *
 */
public class EdWebService {

	/**
	 * httpWS_JSON：呼叫Web Service 取得 return value
	 * @param wsUrl Web Service 網址
	 * @param jsonObject 連線參數
	 * @return String（JSON Value）
	 */
	public static String httpWS_JSON(String wsUrl, JSONObject jsonObject) {
		// The client is closed in the finally block, even after an error. The returned body has a
		// newline after every line, and on an I/O error the text read so far, often empty, is
		// returned.
		AndroidHttpClient httpClient = AndroidHttpClient.newInstance("android");
		HttpPost httpPost = new HttpPost(wsUrl);

		httpPost.setHeader("content-type", "application/json");

		StringBuilder sb = new StringBuilder();
		try {
			StringEntity se = new StringEntity(jsonObject.toString(),
					HTTP.UTF_8);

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
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			httpClient.close();
		}
		return sb.toString();
	}

	/**
	 * httpWS_SOAP：呼叫Web Service 取得 return value
	 * 相關參數
	 * @param wsUrl Web Service 網址
	 * @param xmlns 相關參數
	 * @return Object
	 */
	public static Object httpWS_SOAP(String wsUrl, String xmlns, String actionName, String[] propertyKeys, String[] propertyValues, boolean isDotNet){
		SoapObject soapObj = new SoapObject(xmlns, actionName);
		// Properties are added only when both arrays are non-null, non-empty and of equal length.
		// With 2 keys and 1 value, for example, no property is sent at all rather than a partial
		// set.
		if(propertyKeys!=null && propertyValues!=null && propertyKeys.length>0 && propertyKeys.length==propertyValues.length) {
			for(int i=0; i<propertyKeys.length; i++) {
				soapObj.addProperty(propertyKeys[i], propertyValues[i]);
			}
		}

		SoapSerializationEnvelope envelop = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
		envelop.dotNet = isDotNet;
		envelop.setOutputSoapObject(soapObj);
		Object soapResponse = null;

		try{
			int indexHostnameStart = wsUrl.indexOf("://")+3;

			if(wsUrl.substring(0,indexHostnameStart-3).equals("https")) {
				System.out.println("SSL = true");

				EdX509TrustManager.allowKnownSSL();

				// The hostname ends at the first slash after it. The rest of the URL, from that
				// slash on, becomes the service path, and the transport always uses port 443 with
				// a 5000 ms timeout.
				int indexHostnameEnd = wsUrl.indexOf("/",indexHostnameStart);
				String hostName = wsUrl.substring(indexHostnameStart, indexHostnameEnd);

				System.out.println("SSL hostName = "+hostName+"/"+wsUrl.substring(indexHostnameEnd)+"/xmlns="+xmlns+"/actionName= "+actionName);

				HttpsTransportSE ht = new HttpsTransportSE(hostName,
						443, wsUrl.substring(indexHostnameEnd), 5000);
				ht.call(xmlns+actionName, envelop);
			} else {
				// Plain HTTP sets no explicit timeout, unlike the HTTPS branch. The SOAP action is
				// again xmlns followed directly by actionName.
				HttpTransportSE ht = new HttpTransportSE(wsUrl);
				ht.call(xmlns+actionName, envelop);
			}

			// 從response中取得WebService回應的訊息
			soapResponse = envelop.getResponse();

		} catch (HttpResponseException e) {
			Log.v("httpWS_SOAP", "HttpResponseException");
			e.printStackTrace();
		} catch (SocketTimeoutException e) {
			Log.v("httpWS_SOAP", "SocketTimeoutException");
			e.printStackTrace();
		} catch (IOException e) {
			Log.v("httpWS_SOAP", "IOException");
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			Log.v("httpWS_SOAP", "XmlPullParserException");
			e.printStackTrace();
		}

		// Returns null when the call fails with one of the caught exceptions; otherwise it returns
		// whatever getResponse produced. Callers cast the result, e.g. to SoapPrimitive before
		// calling soapPrimitiveToString.
		return soapResponse;
	}

	/**
	 * soapPrimitiveToString：將 httpWS_SOAP 回傳資料 轉 String
	 * 使用 .getResponse() 會產生 class 型別，所以要先將其 暫存 並作為其他使用，否則有可能出現 Error
	 * @param soapResponse 將 httpWS_SOAP 預設 為 Object 轉換 為 SoapPrimitive
	 * @return null 或 String
	 */
	public static String soapPrimitiveToString(SoapPrimitive soapResponse){
		// A null input gives a null result, so the result of a failed httpWS_SOAP call can be
		// passed straight through after the cast.
		return (soapResponse!=null)?soapResponse.toString():null;
	}
}
