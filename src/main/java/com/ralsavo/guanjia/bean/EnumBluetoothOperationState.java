/*
 * Holds a single operation kind whose ordinal BluetoothBusiness stores to mark a connect in
 * progress.
 */
package com.ralsavo.guanjia.bean;

public enum EnumBluetoothOperationState
{
    ConnectBluetooth ;
}
