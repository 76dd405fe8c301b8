/*
 * Runs an online payment for the project selected in QRCodePayActivity, whose static fields
 * (payItem, projPrice, ScanSno and others) must be set before this activity starts. For payItem
 * "C" it loads a card-payment page, and for "N" it builds a signed query for the bank's create
 * endpoint. The WebViewClient shows a progress dialog when a page starts. When a page finishes, it
 * reads a result parameter from that page's URL into the static vpc_Message and opens
 * QRCodePayResultActivity, which reads that field. Back asks for confirmation before returning to
 * the main activity.
 */
package tw.com.zalvoza.skh;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class QRCodePayOnline extends Activity{
	private static final String TAG = "SetQRCodeAsyncTask";
	private static String resultURL = "";
	WebView webView;	
	public static String vpc_Message = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.qrcode_pay_online);
		
		new WebView(this);
		this.webView = (WebView) findViewById(R.id.pay_webView1);
			
		this.webView.getSettings().setJavaScriptEnabled(true);
		// parseInt throws NumberFormatException unless projPrice is plain integer text; the card
		// page gets the amount times 100, so 1500 becomes vpc_Amount=150000.
		int price = Integer.parseInt(QRCodePayActivity.projPrice);
		// C為線上刷卡 N為鑫支付
		if (QRCodePayActivity.payItem.equals("C")) {// 線上刷卡
			System.out.println("payItemC");
			this.webView.loadUrl(System.getProperty("skh.adhc.base", "http://203.0.113.10:8011") + "/serverhost.asp?vpc_MerchTxnRef=" + QRCodePayActivity.ScanSno + "&vpc_Amount=" + price *100);
		} else if (QRCodePayActivity.payItem.equals("N")) {// 鑫支付
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
			// date1 is read as epoch milliseconds and formatted as yyyyMMddHHmmss to become ttime,
			// which is both sent and signed.
			Date curDate = new Date(Long.valueOf(QRCodePayActivity.date1));
			String nowTime = formatter.format(curDate);
			System.out.println("ttime : " + nowTime);
			SimpleDateFormat formatter1 = new SimpleDateFormat("HHmmss");
			
			Date curDate1 = new Date(System.currentTimeMillis());// 获取当前时间
	
			String snoTime = formatter1.format(curDate1);
			
			// The order number is ScanSno followed by the current HHmmss, so ScanSno "A123" at
			// 14:05:09 gives "A123140509"; attempts made in different seconds get different
			// numbers.
			String pno = QRCodePayActivity.ScanSno + snoTime;
			String returnUrl = System.getProperty("skh.adhc.base", "http://203.0.113.10") + "/AdvancedHC/Admin/Admin_confirm.aspx";
			String bank = System.getProperty("skh.bank.base", "https://payment.sk2pay.com");
			
			// The values are joined in the alphabetical order of the query's parameter names (amt,
			// channel, count, device, email, pid0, pno, qty0, return_url, store, ttime). Its
			// uppercased MD5 is sent as pcode, so any change to a query value must be made here as
			// well.
			String pcode = price + "tenpay1mobile" + QRCodePayActivity.email + QRCodePayActivity.projectID + pno
					+ "1" + returnUrl + "STORE_ID" + nowTime;
			System.out.println("pcode=" + pcode + "/snoTime=" + snoTime);
			String pcodeStr = MD5(pcode);
			
			System.out
					.println("payItemN/url" + bank + "/create?" + "amt=" + price + "&channel=tenpay"
							+ "&count=1" + "&device=mobile" + "&email=" + QRCodePayActivity.email + "&pid0="
							+ QRCodePayActivity.projectID + "&pno=" + QRCodePayActivity.ScanSno + snoTime + "&qty0=1"
							+ "&return_url=" + returnUrl + "&store=STORE_ID"
							+ "&ttime=" + nowTime + "&pcode=" + pcodeStr.toUpperCase());
			this.webView.loadUrl(bank + "/create?" + "amt=" + price + "&channel=tenpay"
					+ "&count=1" + "&device=mobile" + "&email=" + QRCodePayActivity.email + "&pid0="
					+ QRCodePayActivity.projectID + "&pno=" + pno + "&qty0=1"
					+ "&return_url=" + returnUrl + "&store=STORE_ID"
					+ "&ttime=" + nowTime + "&pcode=" + pcodeStr.toUpperCase());
		}
			
		this.webView.setWebViewClient(new webClientClass());
	}
	
	/**
	 * Leaving clears every activity above an existing main activity; choosing to stay only closes
	 * the dialog.
	 */
	public void onBackPressed() {
		new AlertDialog.Builder(QRCodePayOnline.this)
        .setTitle("通知")
        .setMessage("確定要離開繳費作業嗎?")
        .setPositiveButton("離開", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
    			Intent intent = new Intent(QRCodePayOnline.this,SKHAdvencedMainActivity.class);
    			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			startActivity(intent);
				QRCodePayOnline.this.finish();
			}        	
        })
        .setNegativeButton("不離開", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
	}
	
	public class webClientClass extends WebViewClient {
		ProgressDialog progressDialog = null;

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView load each redirect itself, so the payment pages'
			// return URLs finish inside this screen where onPageFinished can read them.
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// The dialog is created only once per client, so after the first dismissal later pages
			// load without it; if payItem is neither "C" nor "N", no message is set.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(QRCodePayOnline.this);
				if (QRCodePayActivity.payItem.equals("C")){
					progressDialog.setMessage("信用卡交易中，請稍候");
				}else if(QRCodePayActivity.payItem.equals("N")) {
					progressDialog.setMessage("鑫支付交易中，請稍候");
				}
				progressDialog.show();
			}
		}

		@Override
		public void onLoadResource(WebView view, String url) {

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progressDialog.dismiss();
			System.out.println("url" + url);
			// resultURL keeps the last finished URL; it is the value SetQRCodePayAsyncTask
			// returns.
			resultURL = url;
			Uri uri = Uri.parse(resultURL);
			try {
				System.out.println("sessionid=" + uri.getQueryParameter("sessionid") + "/vpc_Message=" + uri.getQueryParameter("vpc_Message"));
			} catch (Throwable e) {

			}
			if (QRCodePayActivity.payItem.equals("C")) {//信用卡
				// Pages without this parameter leave vpc_Message unchanged. For card payments only
				// "Approved" or "Declined" opens the result screen, and any other value is stored
				// without leaving this page.
				if (uri.getQueryParameter("vpc_Message") != null) {
					vpc_Message = uri.getQueryParameter("vpc_Message");
					if (vpc_Message.equals("Approved")) {
						Intent intent = new Intent();
						intent.setClass(QRCodePayOnline.this, QRCodePayResultActivity.class);
						QRCodePayOnline.this.startActivity(intent);
					} else if (vpc_Message.equals("Declined")) {
						Intent intent = new Intent();
						intent.setClass(QRCodePayOnline.this, QRCodePayResultActivity.class);
						QRCodePayOnline.this.startActivity(intent);
					}
				}
			} else if (QRCodePayActivity.payItem.equals("N")) {//鑫支付
				// For the "N" channel any status opens the result screen; only "ORDER_COMPLETE"
				// shows the success toast, and every other value shows the failure toast.
				if (uri.getQueryParameter("status") != null) {
					vpc_Message = uri.getQueryParameter("status");
					if (vpc_Message.equals("ORDER_COMPLETE")) {					
						Intent intent = new Intent();
						intent.setClass(QRCodePayOnline.this, QRCodePayResultActivity.class);
						QRCodePayOnline.this.startActivity(intent);
						Toast.makeText(QRCodePayOnline.this, "交易成功", Toast.LENGTH_LONG).show();
					}else {	
						Intent intent = new Intent();
						intent.setClass(QRCodePayOnline.this, QRCodePayResultActivity.class);
						QRCodePayOnline.this.startActivity(intent);
						Toast.makeText(QRCodePayOnline.this, "交易失敗", Toast.LENGTH_LONG).show();
					}
				}
			}

		}

	}

	/**
	 * Returns the last finished URL from the background thread and logs it in onPostExecute.
	 */
	public class SetQRCodePayAsyncTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}

	@Override
		protected String doInBackground(Void... params) {
			return resultURL;
		}

	@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);			
			System.out.println("result" + resultURL);
		}
	}
	
	/**
	 * Hashes the platform-default-charset bytes of s and returns the digest as lowercase hex, two
	 * digits per byte. It returns an empty string if MD5 is unavailable.
	 */
	public final static String MD5(String s) {
		String result = "";
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(s.getBytes());
			byte[] messageDigest = digest.digest();
			StringBuilder hexString = new StringBuilder();
			for (byte aMessageDigest : messageDigest) {
				// Masking with 0xFF turns a negative byte such as -1 into 255 ("ff") rather than
				// "ffffffff". The loop below pads single digits, so 0x0A becomes "0a".
				String h = Integer.toHexString(0xFF & aMessageDigest);
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			result = hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return result;
	}
}
