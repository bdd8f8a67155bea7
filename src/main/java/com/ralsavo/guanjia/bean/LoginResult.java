/*
 * Response that adds a token string to the base code and message.
 */
package com.ralsavo.guanjia.bean;

public class LoginResult extends BaseResult
{
	private String token;

	public String getToken()
	{
		return token;
	}
}
