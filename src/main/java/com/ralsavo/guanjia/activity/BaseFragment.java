package com.ralsavo.guanjia.activity;

import android.support.v4.app.Fragment;

/**
 * fragment基类
 */
public class BaseFragment extends Fragment{

	/**
	 * 设置是否是当前页
	 * @param isShow
	 */
	public void setIsShow(boolean isShow)
	{
		
	}
}
