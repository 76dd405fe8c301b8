package tw.com.zalvoza.skh;

import android.app.Activity;
import android.app.Application;

import eu.livotov.zxscan.ZXScanHelper;

import tw.com.MireZo.DataVerificationHelper;
import tw.com.zalvoza.skh.common.SkhWebReference;

/**
 * The application: keeps the cache directory and the helpers shared by the screens (ID check and
 * QR scan).
 */
public class App extends Application {

	/** Request code of the QR scanner; it fits in 16 bits, as support FragmentActivity requires. */
	public static final int REQ_QR_SCAN_FROM_FRAG = 0x0A01;

	/** 掃描逾時時間 (ms). */
	public static final long CAMERA_EXPIRED_MS = 60 * 1000;

	@Override
	public void onCreate() {
		super.onCreate();
		// Application.onCreate runs before any activity starts, so screens can read FILE_PATH. It
		// points to the app's private files directory.
		SkhWebReference.FILE_PATH = getFilesDir().getAbsolutePath();
	}

	/**
	 * 檢查本國身分證號碼 (letter and checksum); lower case is accepted, a short or empty value is
	 * false.
	 */
	public static boolean checkCardId(String id) {
		return DataVerificationHelper.checkVaildTaiwanID(id);
	}

	/**
	 * Starts the QR scanner for a result; the code comes back in the activity's onActivityResult.
	 * @param layoutRes the scan screen's layout, or -1 for the scanner's own
	 */
	public static void qrScan(Activity activity, int requestCode, int layoutRes) {
		if (layoutRes != -1) {
			ZXScanHelper.setCustomScanLayout(layoutRes);
		}
		// requestCode comes back with the scan result; the layout is set first because the scan
		// starts here.
		ZXScanHelper.scan(activity, requestCode);
	}
}
