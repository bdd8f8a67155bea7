/*
 * Collects a reservation request (service type, description, contact name, phone and address) and
 * submits it on a background thread. Each form row opens a picker or editor screen with
 * startActivityForResult, and onActivityResult copies the returned value into a field and its
 * label. Save first validates the fields, then shows the loading overlay and hands a parameter map
 * plus the UIHandler to ReservationApplyThread. The handler hides the overlay, parses the JSON
 * reply and closes the screen when the code is 0. While the overlay is visible, the back row and
 * the back key only show a toast instead of closing.
 */
package com.ralsavo.guanjia.activity.product;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ralsavo.guanjia.LaunchActivity;
import com.ralsavo.guanjia.R;
import com.ralsavo.guanjia.activity.BaseActivity;
import com.ralsavo.guanjia.bean.ReservationApplyResult;
import com.ralsavo.guanjia.bean.ServiceInfo;
import com.ralsavo.guanjia.thread.ReservationApplyThread;
import com.ralsavo.guanjia.util.GlobalVarUtil;
import com.ralsavo.guanjia.util.StringOperate;
import com.ralsavo.guanjia.util.ViewUtil;

import java.util.HashMap;
import java.util.Map;

public class ReservationApplyActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Created with the no-argument Handler constructor while the activity is being constructed, so
	 * it is bound to the main thread's Looper and its callbacks can touch views.
	 */
	private UIHandler myHandler = new UIHandler();

	/**
	 * Stays null until onActivityResult receives a service with a non-empty id; validation refuses
	 * to submit while it is null.
	 */
	private ServiceInfo service;

	// 其余内容
	private String boardId;
	/**
	 * These four values stay null until an editor returns. A blank value coming back is stored as
	 * an empty string, and validation rejects both cases.
	 */
	private String content;
	private String contacts;
	private String phone;
	private String address;

	/**
	 * Type tags sent to EditReservationActivity and read back in onActivityResult. All four
	 * editors share one request code, so this tag is the only way to tell which field came back.
	 */
	private String EDIT_CONTENT = "content";
	private String EDIT_CONTACTS = "contacts";
	private String EDIT_PHONE = "phone";
	private String EDIT_ADDRESS = "address";

	private LinearLayout llBack;

	private RelativeLayout rlSave;

	private RelativeLayout rlServiceType;
	private TextView tvServiceName;
	private LinearLayout llContent;
	private TextView tvContent;
	private RelativeLayout rlContacts;
	private TextView tvContacts;
	private RelativeLayout rlPhone;
	private TextView tvPhone;
	private RelativeLayout rlAddress;
	private TextView tvAddress;

	/**
	 * The overlay's visibility doubles as the "submit in progress" flag: GONE means no request is
	 * pending.
	 */
	private RelativeLayout rlLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// When the activity is recreated from saved state, the form is not rebuilt. It passes null
		// to super so no saved state is restored, finishes, and restarts LaunchActivity.
		if (savedInstanceState == null) {
			super.onCreate(savedInstanceState);
			this.setContentView(R.layout.layout_activity_reservation_apply);
			this.init();
		} else {
			super.onCreate(null);
			this.finish();
			Intent intent = new Intent(this, LaunchActivity.class);
			this.startActivity(intent);
		}
	}

	/**
	 * 初始化内部字段
	 */
	@Override
	public void initValue() {

		// May be absent. In that case it is null and is submitted as an empty "boardid".
		boardId = this.getIntent().getStringExtra(
				GlobalVarUtil.INTENT_KEY_BOARD_ID);

		llBack = (LinearLayout) findViewById(R.id.ll_back);
		rlSave = (RelativeLayout) findViewById(R.id.rl_save);
		rlServiceType = (RelativeLayout) findViewById(R.id.rl_service_type);
		tvServiceName = (TextView) findViewById(R.id.tv_service_name);
		llContent = (LinearLayout) findViewById(R.id.ll_content);
		tvContent = (TextView) findViewById(R.id.tv_content);
		rlContacts = (RelativeLayout) findViewById(R.id.rl_contacts);
		tvContacts = (TextView) findViewById(R.id.tv_contacts);
		rlPhone = (RelativeLayout) findViewById(R.id.rl_phone);
		tvPhone = (TextView) findViewById(R.id.tv_phone);
		rlAddress = (RelativeLayout) findViewById(R.id.rl_address);
		tvAddress = (TextView) findViewById(R.id.tv_address);

		rlLoading = (RelativeLayout) findViewById(R.id.rl_login_loading);

	}

	/**
	 * 绑定事件
	 */
	@Override
	public void bindEvent() {
		llBack.setOnClickListener(this);
		rlSave.setOnClickListener(this);
		rlServiceType.setOnClickListener(this);
		rlContacts.setOnClickListener(this);
		llContent.setOnClickListener(this);
		rlPhone.setOnClickListener(this);
		rlAddress.setOnClickListener(this);

		// The listener makes the overlay clickable, and its case in onClick does nothing. Taps on
		// the overlay are therefore consumed instead of reaching the form rows beneath it.
		rlLoading.setOnClickListener(this);
	}

	/**
	 * 实现的onclick方法
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			// Closing is refused while a submit is pending, so the handler's reply never arrives
			// for a finished screen.
			if (rlLoading.getVisibility() == View.GONE) {
				this.myActivity.finish();
			} else {
				ViewUtil.showShortToast(this.myActivity, "正在提交中...");
			}
			break;
		case R.id.rl_save:
			// When validation fails it has already shown a toast, and nothing is sent.
			if (this.verifyRegisterIsValid()) {
				// 展示菊花
				rlLoading.setVisibility(View.VISIBLE);

				Map<String, String> params = new HashMap<String, String>();
				// validation has just confirmed that service is non-null with a non-empty id, so
				// this call cannot dereference null.
				params.put("type_id", service.getId());
				params.put("desc", content);
				params.put("realname", contacts);
				params.put("mobile", phone);
				params.put("address", address);
				// "boardid" is always sent, as an empty string when there is no board id. "token"
				// is added only when one is set.
				if (!StringOperate.isEmpty(boardId)) {
					params.put("boardid", boardId);
				} else {
					params.put("boardid", "");
				}
				if (!StringOperate.isEmpty(GlobalVarUtil.token)) {
					params.put("token", GlobalVarUtil.token);
				}

				// Passing myHandler lets the worker thread report back on the main thread, where
				// UIHandler handles the success and failure codes.
				ReservationApplyThread thread = new ReservationApplyThread(
						params, myHandler);
				thread.start();
			}
			break;
		case R.id.rl_service_type:
			Intent typeIntent = new Intent(myActivity, ServiceTypeActivity.class);
			// The result arrives in onActivityResult under CHOOSE_RESERVATION_SERVICE.
			startActivityForResult(typeIntent, GlobalVarUtil.CHOOSE_RESERVATION_SERVICE);
			break;
		case R.id.ll_content:
			Intent contentIntent = new Intent(myActivity,
					EditReservationActivity.class);
			// The current value is passed only when non-empty, so the editor can prefill it. The
			// type tag is always passed so the result can be routed back to the right field.
			if (!StringOperate.isEmpty(content)) {
				contentIntent.putExtra(
						GlobalVarUtil.INTENT_KET_EDIT_RESERVATION_CONTENT,
						content);
			}
			contentIntent.putExtra(
					GlobalVarUtil.INTENT_KET_EDIT_RESERVATION_TYPE, EDIT_CONTENT);

			myActivity.startActivityForResult(contentIntent, GlobalVarUtil.EDIT_RESERVATION_CONTENT);
			break;
		case R.id.rl_contacts:
			Intent contactsIntent = new Intent(myActivity,
					EditReservationActivity.class);

			if (!StringOperate.isEmpty(contacts)) {
				contactsIntent.putExtra(
						GlobalVarUtil.INTENT_KET_EDIT_RESERVATION_CONTENT,
						contacts);
			}
			contactsIntent.putExtra(
					GlobalVarUtil.INTENT_KET_EDIT_RESERVATION_TYPE,
					EDIT_CONTACTS);

			myActivity.startActivityForResult(contactsIntent, GlobalVarUtil.EDIT_RESERVATION_CONTENT);
			break;
		case R.id.rl_phone:
			Intent phonetIntent = new Intent(myActivity,
					EditReservationActivity.class);

			if (!StringOperate.isEmpty(phone)) {
				phonetIntent.putExtra(
						GlobalVarUtil.INTENT_KET_EDIT_RESERVATION_CONTENT,
						phone);
			}
			phonetIntent.putExtra(
					GlobalVarUtil.INTENT_KET_EDIT_RESERVATION_TYPE, EDIT_PHONE);

			myActivity.startActivityForResult(phonetIntent, GlobalVarUtil.EDIT_RESERVATION_CONTENT);
			break;
		case R.id.rl_address:
			Intent addressIntent = new Intent(myActivity,
					EditReservationActivity.class);

			if (!StringOperate.isEmpty(address)) {
				addressIntent.putExtra(
						GlobalVarUtil.INTENT_KET_EDIT_RESERVATION_CONTENT,
						address);
			}
			addressIntent.putExtra(
					GlobalVarUtil.INTENT_KET_EDIT_RESERVATION_TYPE,
					EDIT_ADDRESS);

			myActivity.startActivityForResult(addressIntent, GlobalVarUtil.EDIT_RESERVATION_CONTENT);
			break;
		case R.id.rl_login_loading:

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

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first ACTION_DOWN of the back key is handled, ignoring repeats. Returning false
		// without calling super skips the default back handling, so closing happens only through
		// the finish call here.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (this.rlLoading.getVisibility() == View.GONE) {
				this.myActivity.finish();
			} else {
				ViewUtil.showShortToast(this.myActivity, "正在提交中...");
			}

			return false;
		}

		return super.dispatchKeyEvent(event);
	}

	/**
	 * The service is checked first, and the text fields only when it passes. This way at most one
	 * toast is shown, e.g. a missing service and a missing phone produce only "请选择一个服务类型".
	 */
	private boolean verifyRegisterIsValid() {
		boolean isRegisterValid = true;

		// 判断service
		if (service == null || StringOperate.isEmpty(service.getId())) {
			isRegisterValid = false;
			ViewUtil.showShortToast(this.myActivity, "请选择一个服务类型");
		}
		if (isRegisterValid) {
			if (StringOperate.isEmpty(address)
					|| StringOperate.isEmpty(contacts)
					|| StringOperate.isEmpty(content)
					|| StringOperate.isEmpty(phone)) {

				isRegisterValid = false;
				ViewUtil.showShortToast(this.myActivity, "请填写完整的信息");
			}
		}

		return isRegisterValid;
	}

	/* 处理预约提交的结果 */
	class UIHandler extends Handler {
		@Override
		public void dispatchMessage(Message msg) {
			// super.dispatchMessage first runs the default handleMessage, and the switch then does
			// the actual work.
			super.dispatchMessage(msg);
			Gson gson;
			switch (msg.what) {
			case GlobalVarUtil.HANDLER_MESSAGE_RESERVATION_APPLY_SUCCESSED:
				// 去除菊花
				rlLoading.setVisibility(View.GONE);
				String resultData = (String) msg.obj;
				gson = new Gson();
				// result stays null if the reply is not valid JSON. Gson also returns null for
				// null or empty input, so all three cases reach the failure toast.
				ReservationApplyResult result = null;
				try {
					result = gson.fromJson(resultData,
							ReservationApplyResult.class);
				} catch (JsonSyntaxException e) {
					// 非JSON内容，与空内容一样按提交失败处理
				}
				// Code 0 closes the screen. Any other code shows the server's msg only when it is
				// non-empty, and otherwise shows nothing. In both cases the form stays open for
				// another try.
				if (result == null) {
					ViewUtil.showShortToast(ReservationApplyActivity.this.myActivity,
							"提交失败，请重试");
				} else if (result.getCode() == 0) {

					ViewUtil.showShortToast(ReservationApplyActivity.this.myActivity, "提交成功");

					ReservationApplyActivity.this.myActivity.finish();
				} else {
					if (!StringOperate.isEmpty(result.getMsg())) {
						ViewUtil.showShortToast(ReservationApplyActivity.this.myActivity,
								result.getMsg());
					}
				}
				break;

			// Failure code: the request itself did not complete, so the overlay is removed and a
			// generic retry message is shown.
			case GlobalVarUtil.HANDLER_MESSAGE_RESERVATION_APPLY_FAILLED:
				// 去除菊花
				rlLoading.setVisibility(View.GONE);
				ViewUtil.showShortToast(ReservationApplyActivity.this.myActivity,
						"提交失败，请重试");
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled results, and results without data, are ignored, and every field keeps its
		// previous value.
		if (resultCode == RESULT_OK && data != null) {
			switch (requestCode) {
			case GlobalVarUtil.CHOOSE_RESERVATION_SERVICE:
				ServiceInfo info = (ServiceInfo) data
						.getSerializableExtra(GlobalVarUtil.INTENT_KEY_SERVICE_INFO);

				// A returned service without an id is ignored, keeping the earlier choice. A
				// service without a theme gets an empty label.
				if (info != null && !StringOperate.isEmpty(info.getId())) {
					service = info;
					if (!StringOperate.isEmpty(service.getTheme())) {
						tvServiceName.setText(service.getTheme());
					} else {
						tvServiceName.setText("");
					}
				}
				break;
			case GlobalVarUtil.EDIT_RESERVATION_CONTENT:
				String type = data
						.getStringExtra(GlobalVarUtil.INTENT_KET_EDIT_RESERVATION_TYPE);
				// This local variable shadows the content field, which is why the assignments
				// below use this.content.
				String content = data
						.getStringExtra(GlobalVarUtil.INTENT_KET_EDIT_RESERVATION_CONTENT);

				// For a blank value, the content label is cleared, while the other three labels
				// revert to their prompt text. In every case the stored field becomes "", so
				// validation still rejects it.
				if (!StringOperate.isEmpty(type)) {
					if (type.equals(EDIT_CONTENT)) {
						if (!StringOperate.isEmpty(content)) {
							this.content = content;
						} else {
							this.content = "";
						}
						tvContent.setText(this.content);
					} else if (type.equals(EDIT_CONTACTS)) {
						if (!StringOperate.isEmpty(content)) {
							this.contacts = content;
							tvContacts.setText(this.contacts);
						} else {
							this.contacts = "";
							tvContacts.setText("输入联系人");
						}
					} else if (type.equals(EDIT_PHONE)) {
						if (!StringOperate.isEmpty(content)) {
							this.phone = content;
							tvPhone.setText(this.phone);
						} else {
							this.phone = "";
							tvPhone.setText("输入联系电话");
						}
					} else if (type.equals(EDIT_ADDRESS)) {
						if (!StringOperate.isEmpty(content)) {
							this.address = content;
							tvAddress.setText(this.address);
						} else {
							this.address = "";
							tvAddress.setText("输入联系地址");
						}
					}
				}
				break;
			}
		}
	}

}
