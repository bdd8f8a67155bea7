/*
 * Article list entry; it is Serializable, so adapters can pass it in Intent extras.
 */
package com.ralsavo.guanjia.bean;

import java.io.Serializable;

public class ArticleInfo implements Serializable
{
	private String id;
	private String title;

	public String getId()
	{
		return id;
	}

	public String getTitle()
	{
		return title;
	}
}
