/*
 * Reuses the article list adapter unchanged for help lists: rows show titles and taps open article
 * details.
 */
package com.ralsavo.guanjia.adapter;

import android.app.Activity;

import com.ralsavo.guanjia.bean.ArticleInfo;

import java.util.List;

/**
 * 帮助列表适配器，与文章列表相同
 */
public class NoticesAdapter extends ArticlesAdapter
{
	public NoticesAdapter(Activity ac, List<ArticleInfo> list)
	{
		super(ac, list);
	}
}
