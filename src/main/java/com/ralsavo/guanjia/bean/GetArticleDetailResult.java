package com.ralsavo.guanjia.bean;

public class GetArticleDetailResult
{
	private int code;
	private String msg;
	private ArticleDetailInfo info;

	public int getCode()
	{
		return code;
	}

	public String getMsg()
	{
		return msg;
	}

	public ArticleDetailInfo getInfo()
	{
		return info;
	}
}
