package com.ralsavo.guanjia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
public class ArticlesAdapter extends BaseAdapter
{
	private List<ArticleInfo> myList;
	private LayoutInflater myInflater;
	private Activity mActivity;

	public ArticlesAdapter(Activity ac, List<ArticleInfo> list)
	{
		this.mActivity = ac;
		this.myList = list;
		myInflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount()
	{
		return myList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return myList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final ViewHolder holder;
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
		holder.rlItem.setOnClickListener(new ItemOnClick(position));
		return convertView;
	}

	class ViewHolder
	{
		private RelativeLayout rlItem;
		private TextView tvTitle;
	}

	public void update(List<ArticleInfo> list){
		this.myList = list;
		notifyDataSetChanged();
	}

	class ItemOnClick implements View.OnClickListener
	{
		private int Position;

		public ItemOnClick(int p)
		{
			this.Position = p;
		}

		@Override
		public void onClick(View v)
		{
			// 打开文章详情
			Intent intent = new Intent(mActivity, ArticleDetailActivity.class);
			intent.putExtra(GlobalVarUtil.INTENT_KEY_ARTICLE_INFO, myList.get(Position));
			mActivity.startActivity(intent);
		}

	}

}
