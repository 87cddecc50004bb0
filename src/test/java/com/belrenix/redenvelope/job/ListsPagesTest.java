/*
 * Robolectric UI tests that drive MainTabActivity and the screens it opens against the test server
 * held in server, covering the near and circle lists, circle search, detail and web pages, the
 * big-picture viewer, the pickers and the first-run guide overlays. Each test seeds data through
 * RedManager calls or server.store, launches a screen, then pumps the main looper with waitUntil,
 * await or idle until the views reflect the server's answers. The helpers page, list and ids read
 * a fragment's list and reduce its rows to envelope ids, so assertions compare id orders instead
 * of row views. All tests share one store, so the test that adds many envelopes marks them deleted
 * when it ends.
 */
package com.belrenix.redenvelope.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrenix.redenvelope.AppTest;
import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.activity.ad.CreateAdActivity;
import com.belrenix.redenvelope.activity.main.CommonWebActivity;
import com.belrenix.redenvelope.activity.main.MainTabActivity;
import com.belrenix.redenvelope.activity.main.ShowBigImageActivity;
import com.belrenix.redenvelope.activity.red.GetRedEnvelopeDetailActivity;
import com.belrenix.redenvelope.activity.red.RedEnvelopeDetailRepeatActivity;
import com.belrenix.redenvelope.activity.red.SearchCircleActivity;
import com.belrenix.redenvelope.activity.red.SelectInfoActivity;
import com.belrenix.redenvelope.activity.usercenter.LoginActivity;
import com.belrenix.redenvelope.activity.usercenter.WithdrawalActivity;
import com.belrenix.redenvelope.entity.BaseEntity;
import com.belrenix.redenvelope.entity.News;
import com.belrenix.redenvelope.entity.RedDetail;
import com.belrenix.redenvelope.fragment.CircleDetailFragment;
import com.belrenix.redenvelope.fragment.PreviewRedFragment;
import com.belrenix.redenvelope.fragment.mengban.PersonalMengbanFragment;
import com.belrenix.redenvelope.fragment.mengban.PersonalMengbanFragment2;
import com.belrenix.redenvelope.fragment.mengban.RepeatMengbanFragment;
import com.belrenix.redenvelope.fragment.mengban.RepeatMengbanFragment2;
import com.belrenix.redenvelope.fragment.mengban.RepeatMengbanFragment3;
import com.belrenix.redenvelope.fragment.mengban.RepeatRedEnvelopeMengbanFragment;
import com.belrenix.redenvelope.fragment.tabs.CircleFragment;
import com.belrenix.redenvelope.fragment.tabs.NearFragment;
import com.belrenix.redenvelope.manager.RedManager;
import com.belrenix.redenvelope.preference.Preferences;
import com.belrenix.server.Store;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Near list, circles, pages and pictures, pickers, first-run guides.
 */
public class ListsPagesTest extends AppTest {

	/** waitUntil that also lets time pass, so the screens' delayed loads run. */
	private static void await(Callable<Boolean> condition) throws Exception {
		// Each poll advances the main looper's clock by 100 ms before checking, so work the
		// screens posted with a delay becomes due; a load delayed by 600 ms is seen on about the
		// sixth poll.
		waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.call();
		});
	}

	/**
	 * Launches the main tab screen with an ACTION_MAIN intent through AppTest's launch helper.
	 */
	private static MainTabActivity start() {
		return launch(MainTabActivity.class, new Intent(Intent.ACTION_MAIN));
	}

	/**
	 * Returns the root view of the first attached fragment of the given class, and fails with the
	 * class's simple name when none is attached, so a missing tab fails here and not later as a
	 * null view.
	 */
	private static View page(MainTabActivity main, Class<? extends Fragment> cls) {
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (cls.isInstance(f))
				return f.getView();
		throw new AssertionError(cls.getSimpleName());
	}

	/**
	 * The near and circle tabs both use the list id xlv_life_red_envelope, so one helper serves
	 * either fragment.
	 */
	private static ListView list(MainTabActivity main, Class<? extends Fragment> cls) {
		return (ListView) page(main, cls).findViewById(R.id.xlv_life_red_envelope);
	}

	/** Envelope ids of the list's rows, in order. */
	private static List<String> ids(ListView list) {
		// Rows that are not RedDetail, such as the banner row the near test reads as a List at
		// position 1, are skipped, so index 0 of the result is the first envelope even when
		// headers come before it.
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i) instanceof RedDetail)
				l.add(((RedDetail) list.getItemAtPosition(i)).getId());
		return l;
	}

	/**
	 * Walks adapter positions, not visible children, so a row can be clicked without being
	 * scrolled into view; throws AssertionError when no RedDetail row has the id.
	 */
	private static void tapRow(ListView list, String id) {
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i) instanceof RedDetail && id.equals(((RedDetail) list.getItemAtPosition(i)).getId())) {
				// A fresh row view is built from the adapter so the item listener gets a real
				// view, and the looper then idles so any activity start is recorded before the
				// caller looks for it.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		throw new AssertionError("no row " + id);
	}

	/** A finger drag over the view by dy pixels. */
	private static void drag(View v, float dy) throws Exception {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// All events share down time t; ten moves 10 ms apart each add a tenth of dy, so dy -300
		// moves the finger up 30 px per step from the view's centre, and the up arrives at t +
		// 120.
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
		waitUntil(() -> { // frames run the fling and the screens' delayed loads; a load may follow
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// The wait ends once uptime is more than one second past the down event, about ten
			// polls of 100 ms when nothing else moves the clock.
			return SystemClock.uptimeMillis() > t + 1000;
		});
	}

	/**
	 * Down and up at (10, 10) only 50 ms apart, well under the standard long-press timeout, then
	 * an idle so the handlers run; the clock is not advanced, so delayed work stays pending.
	 */
	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Posts a circle text post in Hangzhou at the given latitude; returns its id. */
	private static String post(String token, String title, String lat, String cover) {
		// Category "7", the Hangzhou province and city and longitude 120.15 are fixed, so posts
		// differ only in title, latitude and cover; 30.27 against 30.40 is 0.13 degrees, about 14
		// km apart.
		return ((BaseEntity) RedManager.hb_create_circle(token, "7", title, title + "的内容", "浙江省", "杭州市", "0", "120.15", lat,
				cover, "", "", "", "", "", "", "", "").getData()).getId();
	}

	private static Store.Hb hb(String id) {
		// Reads the server's record directly so tests can check essence, city, title, content and
		// readCount without the app; the id string must parse as a long.
		return server.store.hbs.get(Long.valueOf(id));
	}

	/** Picks the order menu entry at this position once every load asked for before has answered, so no older page lands after it. */
	private static void order(MainTabActivity main, int position) throws Exception {
		waitForLoads();
		click(main, R.id.ll_order);
		ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list_view);
		// The view argument is null and the position doubles as the row id; position 0 is the
		// entry the circle test returns to last.
		menu.performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void nearListShowsBannersNoticeRefreshesAndLoadsMore() throws Exception {
		// 30 free coupon ads make the near list longer than its 30-row page.
		String token = StartTest.user(10, false);
		// made keeps ids in creation order, so made.get(29), the newest ad, is expected as the
		// first row and made.get(0) only appears once a second page has loaded.
		List<String> made = new ArrayList<String>();
		try {
			for (int i = 0; i < 30; i++) {
				String id = (String) RedManager.hb_create(token, "6", "分页券" + i, "内容", "", "", "", "", "", "", "", "", "", "",
						"", "0", "", "", "0", "1", "1", "1", "", "false", "", "", "", "", "", "", "2026/01/01", "2030/01/01").getData();
				made.add(id);
				// The assertion stops the test on any failed balance payment before the screen is
				// opened.
				assertTrue(RedManager.hb_zhifu_by_balance(token, id).isSuccess());
			}
			MainTabActivity main = start();
			StartTest.tab(main, 0);
			final View notice = page(main, NearFragment.class).findViewById(R.id.ll_sys_notice_container);
			final ListView list = list(main, NearFragment.class);
			// The notice ticker shows the first notice (for five seconds).
			final TextView title = (TextView) notice.findViewById(R.id.tv_title);
			// Waits for both the ticker text and a full first page of 30 envelope rows, so the
			// following checks see loaded data.
			waitUntil(() -> "春笋红包全新上线".equals(title.getText().toString()) && ids(list).size() == 30);
			// Position 1 holds a List of two banners, not a RedDetail.
			assertTrue("banners row", ((List<?>) list.getItemAtPosition(1)).size() == 2);
			assertEquals(made.get(29), ids(list).get(0));

			// The user scrolls to the end: the next page is appended.
			for (int i = 0; i < 30 && list.getLastVisiblePosition() < list.getCount() - 1; i++)
				drag(list, -300);
			// Each drag pulls the list up 300 px, stopping after 30 drags or once the last row is
			// visible; await then advances time until more than 30 envelope ids show that a second
			// page was appended.
			await(() -> ids(list).size() > 30);
			assertTrue(ids(list).contains(made.get(0)));
			// Back at the top a pull down reloads the first page alone.
			for (int i = 0; i < 30 && ids(list).size() > 30; i++)
				drag(list, 300);
			// After the pull-down loop exactly 30 rows remain, because the reloaded first page
			// replaced the appended ones.
			assertEquals(30, ids(list).size());
		} finally {
			// The extra ads would push other tests' envelopes off the first page.
			synchronized (server.store) {
				// Runs in finally, so the ads are removed even when an assertion above fails.
				for (String id : made)
					hb(id).deleted = true;
			}
		}
	}

	@Test
	public void circleOrdersListWhatTheySay() throws Exception {
		String token = StartTest.user(11, true);
		// far is posted after near, so in the default newest-first order far is row 0 and near row
		// 1.
		final String near = post(token, "近处圈子jA", "30.27", "");
		final String far = post(token, "远处圈子jA", "30.40", "");
		// Favouriting and commenting on near gives the 收藏 and 最热 orders something that sets it
		// apart from far.
		assertTrue(RedManager.hb_favorite(token, near).isSuccess());
		assertTrue(RedManager.hb_comment(token, near, "顶", "0").isSuccess());
		final MainTabActivity main = start();
		final ListView list = list(main, CircleFragment.class);
		await(() -> ids(list).indexOf(far) == 0 && ids(list).indexOf(near) == 1);

		order(main, 1); // 最热: the commented post rises above the newer one
		await(() -> ids(list).indexOf(near) >= 0 && ids(list).indexOf(near) < ids(list).indexOf(far));
		assertEquals("最热", StartTest.text(main, R.id.tv_order));
		order(main, 2); // 精华
		// The 精华 page must drop near and contain post 1005, and each listed post must carry the
		// store's essence flag.
		await(() -> !ids(list).contains(near) && ids(list).contains("1005"));
		final List<String> essence = ids(list);
		for (String id : essence)
			assertTrue(id, hb(id).essence);
		order(main, 3); // 随机: a page of all posts in any order (other tests' posts may fill it)
		// ids returns a new list, so essence is a snapshot and the wait accepts any non-empty page
		// that differs from the 精华 result.
		await(() -> !ids(list).isEmpty() && !ids(list).equals(essence));
		order(main, 4); // 市区
		// The 市区 page holds near but not 1005, and each listed post's stored city must be 杭州市.
		await(() -> ids(list).contains(near) && !ids(list).contains("1005"));
		for (String id : ids(list))
			assertEquals("杭州市", hb(id).city);
		order(main, 5); // 我的
		// Only this user's two posts, newest first.
		await(() -> ids(list).equals(Arrays.asList(far, near)));
		order(main, 6); // 收藏
		await(() -> ids(list).equals(Arrays.asList(near)));
		order(main, 7); // 附近: the post where the user stands comes before the one 14 km away
		// More than two rows shows posts other than the user's own are included, with near ahead
		// of far.
		await(() -> ids(list).size() > 2 && ids(list).indexOf(near) >= 0 && ids(list).indexOf(near) < ids(list).indexOf(far));
		order(main, 0);
		// Position 0 brings back the default order, with far first again.
		await(() -> ids(list).indexOf(far) == 0);

		// Logged out, the menu has no 我的 and 收藏.
		new Preferences(main).setToken("");
		// With the token cleared the menu lists six entries instead of the eight picked above at
		// positions 0 to 7.
		click(main, R.id.ll_order);
		assertEquals(6, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list_view)).getAdapter().getCount());
	}

	@Test
	public void circleSearchFindsPostsAndOpenedPostCountsItsReads() throws Exception {
		String token = StartTest.user(12, true);
		final String id = post(token, "jA搜索圈子", "30.27", StartTest.png());
		final MainTabActivity main = start();

		click(main, R.id.rl_search);
		final SearchCircleActivity search = next(main, SearchCircleActivity.class);
		final ListView found = (ListView) search.findViewById(R.id.xlv_red_envelope);
		((EditText) search.findViewById(R.id.et_search)).setText("jA搜索");
		click(search, R.id.btn_search);
		waitUntil(() -> ids(found).contains(id));
		// Every hit must contain the search term in its stored title or content.
		for (String hit : ids(found))
			assertTrue(hb(hit).title.contains("jA搜索") || hb(hit).content.contains("jA搜索"));
		tapRow(found, id);
		// The row click starts the detail screen with the post id in red_envelope_detail_id;
		// getNextStartedActivity consumes that recorded intent.
		assertEquals(id, shadowOf(search).getNextStartedActivity().getStringExtra("red_envelope_detail_id"));
		((EditText) search.findViewById(R.id.et_search)).setText("没有这个词jA");
		click(search, R.id.btn_search);
		// A term with no match ends in a toast that quotes the term.
		waitUntil(() -> "无“没有这个词jA”相关信息".equals(ShadowToast.getTextOfLatestToast()));

		final ListView list = list(main, CircleFragment.class);
		waitUntil(() -> ids(list).contains(id));
		tapRow(list, id);
		// Opening the post from the circle list counts one read on the server, and showing the
		// pager's second page, the CircleDetailFragment, counts a second.
		waitUntil(() -> hb(id).readCount == 1);
		final GetRedEnvelopeDetailActivity detail = next(main, GetRedEnvelopeDetailActivity.class);
		final ViewPager pages = (ViewPager) detail.findViewById(R.id.id_viewpager);
		// The pager holds two pages once its adapter has been set.
		waitUntil(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 2);
		assertTrue(((android.support.v4.app.FragmentPagerAdapter) pages.getAdapter()).getItem(1) instanceof CircleDetailFragment);
		pages.setCurrentItem(1);
		waitUntil(() -> hb(id).readCount == 2);

		// shared: QZone without a QQ client only says so, Sina Weibo still shares, and the post keeps its text
		View opened = ((android.support.v4.app.FragmentPagerAdapter) pages.getAdapter()).getItem(1).getView();
		final ListView comments = (ListView) opened.findViewById(R.id.xlv_red_detail);
		// The first item after the comment list's headers is the post's RedDetail; it is kept to
		// check after sharing that its content is unchanged.
		waitUntil(() -> comments.getItemAtPosition(comments.getHeaderViewsCount()) instanceof RedDetail);
		RedDetail shown = (RedDetail) comments.getItemAtPosition(comments.getHeaderViewsCount());
		opened.findViewById(R.id.nav_img_finish).performClick();
		// Clicking nav_img_finish on this page opens the share popup, read here as the
		// application's latest popup window.
		View share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		share.findViewById(R.id.ll_qzone).performClick();
		assertEquals("用户没有QQ客户端或者版本过低，请下载或者更新至QQ4.6以上", ShadowToast.getTextOfLatestToast());
		share.findViewById(R.id.ll_sinaweibo).performClick();
		waitUntil(() -> "分享成功！".equals(ShadowToast.getTextOfLatestToast()));
		// The content is the title plus 的内容, exactly as post built it.
		assertEquals("jA搜索圈子的内容", shown.getContent());
	}

	@Test
	public void webPageAndBigPictures() throws Exception {
		MainTabActivity main = start();
		StartTest.tab(main, 0);
		final View notice = page(main, NearFragment.class).findViewById(R.id.ll_sys_notice_container);
		waitUntil(() -> notice.getTag() != null); // the notice ticker is filled
		notice.performClick();
		CommonWebActivity web = next(main, CommonWebActivity.class);
		assertEquals("春笋红包全新上线", StartTest.text(web, R.id.nav_txt_title));
		// The notice with id 1 is loaded as a page of the server, not a fixed address.
		assertEquals(server.url() + "/pages/notice/index.aspx?id=1",
				shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

		// The ad preview (CreateAdContentActivity's intent) lists three pictures; the second is tapped.
		RedDetail preview = new RedDetail();
		preview.setTitle("预览");
		List<News> pictures = new ArrayList<News>();
		// The three pictures keep this order, so they sit at pager positions 0 to 2.
		for (String p : new String[] { "/seed/hb1001a.png", "/seed/hb1001b.png", "/seed/hb1001.png" }) {
			News n = new News();
			n.setBigPictureUrl(server.url() + p);
			pictures.add(n);
		}
		preview.setNewsList(pictures);
		GetRedEnvelopeDetailActivity detail = launch(GetRedEnvelopeDetailActivity.class,
				new Intent().putExtra("preview_red_detail_info", preview));
		View pager = null;
		// The pager is the first child of view_pager_container in the PreviewRedFragment's view.
		for (Fragment f : detail.getSupportFragmentManager().getFragments())
			if (f instanceof PreviewRedFragment)
				pager = ((ViewGroup) f.getView().findViewById(R.id.view_pager_container)).getChildAt(0);
		((ViewPager) pager).setCurrentItem(1);
		tap(pager);
		// Tapping the pager while on page 1 opens the big-picture screen at index 1, whose counter
		// reads 2/3, the one-based position over three pictures.
		ShowBigImageActivity big = next(detail, ShowBigImageActivity.class);
		assertEquals(1, ((ViewPager) big.findViewById(R.id.viewpager)).getCurrentItem());
		assertEquals("2/3", StartTest.text(big, R.id.tv_no));
	}

	/** Picks the entry with this name in the picker; its choice goes back by broadcast. */
	private static void pick(Activity from, final String name) throws Exception {
		// The caller must already have clicked the entry that starts SelectInfoActivity; items are
		// matched by BaseEntity name and the picker must be finishing after the click.
		SelectInfoActivity select = next(from, SelectInfoActivity.class);
		final ListView lv = (ListView) select.findViewById(R.id.lv_info);
		// The picker's adapter may not be set yet when the screen starts, so the search waits for
		// it.
		waitUntil(() -> lv.getAdapter() != null);
		for (int i = 0; i < lv.getCount(); i++)
			if (name.equals(((BaseEntity) lv.getItemAtPosition(i)).getName())) {
				lv.performItemClick(null, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				assertTrue(select.isFinishing());
				return;
			}
		throw new AssertionError("no " + name);
	}

	@Test
	public void pickersHandTheChoiceBack() throws Exception {
		StartTest.user(13, true);
		MainTabActivity main = start();
		StartTest.tab(main, 1);
		click(main, R.id.btn_create_red);
		final CreateAdActivity ad = next(main, CreateAdActivity.class);
		// Waits for the form's initial province text before opening the province picker.
		waitUntil(() -> StartTest.text(ad, R.id.tv_province).length() > 0);
		click(ad, R.id.ll_province);
		pick(ad, "广东省");
		assertEquals("广东省", StartTest.text(ad, R.id.tv_province));
		// Choosing 广东省 also sets the city to 广州市 before the city picker is used.
		assertEquals("广州市", StartTest.text(ad, R.id.tv_city));
		click(ad, R.id.ll_city);
		pick(ad, "深圳市");
		assertEquals("深圳市", StartTest.text(ad, R.id.tv_city));
		// A limited range is measured from where the user is: the located city replaces the chosen one.
		click(ad, R.id.ll_range);
		pick(ad, "500米");
		assertEquals("500米", StartTest.text(ad, R.id.tv_range));
		assertEquals("浙江省", StartTest.text(ad, R.id.tv_province));
		assertEquals("杭州市", StartTest.text(ad, R.id.tv_city));
		// With a limited range the province row is disabled.
		assertFalse(ad.findViewById(R.id.ll_province).isEnabled());

		WithdrawalActivity bank = launch(WithdrawalActivity.class,
				new Intent().putExtra("balance_withdrawal_type", WithdrawalActivity.WITHDRAWAL_TYPE_BANKCARD));
		Thread.sleep(1000); // the bank list is built by the screen's first load, which shows nothing for a new user
		shadowOf(Looper.getMainLooper()).idle();
		click(bank, R.id.ll_bank_container);
		pick(bank, "工商银行");
		assertEquals("工商银行", StartTest.text(bank, R.id.tv_bank));
	}

	/**
	 * The guide overlay is whatever fragment sits in the main screen's root container; null means
	 * no guide is shown.
	 */
	private static Fragment overlay(MainTabActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.root);
	}

	@Test
	public void guidesShowOncePerFlag() throws Exception {
		MainTabActivity main = start();
		StartTest.tab(main, 0);
		// Tapping the first guide moves to RepeatMengbanFragment2, and each iv_repeat click steps
		// once more until the overlay is gone.
		tap(overlay(main).getView());
		assertTrue(overlay(main) instanceof RepeatMengbanFragment2);
		click(main, R.id.iv_repeat);
		assertTrue(overlay(main) instanceof RepeatMengbanFragment3);
		click(main, R.id.iv_repeat);
		assertNull(overlay(main));
		next(main, LoginActivity.class); // the guide ends on the first envelope, which needs a login

		StartTest.user(14, true);
		StartTest.tab(main, 4);
		// The personal tab shows its own two-step guide the first time, closed by ib_know.
		assertTrue(overlay(main) instanceof PersonalMengbanFragment);
		tap(overlay(main).getView());
		assertTrue(overlay(main) instanceof PersonalMengbanFragment2);
		click(main, R.id.ib_know);
		assertNull(overlay(main));
		StartTest.tab(main, 0);
		StartTest.tab(main, 4);
		// Switching away and back does not bring the personal guide back.
		assertNull(overlay(main));
		// A new MainTabActivity shows no near guide either, so the shown flag outlives the
		// activity.
		main = start();
		StartTest.tab(main, 0);
		assertNull(overlay(main));

		Intent circle = new Intent().putExtra("red_envelope_detail_id", "1005");
		// For post 1005 the first detail launch shows rl_mengban_view and the second hides it.
		assertEquals(View.VISIBLE, launch(GetRedEnvelopeDetailActivity.class, circle).findViewById(R.id.rl_mengban_view).getVisibility());
		assertEquals(View.GONE, launch(GetRedEnvelopeDetailActivity.class, circle).findViewById(R.id.rl_mengban_view).getVisibility());
		Intent repeat = new Intent().putExtra("red_envelope_detail_id", "1003");
		// For post 1003 the repeat guide in R.id.main shows on the first launch, iv_repeat removes
		// it, and a second launch has none.
		RedEnvelopeDetailRepeatActivity first = launch(RedEnvelopeDetailRepeatActivity.class, repeat);
		assertTrue(first.getSupportFragmentManager().findFragmentById(R.id.main) instanceof RepeatRedEnvelopeMengbanFragment);
		click(first, R.id.iv_repeat);
		assertNull(first.getSupportFragmentManager().findFragmentById(R.id.main));
		assertNull(launch(RedEnvelopeDetailRepeatActivity.class, repeat).getSupportFragmentManager().findFragmentById(R.id.main));
	}
}
