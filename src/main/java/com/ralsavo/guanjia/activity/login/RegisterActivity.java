/*
 * Runs a registration form that collects a name, phone number, password typed twice and an SMS
 * code. Tapping the get-code control checks the phone number, locks the control behind a 60-second
 * countdown and starts a background request. Tapping register validates the fields and starts a
 * background registration request. Both threads post their replies to UIHandler. A code reply
 * stores check_code, which the next registration request carries; a successful registration closes
 * the screen.
 */
package com.ralsavo.guanjia.activity.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralsavo.guanjia.LaunchActivity;
import com.ralsavo.guanjia.R;
import com.ralsavo.guanjia.activity.BaseActivity;
import com.ralsavo.guanjia.bean.GetSmsCodeResult;
import com.ralsavo.guanjia.bean.RegisterResult;
import com.ralsavo.guanjia.thread.GetSmsCodeThread;
import com.ralsavo.guanjia.thread.RegisterThread;
import com.ralsavo.guanjia.util.GlobalVarUtil;
import com.ralsavo.guanjia.util.StringOperate;
import com.ralsavo.guanjia.util.StringUtil;
import com.ralsavo.guanjia.util.ViewUtil;

import java.util.HashMap;
import java.util.Map;

@SuppressLint({"HandlerLeak", "InflateParams"})
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout llGetCode;
	private RelativeLayout rlLoginLoading, rlRegister, rlLogin;
	private EditText edtUserName, edtUserPhone, edtUserPassword,
			edtRepeatPassword, edtIdentifyingCode;
	// A no-argument Handler binds to the looper of the thread that builds the activity, so replies
	// posted by the worker threads run on the main thread, where the views may be changed.
	private UIHandler myHandler = new UIHandler();
	// Stays null until the first code request; each later request cancels it and replaces it with
	// a new one.
	private MyCountDownTimer timer = null;
	private TextView tvGetCode;
	// Set only by a code reply with code 0 and a non-empty check code, and kept until another such
	// reply arrives.
	private String check_code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A restored instance is not rebuilt; it passes null to the base class, closes itself and
		// reopens the launch screen.
		if (savedInstanceState == null) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.layout_activity_register);
			init();
		} else {
			super.onCreate(null);
			this.finish();
			Intent intent = new Intent(this, LaunchActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void initValue() {
		rlLogin = (RelativeLayout) findViewById(R.id.rl_login);
		edtUserName = (EditText) findViewById(R.id.edt_user_name);
		edtUserPhone = (EditText) findViewById(R.id.edt_user_phone);
		edtUserPassword = (EditText) findViewById(R.id.edt_user_password);
		edtRepeatPassword = (EditText) findViewById(R.id.edt_repeat_password);
		edtIdentifyingCode = (EditText) findViewById(R.id.edt_identifying_code);
		llGetCode = (LinearLayout) findViewById(R.id.ll_get_code);
		rlRegister = (RelativeLayout) findViewById(R.id.rl_register);
		rlLoginLoading = (RelativeLayout) findViewById(R.id.rl_login_loading);
		tvGetCode = (TextView) findViewById(R.id.tv_get_code);
	}

	@Override
	public void bindEvent() {
		rlLogin.setOnClickListener(this);
		rlRegister.setOnClickListener(this);
		llGetCode.setOnClickListener(this);
		rlLoginLoading.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_register:
			// The keyboard is closed using the tapped view's window token; if no input manager is
			// returned, this step is skipped.
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (im != null) {
				im.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			boolean isRegisterValid = verifyRegisterIsValid();
			if (isRegisterValid) {
				// While the overlay shows, the rl_login branch refuses to close the screen.
				rlLoginLoading.setVisibility(View.VISIBLE);
				// Values are sent exactly as typed, without trimming.
				Map<String, String> params = new HashMap<String, String>();
				params.put("realname", this.edtUserName.getText().toString());
				params.put("mobile", this.edtUserPhone.getText().toString());
				params.put("password", this.edtUserPassword.getText().toString());
				params.put("repwd", this.edtRepeatPassword.getText().toString());
				params.put("smscode", this.edtIdentifyingCode.getText().toString());
				// If no code reply has set check_code yet, the key is still sent, with an empty
				// value.
				if(!StringOperate.isEmpty(check_code)){
					params.put("check_code", check_code);
				}else{
					params.put("check_code", "");
				}
				RegisterThread registerThread = new RegisterThread(params,
						myHandler);
				registerThread.start();
			}
			break;
		case R.id.ll_get_code:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			// An invalid number returns at once, leaving the control clickable and any running
			// countdown untouched.
			boolean flag = StringUtil.isConfirmUserPhone(this.edtUserPhone
					.getText().toString());
			if (!flag) {
				ViewUtil.showToast(myActivity, "请输入正确的手机号码");
				return;
			}
			// The control stays locked until the countdown's onFinish unlocks it. Any earlier
			// timer is cancelled so that two countdowns never write the label.
			llGetCode.setClickable(false);
			if (timer != null) {
				timer.cancel();
			}
			// Runs for 60,000 ms with 1,000 ms ticks; each tick floors the remaining milliseconds
			// to whole seconds for the label.
			timer = new MyCountDownTimer(60 * 1000, 1000);
			timer.start();
			GetSmsCodeThread smsCodeThread = new GetSmsCodeThread(
					this.edtUserPhone.getText().toString(), myHandler);
			smsCodeThread.start();
			break;
		case R.id.rl_login:
			// While a registration request is pending, tapping this control does nothing.
			if (rlLoginLoading.getVisibility() == View.GONE) {
				myActivity.finish();
			}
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
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so that no further ticks reach the views of a destroyed screen.
		if (timer != null) {
			timer.cancel();
		}
	}

	// The checks run in a fixed order: empty fields, then matching passwords, then phone format.
	// Only the first failing check shows a toast. For example, an empty code field together with
	// mismatched passwords produces just the incomplete-information toast.
	private boolean verifyRegisterIsValid() {
		boolean isRegisterValid = false;
		if (StringOperate.isEmpty(edtUserName.getText().toString())
				|| StringOperate.isEmpty(edtUserPassword.getText().toString())
				|| StringOperate.isEmpty(edtRepeatPassword.getText().toString())
				|| StringOperate.isEmpty(edtUserPhone.getText().toString())
				|| StringOperate.isEmpty(edtIdentifyingCode.getText()
						.toString())) {
			isRegisterValid = false;
			ViewUtil.showToast(myActivity, "请填写完整的信息");
		} else if (!edtUserPassword.getText().toString()
				.equals(edtRepeatPassword.getText().toString())) {
			isRegisterValid = false;
			ViewUtil.showToast(myActivity, "两次输入密码不一致");
		} else if (!StringUtil.isConfirmUserPhone(edtUserPhone.getText()
				.toString())) {
			isRegisterValid = false;
			ViewUtil.showToast(myActivity, "请输入正确的手机号码");
		} else {
			isRegisterValid = true;
		}
		return isRegisterValid;
	}

	private class MyCountDownTimer extends CountDownTimer {

		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		public void onTick(long millisUntilFinished) {
			// For example, 45,300 ms remaining becomes 45 in the label.
			tvGetCode.setText(millisUntilFinished / 1000 + "秒后获取");
		}

		/**
		 * The handler also calls this directly after cancel(), to unlock the control and restore
		 * its label when a code request fails.
		 */
		public void onFinish() {
			llGetCode.setClickable(true);
			tvGetCode.setText("获取验证码");
		}
	}

	class UIHandler extends Handler {
		/**
		 * The base dispatch runs first; the switch then acts on the reply's what code and reads
		 * its JSON from obj.
		 */
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			// A code of 0 means the registration succeeded. Any other code shows the server's
			// message, if one is present, and keeps the screen open.
			case GlobalVarUtil.HANDLER_MESSAGE_REGISTER_SUCCESSED:
				rlLoginLoading.setVisibility(View.GONE);
				String jsonString = (String) msg.obj;
				RegisterResult registerResult = new Gson().fromJson(
						jsonString, RegisterResult.class);
				if (registerResult.getCode() == 0) {
					// The countdown is stopped before the screen closes.
					if (timer != null) {
						timer.cancel();
					}
					ViewUtil.showShortToast(myActivity, "注册成功");
					myActivity.finish();
				} else {
					if (!StringOperate.isEmpty(registerResult.getMsg())) {
						ViewUtil.showShortToast(myActivity,
								registerResult.getMsg());
					}
				}
				break;
			case GlobalVarUtil.HANDLER_MESSAGE_REGISTER_FAILLED:
				rlLoginLoading.setVisibility(View.GONE);
				ViewUtil.showShortToast(myActivity, "注册失败");
				break;
			case GlobalVarUtil.HANDLER_MESSAGE_GET_SMS_CODE_SUCCESSED:
				String sMsCodeData = (String) msg.obj;
				GetSmsCodeResult smsResult = new Gson().fromJson(sMsCodeData, GetSmsCodeResult.class);
				// A check code counts only when it comes with code 0; otherwise the reply is
				// treated as a failure.
				if(smsResult.getCode() == 0 && !StringOperate.isEmpty(smsResult.getCheck_code())){
					check_code = smsResult.getCheck_code();
				}else{
					if(!StringOperate.isEmpty(smsResult.getMsg())){
						ViewUtil.showShortToast(myActivity, smsResult.getMsg());
					}
					// cancel() does not call onFinish, so onFinish is called explicitly to reset
					// the control.
					timer.cancel();
					timer.onFinish();
				}
				break;
			case GlobalVarUtil.HANDLER_MESSAGE_GET_SMS_CODE_FAILLED:
				// The countdown ends at once, so the button can be tapped again to retry.
				timer.cancel();
				timer.onFinish();
				ViewUtil.showShortToast(myActivity, "获取验证码失败，请重试");
				break;
			default:
				break;
			}
		}
	}
}
