/*
 * Builds one TextView tab per ViewPager page in setViewPager and draws an underline and a moving
 * indicator in onDraw. setViewPager adds no listener, so a page-change listener must forward the
 * onPage methods. onPageScrolled moves the indicator and scrolls the strip, onPageSelected
 * recolors the text, and onPageScrollStateChanged snaps into place when scrolling goes idle.
 */
package com.ralsavo.guanjia.component.sliding;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 与ViewPager关联的横向标签栏：每页一个标签，点击标签切换页面，选中标签变色，指示器跟随翻页
 */
public class PagerSlidingTabStrip extends HorizontalScrollView
{
	private final LinearLayout tabsContainer;
	private final Paint paint = new Paint();
	private final float density;
	private ViewPager pager;
	private boolean shouldExpand;
	private int indicatorColor = 0xFF666666;
	private int underlineColor = 0x1A000000;
	private final int textColor = 0xFF666666;
	private int checkedTextColor = 0xFF666666;
	/**
	 * currentPosition and currentPositionOffset follow the scroll for the indicator, while
	 * selectedPosition decides which tab text uses checkedTextColor.
	 */
	private int currentPosition, selectedPosition;
	private float currentPositionOffset;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setFillViewport(true);
		// A ViewGroup skips onDraw by default, and the underline and indicator are drawn there.
		setWillNotDraw(false);
		density = getResources().getDisplayMetrics().density;
		tabsContainer = new LinearLayout(context);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager pager)
	{
		this.pager = pager;
		tabsContainer.removeAllViews();
		int count = pager.getAdapter().getCount();
		for (int i = 0; i < count; i++)
		{
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(pager.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tab.setPadding((int) (20 * density), 0, (int) (20 * density), 0);
			tab.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					PagerSlidingTabStrip.this.pager.setCurrentItem(position);
				}
			});
			// shouldExpand is read here, so setShouldExpand must come before setViewPager; when it
			// is set, three tabs each take a third of the width.
			tabsContainer.addView(tab, shouldExpand ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		currentPosition = selectedPosition = pager.getCurrentItem();
		currentPositionOffset = 0;
		updateTabStyles();
		invalidate();
	}

	public void setShouldExpand(boolean shouldExpand)
	{
		this.shouldExpand = shouldExpand;
	}

	public void setIndicatorColorResource(int resId)
	{
		indicatorColor = getResources().getColor(resId);
		invalidate();
	}

	public void setUnderlineColorResource(int resId)
	{
		underlineColor = getResources().getColor(resId);
		invalidate();
	}

	public void setCheckedTextColorResource(int resId)
	{
		checkedTextColor = getResources().getColor(resId);
		updateTabStyles();
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		currentPosition = position;
		currentPositionOffset = positionOffset;
		View tab = tabsContainer.getChildAt(position);
		if (tab != null)
		{
			// positionOffset is the fraction toward the next page, so 0.5 on a 200px tab scrolls
			// 100px past that tab's centered position.
			scrollToChild(position, (int) (positionOffset * tab.getWidth()));
		}
		invalidate();
	}

	public void onPageSelected(int position)
	{
		selectedPosition = position;
		updateTabStyles();
	}

	public void onPageScrollStateChanged(int state)
	{
		if (state == ViewPager.SCROLL_STATE_IDLE)
		{
			// When scrolling stops, the indicator snaps to the pager's current page with no
			// offset.
			currentPosition = pager.getCurrentItem();
			currentPositionOffset = 0;
			scrollToChild(currentPosition, 0);
			invalidate();
		}
	}

	private void scrollToChild(int position, int offset)
	{
		View tab = tabsContainer.getChildAt(position);
		if (tab != null)
		{
			// Centers the tab: a tab at left 300 with width 100 in a 400px strip gives scrollTo
			// 300 - 150 = 150, plus the offset.
			scrollTo(tab.getLeft() + offset - (getWidth() - tab.getWidth()) / 2, 0);
		}
	}

	private void updateTabStyles()
	{
		for (int i = 0; i < tabsContainer.getChildCount(); i++)
		{
			((TextView) tabsContainer.getChildAt(i)).setTextColor(i == selectedPosition ? checkedTextColor : textColor);
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		int height = getHeight();
		paint.setColor(underlineColor);
		// The underline is 2dp tall across all tabs; the 3dp indicator below is drawn on top of
		// it.
		canvas.drawRect(0, height - 2 * density, tabsContainer.getWidth(), height, paint);
		View tab = tabsContainer.getChildAt(currentPosition);
		if (tab == null)
		{
			return;
		}
		float left = tab.getLeft();
		float right = tab.getRight();
		View next = tabsContainer.getChildAt(currentPosition + 1);
		if (currentPositionOffset > 0 && next != null)
		{
			// Both edges move toward the next tab: at offset 0.25, going from a tab at 0–100 to
			// one at 100–300 gives 25–150.
			left += currentPositionOffset * (next.getLeft() - left);
			right += currentPositionOffset * (next.getRight() - right);
		}
		paint.setColor(indicatorColor);
		canvas.drawRect(left, height - 3 * density, right, height, paint);
	}
}
