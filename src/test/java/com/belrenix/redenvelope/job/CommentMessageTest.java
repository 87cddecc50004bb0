/*
 * Exercises comments, collecting, reporting, grabbed-envelope lists, the interaction platform and
 * at-me messages through the screens. Other users' content is seeded on the test server with
 * RedManager and UserManager calls, and the result is checked both in the app's ListViews and in
 * the server's store. Lists load after posted delays, so almost every check goes through await,
 * which moves the main looper's clock forward in 100 ms steps while it polls. Rows are found by
 * their item's content with row and a Predicate, and rowView builds a row's view from the adapter
 * to reach its buttons. Some states are set by editing the server store directly, such as a muted
 * user or a grab moved a day back.
 */
package com.belrenix.redenvelope.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrenix.redenvelope.AppTest;
import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.activity.main.MainTabActivity;
import com.belrenix.redenvelope.activity.red.CollectRedListActivity;
import com.belrenix.redenvelope.activity.red.GetRedEnvelopeDetailActivity;
import com.belrenix.redenvelope.activity.red.GetRedEnvelopeDetailWebActivity;
import com.belrenix.redenvelope.activity.red.GetRedRecordListActivity;
import com.belrenix.redenvelope.activity.red.NoReceiveRedListActivity;
import com.belrenix.redenvelope.activity.usercenter.AtMeActivity;
import com.belrenix.redenvelope.activity.usercenter.EditInfoActivity;
import com.belrenix.redenvelope.activity.usercenter.InteractivePlatformActivity;
import com.belrenix.redenvelope.activity.usercenter.LoginActivity;
import com.belrenix.redenvelope.activity.usercenter.UserInfoActivity;
import com.belrenix.redenvelope.app.MainApplication;
import com.belrenix.redenvelope.entity.AtInfo;
import com.belrenix.redenvelope.entity.BaseEntity;
import com.belrenix.redenvelope.entity.Comment;
import com.belrenix.redenvelope.entity.LuckGrabEntity;
import com.belrenix.redenvelope.entity.Msg;
import com.belrenix.redenvelope.entity.RedDetail;
import com.belrenix.redenvelope.fragment.tabs.CircleFragment;
import com.belrenix.redenvelope.fragment.tabs.InteractivePlatformFragment;
import com.belrenix.redenvelope.fragment.tabs.NearFragment;
import com.belrenix.redenvelope.manager.RedManager;
import com.belrenix.redenvelope.manager.UserManager;
import com.belrenix.server.Store;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

/** Comment, collect, report; my envelopes; interaction platform; messages. */
public class CommentMessageTest extends AppTest {

	/** Registers a fresh user through the app's manager and logs in; returns the token. */
	private static String register(String mobile, boolean keep) {
		// Account type "1", the one every user in this file has except the enterprise user.
		return register("1", mobile, keep);
	}

	/**
	 * keep chooses whether the app stores the session. With true, the inherited login helper logs
	 * in and the app keeps the token. With false, the server only hands back a token for seeding
	 * other users' content, and the app's stored token is left alone.
	 */
	private static String register(String type, String mobile, boolean keep) {
		register(type, mobile, "123456", "");
		if (keep)
			return login(mobile, "123456");
		return (String) UserManager.login_by_password(mobile, "123456", "", "").getData();
	}

	/** Starts the app logged in; the personal tab loads the user as on a device. */
	private static MainTabActivity start() throws Exception {
		MainTabActivity main = launch(MainTabActivity.class, new Intent(Intent.ACTION_MAIN));
		// await rather than a plain wait, so the personal tab's delayed load can run; returns as
		// soon as any user is loaded.
		await(() -> MainApplication.instance.mUserInfo != null);
		return main;
	}

	/** Like waitUntil, but lets time pass so the screens' delayed loads (onRefresh) run. */
	private static void await(Callable<Boolean> condition) throws Exception {
		// Each poll first advances the clock by 100 ms, so delayed runnables due by then run
		// before the condition is checked.
		waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.call();
		});
	}

	/**
	 * Returns the first matching position, or -1. A list with no adapter yet counts as empty, so
	 * await can poll before setup. Positions are the ListView's own, header rows included, so they
	 * can be passed straight to performItemClick and getItemIdAtPosition.
	 */
	private static int row(ListView list, Predicate<Object> p) {
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			if (p.test(list.getAdapter().getItem(i)))
				return i;
		return -1;
	}

	private static Predicate<Object> red(String id) {
		// Rows of other item types never match.
		return o -> o instanceof RedDetail && id.equals(((RedDetail) o).getId());
	}

	private static Predicate<Object> text(String content, String at) {
		// String.valueOf keeps a null at_user_name from throwing; the null then reads "null",
		// which matches neither "" nor a name.
		return o -> o instanceof Comment && content.equals(((Comment) o).getContent())
				&& at.equals(String.valueOf(((Comment) o).getAt_user_name()));
	}

	/** The row view the list would show at this position. */
	private static View rowView(ListView list, int pos) {
		// A fresh view built without a convertView, so it works whether or not the row is laid out
		// on screen.
		return list.getAdapter().getView(pos, null, list);
	}

	/** The view of one of the main tabs. */
	private static View tab(MainTabActivity main, Class<? extends Fragment> cls) {
		// Searches only the fragments the support manager holds now; a tab not yet created ends in
		// AssertionError.
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (cls.isInstance(f))
				return f.getView();
		throw new AssertionError("no tab " + cls);
	}

	/** Taps the envelope or post in the tab's list; returns the detail screen it opens. */
	private static GetRedEnvelopeDetailActivity open(MainTabActivity main, Class<? extends Fragment> cls, String id)
			throws Exception {
		// Both tabs opened through here, CircleFragment and NearFragment, show their envelopes in
		// a list with this id.
		final ListView list = (ListView) tab(main, cls).findViewById(R.id.xlv_life_red_envelope);
		await(() -> row(list, red(id)) >= 0);
		int pos = row(list, red(id));
		// A null view is enough; the id taken from the adapter matches what a real tap would pass
		// to the listener.
		list.performItemClick(null, pos, list.getItemIdAtPosition(pos));
		final GetRedEnvelopeDetailActivity detail = next(main, GetRedEnvelopeDetailActivity.class);
		// The detail counts as ready once its comment box is found.
		await(() -> detail.findViewById(R.id.et_comment) != null);
		return detail;
	}

	private static void send(View root, String content) {
		((TextView) root.findViewById(R.id.et_comment)).setText(content);
		root.findViewById(R.id.btn_send_comment).performClick();
		// root may be an activity's decor view or a fragment's view. Idling runs the click's
		// main-thread work, so a refusal made on the device shows its toast before send returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void commentReplyCollectAndReportOnCirclePost() throws Exception {
		String other = register("13960000012", false);
		// The last argument names the user replied to: "0" here for none, and a user id in
		// messagesAboutMeListedReadAndBadgeFollows.
		assertTrue(RedManager.hb_comment(other, "1005", "这里风景真不错", "0").isSuccess());
		register("13960000011", true);
		MainTabActivity main = start();
		GetRedEnvelopeDetailActivity detail = open(main, CircleFragment.class, "1005");
		final ListView list = (ListView) detail.findViewById(R.id.xlv_red_detail);
		View root = detail.getWindow().getDecorView();
		await(() -> row(list, text("这里风景真不错", "")) >= 0);

		// Blank and too-short texts are refused on the device, so their toasts are read without
		// waiting.
		send(root, "  ");
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		send(root, "好的");
		assertEquals("评论内容不能少于5个字！", ShadowToast.getTextOfLatestToast());
		send(root, "周末我也去爬山");
		await(() -> row(list, text("周末我也去爬山", "")) >= 0);
		// reply: a long press on a commenter's avatar makes the next comment an @ to that user
		int pos = row(list, text("这里风景真不错", ""));
		// The commenter's name becomes the reply's at-user name, which text(..., name) then
		// matches.
		final String name = ((Comment) list.getAdapter().getItem(pos)).getName();
		rowView(list, pos).findViewById(R.id.iv_head_logo).performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After the long press, the comment box's hint names the user the reply goes to.
		assertEquals("@" + name, ((TextView) root.findViewById(R.id.et_comment)).getHint().toString());
		send(root, "一起去吧朋友们");
		await(() -> row(list, text("一起去吧朋友们", name)) >= 0);

		// collect, then the personal page's 收藏 lists it
		final RedDetail item = (RedDetail) list.getAdapter().getItem(row(list, red("1005")));
		// In the detail list the envelope itself is a row beside the comments; its collect control
		// is clicked.
		rowView(list, row(list, red("1005"))).findViewById(R.id.ll_collect_container).performClick();
		// The collected flag changes on this same item object, so that object is polled.
		await(() -> item.isCollected());
		// ib_collect on the launcher opens the collection list.
		click(main, R.id.ib_collect);
		final CollectRedListActivity collect = next(main, CollectRedListActivity.class);
		final ListView favs = (ListView) collect.findViewById(R.id.xlv_collect_red_list);
		await(() -> row(favs, red("1005")) >= 0);
		// un-collect from the detail opened from that list: the list follows
		pos = row(favs, red("1005"));
		favs.performItemClick(null, pos, favs.getItemIdAtPosition(pos));
		final GetRedEnvelopeDetailActivity again = next(collect, GetRedEnvelopeDetailActivity.class);
		await(() -> again.findViewById(R.id.xlv_red_detail) != null);
		final ListView list2 = (ListView) again.findViewById(R.id.xlv_red_detail);
		await(() -> row(list2, red("1005")) >= 0);
		final RedDetail item2 = (RedDetail) list2.getAdapter().getItem(row(list2, red("1005")));
		assertTrue(item2.isCollected());
		rowView(list2, row(list2, red("1005"))).findViewById(R.id.ll_collect_container).performClick();
		// The collection list drops the envelope while it is in the background; the wait checks
		// both the detail's flag and favs.
		await(() -> !item2.isCollected() && row(favs, red("1005")) < 0);

		// report through EditInfoActivity; an empty reason is refused
		rowView(list2, row(list2, red("1005"))).findViewById(R.id.tv_red_complaint).performClick();
		EditInfoActivity report = next(again, EditInfoActivity.class);
		click(report, R.id.nav_img_finish);
		assertEquals("举报不能为空", ShadowToast.getTextOfLatestToast());
		// Counts the reports already stored, so the new one is read at that index whatever earlier
		// tests added.
		int reports = server.store.reports.size();
		((TextView) report.findViewById(R.id.et_content)).setText("内容虚假");
		click(report, R.id.nav_img_finish);
		await(report::isFinishing);
		String[] stored = server.store.reports.get(reports);
		assertEquals("1005", stored[0]);
		// The stored report holds the envelope id at index 0 and the reason at index 2.
		assertEquals("内容虚假", stored[2]);
	}

	@Test
	public void grabbedEnvelopesListedUntilOpenedThenByDay() throws Exception {
		String token = register("13960000021", true);
		// The 1001 grab is kept so it can be opened later by its grab id; 1002 stays unopened.
		Msg grab = RedManager.hb_user_grab_bytoken_v_1_3_1(token, "1001");
		assertTrue(RedManager.hb_user_grab_bytoken_v_1_3_1(token, "1002").isSuccess());
		MainTabActivity main = start();
		click(main, R.id.ib_not_receiving);
		NoReceiveRedListActivity unreceived = next(main, NoReceiveRedListActivity.class);
		final ListView waiting = (ListView) unreceived.findViewById(R.id.xlv_no_receive_red_list);
		await(() -> row(waiting, red("1001")) >= 0 && row(waiting, red("1002")) >= 0);

		// Opening 1001 takes it off the unreceived list, as the second visit checks.
		assertTrue(RedManager.hb_open(token, ((LuckGrabEntity) grab.getData()).getHb_grab_id()).isSuccess());
		// a coupon taken yesterday
		Msg coupon = RedManager.hb_user_grab_bytoken_v_1_3_1(token, "1004");
		// A ticket is created from the coupon grab.
		assertTrue(RedManager.create_belrenix_ticket(token, ((LuckGrabEntity) coupon.getData()).getHb_grab_id()).isSuccess());
		// Moves this user's 1004 open time back 24 hours, so the records fall on two different
		// days.
		for (Store.Grab g : server.store.grabs)
			if (g.hbId == 1004 && g.userId == server.store.byMobile("13960000021").id)
				g.openTime -= 86400000L;
		click(main, R.id.rl_get_red);
		GetRedRecordListActivity records = next(main, GetRedRecordListActivity.class);
		final ListView taken = (ListView) records.findViewById(R.id.xlv_get_red_record);
		await(() -> row(taken, o -> o instanceof BaseEntity) >= 0);
		int first = row(taken, o -> o instanceof BaseEntity);
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		// Expected day header and amount for each row: today holds the opened 1001 at ￥0.50, and
		// yesterday the coupon at ￥0.00. SimpleDateFormat uses the default time zone for both.
		String[][] want = { { day.format(new Date()), "￥0.50元" }, { day.format(new Date(System.currentTimeMillis() - 86400000L)), "￥0.00元" } };
		// Exactly two data rows, because the unopened grab of 1002 is not a record.
		assertEquals(2, taken.getAdapter().getCount() - taken.getHeaderViewsCount() - taken.getFooterViewsCount());
		for (int i = 0; i < 2; i++) {
			View v = rowView(taken, first + i);
			assertEquals(want[i][0], ((TextView) v.findViewById(R.id.tv_classify)).getText().toString());
			assertEquals(want[i][1], ((TextView) v.findViewById(R.id.tv_price)).getText().toString());
			// Each row shows its own day header, since each day has one record.
			assertEquals(View.VISIBLE, v.findViewById(R.id.ll_classify_title_container).getVisibility());
		}
		// Finishing the old list and opening a new one makes the list load again from the server.
		unreceived.finish();
		click(main, R.id.ib_not_receiving);
		NoReceiveRedListActivity after = next(main, NoReceiveRedListActivity.class);
		final ListView left = (ListView) after.findViewById(R.id.xlv_no_receive_red_list);
		await(() -> row(left, red("1002")) >= 0);
		assertEquals(-1, row(left, red("1001")));
		// tapping the link envelope still waiting opens its page
		int pos = row(left, red("1002"));
		left.performItemClick(null, pos, left.getItemIdAtPosition(pos));
		await(() -> shadowOf(after).peekNextStartedActivity() != null);
		next(after, GetRedEnvelopeDetailWebActivity.class);
	}

	@Test
	public void interactionPlatformNationwideLocalAndReply() throws Exception {
		String other = register("13960000032", false);
		assertTrue(UserManager.interaction_add(other, "全国", "全国", "我是新来的，请多关照", "0").isSuccess());
		register("13960000031", true);
		MainTabActivity main = start();
		// The tab's own root is passed to send, because the comment box lies inside the fragment.
		final View root = tab(main, InteractivePlatformFragment.class);
		final ListView list = (ListView) root.findViewById(R.id.xlv_interactive);
		await(() -> row(list, text("我是新来的，请多关照", "")) >= 0);

		send(root, "大家好，我来自杭州");
		await(() -> row(list, text("大家好，我来自杭州", "")) >= 0);
		int pos = row(list, text("我是新来的，请多关照", ""));
		final String name = ((Comment) list.getAdapter().getItem(pos)).getName();
		rowView(list, pos).findViewById(R.id.iv_head_logo).performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		send(root, "欢迎欢迎，热烈欢迎");
		await(() -> row(list, text("欢迎欢迎，热烈欢迎", name)) >= 0);
		// the local channel
		root.findViewById(R.id.rb_comment_local).performClick();
		send(root, "杭州的朋友们好呀");
		await(() -> row(list, text("杭州的朋友们好呀", "")) >= 0);
		// The local channel lists only its own posts; the nationwide post made above is absent.
		assertEquals(-1, row(list, text("大家好，我来自杭州", "")));

		// "+" -> 互动平台 shows the same channels
		click(main, R.id.nav_img_finish);
		// The nav button opens a menu dialog, and item 0 of its list opens the platform screen.
		Dialog menu = ShadowDialog.getLatestDialog();
		ListView items = (ListView) menu.findViewById(R.id.dialog_list_view);
		items.performItemClick(null, 0, 0);
		final InteractivePlatformActivity platform = next(main, InteractivePlatformActivity.class);
		final ListView all = (ListView) platform.findViewById(R.id.xlv_interactive);
		await(() -> row(all, text("欢迎欢迎，热烈欢迎", name)) >= 0);
		// The platform screen's channel buttons switch this list the same way the tab's do.
		click(platform, R.id.rb_comment_local);
		await(() -> row(all, text("杭州的朋友们好呀", "")) >= 0);
		send(platform.getWindow().getDecorView(), "在平台页发一条");
		await(() -> row(all, text("在平台页发一条", "")) >= 0);
	}

	@Test
	public void messagesAboutMeListedReadAndBadgeFollows() throws Exception {
		String other = register("13960000042", false);
		final String token = register("13960000041", true);
		// The recipient's server id as a string, used as the reply target of both seeded posts.
		String me = server.store.byMobile("13960000041").id + "";
		assertTrue(UserManager.interaction_add(other, "全国", "全国", "回复你一下看看", me).isSuccess());
		assertTrue(RedManager.hb_comment(other, "1005", "圈子里也回复你", me).isSuccess());

		MainTabActivity main = start();
		final TextView badge = (TextView) main.findViewById(R.id.tv_point);
		await(() -> badge.getVisibility() == View.VISIBLE);
		// "2" counts both replies, one from the platform and one on the circle post, on both
		// badges.
		assertEquals("2", badge.getText().toString());
		assertEquals("2", ((TextView) main.findViewById(R.id.tv_no_read_count)).getText().toString());

		click(main, R.id.rl_at_me);
		final AtMeActivity at = next(main, AtMeActivity.class);
		final ListView list = (ListView) at.findViewById(R.id.xlv_at_me);
		await(() -> row(list, o -> o instanceof AtInfo && "回复你一下看看".equals(((AtInfo) o).getContent())) >= 0);
		// The first AtInfo row is the newest, the circle comment posted second.
		View newest = rowView(list, row(list, o -> o instanceof AtInfo));
		assertEquals("圈子里也回复你", ((TextView) newest.findViewById(R.id.tv_content)).getText().toString());
		// The title shown is that of envelope 1005, which the comment was made on.
		assertEquals("今天天气真好", ((TextView) newest.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("@我", ((TextView) newest.findViewById(R.id.tv_type_name)).getText().toString());
		// read on the server, badges gone
		await(() -> "0".equals(UserManager.get_user_no_read_count(token).getData()));
		assertEquals(View.GONE, badge.getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.tv_no_read_count).getVisibility());
		// a message from the interaction platform opens it
		int pos = row(list, o -> o instanceof AtInfo && "回复你一下看看".equals(((AtInfo) o).getContent()));
		list.performItemClick(null, pos, list.getItemIdAtPosition(pos));
		next(at, InteractivePlatformActivity.class);
	}

	@Test
	public void sendingRefusedWithoutLoginOrWhenMuted() throws Exception {
		// Launched before any login in this test.
		MainTabActivity guest = launch(MainTabActivity.class, new Intent(Intent.ACTION_MAIN));
		send(tab(guest, InteractivePlatformFragment.class), "游客想说两句话");
		assertEquals("未登录，不能参与评论!", ShadowToast.getTextOfLatestToast());
		GetRedEnvelopeDetailActivity detail = open(guest, CircleFragment.class, "1005");
		send(detail.getWindow().getDecorView(), "游客想评论一下");
		// On the detail screen a guest's send opens LoginActivity instead of showing a toast.
		next(detail, LoginActivity.class);

		register("13960000051", true);
		// Sets the user's status on the server before launch, so the tab's send is refused with
		// the muted toast.
		server.store.byMobile("13960000051").status = "4";
		MainTabActivity main = start();
		send(tab(main, InteractivePlatformFragment.class), "被禁言了还想说");
		assertEquals("您已被禁言，有什么疑问请联系客服!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unreadBadgeShowsAtMost99() throws Exception {
		String other = register("13960000062", false);
		register("13960000061", true);
		String me = server.store.byMobile("13960000061").id + "";
		// 100 unread replies, one more than the badge can show.
		for (int i = 0; i < 100; i++)
			assertTrue(UserManager.interaction_add(other, "新疆", "克拉玛依市", "第" + i + "条回复你", me).isSuccess());
		MainTabActivity main = start();
		final TextView badge = (TextView) main.findViewById(R.id.tv_point);
		await(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("99", badge.getText().toString());
	}

	@Test
	public void envelopeCommentFromEnterpriseNeedsProfileFirst() throws Exception {
		// Account type "2", the enterprise account the test name refers to.
		register("2", "13960000071", true);
		MainTabActivity main = start();
		GetRedEnvelopeDetailActivity detail = open(main, NearFragment.class, "1001");
		// Counts 1001's posts before sending, to prove afterwards that nothing was stored.
		final int comments = (int) server.store.posts.stream().filter(c -> c.hbId == 1001).count();
		send(detail.getWindow().getDecorView(), "开业大吉，生意兴隆");
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		// Confirming the dialog opens UserInfoActivity to complete the profile, and the comment is
		// not sent.
		ask.findViewById(R.id.btn_confirm_ok).performClick();
		next(detail, UserInfoActivity.class);
		assertEquals(comments, server.store.posts.stream().filter(c -> c.hbId == 1001).count());
	}
}
