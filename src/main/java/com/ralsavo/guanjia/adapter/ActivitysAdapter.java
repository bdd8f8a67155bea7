/*
 * Reuses the article list adapter unchanged for activity lists, so rows and taps behave
 * identically.
 */
package com.ralsavo.guanjia.adapter;

import android.app.Activity;

import com.ralsavo.guanjia.bean.ArticleInfo;

import java.util.List;

/**
 * 活动列表适配器，与文章列表相同
 */
public class ActivitysAdapter extends ArticlesAdapter
{
	public ActivitysAdapter(Activity ac, List<ArticleInfo> list)
	{
		super(ac, list);
	}
}
