/*
 * Builds a two-part form of dropdown answers, optional contact details and free-text fields, and
 * on the next button packs the answers into the static list opdsqArray before opening
 * OpdSQuestionPart3Activity. onCreate binds the views, fills each spinner from a string-array
 * resource, and attaches listeners that turn each selected position into a code from a parallel
 * value array, storing it in an instance field. Some choices reveal extra inputs: a hidden text
 * field, or a second spinner whose labels and codes depend on the first one's choice. The click
 * handler reads those fields and the edit texts, turns each answer into a map with "value" and
 * "data" keys, and skips contact entries with empty text and question entries whose code is "0".
 * The listeners write the fields and the handler only reads them, so a submission reflects the
 * last selections made before the press.
 */
package tw.com.zalvoza.skh;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import tw.com.zalvoza.skh.common.SkhWebReference;

/**
 * Answer state lives in instance fields that the anonymous listeners created in onCreate write and
 * the next-button handler reads.
 */
public class OpdSQuestionActivity extends Activity {

    /**
     * Static, so the list can be reached by class name after this screen starts the next one;
     * onClick clears and refills it on every press, in the order contact entries, part-one
     * answers, then part-two answers.
     */
    public static ArrayList<HashMap<String,Object>> opdsqArray = new ArrayList<HashMap<String,Object>>();
    /**
     * Replaced by a fresh empty list each time onCreate runs; nothing in this class adds to it.
     */
    public static ArrayList<HashMap<String,Object>> opdsq3Array;

    String contactMail,contactTel,contactName,contactMailV,contactTelV,contactNameV;
    /**
     * Selected part-one answer codes, each written by its spinner's listener and read by onClick
     * in this same order.
     */
    String identity,sex,old,edu,area,tran;
    String identityData,sexData,oldData,eduData,areaData,tranData;

    SkhWebReference skhWebReference = new SkhWebReference();

    TextView title01;
    CheckBox check1;
    RelativeLayout contactLY;
    Spinner spinner1,spinner2,spinner3,spinner4,spinner5,spinner6,spinner7,part2sp1,part2sp2,part2sp3,part2sp4,
            part2sp5,part2sp6,part2sp7,part2sp8,part2edit9;
    EditText editText1,editText2,editText3,editText4,editText5,editText6,part2edit1,part2edit7,part2edit8,EditText01,EditText02;
    Button nextBtn;

    Resources res;

    ScrollView  ScrollView1;

    String[] area1;
    /**
     * areaLabels and areaCodes are parallel: spinner4's listener loads both from one matching
     * resource pair and spinner5's listener indexes both with one position, so each pair of
     * resources must have the same length and order.
     */
    String[] areaLabels;
    String[] areaCodes;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must run before setContentView, because a window feature cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.opdsq_self);
        // 建立新的物件
        opdsq3Array = new ArrayList<HashMap<String, Object>>();

        res = getResources();

        // Giving the title focus keeps the initial focus off the edit texts, so the screen opens
        // at its top without an input field focused.
        title01 = (TextView) findViewById(R.id.title01);
        title01.setFocusable(true);
        title01.setFocusableInTouchMode(true);
        title01.requestFocus();

        check1 = (CheckBox) findViewById(R.id.check1);
        contactLY = (RelativeLayout) findViewById(R.id.contactLY);
        // The contact block stays hidden until check1 is checked.
        contactLY.setVisibility(View.GONE);

        editText6 = (EditText) findViewById(R.id.editText6);
        editText1 = (EditText) findViewById(R.id.editText1);
        editText5 = (EditText) findViewById(R.id.editText5);

        editText2 = (EditText) findViewById(R.id.editText2);
        editText3 = (EditText) findViewById(R.id.editText3);
        editText4 = (EditText) findViewById(R.id.editText4);

        // These three free-text fields stay hidden until a matching choice reveals them: editText6
        // for spinner6 position 3, editText1 for the area spinners, and editText5 for spinner7
        // position 6.
        editText1.setVisibility(View.GONE);
        editText6.setVisibility(View.GONE);
        editText5.setVisibility(View.GONE);
        spinner1 = (Spinner) findViewById(R.id.Spinner01);
        spinner2 = (Spinner) findViewById(R.id.Spinner02);
        spinner3 = (Spinner) findViewById(R.id.Spinner03);
        spinner4 = (Spinner) findViewById(R.id.Spinner04);
        spinner5 = (Spinner) findViewById(R.id.Spinner05);
        spinner6 = (Spinner) findViewById(R.id.spinner1);
        spinner7 = (Spinner) findViewById(R.id.spinner2);

        //part2
        part2sp1 = (Spinner) findViewById(R.id.part2sp1);
        part2sp2 = (Spinner) findViewById(R.id.part2sp2);
        part2sp3 = (Spinner) findViewById(R.id.part2sp3);

        part2sp4 = (Spinner) findViewById(R.id.part2sp4);
        part2sp5 = (Spinner) findViewById(R.id.part2sp5);
        part2sp6 = (Spinner) findViewById(R.id.part2sp6);
        part2sp7 = (Spinner) findViewById(R.id.part2sp7);
        part2sp8 = (Spinner) findViewById(R.id.part2sp8);
        part2edit9 = (Spinner) findViewById(R.id.part2edit9);

        part2edit1 = (EditText) findViewById(R.id.part2edit1);
        part2edit7 = (EditText) findViewById(R.id.part2edit7);
        part2edit8 = (EditText) findViewById(R.id.part2edit8);
        EditText01 = (EditText) findViewById(R.id.EditText01);
        EditText02 = (EditText) findViewById(R.id.EditText02);

        nextBtn = (Button) findViewById(R.id.nextBtn);


        // Toggling changes only visibility; onClick reads editText2 to editText4 regardless, so
        // hiding the block does not discard typed contact text.
        check1.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Show the contact fields only while the box is checked
                if (check1.isChecked()) {
                    contactLY.setVisibility(View.VISIBLE);
                } else {
                    contactLY.setVisibility(View.GONE);
                }
            }
        });

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Cleared first so that a second press, or a return and resubmit, does not append
                // another copy of every answer.
                opdsqArray.clear();

                //contact info
                String[] contact = {"30700010", "30700020", "30700030"};
                // contact holds the fixed code for each contact field and contactData the typed
                // text at the same index; for example, if only editText3 has text, a single map
                // with value 30700020 and that text is added.
                String[] contactData = {
                        editText2.getText().toString(),
                        editText3.getText().toString(),
                        editText4.getText().toString(),
                };
                HashMap<String, Object> contactMap;
                for(int i=0;i<contactData.length;i++){
                    contactMap = new HashMap<String, Object>();
                    contactMap.put("value",contact[i]);
                    contactMap.put("data",contactData[i]);
                    // Only an exactly empty string is skipped; text made of spaces is kept.
                    if(!contactData[i].equals("")){
                        opdsqArray.add(contactMap);
                    }
                }

                // Each part-one code is paired by index with its free-text slot: identity with
                // editText6, area with editText1, tran with editText5, and sex, old and edu with
                // empty text since they have no text input.
                String[] opdsq1 = { identity, sex, old, edu, area, tran
                };
                String[] opdsq1Data = { editText6.getText().toString(), "", "", "",editText1.getText().toString(), editText5.getText().toString()

                };

                //part1 answers, "0" means not answered
                for(int i=0;i<opdsq1.length;i++){
                    // The map carries the field's current text even when that field is hidden, as
                    // long as the code is not "0".
                    contactMap = new HashMap<String, Object>();
                    contactMap.put("value",opdsq1[i]);
                    contactMap.put("data",opdsq1Data[i]);
                    if(!opdsq1[i].equals("0")){
                        opdsqArray.add(contactMap);
                    }
                }
                // After the part-one entries, the free-text answers for part-two questions 3 to 7
                // are taken from their edit fields at the moment of the press, replacing the empty
                // strings the spinner listeners may have stored.
                System.out.println("opdsqArray1" + opdsqArray);
                //part2 data
                Part2Q7Data = part2edit8.getText().toString();
                Part2Q6Data = part2edit7.getText().toString();
                Part2Q5Data = part2edit1.getText().toString();
                Part2Q4Data = EditText02.getText().toString();
                Part2Q3Data = EditText01.getText().toString();

                // Eight part-two codes and texts at matching indexes; Part2Q1Data and Part2Q2Data
                // are only ever set to empty text by their listeners, and Part2Q8Data is the label
                // of the chosen item.
                String[] opdsq2 = {Part2Q1,Part2Q2,Part2Q3, Part2Q4,Part2Q5, Part2Q6,Part2Q7, Part2Q8};
                String[] opdsq2Data = {Part2Q1Data,Part2Q2Data,Part2Q3Data, Part2Q4Data,Part2Q5Data, Part2Q6Data,Part2Q7Data, Part2Q8Data};

                //part2 answers, "0" means not answered
                for(int i=0;i<opdsq2.length;i++){
                    contactMap = new HashMap<String, Object>();
                    contactMap.put("value",opdsq2[i]);
                    contactMap.put("data",opdsq2Data[i]);
                    if(!opdsq2[i].equals("0")){
                        opdsqArray.add(contactMap);
                    }
                }

                System.out.println("opdsqArray total=" + opdsqArray);
                // With FLAG_ACTIVITY_CLEAR_TOP, if a part-three screen is already in the task, the
                // screens above it are closed rather than another copy being stacked on top.
                Intent intent = new Intent(OpdSQuestionActivity.this,OpdSQuestionPart3Activity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            }
        });
//////////////////////////////////select//////////////////////////////////

        ArrayAdapter<CharSequence> adapter6 = ArrayAdapter.createFromResource(
                this, R.array.opdsq_1, android.R.layout.simple_spinner_item);
        // Each spinner takes its labels from a string-array resource; the matching value array
        // read in its listener must list the codes in the same order, since the listeners index it
        // with the selected position.
        adapter6.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner6.setAdapter(adapter6);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.opdsq_1_2, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner1.setAdapter(adapter);

        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(
                this, R.array.opdsq_1_3, android.R.layout.simple_spinner_item);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner2.setAdapter(adapter2);
        ArrayAdapter<CharSequence> adapter3 = ArrayAdapter.createFromResource(
                this, R.array.opdsq_1_4, android.R.layout.simple_spinner_item);
        adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner3.setAdapter(adapter3);

        ArrayAdapter<CharSequence> adapter4 = ArrayAdapter.createFromResource(
                this, R.array.opdsq_1_5_1, android.R.layout.simple_spinner_item);
        adapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner4.setAdapter(adapter4);

        // spinner5 has no adapter until spinner4 picks position 1 or 2, which supply both its
        // labels and the areaCodes its listener reads.
        spinner5.setVisibility(View.GONE);

        ArrayAdapter<CharSequence> adapter8 = ArrayAdapter.createFromResource(
                this, R.array.opdsq_1_7, android.R.layout.simple_spinner_item);
        adapter8.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner7.setAdapter(adapter8);
        /////part2////////////////////////////////////////////////////////
        //sp1
        ArrayAdapter<CharSequence> adapter21 = ArrayAdapter.createFromResource(
                this, R.array.opdsq_2_1, android.R.layout.simple_spinner_item);
        adapter21.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        part2sp1.setAdapter(adapter21);
        //sp2
        ArrayAdapter<CharSequence> adapter22 = ArrayAdapter.createFromResource(
                this, R.array.opdsq_2_2, android.R.layout.simple_spinner_item);
        adapter22.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        part2sp2.setAdapter(adapter22);
        //sp4
        ArrayAdapter<CharSequence> adapter24 = ArrayAdapter.createFromResource(
                this, R.array.opdsq_2_3, android.R.layout.simple_spinner_item);
        // part2sp3 gets no adapter here; part2sp2's listener installs one of three sub-lists into
        // it.
        adapter24.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        part2sp4.setAdapter(adapter24);
        //sp5
        ArrayAdapter<CharSequence> adapter25 = ArrayAdapter.createFromResource(
                this, R.array.opdsq_2_4, android.R.layout.simple_spinner_item);
        adapter25.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        part2sp5.setAdapter(adapter25);
        //sp6
        ArrayAdapter<CharSequence> adapter26 = ArrayAdapter.createFromResource(
                this, R.array.opdsq_2_5, android.R.layout.simple_spinner_item);
        adapter26.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        part2sp6.setAdapter(adapter26);
        //sp7
        ArrayAdapter<CharSequence> adapter27 = ArrayAdapter.createFromResource(
                this, R.array.opdsq_2_6, android.R.layout.simple_spinner_item);
        adapter27.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        part2sp7.setAdapter(adapter27);

        //sp8
        ArrayAdapter<CharSequence> adapter28 = ArrayAdapter.createFromResource(
                this, R.array.opdsq_2_7, android.R.layout.simple_spinner_item);
        adapter28.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        part2sp8.setAdapter(adapter28);
        //sp9
        ArrayAdapter<CharSequence> adapter29 = ArrayAdapter.createFromResource(
                this, R.array.opdsq_2_8_v, android.R.layout.simple_spinner_item);
        adapter29.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // part2edit9 is a Spinner despite its name; its labels come from opdsq_2_8_v, and its
        // listener derives the code separately.
        part2edit9.setAdapter(adapter29);




//////////////////////////////////listener//////////////////////////////////

        spinner6.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                // The selected position indexes the value array directly, so position 3 sets
                // identity to the fourth entry of opdsq_1_value.
                String values1[] = getResources().getStringArray(
                        R.array.opdsq_1_value);
                // Position 3 reveals editText6 for free text; other choices hide it, but its text
                // is still sent with identity at submit.
                if (position == 3) {
                    editText6.setVisibility(View.VISIBLE);
                } else {
                    editText6.setVisibility(View.GONE);
                }
                identity = values1[position];


            }

            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });

        spinner1.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // sex, old and edu follow the same pattern: the code at the selected index, with
                // no free-text field.
                String values2[] = getResources().getStringArray(
                        R.array.opdsq_1_2_value);
                sex = values2[position];
            }

            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });

        spinner2.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                String values2[] = getResources().getStringArray(
                        R.array.opdsq_1_3_value);
                old = values2[position];
            }

            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });

        spinner3.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                String values3[] = getResources().getStringArray(
                        R.array.opdsq_1_4_value);
                edu = values3[position];
            }

            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });

        spinner4.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                // area first takes the code of the chosen top-level entry; the branches below may
                // then replace it.
                area1 =getResources().getStringArray(
                        R.array.opdsq_1_5_1_value);
                area = area1[position];

                // Positions 1 and 2 load different sub-lists into spinner5 together with their
                // label and code arrays; installing a new adapter normally makes spinner5 report a
                // selection, so its listener then replaces area with the sub-list code.
                if (position == 1) {
                    spinner5.setVisibility(View.VISIBLE);
                    ArrayAdapter<CharSequence> adapter = ArrayAdapter
                            .createFromResource(OpdSQuestionActivity.this,
                                    R.array.opdsq_1_5,
                                    android.R.layout.simple_spinner_item);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                    areaLabels = getResources().getStringArray(
                            R.array.opdsq_1_5);
                    areaCodes = getResources().getStringArray(
                            R.array.opdsq_1_5_value);
                    spinner5.setAdapter(adapter);

                } else if (position == 2) {
                    spinner5.setVisibility(View.VISIBLE);
                    ArrayAdapter<CharSequence> adapter = ArrayAdapter
                            .createFromResource(
                                    OpdSQuestionActivity.this, R.array.opdsq_1_6,
                                    android.R.layout.simple_spinner_item);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    areaLabels = getResources().getStringArray(
                            R.array.opdsq_1_6);
                    areaCodes = getResources().getStringArray(
                            R.array.opdsq_1_6_value);
                    spinner5.setAdapter(adapter);

                } else if (position == 3) {
                    // Position 3 hides the sub-list, shows editText1, and replaces area with the
                    // literal code 30500160 instead of the array entry; position 0 only stores the
                    // array code.
                    spinner5.setVisibility(View.GONE);
                    editText1.setVisibility(View.VISIBLE);
                    area = "30500160";
                }


            }

            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });

        spinner5.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Hidden first so that moving from an "other" sub-choice to an ordinary one
                // removes the free-text field again.
                editText1.setVisibility(View.GONE);

                // areaCodes is set only in spinner4's position 1 and 2 branches, so it must be
                // loaded before spinner5 can fire.
                area = areaCodes[position]; 
                // The match is on label text rather than index, so any entry containing 其他 in
                // either sub-list reveals editText1; areaData captures its text only at this
                // moment, while onClick reads editText1 again at submit.
                if (areaLabels[position].contains("其他")) {
                    editText1.setVisibility(View.VISIBLE);
                    areaData = editText1.getText().toString();
                }


            }

            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });

        spinner7.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Hidden first and shown again only for position 6, so leaving that choice removes
                // the extra field; editText5's text is still read at submit.
                editText5.setVisibility(View.GONE);
                String values3[] = getResources().getStringArray(
                        R.array.opdsq_1_7_value);
                tran = values3[position];
                if (position == 6) {
                    editText5.setVisibility(View.VISIBLE);
                } else {
                    tranData = "";
                }

            }

            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });
        //////part2
        part2sp1.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                String values3[] = getResources().getStringArray(
                        R.array.opdsq_2_1_v);

                // Question 1 has no free-text input, so its data stays empty text and only the
                // code matters.
                Part2Q1Data="";

                Part2Q1 = values3[position];
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });

        part2sp2.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                // Reset before branching: for positions 1 to 3, Part2Q2 stays "0" until part2sp3
                // reports a choice from its new list; any other position hides part2sp3 and keeps
                // "0", so the question is dropped from the submission.
                Part2Q2="0";
                Part2Q2Data ="";
                if (position == 1) {

                    part2sp3.setVisibility(View.VISIBLE);

                    ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                            OpdSQuestionActivity.this, R.array.opdsq_2_2_1, android.R.layout.simple_spinner_item);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    part2sp3.setAdapter(adapter);

                    // part2sp3Value must match the labels just loaded, because part2sp3's listener
                    // indexes it with its own position.
                    part2sp3Value = getResources().getStringArray(R.array.opdsq_2_2_1_v);
                } else if (position == 2) {
                    part2sp3.setVisibility(View.VISIBLE);

                    ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                            OpdSQuestionActivity.this, R.array.opdsq_2_2_2, android.R.layout.simple_spinner_item);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    part2sp3.setAdapter(adapter);

                    part2sp3Value = getResources().getStringArray(R.array.opdsq_2_2_2_v);
                }else if (position == 3) {
                    part2sp3.setVisibility(View.VISIBLE);

                    ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                            OpdSQuestionActivity.this, R.array.opdsq_2_2_3, android.R.layout.simple_spinner_item);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    part2sp3.setAdapter(adapter);

                    part2sp3Value = getResources().getStringArray(R.array.opdsq_2_2_3_v);
                }else {
                    part2sp3.setVisibility(View.GONE);
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });

        part2sp3.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // After part2sp2 picks position 2, for example, choosing the first item sets
                // Part2Q2 to the first entry of opdsq_2_2_2_v.
                Part2Q2 = part2sp3Value[position];


            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });



        part2sp4.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                String values3[] = getResources().getStringArray(
                        R.array.opdsq_2_3_v);

                Part2Q3 = values3[position];
                // Position 9 reveals EditText01 for question 3's free text; part2sp5 below uses
                // the same position to reveal EditText02 for question 4.
                if (position == 9) {
                    EditText01.setVisibility(View.VISIBLE);
                } else {
                    EditText01.setVisibility(View.GONE);

                    Part2Q3Data="";
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });


        part2sp5.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                String values3[] = getResources().getStringArray(
                        R.array.opdsq_2_4_v);

                Part2Q4 = values3[position];
                // Question 4's text comes from EditText02, read again by onClick at submit.
                if (position == 9) {
                    EditText02.setVisibility(View.VISIBLE);
                } else {
                    EditText02.setVisibility(View.GONE);
                    Part2Q4Data="";
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });

        part2sp6.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                String values3[] = getResources().getStringArray(
                        R.array.opdsq_2_5_v);

                Part2Q5 = values3[position];

                // Position 2 reveals part2edit1, whose text onClick sends as question 5's data.
                if (position == 2) {
                    part2edit1.setVisibility(View.VISIBLE);
                } else {
                    part2edit1.setVisibility(View.GONE);
                    Part2Q5Data ="";
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });

        part2sp7.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                String values3[] = getResources().getStringArray(
                        R.array.opdsq_2_6_v);

                Part2Q6 = values3[position];
                // Position 2 reveals part2edit7, whose text onClick sends as question 6's data.
                if (position == 2) {
                    part2edit7.setVisibility(View.VISIBLE);
                } else {
                    part2edit7.setVisibility(View.GONE);
                    Part2Q6Data="";
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });


        //2-7
        part2sp8.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                String values3[] = getResources().getStringArray(
                        R.array.opdsq_2_7_v);

                Part2Q7 = values3[position];

                // Position 6 reveals part2edit8, whose text onClick sends as question 7's data.
                if (position == 6) {
                    part2edit8.setVisibility(View.VISIBLE);
                } else {
                    part2edit8.setVisibility(View.GONE);
                    Part2Q7Data = "";
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });


        //2-8
        part2edit9.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                String[] values3 = getResources().getStringArray(
                        R.array.opdsq_2_8_d);


                // Position 0 stores "0", so question 8 is dropped; any other choice uses one fixed
                // code from the string resource opd2Q8_v for every option and sends the chosen
                // label as the data, e.g. the third item's label with that same code.
                if (position == 0) {
                    Part2Q8 = "0";
                    Part2Q8Data = "";
                }else{
                    Part2Q8 =  getResources().getString(R.string.opd2Q8_v) ;
                    Part2Q8Data =parent.getItemAtPosition(position).toString() ;
                }

            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });

    }

    /**
     * Declared after onCreate but still instance fields, so the anonymous listeners above can
     * write them and onClick can read them; Part2QnData holds the free text for part-two question
     * n.
     */
    String Part2Q1Data,Part2Q2Data,Part2Q3Data, Part2Q4Data,Part2Q5Data, Part2Q6Data,Part2Q7Data, Part2Q8Data;
    /**
     * Part2Qn holds the code for part-two question n; "0" marks it unanswered and onClick then
     * leaves it out.
     */
    String Part2Q1,Part2Q2,Part2Q3, Part2Q4,Part2Q5, Part2Q6,Part2Q7, Part2Q8;
    /**
     * Codes parallel to whichever sub-list part2sp3 currently shows; null until part2sp2 picks
     * position 1, 2 or 3.
     */
    String[] part2sp3Value;
}
