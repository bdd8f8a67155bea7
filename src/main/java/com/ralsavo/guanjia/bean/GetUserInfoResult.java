/*
 * Response wrapping a UserInfo, named uinfo, alongside the code and message.
 */
package com.ralsavo.guanjia.bean;

public class GetUserInfoResult extends BaseResult
{
	private UserInfo uinfo;

	public UserInfo getUinfo()
	{
		return uinfo;
	}
}
