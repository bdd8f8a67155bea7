package com.ralsavo.guanjia.bean;

import java.util.List;

public class GetReservationResult
{
	private int code;
	private String msg;
	private List<ReservationInfo> list;
	private int pageCount;

	public int getCode()
	{
		return code;
	}

	public String getMsg()
	{
		return msg;
	}

	public List<ReservationInfo> getList()
	{
		return list;
	}

	public int getPageCount()
	{
		return pageCount;
	}
}
