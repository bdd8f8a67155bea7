/*
 * Has no fields beyond BaseResult's code and message.
 */
package com.ralsavo.guanjia.bean;

public class ReservationApplyResult extends BaseResult
{
}
