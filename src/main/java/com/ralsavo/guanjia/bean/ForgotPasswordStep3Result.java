package com.ralsavo.guanjia.bean;

public class ForgotPasswordStep3Result
{
	private int code;
	private String msg;

	public int getCode()
	{
		return code;
	}

	public String getMsg()
	{
		return msg;
	}
}
