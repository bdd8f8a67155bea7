/*
 * Once started, posts params to InterfaceUrl.edit_user_info_url through PostThread. The handler
 * receives HANDLER_MEDDAGE_EDIT_USET_INFO_SUCCESSED with the reply body, or the matching FAILLED
 * code with an empty string.
 */
package com.ralsavo.guanjia.thread;

import android.os.Handler;

import com.ralsavo.guanjia.util.GlobalVarUtil;
import com.ralsavo.guanjia.util.InterfaceUrl;

import java.util.Map;

/*
 * 修改用户信息
 */
public class EditUserInfoThread extends PostThread {
	public EditUserInfoThread(Map<String, String> params, Handler handler) {
		super(InterfaceUrl.edit_user_info_url, params, handler, GlobalVarUtil.HANDLER_MEDDAGE_EDIT_USET_INFO_SUCCESSED, GlobalVarUtil.HANDLER_MEDDAGE_EDIT_USET_INFO_FAILLED);
	}
}
