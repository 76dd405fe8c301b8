/*
 * Feeds an ExpandableListView with question rows. Each group row shows the "group" title and swaps
 * two icons by expanded state. Each child row shows a title and six option text views, with the
 * chosen one in red. Tapping an option writes its text and index into that child's map under
 * "childTitleV" and "childTitleP", so the answers live in the caller's childs list rather than in
 * the views. In group 1, every child except positions 2 and 3 also shows an EditText, whose
 * focused edits an editOnclick watcher stores under "data". Views are recycled through a
 * ViewHolder kept in each view's tag, so each bind reapplies visibility, listeners and colors from
 * the map.
 */
package tw.com.zalvoza.skh;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class OpdSq3ExpandableAdapter extends BaseExpandableListAdapter {


    private Context context;
    /**
     * One map per group; only the "group" key is read, as the header title.
     */
    List<HashMap<String, String>> groups;
    public static String opdsqData = "";
    /**
     * Indexed as [group][child]. Each map is read by the keys childTitle, data, childTitle1Data,
     * childTitleV and childTitleP, and the tap handlers and the text watcher change the maps in
     * place.
     */
    List<List<HashMap<String, Object>>> childs;
    public static int groupPositions;
    /**
     * Static, so it holds the text of the last option tapped in any instance of this adapter, not
     * per row.
     */
    public static String opdsqAnswer = "";
    /**
     * Scratch reference to the child map being written, overwritten by each tap or edit.
     */
    HashMap<String, Object> valueMap;

    /**
     * The lists are held by reference, so the caller sees the answers this adapter writes into the
     * child maps.
     */
    public OpdSq3ExpandableAdapter(Context context, List<HashMap<String, String>> groups, List<List<HashMap<String, Object>>> childs) {

        this.groups = groups;
        this.childs = childs;
        this.context = context;

    }

    @Override
    public int getGroupCount() {


        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // childs needs one list per group; a shorter childs list throws IndexOutOfBoundsException
        // here.
        return childs.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the position boxed as an Integer, not the group's map.
        return groupPosition;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childs.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Uses only the child position, so ids repeat across groups.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Shared by both row kinds: group views fill titleTv, editStatusImB and backDownImgBtn, and
     * child views fill the rest. eOnclick keeps the watcher now on editText1 so the next bind can
     * remove it.
     */
    class ViewHolder {

        ImageView editStatusImB;
        ImageView backDownImgBtn;
        TextView titleTv;
        TextView opdsqTitleTV;
        TextView opdsqTV1;
        TextView opdsqTV2;
        TextView opdsqTV3;
        TextView opdsqTV4;
        TextView opdsqTV5;
        TextView opdsqTV6;
        EditText editText1;
        RelativeLayout timeLy;
        editOnclick eOnclick;


    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        if (convertView == null) {


            viewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.opdsq_list_group, null);

            viewHolder.titleTv = (TextView) convertView.findViewById(R.id.titleTv2);
            viewHolder.editStatusImB = (ImageView) convertView.findViewById(R.id.editStatusImB2);
            viewHolder.backDownImgBtn = (ImageView) convertView.findViewById(R.id.back_downImgBtn2);
            convertView.setTag(viewHolder);


        } else {


            // The list hands back only group views this method inflated, so the tag holds a holder
            // with the group fields set.
            viewHolder = (ViewHolder) convertView.getTag();

        }


        viewHolder.titleTv.setText((String) groups.get(groupPosition).get("group"));

        // Expanded shows the back-down icon and hides the edit-status icon, and collapsed does the
        // reverse. INVISIBLE keeps each icon's space, so the title does not shift.
        if (isExpanded) {
            viewHolder.backDownImgBtn.setVisibility(View.VISIBLE);
            viewHolder.editStatusImB.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.backDownImgBtn.setVisibility(View.INVISIBLE);
            viewHolder.editStatusImB.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        final ViewHolder holder;


        if (convertView == null) {


            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.opdsq_list_child1, null);

            holder.opdsqTitleTV = (TextView) convertView.findViewById(R.id.opdsqTitleTV);
            holder.opdsqTV1 = (TextView) convertView.findViewById(R.id.opdsqTV1);
            holder.opdsqTV2 = (TextView) convertView.findViewById(R.id.opdsqTV2);
            holder.opdsqTV3 = (TextView) convertView.findViewById(R.id.opdsqTV3);
            holder.opdsqTV4 = (TextView) convertView.findViewById(R.id.opdsqTV4);
            holder.opdsqTV5 = (TextView) convertView.findViewById(R.id.opdsqTV5);
            holder.opdsqTV6 = (TextView) convertView.findViewById(R.id.opdsqTV6);
            holder.editText1 = (EditText) convertView.findViewById(R.id.editText1);
            holder.timeLy = (RelativeLayout) convertView.findViewById(R.id.timeLy);

            convertView.setTag(holder);


        } else {
            holder = (ViewHolder) convertView.getTag();

        }


        // Each child map needs a non-null childTitle, or toString() throws NullPointerException.
        holder.opdsqTitleTV.setText(childs.get(groupPosition).get(childPosition).get("childTitle").toString());

        System.out.println("groupPosition" + groupPosition + "/childPosition" + childPosition);
        // This log line reads "data" for every child, so each map needs a non-null "data" value
        // even outside group 1.
        System.out.println("edit data" + childs.get(groupPosition).get(childPosition).get("data").toString());

        // Only the second group (index 1) gets the text field. Children 2 and 3 of that group hide
        // it, while children 0, 1, 4 and later show it.
        if (groupPosition == 1) {
            if (childPosition > 1 && childPosition <= 3) {
                holder.timeLy.setVisibility(View.GONE);
            } else {
                // A listener is added on every bind of this row, in place of the one the recycled
                // EditText had. It writes to the group and child it was made for, and only while
                // the field has focus.
                holder.editText1.removeTextChangedListener(holder.eOnclick);
                editOnclick eOnclick = new editOnclick(groupPosition, childPosition, holder);
                holder.eOnclick = eOnclick;
                holder.editText1.addTextChangedListener(eOnclick);
                holder.editText1.setOnFocusChangeListener(eOnclick);
                holder.timeLy.setVisibility(View.VISIBLE);
                // The new watcher is attached before this setText and starts with its focus flag
                // false, so the text set here fires afterTextChanged without being written back.
                // "data" may hold an Editable, hence toString().
                holder.editText1.setText(childs.get(groupPosition).get(childPosition).get("data").toString());
            }

        } else {
            holder.timeLy.setVisibility(View.GONE);
        }

        System.out.println("childArray" + childs.get(groupPosition).get(childPosition).get("childTitle1Data").toString());

        // Must be a String[] with six entries: the tap handlers read data[0] to data[5], and a
        // shorter array throws ArrayIndexOutOfBoundsException when the missing option is tapped.
        // It is final so the anonymous listeners can capture it.
        final String[] data = (String[]) childs.get(groupPosition).get(childPosition).get("childTitle1Data");
        String dataString = data.toString();

        int position = dataString.indexOf(childs.get(groupPosition).get(childPosition).get("childTitleV").toString());
        System.out.println("position" + position);

        // childTitleP holds the chosen index as a string from "0" to "5", and that option turns
        // red while the other five turn black. For example, "2" paints opdsqTV3 red. A null value
        // throws NullPointerException on equals, and any other value leaves the colors from the
        // row this view showed before.
        if (childs.get(groupPosition).get(childPosition).get("childTitleP").equals("0")) {

            holder.opdsqTV1.setTextColor(Color.RED);

            holder.opdsqTV2.setTextColor(Color.BLACK);
            holder.opdsqTV3.setTextColor(Color.BLACK);
            holder.opdsqTV4.setTextColor(Color.BLACK);
            holder.opdsqTV5.setTextColor(Color.BLACK);
            holder.opdsqTV6.setTextColor(Color.BLACK);
        } else if (childs.get(groupPosition).get(childPosition).get("childTitleP").equals("1")) {

            holder.opdsqTV2.setTextColor(Color.RED);
            holder.opdsqTV1.setTextColor(Color.BLACK);
            holder.opdsqTV3.setTextColor(Color.BLACK);
            holder.opdsqTV4.setTextColor(Color.BLACK);
            holder.opdsqTV5.setTextColor(Color.BLACK);
            holder.opdsqTV6.setTextColor(Color.BLACK);
        } else if (childs.get(groupPosition).get(childPosition).get("childTitleP").equals("2")) {

            holder.opdsqTV3.setTextColor(Color.RED);
            holder.opdsqTV2.setTextColor(Color.BLACK);
            holder.opdsqTV1.setTextColor(Color.BLACK);
            holder.opdsqTV4.setTextColor(Color.BLACK);
            holder.opdsqTV5.setTextColor(Color.BLACK);
            holder.opdsqTV6.setTextColor(Color.BLACK);
        } else if (childs.get(groupPosition).get(childPosition).get("childTitleP").equals("3")) {

            holder.opdsqTV4.setTextColor(Color.RED);
            holder.opdsqTV1.setTextColor(Color.BLACK);
            holder.opdsqTV2.setTextColor(Color.BLACK);
            holder.opdsqTV3.setTextColor(Color.BLACK);
            holder.opdsqTV5.setTextColor(Color.BLACK);
            holder.opdsqTV6.setTextColor(Color.BLACK);
        } else if (childs.get(groupPosition).get(childPosition).get("childTitleP").equals("4")) {

            holder.opdsqTV5.setTextColor(Color.RED);
            holder.opdsqTV1.setTextColor(Color.BLACK);
            holder.opdsqTV2.setTextColor(Color.BLACK);
            holder.opdsqTV3.setTextColor(Color.BLACK);
            holder.opdsqTV4.setTextColor(Color.BLACK);
            holder.opdsqTV6.setTextColor(Color.BLACK);
        } else if (childs.get(groupPosition).get(childPosition).get("childTitleP").equals("5")) {

            holder.opdsqTV6.setTextColor(Color.RED);
            holder.opdsqTV1.setTextColor(Color.BLACK);
            holder.opdsqTV2.setTextColor(Color.BLACK);
            holder.opdsqTV3.setTextColor(Color.BLACK);
            holder.opdsqTV4.setTextColor(Color.BLACK);
            holder.opdsqTV5.setTextColor(Color.BLACK);
        }

        // Listeners are replaced on every bind and capture this bind's positions, data and holder,
        // so a tap on a recycled view writes to the row the view now shows.
        holder.opdsqTV1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("data1" + data[0]);
                // Each handler does the same with its own index: the option text goes to
                // childTitleV and the index to childTitleP, matching what the bind code reads, so
                // a later rebind paints the same option red.
                opdsqAnswer = data[0];
                valueMap = childs.get(groupPosition).get(childPosition);
                valueMap.put("childTitleV", opdsqAnswer);
                valueMap.put("childTitleP", "0");

                holder.opdsqTV1.setTextColor(Color.RED);
                holder.opdsqTV2.setTextColor(Color.BLACK);
                holder.opdsqTV3.setTextColor(Color.BLACK);
                holder.opdsqTV4.setTextColor(Color.BLACK);
                holder.opdsqTV5.setTextColor(Color.BLACK);
                holder.opdsqTV6.setTextColor(Color.BLACK);


            }
        });

        holder.opdsqTV2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                opdsqAnswer = data[1];
                valueMap = childs.get(groupPosition).get(childPosition);
                valueMap.put("childTitleV", opdsqAnswer);
                valueMap.put("childTitleP", "1");

                holder.opdsqTV1.setTextColor(Color.BLACK);
                holder.opdsqTV2.setTextColor(Color.RED);
                holder.opdsqTV3.setTextColor(Color.BLACK);
                holder.opdsqTV4.setTextColor(Color.BLACK);
                holder.opdsqTV5.setTextColor(Color.BLACK);
                holder.opdsqTV6.setTextColor(Color.BLACK);

            }
        });
        holder.opdsqTV3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                opdsqAnswer = data[2];
                valueMap = childs.get(groupPosition).get(childPosition);
                valueMap.put("childTitleV", opdsqAnswer);
                valueMap.put("childTitleP", "2");

                holder.opdsqTV1.setTextColor(Color.BLACK);
                holder.opdsqTV2.setTextColor(Color.BLACK);
                holder.opdsqTV3.setTextColor(Color.RED);
                holder.opdsqTV4.setTextColor(Color.BLACK);
                holder.opdsqTV5.setTextColor(Color.BLACK);
                holder.opdsqTV6.setTextColor(Color.BLACK);


            }
        });
        holder.opdsqTV4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                opdsqAnswer = data[3];
                valueMap = childs.get(groupPosition).get(childPosition);
                valueMap.put("childTitleV", opdsqAnswer);
                valueMap.put("childTitleP", "3");

                holder.opdsqTV1.setTextColor(Color.BLACK);
                holder.opdsqTV2.setTextColor(Color.BLACK);
                holder.opdsqTV3.setTextColor(Color.BLACK);
                holder.opdsqTV4.setTextColor(Color.RED);
                holder.opdsqTV5.setTextColor(Color.BLACK);
                holder.opdsqTV6.setTextColor(Color.BLACK);


            }
        });
        holder.opdsqTV5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                opdsqAnswer = data[4];
                valueMap = childs.get(groupPosition).get(childPosition);
                valueMap.put("childTitleV", opdsqAnswer);
                valueMap.put("childTitleP", "4");

                holder.opdsqTV1.setTextColor(Color.BLACK);
                holder.opdsqTV2.setTextColor(Color.BLACK);
                holder.opdsqTV3.setTextColor(Color.BLACK);
                holder.opdsqTV4.setTextColor(Color.BLACK);
                holder.opdsqTV6.setTextColor(Color.BLACK);
                holder.opdsqTV5.setTextColor(Color.RED);


            }
        });
        holder.opdsqTV6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                opdsqAnswer = data[5];
                valueMap = childs.get(groupPosition).get(childPosition);
                valueMap.put("childTitleV", opdsqAnswer);
                valueMap.put("childTitleP", "5");

                holder.opdsqTV1.setTextColor(Color.BLACK);
                holder.opdsqTV2.setTextColor(Color.BLACK);
                holder.opdsqTV3.setTextColor(Color.BLACK);
                holder.opdsqTV4.setTextColor(Color.BLACK);
                holder.opdsqTV5.setTextColor(Color.BLACK);

                holder.opdsqTV6.setTextColor(Color.RED);

            }
        });


        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows take no list click or selection; taps reach only the listeners set on the option
        // views.
        return false;
    }

    /**
     * One instance is made per bind of an editable row. It tracks whether that row's EditText has
     * focus and writes its text into childs at groupID and childID.
     */
    public class editOnclick implements View.OnFocusChangeListener, TextWatcher {
        ViewHolder viewHolder = null;
        CharSequence charSequenceStr;
        boolean onfoucusBoolean;
        int groupID, childID;

        public editOnclick(int groupID, int childID, ViewHolder viewHolder) {

            this.groupID = groupID;
            this.childID = childID;
            this.viewHolder = viewHolder;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Stores the latest focus state for afterTextChanged to check; it stays false until
            // the field first gains focus.
            onfoucusBoolean = hasFocus;

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {


        }

        @Override
        public void afterTextChanged(Editable charSequence) {
            // Only store edits the user makes, not text set while binding the view
            if (onfoucusBoolean) {

            // Uses the positions fixed at construction, not the holder's current row, so a watcher
            // still attached after rebinding would write to its old row.
            valueMap = childs.get(groupID).get(childID);

            // Stores the Editable passed in, not a String copy; readers call toString() on it.
            valueMap.put("data", charSequence);

                System.out.println("charSequence" + charSequence);
            }

        }
    }
}
