/*
 * Slides and fades Android views with view animations, most of them moving a view by its own
 * height over 500 ms. The two fall methods only build a pixel-based TranslateAnimation and return
 * it for the caller to start. The other methods start the animation themselves and set visibility
 * where needed. The loading pair upShowLoading and downHideLoading share the static isShow flag,
 * so a new show runs only after a hide has cleared it.
 */
package com.ralsavo.guanjia.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

public class AnimationUnit {
	/**
	 * Shared by every view passed to upShowLoading and downHideLoading, not kept per view; it
	 * starts false so the first upShowLoading runs.
	 */
	public static boolean isShow = false;

	/**
	 * Uses the view's measured height in pixels, so before layout getHeight() is 0 and nothing
	 * moves; a 120 px view slides from y 0 to y 120.
	 */
	public static TranslateAnimation fallHide(View view) {
		TranslateAnimation translateAnimation = new TranslateAnimation(0, 0,
				0, view.getHeight());
		translateAnimation.setDuration(500);
		return translateAnimation;
	}

	public static TranslateAnimation fallShow(View view) {

		TranslateAnimation translateAnimation = new TranslateAnimation(0, 0,
				-view.getHeight(), 0);
		translateAnimation.setDuration(500);

		return translateAnimation;
	}

	// 下滑隐藏
	public static void downHide(View view) {

		// RELATIVE_TO_SELF 1.0f is one full view height, so the view slides down from its place by
		// its own height.
		TranslateAnimation mHideAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f);
		mHideAction.setDuration(500);
		view.startAnimation(mHideAction);
		view.setVisibility(View.GONE);
	}

	// 加载loading view
	public static void downShowLoading(View view) {
		view.setVisibility(View.VISIBLE);
		TranslateAnimation mShowAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0f);
		mShowAction.setDuration(500);
		view.startAnimation(mShowAction);
	}

	// 隐藏loading view
	public static void upHideLoading(View view) {
		TranslateAnimation mShowAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f);
		mShowAction.setDuration(500);
		// Fill-after keeps the view drawn at the raised offset once the 500 ms end; its visibility
		// is left as it was.
		mShowAction.setFillAfter(true);
		view.startAnimation(mShowAction);
	}

	// 上拉显示loading view，已显示时不重复执行
	public static void upShowLoading(View view) {
		// While isShow is still true the slide is skipped, so repeated pull-ups don't restart it
		// until downHideLoading resets the flag.
		if (!isShow) {
			TranslateAnimation mShowAction = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
					0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
					Animation.RELATIVE_TO_SELF, 0.0f);
			mShowAction.setDuration(500);
			view.startAnimation(mShowAction);
			view.setVisibility(View.VISIBLE);
			AnimationUnit.isShow = true;
		}
	}

	// 下滑隐藏loading view
	public static void downHideLoading(View view) {
		TranslateAnimation mShowAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f);
		mShowAction.setDuration(500);
		// Unlike upShowLoading this never checks isShow; it always animates and then clears the
		// flag.
		mShowAction.setFillAfter(true);
		view.startAnimation(mShowAction);
		AnimationUnit.isShow = false;
	}

	// 上拉显示
	public static void upShow(View view) {
		TranslateAnimation mShowAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		mShowAction.setDuration(500);
		view.startAnimation(mShowAction);
		view.setVisibility(View.VISIBLE);
	}

	public static void upHidn(View view) {
		TranslateAnimation mShowAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f);
		mShowAction.setDuration(500);
		view.startAnimation(mShowAction);
		view.setVisibility(View.GONE);
	}

	// 渐隐效果，结束后隐藏view
	public static void fadeOut(final View v) {
		// Only a visible view is faded, so on a GONE or INVISIBLE view nothing happens and the
		// listener never fires.
		if (v.getVisibility() == View.VISIBLE) {
			AnimationSet animationSet = new AnimationSet(true);
			AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0);
			alphaAnimation.setDuration(300);
			// Fill-after holds alpha at 0 until onAnimationEnd sets GONE, so the view does not
			// flash back to full opacity between the two.
			alphaAnimation.setFillAfter(true);
			alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					v.setVisibility(View.GONE);
				}

			});
			animationSet.addAnimation(alphaAnimation);
			v.startAnimation(animationSet);
		}
	}
}
