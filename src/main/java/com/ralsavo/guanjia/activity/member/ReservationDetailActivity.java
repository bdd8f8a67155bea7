/*
 * Shows one reservation's details. The ReservationInfo in the starting Intent supplies the id, and
 * a GetReservationDetailThread fetches the record using the current token. UIHandler gets the
 * thread's reply on the main thread and parses the JSON. It then either fills the text views or
 * shows a failure panel that can be tapped to retry. A loading panel covers the content until a
 * successful reply arrives.
 */
package com.ralsavo.guanjia.activity.member;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralsavo.guanjia.LaunchActivity;
import com.ralsavo.guanjia.R;
import com.ralsavo.guanjia.activity.BaseActivity;
import com.ralsavo.guanjia.bean.GetReservationDetailResult;
import com.ralsavo.guanjia.bean.ReservationInfo;
import com.ralsavo.guanjia.thread.GetReservationDetailThread;
import com.ralsavo.guanjia.util.GlobalVarUtil;
import com.ralsavo.guanjia.util.StringOperate;
import com.ralsavo.guanjia.util.ViewUtil;

/**
 * 订单详情
 */

public class ReservationDetailActivity extends BaseActivity implements View.OnClickListener{
	
	private LinearLayout llBack;
	private ScrollView svContent;
	private RelativeLayout rlLoading,rlLoadingFailed;
	private UIHandler myHandler = new UIHandler();
	private TextView tvTypeName,tvDesc,tvContacts,tvPhone,tvAddress,tvState;
	private ReservationInfo info;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// When the system recreates this activity from saved state, the screen is not rebuilt; the
		// activity finishes and starts LaunchActivity instead, so details only show on a fresh
		// start.
		if(savedInstanceState==null){
			super.onCreate(savedInstanceState);
			setContentView(R.layout.layout_activity_reservation_detail);
			init();
		}else{
			super.onCreate(null);
			this.finish();
			Intent intent = new Intent(this,LaunchActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void initValue() {
		// Without a reservation, or with an empty id, there is nothing to fetch, so the activity
		// closes before any view lookup or request.
		info = (ReservationInfo) this.getIntent().getSerializableExtra(GlobalVarUtil.INTENT_KEY_RESERVATION_INFO);
		if(info==null||StringOperate.isEmpty(info.getId())){
			myActivity.finish();
			return;
		}
		llBack = (LinearLayout) findViewById(R.id.ll_back);
		tvTypeName = (TextView) findViewById(R.id.tv_type_name);
		tvDesc = (TextView) findViewById(R.id.tv_desc);
		tvContacts = (TextView) findViewById(R.id.tv_contacts);
		tvPhone = (TextView) findViewById(R.id.tv_phone);
		tvAddress = (TextView) findViewById(R.id.tv_address);
		tvState = (TextView) findViewById(R.id.tv_state);
		rlLoading = (RelativeLayout) findViewById(R.id.rl_loading);
		rlLoadingFailed = (RelativeLayout) findViewById(R.id.rl_loading_failed);
		svContent = (ScrollView) findViewById(R.id.sv_content);
		
		
		// The loading panel stays up and the content stays hidden until UIHandler reports a
		// successful reply.
		rlLoading.setVisibility(View.VISIBLE);
		svContent.setVisibility(View.GONE);

		getDetail();
	}

	@Override
	public void bindEvent() {
		llBack.setOnClickListener(this);
		// onClick does nothing for the loading panel, but giving it a listener makes it clickable,
		// so taps on it stop there.
		rlLoading.setOnClickListener(this);
		rlLoadingFailed.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			myActivity.finish();
			break;

		case R.id.rl_loading_failed:
			// On retry the failure panel is swapped back for the loading panel before the new
			// request, and UIHandler's result then hides it again.
			rlLoading.setVisibility(View.VISIBLE);
			rlLoadingFailed.setVisibility(View.GONE);
			getDetail();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	private void getDetail() {
		// When the global token is null or empty, an empty string is sent instead, so the thread
		// always gets a non-null token.
		String token = "";
		if(!StringOperate.isEmpty(GlobalVarUtil.token)){
			token = GlobalVarUtil.token;
		}
		// The thread reports back only through myHandler; all view updates for the result happen
		// in UIHandler.
		GetReservationDetailThread sThread = new GetReservationDetailThread(myHandler, token, info.getId());
		sThread.start();
	}
	
	private void setInfo(ReservationInfo pInfo){
		tvTypeName.setText(pInfo.getType_id());
		tvDesc.setText(pInfo.getDesc());
		// Status codes map to labels: "0" submitted, "1" accepted, "2" closed; any other value,
		// for example "3", shows the unknown-state label.
		if(pInfo.getStatus().equals("0")){
			tvState.setText("状态: 已提单");
		}else if(pInfo.getStatus().equals("1")){
			tvState.setText("状态: 已接单");
		}else if(pInfo.getStatus().equals("2")){
			tvState.setText("状态: 已结单");
		}else{
			tvState.setText("状态: 未知状态");
		}
		
		tvAddress.setText(pInfo.getAddress());
		tvContacts.setText(pInfo.getRealname());
		tvPhone.setText(pInfo.getMobile());
	}
	
	class UIHandler extends Handler {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			
			switch (msg.what) {
			case GlobalVarUtil.HANDLER_MEDDAGE_GET_RESERVATION_DETAIL_SUCCESSED:
				// The success message carries the raw JSON string. A parsed code of 0 means the
				// detail can be shown, and any other code is treated as a failure.
				String resultData = (String) msg.obj;
				GetReservationDetailResult result = new Gson().fromJson(resultData, GetReservationDetailResult.class);
				if (result.getCode() == 0) {
					ReservationDetailActivity.this.setInfo(result.getInfo());
					// The fields are filled at once, but the loading panel is hidden and the
					// content shown only after a 500 ms delay.
					rlLoading.postDelayed(new Runnable() {
						public void run() {
							AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
							animation.setDuration(1000);
							animation.start();
							rlLoading.setAnimation(animation);
							rlLoading.setVisibility(View.GONE);
							svContent.setVisibility(View.VISIBLE);
						}
					}, 500);
					
				//获取失败
				} else {
					rlLoadingFailed.setVisibility(View.VISIBLE);
					rlLoading.setVisibility(View.GONE);
					// The reply's message is toasted only when non-empty; the failure panel
					// appears either way.
					if(!StringOperate.isEmpty(result.getMsg())){
						ViewUtil.showShortToast(myActivity, result.getMsg());
					}
				}
				break;
			case GlobalVarUtil.HANDLER_MEDDAGE_GET_RESERVATION_DETAIL_FAILLED:
				// This message carries no reply, so a fixed retry prompt is shown together with
				// the failure panel.
				ViewUtil.showShortToast(myActivity, "获取失败,请重试...");
				rlLoading.setVisibility(View.GONE);
				rlLoadingFailed.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}

	}
}
