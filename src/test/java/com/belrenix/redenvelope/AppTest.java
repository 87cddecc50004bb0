package com.belrenix.redenvelope;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.belrenix.redenvelope.manager.UserManager;
import com.belrenix.redenvelope.entity.Msg;
import com.belrenix.redenvelope.preference.Preferences;
import com.belrenix.server.Server;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * Base of the app's tests: one server replacement per test JVM on a free port, the host setting
 * pointed at it before the app's Constants load, and helpers that let the worker threads and the
 * main looper run as they do on a device.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static Server server;

	@BeforeClass
	public static void startServer() throws Exception {
		if (server == null) {
			server = Server.start(0);
			System.setProperty("redenvelope.host", server.url());
			System.setProperty("redenvelope.operator.url", server.url() + "/json/order/search_searchPhone.action");
		}
	}

	/** Runs the main looper until the condition holds (loads run on worker threads). */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (Boolean.TRUE.equals(condition.call()))
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/**
	 * Runs the main looper until no load (the MyThread of this test's screens) is in flight and every answer has been
	 * shown. Loads of earlier tests' screens, such as an SMS countdown, are not waited for.
	 */
	protected static void waitForLoads() throws Exception {
		waitUntil(() -> {
			for (int pass = 0; pass < 2; pass++) {
				for (Thread thread : Thread.getAllStackTraces().keySet())
					if (thread.getClass().getName().endsWith("$MyThread") && thread.isAlive() && ofThisTest(thread))
						return false;
				shadowOf(Looper.getMainLooper()).idle();
			}
			return true;
		});
	}

	private static boolean ofThisTest(Thread load) throws Exception {
		Field owner = load.getClass().getDeclaredField("this$0");
		owner.setAccessible(true);
		Object screen = owner.get(load);
		Activity activity = screen instanceof Fragment ? ((Fragment) screen).getActivity() : (Activity) screen;
		return activity != null && activity.getApplication() == RuntimeEnvironment.getApplication();
	}

	/** Builds, creates and shows an activity as the system would for this intent. */
	protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Starts the activity that the given one started last. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started", intent != null);
		assertTrue("started " + intent.getComponent(), cls.getName().equals(intent.getComponent().getClassName()));
		return launch(cls, intent);
	}

	/** Registers a user through the app's own manager with the SMS code the server printed. */
	protected static void register(String type, String mobile, String password, String invite) {
		assertTrue(UserManager.getSms(mobile, true).isSuccess());
		Msg msg = UserManager.register(type, mobile, server.lastCode(mobile), password, password, "", "", invite);
		assertTrue(msg.getMsg(), msg.isSuccess());
	}

	/** Logs in through the app's own manager and keeps the token as LoginActivity does. */
	protected static String login(String mobile, String password) {
		Msg msg = UserManager.login_by_password(mobile, password, "", "");
		assertTrue(msg.getMsg(), msg.isSuccess());
		String token = (String) msg.getData();
		new Preferences(RuntimeEnvironment.getApplication()).setToken(token);
		return token;
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertTrue("no view " + id, view != null);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
