package com.ralsavo.guanjia.bean;

public class ReservationApplyResult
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
