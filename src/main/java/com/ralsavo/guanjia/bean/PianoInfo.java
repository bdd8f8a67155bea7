/*
 * Piano record with a number and writable_times, both held as strings.
 */
package com.ralsavo.guanjia.bean;

public class PianoInfo
{
	private String number;
	private String writable_times;

	public String getNumber()
	{
		return number;
	}

	public String getWritable_times()
	{
		return writable_times;
	}
}
