/*
 * Serves prebuilt GridView pages to a ViewPager. Each page view is its own key object: it is added
 * on instantiate and removed on destroy.
 */
package com.cydavia.ease.appcatalog.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.ArrayList;

/**
 * Pages of the app list: one GridView of up to nine apps per page.
 */
public class MyViewPagerAdapter extends PagerAdapter {
	private Context context;
	/**
	 * Owned by the caller; later changes reach the pager only after notifyDataSetChanged.
	 */
	private ArrayList<GridView> pages;

	public MyViewPagerAdapter(Context context, ArrayList<GridView> pages) {
		this.context = context;
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This holds because instantiateItem returns the page view itself.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(pages.get(position));
		return pages.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
