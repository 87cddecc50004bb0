/*
 * Drives the app's wallet screens end to end under Robolectric, checking each shown figure against
 * the balance the server reports. Each test registers a fresh mobile number (or uses the seeded
 * agent), funds it through a transfer from the seeded advertiser, then walks from the launcher to
 * the wallet and on to the withdrawal, top-up or recharge screens. The static helpers share one
 * pattern: act on a view, then idle the main looper so queued work and activity starts happen
 * before the next assertion. The fields main and wallet are set by openWallet and reused later in
 * the same test to go back to those screens.
 */
package com.belrenix.redenvelope.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belrenix.redenvelope.AppTest;
import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.activity.main.CommonWebActivity;
import com.belrenix.redenvelope.activity.main.MainTabActivity;
import com.belrenix.redenvelope.activity.red.SelectInfoActivity;
import com.belrenix.redenvelope.activity.usercenter.BalanceWithdrawalRecordActivity;
import com.belrenix.redenvelope.activity.usercenter.MobileRechargeActivity;
import com.belrenix.redenvelope.activity.usercenter.MobileRechargeConfirmActivity;
import com.belrenix.redenvelope.activity.usercenter.PersonalWalletActivity;
import com.belrenix.redenvelope.activity.usercenter.RechargeActivity;
import com.belrenix.redenvelope.activity.usercenter.UserBalanceDetailListActivity;
import com.belrenix.redenvelope.activity.usercenter.WithdrawCashActivity;
import com.belrenix.redenvelope.activity.usercenter.WithdrawalActivity;
import com.belrenix.redenvelope.activity.usercenter.WithdrawalToBankConfirmActivity;
import com.belrenix.redenvelope.activity.usercenter.WithdrawalToZhifubaoConfirmActivity;
import com.belrenix.redenvelope.app.MainApplication;
import com.belrenix.redenvelope.entity.BalanceUserDetail;
import com.belrenix.redenvelope.entity.BaseEntity;
import com.belrenix.redenvelope.entity.Msg;
import com.belrenix.redenvelope.entity.UserInfo;
import com.belrenix.redenvelope.manager.UserManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.time.Duration;

/** The wallet, withdrawals to Alipay and bank card, phone top-up and recharge. */
public class WalletTest extends AppTest {

	/**
	 * Launcher activity from the last openWallet call; withdrawAlipay reuses it to open the
	 * balance record page afterwards.
	 */
	private MainTabActivity main;
	/**
	 * Wallet activity from the last openWallet call; its list is checked again after a withdrawal
	 * returns to it.
	 */
	private PersonalWalletActivity wallet;

	/** The advertiser of the seed sends the user money. */
	private static void fund(String userId, String amount) {
		// Logs in the seeded advertiser on every call, so a test never depends on an earlier
		// token; the assertion message is the server's own text when the transfer fails.
		Msg sent = UserManager.user_trans(login("13800000002", "123456"), userId, amount, "", "", "", "");
		assertTrue(sent.getMsg(), sent.isSuccess());
	}

	/** Registers a user of this file's range, funds it and logs it in. */
	private static String newUser(String mobile, String amount) {
		// Registers with an empty last argument; the new user's balance starts at zero until fund
		// runs.
		register("1", mobile, "123456", "");
		// Logs in once only to read the user id, since fund needs the id rather than the token.
		fund(((UserInfo) UserManager.user_get_info(login(mobile, "123456")).getData()).getId(), amount);
		// A second login gives the token the caller uses later to read the balance.
		return login(mobile, "123456");
	}

	private static BigDecimal balance(String token) {
		// The amount call returns an Object array whose element 2 holds the balance; BigDecimal
		// keeps cents exact, so 66.00 minus 50.00 compares equal to new BigDecimal("16.00") with
		// the same scale.
		return new BigDecimal(((BalanceUserDetail) ((Object[]) UserManager.user_amount(token).getData())[2]).getAmount());
	}

	/** Lets the lists' delayed refresh run, then waits for the rows. */
	private static void waitForRows(final ListView list, final int rows) throws Exception {
		// Lets 600 ms of posted main-looper work run before polling for rows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// Counts only data rows: an adapter of 11 items with one header and one footer gives 9.
		waitUntil(() -> list.getAdapter() != null
				&& list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() >= rows);
	}

	private static BaseEntity row(ListView list, int row) {
		// Offsets by the header views, so row 0 is the first adapter data row and not a header
		// view.
		return (BaseEntity) list.getItemAtPosition(row + list.getHeaderViewsCount());
	}

	private static void clickRow(ListView list, int row) {
		int pos = row + list.getHeaderViewsCount();
		// Builds the row's view from the adapter, because Robolectric may not lay out rows; the
		// click then runs the list's item listener as a tap would.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getItemIdAtPosition(pos));
		// Idles the looper so an activity started or a toast shown by the click is recorded before
		// the caller checks it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks a view of the list's first row (the balance header). */
	private static void clickInHeader(ListView list, int id) {
		// Position of the first data row, just past any header views, where the balance and its
		// buttons are drawn.
		int pos = list.getHeaderViewsCount();
		list.getAdapter().getView(pos, null, list).findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Reads the current text of a TextView or EditText as a plain String.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Sets the text directly, so input filters apply but no key events are sent.
	 */
	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** Waits for the result dialog of a confirm screen and gives its text. */
	private static String dialogText() throws Exception {
		// The loading dialog may be the latest one for a moment: wait for the result dialog itself.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content) != null);
		// The content view is looked up again, since the dialog found by the wait is the one now
		// latest.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)).getText().toString();
	}

	/** The launcher, its personal page and the wallet button. */
	private PersonalWalletActivity openWallet() throws Exception {
		// Starts the launcher fresh, so each test begins from the main tab with the user logged in
		// by newUser or login.
		main = launch(MainTabActivity.class, new Intent(Intent.ACTION_MAIN));
		// The wallet button needs the user info loaded first, so this waits for the application to
		// hold it.
		waitUntil(() -> MainApplication.instance.mUserInfo != null);
		click(main, R.id.ib_wallet);
		wallet = next(main, PersonalWalletActivity.class);
		// Nine rows means the balance header and every category entry have loaded, so row indexes
		// used by tests are valid.
		waitForRows((ListView) wallet.findViewById(R.id.xlv_withdrawal_record), 9);
		return wallet;
	}

	/** Wallet -> 提现. */
	private WithdrawCashActivity openCash() throws Exception {
		openWallet();
		// The withdrawal button sits in the list's header row, not in the activity layout.
		clickInHeader((ListView) wallet.findViewById(R.id.xlv_withdrawal_record), R.id.btn_withdraw_cash);
		return next(wallet, WithdrawCashActivity.class);
	}

	/** Wallet -> 提现 -> the option -> the form, with the tier picked. */
	private WithdrawalActivity openWithdrawal(int option, int tier) throws Exception {
		// Each withdrawal test walks the full path from the launcher, so every screen on the way
		// is created.
		WithdrawCashActivity cash = openCash();
		click(cash, option);
		WithdrawalActivity form = next(cash, WithdrawalActivity.class);
		((RadioGroup) form.findViewById(R.id.rg_withdrawal_money)).check(tier);
		return form;
	}

	@Test
	public void walletShowsBalanceAndCategoryEntries() throws Exception {
		newUser("13940000011", "66.00");
		openWallet();
		ListView list = (ListView) wallet.findViewById(R.id.xlv_withdrawal_record);
		// Row 0 is the balance header, priced at the funded 66.00.
		assertEquals("66.00", row(list, 0).getPrice());
		assertEquals("奖励金额", row(list, 6).getName());
		assertEquals("66.00", row(list, 6).getPrice());
		clickRow(list, 6);
		UserBalanceDetailListActivity detail = next(wallet, UserBalanceDetailListActivity.class);
		assertEquals("奖励金额", text(detail, R.id.nav_txt_title));
		ListView entries = (ListView) detail.findViewById(R.id.xlv_withdrawal_record);
		// Two rows: a group row and the single funding entry.
		waitForRows(entries, 2);
		assertEquals(0, row(entries, 0).getTypes());
		// Row 0 has type 0 and its time is a prefix of the entry's time, so it acts as the group
		// heading for that entry.
		assertTrue(row(entries, 1).getTime().startsWith(row(entries, 0).getTime()));
		assertEquals("+66.00", row(entries, 1).getPrice());
	}

	@Test
	public void withdrawToAlipayLowersBalanceAndIsListed() throws Exception {
		String token = newUser("13940000021", "66.00");
		// Tier 1 is 50.00 with a fee of 2.00, so 48.00 should arrive and 66.00 − 50.00 leaves
		// 16.00.
		WithdrawalActivity form = openWithdrawal(R.id.rl_zhifubao, 1); // 50.00, fee 2.00
		type(form, R.id.et_zhifubao_account, "13940000021");
		type(form, R.id.et_zhifubao_name, "王小二");
		click(form, R.id.btn_apply_withdrawal);
		WithdrawalToZhifubaoConfirmActivity confirm = next(form, WithdrawalToZhifubaoConfirmActivity.class);
		assertEquals("￥48.00", text(confirm, R.id.tv_withdrawal_money));
		assertEquals("-￥2.00", text(confirm, R.id.tv_withdrawal_fee));
		click(confirm, R.id.btn_apply_withdrawal);
		assertEquals("提现申请已提交，实际到账48.00元", dialogText());
		// The balance drops by the full 50.00, fee included, not by the 48.00 paid out.
		assertEquals(new BigDecimal("16.00"), balance(token));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming the dialog closes both the confirm screen and the form, returning to the
		// wallet.
		assertTrue(confirm.isFinishing() && form.isFinishing());
		final ListView walletList = (ListView) wallet.findViewById(R.id.xlv_withdrawal_record);
		// The wallet refreshes after a delay on return, so the looper runs first and the header is
		// polled until it shows 16.00.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		waitUntil(() -> "16.00".equals(row(walletList, 0).getPrice()));

		// Opens the balance record page from the launcher kept in main.
		click(main, R.id.rl_balance);
		BalanceWithdrawalRecordActivity record = next(main, BalanceWithdrawalRecordActivity.class);
		ListView list = (ListView) record.findViewById(R.id.xlv_withdrawal_record);
		waitForRows(list, 6);
		assertEquals("16.00", row(list, 0).getPrice());
		assertEquals("已提现", row(list, 3).getName());
		// The withdrawn category shows the gross 50.00, not the 48.00 received.
		assertEquals("50.00", row(list, 3).getPrice());
		clickRow(list, 3);
		UserBalanceDetailListActivity detail = next(record, UserBalanceDetailListActivity.class);
		ListView entries = (ListView) detail.findViewById(R.id.xlv_withdrawal_record);
		waitForRows(entries, 2);
		assertEquals("-50.00", row(entries, 1).getPrice());
		// Entry names include the Alipay account the user typed.
		assertTrue(row(entries, 1).getName().contains("提现到支付宝 13940000021"));
	}

	@Test
	public void alipayWithdrawalRefusals() throws Exception {
		String token = newUser("13940000022", "30.00");
		// Tier 2 is 100.00, more than the 30.00 funded, so validation passes on the form and fails
		// only on the server.
		WithdrawalActivity form = openWithdrawal(R.id.rl_zhifubao, 2); // 100.00
		click(form, R.id.btn_apply_withdrawal);
		assertEquals("支付宝账号不能为空", ShadowToast.getTextOfLatestToast());
		type(form, R.id.et_zhifubao_account, "not-an-account");
		type(form, R.id.et_zhifubao_name, "王小三");
		click(form, R.id.btn_apply_withdrawal);
		assertEquals("您输入的支付宝账号不正确", ShadowToast.getTextOfLatestToast());
		// Neither refused click started the confirm screen.
		assertNull(shadowOf(form).getNextStartedActivity());
		type(form, R.id.et_zhifubao_account, "wang@example.com");
		click(form, R.id.btn_apply_withdrawal);
		WithdrawalToZhifubaoConfirmActivity confirm = next(form, WithdrawalToZhifubaoConfirmActivity.class);
		click(confirm, R.id.btn_apply_withdrawal);
		assertEquals("余额不足", dialogText());
		// A refused withdrawal leaves the balance exactly as funded.
		assertEquals(new BigDecimal("30.00"), balance(token));
	}

	@Test
	public void agentWithdrawsToBankCardAtTheTierRate() throws Exception {
		// Funds the seeded agent; the balance is read before, because the agent may already hold
		// money from other tests.
		fund("10001", "100.00");
		String token = login("13800000001", "123456");
		BigDecimal before = balance(token);
		// Tier 0 at a 1% rate: a fee of 1.00 on 100.00, so 99.00 arrives.
		WithdrawalActivity form = openWithdrawal(R.id.rl_bankcard, 0); // 100.00 at 0.01
		// Province picking needs the application's province list loaded.
		waitUntil(() -> MainApplication.instance.mProvinceList != null);
		type(form, R.id.et_name, "王代理");
		type(form, R.id.et_bank_card_num, "6222020000001234");
		type(form, R.id.et_open_bank_name, "西湖支行");
		click(form, R.id.ll_bank_container);
		pick(form, "工商银行");
		click(form, R.id.ll_province_container);
		pick(form, "浙江省");
		// Picking the province alone fills in the city.
		assertEquals("杭州市", text(form, R.id.tv_city));
		click(form, R.id.btn_apply_withdrawal);
		WithdrawalToBankConfirmActivity confirm = next(form, WithdrawalToBankConfirmActivity.class);
		assertEquals("￥99.00", text(confirm, R.id.tv_withdrawal_money));
		assertEquals("-￥1.00", text(confirm, R.id.tv_withdrawal_fee));
		assertEquals("手续费率：1%", text(confirm, R.id.tv_rate_value));
		// The button lies below the screen edge; requestRectangleOnScreen returns true only if it
		// scrolled, and the visible-rect check proves the button is now on screen.
		View apply = confirm.findViewById(R.id.btn_apply_withdrawal); // below the screen's edge, it scrolls into view
		assertTrue(apply.requestRectangleOnScreen(new Rect(0, 0, apply.getWidth(), apply.getHeight()), true) && apply.getGlobalVisibleRect(new Rect()));
		click(confirm, R.id.btn_apply_withdrawal);
		assertEquals("提现申请已提交，实际到账99.00元", dialogText());
		assertEquals(before.subtract(new BigDecimal("100.00")), balance(token));
		// the card is kept: the form fills itself the next time
		final WithdrawalActivity again = launch(WithdrawalActivity.class, form.getIntent());
		waitUntil(() -> "王代理".equals(text(again, R.id.et_name)));
		assertEquals("6222020000001234", text(again, R.id.et_bank_card_num));
		assertEquals("工商银行", text(again, R.id.tv_bank));
		assertEquals("杭州市", text(again, R.id.tv_city));
	}

	/** Opens the picker the form started and picks the named entry. */
	private static void pick(WithdrawalActivity form, String name) throws Exception {
		// The bank and province rows each start a picker activity.
		SelectInfoActivity select = next(form, SelectInfoActivity.class);
		final ListView list = (ListView) select.findViewById(R.id.lv_info);
		waitUntil(() -> list.getAdapter() != null);
		// Every row is scanned and each row whose name matches is clicked; if no row matches, the
		// picker stays open and the assertion below fails.
		for (int i = 0; i < list.getCount(); i++)
			if (name.equals(((BaseEntity) list.getItemAtPosition(i)).getName()))
				clickRow(list, i);
		assertTrue(select.isFinishing());
	}

	@Test
	public void bankCardIsOnlyForAgents() throws Exception {
		String token = newUser("13940000031", "200.00");
		WithdrawCashActivity cash = openCash();
		assertEquals("￥200.00", text(cash, R.id.tv_withdrawal_price));
		// A user who isn't an agent never sees the bank card option, so the server rule is checked
		// by calling it directly.
		assertEquals(View.GONE, cash.findViewById(R.id.rl_bankcard).getVisibility());
		Msg msg = UserManager.user_cash(token, "王五", "工商银行", "6222020000005678", "西湖支行", "浙江省", "杭州市", "1");
		assertEquals("只有代理用户可以提现到银行卡", msg.getMsg());
		// The refused request leaves all 200.00 in place.
		assertEquals(new BigDecimal("200.00"), balance(token));
	}

	@Test
	public void phoneTopUpIsPaidFromTheBalance() throws Exception {
		String token = newUser("13940000041", "40.00");
		WithdrawCashActivity cash = openCash();
		click(cash, R.id.rl_huafei);
		MobileRechargeActivity topUp = next(cash, MobileRechargeActivity.class);
		ListView options = (ListView) topUp.findViewById(R.id.xlv_recharge_money);
		// Four rows must be loaded before index 1 exists.
		waitForRows(options, 4);
		type(topUp, R.id.et_phone, "13940000041");
		// Row 1 is 30.00 of credit priced 29.90, so 40.00 − 29.90 leaves 10.10.
		clickRow(options, 1); // 30.00 for 29.90
		MobileRechargeConfirmActivity confirm = next(topUp, MobileRechargeConfirmActivity.class);
		assertEquals("30.00元", text(confirm, R.id.tv_recharge_momney));
		assertEquals("￥29.90", text(confirm, R.id.tv_recharge_price));
		// The carrier name is filled in later, so the test polls for it.
		waitUntil(() -> "中国移动".equals(text(confirm, R.id.tv_phone_operator)));
		click(confirm, R.id.btn_commit);
		assertEquals("充值申请已提交", dialogText());
		assertEquals(new BigDecimal("10.10"), balance(token));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming the dialog closes all three screens of the top-up path.
		assertTrue(confirm.isFinishing() && topUp.isFinishing() && cash.isFinishing());
	}

	@Test
	public void phoneTopUpRefusals() throws Exception {
		String token = newUser("13940000042", "20.00");
		// Skips the wallet: element 5 of the amount call, passed under the rate_list_info key, is
		// what MobileRechargeActivity reads its options from.
		Intent intent = new Intent().putExtra("rate_list_info",
				(java.io.Serializable) ((Object[]) UserManager.user_amount(token).getData())[5]);
		MobileRechargeActivity topUp = launch(MobileRechargeActivity.class, intent);
		ListView options = (ListView) topUp.findViewById(R.id.xlv_recharge_money);
		waitForRows(options, 4);
		clickRow(options, 1);
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		// A ten-digit number, so the format check refuses it.
		type(topUp, R.id.et_phone, "2394000004");
		clickRow(options, 1);
		assertEquals("手机号码格式不正确！", ShadowToast.getTextOfLatestToast());
		type(topUp, R.id.et_phone, "13940000042");
		clickRow(options, 1); // 29.90 > 20.00
		MobileRechargeConfirmActivity confirm = next(topUp, MobileRechargeConfirmActivity.class);
		click(confirm, R.id.btn_commit);
		assertEquals("余额不足", dialogText());
		assertEquals(new BigDecimal("20.00"), balance(token));
	}

	/** Recharge orders the server holds for the user, of the given pay way. */
	private static long orders(String token, String payWay) {
		// Locks the server's store while reading, so the count is taken from a consistent state.
		synchronized (server.store) {
			long id = server.store.tokens.get(token);
			// Counts only orders for this user whose type equals the given pay way.
			return server.store.orders.values().stream().filter(o -> o.userId == id && o.type.equals(payWay)).count();
		}
	}

	@Test
	public void rechargeLeavesBalanceUntilPaid() throws Exception {
		final String token = newUser("13940000051", "5.00");
		openWallet();
		clickInHeader((ListView) wallet.findViewById(R.id.xlv_withdrawal_record), R.id.btn_recharge);
		final RechargeActivity recharge = next(wallet, RechargeActivity.class);
		type(recharge, R.id.et_recharge, "20");
		// UnionPay (above 15): its page opens with the order, which stays unpaid
		click(recharge, R.id.ll_bankcard);
		// An amount of 20 is above 15, so the bank card choice is allowed.
		click(recharge, R.id.btn_next_step);
		// The web page is started only after the order call returns, so this polls for it.
		waitUntil(() -> shadowOf(recharge).peekNextStartedActivity() != null);
		Intent web = shadowOf(recharge).getNextStartedActivity();
		String url = web.getStringExtra("intent_bundle_key_common_web_view_url");
		// The page URL carries the new order number, which begins with CZ.
		assertTrue(url, url.startsWith(server.url() + "/api/payment/unionpay/notify_url.aspx?order_no=CZ"));
		assertEquals(CommonWebActivity.class.getName(), web.getComponent().getClassName());
		CommonWebActivity page = launch(CommonWebActivity.class, web);
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
		// Alipay: the stand-in answers unpaid, so the failure shows, the screen stays open and nothing is credited
		click(recharge, R.id.ll_zhifubao);
		click(recharge, R.id.btn_next_step);
		waitUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		// Exactly one order of pay way "1" exists, so the Alipay attempt made a single order.
		assertEquals(1, orders(token, "1"));
		// The failed payment keeps the recharge screen open and starts nothing.
		assertTrue(!recharge.isFinishing());
		assertNull(shadowOf(recharge).getNextStartedActivity());
		assertEquals(new BigDecimal("5.00"), balance(token));
	}

	@Test
	public void rechargeAmountRules() throws Exception {
		newUser("13940000052", "1.00");
		// The message_extra flag controls whether the bank card row is shown; with no amount
		// typed, the format check fails first.
		RechargeActivity recharge = launch(RechargeActivity.class, new Intent().putExtra("message_extra", true));
		click(recharge, R.id.btn_next_step);
		assertEquals("请输入正确的金额格式！", ShadowToast.getTextOfLatestToast());
		type(recharge, R.id.et_recharge, "0.001");
		click(recharge, R.id.btn_next_step);
		// 0.001 parses as a number but is below 0.01.
		assertEquals("请输入 大于等于0.01的金额！", ShadowToast.getTextOfLatestToast());
		type(recharge, R.id.et_recharge, "15");
		click(recharge, R.id.ll_bankcard);
		// At exactly 15, the bank card choice is not selected, since it needs an amount above 15.
		assertEquals(View.GONE, recharge.findViewById(R.id.iv_bankcard).getVisibility());
		// Without the message_extra flag the bank card row is hidden entirely.
		assertEquals(View.GONE, launch(RechargeActivity.class, new Intent()).findViewById(R.id.ll_bankcard).getVisibility());
	}
}
