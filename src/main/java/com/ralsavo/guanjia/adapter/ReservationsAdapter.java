/*
 * Shows each reservation's type_id and a status label, and opens ReservationDetailActivity with
 * the tapped ReservationInfo; storage, counts and click routing come from ItemListAdapter.
 */
package com.ralsavo.guanjia.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsavo.guanjia.R;
import com.ralsavo.guanjia.activity.member.ReservationDetailActivity;
import com.ralsavo.guanjia.bean.ReservationInfo;
import com.ralsavo.guanjia.util.GlobalVarUtil;

import java.util.List;

/**
 * 预约列表适配器，显示类型和状态，点击一行打开预约详情
 */
public class ReservationsAdapter extends ItemListAdapter<ReservationInfo>
{
	public ReservationsAdapter(Activity ac, List<ReservationInfo> list)
	{
		super(ac, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final ViewHolder holder;
		// Views are inflated and cached only when no recycled row is passed in; otherwise the
		// cached ViewHolder is reused.
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = myInflater.inflate(R.layout.layout_list_item_reservation, null);
			holder.rlItem = (RelativeLayout) convertView.findViewById(R.id.rl_item);
			holder.tvType = (TextView) convertView.findViewById(R.id.tv_type);
			holder.tvState = (TextView) convertView.findViewById(R.id.tv_state);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		ReservationInfo info = myList.get(position);
		// The raw type_id string is shown as is, with no lookup to a type name.
		holder.tvType.setText(info.getType_id());
		// 状态: 0 已提单, 1 已接单, 2 已结单
		String state = info.getStatus();
		// Calling equals on the literal keeps a null status from throwing; for example, status "1"
		// gives the accepted label, and null or "5" falls through to the unknown-state label.
		holder.tvState.setText("0".equals(state) ? "已提单" : "1".equals(state) ? "已接单"
				: "2".equals(state) ? "已结单" : "未知状态");
		holder.rlItem.setOnClickListener(new ItemOnClick(position));
		return convertView;
	}

	class ViewHolder
	{
		private RelativeLayout rlItem;
		private TextView tvType;
		private TextView tvState;
	}

	@Override
	protected void onItemClick(ReservationInfo item)
	{
		// 打开预约详情
		Intent intent = new Intent(mActivity, ReservationDetailActivity.class);
		// This works because ReservationInfo is Serializable.
		intent.putExtra(GlobalVarUtil.INTENT_KEY_RESERVATION_INFO, item);
		mActivity.startActivity(intent);
	}

}
