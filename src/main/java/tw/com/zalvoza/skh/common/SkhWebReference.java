/*
 * Calls operations of a registration SOAP service and stores what comes back as files under
 * FILE_PATH. Most methods build a ksoap2 request and post it to WS_URL, using a SOAPAction of
 * WS_NS plus the operation name. They write the reply text to an XML file named after the
 * operation and return an empty string, so callers read the file afterwards. A few methods
 * delegate to EdWebService.httpWS_SOAP and return the reply text directly. The image methods
 * request a URL twice, first for its size and then for a downsampled bitmap, and save it as PNG.
 * Checked failures are printed and swallowed, leaving the target file absent or holding an earlier
 * reply.
 */
package tw.com.zalvoza.skh.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.TrustManager;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import tw.com.zalvoza.skh.webService.EdWebService;

public class SkhWebReference {

	private static String WS_NS = "http://tempuri.org/";
	/**
	 * Computed once when the class loads: the base comes from the system property skh.reg.base, or
	 * the built-in host if it is unset, and the service path is appended. Setting the property
	 * later does not move these calls.
	 */
	private static String WS_URL = System.getProperty("skh.reg.base", "https://reg.hospital.example") + "/REG/AppREG.asmx"; // 正式
	private static String WS_URL_TEST = "https://reg-test.hospital.example/REG_TEST/AppREG.asmx";
	/**
	 * Serves both as the operation name and as the stored file name, so getDoctorList writes
	 * GetDoctorList.xml.
	 */
	public static final String GET_DOCTOR_LIST = "GetDoctorList";
	public static final String NOTIFICATION_CENTER = "NotificationCenter";
	/**
	 * Operation name sent by setQRcodeCheckIn to the separate check-in endpoint rather than to
	 * WS_URL.
	 */
	private static final String CHECKINAPP = "CheckInApp"; // QRCodeCheckIn
	
	private static final String WRITEREGISTER = "WriteRegister";
    private static final String ABOUTSKHINFORMATION = "AboutSKHInformation";
    private static final String WRITEPATIENTSELFINFORMATION = "WritePatientSelfInformation";
    private static final String WRITEOPDSQ = "WriteOpdSQ";
	/**
	 * Root directory for every file written here. It is public and non-final, and each method
	 * reads it at call time, so reassigning it redirects all later writes. FileWriter and
	 * FileOutputStream do not create missing directories, so writes fail with
	 * FileNotFoundException if it does not exist.
	 */
	public static String FILE_PATH = "/data/data/tw.com.zalvoza.skh/files";
	
	static TrustManager[] trustManagers;
	
	/**
	 * Lets callers locate the files that the request methods write.
	 */
	public static String getFILE_PATH() {
		return FILE_PATH;
	}
	
	/**
	 * Sends WriteRegister through EdWebService and returns the reply text, while WriteRegister
	 * below stores its reply in WriteRegister.xml and returns an empty string. Keys and values
	 * pair up by array position, so both arrays must keep the same order; here chart number comes
	 * before ID number. Calling toString means a null reply would throw NullPointerException to
	 * the caller.
	 */
	public String getWriteRegister(String date, String noon,
			String departmentNo, String Section, String doctorNo,
			String chartNo, String idno, String birthday) {

		return EdWebService.httpWS_SOAP(WS_URL, WS_NS, "WriteRegister", 
				new String[] {
				"input_Date", "input_Noon", "input_DepartmentNo", "input_Section", "input_DoctorNo", "input_ChartNo", "input_IDNo", "Input_Birthday" },
				new String[] {date, noon, departmentNo, Section, doctorNo	, chartNo, idno, birthday }, true).toString();
    }
	
	/**
	 * Calls AboutSKHInformation with no parameters. String.valueOf turns a null reply into the
	 * text "null" instead of throwing, unlike the toString calls in getWriteRegister and
	 * setWritePatientSelfInfomation.
	 */
	public String getAboutSkhInfo() {
        return String.valueOf(EdWebService.httpWS_SOAP(WS_URL, WS_NS, ABOUTSKHINFORMATION, new String[] {}, new String[] {}, true));
    }
	
	/**
	 * Sends the three keyed values to WritePatientSelfInformation and returns the reply text; the
	 * key array and value array pair up by index.
	 */
	public String setWritePatientSelfInfomation( String ChrtIdno, String Brth, String Content) {
        return EdWebService.httpWS_SOAP(WS_URL, WS_NS, WRITEPATIENTSELFINFORMATION, new String[] {"ChrtIdno","Brth","Content"}, new String[] {ChrtIdno,Brth,Content}, true).toString();
    }
	
	/**
	 * Sends one Content value to WriteOpdSQ and returns the reply text, or "null" when the reply
	 * is null.
	 */
	public String sentWriteOpdSQ(String Content) {
        return String.valueOf(EdWebService.httpWS_SOAP(WS_URL, WS_NS, WRITEOPDSQ, new String[] {"Content"}, new String[] {Content}, true));
    }
	
	/**
	 * Posts to the check-in endpoint instead of WS_URL, with six keyed values paired by position
	 * and the reply returned as text.
	 */
	public String setQRcodeCheckIn(String Ymd,String Noon,String Dept, String Sect,
            String ChrtOrIdno,String Brth) {
		// Rebuilt on every call from the skh.reg.base property, so unlike WS_URL this endpoint
		// follows a property change made after the class has loaded.
		String QRCodeWS = System.getProperty("skh.reg.base", "https://reg.hospital.example") + "/CheckIn/WebService_check.asmx";	// 正式
        return String.valueOf(EdWebService.httpWS_SOAP(QRCodeWS, WS_NS, CHECKINAPP, new String[] { "Ymd","Noon","Dept", "Sect", "ChrtOrIdno" ,"Brth" }, 
        		new String[] { Ymd,Noon,Dept, Sect, ChrtOrIdno,Brth }, 
        		true));
        
    }
	
	
	/**
	 * Fetches the About content, keeps only the text between the About tags, turns escaped angle
	 * brackets back into real ones and saves the result as AboutSKH.html. The return value is the
	 * empty string in every case.
	 */
	public String AboutSKH() {
		String m_ModNum = "";
		String filename;
		SoapSerializationEnvelope envelop = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		HttpTransportSE ht = new HttpTransportSE(WS_URL);
		
		try
		{
			// A transport failure, parse error or non-primitive reply lands in one of the catch
			// blocks below, so no file is written and the empty string is still returned.
			ht.call(WS_NS + "AboutSKH", envelop);
			SoapPrimitive soapObject = (SoapPrimitive) envelop.getResponse();
			String result = soapObject.toString();
			System.out.println("result" + result);

			// The offset 7 is the length of "<About>", so the text starts just after the opening
			// tag; for "x<About>abc</About>" begin is 1+7=8 and end is 11, giving "abc". If either
			// tag is missing, indexOf yields -1 and substring throws
			// StringIndexOutOfBoundsException, which the last catch absorbs. Only &lt; and &gt;
			// are unescaped; other entities such as &amp; stay as they are.
			result = result
					.substring(result.indexOf("<About>") + 7, result.indexOf("</About>"))
					.replaceAll("&lt;", "<").replaceAll("&gt;", ">");

			Log.v("AboutSKH", result);
			// FileWriter replaces any earlier AboutSKH.html, so the file holds the text of the
			// latest successful call.
			filename = FILE_PATH + "/AboutSKH.html";

			try
			{
				// A write failure is caught by this inner handler, so the outer handlers never see
				// it and the method still returns the empty string.
				FileWriter fWriter = new FileWriter(filename);
				fWriter.write(result.toString());
				fWriter.flush();
				fWriter.close();

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return m_ModNum;
	}
	
	/**
	 * Sends GetDepartment through EdWebService and casts the result to SoapPrimitive. A reply of
	 * another type throws ClassCastException, which the catch in GetDeptList absorbs.
	 */
	private SoapPrimitive GetDeptListTakeSSL(String[] propertyKeys, String[] propertyValues) {
		return (SoapPrimitive) EdWebService.httpWS_SOAP(WS_URL, WS_NS, "GetDepartment", propertyKeys, propertyValues, true);
	}
	
	/**
	 * Calls GetDepartment for one DepartmentType and writes the reply to GetDepartment.xml;
	 * getDepartment near the end of this class writes the same operation's reply to one file per
	 * type instead.
	 */
	public String GetDeptList(Context context, String DepartmentType) {
		String m_ModNum = "";
		String filename;
		SoapObject request = new SoapObject(WS_NS, "GetDepartment");
		request.addProperty("DepartmentType", DepartmentType);
		SoapSerializationEnvelope envelop;
		HttpTransportSE httpTransport;
		envelop = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelop.dotNet = true;
		envelop.setOutputSoapObject(request);
		httpTransport = new HttpTransportSE(WS_URL);

		try{
			httpTransport.call(WS_NS + "GetDepartment", envelop);
			// The text saved below comes from this request, made through EdWebService with the
			// same DepartmentType.
			SoapPrimitive soapObject = GetDeptListTakeSSL(new String[] { "DepartmentType" }, new String[] { DepartmentType });
			// The file name is fixed, so each call overwrites the previous list whatever
			// DepartmentType was asked for.
			filename = FILE_PATH + "/GetDepartment.xml";
			try
			{
				FileWriter fWriter = new FileWriter(filename);
				fWriter.write(soapObject.toString());
				fWriter.flush();
				fWriter.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
		return m_ModNum;
	}

	/**
	 * Requests the weekly schedule for one department and stores it in GetWeeklySchedule.xml. The
	 * file name does not include the department, so each call replaces the previous department's
	 * schedule.
	 */
	public String GetWeeklySchedule(String DepartmentNo) {
		String m_ModNum = "";
		String filename;
		SoapObject request = new SoapObject(WS_NS, "GetWeeklySchedule");
		request.addProperty("input_DepartmentNo", DepartmentNo);

		SoapSerializationEnvelope envelop = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelop.dotNet = true;
		envelop.setOutputSoapObject(request);

		HttpTransportSE ht = new HttpTransportSE(WS_URL);

		try
		{
			ht.call(WS_NS + "GetWeeklySchedule", envelop);
			// The cast expects a primitive reply; a structured SoapObject reply throws
			// ClassCastException, caught by the last catch, and nothing is written.
			SoapPrimitive soapObject = (SoapPrimitive) envelop.getResponse();

			filename = FILE_PATH + "/GetWeeklySchedule.xml";
			try
			{
				FileWriter fWriter = new FileWriter(filename);
				fWriter.write(soapObject.toString());
				Log.i("aaaaaaaaa", soapObject.toString());
				fWriter.flush();
				fWriter.close();

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return m_ModNum;
	}

	/**
	 * Asks GetDepartmentStatus about one department for the given input_Date and input_Noon and
	 * stores the reply in GetDepartmentStatus.xml, which each call overwrites.
	 */
	public String GetDepartmentStatus(String input_Date, String DepartmentNo,
			String input_Noon) {
		System.out.println("GetDepartmentStatus =" + input_Date + "/" + DepartmentNo);
		String m_ModNum = "";
		String filename;
		SoapObject request = new SoapObject(WS_NS, "GetDepartmentStatus");
		request.addProperty("input_Date", input_Date);
		request.addProperty("input_DepartmentNo", DepartmentNo);
		request.addProperty("input_Noon", input_Noon);

		SoapSerializationEnvelope envelop = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelop.dotNet = true;
		envelop.setOutputSoapObject(request);

		HttpTransportSE ht = new HttpTransportSE(WS_URL);

		try
		{
			ht.call(WS_NS + "GetDepartmentStatus", envelop);
			SoapPrimitive soapObject = (SoapPrimitive) envelop.getResponse();

			filename = FILE_PATH + "/GetDepartmentStatus.xml";

			try
			{
				FileWriter fWriter = new FileWriter(filename);
				fWriter.write(soapObject.toString());
				fWriter.flush();
				fWriter.close();

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return m_ModNum;
	}

	/**
	 * Fetches news of one kind. The kind is part of the file name, so different kinds are stored
	 * side by side; UPD_KIND "2" writes GetNews2.xml.
	 */
	public String GetNews(String UPD_KIND) {
		String m_ModNum = "";
		String filename;
		SoapObject request = new SoapObject(WS_NS, "GetNews");
		request.addProperty("UPD_KIND", UPD_KIND);
		SoapSerializationEnvelope envelop = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelop.dotNet = true;
		envelop.setOutputSoapObject(request);

		HttpTransportSE ht = new HttpTransportSE(WS_URL);

		try
		{
			ht.call(WS_NS + "GetNews", envelop);
			SoapPrimitive soapObject = (SoapPrimitive) envelop.getResponse();

			// A null UPD_KIND is concatenated as the text "null", giving GetNewsnull.xml.
			filename = FILE_PATH + "/GetNews" + UPD_KIND + ".xml";
			try
			{
				FileWriter fWriter = new FileWriter(filename);
				Log.v("GetNews response", soapObject.toString());
				fWriter.write(soapObject.toString());
				fWriter.flush();
				fWriter.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return m_ModNum;
	}

	/**
	 * Fetches one doctor's profile into GetDoctorsProfile.xml, a single file shared by every
	 * doctor number.
	 */
	public String GetDoctorsProfile(String input_DoctorNo) {
		String m_ModNum = "";
		String filename;
		SoapObject request = new SoapObject(WS_NS, "GetDoctorsProfile");
		request.addProperty("input_DoctorNo", input_DoctorNo);

		SoapSerializationEnvelope envelop = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelop.dotNet = true;
		envelop.setOutputSoapObject(request);

		HttpTransportSE ht = new HttpTransportSE(WS_URL);

		try
		{
			ht.call(WS_NS + "GetDoctorsProfile", envelop);
			SoapPrimitive soapObject = (SoapPrimitive) envelop.getResponse();

			filename = FILE_PATH + "/GetDoctorsProfile.xml";

			// The old file is removed only after the call and the cast have succeeded, so a failed
			// request leaves the previous profile in place.
			File file = new File(filename);
			file.delete();

			try
			{

				FileWriter fWriter = new FileWriter(filename);
				fWriter.write(soapObject.toString());
				fWriter.flush();
				fWriter.close();

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return m_ModNum;
	}

	/**
	 * Sends five parameters to GetREGMLIMT. The file name carries input_Function, so
	 * input_Function "A" writes GetREGMLIMT_A.xml and each function value keeps its own file.
	 */
	public String GetREGMLIMT(String input_Function, String input_Date,
			String input_Noon, String input_DepartmentNo, String input_DoctorNo) {
		Log.e("GetREGMLIMT", input_Function + " / " + input_Date + " / "
				+ input_Noon + " / " + input_Noon + input_DepartmentNo + " / "
				+ input_DoctorNo);
		String m_ModNum = "";
		String filename;
		SoapObject request = new SoapObject(WS_NS, "GetREGMLIMT");
		request.addProperty("input_Function", input_Function);
		request.addProperty("input_Date", input_Date);
		request.addProperty("input_Noon", input_Noon);
		request.addProperty("input_DepartmentNo", input_DepartmentNo);
		request.addProperty("input_DoctorNo", input_DoctorNo);

		SoapSerializationEnvelope envelop = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelop.dotNet = true;
		envelop.setOutputSoapObject(request);

		HttpTransportSE ht = new HttpTransportSE(WS_URL);

		try
		{
			ht.call(WS_NS + "GetREGMLIMT", envelop);
			SoapPrimitive soapObject = (SoapPrimitive) envelop.getResponse();

			filename = FILE_PATH + "/GetREGMLIMT_" + input_Function + ".xml";

			try
			{
				FileWriter fWriter = new FileWriter(filename);
				fWriter.write(soapObject.toString());
				fWriter.flush();
				fWriter.close();

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		catch (Exception e1)
		{
			// This single catch-all handles transport, parse, cast and write errors alike, and the
			// method still returns the empty string.
			e1.printStackTrace();
		}

		return m_ModNum;
	}

	/**
	 * Fetches GetMedicine data for a chart or ID number plus birthday into GetMedicine.xml.
	 */
	public String GetMedicine(String ChrtOrIdno, String Birthday) {
		String m_ModNum = "";
		String filename;
		SoapObject request = new SoapObject(WS_NS, "GetMedicine");
		request.addProperty("ChrtOrIdno", ChrtOrIdno);
		request.addProperty("Birthday", Birthday);

		SoapSerializationEnvelope envelop = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelop.dotNet = true;
		envelop.setOutputSoapObject(request);

		HttpTransportSE ht = new HttpTransportSE(WS_URL);

		try
		{
			ht.call(WS_NS + "GetMedicine", envelop);
			SoapPrimitive soapObject = (SoapPrimitive) envelop.getResponse();

			filename = FILE_PATH + "/GetMedicine.xml";

			// The write has no inner try of its own, so a file error goes to the IOException
			// handler below; the caller still gets the empty string.
			FileWriter fWriter = new FileWriter(filename);
			fWriter.write(soapObject.toString());
			fWriter.flush();
			fWriter.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return m_ModNum;
	}

	/**
	 * Queries GetRegister with ID number, chart number and birthday and stores the reply in
	 * GetRegister.xml.
	 */
	public String GetRegister(String input_IDNo, String input_ChartNo,
			String Input_Birthday) {
		String m_ModNum = "";
		String filename;

		// A failed call leaves no earlier reply behind for the caller to read.
		new File(FILE_PATH + "/GetRegister.xml").delete();

		SoapObject request = new SoapObject(WS_NS, "GetRegister");
		request.addProperty("input_IDNo", input_IDNo);
		request.addProperty("input_ChartNo", input_ChartNo);
		request.addProperty("Input_Birthday", Input_Birthday);

		SoapSerializationEnvelope envelop = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelop.dotNet = true;
		envelop.setOutputSoapObject(request);

		HttpTransportSE ht = new HttpTransportSE(WS_URL);

		try
		{
			ht.call(WS_NS + "GetRegister", envelop);
			SoapPrimitive soapObject = (SoapPrimitive) envelop.getResponse();

			filename = FILE_PATH + "/GetRegister.xml";
			try
			{
				FileWriter fWriter = new FileWriter(filename);
				fWriter.write(soapObject.toString());
				fWriter.flush();
				fWriter.close();

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return m_ModNum;
	}

	/**
	 * Sends the nine values that identify a registration to DeleteRegister and stores the reply in
	 * DeleteRegister.xml, so callers check that file for the outcome.
	 */
	public String DeleteRegister(String input_Date, String input_Noon,
			String input_DepartmentNo, String input_Section,
			String input_DoctorNo, String input_IDNo, String input_ChartNo,
			String Input_Birthday, String input_RegisteredNumber) {
		String m_ModNum = "";
		String filename;

		// A failed call leaves no earlier reply behind for the caller to read.
		new File(FILE_PATH + "/DeleteRegister.xml").delete();

		SoapObject request = new SoapObject(WS_NS, "DeleteRegister");
		request.addProperty("input_Date", input_Date);
		request.addProperty("input_Noon", input_Noon);
		request.addProperty("input_DepartmentNo", input_DepartmentNo);
		request.addProperty("input_Section", input_Section);
		request.addProperty("input_DoctorNo", input_DoctorNo);
		request.addProperty("input_ChartNo", input_ChartNo);
		request.addProperty("input_IDNo", input_IDNo);
		request.addProperty("Input_Birthday", Input_Birthday);
		request.addProperty("input_RegisteredNumber", input_RegisteredNumber);

		SoapSerializationEnvelope envelop = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelop.dotNet = true;
		envelop.setOutputSoapObject(request);

		HttpTransportSE ht = new HttpTransportSE(WS_URL);

		try
		{
			ht.call(WS_NS + "DeleteRegister", envelop);
			SoapPrimitive soapObject = (SoapPrimitive) envelop.getResponse();

			filename = FILE_PATH + "/DeleteRegister.xml";
			try
			{
				FileWriter fWriter = new FileWriter(filename);
				fWriter.write(soapObject.toString());
				fWriter.flush();
				fWriter.close();

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return m_ModNum;
	}

	/**
	 * Same operation as getWriteRegister, but through a locally built ksoap2 request with the
	 * reply saved to WriteRegister.xml. That file is not removed beforehand, so after a failed
	 * call it may still hold an earlier reply.
	 */
	public String WriteRegister(String input_Date, String input_Noon,
			String input_DepartmentNo, String input_Section,
			String input_DoctorNo, String input_IDNo, String input_ChartNo,
			String Input_Birthday) {
		String m_ModNum = "";
		String filename;

		SoapObject request = new SoapObject(WS_NS, "WriteRegister");
		request.addProperty("input_Date", input_Date);
		request.addProperty("input_Noon", input_Noon);
		request.addProperty("input_DepartmentNo", input_DepartmentNo);
		request.addProperty("input_Section", input_Section);
		request.addProperty("input_DoctorNo", input_DoctorNo);
		request.addProperty("input_IDNo", input_IDNo);
		request.addProperty("input_ChartNo", input_ChartNo);
		request.addProperty("Input_Birthday", Input_Birthday);

		SoapSerializationEnvelope envelop = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelop.dotNet = true;
		envelop.setOutputSoapObject(request);

		HttpTransportSE ht = new HttpTransportSE(WS_URL);

		try
		{
			ht.call(WS_NS + "WriteRegister", envelop);
			SoapPrimitive soapObject = (SoapPrimitive) envelop.getResponse();

			filename = FILE_PATH + "/WriteRegister.xml";
			try
			{
				FileWriter fWriter = new FileWriter(filename);
				fWriter.write(soapObject.toString());
				fWriter.flush();
				fWriter.close();

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return m_ModNum;
	}

	/**
	 * Downloads a doctor photo and saves it as DeptID_DocID.png under FILE_PATH; DeptID "01" and
	 * DocID "123" give 01_123.png. imgUrl is used as given, without the partial encoding that the
	 * other image methods apply.
	 */
	public String GetDoctorsPhoto(String DeptID, String DocID, String imgUrl) {
		String m_ModNum = "";
		String filename;
		try
		{
			URL u = new URL(imgUrl);
			// This first connection is used only to read the image dimensions.
			HttpURLConnection c = (HttpURLConnection) u.openConnection();
			c.setRequestMethod("GET");
			c.setDoInput(true);
			c.setRequestProperty("Content-Type", "image/jpeg");

			InputStream in = c.getInputStream();

			float imagew = 300; // desired w
			float imageh = 300; // desired h
			BitmapFactory.Options options = new BitmapFactory.Options();
			// With inJustDecodeBounds set, decodeStream fills outWidth and outHeight without
			// allocating pixels; a stream it cannot decode leaves both at -1.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(in, null, options);

			// Scale is driven by whichever side lies farther from 300 pixels. For 1200 wide by 800
			// high, |800-300|=500 is less than |1200-300|=900, so width is used.
			Boolean scaleByHeight = Math.abs(options.outHeight - imageh) >= Math
					.abs(options.outWidth - imagew);
			// Images whose height times width times 2 is below 80000 are decoded at full size. A
			// 200 by 150 image gives 60000 and skips sampling, while 1200 by 800 gives 1920000 and
			// is sampled.
			if (options.outHeight * options.outWidth * 2 >= 80000)
			{
				// The ratio is rounded down to a power of two. Width 1200 over 300 is 4.0, log2 is
				// 2, so inSampleSize is 4 and the bitmap comes out 300 by 200. A 500 by 500 image
				// gives a ratio of 1.67, which rounds down to 1. A ratio below 1 gives 2 to the
				// power -1, cast to 0, which BitmapFactory treats like 1.
				double sampleSize = scaleByHeight ? options.outHeight / imageh
						: options.outWidth / imagew;
				options.inSampleSize = (int) Math.pow(
						2d,
						Math.floor(Math.log(sampleSize) / Math.log(2d)));
			}
			// this decode gets the image data
			options.inJustDecodeBounds = false;

			// The bounds pass has already read from this stream, so the image is requested again
			// on a fresh connection and decoded from its start.
			in.close();

			c = (HttpURLConnection) u.openConnection();
			c.setRequestMethod("GET");
			c.setDoInput(true);
			c.setRequestProperty("Content-Type", "image/jpeg");
			in = c.getInputStream();

			Bitmap bm;
			// If decodeStream cannot decode the data it returns null; that is a failed download.
			bm = BitmapFactory.decodeStream(in, null, options);

			in.close();
			if (bm == null) throw new IOException("not an image: " + imgUrl);

			filename = FILE_PATH + "/" + DeptID + "_" + DocID + ".png";

			FileOutputStream f = new FileOutputStream(filename);
			// PNG is lossless, so compress ignores the quality argument here and in the other
			// image methods.
			bm.compress(Bitmap.CompressFormat.PNG, 90, f);
			f.close();

		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
		}
		catch (ProtocolException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return m_ModNum;
	}

	/**
	 * Fetches GetClinicStatus for date, noon value, department and section into
	 * GetClinicStatus.xml, which each call overwrites.
	 */
	public String GetClinicStatus(String input_Date, String input_Noon,
			String input_DepartmentNo, String input_Section) {
		String m_ModNum = "";
		String filename;
		SoapObject request = new SoapObject(WS_NS, "GetClinicStatus");
		request.addProperty("input_Date", input_Date);
		request.addProperty("input_Noon", input_Noon);
		request.addProperty("input_DepartmentNo", input_DepartmentNo);
		request.addProperty("input_Section", input_Section);

		SoapSerializationEnvelope envelop = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelop.dotNet = true;
		envelop.setOutputSoapObject(request);

		HttpTransportSE ht = new HttpTransportSE(WS_URL);

		try
		{
			ht.call(WS_NS + "GetClinicStatus", envelop);
			SoapPrimitive soapObject = (SoapPrimitive) envelop.getResponse();

			filename = FILE_PATH + "/GetClinicStatus.xml";
			try
			{

				FileWriter fWriter = new FileWriter(filename);
				fWriter.write(soapObject.toString());
				fWriter.flush();
				fWriter.close();

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return m_ModNum;
	}

	/**
	 * Downloads a news image with the same two-pass size check and power-of-two downsampling as
	 * GetDoctorsPhoto, then saves it as PNG.
	 */
	public String GetNewsPhoto(String fileName, String imgUrl) {
		String m_ModNum = "";
		String filename;
		try
		{

			String encodedurl = URLEncoder.encode(imgUrl, "UTF-8");
			encodedurl = encodedurl.replace("%3A", ":");
			encodedurl = encodedurl.replace("%2F", "/");
			encodedurl = encodedurl.replace("%3F", "?");
			encodedurl = encodedurl.replace("%3D", "=");
			encodedurl = encodedurl.replace("%26", "&");
			URL u = new URL(encodedurl);
			HttpURLConnection c = (HttpURLConnection) u.openConnection();
			c.setRequestMethod("GET");
			c.setDoInput(true);
			c.setRequestProperty("Content-Type", "image/jpeg");

			InputStream in = c.getInputStream();

			float imagew = 300; // desired w
			float imageh = 300; // desired h
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// Bounds-only decode as in GetDoctorsPhoto; the sampling rule below is the same.
			BitmapFactory.decodeStream(in, null, options);

			Boolean scaleByHeight = Math.abs(options.outHeight - imageh) >= Math
					.abs(options.outWidth - imagew);
			if (options.outHeight * options.outWidth * 2 >= 80000)
			{
				double sampleSize = scaleByHeight ? options.outHeight / imageh
						: options.outWidth / imagew;
				options.inSampleSize = (int) Math.pow(
						2d,
						Math.floor(Math.log(sampleSize) / Math.log(2d)));
			}
			// to the size and scale you want to fit your page.
			// So we use in inSampleSize option of the Options class to
			// take a smaller size of the image.
			// this decode gets the image data
			options.inJustDecodeBounds = false;

			in.close();

			c = (HttpURLConnection) u.openConnection();
			c.setRequestMethod("GET");
			c.setDoInput(true);
			c.setRequestProperty("Content-Type", "image/jpeg");
			in = c.getInputStream();

			Bitmap bm;
			bm = BitmapFactory.decodeStream(in, null, options);

			in.close();
			if (bm == null) throw new IOException("not an image: " + imgUrl);

			// No separator is added between FILE_PATH and fileName, so fileName needs its own
			// leading "/" to land inside the directory; "/n1" gives FILE_PATH/n1.png.
			filename = FILE_PATH + fileName + ".png";

			FileOutputStream f = new FileOutputStream(filename);
			bm.compress(Bitmap.CompressFormat.PNG, 80, f);
			f.close();

		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
		}
		catch (ProtocolException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return m_ModNum;
	}

	/**
	 * Downloads a medicine image using the same partial encoding, sampling and file naming as
	 * GetNewsPhoto.
	 */
	public String GetMedPhoto(String fileName, String imgUrl) {
		String m_ModNum = "";
		String filename;
		try
		{

			// Same partial encoding as GetNewsPhoto, so an imgUrl that is already percent-encoded
			// has its % signs escaped a second time.
			String encodedurl = URLEncoder.encode(imgUrl, "UTF-8");
			encodedurl = encodedurl.replace("%3A", ":");
			encodedurl = encodedurl.replace("%2F", "/");
			encodedurl = encodedurl.replace("%3F", "?");
			encodedurl = encodedurl.replace("%3D", "=");
			encodedurl = encodedurl.replace("%26", "&");
			URL u = new URL(encodedurl);
			HttpURLConnection c = (HttpURLConnection) u.openConnection();
			c.setRequestMethod("GET");
			c.setDoInput(true);
			c.setRequestProperty("Content-Type", "image/jpeg");

			InputStream in = c.getInputStream();

			float imagew = 300; // desired w
			float imageh = 300; // desired h
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(in, null, options);

			Boolean scaleByHeight = Math.abs(options.outHeight - imageh) >= Math
					.abs(options.outWidth - imagew);
			if (options.outHeight * options.outWidth * 2 >= 80000)
			{
				double sampleSize = scaleByHeight ? options.outHeight / imageh
						: options.outWidth / imagew;
				options.inSampleSize = (int) Math.pow(
						2d,
						Math.floor(Math.log(sampleSize) / Math.log(2d)));
			}
			// to the size and scale you want to fit your page.
			// So we use in inSampleSize option of the Options class to
			// take a smaller size of the image.
			// this decode gets the image data
			options.inJustDecodeBounds = false;

			in.close();

			c = (HttpURLConnection) u.openConnection();
			c.setRequestMethod("GET");
			c.setDoInput(true);
			c.setRequestProperty("Content-Type", "image/jpeg");
			in = c.getInputStream();

			Bitmap bm;
			bm = BitmapFactory.decodeStream(in, null, options);

			in.close();
			if (bm == null) throw new IOException("not an image: " + imgUrl);

			// As in GetNewsPhoto, fileName must supply its own leading slash.
			filename = FILE_PATH + fileName + ".png";

			FileOutputStream f = new FileOutputStream(filename);
			bm.compress(Bitmap.CompressFormat.PNG, 80, f);

			f.close();

		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
		}
		catch (ProtocolException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return m_ModNum;
	}

	/** 衛教圖片 */
	public String GetHEPhoto(String preString, String fileName, String imgUrl) {

		// 相容於youtube
		if (imgUrl.indexOf("youtube") != -1)
		{
			// 取得youtube影片的縮圖
			imgUrl = imgUrl.replace("http://www.youtube.com/watch?v=",
					"http://img.youtube.com/vi/") + "/0.jpg";
		}
		Log.d("imgUrl", imgUrl);

		String m_ModNum = "";
		String filename;
		try
		{
			// Same five-character partial encoding as GetNewsPhoto.
			String encodedurl = URLEncoder.encode(imgUrl, "UTF-8");
			encodedurl = encodedurl.replace("%3A", ":");
			encodedurl = encodedurl.replace("%2F", "/");
			encodedurl = encodedurl.replace("%3F", "?");
			encodedurl = encodedurl.replace("%3D", "=");
			encodedurl = encodedurl.replace("%26", "&");
			URL u = new URL(encodedurl);
			HttpURLConnection c = (HttpURLConnection) u.openConnection();
			c.setRequestMethod("GET");
			c.setDoInput(true);
			c.setRequestProperty("Content-Type", "image/jpeg");
			InputStream in = c.getInputStream();

			float imagew = 300; // desired w
			float imageh = 300; // desired h
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(in, null, options);
			// Sampling follows the same rule as GetDoctorsPhoto, aiming near 300 pixels on the
			// side farther from that size.
			Boolean scaleByHeight = Math.abs(options.outHeight - imageh) >= Math
					.abs(options.outWidth - imagew);
			if (options.outHeight * options.outWidth * 2 >= 80000)
			{
				double sampleSize = scaleByHeight ? options.outHeight / imageh
						: options.outWidth / imagew;
				options.inSampleSize = (int) Math.pow(
						2d,
						Math.floor(Math.log(sampleSize) / Math.log(2d)));
			}

			// to the size and scale you want to fit your page.
			// So we use in inSampleSize option of the Options class to
			// take a smaller size of the image_.
			// this decode gets the image_ data
			options.inJustDecodeBounds = false;

			in.close();

			c = (HttpURLConnection) u.openConnection();
			c.setRequestMethod("GET");
			c.setDoInput(true);
			c.setRequestProperty("Content-Type", "image/jpeg");
			in = c.getInputStream();

			Bitmap bm;

			bm = BitmapFactory.decodeStream(in, null, options);
			in.close();
			if (bm == null) throw new IOException("not an image: " + imgUrl);

			// preString and fileName are joined with "_" under FILE_PATH, so "HE" and "7" give
			// FILE_PATH/HE_7.png.
			filename = FILE_PATH + "/" + preString + "_" + fileName + ".png";

			FileOutputStream f = new FileOutputStream(filename);
			bm.compress(Bitmap.CompressFormat.PNG, 80, f);
			f.close();

		}

		catch (MalformedURLException e)
		{

			e.printStackTrace();

		}
		catch (ProtocolException e)
		{

			e.printStackTrace();

		}
		catch (IOException e)
		{

			e.printStackTrace();

		}

		return m_ModNum;
	}

	/**
	 * Requests GetHealthEducationType with no parameters and saves the reply in
	 * GetHealthEducationType.xml.
	 */
	public String GetHealthEducationType() {
		String m_ModNum = "";
		SoapObject request = new SoapObject(WS_NS, "GetHealthEducationType");
		String filename;

		SoapSerializationEnvelope envelop = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelop.dotNet = true;
		envelop.setOutputSoapObject(request);

		HttpTransportSE ht = new HttpTransportSE(WS_URL);

		try
		{
			ht.call(WS_NS + "GetHealthEducationType", envelop);
			SoapPrimitive soapObject = (SoapPrimitive) envelop.getResponse();

			filename = FILE_PATH + "/GetHealthEducationType.xml";
			try
			{
				FileWriter fWriter = new FileWriter(filename);
				fWriter.write(soapObject.toString());
				fWriter.flush();
				fWriter.close();

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return m_ModNum;
	}

	/**
	 * Requests GetHealthEducation for one TypeValue. The file name omits the type, so each call
	 * replaces the previous type's list.
	 */
	public String GetHealthEducation(String TypeValue) {
		String m_ModNum = "";
		String filename;
		SoapObject request = new SoapObject(WS_NS, "GetHealthEducation");
		request.addProperty("TypeValue", TypeValue);

		SoapSerializationEnvelope envelop = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelop.dotNet = true;
		envelop.setOutputSoapObject(request);

		HttpTransportSE ht = new HttpTransportSE(WS_URL);

		try
		{
			ht.call(WS_NS + "GetHealthEducation", envelop);
			SoapPrimitive soapObject = (SoapPrimitive) envelop.getResponse();

			filename = FILE_PATH + "/GetHealthEducation.xml";
			try
			{
				FileWriter fWriter = new FileWriter(filename);
				fWriter.write(soapObject.toString());
				fWriter.flush();
				fWriter.close();

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return m_ModNum;
	}

	/**
	 * Sends ten values under the keys Type through Time to PhysicalExamination and stores the
	 * reply in PhysicalExamination.xml.
	 */
	public String PhysicalExamination(String type, String kind, String name,
			String years, String birthday, String idno, String phone,
			String mobile, String date, String time) {
		String m_ModNum = "";
		String filename;

		// A failed call leaves no earlier reply behind for the caller to read.
		new File(FILE_PATH + "/PhysicalExamination.xml").delete();

		SoapObject request = new SoapObject(WS_NS, "PhysicalExamination");
		request.addProperty("Type", type);
		request.addProperty("Kind", kind);
		request.addProperty("Name", name);
		request.addProperty("Years", years);
		request.addProperty("Birthday", birthday);
		request.addProperty("Idno", idno);
		request.addProperty("Phone", phone);
		request.addProperty("Mobile", mobile);
		request.addProperty("Date", date);
		request.addProperty("Time", time);

		SoapSerializationEnvelope envelop = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelop.dotNet = true;
		envelop.setOutputSoapObject(request);

		HttpTransportSE ht = new HttpTransportSE(WS_URL);

		try
		{
			ht.call(WS_NS + "PhysicalExamination", envelop);
			SoapPrimitive soapObject = (SoapPrimitive) envelop.getResponse();

			filename = FILE_PATH + "/PhysicalExamination.xml";
			try
			{
				FileWriter fWriter = new FileWriter(filename);
				fWriter.write(soapObject.toString());
				fWriter.flush();
				fWriter.close();

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return m_ModNum;
	}

	/**
	 * Requests ExaminationItems with no parameters into ExaminationItems.xml.
	 */
	public String getExaminationItems() {
		String m_ModNum = "";
		String filename;

		SoapObject request = new SoapObject(WS_NS, "ExaminationItems");

		SoapSerializationEnvelope envelop = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelop.dotNet = true;
		envelop.setOutputSoapObject(request);

		HttpTransportSE ht = new HttpTransportSE(WS_URL);

		try
		{
			ht.call(WS_NS + "ExaminationItems", envelop);
			SoapPrimitive soapObject = (SoapPrimitive) envelop.getResponse();

			filename = FILE_PATH + "/ExaminationItems.xml";
			try
			{
				FileWriter fWriter = new FileWriter(filename);
				fWriter.write(soapObject.toString());
				fWriter.flush();
				fWriter.close();

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return m_ModNum;
	}
	
	/**
	 * Requests ExaminationRecords with the same three identifying keys as GetRegister. Unlike
	 * GetRegister, the old ExaminationRecords.xml is not removed first, so a failed call leaves
	 * any earlier records in place.
	 */
	public String getExaminationRecords(String input_IDNo, String input_ChartNo,
			String Input_Birthday) {
		String m_ModNum = "";
		String filename;

		SoapObject request = new SoapObject(WS_NS, "ExaminationRecords");
		request.addProperty("input_IDNo", input_IDNo);
		request.addProperty("input_ChartNo", input_ChartNo);
		request.addProperty("Input_Birthday", Input_Birthday);

		SoapSerializationEnvelope envelop = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelop.dotNet = true;
		envelop.setOutputSoapObject(request);

		HttpTransportSE ht = new HttpTransportSE(WS_URL);

		try
		{
			ht.call(WS_NS + "ExaminationRecords", envelop);
			SoapPrimitive soapObject = (SoapPrimitive) envelop.getResponse();

			filename = FILE_PATH + "/ExaminationRecords.xml";
			try
			{
				FileWriter fWriter = new FileWriter(filename);
				fWriter.write(soapObject.toString());
				fWriter.flush();
				fWriter.close();

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return m_ModNum;
	}

	/**
	 * Fetches GetMedicineDetail for one Code into GetMedicineDetail.xml, a file shared by every
	 * code.
	 */
	public String GetMedicineDetail(String Code) {
		String m_ModNum = "";
		String filename;
		SoapObject request = new SoapObject(WS_NS, "GetMedicineDetail");
		request.addProperty("Code", Code);

		SoapSerializationEnvelope envelop = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelop.dotNet = true;
		envelop.setOutputSoapObject(request);

		HttpTransportSE ht = new HttpTransportSE(WS_URL);

		try
		{
			ht.call(WS_NS + "GetMedicineDetail", envelop);
			SoapPrimitive soapObject = (SoapPrimitive) envelop.getResponse();

			filename = FILE_PATH + "/GetMedicineDetail.xml";
			try
			{
				FileWriter fWriter = new FileWriter(filename);
				fWriter.write(soapObject.toString());
				fWriter.flush();
				fWriter.close();

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return m_ModNum;
	}

	/**
	 * Sends the doctor name under the key NAME; both the operation and the file name come from
	 * GET_DOCTOR_LIST.
	 */
	public String getDoctorList(String doctorName) {
		String m_ModNum = "";
		String filename;
		SoapObject request = new SoapObject(WS_NS, GET_DOCTOR_LIST);
		request.addProperty("NAME", doctorName);

		SoapSerializationEnvelope envelop = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelop.dotNet = true;
		envelop.setOutputSoapObject(request);
		HttpTransportSE ht = new HttpTransportSE(WS_URL);

		try{
			ht.call(WS_NS + GET_DOCTOR_LIST, envelop);
			SoapPrimitive soapObject = (SoapPrimitive) envelop.getResponse();
			filename = FILE_PATH + "/" + GET_DOCTOR_LIST + ".xml";
			try{
				FileWriter fWriter = new FileWriter(filename);
				fWriter.write(soapObject.toString());
				fWriter.flush();
				fWriter.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return m_ModNum;
	}

	/**
	 * General form of the request-and-save methods: any operation name, keys and values, with the
	 * reply written to wsName.xml. For example, wsName "GetNews" with key UPD_KIND writes
	 * GetNews.xml, not the per-kind file that GetNews writes.
	 */
	public String saveSOAPResponseToXML(String wsName, String[] propertyKeys, String[] propertyValues) {
		
		String m_ModNum = "";
		SoapObject request = new SoapObject(WS_NS, wsName);
		// A null or empty key array sends the operation with no parameters.
		if (propertyKeys != null && propertyKeys.length > 0) {
			for (int i=0; i<propertyKeys.length; i++) {
				String value = "";
				// Missing values are sent as empty strings. Values pair with keys by index, and
				// this loop runs before the try, so a value array shorter than the key array
				// throws ArrayIndexOutOfBoundsException out to the caller.
				if (propertyValues != null && propertyValues[i] != null) {
					value = propertyValues[i];
				}
				request.addProperty(propertyKeys[i], value);
			}
		}

		SoapSerializationEnvelope envelop = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelop.dotNet = true;
		envelop.setOutputSoapObject(request);
		HttpTransportSE ht = new HttpTransportSE(WS_URL);

		try{

			String soapAction = WS_NS + wsName;
			String filename = FILE_PATH + "/" + wsName + ".xml";

			ht.call(soapAction, envelop);
			// No SoapPrimitive cast here, so a reply of any type is saved through its toString.
			String soapObjectToString = envelop.getResponse().toString();
			FileWriter fWriter = new FileWriter(filename);
			fWriter.write(soapObjectToString);
			fWriter.flush();
			fWriter.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return m_ModNum;
	}
	
	/**
	 * Downloads an image as GetNewsPhoto does, but inserts the "/" itself, so fileName is a bare
	 * name: "logo" gives FILE_PATH/logo.png.
	 */
	public String saveImageFromURLString(String fileName, String imgUrl) {
		String m_ModNum = "";
		String filename;
		try
		{

			String encodedurl = URLEncoder.encode(imgUrl, "UTF-8");
			encodedurl = encodedurl.replace("%3A", ":");
			encodedurl = encodedurl.replace("%2F", "/");
			encodedurl = encodedurl.replace("%3F", "?");
			encodedurl = encodedurl.replace("%3D", "=");
			encodedurl = encodedurl.replace("%26", "&");
			URL u = new URL(encodedurl);
			HttpURLConnection c = (HttpURLConnection) u.openConnection();
			c.setRequestMethod("GET");
			c.setDoInput(true);
			c.setRequestProperty("Content-Type", "image/jpeg");

			InputStream in = c.getInputStream();

			float imagew = 300; // desired w
			float imageh = 300; // desired h
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(in, null, options);

			Boolean scaleByHeight = Math.abs(options.outHeight - imageh) >= Math
					.abs(options.outWidth - imagew);
			if (options.outHeight * options.outWidth * 2 >= 80000)
			{
				double sampleSize = scaleByHeight ? options.outHeight / imageh
						: options.outWidth / imagew;
				options.inSampleSize = (int) Math.pow(
						2d,
						Math.floor(Math.log(sampleSize) / Math.log(2d)));
			}
			// to the size and scale you want to fit your page.
			// So we use in inSampleSize option of the Options class to
			// take a smaller size of the image.
			// this decode gets the image data
			options.inJustDecodeBounds = false;

			in.close();

			c = (HttpURLConnection) u.openConnection();
			c.setRequestMethod("GET");
			c.setDoInput(true);
			c.setRequestProperty("Content-Type", "image/jpeg");
			in = c.getInputStream();

			Bitmap bm;
			bm = BitmapFactory.decodeStream(in, null, options);

			in.close();
			if (bm == null) throw new IOException("not an image: " + imgUrl);

			filename = FILE_PATH + "/" + fileName + ".png";

			FileOutputStream f = new FileOutputStream(filename);
			bm.compress(Bitmap.CompressFormat.PNG, 80, f);
			f.close();

		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
		}
		catch (ProtocolException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return m_ModNum;
	}
	
	/**
	 * Calls GetDepartment and keeps one file per departmentType, so "1" gives GetDepartment_1.xml,
	 * while GetDeptList writes GetDepartment.xml for every type.
	 */
	public String getDepartment(String departmentType) {
		String m_ModNum = "";
		String filename;
		SoapObject request = new SoapObject(WS_NS, "GetDepartment");
		request.addProperty("DepartmentType", departmentType);

		SoapSerializationEnvelope envelop = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelop.dotNet = true;
		envelop.setOutputSoapObject(request);

		HttpTransportSE ht = new HttpTransportSE(WS_URL);

		try
		{
			ht.call(WS_NS + "GetDepartment", envelop);
			SoapPrimitive soapObject = (SoapPrimitive) envelop.getResponse();

			filename = FILE_PATH + "/GetDepartment_" + departmentType + ".xml";
			try
			{
				FileWriter fWriter = new FileWriter(filename);
				fWriter.write(soapObject.toString());
				fWriter.flush();
				fWriter.close();

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return m_ModNum;
	}

}
