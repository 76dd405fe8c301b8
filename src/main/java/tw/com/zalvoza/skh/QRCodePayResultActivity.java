/*
 * Shows the outcome of a payment, taking the booking details from static fields of
 * QRCodePayActivity and the status from QRCodePayOnline.vpc_Message. A status of "Approved" or
 * "ORDER_COMPLETE" counts as success. Otherwise IS_PAY decides between a paid deposit, a refunded
 * deposit, or a failure message. Back returns to the main activity.
 */
package tw.com.zalvoza.skh;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

public class QRCodePayResultActivity extends Activity{

	TextView textView2, textView_reservation_item_title, textView3, textView7, textView8,textView9;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.skh_activity_reservation_result);
		this.textView2 = (TextView) findViewById(R.id.textView2);
		this.textView_reservation_item_title = (TextView) findViewById(R.id.textView_reservation_item_title);
		this.textView3 = (TextView) findViewById(R.id.textView3);
		this.textView7 = (TextView) findViewById(R.id.textView7);
		this.textView8 = (TextView) findViewById(R.id.textView8);
		this.textView9 = (TextView) findViewById(R.id.textView9);
		this.textView2.setText(QRCodePayActivity.groupName);
		this.textView_reservation_item_title.setText(QRCodePayActivity.projectName);
		this.textView3.setText("健檢日期 : " + QRCodePayActivity.reservationDay);
		this.textView7.setText(QRCodePayActivity.reservatiionName);
		this.textView8.setText(QRCodePayActivity.strLoginUserId);
		
		if (QRCodePayOnline.vpc_Message.equals("Approved") || QRCodePayOnline.vpc_Message.equals("ORDER_COMPLETE")) {
			this.textView9.setText("繳費成功");
		}else{

			// This branch is also reached while vpc_Message is still empty, its initial value, so
			// the stored IS_PAY state decides what is shown. "Y" shows the pay date and price, "R"
			// the refund date and price, and anything else shows red failure text.
			if(QRCodePayActivity.IS_PAY.equals("Y")){
				this.textView9.setText(QRCodePayActivity.PayDate + "\n完成訂金付款" + " NT "+QRCodePayActivity.projPrice);
			}else if(QRCodePayActivity.IS_PAY.equals("R")){
				this.textView9.setText(QRCodePayActivity.RefundDate + "\n完成訂金退款" + " NT "+QRCodePayActivity.projPrice);
			}else{
				this.textView9.setText("繳費失敗");
				this.textView9.setTextColor(Color.RED);
			}			
		}
	}
	
	public void onBackPressed() {
		Intent intent = new Intent(this,SKHAdvencedMainActivity.class);
		// CLEAR_TOP removes every activity above an existing main activity, including the payment
		// screens, so Back does not return to them.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
	
}
