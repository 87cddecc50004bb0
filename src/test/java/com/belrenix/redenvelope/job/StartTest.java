package com.belrenix.redenvelope.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.belrenix.redenvelope.AppTest;
import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.activity.main.MainTabActivity;
import com.belrenix.redenvelope.adapter.RedEnvelopeListAdapter;
import com.belrenix.redenvelope.entity.RedDetail;
import com.belrenix.redenvelope.fragment.mengban.RepeatMengbanFragment;
import com.belrenix.redenvelope.fragment.tabs.CircleFragment;
import com.belrenix.redenvelope.manager.UserManager;
import com.belrenix.redenvelope.preference.Preferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The launcher opens the circle page with the server's posts and banner, the title shows the
 * located city, the upgrade file is read, the start image is kept, the push token saved, and each
 * tab opens.
 */
public class StartTest extends AppTest {

	@Test
	public void launcherOpensCirclePageAndTabs() throws Exception {
		// A newer forced version in the upgrade file shows that the file was read at start.
		System.setProperty("redenvelope.server.versionCode", "2");
		System.setProperty("redenvelope.server.forceUpdate", "1");
		try {
			final MainTabActivity main = launch(MainTabActivity.class, new Intent(Intent.ACTION_MAIN));
			ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
			assertEquals(2, pager.getCurrentItem());
			final RedEnvelopeListAdapter circle = adapter(main, CircleFragment.class);
			waitUntil(() -> circle.getCount() > 2 && "杭州市".equals(text(main, R.id.nav_img_back)));
			assertTrue("banner first", circle.getItem(0) instanceof List);
			for (int i = 1; i < circle.getCount(); i++) {
				String type = ((RedDetail) circle.getItem(i)).getType();
				assertTrue(type, "7".equals(type) || "8".equals(type));
			}
			waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
			Dialog update = ShadowDialog.getLatestDialog();
			assertTrue(((TextView) update.findViewById(R.id.dialog_content)).getText().toString().contains("发现新版本"));
			update.dismiss();

			final Preferences pre = new Preferences(main);
			final File start = new File(main.getFilesDir(), "start.png");
			waitUntil(() -> start.isFile() && !pre.getXGToken().isEmpty());
			assertTrue(pre.getStartImageURL().endsWith("/seed/start.png"));

			// 红包: the near list with its first-visit guide; 发广告 hides the toolbar; 互动; 我.
			tab(main, 0);
			assertEquals(0, pager.getCurrentItem());
			assertEquals("春笋红包", text(main, R.id.nav_txt_title));
			assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.root) instanceof RepeatMengbanFragment);
			tab(main, 1);
			assertEquals(View.GONE, main.findViewById(R.id.toolbar).getVisibility());
			tab(main, 3);
			assertEquals("互动平台", text(main, R.id.nav_txt_title));
			tab(main, 2);
			assertEquals(View.VISIBLE, main.findViewById(R.id.ll_circle).getVisibility());
			tab(main, 4); // logged out it leads to login (StartTabsTest)
			assertEquals(4, pager.getCurrentItem());
		} finally {
			System.clearProperty("redenvelope.server.versionCode");
			System.clearProperty("redenvelope.server.forceUpdate");
		}
	}

	/** Registers (once per JVM) user n of these files' prefix 1391000; returns a fresh login token. */
	static String user(int n, boolean keep) {
		String mobile = "1391000" + String.format("%04d", n);
		if (UserManager.getSms(mobile, true).isSuccess())
			assertTrue(UserManager.register("1", mobile, server.lastCode(mobile), "123456", "123456", "", "", "").isSuccess());
		return keep ? login(mobile, "123456") : (String) UserManager.login_by_password(mobile, "123456", "", "").getData();
	}

	/** A small PNG picture as the app sends pictures (Base64). */
	static String png() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", out);
		return Base64.getEncoder().encodeToString(out.toByteArray());
	}

	static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Clicks the tab at this index in the bottom tab strip. */
	static void tab(MainTabActivity main, int index) {
		((ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(index).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** The list adapter of one of the main tab's list fragments. */
	static RedEnvelopeListAdapter adapter(MainTabActivity main, Class<? extends Fragment> cls) {
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (cls.isInstance(f)) {
				android.widget.ListView list = (android.widget.ListView) f.getView().findViewById(R.id.xlv_life_red_envelope);
				return (RedEnvelopeListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
			}
		throw new AssertionError("no " + cls.getSimpleName());
	}
}
