/*
 * Builds one list row per entry of a string array, showing a title and value for most rows, a
 * checked radio button at position 3 and plain text at position 7. Row views are recycled through
 * a ViewHolder stored as the view's tag, and each branch of getView sets the visibility of all
 * four views it uses, so a reused row carries nothing over from its earlier position. The arrays
 * are static, so each new adapter replaces the data seen by every instance.
 */
package com.zalvoza.SKHAdvancedExamination;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import tw.com.zalvoza.skh.R;

public class ResverationAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context mContext ;
    /**
     * Static, so a new adapter overwrites these for all instances; the row count comes from items,
     * and itemsTitle must be at least as long for the title rows.
     */
    private static String[] items=null;
    private static String[] itemsTitle=null;
	private static long nowDate;
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
	private static String registerStr;
	private static String timeStr;
	private static String dayStr;
	private static String isToday;
	private String hospIdStr;
	private ArrayList<String> dayArray = new ArrayList<String>();
	private ArrayList<String> timeArray = new ArrayList<String>();
    
    /**
     * Keeps references to the given arrays; later changes to them show up in the rows.
     */
    public ResverationAdapter(Context c, String[] subscription,String[] subscriptionTitle) {
        mInflater = LayoutInflater.from(c);
        mContext = c;
        items  = subscription;
        itemsTitle = subscriptionTitle;
        
    }
    
    @Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int mPosition, View convertView, ViewGroup parent) {
		ViewHolder holder;
        if (convertView == null) {
        	holder = new ViewHolder();
        	convertView = mInflater.inflate(R.layout.skh_activity_reservation_item, null);
	        holder.text_projectName = (TextView) convertView.findViewById(R.id.projectNameTv);
	        holder.res_textDesc = (TextView) convertView.findViewById(R.id.res_textDesc);
	        holder.textView3 = (TextView) convertView.findViewById(R.id.textView3);
	        holder.res_text2 = (TextView) convertView.findViewById(R.id.res_text2);
	        holder.radioButton1 = (RadioButton) convertView.findViewById(R.id.radioButton1);
	        convertView.setTag(holder);
        } else {
        	holder = (ViewHolder) convertView.getTag();
        }
		System.out.println("items"+items[mPosition]);

		/*設定每次每次我們可能需要去做目前小項目狀態判斷，以決定狀態-開始-*/
		if(mPosition == 3){
			holder.text_projectName.setVisibility(ImageView.INVISIBLE);
			holder.res_text2.setVisibility(ImageView.GONE);
			holder.res_textDesc.setVisibility(ImageView.GONE);
			holder.radioButton1.setVisibility(ImageView.VISIBLE);
			holder.radioButton1.setChecked(true);
			holder.radioButton1.setText(items[3]);
		}else if(mPosition == 7){
			holder.text_projectName.setVisibility(ImageView.INVISIBLE);
			holder.res_textDesc.setVisibility(ImageView.GONE);
			holder.res_text2.setVisibility(ImageView.VISIBLE);
			holder.radioButton1.setVisibility(ImageView.GONE);
			holder.res_text2.setText(items[7]);
		}else{
			holder.res_textDesc.setVisibility(ImageView.VISIBLE);
			holder.text_projectName.setVisibility(ImageView.VISIBLE);
			holder.text_projectName.setText(itemsTitle[mPosition]);
			holder.res_textDesc.setText(items[mPosition]);
			holder.res_text2.setVisibility(ImageView.GONE);
			holder.radioButton1.setVisibility(ImageView.GONE);
		}

        
        return convertView;
	}

    /**
     * Caches the views found once per inflated row, so findViewById is not repeated on reuse.
     */
    private class ViewHolder {
        TextView text_projectName;
        TextView res_textDesc;
        TextView textView3;
        TextView res_text2;
        ImageView divImg;
        RadioButton radioButton1;
        ImageView ImageView01;
    }
}
