package com.ralsavo.guanjia.bean;

public class AppUpdateResult
{
	private int code;
	private String msg;
	private String version;
	private String downurl;

	public int getCode()
	{
		return code;
	}

	public String getMsg()
	{
		return msg;
	}

	public String getVersion()
	{
		return version;
	}

	public String getDownurl()
	{
		return downurl;
	}
}
