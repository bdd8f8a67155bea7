package com.ralsavo.guanjia.bean;

public class GetPianoInfoResult
{
	private int code;
	private String msg;
	private PianoInfo piano;

	public int getCode()
	{
		return code;
	}

	public String getMsg()
	{
		return msg;
	}

	public PianoInfo getPiano()
	{
		return piano;
	}
}
