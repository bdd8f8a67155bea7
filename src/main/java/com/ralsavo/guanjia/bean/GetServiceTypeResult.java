package com.ralsavo.guanjia.bean;

import java.util.List;

public class GetServiceTypeResult
{
	private int code;
	private String msg;
	private List<ServiceInfo> list;
	private int pageCount;

	public int getCode()
	{
		return code;
	}

	public String getMsg()
	{
		return msg;
	}

	public List<ServiceInfo> getList()
	{
		return list;
	}

	public int getPageCount()
	{
		return pageCount;
	}
}
