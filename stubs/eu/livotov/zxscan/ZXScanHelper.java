/*
 * Stand-in written for this project: a plain replacement for the ZXScan camera scanner library (not served by
 * any registry here; the camera is a device and is not rebuilt). scan() starts ZXScanActivity for a result;
 * the scanned text comes back in the result intent's RESULT extra.
 */
package eu.livotov.zxscan;

import android.app.Activity;
import android.content.Intent;

public final class ZXScanHelper {
	public static final String RESULT = "SCAN_RESULT";
	static int customScanLayout = -1;

	private ZXScanHelper() {
	}

	/** The layout the capture screen shows; -1 (or any value <= 0) gives a plain one. */
	public static void setCustomScanLayout(int layoutResId) {
		customScanLayout = layoutResId;
	}

	public static void scan(Activity activity, int requestCode) {
		activity.startActivityForResult(new Intent(activity, ZXScanActivity.class), requestCode);
	}

	public static String getScannedCode(Intent data) {
		return data == null ? null : data.getStringExtra(RESULT);
	}
}
