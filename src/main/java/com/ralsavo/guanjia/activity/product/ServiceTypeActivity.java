/*
 * Shows a pull-to-refresh, pageable list of service types and lets the user pick one to hand back
 * to the calling screen. Each request runs on a GetServiceTypeThread that is given myHandler.
 * UIHandler handles the delayed first load, result and failure messages, and item taps from the
 * adapter. It parses replies with Gson, then replaces or extends myList through bindData and sets
 * the pull mode and footer through isLoadingFinish. pagerIndex and isPagerSearch are shared
 * between the refresh listeners and the handler, so a failed next-page request can roll the index
 * back.
 */
package com.ralsavo.guanjia.activity.product;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralsavo.guanjia.LaunchActivity;
import com.ralsavo.guanjia.R;
import com.ralsavo.guanjia.activity.BaseActivity;
import com.ralsavo.guanjia.adapter.ServiceTypeAdapter;
import com.ralsavo.guanjia.bean.GetServiceTypeResult;
import com.ralsavo.guanjia.bean.ServiceInfo;
import com.ralsavo.guanjia.component.CustomDialog;
import com.ralsavo.guanjia.component.refreash.PullToRefreshBase;
import com.ralsavo.guanjia.component.refreash.PullToRefreshBase.Mode;
import com.ralsavo.guanjia.component.refreash.PullToRefreshBase.OnRefreshListener2;
import com.ralsavo.guanjia.component.refreash.PullToRefreshListView;
import com.ralsavo.guanjia.thread.GetServiceTypeThread;
import com.ralsavo.guanjia.util.AnimationUnit;
import com.ralsavo.guanjia.util.GlobalVarUtil;
import com.ralsavo.guanjia.util.StringOperate;
import com.ralsavo.guanjia.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class ServiceTypeActivity extends BaseActivity implements
		View.OnClickListener {

	private UIHandler myHandler = new UIHandler();

	private Dialog myDialog;

	private LinearLayout llBack;

	private PullToRefreshListView myListView;

	private RelativeLayout rlSave,rlLoading;

	private LayoutInflater inflater_foot;

	private LinearLayout footView;

	private TextView footTextview;

	private ProgressBar footProgressBar;

	/**
	 * Zero-based page last requested. It is raised before a pull-up request and lowered again when
	 * that request fails, so it tracks the last page actually shown.
	 */
	private int pagerIndex = 0;

	/**
	 * True while the latest request asked for a further page. It decides whether results are
	 * appended or replace the list, and whether a failure rolls pagerIndex back.
	 */
	private boolean isPagerSearch = false;

	private List<ServiceInfo> myList = new ArrayList<ServiceInfo>();
	
	private ServiceTypeAdapter myAdapter;
	
	/**
	 * Index into myList of the chosen item, -1 when nothing is chosen. Save only returns a result
	 * when it is above -1.
	 */
	private int choosePosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// When the activity is recreated from saved state, the screen is not rebuilt; it finishes
		// and opens LaunchActivity instead.
		if (savedInstanceState == null) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.layout_activity_service_type);
			this.init();

		} else {
			// Passing null means no saved view state is restored into a screen that is about to
			// finish.
			super.onCreate(null);

			finish();

			Intent intent = new Intent(this, LaunchActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void initValue() {
		this.myDialog = new MyDialog(myActivity, R.style.pop_dialog, R.layout.layout_fn_dialog_1);
		
		this.llBack = (LinearLayout) findViewById(R.id.ll_back);

		this.myListView = (PullToRefreshListView) findViewById(R.id.lv_content);

		this.rlSave = (RelativeLayout) findViewById(R.id.rl_save);
		
		this.rlLoading = (RelativeLayout) findViewById(R.id.rl_loading);

		// Starts with pull-down only; isLoadingFinish switches to BOTH once the server reports
		// more pages.
		this.myListView.setMode(Mode.PULL_FROM_START);

		this.inflater_foot = LayoutInflater.from(myActivity);

		// The footer is inflated once and reused; it is added to or removed from the inner
		// ListView to show end-of-list or empty text.
		this.footView = (LinearLayout) inflater_foot.inflate(
				R.layout.layout_list_foot, null);

		this.footTextview = (TextView) footView
				.findViewById(R.id.foot_tipsTextView);

		this.footProgressBar = (ProgressBar) footView
				.findViewById(R.id.foot_progressBar);

		AnimationUnit.downShowLoading(rlLoading);
		// first load, handled by the UIHandler
		this.myHandler.sendEmptyMessageDelayed(GlobalVarUtil.HANDLER_MESSAGE_DELAYED, 500);
	}

	@Override
	public void bindEvent() {
		this.llBack.setOnClickListener(this);
		this.rlSave.setOnClickListener(this);
		
		this.myListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A pull-down restarts paging from page 0 in replace mode and drops any
						// footer left from an earlier end of list.
						myListView.setMode(Mode.PULL_FROM_START);

						myListView.getRefreshableView().removeFooterView(
								footView);

						pagerIndex = 0;
						
						isPagerSearch = false;

						// An empty global token is sent as an empty string.
						String token = "";
						if (!StringOperate.isEmpty(GlobalVarUtil.token)) {
							token = GlobalVarUtil.token;
						}
						
						GetServiceTypeThread thread = new GetServiceTypeThread(myHandler,
								isPagerSearch, 0, token);
						thread.start();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// For example, with page 2 shown, this requests page 3; if that fails, the
						// handler puts the index back to 2.
						pagerIndex = pagerIndex + 1;

						isPagerSearch = true;

						String token = "";
						if (!StringOperate.isEmpty(GlobalVarUtil.token)) {
							token = GlobalVarUtil.token;
						}

						GetServiceTypeThread thread = new GetServiceTypeThread(myHandler,
								isPagerSearch, pagerIndex, token);
						thread.start();
					}

				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			myActivity.finish();
			break;
		case R.id.rl_save:
			// Save needs a chosen item; otherwise a toast asks the user to pick a service type.
			if(this.choosePosition>-1){
				Intent intent = new Intent();
				intent.putExtra(GlobalVarUtil.INTENT_KEY_SERVICE_INFO, this.myList.get(this.choosePosition));
				this.setResult(Activity.RESULT_OK, intent);
				this.finish();
			}else{
				ViewUtil.showShortToast(myActivity, "请选择一个服务类型...");
			}
			
			break;
		default:
			break;
		}
	}

	class UIHandler extends Handler {

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);

			switch (msg.what) {
			case GlobalVarUtil.HANDLER_MESSAGE_DELAYED:
				// first load
				String token = "";
				if (!StringOperate.isEmpty(GlobalVarUtil.token)) {
					token = GlobalVarUtil.token;
				}

				// isPagerSearch is still false here, so the first load asks for page 0.
				GetServiceTypeThread thread = new GetServiceTypeThread(myHandler, isPagerSearch,
						0, token);
				thread.start();
				break;
			case GlobalVarUtil.HANDLER_MESSAGE_GET_SERVICE_TYPE_SUCCESSED:
				// first page loaded
				myListView.onRefreshComplete();
				
				// The loading panel is hidden only while it is still visible, so later results
				// skip the animation.
				if(rlLoading.getVisibility()==View.VISIBLE){
					AnimationUnit.upHideLoading(rlLoading);
					rlLoading.setVisibility(View.GONE);
				}

				String resultData = (String) msg.obj;
				GetServiceTypeResult result = new Gson().fromJson(resultData, GetServiceTypeResult.class);
				// A code of 0 means success; any other code shows the server message if it has
				// one.
				if (result.getCode()==0) {

					// The first load always replaces the list, whatever isPagerSearch holds.
					bindData(setChoose(result.getList()), false);

					isLoadingFinish(result.getPageCount());

				} else {
					if (!StringOperate.isEmpty(result.getMsg())) {
						ViewUtil.showShortToast(myActivity, result.getMsg());
					}
				}

				break;
			case GlobalVarUtil.HANDLER_MESSAGE_GET_SERVICE_TYPE_FAILLED:
				// loading failed
				stopRefresh();
				// Only a failed next-page request moves the index back; a failed refresh stays at
				// page 0.
				if (isPagerSearch) {
					pagerIndex = pagerIndex - 1;
				}
				
				if(rlLoading.getVisibility()==View.VISIBLE){
					AnimationUnit.upHideLoading(rlLoading);
					rlLoading.setVisibility(View.GONE);
				}
				
				ViewUtil.showShortToast(myActivity, "获取类型失败，请重试...");
				break;
			case GlobalVarUtil.HANDLER_MESSAGE_PAGE_REQUEST:
				// refresh or next page loaded
				myListView.onRefreshComplete();

				String pagedData = (String) msg.obj;
				GetServiceTypeResult pagedResult = new Gson().fromJson(pagedData, GetServiceTypeResult.class);
				if (pagedResult.getCode()==0) {

					// A next page is appended to myList; a pull-down result replaces it.
					bindData(setChoose(pagedResult.getList()), isPagerSearch);

					isLoadingFinish(pagedResult.getPageCount());

				} else {
					if (!StringOperate.isEmpty(pagedResult.getMsg())) {
						ViewUtil.showShortToast(myActivity, pagedResult.getMsg());
					}
					// The page index is rolled back with or without a message from the server.
					if (isPagerSearch) {
						pagerIndex = pagerIndex - 1;
					}
				}

				break;
			case GlobalVarUtil.HANDLER_MESSAGE_SERVICE_TYPE_ONCLICK:
				// list item chosen in the adapter
				Integer position = (Integer)msg.obj;
				choosePosition = position;
				
				// All flags are cleared first, then only the tapped item is set, so at most one
				// item is marked as chosen.
				myList = setChoose(myList);
				
				myList.get(choosePosition).setChoose(true);
				myAdapter.update(myList);
				
				// Choosing an item whose type is "2" also shows the fixed notice dialog.
				if(myList.get(choosePosition).getType().equals("2")){
					myDialog.show();
				}
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Appends to or replaces the list shown. A null list means no data, and that case shows the
	 * footer instead.
	 */
	private void bindData(List<ServiceInfo> currentList, boolean isPageSearch) {
		if (currentList != null) {
			if (isPageSearch) {
				myList.addAll(currentList);

				myAdapter.update(myList);

			} else {
				// A refresh swaps in the new list object, so the choice made in the old list is
				// dropped.
				myList = currentList;
				choosePosition = -1;
				
				myListView.onRefreshComplete();
				
				myAdapter = new ServiceTypeAdapter(myActivity, myList, myHandler);

				myListView.setAdapter(myAdapter);
			}

		} else {
			// With no data, paging stops at pull-down only. The footer reads "no more" after a
			// page request, or "no content" after a refresh.
			stopRefresh();

			myListView.setMode(Mode.PULL_FROM_START);

			if (isPageSearch) {
				footTextview.setText("没有更多了");
			} else {
				footTextview.setText("暂无内容");
			}
			this.footProgressBar.setVisibility(View.GONE);
			myListView.getRefreshableView().addFooterView(footView);
		}
	}
	
	/**
	 * Clears the chosen flag on each item in place and returns the same list, so a null list
	 * passes straight through into bindData.
	 */
	private List<ServiceInfo> setChoose(List<ServiceInfo> list){
		if(list!=null){
			for(int i=0;i<list.size();i++){
				list.get(i).setChoose(false);
			}
		}
		return list;
	}

	private void isLoadingFinish(int pagerCount) {
		// For example, a pageCount of 3 with pagerIndex 2 gives 1, so this is the last page; with
		// pagerIndex 1 it gives 2, and pull-up stays enabled. A pageCount of 0 also ends paging.
		if (pagerCount - pagerIndex <= 1) {
			myListView.setMode(Mode.PULL_FROM_START);

			if (myList.size() > 0) {
				footTextview.setText("没有更多了");
			} else {
				footTextview.setText("暂无内容");
			}
			this.footProgressBar.setVisibility(View.GONE);
			// A null list has had the footer added by bindData already, so it is taken off first.
			myListView.getRefreshableView().removeFooterView(footView);
			myListView.getRefreshableView().addFooterView(footView);
		} else {
			// More pages exist, so the end-of-list footer is taken away.
			myListView.setMode(Mode.BOTH);
			myListView.getRefreshableView().removeFooterView(footView);
		}
	}

	protected void stopRefresh() {
		// 停止刷新
		myListView.onRefreshComplete();
	}
	
	/**
	 * A notice dialog with a single confirm button; its text and button label are fixed in
	 * initValue.
	 */
	class MyDialog extends CustomDialog{
		
		private Button btnOk;
		
		private TextView tvTitle;

		public MyDialog(Activity act, int theme, int layout) {
			super(act, theme, layout);
		}

		@Override
		public void initValue() {
			// myLayoutView is the inflated dialog layout held by CustomDialog.
			this.btnOk = (Button) myLayoutView.findViewById(R.id.btn_dialog_confirm);
			this.tvTitle = (TextView) myLayoutView.findViewById(R.id.tv_dialog_content);
			
			btnOk.setText("我知道了");
			tvTitle.setText("该服务为收费服务，首次免费，后面付费\r\n具体联系服务服务商家。");
		}

		@Override
		public void bindEvent() {
			this.btnOk.setOnClickListener(new BtnOnClickListener());
		}
		
		private class BtnOnClickListener implements View.OnClickListener{

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_dialog_confirm:
					// myDialog is the outer activity's single instance created in initValue.
					if (myDialog.isShowing()) {
						// The dialog is dismissed; the same instance can still be shown again on
						// later choices.
						myDialog.dismiss();
					}
					break;
				default:
					break;
				}
			}
			
		}
		
	}

}
