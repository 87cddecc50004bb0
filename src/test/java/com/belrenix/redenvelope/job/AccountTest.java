/*
 * Drives the account screens against the test server. Each test seeds users with the inherited
 * register and login helpers, walks Robolectric activities from the launcher's tab with click and
 * next, and then checks toasts, dialogs, the stored token and the server's own answers through
 * UserManager. Replies arrive asynchronously, so each step after a network call waits with
 * waitUntil for a toast, a started activity or a fresh SMS code on the server. The token kept in
 * Preferences is the state shared between steps: login sets it, and logout or a second login
 * elsewhere clears it. Before the token is cleared, waitForLoads runs so that pending loads do not
 * see it empty. Each test uses its own phone numbers.
 */
package com.belrenix.redenvelope.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belrenix.redenvelope.AppTest;
import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.activity.main.MainTabActivity;
import com.belrenix.redenvelope.activity.usercenter.ForgetPwdStepOneActivity;
import com.belrenix.redenvelope.activity.usercenter.ForgetPwdStepTwoActivity;
import com.belrenix.redenvelope.activity.usercenter.LoginActivity;
import com.belrenix.redenvelope.activity.usercenter.ModifyPwdActivity;
import com.belrenix.redenvelope.activity.usercenter.QuickLoginActivity;
import com.belrenix.redenvelope.activity.usercenter.RegisterStepOneActivity;
import com.belrenix.redenvelope.activity.usercenter.RegisterStepTwoActivity;
import com.belrenix.redenvelope.activity.usercenter.SettingsActivity;
import com.belrenix.redenvelope.app.MainApplication;
import com.belrenix.redenvelope.constant.Constants;
import com.belrenix.redenvelope.entity.UserInfo;
import com.belrenix.redenvelope.manager.UserManager;
import com.belrenix.redenvelope.preference.Preferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Register, log in, passwords and log out, reached from the launcher's tab "我". */
public class AccountTest extends AppTest {

	/**
	 * Password given to every user that newUser creates; tests log in with it, change it, or check
	 * afterwards that it no longer works.
	 */
	private static final String PWD = "abc123";

	/**
	 * Sets the text directly without key events; text watchers still fire on setText, which is
	 * what enables btn_next_step in the register test.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Matches only the most recent toast, so a later toast from another screen would hide the
	 * expected one; smsCode uses showedToast instead for that reason.
	 */
	private static void waitToast(String text) throws Exception {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits until the screen has started the next one (after a server reply), then opens it. */
	private static <T extends Activity> T waitNext(Activity from, Class<T> cls) throws Exception {
		// peekNextStartedActivity leaves the started intent in place for next to consume, whereas
		// getNextStartedActivity would remove it.
		waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		return next(from, cls);
	}

	/**
	 * An empty string here means logged out, as the logout and second-login tests assert.
	 */
	private static String token() {
		return new Preferences(MainApplication.instance).getToken();
	}

	/** The launcher with tab "我" (page 4) tapped. */
	private static MainTabActivity personalTab() {
		MainTabActivity main = launch(MainTabActivity.class, new Intent(Intent.ACTION_MAIN));
		// The tab strip's first child holds the tab buttons, so child 4 of that group is the fifth
		// tab.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0);
		tabs.getChildAt(4).performClick();
		// Runs the click's posted main-thread work so the tab's page exists before the caller goes
		// on.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** With the stored token, tab "我" loads the profile, then 设置 opens SettingsActivity. */
	private static SettingsActivity settings(String mobile) throws Exception {
		MainTabActivity main = personalTab();
		// Waits for the profile with this phone, not just any loaded user, because after a token
		// switch mUserInfo may still hold the previous user, as in modifyPasswordOrSetTheFirstOne.
		waitUntil(() -> MainApplication.instance.mUserInfo != null && mobile.equals(MainApplication.instance.mUserInfo.getPhone()));
		click(main, R.id.ib_setting);
		return next(main, SettingsActivity.class);
	}

	/** Types the phone, taps 获取验证码 and returns the code the server sent. */
	private static String smsCode(Activity a, String mobile) throws Exception {
		// The code already sent to this phone, which may be null; the wait below accepts only a
		// code that differs from it, so a stale code is never returned.
		String before = server.lastCode(mobile);
		type(a, R.id.et_input_phone, mobile);
		click(a, R.id.btn_get_code);
		// Other screens' toasts may come later, so look for this one among all shown.
		waitUntil(() -> server.lastCode(mobile) != null && !server.lastCode(mobile).equals(before)
				&& ShadowToast.showedToast("验证码已发送"));
		return server.lastCode(mobile);
	}

	/** A user of this test with password PWD, registered through the app's manager. */
	private static void newUser(String mobile) {
		// The first argument is the account type; CommentMessageTest registers its enterprise user
		// with "2".
		register("1", mobile, PWD, "");
	}

	@Test
	public void registerFromPersonalTab() throws Exception {
		// With no stored token, tapping the personal tab starts LoginActivity; its nav button then
		// leads to registration.
		LoginActivity login = next(personalTab(), LoginActivity.class);
		click(login, R.id.nav_img_finish);
		RegisterStepOneActivity one = next(login, RegisterStepOneActivity.class);
		String mobile = "13920000001";
		// The code is read back from the server, so no fixed value is needed.
		type(one, R.id.et_input_code, smsCode(one, mobile));
		assertTrue(one.findViewById(R.id.btn_next_step).isEnabled());
		click(one, R.id.btn_next_step);
		// Step two starts only after the server accepts the code, so it cannot be taken at once.
		RegisterStepTwoActivity two = waitNext(one, RegisterStepTwoActivity.class);
		type(two, R.id.et_input_password, PWD);
		type(two, R.id.et_confirm_password, PWD);
		click(two, R.id.btn_login);
		// the loading dialog shows while the user info is fetched; wait for the answer's dialog
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content) != null);
		assertEquals("注册成功", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)).getText());
		assertEquals(mobile, MainApplication.instance.mUserInfo.getPhone());
		// Asks the server directly whether the token the app stored is valid.
		assertTrue(UserManager.user_get_info(token()).isSuccess());
		// Registration closes both the login screen and step one.
		assertTrue(login.isFinishing() && one.isFinishing());
	}

	@Test
	public void registerRefusesEmptyPhoneWrongCodeAndWrongInviteCode() throws Exception {
		// Launched alone, with no intent; the empty-phone check needs no server, so its toast is
		// read at once.
		RegisterStepOneActivity one = launch(RegisterStepOneActivity.class, null);
		click(one, R.id.btn_next_step);
		assertEquals("手机号码不能为空！", ShadowToast.getTextOfLatestToast());
		String mobile = "13920000002";
		String code = smsCode(one, mobile);
		// Picks a code that differs from the real one in either case; for example, if the server
		// sent "000000", "111111" is typed.
		type(one, R.id.et_input_code, code.equals("000000") ? "111111" : "000000");
		click(one, R.id.btn_next_step);
		waitToast("验证码错误或已过期");
		type(one, R.id.et_input_code, code);
		type(one, R.id.et_input_invite_code, "NOSUCH");
		click(one, R.id.btn_next_step);
		waitToast("邀请码不可用，可以不填写");
		// None of the three refusals started step two.
		assertEquals(null, shadowOf(one).getNextStartedActivity());
		// a code sent for a phone already registered is refused by the server
		newUser("13920000003");
		type(one, R.id.et_input_phone, "13920000003");
		click(one, R.id.btn_get_code);
		waitToast("该手机号已注册");
	}

	@Test
	public void logInWithPasswordOrSmsCode() throws Exception {
		newUser("13920000004");
		LoginActivity login = next(personalTab(), LoginActivity.class);
		type(login, R.id.et_input_account, "13920000004");
		type(login, R.id.et_input_password, "wrong1");
		// A wrong password shows a toast and keeps the screen open.
		click(login, R.id.btn_login);
		waitToast("账号或密码错误");
		assertFalse(login.isFinishing());
		type(login, R.id.et_input_password, PWD);
		click(login, R.id.btn_login);
		waitToast("登录成功");
		assertTrue(login.isFinishing());
		// On success the login screen starts MainTabActivity and finishes itself.
		assertEquals(MainTabActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(UserManager.user_get_info(token()).isSuccess());

		// 快捷登录 from a fresh login screen: a new phone gets an account with its SMS code
		// (once the loads that the login set off have answered, so none of them reads the cleared token)
		waitForLoads();
		// Clears the stored token so the quick login below begins logged out.
		new Preferences(login).setToken("");
		login = launch(LoginActivity.class, null);
		click(login, R.id.tv_no_account_login);
		QuickLoginActivity quick = next(login, QuickLoginActivity.class);
		type(quick, R.id.et_input_code, smsCode(quick, "13920000005"));
		click(quick, R.id.btn_login);
		waitToast("登录成功");
		assertTrue(quick.isFinishing());
		// The newly stored token belongs to the account the server created for the new phone.
		assertEquals("13920000005", ((UserInfo) UserManager.user_get_info(token()).getData()).getPhone());
	}

	@Test
	public void secondLoginElsewhereSendsFirstDeviceBackToLogin() throws Exception {
		newUser("13920000006");
		login("13920000006", PWD);
		SettingsActivity settings = settings("13920000006");
		click(settings, R.id.ital_modify_pwd);
		ModifyPwdActivity modify = next(settings, ModifyPwdActivity.class);
		// A second password login for the same account, made outside the app, leaves the app's
		// stored token stale.
		UserManager.login_by_password("13920000006", PWD, "", "");
		type(modify, R.id.et_input_old_pwd, PWD);
		type(modify, R.id.et_input_new_pwd, "newpwd1");
		type(modify, R.id.et_confirm_new_pwd, "newpwd1");
		click(modify, R.id.nav_img_finish);
		// The modify request fails on the stale token. The app then clears the token, shows
		// LOGIN_NOT_NORMAL, closes settings and starts LoginActivity, as the asserts below check.
		waitUntil(() -> modify.isFinishing());
		assertEquals(Constants.LOGIN_NOT_NORMAL, ShadowToast.getTextOfLatestToast());
		assertEquals("", token());
		assertTrue(settings.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(modify).getNextStartedActivity().getComponent().getClassName());
		// The old password still works: the refused request changed nothing, and only the first
		// session ended.
		assertTrue(UserManager.login_by_password("13920000006", PWD, "", "").isSuccess());
	}

	@Test
	public void forgottenPasswordIsResetWithSmsCode() throws Exception {
		newUser("13920000007");
		LoginActivity login = next(personalTab(), LoginActivity.class);
		click(login, R.id.tv_forget_pwd);
		ForgetPwdStepOneActivity one = next(login, ForgetPwdStepOneActivity.class);
		type(one, R.id.et_input_code, smsCode(one, "13920000007"));
		click(one, R.id.btn_next_step);
		ForgetPwdStepTwoActivity two = waitNext(one, ForgetPwdStepTwoActivity.class);
		// Step one finishes itself when it starts step two.
		assertTrue(one.isFinishing());
		type(two, R.id.et_input_password, "reset12");
		type(two, R.id.et_confirm_password, "reset13");
		click(two, R.id.btn_complete);
		// A mismatched confirmation is refused without the server, so the toast is read without
		// waiting.
		assertEquals("确认密码不正确", ShadowToast.getTextOfLatestToast());
		type(two, R.id.et_confirm_password, "reset12");
		click(two, R.id.btn_complete);
		waitToast("密码重置成功，请重新登录");
		assertTrue(two.isFinishing());
		// The original login screen stays open behind the reset screens and is reused here.
		type(login, R.id.et_input_account, "13920000007");
		type(login, R.id.et_input_password, "reset12");
		click(login, R.id.btn_login);
		waitToast("登录成功");
		// After the reset, the old password no longer logs in.
		assertFalse(UserManager.login_by_password("13920000007", PWD, "", "").isSuccess());
	}

	@Test
	public void modifyPasswordOrSetTheFirstOne() throws Exception {
		newUser("13920000008");
		login("13920000008", PWD);
		SettingsActivity settings = settings("13920000008");
		click(settings, R.id.ital_modify_pwd);
		ModifyPwdActivity modify = next(settings, ModifyPwdActivity.class);
		type(modify, R.id.et_input_old_pwd, "wrong1");
		type(modify, R.id.et_input_new_pwd, "newpwd1");
		type(modify, R.id.et_confirm_new_pwd, "newpwd1");
		// On this screen nav_img_finish submits the form.
		click(modify, R.id.nav_img_finish);
		waitToast("原密码错误");
		type(modify, R.id.et_input_old_pwd, PWD);
		click(modify, R.id.nav_img_finish);
		waitToast("密码修改成功");
		assertTrue(modify.isFinishing());
		assertTrue(UserManager.login_by_password("13920000008", "newpwd1", "", "").isSuccess());

		// a quick-login user has no password: the old-password row is hidden and the first one is set
		UserManager.getSms("13920000009", false);
		// Creates a quick-login account directly, using the code the server recorded for getSms.
		String token = (String) UserManager.login_by_verifycode("13920000009", server.lastCode("13920000009"), "", "").getData();
		// Switching the stored token makes the next launch load this user, which settings waits
		// for by phone.
		new Preferences(modify).setToken(token);
		settings = settings("13920000009");
		click(settings, R.id.ital_modify_pwd);
		modify = next(settings, ModifyPwdActivity.class);
		assertEquals(View.GONE, modify.findViewById(R.id.ll_old_pwd_container).getVisibility());
		type(modify, R.id.et_input_new_pwd, "first1");
		type(modify, R.id.et_confirm_new_pwd, "first1");
		click(modify, R.id.nav_img_finish);
		waitToast("密码设置成功");
		assertTrue(UserManager.login_by_password("13920000009", "first1", "", "").isSuccess());
	}

	@Test
	public void logOutClearsTokenAndClosesScreens() throws Exception {
		newUser("13920000010");
		login("13920000010", PWD);
		SettingsActivity settings = settings("13920000010");
		// Kept so the test can check afterwards that the server also invalidated it.
		String token = token();
		// the screens' loads answer before the token goes, so none of them reports a lost login
		waitForLoads();
		click(settings, R.id.ital_exit);
		// After tapping exit, the confirm dialog is the latest dialog shown.
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btn_confirm_ok).performClick();
		waitToast("退出成功");
		assertEquals("", token());
		assertTrue(settings.isFinishing());
		// Status "-1" for the old token shows that logout also ended the session on the server.
		assertEquals("-1", UserManager.user_get_info(token).getStatusCode());
	}
}
