/*
 * Response carrying only BaseResult's code and message, with no extra fields.
 */
package com.ralsavo.guanjia.bean;

public class RegisterResult extends BaseResult
{
}
