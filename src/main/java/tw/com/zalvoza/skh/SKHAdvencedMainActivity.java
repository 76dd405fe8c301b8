/*
 * Shows the home layout without a title bar and routes each of its five buttons through one
 * onClick, which maps the view id to the activity to start.
 */
package tw.com.zalvoza.skh;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.zalvoza.SKHAdvancedExamination.AnnouncementActivity;
import com.zalvoza.SKHAdvancedExamination.CenterIntroductionMainActivity;
import com.zalvoza.SKHAdvancedExamination.ProvidedServiceActivity;
import com.zalvoza.SKHAdvancedExamination.ReservationActivity;

/**
 * 健康檢查中心: the centre's home, with an entry for each of its screens; they return here when done.
 */
public class SKHAdvencedMainActivity extends Activity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.examination_appointment_view);
		findViewById(R.id.btnCenterIntro).setOnClickListener(this);
		findViewById(R.id.btnProvidedService).setOnClickListener(this);
		findViewById(R.id.btnAnnouncement).setOnClickListener(this);
		findViewById(R.id.btnReservation).setOnClickListener(this);
		findViewById(R.id.btnQRCodePay).setOnClickListener(this);
	}

	/**
	 * Each case only builds the intent; the single startActivity below launches it.
	 */
	public void onClick(View v) {
		Intent i;
		switch (v.getId()) {
		case R.id.btnCenterIntro:
			i = new Intent(this, CenterIntroductionMainActivity.class);
			break;
		case R.id.btnProvidedService:
			i = new Intent(this, ProvidedServiceActivity.class);
			break;
		case R.id.btnAnnouncement:
			i = new Intent(this, AnnouncementActivity.class);
			break;
		case R.id.btnReservation:
			// ReservationActivity preselects a package only for ServicePackageDetailActivity.
			i = new Intent(this, ReservationActivity.class);
			// The value is this screen's class name as a plain string.
			i.putExtra("ActivityName", "SKHAdvencedMainActivity");
			break;
		// Reached by btnQRCodePay, and by any other view later given this listener without its own
		// case.
		default:
			i = new Intent(this, QRCodePayActivity.class);
			break;
		}
		startActivity(i);
	}
}
