/*
 * Opens the product tab of the main screen and waits until the lore text and the cover image
 * loaded from the backend are shown. It then taps the update row and checks that the version
 * dialog shows its message and closes on confirm.
 */
package com.ralsavo.guanjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsavo.guanjia.activity.MainGroupActivity;
import com.ralsavo.guanjia.activity.ProductFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ProductTest extends AppHost {

	@Test
	public void productPageShowsLoreCoverAndUpdateNotice() {
		MainGroupActivity main = mainScreen().get();
		click(main, R.id.rl_product);
		View page = fragment(main, ProductFragment.class).getView();
		// The expected lore is read from the backend's own info reply, so the test follows
		// whatever text is seeded there.
		String lore = api("/Api/Piano/info").getAsJsonObject("info").get("content").getAsString();
		TextView text = page.findViewById(R.id.tv_lore_content);
		idleUntil("lore", () -> lore.equals(text.getText().toString()));
		ImageView cover = page.findViewById(R.id.iv_lore_cover);
		idleUntil("cover", () -> cover.getDrawable() instanceof BitmapDrawable);
		// The backend draws its cover as a 96 by 64 image, so a width of 96 shows that the served
		// picture was decoded and not some placeholder drawable.
		assertEquals(96, ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth());// 服务器的封面图

		assertTrue(page.findViewById(R.id.rl_update).performClick());
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(notice.isShowing());
		assertEquals("当前已是最新版本无需升级",
				((TextView) notice.findViewById(R.id.tv_dialog_content)).getText().toString());
		notice.findViewById(R.id.btn_dialog_confirm).performClick();
		assertFalse(notice.isShowing());
	}
}
