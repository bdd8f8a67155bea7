package com.ralsavo.guanjia.bean;

public class PianoLoreResult
{
	private int code;
	private String msg;
	private PianoLoreInfo info;

	public int getCode()
	{
		return code;
	}

	public String getMsg()
	{
		return msg;
	}

	public PianoLoreInfo getInfo()
	{
		return info;
	}
}
