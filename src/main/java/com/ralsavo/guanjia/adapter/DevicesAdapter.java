package com.ralsavo.guanjia.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsavo.guanjia.R;
import com.ralsavo.guanjia.bean.MyDevice;
import com.ralsavo.guanjia.util.GlobalVarUtil;
import com.ralsavo.guanjia.util.HandlerUtil;

import java.util.List;

/**
 * 搜索到的设备列表适配器；点击不在这里处理，而是把该设备以消息9991发给Handler
 */
public class DevicesAdapter extends BaseAdapter
{
	private List<MyDevice> myList;
	private LayoutInflater myInflater;
	private Activity mActivity;
	private Handler myHandler;

	public DevicesAdapter(Activity ac, List<MyDevice> list, Handler h)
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
			convertView = myInflater.inflate(R.layout.layout_list_item_device, null);
			holder.rlItem = (RelativeLayout) convertView.findViewById(R.id.rl_item);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvMac = (TextView) convertView.findViewById(R.id.tv_mac);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvName.setText(myList.get(position).getCode());
		holder.tvMac.setText(myList.get(position).getMacAddress());
		holder.rlItem.setOnClickListener(new ItemOnClick(position));
		return convertView;
	}

	class ViewHolder
	{
		private RelativeLayout rlItem;
		private TextView tvName;
		private TextView tvMac;
	}

	public void update(List<MyDevice> list){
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
			// 把点击的设备发给Handler
			HandlerUtil.sentMessage(myHandler, GlobalVarUtil.HANDLER_MESSAGE_BLUETOOTH_DDEVICE_ONCLICK, myList.get(Position));
		}

	}

}
