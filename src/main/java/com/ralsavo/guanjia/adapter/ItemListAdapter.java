/*
 * Holds the shared list adapter state, while subclasses supply getView and onItemClick; row
 * listeners built from ItemOnClick turn a tap at a position into onItemClick on the item currently
 * in the list.
 */
package com.ralsavo.guanjia.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器的公共部分：列表、布局填充、update换列表；点击一行交给子类的onItemClick
 */
public abstract class ItemListAdapter<T> extends BaseAdapter
{
	protected List<T> myList;
	protected LayoutInflater myInflater;
	protected Activity mActivity;

	public ItemListAdapter(Activity ac, List<T> list)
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
		// Row ids are just positions, so they change whenever the list changes.
		return position;
	}

	public void update(List<T> list){
		// Swaps in the new list reference, then notifyDataSetChanged makes the list redraw from
		// it.
		this.myList = list;
		notifyDataSetChanged();
	}

	protected abstract void onItemClick(T item);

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
			// The item is looked up at click time, so after update() a stored position reads from
			// the new list.
			onItemClick(myList.get(Position));
		}

	}

}
