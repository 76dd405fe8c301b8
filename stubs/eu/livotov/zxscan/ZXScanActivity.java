/*
 * Stand-in written for this project: the capture screen of the ZXScan replacement. There is no camera: a text
 * given in the starting intent's ZXScanHelper.RESULT extra is handed back at once as the scan (RESULT_OK);
 * without one the screen waits, and Back cancels.
 */
package eu.livotov.zxscan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class ZXScanActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (ZXScanHelper.customScanLayout > 0) {
			setContentView(ZXScanHelper.customScanLayout);
		} else {
			TextView text = new TextView(this);
			text.setText("QR code");
			setContentView(text);
		}
		String code = getIntent().getStringExtra(ZXScanHelper.RESULT);
		if (code != null) {
			setResult(RESULT_OK, new Intent().putExtra(ZXScanHelper.RESULT, code));
			finish();
		}
	}
}
