/*
 * Category entry with a string id and title, both read-only.
 */
package com.ralsavo.guanjia.bean;

public class ArticleCategoryInfo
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
