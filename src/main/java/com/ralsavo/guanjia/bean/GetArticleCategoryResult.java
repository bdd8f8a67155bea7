package com.ralsavo.guanjia.bean;

import java.util.List;

public class GetArticleCategoryResult
{
	private int code;
	private String msg;
	private List<ArticleCategoryInfo> list;

	public int getCode()
	{
		return code;
	}

	public String getMsg()
	{
		return msg;
	}

	public List<ArticleCategoryInfo> getList()
	{
		return list;
	}
}
