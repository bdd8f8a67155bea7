/*
 * Shows one article in full. initValue reads the ArticleInfo extra, sets up the WebView and
 * loading overlay, and starts GetArticleDetailThread with the article id. The thread's reply comes
 * back to UIHandler on the UI thread as a JSON string, which is parsed with Gson. On success,
 * setInfo fills the title and WebView and the loading overlay fades out; on failure, a retry panel
 * is shown, and tapping it runs getDetail again with the same id.
 */
package com.ralsavo.guanjia.activity.service;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ralsavo.guanjia.LaunchActivity;
import com.ralsavo.guanjia.R;
import com.ralsavo.guanjia.activity.BaseActivity;
import com.ralsavo.guanjia.bean.ArticleDetailInfo;
import com.ralsavo.guanjia.bean.ArticleInfo;
import com.ralsavo.guanjia.bean.GetArticleDetailResult;
import com.ralsavo.guanjia.thread.GetArticleDetailThread;
import com.ralsavo.guanjia.util.GlobalVarUtil;
import com.ralsavo.guanjia.util.StringOperate;
import com.ralsavo.guanjia.util.ViewUtil;

public class ArticleDetailActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout llBack;
	private WebView wbDesc;
	private RelativeLayout rlLoading, rlLoadingFailed;
	private TextView tvTilte;

	private UIHandler myHandler = new UIHandler();

	private ArticleInfo article;
	DisplayImageOptions option;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A non-null bundle means the system is recreating this screen, so it is not rebuilt: the
		// activity finishes and relaunches LaunchActivity, and super gets null so no saved view
		// state is restored.
		if (savedInstanceState == null) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.layout_activity_article_detail);
			init();
		} else {
			super.onCreate(null);
			this.finish();
			Intent i = new Intent(this, LaunchActivity.class);
			this.startActivity(i);
		}
	}

	@Override
	public void initValue() {
		// The article id is required; a missing extra or an empty id finishes the activity before
		// any view lookup or fetch happens.
		article = (ArticleInfo) getIntent().getSerializableExtra(GlobalVarUtil.INTENT_KEY_ARTICLE_INFO);

		if (article == null || StringOperate.isEmpty(article.getId())) {
			myActivity.finish();
		} else {
			// White placeholders cover the loading, empty-URI and failed cases, images are cached
			// in memory and on disk, and RGB_565 with in-sample scaling keeps decoded bitmaps
			// small.
			option = new DisplayImageOptions.Builder().showStubImage(R.color.white)
					.showImageForEmptyUri(R.color.white).showImageOnFail(R.color.white).cacheOnDisc().cacheInMemory()
					.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

			llBack = (LinearLayout) findViewById(R.id.ll_back);
			tvTilte = (TextView) findViewById(R.id.tv_article_title);
			wbDesc = (WebView) findViewById(R.id.wb_desc);
			rlLoading = (RelativeLayout) findViewById(R.id.rl_loading);
			rlLoadingFailed = (RelativeLayout) findViewById(R.id.rl_loading_failed);

			WebSettings webSettings = wbDesc.getSettings();
			// JavaScript is enabled so scripts in the article HTML run, and the custom client
			// keeps followed links inside this WebView.
			webSettings.setJavaScriptEnabled(true);
			webSettings.setDefaultTextEncodingName("utf-8");
			webSettings.setLoadsImagesAutomatically(true);
			wbDesc.setWebViewClient(new MyWebViewClient());

			// The overlay stays up until UIHandler handles the success or failure message from
			// getDetail.
			rlLoading.setVisibility(RelativeLayout.VISIBLE);

			getDetail();
		}
	}

	@Override
	public void bindEvent() {
		llBack.setOnClickListener(this);
		rlLoading.setOnClickListener(this);
		rlLoadingFailed.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Taps on rl_loading reach the default branch, so the overlay consumes clicks without
		// doing anything.
		switch (v.getId()) {
			case R.id.ll_back:
				// 返回上一页
				myActivity.finish();
				break;
			case R.id.rl_loading_failed:
				// 按钮点击，隐藏提示和按钮
				rlLoadingFailed.setVisibility(RelativeLayout.GONE);
				rlLoading.setVisibility(RelativeLayout.VISIBLE);
				getDetail();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 获取资讯详情
	 */
	private void getDetail() {
		// The thread reports back to myHandler with the SUCCESSED message, carrying the response
		// JSON in obj, or with the FAILLED message.
		GetArticleDetailThread thread = new GetArticleDetailThread(myHandler, article.getId());
		thread.start();
	}

	private void setInfo(ArticleDetailInfo articleDetailInfo) {
		tvTilte.setText(articleDetailInfo.getTitle());

		// The content is an HTML string rendered inline as UTF-8 rather than fetched from a URL.
		wbDesc.loadDataWithBaseURL(null, articleDetailInfo.getContent(), "text/html", "utf-8", null);
	}

	/**
	 * 刷新UI
	 */
	class UIHandler extends Handler {
		@Override
		public void dispatchMessage(Message msg) {
			// dispatchMessage is overridden instead of handleMessage, and the super call keeps
			// normal callback and handleMessage dispatch working.
			super.dispatchMessage(msg);
			switch (msg.what) {
			// 获取资讯详情返回
				case GlobalVarUtil.HANDLER_MEDDAGE_GET_ARTICLE_DETAIL_SUCCESSED:
					String resultData = (String) msg.obj;

					GetArticleDetailResult result = new Gson().fromJson(resultData, GetArticleDetailResult.class);

					// Code 0 is the only success value; any other code shows the retry panel and
					// toasts the server message if it has one.
					if (result.getCode() == 0) {
						// 给页面填充数据
						setInfo(result.getInfo());

						// 延时淡出"正在加载..."
						rlLoading.postDelayed(new Runnable() {
							@Override
							public void run() {
								// The fade starts 500 ms after the content is set and runs for
								// 1000 ms, while visibility is set to GONE right after the
								// animation is attached.
								AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
								alphaAnimation.setDuration(1000);
								alphaAnimation.start();
								rlLoading.setAnimation(alphaAnimation);
								rlLoading.setVisibility(RelativeLayout.GONE);
							}
						}, 500);
					} else {

						// 显示重新加载提示和按钮
						rlLoadingFailed.setVisibility(RelativeLayout.VISIBLE);
						// 隐藏"正在加载..."
						rlLoading.setVisibility(RelativeLayout.GONE);

						if (!StringOperate.isEmpty(result.getMsg())) {
							ViewUtil.showShortToast(myActivity, result.getMsg());
						}
					}
					break;
				// 获取资讯详情失败
				case GlobalVarUtil.HANDLER_MEDDAGE_GET_ARTICLE_DETAIL_FAILLED:
					// 显示重新加载提示和按钮
					rlLoadingFailed.setVisibility(RelativeLayout.VISIBLE);
					// 隐藏"正在加载..."
					rlLoading.setVisibility(RelativeLayout.GONE);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * 链接在当前WEBVIEW中打开
	 */
	class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true tells the WebView the URL was handled here, so every clicked link
			// loads in this same view.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Any SSL certificate error cancels that load instead of proceeding.
			handler.cancel();
		}

	}
}
