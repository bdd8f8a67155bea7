package com.ralsavo.guanjia.bean;

public class GetUserInfoResult
{
	private int code;
	private String msg;
	private UserInfo uinfo;

	public int getCode()
	{
		return code;
	}

	public String getMsg()
	{
		return msg;
	}

	public UserInfo getUinfo()
	{
		return uinfo;
	}
}
