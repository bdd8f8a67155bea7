/*
 * Requests the article category list with one HTTP GET on its own thread and sends the result to
 * the handler passed in. A 200 status forwards the whole body as a string under
 * HANDLER_MEDDAGE_GET_ARTICLE_CATEGORY_SUCCESSED. Other status codes, and a thrown
 * ClientProtocolException or IOException, forward an empty string under the matching FAILLED code.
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
 * 获取文章分类
 */
public class GetArticleCategoryThread extends Thread {
	private Handler myHandler;

	public GetArticleCategoryThread(Handler handler) {
		this.myHandler = handler;
	}

	@Override
	public void run() {
		// The URL is fixed; the handler is the thread's only input.
		HttpGet httpGet = new HttpGet(
				InterfaceUrl.get_article_category_url);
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
				HandlerUtil.sentMessage(myHandler, GlobalVarUtil.HANDLER_MEDDAGE_GET_ARTICLE_CATEGORY_SUCCESSED, resultData);
			} else {
				HandlerUtil.sentMessage(myHandler, GlobalVarUtil.HANDLER_MEDDAGE_GET_ARTICLE_CATEGORY_FAILLED, "");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			HandlerUtil.sentMessage(myHandler, GlobalVarUtil.HANDLER_MEDDAGE_GET_ARTICLE_CATEGORY_FAILLED, "");
		} catch (IOException e) {
			e.printStackTrace();
			HandlerUtil.sentMessage(myHandler, GlobalVarUtil.HANDLER_MEDDAGE_GET_ARTICLE_CATEGORY_FAILLED, "");
		} finally {
			// Runs after success and failure alike, shutting down the connections of this one-off
			// client.
			httpClient.getConnectionManager().shutdown();
		}
	}
}
