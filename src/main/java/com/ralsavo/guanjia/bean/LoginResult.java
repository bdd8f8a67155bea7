package com.ralsavo.guanjia.bean;

public class LoginResult
{
	private int code;
	private String msg;
	private String token;

	public int getCode()
	{
		return code;
	}

	public String getMsg()
	{
		return msg;
	}

	public String getToken()
	{
		return token;
	}
}
