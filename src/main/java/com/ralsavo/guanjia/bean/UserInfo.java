/*
 * User profile fields: realname, email and address have setters, while mobile has only a getter,
 * so code can change the first three on an existing object but not mobile.
 */
package com.ralsavo.guanjia.bean;

public class UserInfo
{
	private String realname;
	private String mobile;
	private String email;
	private String address;

	public String getRealname()
	{
		return realname;
	}

	public void setRealname(String realname)
	{
		this.realname = realname;
	}

	public String getMobile()
	{
		return mobile;
	}

	public String getEmail()
	{
		return email;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	public String getAddress()
	{
		return address;
	}

	public void setAddress(String address)
	{
		this.address = address;
	}
}
