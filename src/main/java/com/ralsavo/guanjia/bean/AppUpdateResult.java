/*
 * Response that adds a version string and a download URL to BaseResult's code and message.
 */
package com.ralsavo.guanjia.bean;

public class AppUpdateResult extends BaseResult
{
	private String version;
	private String downurl;

	public String getVersion()
	{
		return version;
	}

	public String getDownurl()
	{
		return downurl;
	}
}
