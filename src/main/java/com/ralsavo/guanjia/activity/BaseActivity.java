/*
 * Abstract base for the app's activities: it fixes the screen orientation and stores the base
 * context and the activity itself for subclasses. Subclasses implement initValue and bindEvent and
 * call init, which runs them in that order.
 */
package com.ralsavo.guanjia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

/**
 * activity基类
 */
public abstract  class BaseActivity extends Activity {

	protected Context myContext;
	
	protected Activity myActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		

		// NOSENSOR ignores the device's rotation sensor, so turning the device does not rotate the
		// layout.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		
		//初始化环境
		myContext = getBaseContext();
		
		//初始化activity
		myActivity = this;
	}
	
	/**
	 * --------------以下为子类抽象方法或共同方法--------------
	 */
	
	/**
	 * 初始化值
	 */
	public void init()
	{
		// Values are set before events are bound, so the handlers see initialised state. onCreate
		// does not call init, so each subclass must call it itself.
		this.initValue();
		this.bindEvent();
	}
	
	/**
	 * 初始化值---子类方法
	 */
	public abstract void initValue();
	
	/**
	 * 绑定事件---子类方法
	 */
	public abstract void bindEvent();
	
	/**
	 * This empty override turns search requests on every subclass into a no-op.
	 */
	@Override
	public void startSearch(String initialQuery, boolean selectInitialQuery,
			Bundle appSearchData, boolean globalSearch) {
		
	}
}
