/*
 * Fetches web content over HTTP and returns it as a String, or as null or an empty string when the
 * request fails. getHtmlSourceFromUrl uses HttpURLConnection, with POST or GET chosen by
 * connectionType and optional desktop-browser and Referer headers. It reads the whole body into
 * memory and then tries several charsets in turn. When indication strings are set, it keeps the
 * first decoding that contains one of them. getWebServiceString instead issues a plain GET through
 * the Apache HttpClient and returns the entity text.
 */
package tw.com.MireZo;

import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpConnectionHelper {
	public static final String TAG = "HttpUrlConnection";
	public static final int POST = 0;
	public static final int GET = 1;
	/**
	 * Defaults to POST, so callers wanting GET must call setConnectionType(GET) first.
	 */
	private int connectionType = POST;
	/**
	 * When null, the first charset tried is accepted without any check.
	 */
	private String[] indicationString;

	/**
	 * Used for both the connect timeout and the read timeout.
	 */
	private final static int READ_TIMEOUT_MILLS = 5000;

	public int getConnectionType() {
		return connectionType;
	}

	public void setConnectionType(int connectionType) {
		this.connectionType = connectionType;
	}

	public String getHtmlSourceFromUrl(String sWebPage) {
		return getHtmlSourceFromUrl(sWebPage, false, null);
	}

	public String getHtmlSourceFromUrl(String sWebPage, boolean fakeAsPC) {
		return getHtmlSourceFromUrl(sWebPage, fakeAsPC, null);
	}

	public String getHtmlSourceFromUrl(String sWebPage, boolean fakeAsPC,
			String refPageUrl) {
		String s = null;
		HttpURLConnection urlConn = null;
		try {
			Log.d("Start", "getting html from url...");
			URL oUrl = new URL(sWebPage);
			urlConn = (HttpURLConnection) oUrl.openConnection();
			urlConn.setReadTimeout(READ_TIMEOUT_MILLS);
			urlConn.setConnectTimeout(READ_TIMEOUT_MILLS);
			if (connectionType == POST) {
				urlConn.setRequestProperty("Content-Type",
						"text/plain; charset=utf-8");

				urlConn.setRequestProperty("Expect", "100-continue");
				// On platform versions below 8 this turns off HTTP keep-alive for the whole
				// process, not just this connection.
				if (Integer.parseInt(Build.VERSION.SDK) < 8) {
					System.setProperty("http.keepAlive", "false");
				}
				urlConn.setRequestMethod("POST");
				urlConn.setDoOutput(true);
				urlConn.setDoInput(true);
				urlConn.setUseCaches(false);
			} else {
				urlConn.setRequestMethod("GET");
			}
			if (fakeAsPC == true) {
				Log.d(TAG, "fake as pc");
				urlConn.setRequestProperty("User-Agent",
						"Mozilla/5.0 (Windows NT 6.1; WOW64;zh_TW) AppleWebKit/537.1 (KHTML, like Gecko) Maxthon/3.0 Chrome/22.0.1229.79 Safari/537.1 ");
				// Setting http.agent is process-wide and so also changes the default agent for
				// later connections.
				System.setProperty(
						"http.agent",
						"Mozilla/5.0 (windows NT 6.1; WOW64;zh_TW) AppleWebKit/537.1 (KHTML, like Gecko) Maxthon/3.0 Chrome/22.0.1229.79 Safari/537.1 ");
			}
			if (refPageUrl != null) {
				Log.d(TAG,"ref page : "+refPageUrl);
				urlConn.addRequestProperty("Referer", refPageUrl);
			}
			
			// Reading the response code sends the request. Errors here or while reading are caught
			// below and make the method return null.
			int response = urlConn.getResponseCode();
			Log.d("", "" + response);

			InputStream in = urlConn.getInputStream();

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] bufferByte = new byte[1024];
			int len;
			// Copies the full body into memory in 1024-byte chunks so it can be decoded more than
			// once.
			while ((len = in.read(bufferByte)) > -1) {
				baos.write(bufferByte, 0, len);
			}

			baos.flush();
			// Try each charset until the text contains one of the indication strings
			boolean isDecoded = false;
			String[] codeFormation = { "utf-8", "unicode", "big-5" };
			// With indications {"<html"} and a body that contains "<html" once read as utf-8, the
			// loop stops after that first attempt. If no charset matches, s keeps the big-5
			// result.
			for (int i = 0; !isDecoded && i < codeFormation.length; i++) {
				// A new stream over the saved bytes is needed on each attempt because the previous
				// reader consumed its input.
				InputStream is = new ByteArrayInputStream(baos.toByteArray());

				Writer writer = new StringWriter();
				char[] buffer = new char[1024];
				try {
					Reader reader = new BufferedReader(new InputStreamReader(is,
							codeFormation[i]));
					int n;
					while ((n = reader.read(buffer)) != -1) {
						writer.write(buffer, 0, n);
					}
				} finally {
					is.close();
				}
				s = writer.toString();
				if (indicationString == null) {
					isDecoded = true;
					Log.d(TAG,"decode as "+codeFormation[i]);
					break;
				} else {
					for (int ii = 0; ii < getIndicationString().length; ii++) {
						if (s.contains(getIndicationString()[ii])) {
							isDecoded = true;
							break;
						}
					}
					
					Log.d(TAG,"failed to decode as "+codeFormation[i]);
				}

			}
			Log.d("End", "HTML is read as string");

		} catch (java.net.SocketTimeoutException e) {
			e.printStackTrace();
			s = null;
		} catch (IOException e) {
			e.printStackTrace();
			s = null;
		}
		return s;
	}

	/**
	 * Returns the response body as text, or "" when there is no entity or any exception is thrown.
	 */
	public String getWebServiceString(String webURL) {
		try {

			HttpClient httpclient = new DefaultHttpClient();
			// Prepare a request object

			HttpGet httpget = new HttpGet(webURL);
			// Execute the request
			HttpResponse responseGet = httpclient.execute(httpget);

			HttpEntity resEntityGet = responseGet.getEntity();
			if (resEntityGet != null) {
				return EntityUtils.toString(resEntityGet);
			} else {
				Log.d(TAG, "resEntityGet is null!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Before appending the suffix to the URL, replaces a fullwidth colon, tabs, newlines, spaces
	 * and "<br>" in it with fixed percent sequences. Other characters are sent unchanged.
	 */
	public String getWebServiceString(String webURL, String suffixToEncode) {
		try {

			HttpClient httpclient = new DefaultHttpClient();
			// Prepare a request object
			String suffixString = suffixToEncode.replaceAll("：", "%EF%BC%9A")
					.replaceAll("\t", "%5Ct").replaceAll("\n", "%5Cn")
					.replaceAll(" ", "%20").replaceAll("\t", "%20")
					.replaceAll("<br>", "%3Cbr%3E");

			HttpGet httpget = new HttpGet(webURL + suffixString);
			// Execute the request
			HttpResponse responseGet = httpclient.execute(httpget);

			HttpEntity resEntityGet = responseGet.getEntity();
			if (resEntityGet != null) {
				return EntityUtils.toString(resEntityGet);
			} else {
				Log.d(TAG, "resEntityGet is null!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public String[] getIndicationString() {
		return indicationString;
	}

	public void setIndicationString(String[] indicationString) {
		this.indicationString = indicationString;
	}

}
