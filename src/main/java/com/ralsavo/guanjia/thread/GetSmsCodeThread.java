/*
 * Asks the server for an SMS verification code for a mobile number with one HTTP GET on its own
 * thread, then reports to the given handler. The number is appended to get_sms_code_url. A 200
 * status passes the body under HANDLER_MESSAGE_GET_SMS_CODE_SUCCESSED. A non-200 status or a
 * caught exception passes an empty string under HANDLER_MESSAGE_GET_SMS_CODE_FAILLED.
 */
package com.ralsavo.guanjia.thread;

import android.os.Handler;

import com.ralsavo.guanjia.util.GlobalVarUtil;
import com.ralsavo.guanjia.util.HandlerUtil;
import com.ralsavo.guanjia.util.InterfaceUrl;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 获取验证码
 *
 */
public class GetSmsCodeThread extends Thread {
    /**
     * Appended as given to the base URL. The constructor takes it before the handler, unlike most
     * other threads here.
     */
    private String phone;
    private Handler myHandler;
    public GetSmsCodeThread(String mobile,Handler handler){
        this.phone = mobile;
        this.myHandler = handler;
    }
    @Override
    public void run() {
        HttpGet httpGet = new HttpGet(
                InterfaceUrl.get_sms_code_url+phone);
        // 实例化HttpClient对象
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {
            // 执行请求获取响应
            HttpResponse httpResponse = httpClient.execute(httpGet);
            // 判断是否请求成功
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                // 获取响应输出数据
                String resultData = EntityUtils.toString(httpResponse
                        .getEntity());
                // A 200 status only means the HTTP call succeeded; any result carried in the body
                // is left to the handler.
                HandlerUtil.sentMessage(myHandler, GlobalVarUtil.HANDLER_MESSAGE_GET_SMS_CODE_SUCCESSED, resultData);
            } else {
                HandlerUtil.sentMessage(myHandler, GlobalVarUtil.HANDLER_MESSAGE_GET_SMS_CODE_FAILLED, "");
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            HandlerUtil.sentMessage(myHandler, GlobalVarUtil.HANDLER_MESSAGE_GET_SMS_CODE_FAILLED, "");
        } catch (IOException e) {
            e.printStackTrace();
            HandlerUtil.sentMessage(myHandler, GlobalVarUtil.HANDLER_MESSAGE_GET_SMS_CODE_FAILLED, "");
        } finally {
            // Runs whether or not the request threw, shutting down the client built for this run.
            httpClient.getConnectionManager().shutdown();
        }
    }
}
