/*
 * The constructor stores objId in the arguments, and onAttach reads it back from there.
 * onCreateView inflates the layout and init wires up the list, the footer and the loading overlay,
 * then queues a delayed message that triggers the first fetch. pagerIndex and isPagerSearch are
 * shared state between the refresh listener and UIHandler: the listener sets them before each
 * request. The handler uses isPagerSearch to choose between appending and replacing, and to roll
 * pagerIndex back after a failed page fetch. isLoadingFinish compares pagerIndex with the server's
 * page count to switch pull-up on or off and to show the footer text.
 */
package com.ralsavo.guanjia.activity.service;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralsavo.guanjia.R;
import com.ralsavo.guanjia.adapter.ArticlesAdapter;
import com.ralsavo.guanjia.bean.ArticleInfo;
import com.ralsavo.guanjia.bean.GetArticleResult;
import com.ralsavo.guanjia.component.refreash.PullToRefreshBase;
import com.ralsavo.guanjia.component.refreash.PullToRefreshListView;
import com.ralsavo.guanjia.thread.GetArticleThread;
import com.ralsavo.guanjia.util.AnimationUnit;
import com.ralsavo.guanjia.util.GlobalVarUtil;
import com.ralsavo.guanjia.util.StringOperate;
import com.ralsavo.guanjia.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged article list for one objId. A pull from the top reloads page 0, and a pull from the bottom
 * fetches the next page. The request threads report back through UIHandler.
 */
public class ArticleFragment extends Fragment {

	private Activity myActivity;
	private View view;

	private String objId;
	// 页数
	private int pagerIndex = 0;
	// 是否后台分页搜索
	private boolean isPagerSearch = false;

	// 结果列表
	private List<ArticleInfo> myList = new ArrayList<ArticleInfo>();
	private ArticlesAdapter myAdapter;

	private PullToRefreshListView myListView;
	private RelativeLayout rlLoading;
	private UIHandler myHandler = new UIHandler();

	// 加载更多
	private LinearLayout footView;
	private TextView footTextview;
	private ProgressBar footProgressBar;
	private LayoutInflater inflater_foot;

	/**
	 * A fragment the system recreates goes through the no-argument constructor; its objId comes
	 * back from the arguments in onAttach.
	 */
	public ArticleFragment() {
	}

	public ArticleFragment(String id) {
		this.objId = id;
		Bundle args = new Bundle();
		args.putString("objId", id);
		setArguments(args);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.myActivity = activity;
		// objId is reread from the arguments on every attach, so it overrides whatever the
		// constructor set.
		this.objId = getArguments().getString("objId");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.layout_fragment_article, container, false);

		init();

		return view;
	}

	private void init() {
		myListView = (PullToRefreshListView) view.findViewById(R.id.lv_content);
		rlLoading = (RelativeLayout) view.findViewById(R.id.rl_loading);

		// Only pull-down is allowed at first; isLoadingFinish turns on pull-up once the page count
		// shows more pages exist.
		myListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		inflater_foot = LayoutInflater.from(myActivity);
		// The footer is inflated once and then added to or removed from the ListView as the
		// end-of-list state changes.
		footView = (LinearLayout) inflater_foot.inflate(R.layout.layout_list_foot, null);
		footTextview = (TextView) footView.findViewById(R.id.foot_tipsTextView);
		footProgressBar = (ProgressBar) footView.findViewById(R.id.foot_progressBar);

		// 显示loading
		AnimationUnit.downShowLoading(rlLoading);

		// 第一次进入,延时自动获取列表
		myHandler.sendEmptyMessageDelayed(GlobalVarUtil.HANDLER_MESSAGE_DELAYED, 500);

		/**
		 * 下拉刷新最新数据，上拉加载更多
		 */
		myListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				myListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

				// The end-of-list footer is removed, and pull-up is disabled until the fresh
				// response's page count is checked.
				myListView.getRefreshableView().removeFooterView(footView);
				// 加载最新数据
				pagerIndex = 0;
				isPagerSearch = false;
				getArticle(isPagerSearch, pagerIndex);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 加载更多数据
				pagerIndex++;
				isPagerSearch = true;
				getArticle(isPagerSearch, pagerIndex);
			}
		});
	}

	/**
	 * 获取文章列表
	 */
	private void getArticle(boolean isPagerSearch, int pagerIndex) {
		GetArticleThread thread = new GetArticleThread(myHandler, isPagerSearch, pagerIndex, objId);
		thread.start();
	}

	/**
	 * 获取文章后绑定数据
	 * 
	 * @param currentList
	 * @param isPageSearch
	 */
	private void bindData(List<ArticleInfo> currentList, boolean isPageSearch) {
		// A null list ends refreshing, disables pull-up and shows the footer with the no-more text
		// for paging or the empty text for a refresh.
		if (currentList != null) {
			if (isPageSearch) {
				myList.addAll(currentList);
				// The adapter gets the same list it already holds, now extended.
				myAdapter.update(myList);
			} else {
				// The returned list itself becomes myList, so later page appends go into it, and a
				// fresh adapter is attached.
				myList = currentList;
				// 告诉刷新控件，数据刷新完毕了
				myListView.onRefreshComplete();
				// 设置adapter
				myAdapter = new ArticlesAdapter(myActivity, myList);
				myListView.setAdapter(myAdapter);
			}
		} else {
			// 停止刷新，并改变刷新模式
			stopRefresh();
			myListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

			if (isPageSearch) {
				footTextview.setText("没有更多了");
			} else {
				footTextview.setText("暂无内容");
			}

			footProgressBar.setVisibility(ProgressBar.GONE);
			// 注意顺序
			myListView.getRefreshableView().addFooterView(footView);
		}
	}

	private void isLoadingFinish(int pagerCount) {
		// For example, with pageCount 3, pagerIndex 0 or 1 leaves more pages (3-1 = 2 > 1), so
		// both pulls are enabled; at pagerIndex 2 the difference is 1 and the end footer is shown.
		// A pageCount of 0 or 1 ends the list at page 0.
		if ((pagerCount - pagerIndex) <= 1) {

			myListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			if (myList.size() > 0) {
				footTextview.setText("没有更多了");
			} else {
				footTextview.setText("暂无内容");
			}

			footProgressBar.setVisibility(ProgressBar.GONE);
			// 注意顺序
			// A null list has had the footer added by bindData already, so it is taken off first.
			myListView.getRefreshableView().removeFooterView(footView);
			// Removing first keeps the footer from being added twice.
			myListView.getRefreshableView().addFooterView(footView);
		} else {
			// 设置可以下拉刷新&上拉加载
			myListView.setMode(PullToRefreshBase.Mode.BOTH);
			// While more pages remain, the footer is removed so the pull-up indicator sits at the
			// bottom of the list.
			myListView.getRefreshableView().removeFooterView(footView);
		}
	}

	/**
	 * 停止刷新
	 */
	protected void stopRefresh() {
		myListView.onRefreshComplete();
	}

	/**
	 * 消息机制
	 */
	class UIHandler extends Handler {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			// 自动获取列表
				case GlobalVarUtil.HANDLER_MESSAGE_DELAYED:
					pagerIndex = 0;
					isPagerSearch = false;
					getArticle(false, 0);
					break;
				// 获取文章返回结果
				case GlobalVarUtil.HANDLER_MEDDAGE_GET_ARTICLE_SUCCESSED:
					// The loading overlay is hidden only on the first result that finds it still
					// visible.
					if (rlLoading.getVisibility() == RelativeLayout.VISIBLE) {
						// 隐藏loading
						AnimationUnit.upHideLoading(rlLoading);
						rlLoading.setVisibility(RelativeLayout.GONE);
					}

					// 停止刷新
					stopRefresh();

					String resultData = (String) msg.obj;

					GetArticleResult result = new Gson().fromJson(resultData, GetArticleResult.class);

					// This branch always binds as a replacement, whatever isPagerSearch holds.
					if (result.getCode() == 0) {
						// 绑定数据
						bindData(result.getList(), false);
						// 判断何时全部加载完毕
						isLoadingFinish(result.getPageCount());
					} else {
						if (!StringOperate.isEmpty(result.getMsg())) {
							ViewUtil.showShortToast(myActivity, result.getMsg());
						}
					}
					break;
				// 获取文章失败
				case GlobalVarUtil.HANDLER_MEDDAGE_GET_ARTICLE_FAILLED:
					// 停止刷新
					stopRefresh();

					// Rolling back after a failed pull-up means the next pull-up asks for the same
					// page again.
					if (isPagerSearch) {
						pagerIndex--;
					}

					if (rlLoading.getVisibility() == RelativeLayout.VISIBLE) {
						// 隐藏loading
						AnimationUnit.upHideLoading(rlLoading);
						rlLoading.setVisibility(RelativeLayout.GONE);
					}
					ViewUtil.showShortToast(myActivity, "获取类型失败，请重试...");
					break;
				// 刷新或分页获取文章返回结果
				case GlobalVarUtil.HANDLER_MESSAGE_PAGE_REQUEST:
					// 停止刷新
					stopRefresh();

					String pagedData = (String) msg.obj;

					GetArticleResult pagedResult = new Gson().fromJson(pagedData, GetArticleResult.class);

					// A non-zero code is treated like a failure, so a failed pull-up also restores
					// the previous pagerIndex.
					if (pagedResult.getCode() == 0) {
						// 绑定数据
						bindData(pagedResult.getList(), isPagerSearch);
						// 判断何时全部加载完毕
						isLoadingFinish(pagedResult.getPageCount());
					} else {
						if (!StringOperate.isEmpty(pagedResult.getMsg())) {
							ViewUtil.showShortToast(myActivity, pagedResult.getMsg());
						}
						if (isPagerSearch) {
							pagerIndex--;
						}
					}
					break;
				default:
					break;
			}
		}
	}

}
