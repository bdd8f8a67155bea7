/*
 * Response wrapping one PianoLoreInfo alongside the code and message.
 */
package com.ralsavo.guanjia.bean;

public class PianoLoreResult extends BaseResult
{
	private PianoLoreInfo info;

	public PianoLoreInfo getInfo()
	{
		return info;
	}
}
