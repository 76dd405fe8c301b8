/*
 * Renders one announcement's HTML in a WebView. The factory stores the content; onCreateView
 * rewrites relative image paths to absolute ones, wraps the markup in an html/body document, and
 * loads it as UTF-8 data.
 */
package com.zalvoza.SKHAdvancedExamination;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import tw.com.MireZo.StringOperations;
import tw.com.zalvoza.skh.R;

public class AnnouncementFragment extends Fragment {

	/**
	 * The content is set directly on the new instance before the framework attaches it.
	 */
	public static AnnouncementFragment getAInstance(String content) {

		AnnouncementFragment announcementFragment = new AnnouncementFragment();

		announcementFragment.content = content;
		return announcementFragment;
	}

	private ImageView imageView1;
	String content;
	public static ViewPager viewPager;
	private WebView webView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_announcement, null);
		imageView1 = (ImageView) view.findViewById(R.id.imageView1);
		webView = (WebView) view.findViewById(R.id.webView_announcement);
		String encode = "utf-8";
		// With null content the WebView is left empty.
		if (content != null) {
			content = StringOperations.fixHtml(content);
			// The base comes from the skh.adhc.base system property, with a built-in default when
			// unset.
			String prefix = System.getProperty("skh.adhc.base", "https://www.hospital.example") + "/dept/adhc/";
			// For example, <img src="images/a.png"> becomes <img
			// src="BASE/dept/adhc/images/a.png">.
			content = content.replace("<img src=\"images/", "<img src=\""
					+ prefix + "images/");
			String temp = "<?xml version='1.0' encoding='" + encode
					+ "'?><html><body>" + content + " </body></html>";

			// Percent-encoding keeps characters such as # and % from cutting off the data passed
			// to loadData.
			String encodedUriString = Uri.encode(temp);
			webView.getSettings().setLayoutAlgorithm(
					WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			webView.loadData(encodedUriString, "text/html; charset=" + encode
					+ " ", null);
			
			// Returning false leaves normal WebView touch handling in place.
			webView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});
			
			// An alpha of 1 out of 255 makes the background almost fully transparent.
			webView.setBackgroundColor(Color.argb(1, 0, 0, 0));
		}
		return view;
	}

}
