/*
 * Resets a forgotten password with two server requests from one screen. Tapping the code button
 * checks the phone number, starts a 60-second countdown and sends a step "1" request with the
 * mobile number on a background thread. Tapping save checks all four fields, shows the loading
 * overlay and sends a step "3" request with the phone, both passwords, the SMS code and the
 * check_code saved from step 1. Both threads report back through UIHandler, which parses the JSON
 * reply with Gson and then stores check_code, restores the code button or closes the screen. The
 * timer and check_code are the state shared between the click path and the handler.
 */
package com.ralsavo.guanjia.activity.login;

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
import com.ralsavo.guanjia.bean.ForgotPasswordStep1Result;
import com.ralsavo.guanjia.bean.ForgotPasswordStep3Result;
import com.ralsavo.guanjia.thread.ForgotPasswordStep1Thread;
import com.ralsavo.guanjia.thread.ForgotPasswordStep3Thread;
import com.ralsavo.guanjia.util.GlobalVarUtil;
import com.ralsavo.guanjia.util.StringOperate;
import com.ralsavo.guanjia.util.StringUtil;
import com.ralsavo.guanjia.util.ViewUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * @Description: 忘记密码
 * @file: ForgotPasswordActivity.java
 * 
 */
public class ForgotPasswordActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText edtPhone;
	private EditText edtUserPassword;
	private EditText edtRepeatPassword;
	private EditText edtIdentifyingCode;
	private LinearLayout llGetCode;
	private TextView tvGetCode;
	/**
	 * Countdown shared by getCode, the handler and onDestroy; it is null until the first code
	 * request and is replaced on each later request.
	 */
	private MyCountDownTimer timer = null;
	private RelativeLayout rlSave;
	private RelativeLayout rlLoading;
	/**
	 * Created with no Looper during construction, so it binds to the constructing thread's looper;
	 * worker-thread results are handled there, where views may be changed.
	 */
	private UIHandler myHandler = new UIHandler();
	private LinearLayout llBack;
	/**
	 * Set only from a successful step-1 reply and stays null until then, in which case
	 * forgotPassword sends an empty string.
	 */
	private String check_code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A non-null bundle means the activity is being rebuilt from saved state; instead of
		// restoring the form, it closes and opens LaunchActivity.
		if (savedInstanceState == null) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.layout_activity_forgot_password);
			init();
		} else {
			super.onCreate(null);
			this.finish();
			Intent intent = new Intent(ForgotPasswordActivity.this,
					LaunchActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void initValue() {
		this.edtPhone = (EditText) this
				.findViewById(R.id.edt_phone);
		this.edtUserPassword = (EditText) this
				.findViewById(R.id.edt_user_password);
		this.edtRepeatPassword = (EditText) this
				.findViewById(R.id.edt_repeat_password);
		this.edtIdentifyingCode = (EditText) this
				.findViewById(R.id.edt_identifying_code);
		this.llGetCode = (LinearLayout) this
				.findViewById(R.id.ll_get_code);
		this.tvGetCode = (TextView) this
				.findViewById(R.id.tv_get_code);
		this.llBack = (LinearLayout) this
				.findViewById(R.id.ll_back);
		this.rlSave = (RelativeLayout) this.findViewById(R.id.rl_save);
		this.rlLoading = (RelativeLayout) this
				.findViewById(R.id.rl_login_loading);
	}

	@Override
	public void bindEvent() {
		this.rlSave.setOnClickListener(this);
		// Adding a listener makes the overlay clickable, so while it is shown it takes taps meant
		// for views beneath it; onClick has no case for its id, so those taps do nothing.
		this.rlLoading.setOnClickListener(this);
		this.llGetCode.setOnClickListener(this);
		this.llBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.ll_back:
			myActivity.finish();
			break;
		// 保存，重置密码
		case R.id.rl_save:
			// 隐藏虚拟键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			// The request is sent only when validation passes; the overlay stays visible until a
			// step-3 result message hides it.
			if (this.verifyIsValid()) {
				rlLoading.setVisibility(View.VISIBLE);
				this.forgotPassword();
			}
			break;
		// 获取验证码
		case R.id.ll_get_code:
			// 隐藏虚拟键盘
			InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm2 != null) {
				imm2.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			if (!StringUtil.isConfirmUserPhone(edtPhone.getText().toString())) {
				ViewUtil.showToast(myActivity, "请输入正确的手机号码");
			} else {
				// The button is disabled before the request so repeated taps don't start parallel
				// requests; only the timer's onFinish enables it again, after 60 seconds or when
				// the handler ends the countdown early.
				llGetCode.setClickable(false);
				getCode();
			}
			break;

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * 获取验证码
	 */
	private void getCode(){
		// Cancelling any earlier countdown keeps two timers from writing to the same label.
		if (timer != null) {
			timer.cancel();
		}
		// 60000 ms total in 1000 ms steps: the first tick shows about 59 and the label counts down
		// until onFinish restores it.
		timer = new MyCountDownTimer(60000, 1000);
		timer.start();
		Map<String, String> params = new HashMap<String, String>();
		params.put("step", "1");
		params.put("mobile", edtPhone.getText().toString());
		ForgotPasswordStep1Thread thread = new ForgotPasswordStep1Thread(params,myHandler);
		thread.start();
	}
	
	/**
	 * 忘记密码
	 */
	private void forgotPassword(){
		Map<String, String> params = new HashMap<String, String>();
		params.put("step", "3");
		params.put("mobile", edtPhone.getText().toString());
		params.put("password", edtUserPassword.getText().toString());
		params.put("repwd", edtRepeatPassword.getText().toString());
		params.put("smscode", edtIdentifyingCode.getText().toString());
		// The check_code key is always present; before a successful step 1 it carries an empty
		// string.
		if(!StringOperate.isEmpty(check_code)){
			params.put("check_code", check_code);
		}else {
			params.put("check_code", "");
		}
		ForgotPasswordStep3Thread thread = new ForgotPasswordStep3Thread(params,myHandler);
		thread.start();
	}
	
	/**
	 * 验证输入数据是否合法
	 */
	private boolean verifyIsValid() {
		boolean isRegisterValid = true;
		// The checks run in order and only the first failure shows a toast: empty fields, then a
		// password mismatch, then the phone format. An empty password with a bad phone shows only
		// the fill-in message.
		if (StringOperate.isEmpty(edtUserPassword.getText().toString())
				|| StringOperate.isEmpty(edtRepeatPassword.getText().toString())
				|| StringOperate.isEmpty(edtPhone.getText().toString())
				|| StringOperate.isEmpty(edtIdentifyingCode.getText().toString())) {
			isRegisterValid = false;
			ViewUtil.showToast(myActivity, "请填写完整的信息");
		}else if(!edtUserPassword.getText().toString().equals(edtRepeatPassword.getText().toString())){
			isRegisterValid = false;
			ViewUtil.showToast(myActivity, "两次输入密码不一致");
		}else if(!StringUtil.isConfirmUserPhone(edtPhone.getText().toString())){
			isRegisterValid = false;
			ViewUtil.showToast(myActivity, "请输入正确的手机号码");
		}
		return isRegisterValid;
	}

	/**
	 * 验证获取验证码倒计时
	 * 
	 */
	private class MyCountDownTimer extends CountDownTimer {
		/**
		 * @param millisInFuture
		 *            The number of millis in the future from the call to
		 *            {@link #start()} until the countdown is done and
		 *            {@link #onFinish()} is called.
		 * @param countDownInterval
		 *            间隔时间，单位为毫秒
		 */
		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division drops the remainder, so 42500 ms left shows 42.
			tvGetCode.setText(millisUntilFinished / 1000 + "秒后获取");
		}

		@Override
		public void onFinish() {
			// Re-enables the button disabled in onClick; the handler also calls this directly
			// after cancel to end the countdown early.
			llGetCode.setClickable(true);
			tvGetCode.setText("获取验证码");
		}
	}

	/**
	 * Description: 处理获取验证码和重置密码的结果
	 * 
	 */
	class UIHandler extends Handler {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case GlobalVarUtil.HANDLER_FORGOT_PASSWORE_STEP_1_SUCCESSED:// 获取短信验证码成功
				String resultData = (String) msg.obj;
				ForgotPasswordStep1Result result = new Gson().fromJson(
						resultData, ForgotPasswordStep1Result.class);
				// check_code is kept only when code is 0 and the value is non-empty; any other
				// reply ends the countdown so the user can ask again.
				if(result.getCode() == 0 && !StringOperate.isEmpty(result.getCheck_code())){
					check_code = result.getCheck_code();
				}else{
					if(!StringOperate.isEmpty(result.getMsg())){
						ViewUtil.showShortToast(myActivity, result.getMsg());
					}
					timer.cancel();
					timer.onFinish();
				}
				
				break;
			case GlobalVarUtil.HANDLER_FORGOT_PASSWORE_STEP_1_FAILLED:// 获取短信验证码失败
				// The countdown ends at once, so the button can be tapped again to retry.
				timer.cancel();
				timer.onFinish();
				ViewUtil.showShortToast(myActivity, "获取验证码失败，请重试");
				break;
			case GlobalVarUtil.HANDLER_FORGOT_PASSWORE_STEP_3_SUCCESSED:// 忘记密码成功
				// Both step-3 outcomes hide the overlay first, which unlocks the form whatever the
				// reply.
				rlLoading.setVisibility(View.GONE);
				String resultData3 = (String) msg.obj;
				ForgotPasswordStep3Result result3 = new Gson().fromJson(
						resultData3, ForgotPasswordStep3Result.class);
				// On code 0 the countdown is stopped and the screen closed; on any other code the
				// form stays open and shows the server message, if there is one.
				if(result3.getCode() == 0){
					if(timer != null){
						timer.cancel();
					}
					ViewUtil.showShortToast(myActivity, "重置密码成功");
					myActivity.finish();
				}else{
					if(!StringOperate.isEmpty(result3.getMsg())){
						ViewUtil.showShortToast(myActivity, result3.getMsg());
					}
				}
				break;
			case GlobalVarUtil.HANDLER_FORGOT_PASSWORE_STEP_3_FAILLED:// 重置密码失败
				rlLoading.setVisibility(View.GONE);
				ViewUtil.showShortToast(myActivity, "重置密码失败，请重试");
				break;
			}
		}
	}
}
