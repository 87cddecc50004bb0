/*
 * Tests the personal tab of the main screen. While logged out, the tab and its entries lead to
 * login. Then a user with an avatar gets one unread reply from another user, and the relaunched
 * page must show that user's name, number and invite code, the unread mark and a rounded avatar.
 * Each entry is then clicked, checking the activity it starts and, for some entries, its extras,
 * and opening the messages must clear both unread marks. It uses StartTest's static helpers for
 * users, tabs, pictures and activity text.
 */
package com.belrenix.redenvelope.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrenix.redenvelope.AppTest;
import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.activity.main.CommonWebActivity;
import com.belrenix.redenvelope.activity.main.MainTabActivity;
import com.belrenix.redenvelope.activity.red.CollectRedListActivity;
import com.belrenix.redenvelope.activity.red.GetRedRecordListActivity;
import com.belrenix.redenvelope.activity.red.NoReceiveRedListActivity;
import com.belrenix.redenvelope.activity.red.SendRedRecordclassifyListActivity;
import com.belrenix.redenvelope.activity.scan.CaptureActivity;
import com.belrenix.redenvelope.activity.usercenter.AtMeActivity;
import com.belrenix.redenvelope.activity.usercenter.BalanceWithdrawalRecordActivity;
import com.belrenix.redenvelope.activity.usercenter.BelrenixCouponActivity;
import com.belrenix.redenvelope.activity.usercenter.LoginActivity;
import com.belrenix.redenvelope.activity.usercenter.MyInviteCodeActivity;
import com.belrenix.redenvelope.activity.usercenter.PersonalWalletActivity;
import com.belrenix.redenvelope.activity.usercenter.SettingsActivity;
import com.belrenix.redenvelope.activity.usercenter.UserInfoActivity;
import com.belrenix.redenvelope.entity.BaseEntity;
import com.belrenix.redenvelope.entity.UserInfo;
import com.belrenix.redenvelope.fragment.tabs.NewPersonalFragment;
import com.belrenix.redenvelope.manager.RedManager;
import com.belrenix.redenvelope.manager.UserManager;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.junit.Test;

/** The personal page (tab "我"). */
public class StartTabsTest extends AppTest {

	/**
	 * This reads text from a view, while StartTest.text reads from an activity.
	 */
	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void personalPageShowsUserMarkAndOpensEntries() throws Exception {
		// Logged out, the tab and its entries lead to login.
		MainTabActivity main = launch(MainTabActivity.class, new Intent(Intent.ACTION_MAIN));
		// Tab index 4 is the personal tab.
		StartTest.tab(main, 4);
		next(main, LoginActivity.class);
		click(main, R.id.ib_wallet);
		next(main, LoginActivity.class);

		// User 1 is fetched with keep set to true, which goes through login; user 2 below only
		// gets a token through UserManager.
		String token = StartTest.user(1, true);
		final UserInfo me = (UserInfo) UserManager.user_get_info(token).getData();
		// Sets the avatar to a small Base64 PNG so the page has a picture to round.
		assertTrue(UserManager.user_edit_info(token, "img_url", StartTest.png()).isSuccess());
		// Another user answers this one under a post of theirs: one unread message.
		String post = ((BaseEntity) RedManager.hb_create_circle(token, "7", "jA的圈子", "大家好", "浙江省", "杭州市", "0", "", "", "",
				"", "", "", "", "", "", "", "").getData()).getId();
		// User 2 comments on user 1's post and passes user 1's id, which gives user 1 the one
		// unread message.
		assertTrue(RedManager.hb_comment(StartTest.user(2, false), post, "你好", me.getId()).isSuccess());

		// A fresh launch after the data exists, so the page loads the avatar, name and count.
		final MainTabActivity page = launch(MainTabActivity.class, new Intent(Intent.ACTION_MAIN));
		StartTest.tab(page, 4);
		View personal = null;
		for (Fragment f : page.getSupportFragmentManager().getFragments())
			if (f instanceof NewPersonalFragment)
				personal = f.getView();
		// The loop variable is reassigned, so a final copy is taken for use in the lambda.
		final View mine = personal;
		final ImageView avatar = (ImageView) mine.findViewById(R.id.iv_head_icon);
		// Waits for the name, the visible unread count and the rounded avatar drawable all
		// together.
		waitUntil(() -> me.getName().equals(text(mine, R.id.tv_name))
				&& page.findViewById(R.id.tv_no_read_count).isShown()
				&& avatar.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
		assertEquals("春笋号：" + me.getBelreNixNum(), text(mine, R.id.tv_no));
		assertEquals(me.getInvitation_code(), text(mine, R.id.tv_invite_code));
		assertEquals("1", text(mine, R.id.tv_no_read_count));
		// The bottom tab's point shows the same count of 1.
		assertEquals("1", StartTest.text(page, R.id.tv_point));

		Object[][] entries = { { R.id.rl_head, UserInfoActivity.class }, { R.id.ll_invite_code, MyInviteCodeActivity.class },
				{ R.id.ib_wallet, PersonalWalletActivity.class }, { R.id.rl_balance, BalanceWithdrawalRecordActivity.class },
				{ R.id.ib_send_ad_record, SendRedRecordclassifyListActivity.class },
				{ R.id.ib_not_receiving, NoReceiveRedListActivity.class }, { R.id.ib_collect, CollectRedListActivity.class },
				{ R.id.ib_belrenix_quan, BelrenixCouponActivity.class }, { R.id.ib_scan_quan, CaptureActivity.class },
				{ R.id.ib_novice_guidelines, CommonWebActivity.class }, { R.id.ib_setting, SettingsActivity.class },
				{ R.id.rl_get_red, GetRedRecordListActivity.class } };
		// Each click's started intent is taken at once, so every check sees the intent from its
		// own entry.
		for (Object[] e : entries) {
			click(page, (Integer) e[0]);
			Intent started = shadowOf(page).getNextStartedActivity();
			assertEquals(((Class<?>) e[1]).getName(), started.getComponent().getClassName());
			// The invite code entry passes the code as an extra.
			if (e[1] == MyInviteCodeActivity.class)
				assertEquals(me.getInvitation_code(), started.getStringExtra("message_extra"));
			// The coupon entry passes a web URL built from the server address and the login token.
			if (e[1] == BelrenixCouponActivity.class)
				assertEquals(server.url() + "/pages/ticket/list.html?token=" + token,
						started.getStringExtra("intent_bundle_key_common_web_view_url"));
		}
		// 与我相关 opens the messages, which clears the mark (setPoint(false)), once every count asked
		// for before has answered.
		waitForLoads();
		assertEquals(View.VISIBLE, page.findViewById(R.id.tv_no_read_count).getVisibility());
		click(page, R.id.rl_at_me);
		next(page, AtMeActivity.class);
		// Opening the messages hides both the page's unread count and the tab's point.
		assertEquals(View.GONE, page.findViewById(R.id.tv_no_read_count).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.tv_point).getVisibility());
	}
}
