/*
 * Drives the reservation screens against the backend. A signed-in user's bookings load five to a
 * page, grow when the list is pulled up from its bottom, and open a detail screen. The service
 * type picker pages the same way and hands its choice back to the booking form. Each form field is
 * filled on an editor screen and returned as an activity result. The helpers at the end chain
 * these steps: types opens the picker, choose taps a row, edit runs one editor round trip and back
 * delivers a finished screen's result.
 */
package com.ralsavo.guanjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralsavo.guanjia.activity.member.MyReservationsActivity;
import com.ralsavo.guanjia.activity.member.ReservationDetailActivity;
import com.ralsavo.guanjia.activity.product.EditReservationActivity;
import com.ralsavo.guanjia.activity.product.ReservationApplyActivity;
import com.ralsavo.guanjia.activity.product.ServiceTypeActivity;
import com.ralsavo.guanjia.component.refreash.PullToRefreshListView;
import com.ralsavo.guanjia.util.GlobalVarUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;


public class ReservationsTest extends AppHost {

	/**
	 * Six bookings make a full first page of five and a second page of one, after which the footer
	 * reports there is no more.
	 */
	@Test
	public void myReservationsPageAndShowDetail() {
		String mobile = signIn();
		book(6);
		MyReservationsActivity mine = Robolectric.buildActivity(MyReservationsActivity.class).setup().get();
		PullToRefreshListView list = mine.findViewById(R.id.lv_content);
		ListView lv = list.getRefreshableView();
		settle("first page", () -> rows(lv) == 5);
		pull(list, true);
		settle("second page", () -> rows(lv) == 6);
		assertEquals("没有更多了", footer(lv));
		// Row 5 is the sixth booking. Its detail must show the description "第6次" that book wrote
		// for i = 6.
		View row = shown(lv, 5);
		assertEquals("已提单", ((TextView) row.findViewById(R.id.tv_state)).getText().toString());
		tap(mine, row.findViewById(R.id.rl_item));
		ReservationDetailActivity detail = follow(mine, ReservationDetailActivity.class);
		settle("detail", () -> detail.findViewById(R.id.sv_content).getVisibility() == View.VISIBLE);
		assertEquals("状态: 已提单", text(detail, R.id.tv_state));
		assertEquals("第6次：琴键发涩", text(detail, R.id.tv_desc));
		assertEquals("李四", text(detail, R.id.tv_contacts));
		assertEquals(mobile, text(detail, R.id.tv_phone));
		assertEquals("广州市天河区", text(detail, R.id.tv_address));
	}

	/**
	 * An empty list shows the no-content view. After a failed page, the same page must be asked
	 * for again rather than skipped.
	 */
	@Test
	public void reservationListEmptyThenFailedPageRetried() {
		signIn();
		MyReservationsActivity mine = Robolectric.buildActivity(MyReservationsActivity.class).setup().get();
		settle("empty", () -> mine.findViewById(R.id.rl_not_content).getVisibility() == View.VISIBLE);
		book(6);
		MyReservationsActivity again = Robolectric.buildActivity(MyReservationsActivity.class).setup().get();
		PullToRefreshListView list = again.findViewById(R.id.lv_content);
		ListView lv = list.getRefreshableView();
		settle("first page", () -> rows(lv) == 5);
		String token = GlobalVarUtil.token;
		// A token the backend never issued is not found among its tokens, so the guarded list call
		// answers with the login-required message.
		GlobalVarUtil.token = "expired";// 服务器拒绝这一页
		pull(list, true);
		settle("refused page", () -> "请先登录".equals(toast()));
		// The refused page leaves the five rows already shown untouched.
		assertEquals(5, rows(lv));
		GlobalVarUtil.token = token;
		pull(list, true);
		settle("same page again", () -> rows(lv) == 6);
		assertEquals("没有更多了", footer(lv));
	}

	/**
	 * The picker holds seven types: five on page 0 and two more after the pull. Row 5 is the sixth
	 * type, which the backend later stores as type_id 6, and its choice raises a paid-service
	 * notice.
	 */
	@Test
	public void bookAPaidServiceFromThePagedTypeList() {
		String mobile = signIn();
		ReservationApplyActivity apply = Robolectric.buildActivity(ReservationApplyActivity.class).setup().get();
		ServiceTypeActivity types = types(apply);
		PullToRefreshListView list = types.findViewById(R.id.lv_content);
		ListView lv = list.getRefreshableView();
		pull(list, true);
		settle("second page", () -> rows(lv) == 7);
		assertEquals("没有更多了", footer(lv));
		choose(types, lv, 5);
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(notice.isShowing());
		assertTrue(((TextView) notice.findViewById(R.id.tv_dialog_content)).getText().toString().contains("收费服务"));
		notice.findViewById(R.id.btn_dialog_confirm).performClick();
		assertFalse(notice.isShowing());
		click(types, R.id.rl_save);
		back(apply, types);
		assertEquals("搬运安装", text(apply, R.id.tv_service_name));
		edit(apply, R.id.ll_content, "琴键发涩");
		edit(apply, R.id.rl_contacts, "王五");
		edit(apply, R.id.rl_phone, mobile);
		edit(apply, R.id.rl_address, "广州市天河区");
		click(apply, R.id.rl_save);
		settle("submit", () -> "提交成功".equals(toast()));
		assertTrue(apply.isFinishing());
		JsonArray held = api("/Api/Service/index", "token", GlobalVarUtil.token).getAsJsonArray("list");
		assertEquals(1, held.size());
		JsonObject r = held.get(0).getAsJsonObject();
		// A status of "0" is what the backend gives every new booking. The other fields must match
		// what the editors typed.
		String[][] want = { { "type_id", "6" }, { "status", "0" }, { "desc", "琴键发涩" }, { "realname", "王五" },
				{ "mobile", mobile }, { "address", "广州市天河区" } };
		for (String[] kv : want) {
			assertEquals(kv[0], kv[1], r.get(kv[0]).getAsString());
		}
	}

	/**
	 * Pulling down from the top reloads page 0, which must clear the earlier choice. A reply with
	 * no list must not add a second footer.
	 */
	@Test
	public void typeListRefreshDropsTheChoiceAndKeepsOneFooter() {
		signIn();
		ServiceTypeActivity types = types(Robolectric.buildActivity(ReservationApplyActivity.class).setup().get());
		PullToRefreshListView list = types.findViewById(R.id.lv_content);
		ListView lv = list.getRefreshableView();
		pull(list, true);
		settle("second page", () -> rows(lv) == 7);
		choose(types, lv, 5);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick();
		// Scrolling to row 0 puts the list at its top, so the following pull counts as a pull-down
		// refresh.
		shown(lv, 0);// 回到顶部再下拉
		pull(list, false);
		settle("page 0 again", () -> rows(lv) == 5);
		click(types, R.id.rl_save);
		assertEquals("请选择一个服务类型...", toast());
		assertFalse(types.isFinishing());
		pull(list, false);
		// The reply is swapped for one that has a pageCount but no list field.
		answer(types, GlobalVarUtil.HANDLER_MESSAGE_GET_SERVICE_TYPE_SUCCESSED, "{\"code\":0,\"pageCount\":1}");// 没有列表
		assertEquals(1, lv.getFooterViewsCount());
	}

	/**
	 * Saving is refused, with no request sent, until a type is chosen and every field is filled.
	 */
	@Test
	public void bookingWithoutTypeOrFieldSendsNothing() {
		signIn();
		ReservationApplyActivity apply = Robolectric.buildActivity(ReservationApplyActivity.class).setup().get();
		click(apply, R.id.rl_save);
		assertEquals("请选择一个服务类型", toast());
		ServiceTypeActivity types = types(apply);
		click(types, R.id.rl_save);
		assertEquals("请选择一个服务类型...", toast());
		assertFalse(types.isFinishing());
		choose(types, types.<PullToRefreshListView>findViewById(R.id.lv_content).getRefreshableView(), 0);
		// Row 0 is a free type, so no notice dialog appears.
		assertNull(ShadowDialog.getLatestDialog());// 免费服务不提示
		click(types, R.id.rl_save);
		back(apply, types);
		edit(apply, R.id.ll_content, "琴键发涩");
		edit(apply, R.id.rl_contacts, "王五");
		edit(apply, R.id.rl_address, "广州市天河区");
		edit(apply, R.id.rl_phone, "13900000000");
		// Clearing the phone field brings back the hint text, and the form then counts that field
		// as empty.
		edit(apply, R.id.rl_phone, "");// 清空后显示提示语
		assertEquals("输入联系电话", text(apply, R.id.tv_phone));
		click(apply, R.id.rl_save);
		assertEquals("请填写完整的信息", toast());
		assertEquals(View.GONE, apply.findViewById(R.id.rl_login_loading).getVisibility());
		// The backend list is still empty, which proves that nothing was submitted.
		assertEquals(0, api("/Api/Service/index", "token", GlobalVarUtil.token).getAsJsonArray("list").size());

		edit(apply, R.id.rl_phone, "13900000000");
		// performClick is called directly, without idling the looper, so the reply is still queued
		// when answer replaces it.
		apply.findViewById(R.id.rl_save).performClick();// 不等回复
		// An empty reply body must end in the retry toast and leave the form open.
		answer(apply, GlobalVarUtil.HANDLER_MESSAGE_RESERVATION_APPLY_SUCCESSED, "");// 服务器回了空内容
		assertEquals("提交失败，请重试", toast());
		assertFalse(apply.isFinishing());
	}

	/** Reservations held for the signed-in user, as if booked before. */
	private static void book(int n) {
		// Each booking uses type 1 and the user's own mobile, and gives "第i次" as its description,
		// so rows can be told apart by number.
		for (int i = 1; i <= n; i++) {
			api("/Api/Service/add", "token", GlobalVarUtil.token, "type_id", "1", "desc", "第" + i + "次：琴键发涩",
					"realname", "李四", "mobile", GlobalVarUtil.userInfo.getMobile(), "address", "广州市天河区",
					"boardid", "");
		}
	}

	/**
	 * Opens the picker from the form and waits until its first page of five types is shown.
	 */
	private static ServiceTypeActivity types(ReservationApplyActivity apply) {
		click(apply, R.id.rl_service_type);
		ServiceTypeActivity types = follow(apply, ServiceTypeActivity.class);
		ListView lv = types.<PullToRefreshListView>findViewById(R.id.lv_content).getRefreshableView();
		settle("type list", () -> rows(lv) == 5);
		return types;
	}

	private static void choose(ServiceTypeActivity types, ListView lv, int row) {
		tap(types, shown(lv, row).findViewById(R.id.rl_item));
	}

	/**
	 * Clicking a form row opens an editor. The value is typed and saved, and the editor's result
	 * is then delivered to the form.
	 */
	private static void edit(ReservationApplyActivity apply, int row, String value) {
		click(apply, row);
		EditReservationActivity editor = follow(apply, EditReservationActivity.class);
		type(editor, R.id.edt_content, value);
		click(editor, R.id.rl_save);
		back(apply, editor);
	}

	/** Hands the finished screen's result back to the one that started it for a result. */
	private static void back(Activity to, Activity from) {
		// The screen must have finished before its result code and intent are handed to the screen
		// that started it.
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}
}
