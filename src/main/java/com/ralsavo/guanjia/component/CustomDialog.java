/*
 * Base dialog that inflates the given layout, sets it as the content, then calls initValue and
 * bindEvent, in that order, from its constructor.
 */
package com.ralsavo.guanjia.component;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;

/**
 * 自定义对话框：以给定主题显示布局，子类通过myLayoutView找到控件
 */
public abstract class CustomDialog extends Dialog
{
	protected View myLayoutView;

	public CustomDialog(Activity act, int theme, int layout)
	{
		super(act, theme);
		myLayoutView = LayoutInflater.from(act).inflate(layout, null);
		setContentView(myLayoutView);
		// These hooks run inside this constructor, before subclass field initializers have run.
		initValue();
		bindEvent();
	}

	public abstract void initValue();

	public abstract void bindEvent();

	/**
	 * 子类按钮的点击监听：遮住Dialog继承来的DialogInterface.OnClickListener
	 */
	public interface OnClickListener extends View.OnClickListener
	{
	}
}
