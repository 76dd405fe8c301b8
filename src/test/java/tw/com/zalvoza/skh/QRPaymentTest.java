/*
 * Exercises paying a health-check booking's deposit from its QR code. The hub opens the QR payment
 * screen, which starts the scanner, and the test returns a scan result that carries the booking
 * number. The screen then asks for an ID and a birthday in a dialog. verify fills both, presses
 * confirm and returns the screen started, if any, so a null result means the check stopped the
 * flow and a toast or alert says why. Depending on the booking's state, confirming leads to the
 * result screen or to a bank page in a WebView, and pageFinished replays that page's load through
 * the WebViewClient to drive the outcome.
 */
package tw.com.zalvoza.skh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.zalvoza.skh.BookingTest.hub;
import static tw.com.zalvoza.skh.BookingTest.next;
import static tw.com.zalvoza.skh.BookingTest.settle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.math.BigInteger;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import eu.livotov.zxscan.ZXScanActivity;
import eu.livotov.zxscan.ZXScanHelper;

/** Job 5: paying a booking's deposit from its QR code (the bank's pages are a stand-in that answers unpaid). */
public class QRPaymentTest extends AppTest {

	/** Hub -> QR payment; the scanner stand-in hands back the code; waits for the ID/birthday dialog. */
	static QRCodePayActivity scan(String sno) throws Exception {
		Activity hub = hub();
		hub.findViewById(R.id.btnQRCodePay).performClick();
		final QRCodePayActivity q = (QRCodePayActivity) next(hub, QRCodePayActivity.class);
		Intent scanner = shadowOf(q).getNextStartedActivity();
		assertEquals(ZXScanActivity.class.getName(), scanner.getComponent().getClassName());
		// The scanned text is a fixed prefix followed by the booking number; the same text comes
		// back as the transaction reference in the payment address.
		shadowOf(q).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra(ZXScanHelper.RESULT, "20261212" + sno));
		// settle is called on every pass, and the wait ends once the ID and birthday dialog is up.
		waitUntil(() -> { settle(); return q.dialog != null && q.dialog.isShowing(); });
		return q;
	}

	static Intent verify(QRCodePayActivity q, String id, String birthday) {
		q.inputID.setText(id);
		q.inputBDay.setText(birthday);
		q.dialog.findViewById(R.id.btnPositive).performClick();
		// Null when the check failed and nothing was started.
		return shadowOf(q).getNextStartedActivity();
	}

	static String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** The bank's page finishing in the WebView, as a test's own call. */
	static Intent pageFinished(QRCodePayOnline o, String url) {
		WebView w = (WebView) o.findViewById(R.id.pay_webView1);
		WebViewClient client = shadowOf(w).getWebViewClient();
		// Started is called before finished, in the order a WebView reports them.
		client.onPageStarted(w, url, null);
		client.onPageFinished(w, url);
		// Null when the finished page's address held nothing the screen acts on.
		return shadowOf(o).getNextStartedActivity();
	}

	static String shown(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static <T extends Activity> T open(Intent i, Class<T> cls) {
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	@Test
	public void payTheDepositOfABookingByItsQRCode() throws Exception {
		QRCodePayActivity q = scan("SKH000000000001");
		// A single-digit month fails the format check before any lookup.
		assertNull(verify(q, "A123456789", "1976/3/15"));
		assertEquals("請輸入正確的日期格式，例：1970/01/01", ShadowToast.getTextOfLatestToast());
		assertNull(verify(q, "B223456782", "1976/03/15")); // another person's ID
		assertEquals("身分證驗證錯誤，請重新確認", alert());
		assertNull(verify(q, "A123456789", "1976/03/16"));
		assertEquals("生日驗證錯誤，請重新確認", alert());
		// A lower-case ID is accepted.
		QRCodePayOnline o = open(verify(q, "a123456789", "1976/03/15"), QRCodePayOnline.class);
		String page = shadowOf((WebView) o.findViewById(R.id.pay_webView1)).getLastLoadedUrl();
		assertEquals(System.getProperty("skh.adhc.base") + "/serverhost.asp?vpc_MerchTxnRef=20261212SKH000000000001&vpc_Amount=100000", page);
		// Appending vpc_Message=Approved to the page address is what turns the finish into a
		// success.
		QRCodePayResultActivity r = open(pageFinished(o, page + "&vpc_Message=Approved"), QRCodePayResultActivity.class);
		assertEquals("繳費成功", shown(r, R.id.textView9));
		// The expected check-up date is today plus 10 × 86400000 ms, i.e. ten days later, in
		// yyyy/MM/dd.
		String day = new SimpleDateFormat("yyyy/MM/dd").format(new Date(System.currentTimeMillis() + 10 * 86400000L));
		assertEquals("一般健檢|基本健康檢查|健檢日期 : " + day + "|陳美玲|A123456789", shown(r, R.id.textView2) + "|"
				+ shown(r, R.id.textView_reservation_item_title) + "|" + shown(r, R.id.textView3) + "|" + shown(r, R.id.textView7) + "|"
				+ shown(r, R.id.textView8));
		// the next booking looked up shows its own state, not this payment's
		QRCodePayResultActivity paid = open(verify(scan("SKH000000000002"), "B223456782", "1952/08/22"), QRCodePayResultActivity.class);
		// An already paid booking goes straight to the result screen, which shows the payment time
		// and amount.
		assertTrue(shown(paid, R.id.textView9), shown(paid, R.id.textView9).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\n完成訂金付款 NT 5000"));
		assertEquals("B223456782", shown(paid, R.id.textView8));
		// a code the centre has no booking for: the last booking's ID and birthday do not open it
		assertNull(verify(scan("SKH000000000099"), "B223456782", "1952/08/22"));
		assertEquals("身分證驗證錯誤，請重新確認", alert());
	}

	@Test
	public void isPayAndPayItemRouteTheBooking() throws Exception {
		// refunded: the result screen
		QRCodePayResultActivity refunded = open(verify(scan("SKH000000000003"), "F128765439", "1991/11/02"), QRCodePayResultActivity.class);
		assertTrue(shown(refunded, R.id.textView9).endsWith("\n完成訂金退款 NT 2000"));
		// unpaid, PAYITEM N: the 鑫支付 page, signed over its parameters
		QRCodePayOnline o = open(verify(scan("SKH000000000004"), "B223456782", "1952/08/22"), QRCodePayOnline.class);
		Uri page = Uri.parse(shadowOf((WebView) o.findViewById(R.id.pay_webView1)).getLastLoadedUrl());
		// The signed address starts with the amount and channel of this booking.
		assertTrue(page.toString().startsWith(System.getProperty("skh.bank.base") + "/create?amt=3000&channel=tenpay"));
		assertEquals(System.getProperty("skh.adhc.base") + "/AdvancedHC/Admin/Admin_confirm.aspx", page.getQueryParameter("return_url"));
		StringBuilder signed = new StringBuilder();
		for (String k : new String[] { "amt", "channel", "count", "device", "email", "pid0", "pno", "qty0", "return_url", "store", "ttime" })
			signed.append(page.getQueryParameter(k));
		byte[] md5 = MessageDigest.getInstance("MD5").digest(signed.toString().getBytes(StandardCharsets.UTF_8));
		// %032X renders the MD5 digest as 32 upper-case hex digits, zero-padded at the front.
		assertEquals(String.format("%032X", new BigInteger(1, md5)), page.getQueryParameter("pcode"));
		pageFinished(o, page + "&status=ORDER_CANCEL"); // the bank's answer for a payment not made
		assertEquals("交易失敗", ShadowToast.getTextOfLatestToast());
		// unpaid, PAYITEM E: paid some other way, by arrangement
		QRCodePayActivity other = scan("SKH000000000005");
		// This booking goes to neither the bank nor the result screen; an alert asks the user to
		// arrange payment.
		assertNull(verify(other, "F128765439", "1991/11/02"));
		assertEquals("您選擇其他支付，請與專人聯絡 ，謝謝~", alert());
	}

	@Test
	public void unpaidStaysUnpaid() throws Exception {
		QRCodePayOnline o = open(verify(scan("SKH000000000001"), "A123456789", "1976/03/15"), QRCodePayOnline.class);
		String page = shadowOf((WebView) o.findViewById(R.id.pay_webView1)).getLastLoadedUrl();
		// Fetches the bank page itself, which reports the booking unpaid.
		String answer = new String(new URL(page).openStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(answer.contains("未付款"));
		// The bare address carries no vpc_Message, so nothing is started.
		assertNull(pageFinished(o, page)); // the bank's own answer reports nothing
		QRCodePayResultActivity r = open(pageFinished(o, page + "&vpc_Message=Declined"), QRCodePayResultActivity.class);
		assertEquals("繳費失敗", shown(r, R.id.textView9));
		// A declined payment shows its message in red.
		assertEquals(Color.RED, ((TextView) r.findViewById(R.id.textView9)).getCurrentTextColor());
		// the centre still has it unpaid: the bank's page again
		open(verify(scan("SKH000000000001"), "A123456789", "1976/03/15"), QRCodePayOnline.class);
	}
}
