/*
 * Loads announcements from the web service in a background task and shows each one as a tab whose
 * page renders the note's content. The task first fetches a list of note keys, then fetches each
 * note by key, filling the parallel title and content arrays. Once the task finishes, updateview
 * builds the tab adaptor from those arrays, shows the indicator and pager, and dismisses the
 * progress dialog. The static progress dialog is created in onPreExecute and dismissed either by
 * updateview or by the failure branch. The pager is also published through a static field on
 * AnnouncementFragment.
 */
package com.zalvoza.SKHAdvancedExamination;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.viewpagerindicator.TabPageIndicator;
import com.zalvoza.AdvancedExamination.WS.AdvancedExaminationWS;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.com.zalvoza.skh.R;

public class AnnouncementActivity extends FragmentActivity {
	/**
	 * Static, so the inner task and updateview reach the same dialog; it exists only after
	 * onPreExecute has run.
	 */
	static ProgressDialog progressDialog;
	private ImageView imageViewMainMenuTitle;
	private TextView textView1;
	private TabPageIndicator indicator;
	private MyViewPager pager;
	private RelativeLayout frameLayoutMainTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature must come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_announcement);
		indicator = (TabPageIndicator) findViewById(R.id.indicator);

		imageViewMainMenuTitle = (ImageView) findViewById(R.id.imageView_exam1);
		textView1 = (TextView) findViewById(R.id.textView1);
		frameLayoutMainTitle = (RelativeLayout) findViewById(R.id.relativeLayout_main_title);
		pager = (MyViewPager) findViewById(R.id.pager);
		pager.setOffscreenPageLimit(2); // keep two adjacent pages in memory

		// A static handle so fragment pages can reach the pager without a reference to this
		// activity.
		AnnouncementFragment.viewPager = pager;
		// Both views stay hidden until data arrives, so an empty pager is never shown.
		indicator.setVisibility(View.GONE);
		pager.setVisibility(View.GONE);
		new LoadTask().execute();
	}

	/**
	 * Runs on the UI thread from onPostExecute and assumes title and content are filled. Tab i
	 * gets title[i] and content[i], in the order the service returned the keys.
	 */
	public void updateview() {

		AnnouncementTabAdaptor adaptor = new AnnouncementTabAdaptor(
				getSupportFragmentManager(), content, title);
		pager.setAdapter(adaptor);
		indicator.setViewPager(pager);
		indicator.setVisibility(View.VISIBLE);
		pager.setVisibility(View.VISIBLE);
		progressDialog.dismiss();
	}

	/**
	 * Parallel arrays written by the background thread and read on the UI thread only after
	 * doInBackground returns.
	 */
	String[] title, content;
	AdvancedExaminationWS advancedExaminationWS = new AdvancedExaminationWS();
	public static ArrayList<HashMap<String, String>> getNoteArray;

	class LoadTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPostExecute(String result) {
			// title is null when the first request or parse failed before allocation, and empty
			// when the service returned no keys. Either case is treated as a connection error.
			if (title == null || title.length == 0) {
				Toast.makeText(AnnouncementActivity.this,
						"網路連線出現問題...請檢查網絡是否連接", Toast.LENGTH_LONG).show();
				finish();
				progressDialog.dismiss();
				return;
			}
			updateview();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(AnnouncementActivity.this,
					"讀取中", " 請稍候");

			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			getNoteArray = new ArrayList<HashMap<String, String>>();
			try {

				// The key list's "d" member is an array of objects, each carrying an SNO key.
				JSONObject resultObject = new JSONObject(
						advancedExaminationWS.getGetNotePk().toString());
				JSONArray getNotePkJsonArray = resultObject.getJSONArray("d");
				title = new String[getNotePkJsonArray.length()];
				content = new String[getNotePkJsonArray.length()];
				for (int i = 0; i < getNotePkJsonArray.length(); i++) {
					String snoIndex = getNotePkJsonArray.getJSONObject(i)
							.getString("SNO").toString();
					// One extra request per key, so n notes cost n+1 service calls.
					resultObject = new JSONObject(advancedExaminationWS
							.getGetNoteByPk(snoIndex).toString());
					System.out.println("resultObject" + resultObject);
					// Here "d" holds a JSON document as a string, so it is parsed a second time.
					JSONObject contantObject = new JSONObject(
							resultObject.getString("d"));
					HashMap<String, String> noteMap = new HashMap<String, String>();
					String sno = contantObject.getString("SNO").toString();
					String noteTitle = contantObject.getString("TITLE")
							.toString();
					String noteContent = contantObject
							.getString("NoteContent").toString();
					System.out.println("noteTitle" + noteTitle);
					noteMap.put("SNO", sno);
					noteMap.put("TITLE", noteTitle);
					noteMap.put("NoteContent", noteContent);
					
					title[i] = noteTitle;
					content[i] = noteContent;

				}
			} catch (Throwable e) {
				e.printStackTrace();
			}

			return "";
		}

	}

}
