/*
 * Full-screen splash screen that waits about one second and then opens the login screen. When the
 * timer finishes it starts a location request and launches LoginActivity, then finishes itself so
 * Back from login does not return here. onDestroy cancels the timer so a splash closed early does
 * not trigger that step.
 */
package com.ralsavo.guanjia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Window;
import android.view.WindowManager;

import com.ralsavo.guanjia.activity.login.LoginActivity;
import com.ralsavo.guanjia.util.BaiduLocationUtil;

public class LaunchActivity extends Activity {
    /**
     * activity
     */
    private Activity myActivity;
    private CountDownTimer timer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title feature must be requested before setContentView, or Android throws an
        // exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.layout_activity_launch);

        //activity
        myActivity = this;

        //初始化值
        initValue();
    }

    /**
     * 初始化值
     */
    public void initValue() {
        // The timer runs 1000 ms with a 500 ms tick, so onFinish fires after about one second;
        // onTick does nothing.
        long millisInFuture = 1000;//单位毫秒

        /**
         * 计时器
         */
        timer = new CountDownTimer(millisInFuture,500) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                //定位
                BaiduLocationUtil baidu = new BaiduLocationUtil();
		        // The application context is passed because this activity is finished right after
		        // the request is started.
		        baidu.getBaiduLocation(getApplicationContext());
                /**
                 * login
                 */
                Intent intent = new Intent(myActivity,LoginActivity.class);
                myActivity.startActivity(intent);
                myActivity.finish();
            }
        }.start();
    }

    // Back during the splash destroys it; the timer must not open the login screen afterwards.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }
}
