/*
 * Packs a message code plus payload into an android.os.Message and posts it to a given Handler,
 * with one overload for each payload shape. Each overload takes a Message from the handler's pool
 * and sets what. It then puts any object or view in obj and any extra values in a Bundle under
 * fixed keys. Finally it calls sendToTarget, so the receiver runs later on the Handler's own
 * thread. The receiver must read the same keys the chosen overload wrote.
 */
package com.ralsavo.guanjia.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.io.Serializable;

public class HandlerUtil {
	/**
	 * Keys are showText and percent; obj stays null.
	 */
	public static void sentMessage(Handler handler, int what, String showText,
			int percent) {
		Message msg = handler.obtainMessage();
		msg.what = what;
		Bundle mBundle = new Bundle();
		mBundle.putString("showText", showText);
		mBundle.putInt("percent", percent);
		msg.setData(mBundle);
		msg.sendToTarget();
	}

	/**
	 * With three int arguments this overload wins over the (int, Object) one, so sentMessage(h, 1,
	 * 2, 3) puts 2 under position and 3 under percent, not in obj.
	 */
	public static void sentMessage(Handler handler, int what,
			int productPosition, int percent) {
		Message msg = handler.obtainMessage();
		msg.what = what;
		Bundle mBundle = new Bundle();
		mBundle.putInt("percent", percent);
		mBundle.putInt("position", productPosition);
		msg.setData(mBundle);
		msg.sendToTarget();
	}

	public static void sentMessage(Handler handler, int what, Object obj) {
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.obj = obj;
		msg.sendToTarget();
	}

	/**
	 * The cast throws ClassCastException for data that is not Serializable; null passes through
	 * and is stored as null under MATERIAL.
	 */
	public static void sentMessage(Handler handler, int what, View view,
			Object data) {
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.obj = view;
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("MATERIAL", (Serializable) data);
		msg.setData(mBundle);
		msg.sendToTarget();
	}

	public static void sentMessage(Handler handler, int what, View view,
			Object data, String exReason) {
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.obj = view;
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("MATERIAL", (Serializable) data);
		mBundle.putString("EXREASON", exReason);
		msg.setData(mBundle);
		msg.sendToTarget();
	}

	public static void sentMessage(Handler handler, int what, int position,
			Object date) {
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.obj = date;
		Bundle mBundle = new Bundle();
		mBundle.putInt("position", position);
		msg.setData(mBundle);
		msg.sendToTarget();
	}

	/**
	 * The reason goes under UserException, while the View overloads with data use EXREASON, so
	 * receivers must match the key to the overload used.
	 */
	public static void sentMessage(Handler handler, int what, int position,
			Object date, String exReason) {
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.obj = date;
		Bundle mBundle = new Bundle();
		mBundle.putInt("position", position);
		mBundle.putString("UserException", exReason);
		msg.setData(mBundle);
		msg.sendToTarget();
	}

	public static void sentMessage(Handler handler, int what, int position,
			String exReason, View view) {
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.obj = view;
		Bundle mBundle = new Bundle();
		mBundle.putString("UserException", exReason);
		mBundle.putInt("position", position);
		msg.setData(mBundle);
		msg.sendToTarget();
	}

	/**
	 * Two String arguments pick this overload over (String, Object), so the second string goes to
	 * obj and the first under UserException, not under type.
	 */
	public static void sentMessage(Handler handler, int what, String exReason,
			String id) {
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.obj = id;
		Bundle mBundle = new Bundle();
		mBundle.putString("UserException", exReason);
		msg.setData(mBundle);
		msg.sendToTarget();
	}

	public static void sentMessage(Handler handler, int what, String type,
			Object object) {
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.obj = object;
		Bundle mBundle = new Bundle();
		mBundle.putString("type", type);
		msg.setData(mBundle);
		msg.sendToTarget();
	}

	public static void sentMessage(Handler handler, int what, int position,
			String exReason, String type, View view) {
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.obj = view;
		Bundle mBundle = new Bundle();
		mBundle.putString("UserException", exReason);
		mBundle.putInt("position", position);
		mBundle.putString("type", type);
		msg.setData(mBundle);
		msg.sendToTarget();
	}
}
