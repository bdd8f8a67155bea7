/*
 * Shows the user's reservations in a pull-to-refresh list that loads page by page. initValue shows
 * a loading panel and posts a delayed message. UIHandler then starts GetReservationsThread for
 * page 0, and each thread reports back through that same handler with a message code and a JSON
 * string. Replies are parsed with Gson into GetReservationResult. bindData replaces or extends the
 * shared list, and isLoadingFinish uses the page count to decide whether pulling up for more stays
 * enabled. pagerIndex and isPagerSearch are shared by the pull listeners and the handler: they
 * must be set before a thread starts, because the handler reads them when the reply arrives.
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
import com.ralsavo.guanjia.activity.product.ReservationApplyActivity;
import com.ralsavo.guanjia.adapter.ReservationsAdapter;
import com.ralsavo.guanjia.bean.GetReservationResult;
import com.ralsavo.guanjia.bean.ReservationInfo;
import com.ralsavo.guanjia.component.refreash.PullToRefreshBase;
import com.ralsavo.guanjia.component.refreash.PullToRefreshBase.Mode;
import com.ralsavo.guanjia.component.refreash.PullToRefreshBase.OnRefreshListener2;
import com.ralsavo.guanjia.component.refreash.PullToRefreshListView;
import com.ralsavo.guanjia.thread.GetReservationsThread;
import com.ralsavo.guanjia.util.AnimationUnit;
import com.ralsavo.guanjia.util.GlobalVarUtil;
import com.ralsavo.guanjia.util.StringOperate;
import com.ralsavo.guanjia.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的预约
 */
public class MyReservationsActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout llBack;

    private PullToRefreshListView myListView;
    private ReservationsAdapter myAdapter;
    private RelativeLayout rlLoading, rlContent, rlNotContent;
    private RelativeLayout rlReservation;

    /**
     * Zero-based number of the last page requested. It is raised before a pull-up request and
     * lowered again when that request fails.
     */
    private int pagerIndex = 0;
    /**
     * True while the pending request is a next-page load, so the reply is appended rather than
     * replacing the list.
     */
    private boolean isPagerSearch = false;
    /**
     * Created as a field, so it is bound to the looper of the thread that constructs the activity;
     * worker threads post their results to it.
     */
    private UIHandler myHandler = new UIHandler();

    private LayoutInflater inflater_foot;
    /**
     * Footer that shows the end-of-list or empty text. It is attached and detached as the paging
     * state changes.
     */
    private LinearLayout footView;
    private TextView footTextview;
    private ProgressBar footProgressBar;

    /**
     * Backing list handed to the adapter. A refresh replaces it and a page load appends to it.
     */
    private List<ReservationInfo> myList = new ArrayList<ReservationInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // When the system recreates the activity from saved state, the screen is not rebuilt. The
        // activity finishes and opens LaunchActivity instead, and passing null to super skips
        // restoring the saved state.
        if (savedInstanceState == null) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.layout_activity_my_reservations);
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
        rlContent = findViewById(R.id.rl_content);
        rlNotContent = findViewById(R.id.rl_not_content);
        rlReservation = findViewById(R.id.rl_reservation);

        // Starts with pull-down only. Pull-up is switched on later by isLoadingFinish, once more
        // than one page is known to exist.
        myListView.setMode(Mode.PULL_FROM_START);
        inflater_foot = LayoutInflater.from(myActivity);
        // Inflated without a parent so that it can be attached to the ListView as a footer later.
        footView = (LinearLayout) inflater_foot.inflate(R.layout.layout_list_foot, null);
        footTextview = footView.findViewById(R.id.foot_tipsTextView);
        footProgressBar = footView.findViewById(R.id.foot_progressBar);

        // The button for making a reservation is shown only while a global board id is set.
        if (!StringOperate.isEmpty(GlobalVarUtil.boardId)) {
            rlReservation.setVisibility(View.VISIBLE);
        } else {
            rlReservation.setVisibility(View.GONE);
        }

        AnimationUnit.downShowLoading(rlLoading);
        // The first fetch does not start here. It starts 500 ms later in the handler's
        // HANDLER_MESSAGE_DELAYED case.
        myHandler.sendEmptyMessageDelayed(GlobalVarUtil.HANDLER_MESSAGE_DELAYED, 500);
    }

    @Override
    public void bindEvent() {
        llBack.setOnClickListener(this);
        rlReservation.setOnClickListener(this);
        myListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
            //下拉刷新，重新获取数据
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A refresh goes back to page 0 with pull-down only and drops any footer before
                // refetching, so stale paging state cannot leak into the new list.
                myListView.setMode(Mode.PULL_FROM_START);
                myListView.getRefreshableView().removeFooterView(footView);
                pagerIndex = 0;
                isPagerSearch = false;
                // A missing token is sent as an empty string rather than null.
                String token = StringOperate.isEmpty(GlobalVarUtil.token) ? "" : GlobalVarUtil.token;
                GetReservationsThread thread = new GetReservationsThread(myHandler, isPagerSearch,
                        0, token);
                thread.start();
            }

            //上拉刷新，获取下一页数据
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // For example, after page 0 is shown this requests page 1. If that request fails,
                // the handler steps pagerIndex back to 0, so the next pull-up asks for page 1
                // again.
                pagerIndex = pagerIndex + 1;
                isPagerSearch = true;
                String token = StringOperate.isEmpty(GlobalVarUtil.token) ? "" : GlobalVarUtil.token;
                GetReservationsThread thread = new GetReservationsThread(myHandler, isPagerSearch,
                        pagerIndex, token);
                thread.start();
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
            case R.id.rl_reservation:
                Intent intent = new Intent(myActivity, ReservationApplyActivity.class);
                // The board id is put into the intent only when one is set.
                if (!StringOperate.isEmpty(GlobalVarUtil.boardId)) {
                    intent.putExtra(GlobalVarUtil.INTENT_KEY_BOARD_ID, GlobalVarUtil.boardId);
                }
                myActivity.startActivity(intent);
                break;
            default:
                break;
        }
    }

    //绑定页面数据
    private void bindData(List<ReservationInfo> currentList, boolean isPageSearch) {
        // A non-null list is either appended (page load) or installed as a new list with a new
        // adapter (refresh). A null list ends the refresh, disables pull-up and shows the footer
        // with text chosen by the request kind.
        if (currentList != null) {
            if (isPageSearch) {
                // Depends on myAdapter having been created by an earlier non-paged bind.
                myList.addAll(currentList);
                myAdapter.update(myList);
            } else {
                // The response's list object itself becomes the backing list.
                myList = currentList;
                //下拉刷新绑定数据
                myListView.onRefreshComplete();
                myAdapter = new ReservationsAdapter(myActivity, myList);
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
        // The last page has been reached when fewer than two pages remain counting from
        // pagerIndex. For example, with pageCount 3: at index 0, 3 - 0 = 3 keeps pull-up on; at
        // index 2, 3 - 2 = 1 ends paging. A pageCount of 0 also ends paging.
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
            // More pages remain, so pull-up is enabled alongside pull-down and the footer is
            // hidden.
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
            // The default dispatch runs first, and then the message code is examined.
            super.dispatchMessage(msg);
            switch (msg.what) {
                case GlobalVarUtil.HANDLER_MESSAGE_DELAYED:
                    // Initial load: page 0, with isPagerSearch still false at this point.
                    String token = StringOperate.isEmpty(GlobalVarUtil.token) ? "" : GlobalVarUtil.token;
                    GetReservationsThread thread = new GetReservationsThread(myHandler, isPagerSearch, 0, token);
                    thread.start();
                    break;
                case GlobalVarUtil.HANDLER_MESSAGE_PAGE_REQUEST:
                    stopRefresh();
                    String pagedData = (String) msg.obj;
                    GetReservationResult pagedResult = new Gson().fromJson(pagedData, GetReservationResult.class);
                    // A code of 0 means success. Any other code only shows the server message.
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
                case GlobalVarUtil.HANDLER_MESSAGE_GET_RESERVATIONS_SUCCESSED:
                    // The loading panel is hidden only the first time, while it is still visible.
                    if (rlLoading.getVisibility() == View.VISIBLE) {
                        AnimationUnit.upHideLoading(rlLoading);
                        rlLoading.setVisibility(View.GONE);
                    }

                    stopRefresh();
                    String resultData = (String) msg.obj;
                    GetReservationResult result = new Gson().fromJson(resultData, GetReservationResult.class);
                    if (result.getCode() == 0) {
                        // A null or empty list shows the empty panel and skips binding, so the
                        // paging mode and footer are left as they were.
                        if (result.getList() == null || result.getList().size() <= 0) {
                            rlContent.setVisibility(View.GONE);
                            rlNotContent.setVisibility(View.VISIBLE);
                        } else {
                            rlContent.setVisibility(View.VISIBLE);
                            rlNotContent.setVisibility(View.GONE);
                            // This path always binds as a fresh list, whatever isPagerSearch
                            // holds.
                            bindData(result.getList(), false);
                            isLoadingFinish(result.getPageCount());
                        }
                    } else {
                        if (!StringOperate.isEmpty(result.getMsg())) {
                            ViewUtil.showShortToast(myActivity, result.getMsg());

                        }
                    }
                    break;
                case GlobalVarUtil.HANDLER_MESSAGE_GET_RESERVATIONS_FAILLED:
                    stopRefresh();
                    // The failed page number is stepped back, so the next pull-up retries that
                    // same page.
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
