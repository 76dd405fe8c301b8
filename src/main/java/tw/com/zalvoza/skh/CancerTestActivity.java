/*
 * Cancer screening menu: onCreate hides the title bar, sets the layout and calls initView.
 * initView gives each of three image buttons a click listener that starts a separate activity with
 * no extras.
 */
package tw.com.zalvoza.skh;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

/**
 * "癌症篩檢"頁面
 */
public class CancerTestActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.cancer_test_view);

		initView();
	}

	/**
	 * 初始化各功能按鈕
	 */
	private void initView() {

		// Opens CancerReservation, the same screen the result page's reservation button opens.
		final ImageView btnCReservation = (ImageView) findViewById(R.id.btnCReservation);
		btnCReservation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CancerTestActivity.this, CancerReservation.class);
				startActivity(intent);
			}
		});
		
		// Starts the questionnaire, which first demands personal data and finishes itself if that
		// dialog is cancelled.
		final ImageView btnCSelfCheck = (ImageView) findViewById(R.id.btnCSelfCheck);
		btnCSelfCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CancerTestActivity.this, CancerSelfCheck.class);
				startActivity(intent);
			}
		});

		final ImageView btnCSearch = (ImageView) findViewById(R.id.btnCSearch);
		btnCSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CancerTestActivity.this, CancerReservationRecord.class);
				startActivity(intent);
			}
		});
		
	}
}
