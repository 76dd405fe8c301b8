/*
 * Shows the center's introduction text in a WebView together with three thumbnails. Tapping a
 * thumbnail opens a full-screen overlay with a larger image, and tapping the overlay hides it
 * again. getIntroData fetches the HTML on a worker thread and always hands off to updateview on
 * the UI thread. updateview either renders the HTML or, when nothing was loaded, dismisses the
 * progress dialog and shows an alert.
 */
package com.zalvoza.SKHAdvancedExamination;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvoza.AdvancedExamination.WS.AdvancedExaminationWS;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import tw.com.MireZo.StringOperations;
import tw.com.zalvoza.skh.R;

public class CenterIntroductionMainActivity extends Activity {

	static ProgressDialog progressDialog;
	private ImageView imageView2, imageView3, imageView4, imageView5;
	private TextView textView2, textView3;
	private String[] contentArray;
	private RelativeLayout imageViewFull;
	private WebView centerIntroWebView;
	Resources res;
	private String content;

	AdvancedExaminationWS advancedExaminationWS = new AdvancedExaminationWS();
	public static ArrayList<HashMap<String, String>> getCenterIntroArray;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature must run before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_center_introduction_main);

		res = getResources();
		centerIntroWebView = (WebView) findViewById(R.id.center_intro_webview);
		textView2 = (TextView) findViewById(R.id.textView2);
		textView3 = (TextView) findViewById(R.id.textView3);
		// Makes links inside textView2 respond to taps.
		textView2.setMovementMethod(LinkMovementMethod.getInstance());
		imageView2 = (ImageView) findViewById(R.id.imageView2);
		imageView3 = (ImageView) findViewById(R.id.imageView3);
		imageView4 = (ImageView) findViewById(R.id.imageView4);
		imageView5 = (ImageView) findViewById(R.id.imageView5);
		imageViewFull = (RelativeLayout) findViewById(R.id.imageViewFull);
		imageView2.setOnClickListener(imageOnclick);
		imageView3.setOnClickListener(imageOnclick);
		imageView4.setOnClickListener(imageOnclick);
		// Tapping anywhere on the overlay closes it.
		imageViewFull.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				imageViewFull.setVisibility(View.GONE);

			}
		});

		getIntroData();

	}

	/**
	 * Chooses the drawable for the overlay based on which thumbnail was tapped.
	 */
	View.OnClickListener imageOnclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ImageView imageView = (ImageView) v;
			if (imageView.getId() == R.id.imageView2) {
				imageViewFull.setVisibility(View.VISIBLE);
				imageView5.setImageResource(R.drawable.ct_1);

			} else if (imageView.getId() == R.id.imageView3) {
				imageView5.setImageResource(R.drawable.about_1);
				imageViewFull.setVisibility(View.VISIBLE);

			} else if (imageView.getId() == R.id.imageView4) {
				imageViewFull.setVisibility(View.VISIBLE);
				imageView5.setImageResource(R.drawable.ct2);

			} else if (imageView.getId() == R.id.imageView5) {

				imageViewFull.setVisibility(View.GONE);
			}
		}
	};

	private void getIntroData() {
		// An indeterminate dialog, dismissed in both branches of updateview.
		progressDialog = ProgressDialog.show(this, "", "資料載入中...", true);

		Thread loadThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject resultObject = advancedExaminationWS
							.getGetCenterIntorduction();
					// A failed call or a "d" value that is not a String leaves content null, which
					// routes updateview to the alert.
					content = (String) resultObject.get("d");
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Running this in finally means the UI update, and so the dismissal of the
					// dialog, happens even when loading fails.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							updateview();
						}
					});
				}
			}
		});
		loadThread.start();
	}

	/**
	 * Uses the same pipeline as AnnouncementFragment: fix the HTML, make image paths absolute,
	 * wrap the markup, percent-encode it, and load it as UTF-8.
	 */
	public void updateview() {
		String encode = "utf-8";
		if (content != null) {
			content = StringOperations.fixHtml(content);
			String prefix = System.getProperty("skh.adhc.base", "https://www.hospital.example") + "/dept/adhc/";
			content = content.replace("<img src=\"images/", "<img src=\""
					+ prefix + "images/");
			String temp = "<?xml version='1.0' encoding='" + encode
					+ "'?><html><body>" + content + " </body></html>";
			String encodedUriString = Uri.encode(temp);
			centerIntroWebView.getSettings().setLayoutAlgorithm(
					WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			centerIntroWebView.loadData(encodedUriString, "text/html; charset="
					+ encode + " ", null);
			progressDialog.dismiss();
		} else {
			progressDialog.dismiss();
			// The button has no action beyond closing the alert.
			new AlertDialog.Builder(this).setMessage("網路連線失敗")
					.setNegativeButton("確定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).show();
		}
	}
}
