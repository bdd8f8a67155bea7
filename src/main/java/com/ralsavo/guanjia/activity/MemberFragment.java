/*
 * Shows the member-center screen: the logged-in user's name and phone from GlobalVarUtil.userInfo,
 * plus rows that open other activities, check for updates or log out. init runs from onCreateView
 * and builds the three dialogs, then wires every row to this fragment's onClick. The update check
 * runs on an AppUpdateThread that reports back through UIHandler, which parses the JSON reply and,
 * after a short delay, lets update() compare versions and show either the download dialog or the
 * up-to-date dialog. Confirming the logout dialog opens LoginActivity and finishes the host
 * activity.
 */
package com.ralsavo.guanjia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralsavo.guanjia.R;
import com.ralsavo.guanjia.activity.login.LoginActivity;
import com.ralsavo.guanjia.activity.member.ActivitysActivity;
import com.ralsavo.guanjia.activity.member.EditUserInfoActivity;
import com.ralsavo.guanjia.activity.member.FeedbackActivity;
import com.ralsavo.guanjia.activity.member.ModifyPasswordActivity;
import com.ralsavo.guanjia.activity.member.MyReservationsActivity;
import com.ralsavo.guanjia.activity.member.NoticesActivity;
import com.ralsavo.guanjia.bean.AppUpdateResult;
import com.ralsavo.guanjia.component.CustomDialog;
import com.ralsavo.guanjia.component.RoundedImageView;
import com.ralsavo.guanjia.thread.AppUpdateThread;
import com.ralsavo.guanjia.update.util.UpdateService;
import com.ralsavo.guanjia.util.GlobalVarUtil;
import com.ralsavo.guanjia.util.StringOperate;
import com.ralsavo.guanjia.util.StringUtil;
import com.ralsavo.guanjia.util.ViewUtil;

public class MemberFragment extends BaseFragment implements OnClickListener {
	private View view;
	// 公共
	private RelativeLayout rlLoading;

	// 个人中心相关
	private RelativeLayout rlUerInfo, rlLogout, rlReservation, rlNotice,
			rlActivity, rlFeedback, rlUpdate;
	private TextView tvUseName, tvUserPhone;
	private UpdateDialog updateDialog;
	private Dialog noUpdateDialog, logOutDialog;
	/**
	 * Local copy of the flag passed to setIsShow, so onResume can skip refreshing the labels while
	 * the fragment is not the visible one.
	 */
	private boolean isShow = false;
	/**
	 * Set in onAttach, which the fragment lifecycle runs before onCreateView, so init can already
	 * use it for dialogs and lookups.
	 */
	private Activity myActivity;

	// 用户信息相关
	private RoundedImageView ivUserCover;
	private RelativeLayout rlModifyPassword;
	/**
	 * Created with no Looper argument, so it binds to the thread that constructs the fragment;
	 * AppUpdateThread's messages therefore run there and can touch views.
	 */
	private UIHandler myHandler = new UIHandler();

	@Override
	public void setIsShow(boolean isShow) {
		super.setIsShow(isShow);
		this.isShow = isShow;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		myActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.layout_fragment_member, container,
				false);
		init();

		return view;
	}

	/**
	 * Must run after the view is inflated, since every row lookup goes through view; the dialogs
	 * are rebuilt each time the view is recreated.
	 */
	private void init() {
		noUpdateDialog = new MyDialog(myActivity, R.style.pop_dialog,
				R.layout.layout_fn_dialog_1);

		updateDialog = new UpdateDialog(myActivity, R.style.pop_dialog,
				R.layout.layout_fn_dialog);

		logOutDialog = new LogoutDialog(myActivity, R.style.pop_dialog,
				R.layout.layout_fn_dialog);

		rlUerInfo = (RelativeLayout) view.findViewById(R.id.rl_user_info);
		ivUserCover = (RoundedImageView) view.findViewById(R.id.iv_user_photo);
		tvUseName = (TextView) view.findViewById(R.id.tv_user_name);
		tvUserPhone = (TextView) view.findViewById(R.id.tv_user_phone);
		rlReservation = (RelativeLayout) view.findViewById(R.id.rl_reservation);
		rlModifyPassword = (RelativeLayout) view
				.findViewById(R.id.rl_modify_password);
		rlNotice = (RelativeLayout) view.findViewById(R.id.rl_notice);
		rlActivity = (RelativeLayout) view.findViewById(R.id.rl_activity);
		rlFeedback = (RelativeLayout) view.findViewById(R.id.rl_feedback);
		rlUpdate = (RelativeLayout) view.findViewById(R.id.rl_update);
		rlLogout = (RelativeLayout) view.findViewById(R.id.rl_logout);

		// The loading overlay is found in the host activity's layout, not in this fragment's view,
		// so it can cover the whole screen.
		rlLoading = (RelativeLayout) myActivity.findViewById(R.id.rl_loading);

		ivUserCover.setVisibility(View.GONE);
		// GlobalVarUtil.userInfo must already be set, because both labels are read from it here
		// without a null check.
		tvUseName.setText(GlobalVarUtil.userInfo.getRealname());
		tvUserPhone.setText(GlobalVarUtil.userInfo.getMobile());

		rlActivity.setOnClickListener(this);
		rlUerInfo.setOnClickListener(this);
		rlUpdate.setOnClickListener(this);
		rlFeedback.setOnClickListener(this);
		rlNotice.setOnClickListener(this);
		rlModifyPassword.setOnClickListener(this);
		rlReservation.setOnClickListener(this);
		rlReservation.setVisibility(View.GONE);
		// Setting a listener makes the overlay clickable, so it takes taps meant for the rows
		// beneath it while the update check runs; its id falls into the default case and does
		// nothing.
		rlLoading.setOnClickListener(this);
		rlLogout.setOnClickListener(this);
		rlUpdate.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_reservation:
			Intent reservationIntent = new Intent(myActivity,
					MyReservationsActivity.class);
			myActivity.startActivity(reservationIntent);
			break;
		case R.id.rl_user_info:
			Intent editUserInfoIntent = new Intent(myActivity,
					EditUserInfoActivity.class);
			myActivity.startActivity(editUserInfoIntent);
			break;
		case R.id.rl_modify_password:
			Intent intent = new Intent(myActivity,
					ModifyPasswordActivity.class);
			myActivity.startActivity(intent);
			break;
		case R.id.rl_notice:
			Intent noticeIntent = new Intent(myActivity, NoticesActivity.class);
			myActivity.startActivity(noticeIntent);
			break;
		case R.id.rl_activity:
			Intent activityIntent = new Intent(myActivity,
					ActivitysActivity.class);
			myActivity.startActivity(activityIntent);
			break;
		case R.id.rl_feedback:
			Intent feedbackIntent = new Intent(myActivity,
					FeedbackActivity.class);
			myActivity.startActivity(feedbackIntent);
			break;
		case R.id.rl_update:
			// The overlay stays visible until UIHandler hides it on either the success or the
			// failure message.
			rlLoading.setVisibility(View.VISIBLE);
			AppUpdateThread updateThread = new AppUpdateThread(myHandler);
			updateThread.start();
			break;
		case R.id.rl_logout:
			logOutDialog.show();
			break;

		default:
			break;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-reads userInfo on each resume so that changes made in EditUserInfoActivity show up
		// when the user comes back.
		if (isShow) {
			tvUseName.setText(GlobalVarUtil.userInfo.getRealname());
			tvUserPhone.setText(GlobalVarUtil.userInfo.getMobile());
		}

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	class UpdateDialog extends CustomDialog {
		private Button btnOk, btnCancel;
		private TextView tvTitle;
		private String downUrl;

		public UpdateDialog(Activity act, int theme, int layout) {
			super(act, theme, layout);
		}

		/**
		 * Must be called before show; update() stores the URL just before showing the dialog, and
		 * the confirm button hands that URL to UpdateService.
		 */
		public void setUrl(String url) {
			downUrl = url;
		}

		@Override
		public void initValue() {
			btnOk = (Button) myLayoutView.findViewById(R.id.btn_dialog_confirm);
			btnCancel = (Button) myLayoutView
					.findViewById(R.id.btn_dialog_cancel);
			tvTitle = (TextView) myLayoutView.findViewById(R.id.tv_dialog_content);
			tvTitle.setText("发现新版本，是否立即下载更新？");

		}

		@Override
		public void bindEvent() {
			btnCancel.setOnClickListener(new BtnOnClickListener());
			btnOk.setOnClickListener(new BtnOnClickListener());

		}

		private class BtnOnClickListener implements OnClickListener {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_dialog_confirm:
					// hide rather than dismiss keeps the dialog instance for reuse, because it is
					// created once in init and shown again on later checks.
					if (updateDialog.isShowing()) {
						updateDialog.hide();
					}
					Intent intent = new Intent(myActivity, UpdateService.class);
					intent.putExtra(
							"Key_App_Name",
							myActivity.getResources().getString(
									R.string.app_name));
					intent.putExtra("Key_Down_Url", downUrl);
					myActivity.startService(intent);

					break;
				case R.id.btn_dialog_cancel:
					if (updateDialog.isShowing()) {
						updateDialog.hide();
					}
					break;
				default:
					break;
				}
			}

		}
	}

	/**
	 * Built on a different layout from the other two dialogs and has only a confirm button, so no
	 * cancel lookup is made.
	 */
	class MyDialog extends CustomDialog {
		private Button btnOk;
		private TextView tvTitle;

		public MyDialog(Activity act, int theme, int layout) {
			super(act, theme, layout);
		}

		@Override
		public void initValue() {
			btnOk = (Button) myLayoutView.findViewById(R.id.btn_dialog_confirm);
			tvTitle = (TextView) myLayoutView.findViewById(R.id.tv_dialog_content);
			btnOk.setText("确定");
			tvTitle.setText("当前已是最新版本无需升级");

		}

		@Override
		public void bindEvent() {
			btnOk.setOnClickListener(new BtnOnClickListener());

		}

		private class BtnOnClickListener implements OnClickListener {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_dialog_confirm:
					if (noUpdateDialog.isShowing()) {
						noUpdateDialog.hide();
					}
					break;
				default:
					break;
				}
			}

		}
	}

	class LogoutDialog extends CustomDialog {
		private Button btnOk, btnCancel;
		private TextView tvTitle;

		public LogoutDialog(Activity act, int theme, int layout) {
			super(act, theme, layout);
		}

		@Override
		public void initValue() {
			btnOk = (Button) myLayoutView.findViewById(R.id.btn_dialog_confirm);
			btnCancel = (Button) myLayoutView
					.findViewById(R.id.btn_dialog_cancel);
			tvTitle = (TextView) myLayoutView.findViewById(R.id.tv_dialog_content);
			tvTitle.setText("是否退出当前账号？");

		}

		@Override
		public void bindEvent() {
			btnCancel.setOnClickListener(new BtnOnClickListener());
			btnOk.setOnClickListener(new BtnOnClickListener());

		}

		private class BtnOnClickListener implements OnClickListener {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_dialog_confirm:
					// Dismissing before finish removes the dialog window while its activity still
					// exists.
					if (logOutDialog.isShowing()) {
						logOutDialog.dismiss();
					}
					// After this call the login screen is started and the host activity is
					// finished, so pressing back from login does not return to this screen.
					StringUtil.automaticLogin("", "", "0", myActivity);
					Intent logoutIntent = new Intent(myActivity,
							LoginActivity.class);
					myActivity.startActivity(logoutIntent);
					myActivity.finish();
					break;
				case R.id.btn_dialog_cancel:
					if (logOutDialog.isShowing()) {
						logOutDialog.hide();
					}
					break;
				default:
					break;
				}
			}

		}
	}

	/**
	 * Overrides dispatchMessage rather than handleMessage. The super call runs the default
	 * handling first, then the switch reacts to the update-check results.
	 */
	class UIHandler extends Handler {

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			// app update check succeeded
			case GlobalVarUtil.HANDLER_APP_UPDATE_SUCCESSED:
				// On success, msg.obj holds the raw JSON string, which Gson maps onto
				// AppUpdateResult.
				final String resultData = (String) msg.obj;
				final AppUpdateResult result = new Gson().fromJson(resultData,
						AppUpdateResult.class);
				// A code of 0 counts as a valid answer; any other code is treated like a failed
				// request.
				if (result.getCode() == 0) {
					// Delaying 500 ms keeps the overlay visible a moment longer before it is
					// hidden and the matching dialog appears.
					rlLoading.postDelayed(new Runnable() {
						public void run() {
							rlLoading.setVisibility(View.GONE);
							update(result);
						}
					}, 500);
				} else {
					rlLoading.setVisibility(View.GONE);
					ViewUtil.showShortToast(myActivity, "获取失败 ，请重试...");
				}
				break;
			// app update check failed
			case GlobalVarUtil.HANDLER_APP_UPDATE_FAILLED:
				ViewUtil.showShortToast(myActivity, "获取失败 ，请重试...");
				rlLoading.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}

	}

	private void update(AppUpdateResult result) {
		// If the reply lacks either a version or a download URL, there is nothing to offer, so the
		// up-to-date dialog is shown.
		if (StringOperate.isEmpty(result.getVersion())
				|| StringOperate.isEmpty(result.getDownurl())) {
			noUpdateDialog.show();
		} else {
			String version = StringUtil.getVersionName(myActivity);
			// Plain String compareTo works character by character: the installed "1.2.0" against
			// the offered "1.3.0" differs first at '2' against '3', which gives a negative result
			// and shows the download dialog; equal strings give 0 and show the up-to-date dialog.
			if (version.compareTo(result.getVersion()) < 0) {
				updateDialog.setUrl(result.getDownurl());
				updateDialog.show();
			} else {
				noUpdateDialog.show();
			}
		}
	}

}
