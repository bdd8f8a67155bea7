/*
 * Response wrapping one PianoInfo alongside the base code and message.
 */
package com.ralsavo.guanjia.bean;

public class GetPianoInfoResult extends BaseResult
{
	private PianoInfo piano;

	public PianoInfo getPiano()
	{
		return piano;
	}
}
