/*
 * Service type entry with read-only id, theme and type, plus a choose flag that, unlike those
 * fields, has a setter; it is Serializable.
 */
package com.ralsavo.guanjia.bean;

import java.io.Serializable;

public class ServiceInfo implements Serializable
{
	private String id;
	private String theme;
	private String type;
	private boolean choose;

	public String getId()
	{
		return id;
	}

	public String getTheme()
	{
		return theme;
	}

	public String getType()
	{
		return type;
	}

	public boolean isChoose()
	{
		return choose;
	}

	public void setChoose(boolean choose)
	{
		this.choose = choose;
	}
}
