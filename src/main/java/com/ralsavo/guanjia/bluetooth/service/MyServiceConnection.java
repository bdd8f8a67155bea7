/*
 * Keeps one shared ServiceConnection that takes the BluetoothLeService from its LocalBinder once
 * binding completes. It then broadcasts ACTION_BIND_SERVICE_SUCCESSED through
 * ApplicationUtil.myContext and calls the service's initialize(). Until a connection arrives, and
 * again after a disconnect, getBluetoothLeService returns null, so callers must check for it.
 */
package com.ralsavo.guanjia.bluetooth.service;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ralsavo.guanjia.ApplicationUtil;

public class MyServiceConnection implements ServiceConnection {
    private static MyServiceConnection instance = null;
    public static String ACTION_BIND_SERVICE_SUCCESSED="bind_service_successed";
    /**
     * Creates the instance lazily on the first call; every later call returns that same object.
     */
    public static MyServiceConnection getInstance(){
        if (instance == null){
            instance = new MyServiceConnection();
        }
        return instance;
    }
    private BluetoothLeService mBluetoothLeService = null;
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder service) {
        // The cast works only when the bound service returns a BluetoothLeService.LocalBinder.
        mBluetoothLeService = ((BluetoothLeService.LocalBinder)service).getService();
        Intent intent = new Intent();
        intent.setAction(ACTION_BIND_SERVICE_SUCCESSED);
        ApplicationUtil.myContext.sendBroadcast(intent);
        if (!mBluetoothLeService.initialize()){
            System.out.println("初始化失败");
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        mBluetoothLeService = null;
    }
    public BluetoothLeService getBluetoothLeService(){
        return mBluetoothLeService ;
    }
}
