/*
 * Wraps a subclass-made view between a header tip and a footer tip, and watches touches in
 * dispatchTouchEvent without taking them from the children. At touch down it asks whether the view
 * is at its start or end. Drag distance against a 50dp threshold then chooses pull-down, pull-up
 * or none. Releasing with a pull chosen calls the listener and blocks new pulls until
 * onRefreshComplete.
 */
package com.ralsavo.guanjia.component.refreash;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新/上拉加载：头部、可刷新控件、尾部竖直排列；手指在顶部下拉或（BOTH时）在底部上拉超过阈值后松开即刷新，
 * 头部或尾部显示刷新中，直到onRefreshComplete()
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout
{
	public enum Mode
	{
		PULL_FROM_START, BOTH
	}

	public interface OnRefreshListener2<V extends View>
	{
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private T mRefreshableView;
	private TextView mHeader, mFooter;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> mListener;
	private boolean mRefreshing, mReadyStart, mReadyEnd;
	private float mStartY;
	private int mPull;// 0 无, 1 下拉, 2 上拉
	private final int mThreshold;

	public PullToRefreshBase(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(VERTICAL);
		// This must be computed before createTip, which derives its padding from it; at density 2
		// this gives a 100px threshold and 25px tip padding.
		mThreshold = (int) (50 * getResources().getDisplayMetrics().density);
		mHeader = createTip(context);
		mRefreshableView = createRefreshableView(context, attrs);
		mFooter = createTip(context);
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Height 0 with weight 1 lets the refreshable view take whatever space the visible tips
		// leave.
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private TextView createTip(Context context)
	{
		TextView tv = new TextView(context);
		int pad = mThreshold / 4;
		tv.setPadding(0, pad, 0, pad);
		tv.setGravity(Gravity.CENTER);
		tv.setVisibility(GONE);
		return tv;
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	public T getRefreshableView()
	{
		return mRefreshableView;
	}

	public void setMode(Mode mode)
	{
		mMode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener)
	{
		mListener = listener;
	}

	public void onRefreshComplete()
	{
		mRefreshing = false;
		mPull = 0;
		mHeader.setVisibility(GONE);
		mFooter.setVisibility(GONE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		switch (ev.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				mStartY = ev.getY();
				mReadyStart = isReadyForPullStart();
				// Readiness is sampled only at touch down, so a scroll that reaches the edge
				// mid-gesture does not start a pull.
				mReadyEnd = mMode == Mode.BOTH && isReadyForPullEnd();
				break;
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				if (mRefreshing) break;
				float dy = ev.getY() - mStartY;
				// With a 100px threshold, dragging down 120px at the top gives 1, dragging up
				// 120px at the bottom in BOTH mode gives 2, and an 80px drag gives 0.
				int pull = mReadyStart && dy >= mThreshold ? 1 : mReadyEnd && -dy >= mThreshold ? 2 : 0;
				if (pull != mPull)
				{
					mPull = pull;
					showTip(mHeader, pull == 1, "松开刷新");
					showTip(mFooter, pull == 2, "松开加载");
				}
				// A listener must already be set before a release reaches this branch.
				if (ev.getActionMasked() == MotionEvent.ACTION_UP && mPull != 0)
				{
					mRefreshing = true;
					if (mPull == 1)
					{
						mHeader.setText("正在刷新...");
						mListener.onPullDownToRefresh(this);
					}
					else
					{
						mFooter.setText("正在加载...");
						mListener.onPullUpToRefresh(this);
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				if (!mRefreshing) onRefreshComplete();
				break;
		}
		// Every event is still passed to the children and reported as consumed, so lists keep
		// scrolling while the pull is tracked.
		super.dispatchTouchEvent(ev);
		return true;
	}

	private void showTip(TextView tip, boolean show, String text)
	{
		tip.setText(text);
		tip.setVisibility(show ? VISIBLE : GONE);
	}
}
