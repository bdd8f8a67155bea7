/*
 * Exercises the service tab's article categories and the notice and activity lists against the
 * test backend. Covered paths include paging to the last page, refreshing back, switching tabs and
 * opening an article in ArticleDetailActivity. Some replies are swapped through answer to force a
 * failed page and an empty list. One test destroys the screen while a delayed message is still
 * queued.
 */
package com.ralsavo.guanjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsavo.guanjia.activity.MainGroupActivity;
import com.ralsavo.guanjia.activity.ServiceFragment;
import com.ralsavo.guanjia.activity.member.ActivitysActivity;
import com.ralsavo.guanjia.activity.member.NoticesActivity;
import com.ralsavo.guanjia.activity.service.ArticleDetailActivity;
import com.ralsavo.guanjia.adapter.ArticleCategoryAdapter;
import com.ralsavo.guanjia.component.refreash.PullToRefreshListView;
import com.ralsavo.guanjia.util.GlobalVarUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;


public class ArticlesTest extends AppHost {
	/** A reply with code 0 and no list, on its last page. */
	private static final String NO_LIST = "{\"code\":0,\"pageCount\":1}";

	@Test
	public void serviceTabPagesArticlesAndOpensOne() {
		MainGroupActivity main = mainScreen().get();
		click(main, R.id.rl_service);
		View service = fragment(main, ServiceFragment.class).getView();
		ViewGroup tabs = (ViewGroup) ((ViewGroup) service.findViewById(R.id.show_tabs)).getChildAt(0);
		settle("category tabs", () -> tabs.getChildCount() == 3);
		String[] titles = { "钢琴知识", "活动", "帮助" };
		for (int i = 0; i < 3; i++) {
			assertEquals(titles[i], ((TextView) tabs.getChildAt(i)).getText().toString());
		}
		PullToRefreshListView knowledge = page(service, 0);
		ListView lv = knowledge.getRefreshableView();
		settle("first page", () -> rows(lv) == 5);
		assertNull(footer(lv));
		// Pulling up from the bottom loads the next page: 5 rows become 7, and the footer says
		// there is nothing more.
		pull(knowledge, true);
		settle("second page", () -> rows(lv) == 7);
		assertEquals("每日练习建议", title(lv, 6));
		assertEquals("没有更多了", footer(lv));
		// Pulling down from the top refreshes to page 0, dropping back to 5 rows with the footer
		// gone.
		pull(knowledge, false);
		settle("page 0 again", () -> rows(lv) == 5 && footer(lv) == null);

		tabs.getChildAt(1).performClick();
		ListView events = page(service, 1).getRefreshableView();
		settle("活动 page", () -> rows(events) == 2);
		assertEquals(1, ((ViewPager) service.findViewById(R.id.vp_content)).getCurrentItem());
		// lv is still the knowledge list from page 0, so this opens its first article after the
		// tab switch.
		opens(main, lv, 0, "钢琴的起源", "羽管键琴");
	}

	@Test
	public void failedPageIsAskedAgainAndAnEmptyReplyKeepsOneFooter() {
		MainGroupActivity main = mainScreen().get();
		click(main, R.id.rl_service);
		View service = fragment(main, ServiceFragment.class).getView();
		ViewPager pager = service.findViewById(R.id.vp_content);
		settle("categories", () -> pager.getAdapter() != null);
		PullToRefreshListView knowledge = page(service, 0);
		ListView lv = knowledge.getRefreshableView();
		settle("first page", () -> rows(lv) == 5);
		Object articles = ((ArticleCategoryAdapter) pager.getAdapter()).getItem(0);
		pull(knowledge, true);
		// Turns the page request into a failure, so the next pull must ask for the same page again
		// rather than skip it.
		answer(articles, GlobalVarUtil.HANDLER_MESSAGE_PAGE_REQUEST, "{\"code\":1}");// 失败，没有消息
		pull(knowledge, true);
		settle("next page", () -> footer(lv) != null);
		assertEquals(7, rows(lv));
		pull(knowledge, false);
		// A code-0 refresh reply with no list must still leave exactly one footer, not add
		// another.
		answer(articles, GlobalVarUtil.HANDLER_MEDDAGE_GET_ARTICLE_SUCCESSED, NO_LIST);
		assertEquals(1, lv.getFooterViewsCount());
	}

	@Test
	public void leavingJustAfterTheCategoriesLoad() {
		ActivityController<MainGroupActivity> main = mainScreen();
		click(main.get(), R.id.rl_service);
		Handler h = ReflectionHelpers.getField(fragment(main.get(), ServiceFragment.class), "myHandler");
		// A queued HANDLER_MESSAGE_DELAYED message on the fragment's handler marks the moment the
		// categories have loaded.
		idleUntil("categories", () -> h.hasMessages(GlobalVarUtil.HANDLER_MESSAGE_DELAYED));
		// Destroying first and then advancing 600 ms lets that delayed message run after the
		// screen is gone. The test passes as long as nothing throws.
		main.pause().stop().destroy();
		advance(600);
	}

	@Test
	public void helpAndActivityListsOpenTheirArticles() {
		list(NoticesActivity.class, 3, "如何连接钢琴", "打开蓝牙");
		list(ActivitysActivity.class, 2, "春季免费检测活动", "免收服务费");
	}

	/**
	 * Each of these lists arrives complete on its first reply, so the footer already reads 没有更多了
	 * before any pull.
	 */
	private static void list(Class<? extends Activity> type, int count, String first, String body) {
		Activity a = Robolectric.buildActivity(type).setup().get();
		PullToRefreshListView list = a.findViewById(R.id.lv_content);
		ListView lv = list.getRefreshableView();
		settle(type.getSimpleName(), () -> rows(lv) == count);
		assertEquals("没有更多了", footer(lv));
		pull(list, false);
		answer(a, GlobalVarUtil.HANDLER_MEDDAGE_GET_ARTICLE_SUCCESSED, NO_LIST);
		assertEquals(1, lv.getFooterViewsCount());
		opens(a, lv, 0, first, body);
	}

	/**
	 * Taps the row through the window, then waits for the detail screen to show the title. It then
	 * checks the WebView's loaded data for body.
	 */
	private static void opens(Activity from, ListView lv, int row, String title, String body) {
		assertEquals(title, title(lv, row));
		tap(from, shown(lv, row).findViewById(R.id.rl_item));
		ArticleDetailActivity detail = follow(from, ArticleDetailActivity.class);
		settle("article", () -> title.equals(text(detail, R.id.tv_article_title)));
		assertTrue(shadowOf((WebView) detail.findViewById(R.id.wb_desc)).getLastLoadDataWithBaseURL().data
				.contains(body));
	}

	private static PullToRefreshListView page(View service, int i) {
		ArticleCategoryAdapter pages = (ArticleCategoryAdapter) ((ViewPager) service.findViewById(R.id.vp_content))
				.getAdapter();
		// The pager creates page views on demand, so this waits until page i has one.
		settle("page " + i, () -> pages.getItem(i).getView() != null);
		return pages.getItem(i).getView().findViewById(R.id.lv_content);
	}

	private static String title(ListView lv, int row) {
		// Builds the row view from the adapter directly, so it works for rows that are off screen.
		return ((TextView) lv.getAdapter().getView(row, null, lv).findViewById(R.id.tv_title)).getText().toString();
	}
}
