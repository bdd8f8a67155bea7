/*
 * Collects a feedback subject and content and submits them through SaveFeedbackThread, with
 * UIHandler handling the outcome. onClick validates the input, hides the soft keyboard, shows
 * rlLoading and disables rlSave before it starts the thread. Each failure path in UIHandler
 * re-enables rlSave and hides rlLoading, while success closes the activity. Unlike the other
 * member screens, the ll_back button finishes the activity even while a request is running.
 */
package com.ralsavo.guanjia.activity.member;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.ralsavo.guanjia.LaunchActivity;
import com.ralsavo.guanjia.R;
import com.ralsavo.guanjia.activity.BaseActivity;
import com.ralsavo.guanjia.bean.SaveFeedbackResult;
import com.ralsavo.guanjia.thread.SaveFeedbackThread;
import com.ralsavo.guanjia.util.GlobalVarUtil;
import com.ralsavo.guanjia.util.StringOperate;
import com.ralsavo.guanjia.util.ViewUtil;

import java.util.HashMap;
import java.util.Map;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout llBack;
	private EditText edtContent;
	private EditText edtSubject;
	private RelativeLayout rlSave;
	private RelativeLayout rlLoading;
	
	/**
	 * Bound to the Looper of the thread that constructs the activity; each SaveFeedbackThread is
	 * given this handler.
	 */
	private UIHandler myHandler = new UIHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A recreated activity is not restored; it finishes and restarts from LaunchActivity
		// instead.
		if (savedInstanceState == null) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.layout_activity_feedback);
			init();
		} else {
			super.onCreate(null);
			this.finish();
			Intent intent = new Intent(this, LaunchActivity.class);
			this.startActivity(intent);
		}
	};

	@Override
	public void initValue() {
		llBack = (LinearLayout) findViewById(R.id.ll_back);
		edtContent = (EditText) findViewById(R.id.edt_content);
		edtSubject = (EditText) findViewById(R.id.edt_subject);
		rlSave = (RelativeLayout) findViewById(R.id.rl_save);
		rlLoading = (RelativeLayout) findViewById(R.id.rl_loading);
	}

	@Override
	public void bindEvent() {
		llBack.setOnClickListener(this);
		// The listener makes the loading overlay clickable, so it consumes taps. onClick has no
		// case for it.
		rlLoading.setOnClickListener(this);
		rlSave.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			myActivity.finish();
			break;
		case R.id.rl_save:
			if(verifyIsValid()){
				// The keyboard is hidden only after validation passes, so it stays open when the
				// user is told to fill in missing fields.
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			    if (imm != null){
			        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			    }
			    rlLoading.setVisibility(View.VISIBLE);
				// Disabling rlSave blocks a second submission until UIHandler restores it after a
				// failure. On success the activity finishes instead.
				rlSave.setClickable(false);
				Map<String,String> params = new HashMap<String, String>();
				params.put("subject", edtSubject.getText().toString());
				params.put("content", edtContent.getText().toString());
				// The token key is always present; it is an empty string when no token is stored.
				if(!StringOperate.isEmpty(GlobalVarUtil.token)){
					params.put("token", GlobalVarUtil.token);
				}else{
					params.put("token", "");
				}
				SaveFeedbackThread thread = new SaveFeedbackThread(params, myHandler);
				thread.start();
			}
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
	
	/**
	 * 验证反馈信息是否完整
	 */
	private boolean verifyIsValid(){
		boolean isValid = true;
		// Both fields must be non-empty. For example, a typed subject with empty content returns
		// false and shows a toast.
		if(StringOperate.isEmpty(edtSubject.getText().toString())||StringOperate.isEmpty(edtContent.getText().toString())){
			isValid = false;
			ViewUtil.showToast(myActivity, "请填写完整的信息");
		}
		return isValid;
	}
	
	class UIHandler extends Handler{
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case GlobalVarUtil.HANDLER_MEDDAGE_SAVE_FEEDBACK_SUCCESSED:
				String resultData = (String) msg.obj;
				SaveFeedbackResult result = new Gson().fromJson(resultData, SaveFeedbackResult.class);
				// Code 0 means success. Any other code re-enables saving, hides the overlay and
				// shows the server message only when it is non-empty.
				if(result.getCode()==0){
					ViewUtil.showShortToast(myContext, "非常感谢您的反馈...");
					myActivity.finish();
				}else{
					rlSave.setClickable(true);
					rlLoading.setVisibility(View.GONE);
					if(!StringOperate.isEmpty(result.getMsg())){
						ViewUtil.showShortToast(myActivity, result.getMsg());
					}
				}
				break;
			case GlobalVarUtil.HANDLER_MEDDAGE_SAVE_FEEDBACK_FAILLED:
				// A thread-level failure restores the same usable state as a non-zero code, so the
				// user can submit again.
				ViewUtil.showShortToast(myActivity, "提交,请重试...");
				rlLoading.setVisibility(View.GONE);
				rlSave.setClickable(true);
				break;
			}
		}
	}
}
