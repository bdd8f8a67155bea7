/*
 * isEmpty treats null as empty. isEmail needs a dotted domain, so a@b fails.
 */
package com.ralsavo.guanjia.util;

public class StringOperate {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isEmail(String str) {
		return str.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	}
}
