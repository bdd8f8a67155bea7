/*
 * Response wrapping a single ReservationInfo alongside the code and message.
 */
package com.ralsavo.guanjia.bean;

public class GetReservationDetailResult extends BaseResult
{
	private ReservationInfo info;

	public ReservationInfo getInfo()
	{
		return info;
	}
}
