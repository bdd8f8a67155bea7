/*
 * Response that adds a check_code string to the code and message.
 */
package com.ralsavo.guanjia.bean;

public class GetSmsCodeResult extends BaseResult
{
	private String check_code;

	public String getCheck_code()
	{
		return check_code;
	}
}
