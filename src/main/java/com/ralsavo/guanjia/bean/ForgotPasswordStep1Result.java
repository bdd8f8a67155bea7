package com.ralsavo.guanjia.bean;

public class ForgotPasswordStep1Result
{
	private int code;
	private String msg;
	private String check_code;

	public int getCode()
	{
		return code;
	}

	public String getMsg()
	{
		return msg;
	}

	public String getCheck_code()
	{
		return check_code;
	}
}
