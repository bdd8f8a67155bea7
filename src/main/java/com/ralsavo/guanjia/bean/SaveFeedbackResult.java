/*
 * Response carrying only BaseResult's code and message.
 */
package com.ralsavo.guanjia.bean;

public class SaveFeedbackResult extends BaseResult
{
}
