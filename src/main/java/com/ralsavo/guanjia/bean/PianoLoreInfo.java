/*
 * Read-only holder for a content string and a cover string.
 */
package com.ralsavo.guanjia.bean;

public class PianoLoreInfo
{
	private String content;
	private String cover;

	public String getContent()
	{
		return content;
	}

	public String getCover()
	{
		return cover;
	}
}
