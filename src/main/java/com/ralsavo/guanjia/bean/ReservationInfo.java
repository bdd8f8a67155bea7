/*
 * Reservation record whose fields are all strings, including status, which ReservationsAdapter
 * maps from "0", "1" or "2" to a label; it is Serializable, so it can travel in the Intent that
 * opens ReservationDetailActivity.
 */
package com.ralsavo.guanjia.bean;

import java.io.Serializable;

public class ReservationInfo implements Serializable
{
	private String id;
	private String type_id;
	private String desc;
	private String status;
	private String realname;
	private String mobile;
	private String address;

	public String getId()
	{
		return id;
	}

	public String getType_id()
	{
		return type_id;
	}

	public String getDesc()
	{
		return desc;
	}

	public String getStatus()
	{
		return status;
	}

	public String getRealname()
	{
		return realname;
	}

	public String getMobile()
	{
		return mobile;
	}

	public String getAddress()
	{
		return address;
	}
}
