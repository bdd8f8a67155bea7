/*
 * Response holding a list of article categories alongside the code and message.
 */
package com.ralsavo.guanjia.bean;

import java.util.List;

public class GetArticleCategoryResult extends BaseResult
{
	private List<ArticleCategoryInfo> list;

	public List<ArticleCategoryInfo> getList()
	{
		return list;
	}
}
