/*
 * Requests a page of service types on a background thread, using a token and a page number, and
 * sends the raw response to the handler given at construction. On a 200 status, isPage picks
 * between HANDLER_MESSAGE_GET_SERVICE_TYPE_SUCCESSED and the shared HANDLER_MESSAGE_PAGE_REQUEST.
 * Any other status, or a caught ClientProtocolException or IOException, sends
 * HANDLER_MESSAGE_GET_SERVICE_TYPE_FAILLED with an empty string.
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

/*
 * 获取服务类型
 */
public class GetServiceTypeThread extends Thread {
    private Handler myHandler;
    /**
     * True for follow-up pages, so their results arrive under the shared page code.
     */
    private boolean isPage;
    private int page;
    private String token;
    public GetServiceTypeThread(Handler handler,boolean isPage,int page,String token){
        this.myHandler = handler;
        this.isPage = isPage;
        this.page = page;
        this.token = token;
    }
    @Override
    public void run() {
        // The token is appended to get_service_type_url and the page follows &page=. For token abc
        // and page 1, the request is the base, then abc&page=1.
        HttpGet httpGet = new HttpGet(
                InterfaceUrl.get_service_type_url+this.token+"&page="+this.page);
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
                // Only a successful response is split by isPage; failures share one code.
                if (!this.isPage){
                    HandlerUtil.sentMessage(myHandler, GlobalVarUtil.HANDLER_MESSAGE_GET_SERVICE_TYPE_SUCCESSED, resultData);
                }else{
                    HandlerUtil.sentMessage(myHandler, GlobalVarUtil.HANDLER_MESSAGE_PAGE_REQUEST, resultData);
                }

            } else {
                HandlerUtil.sentMessage(myHandler, GlobalVarUtil.HANDLER_MESSAGE_GET_SERVICE_TYPE_FAILLED, "");
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            HandlerUtil.sentMessage(myHandler, GlobalVarUtil.HANDLER_MESSAGE_GET_SERVICE_TYPE_FAILLED, "");
        } catch (IOException e) {
            e.printStackTrace();
            HandlerUtil.sentMessage(myHandler, GlobalVarUtil.HANDLER_MESSAGE_GET_SERVICE_TYPE_FAILLED, "");
        } finally {
            // Executed on every path to release this run's one-off client.
            httpClient.getConnectionManager().shutdown();
        }
    }
}
