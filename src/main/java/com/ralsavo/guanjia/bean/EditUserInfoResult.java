/*
 * Response whose only content is BaseResult's code and message.
 */
package com.ralsavo.guanjia.bean;

public class EditUserInfoResult extends BaseResult
{
}
