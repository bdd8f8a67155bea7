/*
 * Response with a list of ServiceInfo entries and an integer pageCount.
 */
package com.ralsavo.guanjia.bean;

import java.util.List;

public class GetServiceTypeResult extends BaseResult
{
	private List<ServiceInfo> list;
	private int pageCount;

	public List<ServiceInfo> getList()
	{
		return list;
	}

	public int getPageCount()
	{
		return pageCount;
	}
}
