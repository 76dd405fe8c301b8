/*
 * Lets a user look up their registrations: a dialog takes an ID or chart number plus a birth date,
 * typed in or picked from saved users loaded through a CursorLoader. Confirming stores the ID,
 * chart number and birth date in the activity's fields. Then getDataInNewThread runs the web query
 * on a background thread and posts message 4 to myHandler. The handler calls SetListContent on the
 * main thread, which parses the saved reply file, asks for the clinic status of each registration
 * and fills the list. An empty reply or a missing reply file ends in a dialog whose OK closes the
 * activity.
 */
package tw.com.zalvoza.skh;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.BaseColumns;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.michaelnovakjr.numberpicker.NumberPicker;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXException;

import tw.com.zalvoza.skh.common.SkhUtilities;
import tw.com.zalvoza.skh.common.SkhWebReference;
import tw.com.zalvoza.skh.contentprovider.SKHContentProvider;
import tw.com.zalvoza.skh.infomations.ScheduleData;
import tw.com.zalvoza.skh.xml.GetClinicStatusFromXML;
import tw.com.zalvoza.skh.xml.GetRegisterFromXML;

/**
 * Dialogs are kept in fields so later steps can dismiss or reuse them: dialog is closed when a
 * query starts, and userDialog is built once and shown again.
 */
public class RegisterRecord extends FragmentActivity {
    ListView regListView;
    /**
     * Shared by every instance because it is static; SetListContent clears it before refilling,
     * and the list adapter is built directly on it.
     */
    static final List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
    /**
     * Query inputs shared by the entry dialog, the worker thread and the list adapter.
     * strLoginBirth holds the birth date as the digit string that the date picker reads back by
     * substring.
     */
    String strLoginUserId, strChartNo, strLoginBirth;
    ProgressDialog myDialog;
    EditText inputID, inputBDay;
    AlertDialog dialog;
    ImageButton btnRefresh;

    ListView userList; // 常用使用者清單
    CommonUseUserCursorAdapter userAdapter;
    AlertDialog userDialog;
    /**
     * Cursor of saved users, set by the loader callback; it stays null until the first load
     * finishes.
     */
    Cursor cUser;

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.register_record_view);

        regListView = (ListView) findViewById(R.id.RegisterecordListView);

        // The loader starts before the entry dialog is built, so saved users can arrive while the
        // dialog is open.
        initCommonUser();
        dialogWithIDAndBirthdate();
    }

    @SuppressWarnings("deprecation")
	private void initCommonUser() {
        // DB
        getSupportLoaderManager().initLoader(0, null, userDataCallback);
        // ListView
        userList = new ListView(this);
        userList.setBackgroundColor(getResources().getColor(android.R.color.white));
        userList.setCacheColorHint(0);
        userList.setDivider(getResources().getDrawable(R.color.SKHBlue));
        userList.setDividerHeight(1);

        // Starts with a null cursor; onLoadFinished swaps in the query result, and the observer
        // flag lets the adapter react to content changes.
        userAdapter = new CommonUseUserCursorAdapter(this,
                R.layout.list_item_onetext,
                null,
                new String[] { "name", "birth_date" },
        		new int[] { R.id.itemTitle1 }, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        userList.setAdapter(userAdapter);
    }

    // 輸入身份證號資料框
	@SuppressWarnings({ "deprecation" })
    public void dialogWithIDAndBirthdate() {
		// Inflated with no parent because it becomes the view of the AlertDialog built at the end
		// of this method.
		View textEntryView = LayoutInflater.from(this).inflate(R.layout.dialog_id_and_birthdate, null);

		inputID = (EditText) textEntryView.findViewById(R.id.inputID);
		inputBDay = (EditText) textEntryView.findViewById(R.id.inputBDay);
		inputBDay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LinearLayout mView = SkhUtilities.getDatePickerLayout(RegisterRecord.this);
				
				final NumberPicker yearPicker  = (NumberPicker) mView.getChildAt(0);
				final NumberPicker monthPicker = (NumberPicker) mView.getChildAt(2);
				final NumberPicker dayPicker   = (NumberPicker) mView.getChildAt(4);

		    	// 每次點選都更新年月日列
				Calendar today = Calendar.getInstance();
				// Converts the Gregorian year to the Minguo year shown in the label by subtracting
				// 1911, e.g. 2024 becomes 113, which is the highest year offered.
				int nowYear    = today.get(Calendar.YEAR) - 1911; 
				yearPicker.setRange(1, nowYear);
				// Defaults to fifty years back, e.g. 63 when the current year is 113.
				yearPicker.setCurrent(nowYear - 50);
				int intYear    = yearPicker.getCurrent() + 1911;
				// The year is turned back to Gregorian, and one is taken off the month to match
				// Calendar's zero-based months, before the day range is set.
				int intMonth   = monthPicker.getCurrent() - 1;
				SkhUtilities.setDayPickerRange(intYear, intMonth, dayPicker);

				// A birth date already chosen overrides the defaults. Its first three characters
				// are the year, the next two the month and the rest the day, so 0750312 gives 75,
				// 3 and 12.
				if (strLoginBirth != null) {
					yearPicker.setCurrent(Integer.valueOf(strLoginBirth.substring(0, 3)));
		            monthPicker.setCurrent(Integer.valueOf(strLoginBirth.substring(3, 5)));
			        dayPicker.setCurrent(Integer.valueOf(strLoginBirth.substring(5)));
				}

				AlertDialog.Builder dialog = new AlertDialog.Builder(RegisterRecord.this)
						.setView(mView)
		                .setTitle("請輸入出生日期")
		                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
		                    public void onClick(DialogInterface dialog2, int which) {
		                    	int    intYear  = yearPicker.getCurrent();
		                        int    intMonth = monthPicker.getCurrent();
		                        int    intDay   = dayPicker.getCurrent();
		                        // The picked values stay in Minguo years; the label shows them,
		                        // while strLoginBirth keeps the form that is sent to the query.
		                        strLoginBirth   = SkhUtilities.birthDateIn7digis(intYear, intMonth, intDay);
		                        
		                	    inputBDay.setText("民國 " + intYear + " 年 " + intMonth + " 月 " + intDay + " 日" );
		                    }
		                });
				dialog.show();
			}
		});

		Button btnCommonUse = (Button) textEntryView.findViewById(R.id.btnCommonUse);
        btnCommonUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker dialog is built on the first click that finds saved users and reused
                // afterwards; later clicks only show it again.
                if (userDialog != null) {
                    userDialog.show();
                }
                else {
                    // cUser is set only in onLoadFinished; before the loader has delivered its
                    // cursor there are no users to pick yet.
                    if (cUser == null || cUser.getCount() == 0) {
                        new AlertDialog.Builder(RegisterRecord.this)
                                .setTitle(R.string.common_user_empty)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .show();
                    }
                    else {
                        userList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                                    View view, int position, long id) {
                                // The list and the cursor share row positions because the adapter
                                // is backed by this same cursor.
                                cUser.moveToPosition(position);
                                // birth_date is split on slashes as year/month/day with a
                                // Gregorian year, e.g. 1986/03/12 gives 75, 3 and 12 after the
                                // 1911 subtraction below.
                                String[] cBDayArray = cUser.getString(cUser.getColumnIndex("birth_date")).split("/");

                                strLoginUserId = cUser.getString(cUser.getColumnIndex("personal_id"));
                                strChartNo = cUser.getString(cUser.getColumnIndex("med_record_id"));

                                // A saved chart number is shown in preference to the personal ID.
                                // The field gets the value with characters replaced by '*', and
                                // those asterisks later send the confirm handler to the stored
                                // values instead of the field text.
                                if (!strChartNo.equals("")) {
                                    inputID.setText(SkhUtilities.replaceCharsInTheMiddle(strChartNo, '*', 4));
                                } else if (!strLoginUserId.equals("")) {
                                    inputID.setText(SkhUtilities.replaceCharsInTheMiddle(strLoginUserId, '*', 4));
                                }

                                int intYear = (Integer.valueOf(cBDayArray[0])) - 1911;
                                int intMonth = Integer.valueOf(cBDayArray[1]);
                                int intDay = Integer.valueOf(cBDayArray[2]);
                                strLoginBirth = SkhUtilities.birthDateIn7digis(intYear, intMonth, intDay);
                                inputBDay.setText("民國 " + intYear + " 年 " + intMonth + " 月 " + intDay + " 日");
                                // userDialog is assigned by show() below before any row can be
                                // clicked, so it is set here.
                                userDialog.dismiss();
                            }
                        });

                        AlertDialog.Builder userBuilder = new AlertDialog.Builder(RegisterRecord.this)
                                .setTitle(R.string.choose_common_user)
                                .setView(userList);
                        userDialog = userBuilder.show();
                    }
                }
            }
        });

		Button btnNegative = (Button) textEntryView.findViewById(R.id.btnNegative);
		Button btnPositive = (Button) textEntryView.findViewById(R.id.btnPositive);
		btnNegative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				// Cancelling the entry dialog closes the whole activity.
				RegisterRecord.this.finish();
			}
		});
		
		btnPositive.setOnClickListener(new View.OnClickListener() {						
				@Override
				public void onClick(View v) {
					
				// The ID is upper-cased before any check or query.
				String inputIDStr=inputID.getText().toString().toUpperCase();
				String inputBirDayStr=inputBDay.getText().toString();	
							
				// If either field is empty, a retry notice is shown and the entry dialog stays
				// open.
				if(inputIDStr.equals("")||inputBirDayStr.equals(""))	{	
					System.out.println("else Robin 2");
					new AlertDialog.Builder(RegisterRecord.this)
					.setTitle("通知")
					.setMessage("很抱歉您所輸入的資料錯誤，請重新輸入\u3127次!")
					.setPositiveButton("確定", null)
					.show();	
				}	
				
				else{					
				if (!inputIDStr.equals("")&&!inputIDStr.contains("*")) {								
							// A value that passes checkCardId, or any 8-character value, is
							// queried at once, and the same value goes in as both the ID and the
							// chart number.
							if (App.checkCardId(inputIDStr)||inputIDStr.length()==8) {								
								strLoginUserId = inputIDStr;
								strChartNo     = strLoginUserId;
								System.out.print("Robin");							
								getDataInNewThread();
							} else {									
								// Otherwise the user is warned and may query anyway or go back to
								// edit. The fields are set first so the continue path sends the
								// typed value.
								strLoginUserId = inputIDStr;
								strChartNo     = strLoginUserId;
								System.out.print("Robin key");
								new AlertDialog.Builder(RegisterRecord.this)
								.setTitle("通知")
								.setMessage("本國身分證驗證錯誤，請重新確認")
								.setPositiveButton("繼續查詢",   new DialogInterface.OnClickListener() {														
																	public void onClick(DialogInterface dialog, int whichButton) {
																		getDataInNewThread();
																	}
																}
												  )
								.setNegativeButton("修改", new DialogInterface.OnClickListener() {
																	public void onClick(DialogInterface dialog, int which) {
																		dialog.dismiss();
																	}
									  							}
												  )
								.show();
							}		
					}
					else if (!inputIDStr.equals("")&&inputIDStr.contains("*")&&strLoginUserId!=null){						
							// A saved user with a chart number is sent by it as both, as a typed chart number is.
							if (!strChartNo.equals("")) strLoginUserId = strChartNo;
							// When a chart number was saved, strLoginUserId now equals strChartNo.
							// So only users saved by personal ID alone go through checkCardId
							// here. If strLoginUserId is still null, no branch runs and nothing
							// happens.
							if (App.checkCardId(strLoginUserId) || strLoginUserId.equals(strChartNo)) {								
								// The same value is sent as both the ID and the chart number; a user
								// saved without a chart number is sent by the personal ID.
								strChartNo  = strLoginUserId;
								getDataInNewThread();
							} else {								
								// The same warn-and-choose dialog as for typed IDs, now sending
								// the stored value.
								strChartNo=strLoginUserId;
								new AlertDialog.Builder(RegisterRecord.this)
								.setTitle("通知")
								.setMessage("本國身分證驗證錯誤，請重新確認")
								.setPositiveButton("繼續查詢", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										getDataInNewThread();
									}
								}
												  )
								.setNegativeButton("修改", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}
												  )
								.show();
							}		
					}																						
				}				
			}
		});	
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
									.setTitle("掛號查詢")
									.setView(textEntryView);
		// Kept in the dialog field so getDataInNewThread can dismiss it before the query starts.
		dialog = builder.show();
	}
	
	private void getDataInNewThread() {
		dialog.dismiss();
		myDialog = ProgressDialog.show(RegisterRecord.this, null, "線上掛號查詢" , true);
		
		// The network call runs off the main thread; results come back only through myHandler.
		new Thread() {
					public void run() {
						try {
							SkhWebReference showWebReference = new SkhWebReference();
							Message m = new Message();
							m.what    = 3;
							System.out.println("GetRegister"); 						
							// Reads the three fields set by the confirm handlers, with the entry
							// dialog already closed.
							showWebReference.GetRegister(strLoginUserId,strChartNo,strLoginBirth);
																			
							Message m2 = new Message();
							m2.what    = 4;
							// GetRegister returns normally when the call fails too; it then leaves
							// no reply file, and SetListContent says that the query got no answer.
							myHandler.sendMessage(m2);
						}
						catch(Exception e) {
							// If GetRegister throws, no message is posted, so the list is never
							// filled and only the progress dialog closes.
							e.printStackTrace();
						} finally {
				    		myDialog.dismiss();
				    	}
					}
		}.start();
	}
		
	/**
	 * Created during construction on the main thread, so handleMessage, and SetListContent with
	 * it, run on the main thread.
	 */
	private Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what)
			{	
			   case 4:				
				 try {
						// A runtime exception from parsing or list building is shown in a plain
						// message box instead of closing the activity.
						SetListContent(strLoginUserId, strChartNo, strLoginBirth); 
				   }catch (Exception ex)
					{
						new AlertDialog.Builder(RegisterRecord.this)
										.setMessage(ex.getMessage())										
										.setPositiveButton(android.R.string.ok, null)
										.show();																															
					}
				      break;		    
			}			
		}
	};	

	@SuppressWarnings({ "unchecked", "unchecked" })
	public void SetListContent(String UserID, String ChartNo, String Birthday) {
		Log.d("SetListContent", "SetListContent");		
		// The static list and the adapter are reset first, so a repeated call does not show rows
		// from an earlier query.
		items.clear();
		regListView.setAdapter(null);

		Resources res          = getResources();
		String filename        = SkhWebReference.getFILE_PATH() + "/GetRegister.xml";
		FileInputStream fis;

		try {
			// Reads the reply that GetRegister saved under getFILE_PATH().
			fis = new FileInputStream(filename);
					
			GetRegisterFromXML xml2Host = new GetRegisterFromXML();
			Xml.parse(fis, Xml.Encoding.UTF_8, xml2Host);
			List<ScheduleData> aList = xml2Host.getList();		
			
			if (aList.size() > 0) {
				for (int i = 0; i < aList.size(); i++) {
					Map<String, Object> item2 = new HashMap<String, Object>();
					// Each row carries the query credentials and the keys identifying the
					// registration next to the two labels shown, so the adapter gets them with
					// each row.
					item2.put("myScheduleDocLabel",  aList.get(i).getDepartmentName() + aList.get(i).getDoctorName() + "醫師");
					item2.put("myUserID", UserID);
					item2.put("myChartNo", ChartNo);				
					item2.put("myBirth", Birthday);							
					item2.put("input_Date", aList.get(i).getRegisterDate());
					item2.put("input_Noon", aList.get(i).getNoon());	
					item2.put("input_DepartmentNo", aList.get(i).getDepartmentNo());
					item2.put("input_Section", aList.get(i).getSectionNo());
					item2.put("input_DoctorNo", aList.get(i).getDoctorNo());
					item2.put("input_RegisteredNumber", aList.get(i).getClinicalStatus());																

					boolean currClinicalStatus = false;
					SkhWebReference showWebReference = new SkhWebReference();
					// One status request per registration, made on the calling thread;
					// GetClinicStatus.xml is read again after each request.
					showWebReference.GetClinicStatus(aList.get(i).getRegisterDate(), aList.get(i).getNoon(), aList.get(i).getDepartmentNo(), aList.get(i).getSectionNo());
					String filename2 = SkhWebReference.getFILE_PATH() + "/GetClinicStatus.xml";
					
					// A missing or unreadable status file only leaves currClinicalStatus false,
					// and the row is still added.
					try {
						FileInputStream fis2 = new FileInputStream(filename2);						
						GetClinicStatusFromXML xml2Host2 = new GetClinicStatusFromXML();
						Xml.parse(fis2, Xml.Encoding.UTF_8,xml2Host2);
						List<ScheduleData> bList = xml2Host2.getList();
						if (bList.size() > 0) {						
							bList.get(0).getClinicalStatus();
							currClinicalStatus = true;
						}	
						
					} catch (FileNotFoundException e1) {						
						e1.printStackTrace();
					} catch (IOException e1) {						
						e1.printStackTrace();
					} catch (SAXException e1) {						
						e1.printStackTrace();
					}

					if(currClinicalStatus) {
						// The label joins the display date, the day part that GetDayTypeStr gives
						// for the noon code, and the registration number wrapped as 第…號, e.g. 第12號
						// for 12.
						item2.put("myScheduleDateLabel", aList.get(i).getRegisterDate2() + SkhUtilities.GetDayTypeStr(aList.get(i).getNoon()) + "第" + aList.get(i).getClinicalStatus() + "號");

					} else {
						item2.put("myScheduleDateLabel", aList.get(i).getRegisterDate2() + SkhUtilities.GetDayTypeStr(aList.get(i).getNoon()) + "第" + aList.get(i).getClinicalStatus() + "號");
					}

					items.add(item2);
				}

				final unRegSimpleAdapter adapter = new unRegSimpleAdapter(
																	RegisterRecord.this,
																	items,
																	R.layout.list_item_favorite,
																	new String[] {"myScheduleDateLabel","myScheduleDocLabel"},
																	new int[] {R.id.myScheduleDateLabel,R.id.myScheduleDocLabel}
															);											
				regListView.setCacheColorHint(0);  //設定顏色
				regListView.setDivider(res.getDrawable(R.color.DarkGreen));//分隔線顏色
				regListView.setDividerHeight(1);
				
				// The adapter receives the activity's credentials through its fields, not through
				// the constructor.
				adapter.strLoginUserId = strLoginUserId;
				adapter.strChartNo = strChartNo;
				adapter.strLoginBirth = strLoginBirth;												
				regListView.setAdapter(adapter);						
			
		}  else {			
			// A reply with no registrations shows a notice whose OK closes the activity.
			new AlertDialog.Builder(RegisterRecord.this)
							.setMessage("查無掛號資料")
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									RegisterRecord.this.finish();															
								}
							})
							.show();
		}
						
	} catch (FileNotFoundException e1) {		
		e1.printStackTrace();
		// no reply was saved: the query did not reach the server
		new AlertDialog.Builder(RegisterRecord.this)
						.setTitle("沒有網路連線")
						.setMessage("必須在有網路連線的地方,才可以使用網路掛號!")
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								RegisterRecord.this.finish();
							}
						})
						.show();
	} catch (IOException e1) {				
		// Read or parse failures of the reply are only logged, leaving the list empty with no
		// dialog.
		e1.printStackTrace();
	} catch (SAXException e1) {				
		e1.printStackTrace();
	}
  }
	
	private LoaderManager.LoaderCallbacks<Cursor> userDataCallback = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor newCursor) {
        	// Kept for the saved-user click handlers, which read rows directly by column name.
        	cUser = newCursor;
            userAdapter.swapCursor(cUser);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> cursorLoader) {
        	userAdapter.swapCursor(null);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
            // Queries the common_use_user table through the content provider, highest _ID first.
            // The columns include personal_id and med_record_id, which the pick handler reads.
            return new CursorLoader(RegisterRecord.this,
                    Uri.parse(SKHContentProvider.CONTENT_URI + "/common_use_user"),
                    new String[] { BaseColumns._ID, "name", "personal_id", "med_record_id", "birth_date" },
                    null, null, BaseColumns._ID + " DESC");
        }
    };

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}	
}
