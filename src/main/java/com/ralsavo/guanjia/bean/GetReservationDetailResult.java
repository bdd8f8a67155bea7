package com.ralsavo.guanjia.bean;

public class GetReservationDetailResult
{
	private int code;
	private String msg;
	private ReservationInfo info;

	public int getCode()
	{
		return code;
	}

	public String getMsg()
	{
		return msg;
	}

	public ReservationInfo getInfo()
	{
		return info;
	}
}
