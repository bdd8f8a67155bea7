/*
 * Adds nothing to BaseResult, so callers read only code and message.
 */
package com.ralsavo.guanjia.bean;

public class ForgotPasswordStep3Result extends BaseResult
{
}
