/*
 * Opens envelopes of several kinds from the near, circle and task lists and checks what the test
 * server records: balances, share limits, coupons, comments and forward links. Each test makes its
 * own user with newUser, numbered by the static users counter, then moves through the launcher's
 * tabs. tapNear and tapRow find a row by envelope id once the list has loaded and tap it. waitFor
 * moves the main looper's clock on while polling, because these screens post delayed loads.
 * Several tests also call the managers directly, to read server state after screen actions or to
 * check refusals.
 */
package com.belrenix.redenvelope.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belrenix.redenvelope.AppTest;
import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.activity.main.MainTabActivity;
import com.belrenix.redenvelope.activity.red.CircleWebDetailCommentActivity;
import com.belrenix.redenvelope.activity.red.GetRedEnvelopeDetailActivity;
import com.belrenix.redenvelope.activity.red.GetRedEnvelopeDetailWebActivity;
import com.belrenix.redenvelope.activity.red.RedEnvelopeDetailRepeatActivity;
import com.belrenix.redenvelope.activity.red.TaskListActivity;
import com.belrenix.redenvelope.activity.usercenter.BelrenixCouponActivity;
import com.belrenix.redenvelope.activity.usercenter.LoginActivity;
import com.belrenix.redenvelope.entity.BaseEntity;
import com.belrenix.redenvelope.entity.Comment;
import com.belrenix.redenvelope.entity.LuckGrabEntity;
import com.belrenix.redenvelope.entity.Msg;
import com.belrenix.redenvelope.entity.RedDetail;
import com.belrenix.redenvelope.entity.ShareLimit;
import com.belrenix.redenvelope.entity.UserInfo;
import com.belrenix.redenvelope.fragment.RedEnvelopeDetailCouponFragment;
import com.belrenix.redenvelope.fragment.RedPicFragment;
import com.belrenix.redenvelope.fragment.tabs.CircleFragment;
import com.belrenix.redenvelope.fragment.tabs.NearFragment;
import com.belrenix.redenvelope.fragment.tabs.NewPersonalFragment;
import com.belrenix.redenvelope.manager.RedManager;
import com.belrenix.redenvelope.manager.UserManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** Ad, coupon, link and forward envelopes opened from the near, circle and task lists. */
public class EnvelopeTest extends AppTest {

	/**
	 * The counter is shared by all tests in the class, so each call gives a new mobile within one
	 * run.
	 */
	private static int users;

	/** Registers a fresh user of this test's prefix and logs in. */
	private static String newUser() {
		// The suffix is padded to four digits, so user 12 gets 0012; past 9999 the suffix grows to
		// five.
		String mobile = "1395000" + String.format("%04d", ++users);
		register("1", mobile, "123456", "");
		return login(mobile, "123456");
	}

	private static BigDecimal balance(String token) {
		// Here slot 0 of the amount data is a plain decimal string. assertEquals on BigDecimal
		// also compares scale, so the amounts added below keep two decimals.
		return new BigDecimal((String) ((Object[]) UserManager.user_amount(token).getData())[0]);
	}

	private static View fragmentView(MainTabActivity main, Class<?> cls) {
		// Returns null when no attached fragment matches, and callers use the result directly, so
		// the tab's fragment must already exist.
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (cls.isInstance(f))
				return f.getView();
		return null;
	}

	/** Opens the near tab from the launcher and taps the row of the given envelope. */
	private static MainTabActivity tapNear(String hbId) throws Exception {
		MainTabActivity main = launch(MainTabActivity.class, new Intent(Intent.ACTION_MAIN));
		((ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(0).performClick();
		// The near list is read from its fragment, which exists only after the first tab has been
		// tapped.
		tapRow((ListView) fragmentView(main, NearFragment.class).findViewById(R.id.xlv_life_red_envelope), hbId);
		return main;
	}

	/** Taps the row of the given envelope once the list has loaded it. */
	private static void tapRow(final ListView list, final String hbId) throws Exception {
		// A one-slot array lets the lambda store the position it finds.
		final int[] pos = { -1 };
		waitUntil(() -> {
			// The whole list is scanned on each poll; if the id appears more than once, the last
			// match wins.
			for (int i = 0; i < list.getCount(); i++)
				if (list.getItemAtPosition(i) instanceof RedDetail && hbId.equals(((RedDetail) list.getItemAtPosition(i)).getId()))
					pos[0] = i;
			return pos[0] >= 0;
		});
		// The click passes a built row view and the adapter's item id, as a real tap on that row
		// would.
		list.performItemClick(list.getAdapter().getView(pos[0], null, list), pos[0], list.getItemIdAtPosition(pos[0]));
	}

	/** Fetches a page as a browser with the given identity would. */
	private static String page(String url, String agent) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// The server tells visitors apart by this header; the forward test relies on a repeated
		// agent being the same visitor.
		c.setRequestProperty("User-Agent", agent);
		try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
			// The \A delimiter makes the whole body one token. An empty body would make next()
			// throw.
			return in.useDelimiter("\\A").next();
		}
	}

	/** Waits on the detail page until the open button shows the given text (after the countdown). */
	private static Button openButton(final Activity detail, final String text) throws Exception {
		// The button exists only after the detail page is built, and its text changes when the
		// countdown ends.
		waitUntil(() -> {
			Button b = (Button) detail.findViewById(R.id.btn_open_red);
			return b != null && text.equals(b.getText().toString());
		});
		return (Button) detail.findViewById(R.id.btn_open_red);
	}

	/** waitUntil, with the main looper's clock running on too (the screens post delayed loads). */
	private static void waitFor(final Callable<Boolean> cond) throws Exception {
		waitUntil(() -> {
			// Each poll moves the looper clock on by 50 ms, so delayed posts run without real
			// waiting.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return cond.call();
		});
	}

	private static String loaded(Activity activity) {
		// Robolectric records the last URL given to the WebView; it stays null until a page is
		// loaded.
		return shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
	}

	/**
	 * Rows that are not Comment, such as headers, are skipped.
	 */
	private static boolean commented(ListView list, String text) {
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i) instanceof Comment && text.equals(((Comment) list.getItemAtPosition(i)).getContent()))
				return true;
		return false;
	}

	private static PopupWindow popup() {
		// The latest popup shown anywhere in the app, whichever screen opened it.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void grabShareAndOpenAdEnvelope() throws Exception {
		String token = newUser();
		BigDecimal before = balance(token);
		// The remaining count for the sharing platform used below, kept to check that the share
		// uses one up.
		String wf = ((ShareLimit) RedManager.share_limit(token).getData()).getWf_count();
		// 1009 must be shared: the popup offers no direct take
		ActivityController<GetRedEnvelopeDetailActivity> screen = Robolectric.buildActivity(GetRedEnvelopeDetailActivity.class,
				shadowOf(tapNear("1009")).getNextStartedActivity()).setup();
		waitFor(() -> ((ViewPager) screen.get().findViewById(R.id.id_viewpager)).getAdapter() != null);
		// turned: the screen is made again, and so are its pages: the cover picture, then the detail with its countdown
		screen.recreate();
		GetRedEnvelopeDetailActivity detail = screen.get();
		final ViewPager pages = (ViewPager) detail.findViewById(R.id.id_viewpager);
		// Pages are rebuilt after the recreate, so this waits for both the cover page and the
		// detail page.
		waitFor(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 2);
		assertTrue(((FragmentPagerAdapter) pages.getAdapter()).getItem(0) instanceof RedPicFragment);
		openButton(detail, "1.00元").performClick();
		// The take-directly entry is hidden for this envelope.
		assertEquals(View.GONE, popup().getContentView().findViewById(R.id.ll_get_money).getVisibility());
		// a platform the share limits turn off only says so, and the others stay usable
		popup().getContentView().findViewById(R.id.ll_sinaweibo).performClick();
		assertEquals("新浪微博分享暂时不可用！", ShadowToast.getTextOfLatestToast());
		popup().getContentView().findViewById(R.id.ll_wechat).performClick();
		// Sharing completes the grab, and the screen then finishes.
		waitUntil(detail::isFinishing);
		assertEquals(before.add(new BigDecimal("1.00")), balance(token));
		// One successful share lowers the share limit count by exactly one.
		assertEquals(Integer.parseInt(wf) - 1,
				Integer.parseInt(((ShareLimit) RedManager.share_limit(token).getData()).getWf_count()));
		// opened again: already taken, and the grab is in the envelope's records
		detail = next(tapNear("1009"), GetRedEnvelopeDetailActivity.class);
		// Reopening shows the already-taken text instead of the amount.
		openButton(detail, "您已经领取红包");
		detail.findViewById(R.id.rb_get_red_record).performClick();
		final String me = ((UserInfo) UserManager.user_get_info(token).getData()).getId();
		final ListView records = (ListView) detail.findViewById(R.id.xlv_red_detail);
		// Polls until the user's own record appears with price 1.00; a record with another price
		// keeps the poll running until waitUntil gives up.
		waitFor(() -> {
			for (int i = 0; i < records.getCount(); i++)
				if (records.getItemAtPosition(i) instanceof BaseEntity && me.equals(((BaseEntity) records.getItemAtPosition(i)).getId()))
					return "1.00".equals(((BaseEntity) records.getItemAtPosition(i)).getPrice());
			return false;
		});
	}

	@Test
	public void couponEnvelopeGivesCouponListedInMyCoupons() throws Exception {
		newUser();
		// type 6 shows the coupon page; its grab (price 0) creates the coupon
		final GetRedEnvelopeDetailActivity detail = next(tapNear("1004"), GetRedEnvelopeDetailActivity.class);
		// The price line shows this text once the coupon page has loaded.
		waitFor(() -> detail.findViewById(R.id.tv_red_price) != null
				&& "谢谢阅读".equals(((TextView) detail.findViewById(R.id.tv_red_price)).getText().toString()));
		FragmentPagerAdapter pages = (FragmentPagerAdapter) ((ViewPager) detail.findViewById(R.id.id_viewpager)).getAdapter();
		assertTrue(pages.getItem(pages.getCount() - 1) instanceof RedEnvelopeDetailCouponFragment);
		// tab "我" -> 春笋券
		final MainTabActivity main = launch(MainTabActivity.class, new Intent(Intent.ACTION_MAIN));
		((ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(4).performClick();
		final Intent[] started = { null };
		// The coupon button is tapped again on each poll until a screen is started, since the
		// fragment loads after the tab switch.
		waitFor(() -> {
			fragmentView(main, NewPersonalFragment.class).findViewById(R.id.ib_belrenix_quan).performClick();
			return (started[0] = shadowOf(main).getNextStartedActivity()) != null;
		});
		final BelrenixCouponActivity coupons = launch(BelrenixCouponActivity.class, started[0]);
		waitFor(() -> coupons.findViewById(R.id.webView) != null);
		// The WebView does not render here, so the URL it was given is fetched over HTTP and
		// searched for the coupon.
		String html = page(loaded(coupons), "jE");
		assertTrue(html, html.contains("满100减20优惠券") && html.contains("券码"));
	}

	@Test
	public void linkEnvelopeAndLinkPostShowPageAndComments() throws Exception {
		String token = newUser();
		// The comments are posted through the manager first, so the screens below only have to
		// show them.
		assertTrue(RedManager.hb_comment(token, "1008", "链接红包评论一下", "0").isSuccess());
		assertTrue(RedManager.hb_comment(token, "1006", "这篇文章写得真好", "0").isSuccess());
		// luck link envelope from the near list: the linked page, its comments in the panel
		final GetRedEnvelopeDetailWebActivity web = next(tapNear("1008"), GetRedEnvelopeDetailWebActivity.class);
		// The link envelope's screen loads the linked page into its WebView.
		waitFor(() -> "http://www.site.example/hbexplain/forwardshuoming.html".equals(loaded(web)));
		click(web, R.id.ll_comment);
		// On this screen the comment tap opens a panel in place, while the circle post below opens
		// a separate screen.
		assertEquals(View.VISIBLE, web.findViewById(R.id.rl_content_container).getVisibility());
		waitFor(() -> commented((ListView) web.findViewById(R.id.xlv_red_detail), "链接红包评论一下"));
		// link post from the circle list: its comments in CircleWebDetailCommentActivity
		MainTabActivity main = launch(MainTabActivity.class, new Intent(Intent.ACTION_MAIN));
		tapRow((ListView) fragmentView(main, CircleFragment.class).findViewById(R.id.xlv_life_red_envelope), "1006");
		final GetRedEnvelopeDetailWebActivity post = next(main, GetRedEnvelopeDetailWebActivity.class);
		waitFor(() -> "http://www.site.example/hbexplain/hbshuoming.html".equals(loaded(post)));
		click(post, R.id.ll_comment);
		final CircleWebDetailCommentActivity comments = next(post, CircleWebDetailCommentActivity.class);
		waitFor(() -> commented((ListView) comments.findViewById(R.id.xlv_red_detail), "这篇文章写得真好"));
	}

	@Test
	public void forwardTaskSharesServerUrlThatPaysPerVisitor() throws Exception {
		String token = newUser();
		MainTabActivity main = launch(MainTabActivity.class, new Intent(Intent.ACTION_MAIN));
		((ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(0).performClick();
		click(main, R.id.nav_img_finish);
		ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list_view);
		// Item 2 of the dialog opens the task list.
		shadowOf(items).performItemClick(2);
		final TaskListActivity tasks = next(main, TaskListActivity.class);
		ListView list = (ListView) tasks.findViewById(R.id.xlv_life_red_envelope);
		// tapRow waits for the list to load, so the type check that follows runs on loaded rows.
		tapRow(list, "1003");
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i) instanceof RedDetail)
				assertEquals("5", ((RedDetail) list.getItemAtPosition(i)).getType());
		waitFor(() -> shadowOf(tasks).peekNextStartedActivity() != null);
		final RedEnvelopeDetailRepeatActivity repeat = next(tasks, RedEnvelopeDetailRepeatActivity.class);
		waitFor(() -> repeat.findViewById(R.id.ll_repeat) != null);
		repeat.findViewById(R.id.ll_repeat).performClick();
		popup().getContentView().findViewById(R.id.ll_wechat).performClick();
		// The share step writes its link to the log under this tag, and the test reads the link
		// from there.
		waitFor(() -> !ShadowLog.getLogsForTag("ShareSDK").isEmpty());
		List<ShadowLog.LogItem> shared = ShadowLog.getLogsForTag("ShareSDK");
		String log = shared.get(shared.size() - 1).msg;
		// Everything from the first "http" on is the link; a message without "http" would make
		// substring throw.
		String url = log.substring(log.indexOf("http"));
		assertTrue(url, url.startsWith(server.url() + "/pages/forward/index.aspx?key="));
		// each new visitor of the link pays the forwarder once
		BigDecimal before = balance(token);
		// A first visit with a new agent pays the forwarder; a second visit with the same agent
		// leaves the balance as it was.
		page(url, "jE-visitor-1");
		BigDecimal paid = balance(token);
		assertTrue(paid.compareTo(before) > 0);
		page(url, "jE-visitor-1");
		assertEquals(paid, balance(token));
	}

	@Test
	public void linkEnvelopeTakenDirectlyOnlyOnce() throws Exception {
		String token = newUser();
		BigDecimal before = balance(token);
		final GetRedEnvelopeDetailWebActivity web = next(tapNear("1002"), GetRedEnvelopeDetailWebActivity.class);
		final TextView time = (TextView) web.findViewById(R.id.tv_red_time);
		// The time line turns into this take prompt after the countdown.
		waitFor(() -> "0.20元 点击领取".equals(time.getText().toString()));
		click(web, R.id.rl_get_red);
		// Unlike the must-share envelope, this one offers a direct take.
		View take = popup().getContentView().findViewById(R.id.ll_get_money);
		assertEquals(View.VISIBLE, take.getVisibility());
		take.performClick();
		waitUntil(web::isFinishing);
		assertEquals(before.add(new BigDecimal("0.20")), balance(token));
		// opened again: no envelope button; a grab and a second open are refused
		final GetRedEnvelopeDetailWebActivity again = next(tapNear("1002"), GetRedEnvelopeDetailWebActivity.class);
		waitFor(() -> loaded(again) != null);
		// After the take, the envelope button is hidden.
		assertEquals(View.GONE, again.findViewById(R.id.rl_get_red).getVisibility());
		Msg grab = RedManager.hb_user_grab_bytoken_v_1_3_1(token, "1002");
		assertFalse(grab.isSuccess());
		assertEquals("您已经领取过该红包", grab.getMsg());
		// The refused grab still returns data, with has_grab set.
		assertTrue(((LuckGrabEntity) grab.getData()).isHas_grab());
	}

	@Test
	public void mustShareEnvelopeIsNotOpenedDirectly() throws Exception {
		String token = newUser();
		LuckGrabEntity grab = (LuckGrabEntity) RedManager.hb_user_grab_bytoken_v_1_3_1(token, "1009").getData();
		assertTrue(grab.isMust_share());
		// Opening without a share channel is refused; the same grab then opens once with "wc", and
		// a second open reports it already taken.
		Msg open = RedManager.hb_open(token, grab.getHb_grab_id());
		assertFalse(open.isSuccess());
		assertEquals("该红包需要分享后才能领取", open.getMsg());
		assertTrue(RedManager.hb_open(token, grab.getHb_grab_id(), "wc").isSuccess());
		assertEquals("您已经领取过该红包", RedManager.hb_open(token, grab.getHb_grab_id(), "wc").getMsg());
		// a circle post and a forward task are not grabbed
		assertEquals("该红包不能领取", RedManager.hb_user_grab_bytoken_v_1_3_1(token, "1005").getMsg());
		assertEquals("该红包不能领取", RedManager.hb_grab(token, "1003").getMsg());
	}

	@Test
	public void nearRowWithoutLoginOpensLogin() throws Exception {
		// No user is registered in this test, and tapping the row opens the login screen.
		MainTabActivity main = tapNear("1001");
		next(main, LoginActivity.class);
	}
}
