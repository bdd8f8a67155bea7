package com.ralsavo.guanjia.thread;

import android.os.Handler;

import com.ralsavo.guanjia.util.InterfaceUrl;

import java.util.Map;

/*
 * 修改用户信息
 */
public class EditUserInfoThread extends PostThread {
	public EditUserInfoThread(Map<String, String> params, Handler handler) {
		super(InterfaceUrl.edit_user_info_url, params, handler, 10027, 10028);
	}
}
