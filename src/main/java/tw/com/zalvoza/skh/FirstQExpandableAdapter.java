/*
 * Drives an expandable question list from the caller's list of maps, which it keeps and edits in
 * place. Each map gives the title under "group", the answer under "data" and the question key
 * under "value". Group rows show the title and current answer, and each group's single child row
 * edits that answer. One ViewHolder class serves both row kinds. Its groupPosition is reset on
 * every child bind, so the text watcher, added once per inflated row, follows whichever question
 * the recycled row shows.
 */
package tw.com.zalvoza.skh;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * Expandable list of the first-visit questions: each group opens one answer row, and the typed
 * answer is written into the group's own "data". The question-7 row (fistQ7_V) opens
 * FirstQforHealthActivity instead, whose details go to the data list, and marks the row "已輸入".
 */
public class FirstQExpandableAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * "data" must be non-null in every map, as both row kinds call toString on it; "group" must be
     * a String.
     */
    List<HashMap<String, Object>> groups;

    public FirstQExpandableAdapter(Context context, List<HashMap<String, Object>> groups, List<HashMap<String, Object>> data) {

        this.groups = groups;
        this.context = context;

    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // One answer row per question.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the stored answer itself, not a map.
        return groups.get(groupPosition).get("data");
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which move when groups change, hence not stable.
        return false;
    }

    /** True for the question whose answer is the health-habit form. */
    boolean isHealthQuestion(int groupPosition) {
        // A map without "value" gives false, since equals(null) is false.
        return context.getString(R.string.fistQ7_V).equals(groups.get(groupPosition).get("value"));
    }

    /**
     * Group rows fill the title, answer and icon fields; child rows fill the text field, button
     * and groupPosition; the rest stay null in that row.
     */
    class ViewHolder {

        ImageView editStatusImB;
        ImageView backDownImgBtn;
        TextView titleTv;
        TextView answerTv;
        EditText editText1;
        Button healthBtn;
        int groupPosition;

    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.first_q_group, null);

            viewHolder.titleTv = (TextView) convertView.findViewById(R.id.titleTv);
            viewHolder.answerTv = (TextView) convertView.findViewById(R.id.answerTv);
            viewHolder.editStatusImB = (ImageView) convertView.findViewById(R.id.editStatusImB);
            viewHolder.backDownImgBtn = (ImageView) convertView.findViewById(R.id.back_downImgBtn);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.titleTv.setText((String) groups.get(groupPosition).get("group"));
        viewHolder.answerTv.setText(groups.get(groupPosition).get("data").toString());

        // Both icons are set on every bind because a recycled row keeps the last state it showed.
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
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        if (convertView == null) {

            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.first_q_child, null);

            holder.editText1 = (EditText) convertView.findViewById(R.id.editText1);
            holder.healthBtn = (Button) convertView.findViewById(R.id.healthBtn);
            // One watcher per recycled row; it writes to the question the row shows now, and only
            // while the user types (text set while binding is not an edit).
            holder.editText1.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (holder.editText1.hasFocus()) {
                        groups.get(holder.groupPosition).put("data", s.toString());
                    }
                }
            });
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Set before setText below, so any watcher call during this bind targets the question now
        // shown.
        holder.groupPosition = groupPosition;

        // Visibility is set both ways each time because a row recycled from the other kind of
        // question keeps its old settings.
        if (isHealthQuestion(groupPosition)) {
            holder.editText1.setVisibility(View.GONE);
            holder.healthBtn.setVisibility(View.VISIBLE);
            // A new listener per bind replaces the previous one and captures this bind's
            // groupPosition.
            holder.healthBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The mark is written on the click, before the form opens. The form is not
                    // started for a result, so nothing from it returns through this adapter.
                    groups.get(groupPosition).put("data", "已輸入");
                    context.startActivity(new Intent(context, FirstQforHealthActivity.class));
                }
            });
        } else {
            holder.healthBtn.setVisibility(View.GONE);
            holder.editText1.setVisibility(View.VISIBLE);
            // Reloads the stored answer so a recycled field does not show another question's text.
            holder.editText1.setText(groups.get(groupPosition).get("data").toString());
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Input goes through the text field or the button inside the row.
        return false;
    }
}
