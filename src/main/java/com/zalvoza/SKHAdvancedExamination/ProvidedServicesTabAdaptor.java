/*
 * Feeds the pager one ProvidedServiceFragment per tab title, each given the shared project lists
 * and its own index, and names each tab with that title. With a null title list it offers a single
 * loading page under a fixed label instead.
 */
package com.zalvoza.SKHAdvancedExamination;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.viewpagerindicator.IconPagerAdapter;

import java.util.HashMap;
import java.util.List;

class ProvidedServicesTabAdaptor extends FragmentPagerAdapter implements IconPagerAdapter
{
	List<String> tabTitleList;
	List<List<HashMap<String, String>>> servicePackageList; 

	public ProvidedServicesTabAdaptor(FragmentManager fm, List<String> tabList, List<List<HashMap<String, String>>> servicePackageList)
	{
		super(fm); 
		this.tabTitleList = tabList;
		this.servicePackageList = servicePackageList;
	}

	@Override
	public Fragment getItem(int position)
	{
		//建立tab的長方formate，有的話就建立套餐項目，沒有就顯示讀取中
		if (tabTitleList == null)
			return AnnouncementFragment.getAInstance("讀取中...請稍候");
		else
			return com.zalvoza.SKHAdvancedExamination.ProvidedServiceFragment.getAInstance(position, servicePackageList);
	}

	@Override
	public int getCount()
	{
		//tabTitleList的數量 去確定tab長方的數量
		if (tabTitleList == null)
			return 1;
		// servicePackageList needs at least this many entries, since each fragment reads the entry
		// at its page index.
		return tabTitleList.size();
	}

	@Override
	public CharSequence getPageTitle(int position)
	{
		//取得套餐文字
		if (tabTitleList == null)
			return "服務套餐";
		System.out.println("tabTitleList.get(position)" + tabTitleList.get(position));
		return tabTitleList.get(position);
	}

	@Override
	public int getIconResId(int index)
	{
		return 0;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		super.destroyItem(container, position, object);
	}
}
