/*
 * Shows a toast with the given text: showToast uses the long duration, showShortToast the short
 * one.
 */
package com.ralsavo.guanjia.util;

import android.content.Context;
import android.widget.Toast;

public class ViewUtil {

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	public static void showShortToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
