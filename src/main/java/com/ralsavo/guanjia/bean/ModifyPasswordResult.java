package com.ralsavo.guanjia.bean;

public class ModifyPasswordResult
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
