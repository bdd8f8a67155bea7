/*
 * Response with a list of ReservationInfo entries and an integer pageCount.
 */
package com.ralsavo.guanjia.bean;

import java.util.List;

public class GetReservationResult extends BaseResult
{
	private List<ReservationInfo> list;
	private int pageCount;

	public List<ReservationInfo> getList()
	{
		return list;
	}

	public int getPageCount()
	{
		return pageCount;
	}
}
