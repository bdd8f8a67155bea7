/*
 * Supplies a view pager with one fragment per article category. Every ArticleFragment is built up
 * front from its category's id, and page titles come from the same list, so the list and the
 * fragment array must stay aligned by index.
 */
package com.ralsavo.guanjia.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ralsavo.guanjia.activity.service.ArticleFragment;
import com.ralsavo.guanjia.bean.ArticleCategoryInfo;

import java.util.List;

public class ArticleCategoryAdapter extends FragmentPagerAdapter{
	private List<ArticleCategoryInfo> tabList;
	private final Fragment[] fragments;
	private String keyWord;
	/**
	 * Returns the same value as getCount.
	 */
	public int getCacheCount()
	{
		return tabList.size();
	}
	public ArticleCategoryAdapter(FragmentManager fm, List<ArticleCategoryInfo> list){
		super(fm);
		this.tabList = list;
		// Sized once from the list, so positions stay valid only while the list keeps this length.
		fragments = new Fragment[tabList.size()];
		init(fm);	
	}
	private void init(FragmentManager fm){
		for(int i = 0; i < tabList.size(); i++){
			Fragment fragment = new ArticleFragment(tabList.get(i).getId());	
			fragments[i] = fragment;		
		}
	}
	@Override
	public Fragment getItem(int position) {
		return fragments[position];
	}
	public Fragment[] getFragments(){
		return fragments;
	}
	@Override
	public int getCount() {
		return tabList.size();
	}
	@Override
	public CharSequence getPageTitle(int position) {
		return tabList.get(position).getTitle();
	}
}
