/*
 * Base for the request threads: a subclass fixes the URL and two message codes, and run()
 * form-encodes the params map as UTF-8, POSTs it and reports through HandlerUtil.sentMessage.
 * Status 200 sends successCode with the body decoded as UTF-8. Any other status, or an
 * IOException, sends failCode with an empty string. Each run creates its own client.
 */
package com.ralsavo.guanjia.thread;

import android.os.Handler;

import com.ralsavo.guanjia.util.HandlerUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/*
 * 以表单(UTF-8)提交参数，成功返回successCode和结果，失败返回failCode
 */
class PostThread extends Thread {
	private String url;
	private Map<String, String> params;
	private Handler myHandler;
	private int successCode;
	private int failCode;

	/**
	 * Package-private, so only subclasses in this package build one. The stored map is not read
	 * until run() starts.
	 */
	PostThread(String url, Map<String, String> params, Handler handler,
			int successCode, int failCode) {
		this.url = url;
		this.params = params;
		this.myHandler = handler;
		this.successCode = successCode;
		this.failCode = failCode;
	}

	@Override
	public void run() {
		HttpPost httpPost = new HttpPost(url);
		// 实例化HttpClient对象
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
			httpPost.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
			// 执行请求获取响应
			HttpResponse httpResponse = httpClient.execute(httpPost);
			// 判断是否请求成功
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				// 获取响应输出数据
				String resultData = EntityUtils.toString(httpResponse
						.getEntity(), "UTF-8");
				HandlerUtil.sentMessage(myHandler, successCode, resultData);
			} else {
				HandlerUtil.sentMessage(myHandler, failCode, "");
			}
		} catch (IOException e) {
			e.printStackTrace();
			HandlerUtil.sentMessage(myHandler, failCode, "");
		} finally {
			// Runs after success and failure alike, shutting down this run's connection manager.
			httpClient.getConnectionManager().shutdown();
		}
	}
}
