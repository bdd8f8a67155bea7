/*
 * Renders one title per row from a list of ArticleInfo and opens ArticleDetailActivity with the
 * tapped item, while the list, inflater and click routing come from ItemListAdapter.
 */
package com.ralsavo.guanjia.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsavo.guanjia.R;
import com.ralsavo.guanjia.activity.service.ArticleDetailActivity;
import com.ralsavo.guanjia.bean.ArticleInfo;
import com.ralsavo.guanjia.util.GlobalVarUtil;

import java.util.List;

/**
 * 文章列表适配器，点击一行打开文章详情
 */
public class ArticlesAdapter extends ItemListAdapter<ArticleInfo>
{
	public ArticlesAdapter(Activity ac, List<ArticleInfo> list)
	{
		super(ac, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final ViewHolder holder;
		// A null convertView means there is no recycled row to reuse, so a row is inflated and its
		// views are cached in a ViewHolder tag; later calls read the tag instead of calling
		// findViewById again.
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = myInflater.inflate(R.layout.layout_list_item_article, null);
			holder.rlItem = (RelativeLayout) convertView.findViewById(R.id.rl_item);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvTitle.setText(myList.get(position).getTitle());
		// A fresh listener is set on every bind because a recycled row may now stand for a
		// different position.
		holder.rlItem.setOnClickListener(new ItemOnClick(position));
		return convertView;
	}

	class ViewHolder
	{
		private RelativeLayout rlItem;
		private TextView tvTitle;
	}

	@Override
	protected void onItemClick(ArticleInfo item)
	{
		// 打开文章详情
		Intent intent = new Intent(mActivity, ArticleDetailActivity.class);
		// Passing the whole item works because ArticleInfo is Serializable.
		intent.putExtra(GlobalVarUtil.INTENT_KEY_ARTICLE_INFO, item);
		mActivity.startActivity(intent);
	}

}
