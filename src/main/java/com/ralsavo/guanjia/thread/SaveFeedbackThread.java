/*
 * Posts the params to InterfaceUrl.save_feedback_url via PostThread. The handler receives
 * HANDLER_MEDDAGE_SAVE_FEEDBACK_SUCCESSED with the body on status 200, else the FAILLED code.
 */
package com.ralsavo.guanjia.thread;

import android.os.Handler;

import com.ralsavo.guanjia.util.GlobalVarUtil;
import com.ralsavo.guanjia.util.InterfaceUrl;

import java.util.Map;

/*
 * 提交反馈
 */
public class SaveFeedbackThread extends PostThread {
	public SaveFeedbackThread(Map<String, String> params, Handler handler) {
		super(InterfaceUrl.save_feedback_url, params, handler, GlobalVarUtil.HANDLER_MEDDAGE_SAVE_FEEDBACK_SUCCESSED, GlobalVarUtil.HANDLER_MEDDAGE_SAVE_FEEDBACK_FAILLED);
	}
}
