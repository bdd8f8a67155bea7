/*
 * Response wrapping one ArticleDetailInfo alongside the code and message.
 */
package com.ralsavo.guanjia.bean;

public class GetArticleDetailResult extends BaseResult
{
	private ArticleDetailInfo info;

	public ArticleDetailInfo getInfo()
	{
		return info;
	}
}
