/*
 * Backs a ViewPager with AnnouncementFragment pages, where page i shows content[i] and its tab
 * label is title[i]; both arrays are read by index, so they must line up.
 */
package com.zalvoza.SKHAdvancedExamination;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.viewpagerindicator.IconPagerAdapter;

/**
 * Makes one tab per announcement: the tab shows its title and the page its content.
 */
class AnnouncementTabAdaptor extends FragmentPagerAdapter implements IconPagerAdapter
{
	String[] content;
	String[] title;

	public AnnouncementTabAdaptor(FragmentManager fm, String[] content, String[] title)
	{
		super(fm);
		this.content = content;
		this.title = title;
	}

	@Override
	public Fragment getItem(int position)
	{
		return AnnouncementFragment.getAInstance(content[position]);
	}

	@Override
	public int getCount()
	{
		// The page count comes from title alone, so content needs at least as many entries or
		// getItem fails.
		return title.length;
	}

	@Override
	public CharSequence getPageTitle(int position)
	{
		return title[position];
	}

	@Override
	public int getIconResId(int index)
	{
		return 0;
	}
}
