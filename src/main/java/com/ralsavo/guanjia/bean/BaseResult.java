/*
 * Holds the code and message fields shared by the response classes, exposed only through getters.
 */
package com.ralsavo.guanjia.bean;

/**
 * 接口应答的公共部分：code为0表示成功，否则msg为原因
 */
public class BaseResult
{
	private int code;
	private String msg;

	public int getCode()
	{
		return code;
	}

	public String getMsg()
	{
		return msg;
	}
}
