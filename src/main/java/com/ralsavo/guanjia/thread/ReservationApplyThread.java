/*
 * Submits params as a UTF-8 form to InterfaceUrl.reservation_apply_url on its own thread. The
 * reply comes back to the handler under the reservation-apply success or failure code.
 */
package com.ralsavo.guanjia.thread;

import android.os.Handler;

import com.ralsavo.guanjia.util.GlobalVarUtil;
import com.ralsavo.guanjia.util.InterfaceUrl;

import java.util.Map;

/*
 * 申请预约
 */
public class ReservationApplyThread extends PostThread {
	public ReservationApplyThread(Map<String, String> params, Handler handler) {
		super(InterfaceUrl.reservation_apply_url, params, handler, GlobalVarUtil.HANDLER_MESSAGE_RESERVATION_APPLY_SUCCESSED, GlobalVarUtil.HANDLER_MESSAGE_RESERVATION_APPLY_FAILLED);
	}
}
