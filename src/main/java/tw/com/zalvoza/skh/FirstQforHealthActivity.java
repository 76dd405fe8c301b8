/*
 * Runs a questionnaire screen of 33 options, indexed 0 to 32. Each option has a 0/1 flag in the
 * static answerInt, and options with a text field also have a string in the static answerEdit.
 * onCreate binds the views, calls data() to replay saved flags and texts into them, and only then
 * attaches listeners. The listeners keep exclusive options exclusive, clear the flags of some
 * sections they hide, and show or hide the dependent layouts. On leaving, through the backLY click
 * or the Back key, the text fields are copied into answerEdit and FirstQuestionActivity.dataArray
 * is rebuilt with one map per flagged index, holding the label from valueStr under "value" and the
 * text under "data".
 */
package tw.com.zalvoza.skh;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class FirstQforHealthActivity extends Activity{
	
	
	
	 /**
	  * Judging by the listeners below, RadioGroup1 holds indexes 0 to 2, drinkRL holds 13, 15, 16
	  * and 17, RadioGroup01 holds 20 to 22, and RadioGroup3 holds 29 and 30.
	  */
	 RadioGroup 
	 RadioGroup01, 
	 RadioGroup1, 
	 RadioGroup3, 
	 drinkRL; 
	  
	 /**
	  * Sections whose visibility follows the chosen options. The listeners and data() each set
	  * them separately, so a change to one visibility rule has to be made in both places.
	  */
	 RelativeLayout RelativeLayout01, 
	 RelativeLayout05, 
	 backLY,
	 RelativeLayout07, 
	 RelativeLayout08, 
	 drinkRL2, 
	 relative1,
	 RelativeLayout04, 
	 RelativeLayout09, 
	 RelativeLayout10,
	 sportRy; 
	
	 RadioButton haveRadioBtn,hadRadioBtn,noneRadioBtn,noneRadioBtn2,noneRadioBtn3,
	 hadRadioBtn2,someRaBtn,belowRaBtn,sameRaBtn,noneDrinkRaBtn,unKnowRadioBtn,unKnowDrink2,
	 unKnowRadioBtn2,RadioButton04,RadioButton05,RadioButton03,radioButton1,haveRadioBtn3,
	 RadioButton01,RadioButton02,RadioButton08;
	
	TextView TextView01,TextView07;
	
	EditText editText1,EditText01,EditText04,editText4,editText5,EditText05,EditText07,EditText02,
	EditText03,EditText06,editText2,editText3;
	
	/**
	 * Holds one flag per option index, where 1 means the option is chosen and is exported. Because
	 * it is static, it outlives finish(), and data() reads it back on the next open.
	 */
	public static int[]answerInt=new int[33];
	
	/**
	 * Only indexes 3, 5, 7, 8, 9, 18, 19, 23, 25, 27, 31 and 32 are filled from text fields. Any
	 * other entry stays null or "" and is exported as "".
	 */
	public static String[]answerEdit=new String[33];
	
	/**
	 * valueStr is built in data() with 33 labels. The loops here run to valueStr.length, so it has
	 * to stay no longer than the 33-entry static arrays.
	 */
	String [] valueStr,dataStr;
	public static ArrayList<HashMap<String, String>> dataArray;
	HashMap<String, String> valueMap= new HashMap<String, String>();
	HashMap<String, Object> dataMap= new HashMap<String, Object>();
	public static ArrayList<String> radioBtnArray=new ArrayList<String>();
	Resources res;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Android requires window features to be requested before content is set, so this call has
		// to stay above setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.item_first_outpatient_health);   
		
		 RelativeLayout01=(RelativeLayout)findViewById(R.id.RelativeLayout01);
		 backLY=(RelativeLayout)findViewById(R.id.backLY);
		 RelativeLayout05=(RelativeLayout)findViewById(R.id.RelativeLayout05);
		 sportRy=(RelativeLayout)findViewById(R.id.sportRy);
		 RelativeLayout07=(RelativeLayout)findViewById(R.id.RelativeLayout07);
		 RelativeLayout08=(RelativeLayout)findViewById(R.id.RelativeLayout08);
		 drinkRL2=(RelativeLayout)findViewById(R.id.drinkRL2);
		 relative1=(RelativeLayout)findViewById(R.id.relative1);   
		 RelativeLayout04=(RelativeLayout)findViewById(R.id.RelativeLayout04);   
		 RelativeLayout09=(RelativeLayout)findViewById(R.id.RelativeLayout09); 
		 RelativeLayout10=(RelativeLayout)findViewById(R.id.RelativeLayout10);   
		 
		 
		
	
			
		 drinkRL=(RadioGroup)findViewById(R.id.drinkRL);		
		 RadioGroup1 = (RadioGroup)findViewById(R.id.RadioGroup1); 
		 RadioGroup3 = (RadioGroup)findViewById(R.id.RadioGroup3); 
		 RadioGroup01 = (RadioGroup)findViewById(R.id.RadioGroup01); 
			
		 noneRadioBtn= (RadioButton)findViewById(R.id.noneRadioBtn);	
		 haveRadioBtn= (RadioButton)findViewById(R.id.haveRadioBtn);	
		 hadRadioBtn= (RadioButton)findViewById(R.id.hadRadioBtn);	
		 unKnowRadioBtn= (RadioButton)findViewById(R.id.unKnowRadioBtn);  
		 unKnowRadioBtn2=(RadioButton)findViewById(R.id.unKnowRadioBtn2);   
		 radioButton1=(RadioButton)findViewById(R.id.radioButton1);   
		 noneRadioBtn2=(RadioButton)findViewById(R.id.noneRadioBtn2);   
		 unKnowDrink2=(RadioButton)findViewById(R.id.unKnowDrink2);   
		 hadRadioBtn2=(RadioButton)findViewById(R.id.hadRadioBtn2); 
		 
		 TextView01=(TextView)findViewById(R.id.TextView01);
		
		 
		 editText1=(EditText)findViewById(R.id.editText1);	
		 EditText01=(EditText)findViewById(R.id.EditText01);	
		 EditText04=(EditText)findViewById(R.id.EditText04);	
		 editText4=(EditText)findViewById(R.id.editText4);	
		 editText5=(EditText)findViewById(R.id.editText5);	
		 someRaBtn=(RadioButton)findViewById(R.id.someRaBtn);	
		 belowRaBtn=(RadioButton)findViewById(R.id.belowRaBtn);	
		 sameRaBtn=(RadioButton)findViewById(R.id.sameRaBtn);	
		 noneDrinkRaBtn=(RadioButton)findViewById(R.id.noneDrinkRaBtn);	
		 EditText05=(EditText)findViewById(R.id.EditText05);	
		 EditText07=(EditText)findViewById(R.id.EditText07);	
		 RadioButton04=(RadioButton)findViewById(R.id.RadioButton04);	
		 RadioButton05=(RadioButton)findViewById(R.id.RadioButton05);			
		 RadioButton03=(RadioButton)findViewById(R.id.RadioButton03);			
		 RadioButton02=(RadioButton)findViewById(R.id.RadioButton02);  
		 RadioButton01=(RadioButton)findViewById(R.id.RadioButton01);
		 TextView07=(TextView)findViewById(R.id.TextView07);
		 
		 EditText02=(EditText)findViewById(R.id.EditText02); 
		 EditText03=(EditText)findViewById(R.id.EditText03);  
		 EditText06=(EditText)findViewById(R.id.EditText06);  
		 RadioButton08=(RadioButton)findViewById(R.id.RadioButton08);
		 noneRadioBtn3=(RadioButton)findViewById(R.id.noneRadioBtn3); 
		 haveRadioBtn3=(RadioButton)findViewById(R.id.haveRadioBtn3);
		 editText2=(EditText)findViewById(R.id.editText2);  
		 editText3=(EditText)findViewById(R.id.editText3);  
		 // res has to be set before data(), because data() reads every label through it.
		 res=getResources();
		 
	
		// data() runs before any listener is attached, so its setChecked calls do not reach the
		// listeners. Each restore case therefore sets the section visibility itself, and the
		// answerInt values are left as loaded.
		data();
				
		
		backLY.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Text fields are read only when leaving (through backLY or Back), so typed text
				// reaches answerEdit at this point and not while the user is typing.
				answerEdit[3]=editText1.getText().toString();
				answerEdit[5]=EditText01.getText().toString();
				answerEdit[7]=EditText04.getText().toString();
				answerEdit[8]=editText4.getText().toString();
				answerEdit[9]=editText5.getText().toString();
				answerEdit[18]=EditText05.getText().toString();
				answerEdit[19]=EditText07.getText().toString();
				answerEdit[23]=EditText02.getText().toString();
				answerEdit[25]=EditText03.getText().toString();
				answerEdit[27]=EditText06.getText().toString();
				answerEdit[31]=editText2.getText().toString();
				answerEdit[32]=editText3.getText().toString();
				
				
				// The export is rebuilt from scratch, so an option that was unchecked since the
				// last exit drops out of the list.
				FirstQuestionActivity.dataArray.clear();
				dataArray = new ArrayList<HashMap<String, String>>();
				
				// Indexes are scanned in order, so the exported list follows valueStr order. For
				// example, if flags 1 and 3 are set and editText1 holds "10", the list gets two
				// maps: valueStr[1] with data "" and valueStr[3] with data "10".
				for(int i=0;i<valueStr.length;i++){				
				if(answerInt[i]==1){
					HashMap<String, Object> dataMap=new HashMap<String, Object>();					
					String dataStr=answerEdit[i];
					// Options that have no text field were never assigned an answerEdit entry, so
					// they reach this point as null and are exported as an empty string.
					if(answerEdit[i]==null){
						dataStr="";
					}
					dataMap.put("value", valueStr[i]);				
					dataMap.put("data",dataStr);
								
					FirstQuestionActivity.dataArray.add(dataMap);
				}	
				}
				
				// After finish() the static arrays still hold the answers. The next onCreate
				// restores them, unless no option was flagged: then
				// FirstQuestionActivity.dataArray is empty and data() resets both arrays.
				FirstQforHealthActivity.this.finish();
				
				System.out.println("dataArray"+FirstQuestionActivity.dataArray);	
			}
			
		
		});
		
				
		// The three smoking options are mutually exclusive, so each branch writes all of indexes 0
		// to 2 to keep exactly one of them at 1, and clears the details of the sections it hides.
		RadioGroup.OnCheckedChangeListener myGroupListener = new RadioGroup.OnCheckedChangeListener() {

			public void onCheckedChanged(RadioGroup group, int checkedId) {
					if(noneRadioBtn.isChecked()){
						answerInt[0]=1;
						answerInt[1]=0;
						answerInt[2]=0;
						// Choosing "none" hides both follow-up sections and clears the flags of
						// indexes 3 to 10, so their details are not exported with it.
						answerInt[3]=0;answerInt[4]=0;answerInt[5]=0;answerInt[6]=0;
						answerInt[7]=0;answerInt[8]=0;answerInt[9]=0;answerInt[10]=0;
						RelativeLayout07.setVisibility(View.GONE);
						RelativeLayout01.setVisibility(View.GONE);	
						
					}if(haveRadioBtn.isChecked()){
						answerInt[0]=0;
						answerInt[1]=1;
						answerInt[2]=0;
						// the quit details (7 to 10) are hidden with "have", so they are cleared too
						answerInt[7]=0;answerInt[8]=0;answerInt[9]=0;answerInt[10]=0;
						// RelativeLayout01 is shown for both "have" and "had". relative1 is shown
						// only for "have" and RelativeLayout07 only for "had", and data() cases 1
						// and 2 repeat this split.
						RelativeLayout01.setVisibility(View.VISIBLE);	
						RelativeLayout07.setVisibility(View.GONE);	
						relative1.setVisibility(View.VISIBLE);	
						// The section heading text changes with the chosen smoking option.
						TextView01.setText("抽菸-有");
					}if(hadRadioBtn.isChecked()){
						answerInt[0]=0;
						answerInt[1]=0;
						answerInt[2]=1;
						// the current-smoking details (3 to 6) are hidden with "had", so they are cleared too
						answerInt[3]=0;answerInt[4]=0;answerInt[5]=0;answerInt[6]=0;
						RelativeLayout07.setVisibility(View.VISIBLE);
						RelativeLayout01.setVisibility(View.VISIBLE);
						relative1.setVisibility(View.GONE);		
						TextView01.setText("抽菸-已戒");
					}
								
			}
		};
		// 設定RadioGroup事件監聽
		RadioGroup1.setOnCheckedChangeListener(myGroupListener);
		
		
		// 設定 EditText 觸控事件監聽
				
		View.OnTouchListener touchListener= new View.OnTouchListener() {

			  public boolean onTouch(View view, MotionEvent event) {
			          
			      // Inside this method answerEdit names the touched EditText and hides the static
			      // array of the same name, so the array cannot be reached by that name here.
			      EditText answerEdit = (EditText) view;

			      // Each case flags the text option of the touched field and clears its paired
			      // option, both in answerInt and on its radio button. Touching a field flags it
			      // even if it is left empty, and then it is exported with data "".
			      switch (answerEdit.getId()) {

			        case R.id.editText1:
			        	answerInt[3]=1;answerInt[4]=0;
			        	unKnowRadioBtn.setChecked(false);					        	

			          break;
			          
			        case R.id.EditText01:
			        	answerInt[5]=1;answerInt[6]=0;								        	
			        	unKnowRadioBtn2.setChecked(false);	
			        	
			          break;

			          
			          case R.id.EditText04:
			        	  // Indexes 7, 8 and 9 share one opposite option, radioButton1 at index
			        	  // 10. Touching any of the three clears 10 but leaves the other two flags
			        	  // as they were.
			        	  answerInt[7]=1;answerInt[10]=0;								        	
			        	  radioButton1.setChecked(false);
			        	  break;

			        case R.id.editText4:
			        	answerInt[8]=1;answerInt[10]=0;								        	
			        	radioButton1.setChecked(false);							        	
			          break;

			        case R.id.editText5:
			        	answerInt[9]=1;answerInt[10]=0;								        	
			        	radioButton1.setChecked(false);							        	
			          break;

			        case R.id.EditText02:
			        	answerInt[23]=1;answerInt[24]=0;								        	
			        	RadioButton01.setChecked(false);							        	
			          break;
			        case R.id.EditText03:
			        	answerInt[25]=1;answerInt[26]=0;								        	
			        	RadioButton02.setChecked(false);							        	
			          break;
			        case R.id.EditText06:
			        	answerInt[27]=1;answerInt[28]=0;								        	
			        	RadioButton08.setChecked(false);							        	
			          break;

			        }
			    // Returning false leaves the touch unconsumed, so the EditText still gets focus
			    // and the keyboard as usual.
			    return false;
			  }
			};
			  
		
			View.OnClickListener myClickListener = new View.OnClickListener() {

		      // This listener reacts to clicks, not check changes, so the setChecked(false) calls
		      // made elsewhere in this class do not run it.
		      public void onClick(View v) {

		        RadioButton answer = (RadioButton) v;

		        // someRaBtn is registered for this listener but has no case here. Its flags are
		        // set only by the drinkRL listener.
		        switch (answer.getId()) {

			        case R.id.unKnowRadioBtn:
			        	answerInt[3]=0;answerInt[4]=1;						        	
			        	// Clearing the field keeps it in step with flag 3 now being 0. The text is
			        	// still copied into answerEdit[3] on exit, but it is not exported while
			        	// the flag is 0.
			        	editText1.setText("");
			        
		          break;

		          case R.id.unKnowRadioBtn2:
		        	  answerInt[5]=0;answerInt[6]=1;						        	
			        	EditText01.setText("");
		          break;

		          case R.id.radioButton1:
		        	  // The single opposite option clears all three detail flags, 7 to 9, together
		        	  // with their fields.
		        	  answerInt[7]=0;answerInt[8]=0;answerInt[9]=0;answerInt[10]=1;						        	
			        	EditText04.setText("");
			        	editText4.setText("");
			        	editText5.setText("");
		          break;

		          case R.id.noneRadioBtn2:
		        	  
		        	  // Indexes 11 to 17 form one exclusive choice spread over buttons from
		        	  // different listeners. Indexes 18 and 19 are the two text fields shown only
		        	  // with the drinkRL options, so they are cleared here and their section is
		        	  // hidden.
		        	  answerInt[11]=1;answerInt[12]=0;answerInt[13]=0;answerInt[14]=0;	        	  
			          answerInt[15]=0;answerInt[16]=0;answerInt[17]=0;	        	  
			          answerInt[18]=0;answerInt[19]=0;
			          
				     answerEdit[11]="";
				     RelativeLayout09.setVisibility(View.GONE);	
					 drinkRL2.setVisibility(View.GONE);
			        	
			        	// Each other button of indexes 11 to 17 is unchecked by hand, so only the
			        	// clicked one appears checked.
			        	hadRadioBtn2.setChecked(false);
			        	someRaBtn.setChecked(false);
			        	unKnowDrink2.setChecked(false);
			        	belowRaBtn.setChecked(false);	
			        	sameRaBtn.setChecked(false);
			        	noneDrinkRaBtn.setChecked(false);
		          break;

		          case R.id.hadRadioBtn2:		        	 
		        	  answerInt[11]=0;answerInt[12]=1;answerInt[13]=0;answerInt[14]=0;	        	  
		        	  answerInt[15]=0;answerInt[16]=0;answerInt[17]=0;	        	  
		        	  answerInt[18]=0;answerInt[19]=0;

				      RelativeLayout09.setVisibility(View.GONE);	
					  drinkRL2.setVisibility(View.GONE);
		        	 
		        	  noneRadioBtn2.setChecked(false);
		        	someRaBtn.setChecked(false);
		        	unKnowDrink2.setChecked(false);
		        	belowRaBtn.setChecked(false);	
		        	sameRaBtn.setChecked(false);
		        	noneDrinkRaBtn.setChecked(false);				        	
		          break;

		          // The "unknown" option at index 14 follows the same pattern as indexes 11 and
		          // 12: clear the rest of 11 to 19, uncheck the other buttons and hide the drink
		          // sections.
		          case R.id.unKnowDrink2:
		        	  answerInt[11]=0;answerInt[12]=0;answerInt[13]=0;answerInt[14]=1;	        	  
			          answerInt[15]=0;answerInt[16]=0;answerInt[17]=0;	        	  
			          answerInt[18]=0;
			          answerInt[19]=0;
		        	  
				     noneRadioBtn2.setChecked(false);
		        	hadRadioBtn2.setChecked(false);
		        	someRaBtn.setChecked(false);
		        	belowRaBtn.setChecked(false);	
		        	sameRaBtn.setChecked(false);
		        	noneDrinkRaBtn.setChecked(false);
		        	RelativeLayout09.setVisibility(View.GONE);
		        	drinkRL2.setVisibility(View.GONE);
		          break;
		          
		          // RadioButton02, RadioButton01 and RadioButton08 are the opposite options of the
		          // text fields at 25, 23 and 27. Each one flags its own index, clears the field's
		          // flag and empties the field.
		          case R.id.RadioButton02:			        	  
		        	  answerInt[25]=0;answerInt[26]=1;						        	
			        	EditText03.setText("");	
		          break;
		          
		          case R.id.RadioButton01:
		        	  answerInt[23]=0;answerInt[24]=1;						        	
		        	   EditText02.setText("");			        	

		          break;
		          
		          case R.id.RadioButton08:
		        	  answerInt[27]=0;answerInt[28]=1;						        	
		        	   EditText06.setText("");			        	

		          break;
		        }

		      }

		    };
		    

		    
		    // 設定RadioButton事件監聽
			noneRadioBtn2.setOnClickListener(myClickListener);	
			hadRadioBtn2.setOnClickListener(myClickListener);	
		    someRaBtn.setOnClickListener(myClickListener);
		    unKnowDrink2.setOnClickListener(myClickListener);	
		    unKnowRadioBtn.setOnClickListener(myClickListener);	
		    unKnowRadioBtn2.setOnClickListener(myClickListener);	
		    radioButton1.setOnClickListener(myClickListener);	
		    RadioButton01.setOnClickListener(myClickListener);	
		    RadioButton02.setOnClickListener(myClickListener);	
		    RadioButton08.setOnClickListener(myClickListener);	
		   			  			  		   
		    // 設定 EditText 監聽
		    editText1.setOnTouchListener(touchListener);
		    EditText01.setOnTouchListener(touchListener);
		    EditText04.setOnTouchListener(touchListener);
		    editText4.setOnTouchListener(touchListener);
		    editText5.setOnTouchListener(touchListener);
		    EditText02.setOnTouchListener(touchListener);
		    EditText03.setOnTouchListener(touchListener);
		    EditText06.setOnTouchListener(touchListener);
		    
		    //飲酒情形
		    drinkRL.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					
					if(someRaBtn.isChecked()){
						  answerInt[11]=0;answerInt[12]=0;answerInt[13]=1;answerInt[14]=0;	        	  
				          answerInt[15]=0;answerInt[16]=0;answerInt[17]=0;	        	  
				          // Each of the four options here also sets 18 and 19. As a result,
				          // EditText05 and EditText07, which have no touch listener, are exported
				          // whenever one of these four is chosen, even when they are empty.
				          answerInt[18]=1;answerInt[19]=1;				            

				        // These three buttons are managed by the click listener. Their flags, 11,
				        // 12 and 14, are already zeroed by the assignments above, and this only
				        // clears their checked state in the view.
				        noneRadioBtn2.setChecked(false);
						hadRadioBtn2.setChecked(false);		
				        unKnowDrink2.setChecked(false);	
				        
				        // The click-handled options at 11, 12 and 14 hide these two sections
				        // again. Data cases 13, 15, 16 and 17 show them.
				        RelativeLayout09.setVisibility(View.VISIBLE);			
						drinkRL2.setVisibility(View.VISIBLE);
						
					}if(belowRaBtn.isChecked()){
						 answerInt[11]=0;answerInt[12]=0;answerInt[13]=0;answerInt[14]=0;	        	  
				          answerInt[15]=1;answerInt[16]=0;answerInt[17]=0;	        	  
				          answerInt[18]=1;answerInt[19]=1;	
				       noneRadioBtn2.setChecked(false);
						hadRadioBtn2.setChecked(false);		
				        unKnowDrink2.setChecked(false);	
				        
				        RelativeLayout09.setVisibility(View.VISIBLE);			
						drinkRL2.setVisibility(View.VISIBLE);
					}if(sameRaBtn.isChecked()){
						  answerInt[11]=0;answerInt[12]=0;answerInt[13]=0;answerInt[14]=0;	        	  
				          answerInt[15]=0;answerInt[16]=1;answerInt[17]=0;	        	  
				          answerInt[18]=1;answerInt[19]=1;	
				       noneRadioBtn2.setChecked(false);
						hadRadioBtn2.setChecked(false);		
				        unKnowDrink2.setChecked(false);	
				        
				        RelativeLayout09.setVisibility(View.VISIBLE);			
						drinkRL2.setVisibility(View.VISIBLE);
					}if(noneDrinkRaBtn.isChecked()){
						   answerInt[11]=0;answerInt[12]=0;answerInt[13]=0;answerInt[14]=0;	        	  
				          answerInt[15]=0;answerInt[16]=0;answerInt[17]=1;	        	  
				          answerInt[18]=1;answerInt[19]=1;						            
				        noneRadioBtn2.setChecked(false);
						hadRadioBtn2.setChecked(false);		
				        unKnowDrink2.setChecked(false);	
				        RelativeLayout09.setVisibility(View.VISIBLE);			
						drinkRL2.setVisibility(View.VISIBLE);
					}
					
				}
			});  					  
		    
		  
		    RadioGroup01.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					
					if(RadioButton03.isChecked()){
						answerInt[20]=1;answerInt[21]=0;answerInt[22]=0;
						answerEdit[20]="";
						// RelativeLayout05 is shown for both 21 and 22, with RelativeLayout04
						// shown only for 21 and RelativeLayout08 only for 22. data() cases 20 to
						// 22 repeat this, so change both together.
						RelativeLayout05.setVisibility(View.GONE);
						RelativeLayout08.setVisibility(View.GONE);
					}if(RadioButton04.isChecked()){
						answerInt[20]=0;answerInt[21]=1;answerInt[22]=0;
						
						RelativeLayout05.setVisibility(View.VISIBLE);
						RelativeLayout08.setVisibility(View.GONE);
						RelativeLayout04.setVisibility(View.VISIBLE);
					}if(RadioButton05.isChecked()){	
						 answerInt[20]=0;answerInt[21]=0;answerInt[22]=1;	
						 RelativeLayout08.setVisibility(View.VISIBLE);
						 RelativeLayout05.setVisibility(View.VISIBLE);	
						 RelativeLayout04.setVisibility(View.GONE);
					}
					
				}
			});  		
		    
		    RadioGroup3.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					
					if(noneRadioBtn3.isChecked()){
						answerInt[29]=1;answerInt[30]=0;answerInt[31]=0;answerInt[32]=0;
						
						answerEdit[30]="";
						answerEdit[31]="";
						answerEdit[32]="";
						
						RelativeLayout10.setVisibility(View.GONE);
						sportRy.setVisibility(View.GONE);
						
					}else if(haveRadioBtn3.isChecked()){
						// Choosing "have" flags both exercise text options, 31 and 32, so both
						// fields are exported, even if empty. Choosing "none" above clears those
						// flags and their texts.
						answerInt[29]=0;answerInt[30]=1;answerInt[31]=1;answerInt[32]=1;
						
						RelativeLayout10.setVisibility(View.VISIBLE);
						sportRy.setVisibility(View.VISIBLE);
					}
					
					
				}
			});  
	    
		    }
		
/**
 * Resets or replays the saved answers, then builds the label table that the exits use for export.
 * It is called once from onCreate, after the views and res are bound.
 */
public void  data(){
		
		// This branch runs on the first open, or after an exit with no flagged option. In that
		// case both arrays start over as all zeros and all nulls, and the loop below restores
		// nothing.
		if(FirstQuestionActivity.dataArray.size()==0){		
			answerInt=new int[33];
			answerEdit=new String[33];	
		}
			// The position in this array is the option index used everywhere in this class. For
			// example, valueStr[3] is the label exported with editText1's text. Inserting or
			// removing an entry shifts every later index.
			valueStr=new String[]{
					
		              //TObacco       
					  res.getString(R.string.fistQ7_1_V), res.getString(R.string.fistQ7_2_V),	
				      res.getString(R.string.fistQ7_3_V),res.getString(R.string.fistQ7_2_1_V),res.getString(R.string.fistQ7_2_1_nV),
				      res.getString(R.string.fistQ7_2_2_V),res.getString(R.string.fistQ7_2_2_nV),res.getString(R.string.fistQ7_3_1_V),
				      res.getString(R.string.fistQ7_3_2_V),res.getString(R.string.fistQ7_3_3_V),res.getString(R.string.fistQ7_3_3_nV),
				      //Alcohol
				      res.getString(R.string.fistQ7_4_V),res.getString(R.string.fistQ7_5_V),res.getString(R.string.fistQ7_6_V),
				      res.getString(R.string.fistQ7_7_V),res.getString(R.string.fistQ7_8_V),res.getString(R.string.fistQ7_9_V),
				     res.getString(R.string.fistQ7_10_V),res.getString(R.string.fistQ7_11_V),res.getString(R.string.fistQ7_12_V),
				     res.getString(R.string.fistQ7_13_V),res.getString(R.string.fistQ7_14_V),res.getString(R.string.fistQ7_15_V),
				     res.getString(R.string.fistQ7_14_1_V),
				     res.getString(R.string.fistQ7_14_1_nV),res.getString(R.string.fistQ7_14_2_V),res.getString(R.string.fistQ7_14_2_nV),
				     res.getString(R.string.fistQ7_15_1_V),res.getString(R.string.fistQ7_15_1_nV),
				     //Exercise
				     res.getString(R.string.fistQ7_17_V),res.getString(R.string.fistQ7_18_V),
				     res.getString(R.string.fistQ7_19_V),res.getString(R.string.fistQ7_20_V)};
			
			 
			dataStr = new String[]{"","",editText1.getText().toString(),
					               "",EditText01.getText().toString(), "","",
					               EditText04.getText().toString(),editText4.getText().toString(),
					               editText5.getText().toString(),"","",
					               "", "", "",
					               "","",
					               "",EditText05.getText().toString(),
					               EditText07.getText().toString(),"","",
					               EditText02.getText().toString(),"",
					               EditText03.getText().toString(),"","",
					               EditText06.getText().toString(),"","",
					               "",editText2.getText().toString(),
					               editText3.getText().toString()};
			
			
			for(int i=0;i<valueStr.length;i++){
				System.out.println("answer"+answerInt[i]);
				if(answerInt[i]==1){
					// Each flagged index puts its view back: a radio button is checked, or a text
					// field is refilled from answerEdit, and any section it depends on is shown.
					switch(i) {
		            case 0: noneRadioBtn.setChecked(true);
               
			            break;		            		           
		            case 1: haveRadioBtn.setChecked(true);
		            	RelativeLayout01.setVisibility(View.VISIBLE);	
		            	relative1.setVisibility(View.VISIBLE);
			            break;		  
		            case 2:hadRadioBtn.setChecked(true);
		            RelativeLayout01.setVisibility(View.VISIBLE);
		            RelativeLayout07.setVisibility(View.VISIBLE);
			            break;	
		            case 3:editText1.setText(answerEdit[3]);
			            break;		            		            
		            case 4:unKnowRadioBtn.setChecked(true);	
			            break;		            
		            case 5:EditText01.setText(answerEdit[5]);

			            break;
		            case 6:unKnowRadioBtn2.setChecked(true);

			            break;
		            case 7:EditText04.setText(answerEdit[7]);

			            break;		            
		            case 8:editText4.setText(answerEdit[8]);	

			            break;
		            case 9:editText5.setText(answerEdit[9]);	
			          		            		
			            break;
		            case 10:radioButton1.setChecked(true);

			            break;	
		            case 11:noneRadioBtn2.setChecked(true);
			            break;
		            case 12:hadRadioBtn2.setChecked(true);
			            break;		            
		            case 13:someRaBtn.setChecked(true);
		            	// Cases 13, 15, 16 and 17 show the same two sections that the drinkRL
		            	// listener shows for these options.
		            	RelativeLayout09.setVisibility(View.VISIBLE);	
						drinkRL2.setVisibility(View.VISIBLE);
			            break;		            
		            case 14:unKnowDrink2.setChecked(true);
			            break;
		            case 15:belowRaBtn.setChecked(true);
		            RelativeLayout09.setVisibility(View.VISIBLE);	
					drinkRL2.setVisibility(View.VISIBLE);
			            break;		            
		            case 16:sameRaBtn.setChecked(true);	
		            RelativeLayout09.setVisibility(View.VISIBLE);	
					drinkRL2.setVisibility(View.VISIBLE);
			            break;		            
		            case 17:noneDrinkRaBtn.setChecked(true);
		            RelativeLayout09.setVisibility(View.VISIBLE);	
					drinkRL2.setVisibility(View.VISIBLE);
			            break;		            
		            case 18:EditText05.setText(answerEdit[18]);

			            break;		            
		            case 19:EditText07.setText(answerEdit[19]);
	
			            break;		            
		            case 20:RadioButton03.setChecked(true);
		            RelativeLayout05.setVisibility(View.GONE);
		            RelativeLayout08.setVisibility(View.GONE);
			            break;		            
		            case 21:RadioButton04.setChecked(true);
		            RelativeLayout05.setVisibility(View.VISIBLE);
		            RelativeLayout04.setVisibility(View.VISIBLE);
		            RelativeLayout08.setVisibility(View.GONE);
			            break;		            
		            case 22:RadioButton05.setChecked(true);
			            RelativeLayout04.setVisibility(View.GONE);
			            RelativeLayout05.setVisibility(View.VISIBLE);
			            RelativeLayout08.setVisibility(View.VISIBLE);
			            break;		            
		            case 23:EditText02.setText(answerEdit[23]);
	
			            break;		            
		            case 24:RadioButton01.setChecked(true);
			            break;		            
		            case 25:EditText03.setText(answerEdit[25]);
			
			            break;		            
		            case 26:RadioButton02.setChecked(true);
			            break;	
			            
		            case 27:EditText06.setText(answerEdit[27]);
			     
				            break;		            
		           case 28:RadioButton08.setChecked(true);
				            break;
		           case 29:noneRadioBtn3.setChecked(true);
		           	RelativeLayout10.setVisibility(View.VISIBLE);	
					sportRy.setVisibility(View.VISIBLE);
				            break;	
		           case 30:haveRadioBtn3.setChecked(true);
		           	RelativeLayout10.setVisibility(View.VISIBLE);	
					sportRy.setVisibility(View.VISIBLE);
				            break;	
		           // Flags 31 and 32 are set together with 30 by the RadioGroup3 listener, so
		           // restoring "have" also refills both exercise fields.
		           case 31:editText2.setText(answerEdit[31]);
		           	RelativeLayout10.setVisibility(View.VISIBLE);	
					sportRy.setVisibility(View.VISIBLE);
				            break;	
		           case 32:editText3.setText(answerEdit[32]);
		           	RelativeLayout10.setVisibility(View.VISIBLE);	
					sportRy.setVisibility(View.VISIBLE);
				            break;	
		            }   			            	    		          
		            
				}
	         }
	}
		
	 	/**
	 	 * Replaces the default Back handling: super.onBackPressed is not called, and the activity
	 	 * exports the answers and then finishes itself.
	 	 */
	 	@Override
	 	public void onBackPressed() {
	 		// As backLY does, the EditText contents are copied first, and an option with no text
	 		// is exported as "".
	 		answerEdit[3]=editText1.getText().toString();
	 		answerEdit[5]=EditText01.getText().toString();
	 		answerEdit[7]=EditText04.getText().toString();
	 		answerEdit[8]=editText4.getText().toString();
	 		answerEdit[9]=editText5.getText().toString();
	 		answerEdit[18]=EditText05.getText().toString();
	 		answerEdit[19]=EditText07.getText().toString();
	 		answerEdit[23]=EditText02.getText().toString();
	 		answerEdit[25]=EditText03.getText().toString();
	 		answerEdit[27]=EditText06.getText().toString();
	 		answerEdit[31]=editText2.getText().toString();
	 		answerEdit[32]=editText3.getText().toString();
	 		// Only FirstQuestionActivity.dataArray is cleared and refilled here, one map per
	 		// flagged index in index order.
	 		FirstQuestionActivity.dataArray.clear();
	 		for(int i=0;i<valueStr.length;i++){
				if(answerInt[i]==1){
					HashMap<String, Object> dataMap=new HashMap<String, Object>();					
					dataMap.put("value", valueStr[i]);				
					// For example, the smoking "have" option at index 1 has no field, so
					// answerEdit[1] stays null and is exported as "".
					dataMap.put("data",answerEdit[i]==null ? "" : answerEdit[i]);
								
					FirstQuestionActivity.dataArray.add(dataMap);
				}	
			}
	 		this.finish();	
	 		System.out.println("on Baeck dataArray"+FirstQuestionActivity.dataArray);		
	 	}


	}
