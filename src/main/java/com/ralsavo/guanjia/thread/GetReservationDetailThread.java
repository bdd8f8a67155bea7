/*
 * Retrieves the details of one service item on a background thread using a token and an object id,
 * and hands the response to the given handler. Both values are placed in the query string of
 * get_reservation_detail_url. A 200 status passes the body under
 * HANDLER_MEDDAGE_GET_RESERVATION_DETAIL_SUCCESSED. Other statuses and caught exceptions pass an
 * empty string under the matching FAILLED code.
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
 * 获取服务项目详情
 */
public class GetReservationDetailThread extends Thread {
    private Handler myHandler;
    private String token;
    private String objId;
    public GetReservationDetailThread(Handler handler,String token,String objId){
        this.myHandler = handler;
        this.token = token;
        this.objId = objId;
    }

    @Override
    public void run() {
        // The token comes right after the base URL and the id follows as &id=. With token abc and
        // id 5, the request is the base, then abc&id=5.
        HttpGet httpGet = new HttpGet(
                InterfaceUrl.get_reservation_detail_url+this.token+"&id="+this.objId);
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

                // The response text is forwarded as is for the handler to decode.
                HandlerUtil.sentMessage(myHandler, GlobalVarUtil.HANDLER_MEDDAGE_GET_RESERVATION_DETAIL_SUCCESSED, resultData);

            } else {
                HandlerUtil.sentMessage(myHandler, GlobalVarUtil.HANDLER_MEDDAGE_GET_RESERVATION_DETAIL_FAILLED, "");
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            HandlerUtil.sentMessage(myHandler, GlobalVarUtil.HANDLER_MEDDAGE_GET_RESERVATION_DETAIL_FAILLED, "");
        } catch (IOException e) {
            e.printStackTrace();
            HandlerUtil.sentMessage(myHandler, GlobalVarUtil.HANDLER_MEDDAGE_GET_RESERVATION_DETAIL_FAILLED, "");
        } finally {
            // Always executed, so the client created for this run is shut down even when execute
            // throws.
            httpClient.getConnectionManager().shutdown();
        }
    }
}
