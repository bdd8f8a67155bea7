/*
 * Response with a list of ArticleInfo entries and an integer pageCount for paging.
 */
package com.ralsavo.guanjia.bean;

import java.util.List;

public class GetArticleResult extends BaseResult
{
	private List<ArticleInfo> list;
	private int pageCount;

	public List<ArticleInfo> getList()
	{
		return list;
	}

	public int getPageCount()
	{
		return pageCount;
	}
}
