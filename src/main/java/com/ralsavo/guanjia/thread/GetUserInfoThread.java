/*
 * Fetches the current user's information on a background thread by appending a token to
 * get_user_info_url, and returns the outcome to the handler. A 200 status passes the body text
 * with HANDLER_MESSAGE_GET_USER_INFO_SUCCESSED. Any other status, and a caught protocol or I/O
 * exception, passes an empty string with HANDLER_MESSAGE_GET_USER_INFO_FAILLED.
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

public class GetUserInfoThread extends Thread {
    /**
     * Placed directly after the base URL, so the token alone picks whose information is returned.
     */
    private String token;
    private Handler myHandler;
    public GetUserInfoThread(String token,Handler handler){
        this.token = token;
        this.myHandler = handler;
    }
    @Override
    public void run() {
        HttpGet httpGet = new HttpGet(
                InterfaceUrl.get_user_info_url+this.token);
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
                // The response body is forwarded whole and unparsed.
                HandlerUtil.sentMessage(myHandler, GlobalVarUtil.HANDLER_MESSAGE_GET_USER_INFO_SUCCESSED, resultData);
            } else {
                HandlerUtil.sentMessage(myHandler, GlobalVarUtil.HANDLER_MESSAGE_GET_USER_INFO_FAILLED, "");
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            HandlerUtil.sentMessage(myHandler, GlobalVarUtil.HANDLER_MESSAGE_GET_USER_INFO_FAILLED, "");
        } catch (IOException e) {
            e.printStackTrace();
            HandlerUtil.sentMessage(myHandler, GlobalVarUtil.HANDLER_MESSAGE_GET_USER_INFO_FAILLED, "");
        } finally {
            // Always runs, so the connection manager of this run's client is shut down after
            // success or failure.
            httpClient.getConnectionManager().shutdown();
        }
    }
}
