/*
 * Lists found devices, showing each one's code and MAC address; a tap does no work here but hands
 * the MyDevice to the Handler given at construction, so the screen that owns that handler decides
 * what a click means.
 */
package com.ralsavo.guanjia.adapter;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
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
public class DevicesAdapter extends ItemListAdapter<MyDevice>
{
	/**
	 * Handler supplied by the creator; only onItemClick uses it.
	 */
	private Handler myHandler;

	public DevicesAdapter(Activity ac, List<MyDevice> list, Handler h)
	{
		super(ac, list);
		this.myHandler = h;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final ViewHolder holder;
		// The same inflate-once pattern applies: only a new row runs findViewById, and a recycled
		// one reads its cached ViewHolder.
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
		// The name column shows getCode(), not a separate device name.
		holder.tvName.setText(myList.get(position).getCode());
		holder.tvMac.setText(myList.get(position).getMacAddress());
		// The listener is rebound on every call because a recycled row may stand for another
		// position.
		holder.rlItem.setOnClickListener(new ItemOnClick(position));
		return convertView;
	}

	class ViewHolder
	{
		private RelativeLayout rlItem;
		private TextView tvName;
		private TextView tvMac;
	}

	@Override
	protected void onItemClick(MyDevice item)
	{
		// 把点击的设备发给Handler
		HandlerUtil.sentMessage(myHandler, GlobalVarUtil.HANDLER_MESSAGE_BLUETOOTH_DDEVICE_ONCLICK, item);
	}

}
