/*
 * Sends requests to remote services and hands the reply back as plain data. httpWS_JSON posts a
 * JSON object and returns the raw response body as text. httpWS_SOAP builds a SOAP 1.1 call from
 * parallel name and value arrays, picks an HTTPS or HTTP transport from the URL scheme, and
 * returns the envelope's response. Both calls block until the reply arrives, and both report
 * caught failures through the return value rather than by throwing.
 */
package tw.com.zalvoza.skh.webService;

import android.net.http.AndroidHttpClient;
import android.util.Log;

import com.socks.library.KLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.HttpsTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class EdWebService {

    /**
     * Returns every response line joined with "\n", so a non-empty reply ends in a newline. On a
     * caught encoding, protocol or I/O failure it prints the stack trace and returns what was read
     * so far, often the empty string. A null jsonObj throws NullPointerException out of the
     * method, though the finally block still closes the client.
     */
    public static String httpWS_JSON(String url, JSONObject jsonObj) {
        StringBuilder sb = null;
        AndroidHttpClient httpclient = AndroidHttpClient.newInstance("android");
        HttpPost httppost = new HttpPost(url);
        httppost.setHeader("content-type", "application/json");
        sb = new StringBuilder();

        try {
            StringEntity entity = new StringEntity(jsonObj.toString(), "UTF-8");
            entity.setContentType("application/json; charset=UTF-8");
            httppost.setEntity(entity);
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity resEntity = response.getEntity();
            InputStream is = resEntity.getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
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
            httpclient.close();
        }
        return sb.toString();
    }

    public static Object httpWS_SOAP(String WebServiceURL, String WebServiceNamespace,
                                     String WebServiceMethod, String[] PropName, String[] PropValue, boolean isDotNet) {
        HttpTransportSE ht;
        Object results = null;
        KLog.e();
        
        SoapObject request = new SoapObject(WebServiceNamespace, WebServiceMethod);

        // Pairs are added by index only when both arrays are non-null, non-empty and equal in
        // length; any other input sends the request with no properties and raises no error.
        if (PropName != null && PropValue != null && PropName.length > 0 && PropName.length == PropValue.length) {
            for (int i = 0; i < PropName.length; i++) {
                request.addProperty(PropName[i], PropValue[i]);
            }
        }
        SoapSerializationEnvelope envelop = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelop.dotNet = isDotNet;
        envelop.setOutputSoapObject(request);
        
        try {
            // 判斷是否為https
            int httpsIndex = WebServiceURL.indexOf("://")+3;
            
            if (WebServiceURL.substring(0, httpsIndex - 3).equals("https")) {
            	Log.v("SSL", "true");
                EdX509TrustManager.allowKnownSSL();
                //取得主機名稱
                int hostNameIndex  = WebServiceURL.indexOf("/",httpsIndex);
                // The host runs from after "://" to the next slash and keeps any ":port" text; a
                // URL with no slash after the host makes substring throw.
                String hostName = WebServiceURL.substring(httpsIndex, hostNameIndex);
                System.out.println("SSL hostName = "+ hostName + WebServiceURL.substring(hostNameIndex) +"\nxmlns="+WebServiceNamespace+"\nactionName="+WebServiceMethod);
				// Port 443 and a 30000 ms timeout are fixed here, whatever the URL says.
				ht = new HttpsTransportSE(hostName, 443, WebServiceURL.substring(hostNameIndex), 30000);
                // The SOAP action is the namespace and the method joined with no separator, so any
                // separator must already end the namespace string.
                ht.call(WebServiceNamespace + WebServiceMethod, envelop);
            } else {
            	Log.v("SSL", "false");
                ht = new HttpTransportSE(WebServiceURL);
                ht.call(WebServiceNamespace + WebServiceMethod, envelop);
            }

            results = envelop.getResponse();
        } catch (HttpResponseException e) {
            Log.v("httpWS_SOAP", "HttpResponseException");
            // Every caught failure, timeouts and XML parse errors included, returns this same
            // string, so callers detect failure by comparing the result with "IOException".
            results = "IOException";
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
            Log.v("httpWS_SOAP", "SocketTimeoutException");
            results = "IOException";
            e.printStackTrace();
        } catch (IOException e) {
            Log.v("httpWS_SOAP", "IOException");
            results = "IOException";
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            Log.v("httpWS_SOAP", "XmlPullParserException");
            results = "IOException";
            e.printStackTrace();
        }
        return results;
    }

    /**
     * Returns the primitive's text, or null for a null argument; although the return type is
     * Object, the value is a String or null.
     */
    public static Object soapPrimitiveToString(SoapPrimitive resultsString) {
        if (resultsString != null)
            return resultsString.toString();
        else
            return null;
    }
}
