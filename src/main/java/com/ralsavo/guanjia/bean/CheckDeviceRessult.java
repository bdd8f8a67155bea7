/*
 * Response with no fields beyond BaseResult's code and message.
 */
package com.ralsavo.guanjia.bean;

public class CheckDeviceRessult extends BaseResult
{
}
