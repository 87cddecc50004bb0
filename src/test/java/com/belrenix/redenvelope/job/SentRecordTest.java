/*
 * Tests the list of envelopes a user has sent, grouped by status. openBucket goes from the
 * personal tab to the status list and then to one bucket's records. openRecord opens a record's
 * detail and waits for its head row, and waitForRows lets the lists' delayed refresh run before
 * counting rows. The first test swipes a row open, deletes one of two unpaid orders and pays the
 * other from its detail. The second test opens a paid, grabbed envelope, posts a comment and
 * re-issues it through the create screens, checking which old pictures are sent again.
 */
package com.belrenix.redenvelope.job;

import static com.belrenix.redenvelope.job.CreatePayTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.belrenix.redenvelope.AppTest;
import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.activity.ad.CreateAdActivity;
import com.belrenix.redenvelope.activity.ad.CreateAdContentActivity;
import com.belrenix.redenvelope.activity.ad.NewRedPayActivity;
import com.belrenix.redenvelope.activity.ad.PayResultActivity;
import com.belrenix.redenvelope.activity.main.MainTabActivity;
import com.belrenix.redenvelope.activity.red.GetRedEnvelopeDetailActivity;
import com.belrenix.redenvelope.activity.red.SendRedRecordDetailActivity;
import com.belrenix.redenvelope.activity.red.SendRedRecordListActivity;
import com.belrenix.redenvelope.activity.red.SendRedRecordclassifyListActivity;
import com.belrenix.redenvelope.component.CustomView.CustomImage;
import com.belrenix.redenvelope.entity.BaseEntity;
import com.belrenix.redenvelope.entity.LuckGrabEntity;
import com.belrenix.redenvelope.entity.RedDetail;
import com.belrenix.redenvelope.entity.RedRecordClassify;
import com.belrenix.redenvelope.manager.RedManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The sent records by status, deleting and paying unpaid ones, a published one's detail and re-issue. */
public class SentRecordTest extends AppTest {

	/** Lets a list's delayed (500 ms) refresh run, then waits for its rows. */
	private static void waitForRows(ListView list, int rows) throws Exception {
		// Moves the main looper's clock 600 ms forward so a refresh posted 500 ms later runs
		// before the rows are counted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		waitUntil(() -> rows(list) == rows);
	}

	private static void clickRow(ListView list, int row) {
		// Rows are counted after the list's header views, so with one header, row 0 is adapter
		// position 1.
		int pos = row + list.getHeaderViewsCount();
		// Builds the row's view and fires the item click with the same position and id that a real
		// tap would give the listener.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getItemIdAtPosition(pos));
		// Runs the work the click posted, such as starting the next activity.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The sent records of one bucket, opened from the personal tab. */
	private static ListView openBucket(MainTabActivity main, int bucket, String count) throws Exception {
		click(main, R.id.ib_send_ad_record);
		SendRedRecordclassifyListActivity kinds = next(main, SendRedRecordclassifyListActivity.class);
		ListView buckets = (ListView) kinds.findViewById(R.id.xlv_classify_record);
		// The status list has 6 rows, and the bucket at index b sits at position b + 1, past the
		// single header; its price field holds that bucket's record count.
		waitForRows(buckets, 6);
		assertEquals(count, ((BaseEntity) buckets.getItemAtPosition(bucket + 1)).getPrice());
		clickRow(buckets, bucket);
		SendRedRecordListActivity records = next(kinds, SendRedRecordListActivity.class);
		return (ListView) records.findViewById(R.id.xlv_send_red_record);
	}

	/** Opens the record of the given row; returns the detail's head part once it shows the title. */
	private static View openRecord(ListView records, int row, String title) throws Exception {
		clickRow(records, row);
		SendRedRecordDetailActivity detail = next((Activity) records.getContext(), SendRedRecordDetailActivity.class);
		ListView list = (ListView) detail.findViewById(R.id.xlv_red_detail);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		View[] top = new View[1];
		// A one-element array carries the head view out of the lambda; the lambda returns false
		// while the list is empty, because building position 0 would fail.
		waitUntil(() -> {
			if (rows(list) == 0)
				return false;
			top[0] = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
			return title.equals(text(top[0], R.id.tv_red_title));
		});
		return top[0];
	}

	@Test
	public void sentRecordsCountDeleteAndPayUnpaid() throws Exception {
		String token = newUser("13970000005", "20.00");
		String deleted = order(token, "删掉1397");
		order(token, "补付1397");
		MainTabActivity main = openCreateTab();
		ListView records = openBucket(main, 0, "2");
		// Three rows: the day's head plus the two unpaid orders.
		waitForRows(records, 3);
		// after a pull-to-refresh the top record still slides open to 删除
		((SendRedRecordListActivity) records.getContext()).onRefresh();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		waitForLoads();
		// getChildAt takes an index among visible children, so the first visible position is
		// subtracted from the adapter position of the top record.
		View row = records.getChildAt(records.getHeaderViewsCount() + 1 - records.getFirstVisiblePosition());
		// Down at x 300, then move and up at x 0 on the row's line, makes a 300 px leftward drag
		// that should scroll the row open.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP })
			records.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, action == MotionEvent.ACTION_DOWN ? 300 : 0, row.getTop() + 5, 0));
		assertTrue(row.getScrollX() > 0);
		// rows: the day's head, then the newest first; swipe-delete the older one
		assertEquals(deleted, ((RedDetail) records.getItemAtPosition(records.getHeaderViewsCount() + 2)).getId());
		records.getAdapter().getView(records.getHeaderViewsCount() + 2, null, records).findViewById(R.id.tv_delete).performClick();
		waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		// Two rows are left: the day's head and the remaining order.
		assertEquals(2, rows(records));

		// Row 1 is the first record after the day's head.
		View top = openRecord(records, 1, "补付1397");
		Activity detail = (Activity) top.getContext();
		top.findViewById(R.id.btn_pay_red).performClick();
		NewRedPayActivity pay = next(detail, NewRedPayActivity.class);
		waitUntil(() -> "￥20.00元".equals(text(pay, R.id.tv_total_cost)));
		click(pay, R.id.btn_pay_balance);
		// Paying by balance opens the pay result and finishes the record detail.
		started(pay, PayResultActivity.class);
		assertTrue(detail.isFinishing());
		// The paid order leaves this bucket, so the list refreshes to no rows.
		waitForRows(records, 0);
		RedRecordClassify counts = (RedRecordClassify) RedManager.user_hongbao(token).getData();
		// The server's counts must now read 0 for the first and 1 for the second.
		assertEquals("0/1", counts.getDzf_count() + "/" + counts.getYfb_count());
	}

	@Test
	public void publishedRecordShowsGrabsCommentsAndIsReissued() throws Exception {
		String token = newUser("13970000006", "20.00");
		String id = order(token, "续发1397");
		// The envelope is paid through the manager, and a second user grabs and opens it before
		// the sender logs in again for the screens.
		assertTrue(RedManager.hb_zhifu_by_balance(token, id).isSuccess());
		String grabber = newUser("13970000007", null);
		LuckGrabEntity grab = (LuckGrabEntity) RedManager.hb_user_grab_bytoken_v_1_3_1(grabber, id).getData();
		assertTrue(RedManager.hb_open(grabber, grab.getHb_grab_id()).isSuccess());
		login("13970000006", "123456");

		MainTabActivity main = openCreateTab();
		// Bucket 2 holds one record, the paid envelope.
		ListView records = openBucket(main, 2, "1");
		waitForRows(records, 2);
		View top = openRecord(records, 1, "续发1397");
		SendRedRecordDetailActivity detail = (SendRedRecordDetailActivity) top.getContext();
		// The head row shows the envelope's 500 items and the 1 that was received.
		assertEquals("500个", text(top, R.id.tv_total_num));
		assertEquals("1个", text(top, R.id.tv_receive_num));
		ListView list = (ListView) detail.findViewById(R.id.xlv_red_detail);
		type(detail, R.id.et_comment, "谢谢大家");
		click(detail, R.id.btn_send_comment);
		// The new comment adds a row, giving 2 rows.
		waitUntil(() -> rows(list) == 2);
		((RadioGroup) top.findViewById(R.id.rg_record_type)).check(R.id.rb_get_red_record);
		// 0.03 is below the share minimum: the grab counts as a read
		assertEquals("（已读）", text(list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list), R.id.tv_red_price));

		// re-issue: back through the launcher into the create screens with the old values
		top.findViewById(R.id.btn_add_red).performClick();
		// Re-issuing goes through the main screen, which then starts the ad form.
		MainTabActivity again = started(detail, MainTabActivity.class);
		CreateAdActivity ad = next(again, CreateAdActivity.class);
		// Waits until the form is filled with the old count and city.
		waitUntil(() -> "500".equals(text(ad, R.id.et_num)) && "杭州市".equals(text(ad, R.id.tv_city)));
		assertEquals("0.03", text(ad, R.id.et_price));
		click(ad, R.id.btn_commit);
		CreateAdContentActivity content = next(ad, CreateAdContentActivity.class);
		assertEquals("续发1397", text(content, R.id.et_title));
		assertEquals("正文", text(content, R.id.et_content));
		// Waits for the old cover row to fill up to 3 children, after which the picture row must
		// hold 2.
		waitUntil(() -> ((ViewGroup) content.findViewById(R.id.ll_image_title_container)).getChildCount() == 3);
		assertEquals(2, ((ViewGroup) content.findViewById(R.id.ll_image_container)).getChildCount());
		// the preview of a range ad is the envelope detail screen: cover, picture, text
		click(content, R.id.nav_img_finish);
		ViewPager pages = (ViewPager) next(content, GetRedEnvelopeDetailActivity.class).findViewById(R.id.id_viewpager);
		waitUntil(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 3);
		// a deleted picture is neither shown nor sent again; the new order has the old bill
		((CustomImage) ((ViewGroup) content.findViewById(R.id.ll_image_container)).getChildAt(0)).mDelete.performClick();
		// Deleting the first picture leaves 1 child in the picture row.
		assertEquals(1, ((ViewGroup) content.findViewById(R.id.ll_image_container)).getChildCount());
		click(content, R.id.btn_commit);
		NewRedPayActivity pay = started(content, NewRedPayActivity.class);
		waitUntil(() -> "￥20.00元".equals(text(pay, R.id.tv_total_cost)));
		// The new order's id comes from the pay screen's intent extra, and the server store must
		// hold no pictures for that order.
		assertEquals(0, server.store.hbs.get(Long.valueOf(pay.getIntent().getStringExtra("pay_red_order_id"))).imgs.size());
		// a deleted cover is not sent again: the form asks for a new one
		((CustomImage) ((ViewGroup) content.findViewById(R.id.ll_image_title_container)).getChildAt(0)).mDelete.performClick();
		click(content, R.id.btn_commit);
		// With its cover deleted the form refuses to commit and asks for a cover.
		assertEquals("请上传封面图片", ShadowToast.getTextOfLatestToast());
	}
}
