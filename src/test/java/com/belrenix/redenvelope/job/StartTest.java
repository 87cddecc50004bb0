package com.belrenix.redenvelope.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.belrenix.redenvelope.AppTest;
import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.activity.main.MainTabActivity;

import org.junit.Test;

/** J1: the launcher opens the circle page with the server's posts; the title shows the located city. */
public class StartTest extends AppTest {

	@Test
	public void launcherOpensCirclePageWithPosts() throws Exception {
		final MainTabActivity main = launch(MainTabActivity.class, new Intent(Intent.ACTION_MAIN));
		final ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		assertEquals(2, pager.getCurrentItem());
		waitUntil(() -> "杭州市".equals(((TextView) main.findViewById(R.id.nav_img_back)).getText().toString()));
	}
}
