/*
 * Edits one reservation text. The starting Intent supplies the initial content and a type value,
 * and the field gets focus and the keyboard shortly after start. Saving returns the same type with
 * the edited text as a RESULT_OK result, while going back returns no result.
 */
package com.ralsavo.guanjia.activity.product;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralsavo.guanjia.LaunchActivity;
import com.ralsavo.guanjia.R;
import com.ralsavo.guanjia.activity.BaseActivity;
import com.ralsavo.guanjia.util.GlobalVarUtil;
import com.ralsavo.guanjia.util.StringOperate;

/**
 * 编辑回顾预约
 */

public class EditReservationActivity extends BaseActivity implements View.OnClickListener{
	private LinearLayout llBack;
	private EditText edtContent;
	private RelativeLayout rlSave;
	private String content,type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if(savedInstanceState==null){
			super.onCreate(savedInstanceState);
			setContentView(R.layout.layout_activity_edit_reservation);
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
		content = this.getIntent().getStringExtra(GlobalVarUtil.INTENT_KET_EDIT_RESERVATION_CONTENT);
		// type is never shown or edited here; it is only echoed back unchanged on save.
		type = this.getIntent().getStringExtra(GlobalVarUtil.INTENT_KET_EDIT_RESERVATION_TYPE);
		llBack = (LinearLayout) findViewById(R.id.ll_back);
		edtContent = (EditText) findViewById(R.id.edt_content);
		rlSave = (RelativeLayout) findViewById(R.id.rl_save);
		if(!StringOperate.isEmpty(content)){
			edtContent.setText(content);
			// The cursor goes to the end of the prefilled text; with no content, the field keeps
			// its layout default.
			edtContent.setSelection(content.length());
		}
		
		// Focus and keyboard are requested 200 ms later through the view's queue rather than
		// directly in initValue; 2 is InputMethodManager.SHOW_FORCED.
		edtContent.postDelayed(new Runnable() {
			public void run() {
				edtContent.requestFocus();
				InputMethodManager inputManager = 
						(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(edtContent, 2);
			}

		}, 200);
	}

	@Override
	public void bindEvent() {
		llBack.setOnClickListener(this);
		rlSave.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		switch (v.getId()) {
		case R.id.ll_back:
			// The keyboard is hidden before finishing in both branches. Back calls no setResult,
			// so the caller gets RESULT_CANCELED.
			if(imm!=null){
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			
			myActivity.finish();
			break;
		case R.id.rl_save:
			if(imm!=null){
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			Intent intent = new Intent();
			intent.putExtra(GlobalVarUtil.INTENT_KET_EDIT_RESERVATION_TYPE, type);
			// The text is read at save time, so an emptied field returns an empty string.
			intent.putExtra(GlobalVarUtil.INTENT_KET_EDIT_RESERVATION_CONTENT, edtContent.getText().toString());
			setResult(RESULT_OK, intent);
			finish();
			break;

		default:
			break;
		}
	}
	
}
