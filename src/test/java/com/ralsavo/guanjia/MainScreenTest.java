/*
 * Checks that each bottom-bar tab shows only its own fragment and switches each icon between its
 * unselected and selected drawable.
 */
package com.ralsavo.guanjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.ralsavo.guanjia.activity.ExaminationFragment;
import com.ralsavo.guanjia.activity.MainGroupActivity;
import com.ralsavo.guanjia.activity.MemberFragment;
import com.ralsavo.guanjia.activity.ProductFragment;
import com.ralsavo.guanjia.activity.ServiceFragment;

import org.junit.Test;

public class MainScreenTest extends AppHost {
	/**
	 * In the same order as the rows of TABS, so index i names both the page and its tab.
	 */
	private static final Class<?>[] PAGES = { ExaminationFragment.class, ProductFragment.class,
			ServiceFragment.class, MemberFragment.class };
	// 每个标签：点击区、图标、未选中图、选中图
	private static final int[][] TABS = {
			{ R.id.rl_examination, R.id.iv_examination, R.drawable.ico_tab_examination_1, R.drawable.ico_tab_examination_2 },
			{ R.id.rl_product, R.id.iv_product, R.drawable.ico_tab_product_1, R.drawable.ico_tab_product_2 },
			{ R.id.rl_service, R.id.iv_service, R.drawable.ico_tab_service_1, R.drawable.ico_tab_service_2 },
			{ R.id.rl_member, R.id.iv_member, R.drawable.ico_tab_member_1, R.drawable.ico_tab_member_2 } };

	@Test
	public void fourTabsSwitchPagesAndIcons() {
		MainGroupActivity main = mainScreen().get();
		// 检测页里也有rl_examination，从底栏里找标签
		View bar = (View) main.findViewById(R.id.rl_product).getParent();
		// Visits every tab and returns to one already left, checking all four pages and icons
		// after each click.
		for (int chosen : new int[] { 1, 2, 3, 0, 2 }) {
			assertTrue(bar.findViewById(TABS[chosen][0]).performClick());
			shadowOf(Looper.getMainLooper()).idle();
			for (int i = 0; i < 4; i++) {
				assertEquals(PAGES[i].getSimpleName(), i == chosen, shown(main, PAGES[i]));
				ImageView icon = bar.findViewById(TABS[i][1]);
				// Column 3 is expected for the chosen tab and column 2 for the others, compared
				// with the resource id Robolectric records for the bitmap.
				assertEquals(TABS[i][i == chosen ? 3 : 2],
						shadowOf(((BitmapDrawable) icon.getDrawable()).getBitmap()).getCreatedFromResId());
			}
		}
	}

	private static boolean shown(MainGroupActivity main, Class<?> type) {
		// True if any fragment of the type is visible, so a hidden instance does not count.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f) && f.isVisible()) {
				return true;
			}
		}
		return false;
	}
}
