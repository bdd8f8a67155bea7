/*
 * Renders a list of service entries, where each row shows the entry's theme and a marker that
 * appears only when the entry is chosen. Row clicks are not acted on here: each click posts the
 * row position to the handler passed in. The list can be swapped through update, which triggers a
 * redraw.
 */
package com.ralsavo.guanjia.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsavo.guanjia.R;
import com.ralsavo.guanjia.bean.ServiceInfo;
import com.ralsavo.guanjia.util.GlobalVarUtil;
import com.ralsavo.guanjia.util.HandlerUtil;

import java.util.List;

public class ServiceTypeAdapter extends BaseAdapter
{
	private List<ServiceInfo> myList;
	private LayoutInflater myInflater;
	private Activity mActivity;
	private Handler myHandler;

	public ServiceTypeAdapter(Activity ac, List<ServiceInfo> list, Handler h)
	{
		this.mActivity = ac;
		this.myList = list;
		this.myHandler = h;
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
		// Returns the position itself, not the ServiceInfo, so callers read entries from their own
		// list.
		return position;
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
		// Rows are inflated once and their views are cached in the tag, so a recycled row reuses
		// its holder instead of searching for its views again.
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = myInflater.inflate(R.layout.layout_list_item_service_type, null);
			holder.rlItem = (RelativeLayout) convertView.findViewById(R.id.rl_item);
			holder.ivChoose = (ImageView) convertView.findViewById(R.id.iv_choose);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_service_name);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// Both branches set visibility because a recycled row may still carry the marker state of
		// another entry.
		if(myList.get(position).isChoose()){
			holder.ivChoose.setVisibility(View.VISIBLE);
		}else{
			holder.ivChoose.setVisibility(View.GONE);
		}
		holder.tvName.setText(myList.get(position).getTheme());
		// A new listener is attached on every bind, so a recycled row reports its current position
		// rather than the one it was built for.
		holder.rlItem.setOnClickListener(new ItemOnClick(position));
		return convertView;
	}
	
	class ViewHolder
	{
		private RelativeLayout rlItem;
		private ImageView ivChoose;
		private TextView tvName;
	}
	
	public void update(List<ServiceInfo> list){
		// Keeps the caller's list by reference rather than copying it, so the adapter reads that
		// list directly from then on.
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
			// Notify the handler which item position was clicked
			HandlerUtil.sentMessage(myHandler, GlobalVarUtil.HANDLER_MESSAGE_SERVICE_TYPE_ONCLICK, Integer.valueOf(Position));
		}

	}

}
