/*
 * Collects age, height, weight and gender in a modal dialog, then scores a checkbox questionnaire
 * against ten cancer types and hands the result to CancerSelfCheckResult. onCreate shows the
 * dialog, and its positive button calls validatePersonalInfo. That method stores age, BMI and
 * gender in fields and only then wires the submit button, so scoring cannot run before personal
 * data exists. onSubmitClick turns the 28 checkboxes into risk answers and adds one per affected
 * cancer from cancerQArray. It then applies BMI, gender and age adjustments and passes age, BMI,
 * gender and the score array on in a Bundle.
 */
package tw.com.zalvoza.skh;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.HashMap;

public class CancerSelfCheck extends Activity {

	/**
	 * Order matters: indices into this array are hard-coded in cancerQArray and in the adjustments
	 * in onSubmitClick, and the result screen looks names up by the same index, so reordering or
	 * inserting entries changes every score.
	 */
	public static final String[] CANCER_NAMES = { "肺癌", "肝癌", "結腸直腸癌", "乳癌", "口腔癌", "胃癌", "攝護腺癌", "食道癌", "胰臟癌", "子宮頸癌" };

	ArrayList<HashMap<String, Integer>> cancerList = new ArrayList<HashMap<String, Integer>>();

	AlertDialog dialogPersonalInfo;

	boolean isGenderMale;

	int age;

	double bmiValue;

	// 每一列對應一題, 內容為該題風險因子所影響的癌症索引 (CANCER_NAMES)
	int[][] cancerQArray = {
			{ 2, 4, 5 },
			{ 1, 2, 3, 4, 7 },
			{ 2, 3, 6, 8 },
			{ 5, 7 },
			{ 2 },
			{ 1 },
			{ 2, 4, 7 },
			{ 0, 4, 7, 8 },
			{ 0 },
			{ 0 },
			{ 0 },
			{ 4 },
			{ 5 },
			{ 0 },
			{ 2 },
			{ 5 },
			{ 0 },
			{ 1 },
			{ 2 },
			{ 3 },
			{ 5 },
			{ 8 },
			{ 3 },
			{ 9 },
			{ 9 },
			{ 9 },
			{ 9 },
			{ 9 }
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must be called before setContentView, otherwise Android throws when
		// the feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cancer_self_check);

		// 選擇必要的個人資料
		buildDialogPersonalInfoBuilder(CancerSelfCheck.this);

	}

	/**
	 * Listeners go on buttons inside the inflated layout rather than on dialog buttons, so a
	 * failed validation leaves the dialog open; because it is not cancelable, these two buttons
	 * are the only way out.
	 */
	protected void buildDialogPersonalInfoBuilder(Context context) {
		final View personalInfoView = getLayoutInflater().inflate(R.layout.dialog_cancer_test_personal_info, null);
		AlertDialog.Builder dialogPersonalInfoBuilder = new AlertDialog.Builder(context).setView(personalInfoView).setTitle(R.string.needPersonalInfo)
				.setCancelable(false);

		dialogPersonalInfo = dialogPersonalInfoBuilder.create();

		((Button) personalInfoView.findViewById(R.id.btnNegative)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling also ends the activity, since the questionnaire cannot be scored
				// without personal data.
				dialogPersonalInfo.dismiss();
				finish();
			}
		});
		((Button) personalInfoView.findViewById(R.id.btnPositive)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If no gender radio button is checked, the comparison is false and the user is
				// treated as female.
				final RadioGroup rbtnGroupGender = (RadioGroup) personalInfoView.findViewById(R.id.rbtnGroupGender);
				validatePersonalInfo(((EditText) personalInfoView.findViewById(R.id.inputAge)).getText().toString(), ((EditText) personalInfoView.findViewById(R.id.inputHeight)).getText()
						.toString(), ((EditText) personalInfoView.findViewById(R.id.inputWeight)).getText().toString(), rbtnGroupGender.getCheckedRadioButtonId() == R.id.rbtnGenderMale);
			}
		});

		dialogPersonalInfo.show();
	}

	/**
	 * Any unparsable field, such as an empty box or a fractional age or weight like "65.5", shows
	 * an alert and returns with the personal dialog still showing so the user can correct it;
	 * height is entered in centimetres and divided by 100.
	 */
	private void validatePersonalInfo(String age_s, String height_s, String weight_s, boolean isMale) {
		double height;
		Integer weight;
		try {
			age = Integer.valueOf(age_s);
			height = Double.valueOf(height_s) / 100.;
			weight = Integer.valueOf(weight_s);
		} catch (NumberFormatException nfe) {
			// 彈出通知重新輸入
			AlertDialog.Builder validateFailAlert = new AlertDialog.Builder(CancerSelfCheck.this).setMessage("請正確輸入所有欄位").setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				// 按下對話框中的 OK 會執行的方法
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
			validateFailAlert.show();
			return;
		}

		dialogPersonalInfo.dismiss();
		// Weight over the square of height in metres: 65 at 170 cm gives 65 / (1.7 × 1.7) ≈ 22.49.
		bmiValue = Double.valueOf(weight.intValue() / (height * height));

		isGenderMale = isMale;

		// For men the women-only question block is hidden and question 2 gets its male wording;
		// for women the layout stays as inflated.
		if (isGenderMale) {
			((LinearLayout) findViewById(R.id.womanLayout)).setVisibility(View.GONE);
			((CheckBox) findViewById(R.id.cbQ02)).setText(R.string.selfCheckQ02m);
		}

		// The submit listener is attached only after valid input, so onSubmitClick always sees
		// age, bmiValue and isGenderMale already set.
		final Button btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSubmitClick();
			}
		});

	}

	private void onSubmitClick() {
		boolean[] answers = new boolean[28];

		// For the first five questions, leaving the box unchecked is the risk factor, hence the
		// negation; questions 6 to 28 count when checked.
		answers[0] = !((CheckBox) findViewById(R.id.cbQ01)).isChecked();
		answers[1] = !((CheckBox) findViewById(R.id.cbQ02)).isChecked();
		answers[2] = !((CheckBox) findViewById(R.id.cbQ03)).isChecked();
		answers[3] = !((CheckBox) findViewById(R.id.cbQ04)).isChecked();
		answers[4] = !((CheckBox) findViewById(R.id.cbQ05)).isChecked();
		answers[5] = ((CheckBox) findViewById(R.id.cbQ06)).isChecked();
		answers[6] = ((CheckBox) findViewById(R.id.cbQ07)).isChecked();
		answers[7] = ((CheckBox) findViewById(R.id.cbQ08)).isChecked();
		answers[8] = ((CheckBox) findViewById(R.id.cbQ09)).isChecked();
		answers[9] = ((CheckBox) findViewById(R.id.cbQ10)).isChecked();
		answers[10] = ((CheckBox) findViewById(R.id.cbQ11)).isChecked();
		answers[11] = ((CheckBox) findViewById(R.id.cbQ12)).isChecked();
		answers[12] = ((CheckBox) findViewById(R.id.cbQ13)).isChecked();
		answers[13] = ((CheckBox) findViewById(R.id.cbQ14)).isChecked();
		answers[14] = ((CheckBox) findViewById(R.id.cbQ15)).isChecked();
		answers[15] = ((CheckBox) findViewById(R.id.cbQ16)).isChecked();
		answers[16] = ((CheckBox) findViewById(R.id.cbQ17)).isChecked();
		answers[17] = ((CheckBox) findViewById(R.id.cbQ18)).isChecked();
		answers[18] = ((CheckBox) findViewById(R.id.cbQ19)).isChecked();
		answers[19] = ((CheckBox) findViewById(R.id.cbQ20)).isChecked();
		answers[20] = ((CheckBox) findViewById(R.id.cbQ21)).isChecked();
		answers[21] = ((CheckBox) findViewById(R.id.cbQ22)).isChecked();
		answers[22] = ((CheckBox) findViewById(R.id.cbQ23)).isChecked();
		answers[23] = ((CheckBox) findViewById(R.id.cbQ24)).isChecked();
		answers[24] = ((CheckBox) findViewById(R.id.cbQ25)).isChecked();
		answers[25] = ((CheckBox) findViewById(R.id.cbQ26)).isChecked();
		answers[26] = ((CheckBox) findViewById(R.id.cbQ27)).isChecked();
		answers[27] = ((CheckBox) findViewById(R.id.cbQ28)).isChecked();

		int[] scores = new int[CANCER_NAMES.length];

		for (int i = 0; i < answers.length; i++) {
			// 若無其風險因子, 則檢查下一題
			if (!answers[i])
				continue;

			// 計算各癌症風險數
			for (int j = 0; j < cancerQArray[i].length; j++) {
				// One risk answer adds one to every cancer listed in its row, so a single question
				// can raise several scores.
				scores[cancerQArray[i][j]] += 1;
			}
		}

		if (bmiValue >= 30.) { // 體位大於等於30則增加乳癌和結腸直腸癌風險數
			scores[2]++;
			scores[3]++;
		}

		// These zeroings run after the BMI bonus, so a man with BMI 30 or more still ends with a
		// breast score of 0; the result screen lists only scores above 0, which is how
		// sex-specific cancers are hidden.
		if (isGenderMale) {
			scores[9] = 0; // 子宮頸癌設為0以便後面過濾使用
			scores[3] = 0; // 乳癌設為0以便後面過濾使用
		} else {
			scores[6] = 0; // 攝護腺癌設為0以便後面過濾使用
			// Worked case: a 52-year-old woman with BMI 31 and no risk answers gets 1 on indices 2
			// and 3 from BMI, then +1 on index 3 here and +1 on index 2 below, ending with 2 on
			// both.
			if (age >= 45) {
				scores[3]++;
			}
		}

		if (age >= 50) {
			scores[2]++;
		}

		// 跳轉到檢測結果頁面
		Intent intent = new Intent(CancerSelfCheck.this, CancerSelfCheckResult.class);

		// These keys must match the ones read in CancerSelfCheckResult.onCreate.
		Bundle bundle = new Bundle();
		bundle.putInt("age", age);
		bundle.putDouble("bmiValue", bmiValue);
		bundle.putBoolean("isGenderMale", isGenderMale);
		bundle.putIntArray("scores", scores);

		intent.putExtras(bundle);
		startActivity(intent); // 轉換頁面
	}

}
