/*
 * Fragment that lists the projects of one group, picked by position from the project lists the
 * activity builds. Each row shows the project's title, its description and a background image.
 * Tapping a row copies that project's fields into a Bundle and starts ServicePackageDetailActivity
 * with it.
 */
package com.zalvoza.SKHAdvancedExamination;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tw.com.MireZo.EazyAdapter;
import tw.com.zalvoza.skh.R;

public class ProvidedServiceFragment extends Fragment
{
	/**
	 * Index of this page's group in servicePackageList. The position parameter of onItemClick is
	 * the row index and shadows this field, hence ProvidedServiceFragment.this.position there.
	 */
	private int position;

	/**
	 * KEY_TITLE and KEY_DESCRIPTION equal the activity's ProjName and ProjDesc strings, so they
	 * pick those entries out of each project map.
	 */
	public final static String KEY_TITLE = "ProjName";
	public final static String KEY_DESCRIPTION = "ProjDesc";
	public final static String KEY_BTN = "button_img";
	public final static String KEY_MONEY = "money";
	public final static String KEY_MONEY_F = "moneyf";
	public final static String KEY_MONEY_M = "moneym";

	ImageView imageView_background;
	private ListView listView1;
	private List<List<HashMap<String, String>>> servicePackageList;
	ArrayList<HashMap<String, String>> arrayList;
	EazyAdapter adapter;

	/**
	 * Keeps a reference to the activity's list rather than a copy; position must be a valid index
	 * into it. Both are also kept in the arguments, which are all that a fragment recreated by the
	 * framework (rotation, process restore) gets.
	 */
	public static ProvidedServiceFragment getAInstance(int position, List<List<HashMap<String, String>>> servicePackageList)
	{
		ProvidedServiceFragment f = new ProvidedServiceFragment();
		f.servicePackageList = servicePackageList;
		f.position = position;
		Bundle args = new Bundle();
		args.putInt("position", position);
		// The cast holds for the ArrayList of ArrayLists of HashMaps the activity builds; another
		// List type would throw ClassCastException here.
		args.putSerializable("servicePackageList", (Serializable) servicePackageList);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// These fields are null only on an instance made through the framework's no-argument
		// constructor, which then reads both values back from the arguments.
		if (servicePackageList == null)
		{
			servicePackageList = (List<List<HashMap<String, String>>>) getArguments().getSerializable("servicePackageList");
			position = getArguments().getInt("position");
		}
		View v = inflater.inflate(R.layout.fragment_provided_service_list, null);

		imageView_background = (ImageView) v.findViewById(R.id.imageView1);
		listView1 = (ListView) v.findViewById(R.id.listView1);

		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Bundle bundle = new Bundle();
				// Drops a line break before an opening parenthesis, plain or full-width: "A\n(B)"
				// becomes "A(B)".
				String tempString = servicePackageList.get(ProvidedServiceFragment.this.position).get(position).get("ProjName")
						.replace("\n(", "(").replace("\n（", "（");
				bundle.putString(ProvidedServiceActivity.ProjName, tempString);
				bundle.putString(ProvidedServiceActivity.GroupSno,
						servicePackageList.get(ProvidedServiceFragment.this.position).get(position).get(ProvidedServiceActivity.GroupSno));
				// Uses the current areaStr as both key and value.
				bundle.putString(ProvidedServiceActivity.areaStr, ProvidedServiceActivity.areaStr);
				bundle.putString(ProvidedServiceActivity.Feature,
						servicePackageList.get(ProvidedServiceFragment.this.position).get(position).get(ProvidedServiceActivity.Feature));
				bundle.putString(ProvidedServiceActivity.DstObject,
						servicePackageList.get(ProvidedServiceFragment.this.position).get(position).get(ProvidedServiceActivity.DstObject));
				bundle.putString(ProvidedServiceActivity.ProjPrice,
						servicePackageList.get(ProvidedServiceFragment.this.position).get(position).get(ProvidedServiceActivity.ProjPrice));
				bundle.putString(ProvidedServiceActivity.ProjPriceF,
						servicePackageList.get(ProvidedServiceFragment.this.position).get(position).get(ProvidedServiceActivity.ProjPriceF));
				bundle.putString(ProvidedServiceActivity.ProjPriceM,
						servicePackageList.get(ProvidedServiceFragment.this.position).get(position).get(ProvidedServiceActivity.ProjPriceM));
				bundle.putString(ProvidedServiceActivity.KEY_SNO,
						servicePackageList.get(ProvidedServiceFragment.this.position).get(position).get(ProvidedServiceActivity.KEY_SNO));
				bundle.putString(ProvidedServiceActivity.PackageName,
						servicePackageList.get(ProvidedServiceFragment.this.position).get(position).get(ProvidedServiceActivity.PackageName));
				bundle.putString(ProvidedServiceActivity.REMARK,
						servicePackageList.get(ProvidedServiceFragment.this.position).get(position).get(ProvidedServiceActivity.REMARK));
				// Each project field travels as a string extra under the activity's key names.
				Intent newIntent = new Intent(getActivity(), ServicePackageDetailActivity.class);
				newIntent.putExtras(bundle);
				startActivity(newIntent);
			}
		});
		updateListview();
		return v;
	}

	/**
	 * Shows the group at position: the title and description fill the two text views of each row,
	 * and the stored drawable id fills the row's background image.
	 */
	public void updateListview()
	{
		loadFromInternet();
		// The cast needs the inner list to be an ArrayList, which the activity supplies, and
		// position must be below the outer list's size.
		arrayList = (ArrayList<HashMap<String, String>>) servicePackageList.get(position);
		HashMap<String, String> map = new HashMap<String, String>();
		adapter = new EazyAdapter(getActivity(), R.layout.item_provided_services);
		String[] from = new String[] { KEY_TITLE, KEY_DESCRIPTION };
		int[] to = { R.id.textView_provided_services_item_title, R.id.textView_provided_service_item_desc };
		adapter.setTextReference(arrayList, from, to);

		int[] to1 = { R.id.imageView_provided_service_item_background };
		String[] from1 = { KEY_BTN };
		adapter.setImgReference(arrayList, from1, to1);
		listView1.setAdapter(adapter);
	}

	public void loadFromInternet()
	{
	}

}
