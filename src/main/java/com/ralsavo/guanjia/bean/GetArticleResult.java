package com.ralsavo.guanjia.bean;

import java.util.List;

public class GetArticleResult
{
	private int code;
	private String msg;
	private List<ArticleInfo> list;
	private int pageCount;

	public int getCode()
	{
		return code;
	}

	public String getMsg()
	{
		return msg;
	}

	public List<ArticleInfo> getList()
	{
		return list;
	}

	public int getPageCount()
	{
		return pageCount;
	}
}
