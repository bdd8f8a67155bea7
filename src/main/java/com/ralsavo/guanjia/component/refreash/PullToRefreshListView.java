/*
 * Supplies a ListView as the refreshable view and judges the top and bottom from its visible
 * children.
 */
package com.ralsavo.guanjia.component.refreash;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可下拉刷新、上拉加载的ListView
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView>
{
	public PullToRefreshListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs)
	{
		// The ListView receives this layout's XML attributes, so attributes set here apply to the
		// list.
		ListView lv = new ListView(context, attrs);
		lv.setId(android.R.id.list);
		return lv;
	}

	public void setAdapter(ListAdapter adapter)
	{
		getRefreshableView().setAdapter(adapter);
	}

	// 列表为空或未布局时，也视为在顶部/底部
	@Override
	protected boolean isReadyForPullStart()
	{
		ListView lv = getRefreshableView();
		// Counts as the top only when the first visible row is position 0 and has not scrolled
		// above the edge.
		return lv.getChildCount() == 0 || (lv.getFirstVisiblePosition() == 0 && lv.getChildAt(0).getTop() >= 0);
	}

	@Override
	protected boolean isReadyForPullEnd()
	{
		ListView lv = getRefreshableView();
		return lv.getChildCount() == 0 || lv.getLastVisiblePosition() == lv.getCount() - 1;
	}
}
