/*
 * Drives the app's create-and-pay flows on Robolectric. Each test makes a fresh user through
 * newUser, which can fund it by transfer, then opens the launcher's create tab and walks the form
 * screens with click, type and next. It checks toasts, screen text and server state read back
 * through the managers. fillContent is shared by several tests: it types a title and body, picks
 * an album picture served by the Pictures provider, then gets a cover from the gallery result
 * clipped in ClipActivity. The static photo field links picture() to Pictures.query, so a picture
 * must be saved before the album queries the media store.
 */
package com.belrenix.redenvelope.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrenix.redenvelope.AppTest;
import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.activity.ad.CreateAdActivity;
import com.belrenix.redenvelope.activity.ad.CreateAdContentActivity;
import com.belrenix.redenvelope.activity.ad.CreateCircleAdActivity;
import com.belrenix.redenvelope.activity.ad.CreateCircleResultActivity;
import com.belrenix.redenvelope.activity.ad.CreateLuckAdActivity;
import com.belrenix.redenvelope.activity.ad.LuckRedPayActivity;
import com.belrenix.redenvelope.activity.ad.NewRedPayActivity;
import com.belrenix.redenvelope.activity.ad.PayResultActivity;
import com.belrenix.redenvelope.activity.album.AlbumActivity;
import com.belrenix.redenvelope.activity.clip.ClipActivity;
import com.belrenix.redenvelope.activity.main.MainTabActivity;
import com.belrenix.redenvelope.activity.red.PreviewForwardRedActivity;
import com.belrenix.redenvelope.activity.red.SelectInfoActivity;
import com.belrenix.redenvelope.app.MainApplication;
import com.belrenix.redenvelope.constant.Constants;
import com.belrenix.redenvelope.entity.Address;
import com.belrenix.redenvelope.entity.BalanceUserDetail;
import com.belrenix.redenvelope.entity.Msg;
import com.belrenix.redenvelope.entity.RedDetail;
import com.belrenix.redenvelope.entity.RedRecordClassify;
import com.belrenix.redenvelope.entity.UserInfo;
import com.belrenix.redenvelope.manager.RedManager;
import com.belrenix.redenvelope.manager.UserManager;
import com.belrenix.redenvelope.util.Base64Util;
import com.belrenix.redenvelope.util.Bimp;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** Posting to the circle, the luck and ad envelopes with their payment (the sent records in SentRecordTest). */
@SuppressWarnings("unchecked")
public class CreatePayTest extends AppTest {

	/** Registers and logs in a user; the advertiser sends it the amount, if any. */
	static String newUser(String mobile, String amount) {
		// Every account in these tests uses the same password, so the later logins can rebuild a
		// token from the mobile alone.
		register("1", mobile, "123456", "");
		if (amount != null) {
			// The transfer needs the new user's id rather than its mobile, so the user logs in
			// once just to read its info.
			String id = ((UserInfo) UserManager.user_get_info(login(mobile, "123456")).getData()).getId();
			// The advertiser account logs in and sends the amount; the trailing empty strings fill
			// the remaining parameters of user_trans.
			Msg sent = UserManager.user_trans(login("13800000002", "123456"), id, amount, "", "", "", "");
			// The server's message becomes the assertion message, so a refused transfer explains
			// itself in the failure.
			assertTrue(sent.getMsg(), sent.isSuccess());
		}
		// A fresh login gives the token that the caller passes to every manager call.
		return login(mobile, "123456");
	}

	static String balance(String token) {
		// The amount data is an Object array; here slot 2 holds a BalanceUserDetail, whose amount
		// string is compared as text, e.g. "200.00".
		return ((BalanceUserDetail) ((Object[]) UserManager.user_amount(token).getData())[2]).getAmount();
	}

	static void assertToast(String expected) {
		// Only the latest toast is read, so each call must come straight after the click that
		// raised it.
		assertEquals(expected, ShadowToast.getTextOfLatestToast());
	}

	static String text(Activity a, int id) {
		// Searching from the decor view finds ids in any layout attached to the window.
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static int rows(ListView list) {
		// -1 tells "no adapter yet" apart from an empty list. Header and footer rows are not
		// posts, so 5 adapter items with one header and one footer give 3.
		return list.getAdapter() == null ? -1
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** A picture file on the phone, also listed by the media store the album reads. */
	private static File picture(String name) throws Exception {
		// The name carries a subfolder, e.g. "DCIM/title.jpg", so the parent directories are
		// created first.
		File file = new File(Environment.getExternalStorageDirectory(), name);
		file.getParentFile().mkdirs();
		// A blank 200x120 bitmap saved as JPEG at quality 90 gives the album a real, decodable
		// file.
		Bitmap bitmap = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Each call overwrites the path, so Pictures only ever lists the picture saved last.
		photo = file.getAbsolutePath();
		// Registering under the media store authority routes the app's media queries in this test
		// to Pictures.
		Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
		return file;
	}

	private static String photo;

	/** The phone's pictures as the album reads them from the media store: the one saved last. */
	public static class Pictures extends ContentProvider {
		/**
		 * Uri, selection and sort order are ignored; every query answers the same single row.
		 */
		public Cursor query(Uri u, String[] projection, String s, String[] a, String o) {
			// The row fills the caller's columns by position, path first and bucket name second.
			// MatrixCursor rejects a row whose length differs from the projection, so the album
			// must ask for exactly two columns.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { photo, "Camera" });
			return cursor;
		}

		/**
		 * Returning true marks the provider as loaded; the write methods below change nothing.
		 */
		public boolean onCreate() { return true; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** Taps an entry of the photo source popup: 0 camera, 1 album (the system gallery for a cover). */
	private static void choosePhotoSource(int which) {
		// The argument is looked up as a view id inside the latest popup's content view, and the
		// callers pass 1.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(which).performClick();
		// Idling the main looper runs the work the click posted, such as dismissing the popup and
		// starting the next screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first post of an envelope list (after the ad pager row, if any). */
	private static RedDetail firstPost(ListView list) {
		// Starts after the header rows and rechecks the adapter on each pass. Rows that are not
		// RedDetail, such as the ad pager, are skipped.
		for (int i = list.getHeaderViewsCount(); list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			if (list.getItemAtPosition(i) instanceof RedDetail)
				return (RedDetail) list.getItemAtPosition(i);
		// An empty RedDetail instead of null lets waitUntil call getters while the list is still
		// loading.
		return new RedDetail();
	}

	/** The screen the given one starts once its worker thread has answered. */
	static <T extends Activity> T started(Activity from, Class<T> cls) throws Exception {
		// The screen is started from a worker thread after the server answers, so this polls.
		// Peeking leaves the intent in place for next to take.
		waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		return next(from, cls);
	}

	/** The launcher with the user logged in, on the tab "发广告". */
	static MainTabActivity openCreateTab() throws Exception {
		// The launcher is started with ACTION_MAIN, as from the home screen.
		MainTabActivity main = launch(MainTabActivity.class, new Intent(Intent.ACTION_MAIN));
		// The tests compare form fields with the current location, so both the user info and the
		// located province must be present before any form opens.
		waitUntil(() -> MainApplication.instance.mUserInfo != null
				&& !MainApplication.instance.mCurrentLocProvince.isEmpty());
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
		return main;
	}

	private static <T extends Activity> T openCreate(int button, Class<T> cls) throws Exception {
		MainTabActivity main = openCreateTab();
		click(main, button);
		return next(main, cls);
	}

	/** Finished screens are not destroyed here: clears what CreateAdContentActivity.onDestroy would. */
	@Before
	public void clearPictureChoice() {
		// The selected-bitmap list is static and would carry picked pictures over into the next
		// test.
		Bimp.tempSelectBitmap.clear();
	}

	/** Title, text, one album picture and a clipped cover on the content screen. */
	private static void fillContent(CreateAdContentActivity content, String title, String body) throws Exception {
		type(content, R.id.et_title, title);
		type(content, R.id.et_content, body);
		// Each test names the file after its title. The file must exist before the album opens,
		// because Pictures reads the saved path.
		File file = picture("DCIM/" + title + ".jpg");
		click(content, R.id.iv_add_img);
		choosePhotoSource(1);
		AlbumActivity album = next(content, AlbumActivity.class);
		GridView grid = (GridView) album.findViewById(R.id.myGrid);
		// The album loads pictures asynchronously; the one listed picture appears once the grid's
		// adapter has a row.
		waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		// The item is clicked at position 0 with a freshly built row view, as a real tap would
		// pass.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		click(album, R.id.ok_button);
		assertTrue(album.isFinishing());
		assertEquals(2, ((ViewGroup) content.findViewById(R.id.ll_image_container)).getChildCount());

		click(content, R.id.iv_add_title_img);
		choosePhotoSource(1);
		// Taking the gallery request consumes it, so the next started screen is the clip request.
		Intent pick = shadowOf(content).getNextStartedActivity();
		// The saved file's uri is returned as if the gallery had picked it.
		shadowOf(content).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		// The clip request's intent is kept before next consumes it, because the clip result is
		// delivered against that same intent.
		Intent clipIntent = shadowOf(content).peekNextStartedActivityForResult().intent;
		ClipActivity clip = next(content, ClipActivity.class);
		// The finish button is tapped again on each poll until the clip screen finishes, as the
		// first taps may come before it has loaded the image.
		waitUntil(() -> {
			click(clip, R.id.nav_img_finish);
			return clip.isFinishing();
		});
		// The clip screen's own result code and data are passed back to the content screen.
		shadowOf(content).receiveResult(clipIntent, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
		assertEquals(3, ((ViewGroup) content.findViewById(R.id.ll_image_title_container)).getChildCount());
	}

	@Test
	public void circlePostHeadsTheCircleList() throws Exception {
		newUser("13970000001", null);
		MainTabActivity main = openCreateTab();
		click(main, R.id.btn_create_circle);
		CreateCircleAdActivity circle = next(main, CreateCircleAdActivity.class);
		// The next-step listener is set once the form's data has loaded; tapping earlier would do
		// nothing.
		waitUntil(() -> circle.findViewById(R.id.btn_next_step).hasOnClickListeners());
		// the picker's rows start below two blank ones: the second province, then range "1千米",
		// which places the post where the user is
		ListView wheel = (ListView) ((ViewGroup) ((ViewGroup) circle.findViewById(R.id.picker_ui_view)).getChildAt(0)).getChildAt(0);
		click(circle, R.id.tv_province);
		// Two blank rows plus index 1 select mProvinceList.get(1), the province checked below.
		wheel.performItemClick(null, 2 + 1, 0);
		Address province = (Address) MainApplication.instance.mProvinceList.get(1);
		assertEquals(province.getName(), text(circle, R.id.tv_province));
		// Choosing a province resets the city to that province's first sub-address.
		assertEquals(province.getSubAddressList().get(0).getName(), text(circle, R.id.tv_city));
		click(circle, R.id.tv_range);
		// Position 2 + 4 selects range entry 4 once the two blank rows are skipped.
		wheel.performItemClick(null, 2 + 4, 0);
		assertEquals("距离当前位置1千米可见", text(circle, R.id.tv_range));
		assertEquals(MainApplication.instance.mCurrentLocCity, text(circle, R.id.tv_city));
		click(circle, R.id.btn_next_step);

		CreateAdContentActivity content = next(circle, CreateAdContentActivity.class);
		fillContent(content, "圈子新帖1397", "大家好");
		click(content, R.id.btn_commit);
		// The commit uploads on a worker thread, so the result screen is awaited.
		CreateCircleResultActivity result = started(content, CreateCircleResultActivity.class);
		assertEquals(View.VISIBLE, result.findViewById(R.id.ll_success_container).getVisibility());

		ListView list = (ListView) main.findViewById(R.id.xlv_life_red_envelope);
		// The circle list lives in the launcher and refreshes on its own; polling waits until the
		// new post comes first.
		waitUntil(() -> "圈子新帖1397".equals(firstPost(list).getTitle()));
		// A non-empty cover URL shows that the clipped cover reached the server.
		assertTrue(firstPost(list).getCover_img_url().length() > 0);
	}

	@Test
	public void luckEnvelopeIsPaidFromTheBalance() throws Exception {
		// The user is funded with 200.00 so that the 110.00 bill below can be paid from the
		// balance.
		String token = newUser("13970000002", "200.00");
		CreateCircleAdActivity circle = openCreate(R.id.btn_luck_red, CreateCircleAdActivity.class);
		waitUntil(() -> circle.findViewById(R.id.btn_next_step).hasOnClickListeners());
		click(circle, R.id.btn_next_step);
		CreateLuckAdActivity luck = next(circle, CreateLuckAdActivity.class);
		// The first package is selected once the packages have loaded, and the form is usable only
		// then.
		waitUntil(() -> luck.findViewById(R.id.ll_first).isSelected());
		type(luck, R.id.et_multiple, "0");
		click(luck, R.id.btn_next_step);
		// A multiple of 0 is refused on the form, and no screen is started.
		assertToast("倍数不能小于1");
		// second package (50.00 + 5.00 fee) twice
		type(luck, R.id.et_multiple, "1");
		click(luck, R.id.ll_second);
		click(luck, R.id.tv_add);
		// One tap on add takes the count from one to two: 2 x (50.00 + 5.00) = 110.00.
		assertEquals("￥110.00元", text(luck, R.id.tv_need_pay_price));
		click(luck, R.id.btn_next_step);

		CreateAdContentActivity content = next(luck, CreateAdContentActivity.class);
		fillContent(content, "拼手气1397", "来抢");
		click(content, R.id.btn_commit);
		LuckRedPayActivity pay = started(content, LuckRedPayActivity.class);
		// The pay screen loads the order price from the server, without the currency sign.
		waitUntil(() -> "110.00".equals(text(pay, R.id.tv_price)));
		// Nothing is taken from the balance before the pay button is tapped.
		assertEquals("200.00", balance(token));
		click(pay, R.id.btn_pay_balance);
		PayResultActivity result = started(pay, PayResultActivity.class);
		assertEquals(View.VISIBLE, result.findViewById(R.id.rl_success_msg).getVisibility());
		assertEquals("￥110.00元", text(result, R.id.tv_pay_price));
		// 200.00 - 110.00 = 90.00.
		assertEquals("90.00", balance(token));
		// the success closes the pay and create screens
		assertTrue(pay.isFinishing() && content.isFinishing() && luck.isFinishing() && circle.isFinishing());
	}

	@Test
	public void forwardAdIsBilledPaidAndListed() throws Exception {
		String token = newUser("13970000003", "50.00");
		CreateAdActivity ad = openCreate(R.id.btn_create_red, CreateAdActivity.class);
		// The default price 0.03 and the province both arrive asynchronously.
		waitUntil(() -> "0.03".equals(text(ad, R.id.et_price)) && !text(ad, R.id.tv_province).isEmpty());
		click(ad, R.id.rb_third);
		click(ad, R.id.ll_item);
		SelectInfoActivity select = next(ad, SelectInfoActivity.class);
		ListView packages = (ListView) select.findViewById(R.id.lv_info);
		// Taking the first package returns it to the ad form; idling delivers that result.
		packages.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("10.00元 / 100份", text(ad, R.id.tv_item));
		click(ad, R.id.btn_commit);

		CreateAdContentActivity content = next(ad, CreateAdContentActivity.class);
		fillContent(content, "转发广告1397", "好店");
		// The title bar's finish button opens the preview, while the content screen stays open for
		// the commit below.
		click(content, R.id.nav_img_finish);
		PreviewForwardRedActivity preview = next(content, PreviewForwardRedActivity.class);
		assertEquals("转发广告1397", text(preview, R.id.tv_red_title));
		// 10.00 over 100 shares pays 0.10 per click.
		assertEquals("每次点击收益：0.10", text(preview, R.id.tv_price));
		assertEquals("剩余转发次数：100", text(preview, R.id.tv_rest_num));
		// The agreement link starts a web screen carrying the agreement URL as an extra.
		click(content, R.id.tv_agreement);
		assertEquals(Constants.send_red_agreement_url, shadowOf(content).getNextStartedActivity()
				.getStringExtra("intent_bundle_key_common_web_view_url"));
		click(content, R.id.btn_commit);
		NewRedPayActivity pay = started(content, NewRedPayActivity.class);
		// The bill is the package price alone, 10.00.
		waitUntil(() -> "￥10.00元".equals(text(pay, R.id.tv_total_cost)));
		assertEquals("￥50.00元", text(pay, R.id.tv_account_balance_money));
		click(pay, R.id.btn_pay_balance);
		PayResultActivity result = started(pay, PayResultActivity.class);
		assertEquals(View.VISIBLE, result.findViewById(R.id.rl_success_msg).getVisibility());
		// 50.00 - 10.00 = 40.00.
		assertEquals("40.00", balance(token));
		// Published ads are read as page "1" of size "15"; slot 0 of the data holds the list, and
		// the new ad is expected at its head.
		List<RedDetail> published = (List<RedDetail>) ((Object[]) RedManager.user_hongbao_log(token, "yfb_count", "1", "15").getData())[0];
		assertEquals("转发广告1397", published.get(0).getTitle());
	}

	@Test
	public void adFormsRefuseIncompleteInput() throws Exception {
		newUser("13970000008", null);
		CreateAdActivity ad = openCreate(R.id.btn_create_red, CreateAdActivity.class);
		waitUntil(() -> "0.03".equals(text(ad, R.id.et_price)) && !text(ad, R.id.tv_province).isEmpty());
		click(ad, R.id.rb_third);
		// The forward type needs a package; none is chosen yet.
		click(ad, R.id.btn_commit);
		assertToast("请选择转发套餐");
		// At the default price of 0.03, a count of 200 comes to 6.00, which is under the 10.00
		// minimum.
		type(ad, R.id.et_num, "200");
		click(ad, R.id.btn_commit);
		assertToast("广告价不能小于10.00元");
		type(ad, R.id.et_num, "2000");
		// With 2000 typed and the link type chosen, the form passes and the content screen opens.
		click(ad, R.id.rb_second);
		click(ad, R.id.btn_commit);

		// a link ad: title, a http address, a cover and the agreement are required in this order
		CreateAdContentActivity content = next(ad, CreateAdContentActivity.class);
		click(content, R.id.btn_commit);
		assertToast("标题不能为空");
		type(content, R.id.et_title, "链接广告");
		type(content, R.id.et_content, "www.site.example");
		click(content, R.id.btn_commit);
		assertToast("内容必须是以http开头的网址！");
		type(content, R.id.et_content, "http://site.example");
		click(content, R.id.btn_commit);
		assertToast("请上传封面图片");
		// The cover is still missing, yet this commit shows the agreement toast: the box starts
		// checked, this click clears it, and the agreement check runs before the cover check.
		click(content, R.id.cb_agreement);
		click(content, R.id.btn_commit);
		assertToast("必须同意春笋红包发广告协议才能发广告！");
	}

	/** Creates, as the form does, a range ad of 500 x 0.03 shown 10 s (bill 15.00 + 5.00) with a cover and a picture: the id. */
	static String order(String token, String title) {
		// One blank bitmap, Base64-encoded, serves as both the cover and the picture.
		String pic = Base64Util.bitmapToBase64(Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888));
		Msg msg = RedManager.hb_create(token, "3", title, "正文", pic, pic, "", "", "", "", "", "", "", "浙江省", "杭州市", "0",
				"", "", "0.03", "500", "1", "3", "", "false", "", "", "", "", "", "", "", "");
		assertTrue(msg.getMsg(), msg.isSuccess());
		// On success the data is the new order's id.
		return (String) msg.getData();
	}

	@Test
	public void tooSmallBalanceDisablesBalancePayAndOtherWaysStayUnpaid() throws Exception {
		String token = newUser("13970000004", "5.00");
		// 5.00 is below the 20.00 bill, which is 15.00 plus 5.00.
		String id = order(token, "钱不够1397");
		// The server refuses balance payment before the screen is involved at all.
		assertEquals("余额不足", RedManager.hb_zhifu_by_balance(token, id).getMsg());

		MainTabActivity main = openCreateTab();
		// The pay screen opens straight from the order id, skipping the form.
		NewRedPayActivity pay = launch(NewRedPayActivity.class, new Intent(main, NewRedPayActivity.class)
				.putExtra("pay_red_order_id", id));
		waitUntil(() -> "￥20.00元".equals(text(pay, R.id.tv_total_cost)));
		assertEquals(View.VISIBLE, pay.findViewById(R.id.tv_balance_tips).getVisibility());
		// With too small a balance, the balance button is disabled and the tips line is shown.
		assertTrue(!pay.findViewById(R.id.btn_pay_balance).isEnabled());
		click(pay, R.id.btn_pay_zhifubao);
		// The other way reaches the result screen, which shows its error block.
		PayResultActivity result = started(pay, PayResultActivity.class);
		assertEquals(View.VISIBLE, result.findViewById(R.id.rl_error_msg).getVisibility());
		// The bank card way opens a web screen whose URL is BACK_PAY_URL followed by "HB".
		click(pay, R.id.btn_pay_bankcard);
		assertTrue(shadowOf(pay).getNextStartedActivity().getStringExtra("intent_bundle_key_common_web_view_url")
				.startsWith(Constants.BACK_PAY_URL + "HB"));
		// None of these attempts paid: the order still counts once in dzf_count, and the balance
		// stays 5.00.
		assertEquals("1", ((RedRecordClassify) RedManager.user_hongbao(token).getData()).getDzf_count());
		assertEquals("5.00", balance(token));
	}
}
