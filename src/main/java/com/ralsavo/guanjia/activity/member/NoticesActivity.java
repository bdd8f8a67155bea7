/*
 * Shows help articles in a pull-to-refresh list, which takes two requests. First the article
 * categories are fetched and the category whose title equals a fixed string is picked out. Its id,
 * objId, is then used to fetch that category's articles page by page. Both kinds of thread report
 * back through UIHandler with message codes and JSON strings that Gson parses. Paging uses
 * pagerIndex and isPagerSearch, which the pull listeners and the handler share. A pull-down
 * reloads the articles when objId is known, and otherwise repeats the category lookup.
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
import com.ralsavo.guanjia.adapter.NoticesAdapter;
import com.ralsavo.guanjia.bean.ArticleCategoryInfo;
import com.ralsavo.guanjia.bean.ArticleInfo;
import com.ralsavo.guanjia.bean.GetArticleCategoryResult;
import com.ralsavo.guanjia.bean.GetArticleResult;
import com.ralsavo.guanjia.component.refreash.PullToRefreshBase;
import com.ralsavo.guanjia.component.refreash.PullToRefreshBase.Mode;
import com.ralsavo.guanjia.component.refreash.PullToRefreshBase.OnRefreshListener2;
import com.ralsavo.guanjia.component.refreash.PullToRefreshListView;
import com.ralsavo.guanjia.thread.GetArticleCategoryThread;
import com.ralsavo.guanjia.thread.GetArticleThread;
import com.ralsavo.guanjia.util.AnimationUnit;
import com.ralsavo.guanjia.util.GlobalVarUtil;
import com.ralsavo.guanjia.util.StringOperate;
import com.ralsavo.guanjia.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 帮助信息列表
 */
public class NoticesActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout llBack;

    private PullToRefreshListView myListView;
    private NoticesAdapter myAdapter;
    private RelativeLayout rlLoading;

    /**
     * Zero-based number of the last article page requested. It is raised before a pull-up and
     * lowered when that request fails.
     */
    private int pagerIndex = 0;
    /**
     * True while the pending article request is a next-page load, so the reply is appended.
     */
    private boolean isPagerSearch = false;
    private UIHandler myHandler = new UIHandler();

    private LayoutInflater inflater_foot;
    private LinearLayout footView;
    private TextView footTextview;
    private ProgressBar footProgressBar;

    /**
     * Id of the help category. It is null until a category reply supplies it, and every article
     * request sends it.
     */
    private String objId;
    /**
     * Backing list for the adapter. A refresh replaces it and a page load appends to it.
     */
    private List<ArticleInfo> myList = new ArrayList<ArticleInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // When the activity is recreated from saved state, it finishes and opens LaunchActivity
        // instead of rebuilding itself.
        if (savedInstanceState == null) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.layout_activity_notices);
            init();
        } else {
            super.onCreate(null);
            finish();
            Intent intent = new Intent(this, LaunchActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void initValue() {
        llBack = findViewById(R.id.ll_back);
        myListView = findViewById(R.id.lv_content);
        rlLoading = findViewById(R.id.rl_loading);

        myListView.setMode(Mode.PULL_FROM_START);
        inflater_foot = LayoutInflater.from(myActivity);
        // Inflated without a parent so that it can later be attached as a ListView footer.
        footView = (LinearLayout) inflater_foot.inflate(R.layout.layout_list_foot, null);
        footTextview = footView.findViewById(R.id.foot_tipsTextView);
        footProgressBar = footView.findViewById(R.id.foot_progressBar);

        AnimationUnit.downShowLoading(rlLoading);
        // The category lookup starts 500 ms later, from the handler's HANDLER_MESSAGE_DELAYED
        // case.
        myHandler.sendEmptyMessageDelayed(GlobalVarUtil.HANDLER_MESSAGE_DELAYED, 500);
    }

    @Override
    public void bindEvent() {
        llBack.setOnClickListener(this);
        myListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
            //下拉刷新，重新获取数据
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // With no objId yet, for example after a failed category lookup, a pull-down
                // restarts from the category request instead of asking for articles.
                if (!StringOperate.isEmpty(objId)) {
                    myListView.setMode(Mode.PULL_FROM_START);
                    myListView.getRefreshableView().removeFooterView(footView);
                    pagerIndex = 0;
                    isPagerSearch = false;
                    getArticle(isPagerSearch, pagerIndex);

                } else {
                    getArticleCategory();
                }
            }

            //上拉刷新，获取下一页数据
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up can only be enabled by isLoadingFinish after an article reply, and by
                // that time objId has already been set.
                pagerIndex = pagerIndex + 1;
                isPagerSearch = true;
                getArticle(isPagerSearch, pagerIndex);
            }
        });
    }

    //按键操作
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

    //获取文章分类
    private void getArticleCategory() {
        GetArticleCategoryThread thread = new GetArticleCategoryThread(myHandler);
        thread.start();
    }

    //获取帮助信息
    private void getArticle(boolean isP, int p) {
        // The request carries the paging flag, the page number and the help category id.
        GetArticleThread thread = new GetArticleThread(myHandler, isP, p, objId);
        thread.start();
    }

    //获取帮助的objId
    private String getObjId(List<ArticleCategoryInfo> list) {
        // Linear scan in which the first matching title wins. It returns null when the list is
        // empty or has no match.
        String id = null;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getTitle().equals("帮助")) {
                id = list.get(i).getId();
                break;
            }
        }

        return id;
    }


    //绑定页面数据
    private void bindData(List<ArticleInfo> currentList, boolean isPageSearch) {
        // A non-null list is appended on a page load or installed with a new adapter on a refresh.
        // A null list ends the refresh, turns off pull-up and shows the footer.
        if (currentList != null) {
            if (isPageSearch) {
                // Depends on myAdapter having been created by an earlier refresh bind.
                myList.addAll(currentList);
                myAdapter.update(myList);
            } else {
                myList = currentList;
                //下拉刷新绑定数据
                myListView.onRefreshComplete();
                myAdapter = new NoticesAdapter(myActivity, myList);
                myListView.setAdapter(myAdapter);
            }
        } else {
            stopRefresh();
            myListView.setMode(Mode.PULL_FROM_START);
            if (isPageSearch) {
                footTextview.setText("没有更多了");
            } else {
                footTextview.setText("暂无内容");
            }
            footProgressBar.setVisibility(View.GONE);
            myListView.getRefreshableView().addFooterView(footView);
        }
    }

    //判断之后是否还需要上拉刷新数据
    private void isLoadingFinish(int pagerCount) {
        // Fewer than two pages remaining, counted from pagerIndex, ends paging. For example,
        // pageCount 2 at index 1 gives 1, so pull-up turns off and the footer appears; pageCount 4
        // at index 1 gives 3, so pull-up stays on.
        if (pagerCount - pagerIndex <= 1) {
            myListView.setMode(Mode.PULL_FROM_START);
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
            // More pages remain, so pull-up is allowed and the footer is removed.
            myListView.setMode(Mode.BOTH);
            myListView.getRefreshableView().removeFooterView(footView);
        }
    }

    /**
     * 停止刷新事件
     */
    protected void stopRefresh() {
        myListView.onRefreshComplete();
    }

    //UI Handler处理类
    class UIHandler extends Handler {

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                // The first step of loading is the category lookup, not the articles themselves.
                case GlobalVarUtil.HANDLER_MESSAGE_DELAYED:
                    getArticleCategory();
                    break;
                case GlobalVarUtil.HANDLER_MESSAGE_PAGE_REQUEST:
                    stopRefresh();
                    String pagedData = (String) msg.obj;
                    GetArticleResult pagedResult = new Gson().fromJson(pagedData, GetArticleResult.class);
                    // A code of 0 means success. Any other code shows the server message if one
                    // was sent.
                    if (pagedResult.getCode() == 0) {
                        bindData(pagedResult.getList(), isPagerSearch);
                        isLoadingFinish(pagedResult.getPageCount());
                    } else {
                        if (!StringOperate.isEmpty(pagedResult.getMsg())) {
                            ViewUtil.showShortToast(myActivity, pagedResult.getMsg());
                        }
                        // The page index is stepped back with or without a message.
                        if (isPagerSearch) {
                            pagerIndex = pagerIndex - 1;
                        }
                    }
                    break;
                // The category reply decides whether articles can be loaded at all.
                case GlobalVarUtil.HANDLER_MEDDAGE_GET_ARTICLE_CATEGORY_SUCCESSED:
                    stopRefresh();
                    String categoryResultData = (String) msg.obj;
                    GetArticleCategoryResult categoryResult = new Gson().fromJson(categoryResultData, GetArticleCategoryResult.class);
                    if (categoryResult.getCode() == 0) {
                        // If no category has the help title, objId stays empty. The loading panel
                        // is then hidden and an error toast is shown, and a later pull-down
                        // retries the lookup.
                        objId = getObjId(categoryResult.getList());
                        if (!StringOperate.isEmpty(objId)) {
                            // Articles start from page 0 as a fresh load. The loading panel stays
                            // up until the article reply arrives.
                            getArticle(false, 0);
                        } else {
                            if (rlLoading.getVisibility() == View.VISIBLE) {
                                AnimationUnit.upHideLoading(rlLoading);
                                rlLoading.setVisibility(View.GONE);
                            }
                            ViewUtil.showShortToast(myActivity, "加载失败，请重试...");
                        }
                    } else {
                        // On a non-zero code the loading panel is hidden first, so it cannot stay
                        // on screen while the message is shown.
                        if (rlLoading.getVisibility() == View.VISIBLE) {
                            AnimationUnit.upHideLoading(rlLoading);
                            rlLoading.setVisibility(View.GONE);
                        }
                        if (!StringOperate.isEmpty(categoryResult.getMsg())) {
                            ViewUtil.showShortToast(myActivity, categoryResult.getMsg());

                        }
                    }
                    break;
                case GlobalVarUtil.HANDLER_MEDDAGE_GET_ARTICLE_CATEGORY_FAILLED:
                    stopRefresh();
                    if (rlLoading.getVisibility() == View.VISIBLE) {
                        AnimationUnit.upHideLoading(rlLoading);
                        rlLoading.setVisibility(View.GONE);
                    }
                    ViewUtil.showShortToast(myActivity, "加载失败，请重试...");
                    break;
                case GlobalVarUtil.HANDLER_MEDDAGE_GET_ARTICLE_SUCCESSED:
                    // The loading panel is hidden on the first article reply only, while it is
                    // still visible.
                    if (rlLoading.getVisibility() == View.VISIBLE) {
                        AnimationUnit.upHideLoading(rlLoading);
                        rlLoading.setVisibility(View.GONE);
                    }
                    stopRefresh();
                    String resultData = (String) msg.obj;
                    GetArticleResult result = new Gson().fromJson(resultData, GetArticleResult.class);
                    if (result.getCode() == 0) {
                        // This path always binds as a fresh list, replacing anything already
                        // shown.
                        bindData(result.getList(), false);
                        isLoadingFinish(result.getPageCount());
                    } else {
                        if (!StringOperate.isEmpty(result.getMsg())) {
                            ViewUtil.showShortToast(myActivity, result.getMsg());
                        }
                    }
                    break;
                case GlobalVarUtil.HANDLER_MEDDAGE_GET_ARTICLE_FAILLED:
                    stopRefresh();
                    // The failed page number is stepped back, so the next pull-up asks for the
                    // same page again.
                    if (isPagerSearch) {
                        pagerIndex = pagerIndex - 1;
                    }
                    if (rlLoading.getVisibility() == View.VISIBLE) {
                        AnimationUnit.upHideLoading(rlLoading);
                        rlLoading.setVisibility(View.GONE);
                    }
                    ViewUtil.showShortToast(myActivity, "获取类型失败，请重试...");
                    break;
                default:
                    break;
            }
        }
    }

}
