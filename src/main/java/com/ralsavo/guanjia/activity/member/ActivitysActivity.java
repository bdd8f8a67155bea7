/*
 * Shows a pull-to-refresh list of articles from a single category. Half a second after start, a
 * category request runs; its reply yields objId, the id of the category with a fixed title, and
 * the first page of that category's articles is then requested. Pull-down reloads page 0, or
 * repeats the category request if objId is empty; pull-up requests the next page. Replies arrive
 * on UIHandler, where bindData replaces or appends rows and isLoadingFinish uses the page count to
 * switch pull-up and the footer on or off. pagerIndex and isPagerSearch are shared by the refresh
 * listener and the handler; a failed page request steps the index back.
 */
package com.ralsavo.guanjia.activity.member;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralsavo.guanjia.LaunchActivity;
import com.ralsavo.guanjia.R;
import com.ralsavo.guanjia.activity.BaseActivity;
import com.ralsavo.guanjia.adapter.ActivitysAdapter;
import com.ralsavo.guanjia.bean.ArticleCategoryInfo;
import com.ralsavo.guanjia.bean.ArticleInfo;
import com.ralsavo.guanjia.bean.GetArticleCategoryResult;
import com.ralsavo.guanjia.bean.GetArticleResult;
import com.ralsavo.guanjia.component.refreash.PullToRefreshBase;
import com.ralsavo.guanjia.component.refreash.PullToRefreshListView;
import com.ralsavo.guanjia.thread.GetArticleCategoryThread;
import com.ralsavo.guanjia.thread.GetArticleThread;
import com.ralsavo.guanjia.util.AnimationUnit;
import com.ralsavo.guanjia.util.GlobalVarUtil;
import com.ralsavo.guanjia.util.StringOperate;
import com.ralsavo.guanjia.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivitysActivity extends BaseActivity implements View.OnClickListener {

	/*header and list footer*/
	private LinearLayout llBack;
	/**
	 * The footer is inflated once and then added to or removed from the list to show an
	 * end-of-list or empty message.
	 */
	private ProgressBar footProgressBar;
	private TextView footTextview;
	private LinearLayout footView;
	private LayoutInflater inflater_foot;
	
	/*content*/
	private PullToRefreshListView myListView;
	private RelativeLayout rlLoading;

	private ActivitysAdapter myAdapter;
	
	/**
	 * The zero-based page most recently requested. Pull-up raises it before sending the request,
	 * and failures lower it again.
	 */
	private int pagerIndex = 0;
	/**
	 * True when the latest article request is a pull-up. The handler reads it to decide between
	 * appending and replacing.
	 */
	private boolean isPagerSearch = false;
	private UIHandler myHandler = new UIHandler();
	/**
	 * Holds the first page's list itself; later pages are added to that same list.
	 */
	private List<ArticleInfo> myList = new ArrayList<ArticleInfo>();
	
	/**
	 * Null until a category reply finds the matching title. Its emptiness decides what a pull-down
	 * requests.
	 */
	private String objId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A restored instance closes itself and reopens the launch screen instead of rebuilding.
		if (savedInstanceState == null) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.layout_activity_activitys);
			init();
		} else {
			super.onCreate(null);
			this.finish();
			Intent intent = new Intent(this, LaunchActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void initValue() {
		/*header*/
		llBack = (LinearLayout) findViewById(R.id.ll_back);
		
		/*content*/
		myListView = (PullToRefreshListView) findViewById(R.id.lv_content);
		rlLoading = (RelativeLayout) findViewById(R.id.rl_loading);
		
		// The list starts with pull-down only; isLoadingFinish turns on pull-up when more pages
		// remain.
		myListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		inflater_foot = LayoutInflater.from(myActivity);
		// Inflated with no parent, so nothing is shown until it is added as a list footer.
		footView = (LinearLayout) inflater_foot.inflate(R.layout.layout_list_foot, null);
		footTextview = (TextView) footView.findViewById(R.id.foot_tipsTextView);
		footProgressBar = (ProgressBar) footView.findViewById(R.id.foot_progressBar);
		
		AnimationUnit.downShowLoading(rlLoading);
		// The category request is sent through a message delayed by 500 ms, while the loading
		// overlay is showing.
		myHandler.sendEmptyMessageDelayed(GlobalVarUtil.HANDLER_MESSAGE_DELAYED, 500);
	}

	@Override
	public void bindEvent() {
		llBack.setOnClickListener(this);
		myListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down resets to page 0 and removes the footer, so the next reply rebuilds
				// the list from scratch.
				if(!StringOperate.isEmpty(objId)){
					myListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					myListView.getRefreshableView().removeFooterView(footView);
					pagerIndex = 0;
					isPagerSearch = false;
					getArticle(isPagerSearch, pagerIndex);
				}else{
					getArticleCategory();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The index is raised before the request; both the failure case and the
				// non-zero-code case in the handler undo the increment.
				pagerIndex++;
				isPagerSearch = true;
				getArticle(isPagerSearch, pagerIndex);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			myActivity.finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 获取文章的分类列表
	 * */
	private void getArticleCategory(){
		GetArticleCategoryThread th =  new GetArticleCategoryThread(myHandler);
		th.start();
	}
	
	/**
	 * 获取文章列表
	 * */
	private void getArticle(boolean show, int position){
		// The objId at the time of the call is passed along with the paging flag and page number.
		GetArticleThread th = new GetArticleThread(myHandler, show, position, objId);
		th.start();
	}
	
	/**
	 * 在文章类别中获取标题为活动的object id
	 * */
	private String getObjId(List<ArticleCategoryInfo> list){
		// Returns the id of the first category whose title matches exactly, or null if none
		// matches or the list is empty.
		String objId = null;
		for(int i = 0; i < list.size(); i++){
			if(list.get(i).getTitle().equals("活动")){
				objId = list.get(i).getId();
				break;
			}
		}
		return objId;
	}
	
	/**
	 * 绑定数据
	 * */
	private void bindData(List<ArticleInfo> list, boolean isPageSearch){
		// A non-null list is appended or replaces the rows. A null list leaves the rows unchanged
		// and shows the footer with the end or empty message.
		if(list != null){
			if(isPageSearch){
				myList.addAll(list);
				myAdapter.update(myList);
			}else{
				myList = list;
				myListView.onRefreshComplete();
				// Each first-page result gets a new adapter; later pages update this adapter
				// instead.
				myAdapter = new ActivitysAdapter(myActivity, myList);
				myListView.setAdapter(myAdapter);
			}
		}else{
			stopRefresh();
			myListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			if (isPageSearch) {
				footTextview.setText("没有更多了");
			} else {
				footTextview.setText("暂无内容");
			}
			footProgressBar.setVisibility(View.GONE);
			myListView.getRefreshableView().addFooterView(footView);
		}
	}
	
	private void isLoadingFinish(int pagerCount) {
		// A difference of at most 1 means the current page is the last one. For example, with
		// pageCount 3, pagerIndex 2 gives 1, so the list ends; pagerIndex 1 gives 2, so BOTH mode
		// allows pull-up.
		if ((pagerCount - pagerIndex) <= 1) {
			myListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			if (myList.size() > 0) {
				footTextview.setText("没有更多了");
			} else {
				footTextview.setText("暂无内容");
			}
			footProgressBar.setVisibility(View.GONE);
			// A null list has had the footer added by bindData already, so it is taken off first.
			myListView.getRefreshableView().removeFooterView(footView);
			myListView.getRefreshableView().addFooterView(footView);
		} else {
			myListView.setMode(PullToRefreshBase.Mode.BOTH);
			myListView.getRefreshableView().removeFooterView(footView);
		}
	}
	
	protected void stopRefresh() {
		myListView.onRefreshComplete();
	}
	
	class UIHandler extends Handler {
		public void dispatchMessage(Message msg) {
			// The base dispatch runs first, then the switch acts on the reply type, with JSON in
			// obj.
			super.dispatchMessage(msg);
			switch (msg.what) {
			case GlobalVarUtil.HANDLER_MESSAGE_DELAYED:
				getArticleCategory();
				break;
			case GlobalVarUtil.HANDLER_MEDDAGE_GET_ARTICLE_CATEGORY_SUCCESSED:
				stopRefresh();
				String categoryJsonStr = (String) msg.obj;
				GetArticleCategoryResult categoryResult = new Gson().fromJson(categoryJsonStr, GetArticleCategoryResult.class);
				// With code 0 and a matching category, page 0 is requested as a fresh load and the
				// overlay stays until the article reply. Without a match, the overlay is hidden
				// and a retry toast is shown.
				if (categoryResult.getCode() == 0) {
					objId = getObjId(categoryResult.getList());
					if(!StringOperate.isEmpty(objId)){
						getArticle(false, 0);
					}else{
						if(rlLoading.getVisibility() == View.VISIBLE){
							AnimationUnit.upHideLoading(rlLoading);
							rlLoading.setVisibility(View.GONE);
						}
						ViewUtil.showShortToast(myActivity, "加载失败，请重试...");
					}
				} else {
					if(rlLoading.getVisibility() == View.VISIBLE){
						AnimationUnit.upHideLoading(rlLoading);
						rlLoading.setVisibility(View.GONE);
					}
					if(!StringOperate.isEmpty(categoryResult.getMsg())){
						ViewUtil.showShortToast(myActivity, categoryResult.getMsg());
					}
				}
				break;
			case GlobalVarUtil.HANDLER_MEDDAGE_GET_ARTICLE_FAILLED:
				stopRefresh();
				// Stepping the index back lets the next pull-up ask for the same page again.
				if(isPagerSearch){
					pagerIndex--;
				}
				if(rlLoading.getVisibility() == View.VISIBLE){
					AnimationUnit.upHideLoading(rlLoading);
					rlLoading.setVisibility(View.GONE);
				}
				ViewUtil.showShortToast(myActivity, "获取类型失败，请重试...");
				break;
			case GlobalVarUtil.HANDLER_MESSAGE_PAGE_REQUEST:
				stopRefresh();
				String jsonResult = (String) msg.obj;
				GetArticleResult pagedResult = new Gson().fromJson(jsonResult,
						GetArticleResult.class);
				// This reply follows isPagerSearch, so it either appends a later page or replaces
				// the list after a pull-down.
				if (pagedResult.getCode() == 0) {
					bindData(pagedResult.getList(), isPagerSearch);
					isLoadingFinish(pagedResult.getPageCount());
				} else {
					if(!StringOperate.isEmpty(pagedResult.getMsg())){
						ViewUtil.showShortToast(myActivity, pagedResult.getMsg());
					}
					// The page index is stepped back with or without a message from the server.
					if(isPagerSearch){
						pagerIndex--;
					}
				}
				break;
			case GlobalVarUtil.HANDLER_MEDDAGE_GET_ARTICLE_SUCCESSED:
				if(rlLoading.getVisibility() == View.VISIBLE){
					AnimationUnit.upHideLoading(rlLoading);
					rlLoading.setVisibility(View.GONE);
				}
				stopRefresh();
				String firstPageJson = (String) msg.obj;
				GetArticleResult firstPageResult = new Gson().fromJson(firstPageJson,
						GetArticleResult.class);
				if (firstPageResult.getCode() == 0) {
					// This reply always replaces the rows and hides the overlay, whatever
					// isPagerSearch holds.
					bindData(firstPageResult.getList(), false);
					isLoadingFinish(firstPageResult.getPageCount());
				} else {
					if(!StringOperate.isEmpty(firstPageResult.getMsg())){
						ViewUtil.showShortToast(myActivity, firstPageResult.getMsg());
					}
				}
				break;
			case GlobalVarUtil.HANDLER_MEDDAGE_GET_ARTICLE_CATEGORY_FAILLED:
				// Clears the refresh spinner and the overlay so that the user can pull down to
				// retry.
				stopRefresh();
				if(rlLoading.getVisibility() == View.VISIBLE){
					AnimationUnit.upHideLoading(rlLoading);
					rlLoading.setVisibility(View.GONE);
				}
				ViewUtil.showShortToast(myActivity, "加载失败，请重试...");
				break;
			default:
				break;
			}
		}
	}

}
