/*
 * Shows one service package's name, feature text, target group, price and a random picture from
 * intent extras, and opens ReservationActivity for it when the reserve button is tapped. inti()
 * binds the views right after setContentView, onCreate then fills them from the extras, and the
 * click handler forwards the group number, package name, number and title under new key names with
 * the area fixed to "CB".
 */
package com.zalvoza.SKHAdvancedExamination;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvoza.AdvancedExamination.WS.AdvancedExaminationWS;

import java.util.Random;

import tw.com.zalvoza.skh.R;

public class ServicePackageDetailActivity extends Activity {

	/**
	 * Key names shared with other screens; the extras read in onCreate mostly use their own
	 * literal keys such as "SNO" and "ProjName".
	 */
	public static final String KEY_PACKAGENAME ="packageName" ;
	public static final String KEY_PACKCAGE_GROUPNAME = "PackageGroupName" ;
	public static final String KEY_AREA = "area";
	public static final String KEY_SNO = "sno";
	public static final String KEY_TITLE = "title";
	public static final String KEY_COUNT = "Count";
	public static final String KEY_CBonly = "CBonly";
	public static final String ActivityName ="activityName" ;
	public static final String GroupSno  = "GroupSno" ;
	// item 

	public static final String KEY_ITEM = "item";
	// explian
	public static final String KEY_MEANING = "meaning";
	private Button RelativeLayoutReserveBtn ;
	private TextView featureTv;
	private TextView dstObjectTv ;
	private TextView textView_comname ;
	private ImageView imageView1 ;
	private TextView textView_package_main_title;
	private TextView textView1 ;


	String  packageName ,area , sno ,title ,feature ,dstObject ,price ,pricef ,pricem ,remark , groupSno; 
	String[] meaningStrings , titleStrings ,itemStrings;

	AdvancedExaminationWS advancedExaminationWS = new AdvancedExaminationWS();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);//这行代码是全屏
		// Called before setContentView, where requestWindowFeature has to be.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//这行代码是 去掉标题
		setContentView(R.layout.activity_service_package_detail);
		// Must follow setContentView because findViewById searches the inflated layout; every
		// setText below depends on these fields.
		inti() ;
		//===========================================================
		Bundle bundle = this.getIntent().getExtras();
		groupSno = bundle.getString(GroupSno);
		sno = bundle.getString("SNO");
		title = bundle.getString("ProjName");
		feature = bundle.getString("Feature");
		dstObject = bundle.getString("DstObject");
		price = bundle.getString("ProjPrice");
		pricef = bundle.getString("ProjPriceF");
		pricem = bundle.getString("ProjPriceM");
		remark = bundle.getString("REMARK");
		packageName = bundle.getString("PackageName");
		//=========================================================== 
		textView1.setText(title);
		textView_package_main_title.setText(title);
		// Each line break is doubled so paragraphs are spaced apart; a missing Feature or
		// DstObject extra makes replace throw NullPointerException.
		featureTv.setText(feature.replace("\n", "\n\n")); 
		dstObjectTv.setText(dstObject.replace("\n", "\n\n"));
		// A price of "0" means separate prices apply: pricem "3000" and pricef "3500" show as 男 NT
		// 3000元 and 女 NT 3500元 on two lines.
		if(price.equals(0)||price.equals("0")){
			textView_comname.setText("男 NT "+pricem+"元\n女 NT "+pricef+"元");

		}
		else{
			textView_comname.setText("NT "+price+"元");
		}
		//============= 取圖 =================
		Random random = new Random();
		// nextInt(3) yields 0, 1 or 2, which indexes the inline drawable array.
		imageView1.setImageDrawable(getResources().getDrawable(
				new int[]{R.drawable.ct_sevice,R.drawable.ct2,R.drawable.ct_1,R.drawable.exam2}[random.nextInt(3)]));
		//==================================================================
		RelativeLayoutReserveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ServicePackageDetailActivity.this, ReservationActivity.class);
				Bundle bundle = new Bundle();
				// The outgoing bundle uses lower-case keys ("sno", "area", "title", packageName)
				// unlike the incoming ones, and names this screen under ActivityName.
				bundle.putString("ActivityName","ServicePackageDetailActivity");
				bundle.putString(GroupSno,groupSno);
				bundle.putString(KEY_PACKAGENAME , packageName);
				bundle.putString("sno" , sno);
				bundle.putString("area" , "CB");
				bundle.putString("title" , title);
				intent.putExtras(bundle);
				startActivity(intent);

			}
		});
	}
    /**
     * Looks up each view once and reports no missing IDs, so a wrong ID shows up later as a
     * NullPointerException.
     */
    private void inti(){
    	RelativeLayoutReserveBtn = (Button) findViewById(R.id.RelativeLayout_reserve_btn) ;
    	featureTv = (TextView) findViewById(R.id.featureTv) ;
    	dstObjectTv = (TextView) findViewById(R.id.dstObjectTv) ;
    	textView_comname = (TextView) findViewById(R.id.textView_comname) ;
    	imageView1 = (ImageView) findViewById(R.id.imageView1) ;
    	textView_package_main_title = (TextView) findViewById(R.id.textView_package_main_title);
    	textView1 = (TextView) findViewById(R.id.textView1) ;

    }

}
