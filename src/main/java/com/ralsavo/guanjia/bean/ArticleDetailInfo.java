/*
 * Read-only title and content for one article's detail.
 */
package com.ralsavo.guanjia.bean;

public class ArticleDetailInfo
{
	private String title;
	private String content;

	public String getTitle()
	{
		return title;
	}

	public String getContent()
	{
		return content;
	}
}
