/*
 * Shows the questionnaire's introduction without a title bar and opens OpdSQuestionActivity from
 * the start button.
 */
package tw.com.zalvoza.skh;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

/**
 * 門診調查表: the questionnaire's first page, which explains it and starts the form
 * (OpdSQuestionActivity, then OpdSQuestionPart3Activity).
 */
public class OpdSQIndexActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.opdsq_index);

		Button startBtn = (Button) findViewById(R.id.opdsqStartBtn);
		startBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(OpdSQIndexActivity.this, OpdSQuestionActivity.class);
				// The layout id of opdsq_self serves as the request code.
				startActivityForResult(i, R.layout.opdsq_self);
			}
		});
	}
}
