/*
 * Sends params as a PostThread request to InterfaceUrl.check_device_url once started. The handler
 * then gets HANDLER_CHECK_DEVICE_SUCCESSED with the reply body, or HANDLER_CHECK_DEVICE_FAILLED.
 */
package com.ralsavo.guanjia.thread;

import android.os.Handler;

import com.ralsavo.guanjia.util.GlobalVarUtil;
import com.ralsavo.guanjia.util.InterfaceUrl;

import java.util.Map;

/*
 * 检测电钢琴信息是否匹配
 */
public class CheckDeviceThread extends PostThread {
	public CheckDeviceThread(Map<String, String> params, Handler handler) {
		super(InterfaceUrl.check_device_url, params, handler, GlobalVarUtil.HANDLER_CHECK_DEVICE_SUCCESSED, GlobalVarUtil.HANDLER_CHECK_DEVICE_FAILLED);
	}
}
