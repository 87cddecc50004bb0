/*
 * Tests the QR scan screen and the app upgrade flow under Robolectric with native graphics. The
 * scan tests give the capture screen either a camera preview frame or a gallery picture made by
 * encoding text as a QR code with ZXing. They then check which screen opens with the decoded text,
 * and a third test decodes and saves an envelope cover that carries such a code. The upgrade tests
 * set the redenvelope.server.* system properties before launching a screen, and the version name
 * they set then shows in the upgrade dialog. Storage is marked mounted before each test and the
 * properties are cleared after each one.
 */
package com.belrenix.redenvelope.job;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrenix.redenvelope.AppTest;
import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.activity.main.MainTabActivity;
import com.belrenix.redenvelope.activity.red.GetRedEnvelopeDetailActivity;
import com.belrenix.redenvelope.activity.scan.CaptureActivity;
import com.belrenix.redenvelope.activity.scan.ScanResultActivity;
import com.belrenix.redenvelope.activity.usercenter.SettingsActivity;
import com.belrenix.redenvelope.entity.BaseEntity;
import com.belrenix.redenvelope.entity.Msg;
import com.belrenix.redenvelope.entity.RedDetail;
import com.belrenix.redenvelope.manager.RedManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import javax.imageio.ImageIO;

/** Scan (camera, picture, envelope picture) and upgrade (start, settings, download, install). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanUpgradeTest extends AppTest {

	/**
	 * Runs before every test so download paths see mounted storage, including after a test that
	 * removes the card partway through.
	 */
	@Before
	public void sdCardIn() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * System properties belong to the whole JVM, so a version set by one test would carry into
	 * every later test unless it is cleared here.
	 */
	@After
	public void noUpgrade() {
		System.clearProperty("redenvelope.server.versionCode");
		System.clearProperty("redenvelope.server.versionName");
		System.clearProperty("redenvelope.server.forceUpdate");
	}

	// ---------------------------------------------------------------- scan

	@Test
	public void plusScanDecodesCameraFrameAndChosenPicture() throws Exception {
		// The scan screen is reached from the main screen's menu, so the main screen is launched
		// first.
		MainTabActivity main = launch(MainTabActivity.class, new Intent(Intent.ACTION_MAIN));
		CaptureActivity capture = openScan(main);
		// the preview surface appears, the camera opens and sends a frame showing a URL code
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(
				(SurfaceView) capture.findViewById(R.id.capture_preview_view)).getFakeSurfaceHolder();
		// The fake holder does not call its callbacks by itself, so surfaceCreated is delivered by
		// hand; the test then reads the camera the activity opened in response.
		for (SurfaceHolder.Callback cb : holder.getCallbacks())
			cb.surfaceCreated(holder);
		// The frame must have the camera's preview size, so the private camera field is read to
		// get that size.
		Camera camera = ReflectionHelpers.getField(capture, "mCamera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Delivers the NV21 bytes to the activity's preview callback as if they came from the
		// camera.
		shadowOf(camera).invokePreviewCallback(frame("http://shop.example/hb?id=7", size.width, size.height));
		// A decoded URL finishes the capture screen and starts an ACTION_VIEW intent whose data is
		// the URL itself.
		waitUntil(capture::isFinishing);
		Intent view = shadowOf(capture).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://shop.example/hb?id=7", view.getDataString());

		// a picture chosen in the gallery holding plain text opens the scan result
		capture = openScan(main);
		CaptureActivity c = capture;
		// The text here is not a URL, so it leads to the result screen instead of a browser
		// intent.
		pick(capture, png(qr("红包口令 jH-888", 300)));
		waitUntil(c::isFinishing);
		ScanResultActivity result = next(capture, ScanResultActivity.class);
		// The result screen shows the decoded text unchanged, non-ASCII characters included, which
		// is why qr encodes with a UTF-8 hint.
		assertEquals("红包口令 jH-888", ((TextView) result.findViewById(R.id.tv_text)).getText().toString());
	}

	@Test
	public void pictureWithoutCodeIsRefused() throws Exception {
		// The capture screen is launched directly with an empty intent because this test does not
		// need the main screen.
		CaptureActivity capture = launch(CaptureActivity.class, new Intent());
		// A new TYPE_INT_RGB image starts with every pixel at zero, so it is plain black and holds
		// no code.
		BufferedImage plain = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		pick(capture, png(plain));
		// The screen must show the unreadable-picture toast and stay open.
		waitUntil(() -> "无法识别".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(capture.isFinishing());
	}

	@Test
	public void envelopePictureScansAndDownloads() throws Exception {
		String token = register("13980000301");
		ByteArrayOutputStream cover = new ByteArrayOutputStream();
		// The PNG bytes are kept so the downloaded file can later be compared with them byte for
		// byte.
		ImageIO.write(qr("http://shop.example/coupon", 400), "png", cover);
		// The cover is sent Base64-encoded with NO_WRAP, so the string has no line breaks.
		Msg made = RedManager.hb_create_circle(token, "7", "扫码领券", "到店出示", "浙江省", "杭州市", "0", "120.1",
				"30.2", Base64.encodeToString(cover.toByteArray(), Base64.NO_WRAP), "", "", "", "", "", "", "", "");
		assertTrue(made.getMsg(), made.isSuccess());
		String id = ((BaseEntity) made.getData()).getId();
		// The detail's cover URL gives the name of the saved file below.
		String url = ((RedDetail) RedManager.hb_detail(token, id).getData()).getCover_img_url();
		Intent intent = new Intent().putExtra("red_envelope_detail_id", id);
		GetRedEnvelopeDetailActivity detail = launch(GetRedEnvelopeDetailActivity.class, intent);
		// Waits until the scan button exists and the cover has loaded as a bitmap, so the scan has
		// a picture to read.
		waitUntil(() -> detail.findViewById(R.id.tv_scanf) != null
				&& ((android.widget.ImageView) detail.findViewById(R.id.iv_pic)).getDrawable() instanceof
				android.graphics.drawable.BitmapDrawable);
		click(detail, R.id.ll_get);
		click(detail, R.id.tv_scanf);
		// Decoding the cover's code starts a view intent for the encoded URL.
		Intent view = shadowOf(detail).getNextStartedActivity();
		assertEquals("http://shop.example/coupon", view.getDataString());

		click(detail, R.id.tv_download_pic);
		waitUntil(() -> "下载完成!".equals(ShadowToast.getTextOfLatestToast()));
		// The file goes to the root of external storage and is named after the URL's last path
		// segment, so ".../ab12.png" becomes "ab12.png".
		File saved = new File(Environment.getExternalStorageDirectory(), url.substring(url.lastIndexOf('/') + 1));
		// The downloaded file must equal the uploaded PNG byte for byte.
		assertArrayEquals(cover.toByteArray(), Files.readAllBytes(saved.toPath()));
	}

	// ---------------------------------------------------------------- upgrade

	@Test
	public void forcedUpgradeAtStartDownloadsAndInstalls() throws Exception {
		// Version 2 with forceUpdate set to 1 makes the start screen offer a forced upgrade.
		System.setProperty("redenvelope.server.versionCode", "2");
		System.setProperty("redenvelope.server.versionName", "2.0");
		System.setProperty("redenvelope.server.forceUpdate", "1");
		MainTabActivity main = launch(MainTabActivity.class, new Intent(Intent.ACTION_MAIN));
		waitUntil(() -> shown().contains("2.0"));
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertEquals("下载新版本", text(dlg, R.id.btn_confirm_ok));
		dlg.findViewById(R.id.btn_confirm_ok).performClick();
		// Clicking the download button leads to an install intent once the APK is written.
		Intent install = awaitInstall();
		// A forced upgrade dialog ignores back, keeps its button disabled and shows the
		// downloading label.
		dlg.onBackPressed();
		assertTrue(dlg.isShowing());
		assertFalse(dlg.findViewById(R.id.btn_confirm_ok).isEnabled());
		assertEquals("正在下载...", text(dlg, R.id.btn_confirm_ok));
		// The APK is saved under a fixed file name and must not be empty.
		assertTrue(install.getData().getPath().endsWith("/BelreNixRE.apk"));
		assertTrue(new File(install.getData().getPath()).length() > 0);
		// "android.text" is the key for Notification.EXTRA_TEXT, and the first notification
		// reports the finished download.
		assertEquals("下载完成,点击安装", shadowOf(notifications()).getNotification(0).extras
				.getCharSequence("android.text").toString());
		// Finishing the download leaves the main screen open.
		assertFalse(main.isFinishing());
	}

	@Test
	public void settingsCheckUpdateOffersNewVersionOrSaysLatest() throws Exception {
		// No version properties are set at this point, so the check reports that this is the
		// latest version.
		SettingsActivity settings = launch(SettingsActivity.class, new Intent());
		click(settings, R.id.ital_check_update);
		waitUntil(() -> shown().equals("您已经是最新版本"));
		ShadowDialog.getLatestDialog().dismiss();

		// Without forceUpdate this is an optional upgrade to version 3.0.
		System.setProperty("redenvelope.server.versionCode", "3");
		System.setProperty("redenvelope.server.versionName", "3.0");
		click(settings, R.id.ital_check_update);
		waitUntil(() -> shown().contains("3.0"));
		Dialog dlg = ShadowDialog.getLatestDialog();
		// without an SD card nothing is downloaded
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		dlg.findViewById(R.id.btn_confirm_ok).performClick();
		assertEquals("内存卡被拔出：升级功能将暂时不可用！", ShadowToast.getTextOfLatestToast());
		assertFalse(dlg.isShowing());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(settings, R.id.ital_check_update);
		// Waits on the earlier dialog object, so the settings screen must show that same dialog
		// again on the next check.
		waitUntil(dlg::isShowing);
		dlg.findViewById(R.id.btn_confirm_ok).performClick();
		awaitInstall();
	}

	@Test
	public void optionalUpgradeAtStartGoesThroughUpdateSdk() throws Exception {
		MainTabActivity plain = launch(MainTabActivity.class, new Intent(Intent.ACTION_MAIN));
		TextView title = (TextView) plain.findViewById(R.id.nav_txt_title);
		// The deadline is computed once outside the lambda, giving the start screen 1.5 seconds of
		// wall-clock time to show a dialog if it were going to.
		long later = System.currentTimeMillis() + 1500;
		waitUntil(() -> System.currentTimeMillis() > later);
		// With no newer version, no text dialog is on screen.
		assertEquals("", shown());
		assertFalse(title.getText().toString().contains("no update"));

		// A newer version without forceUpdate takes the optional path, which logs "no update."
		// under the MainTabActivity tag when no package is offered.
		System.setProperty("redenvelope.server.versionCode", "2");
		MainTabActivity main = launch(MainTabActivity.class, new Intent(Intent.ACTION_MAIN));
		TextView title2 = (TextView) main.findViewById(R.id.nav_txt_title);
		// the stand-in SDK knows no newer package, so nothing is downloaded
		waitUntil(() -> ShadowLog.getLogsForTag("MainTabActivity").stream().anyMatch(log -> log.msg.equals("no update.")));
		assertFalse(title2.getText().toString().contains("no update"));
		// No install or other activity is started from the application context.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	// ---------------------------------------------------------------- helpers

	private static CaptureActivity openScan(MainTabActivity main) {
		// The title-bar button opens a list dialog, and item 1 of that list starts the capture
		// screen.
		click(main, R.id.nav_img_finish);
		ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list_view);
		shadowOf(items).performItemClick(1);
		return next(main, CaptureActivity.class);
	}

	/**
	 * The photo button must start ACTION_PICK; the picked file is then returned as a file URI with
	 * RESULT_OK, as the gallery would return it.
	 */
	private static void pick(Activity capture, File picture) {
		click(capture, R.id.capture_scan_photo);
		Intent pick = shadowOf(capture).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(capture).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
	}

	/**
	 * getNextStartedActivity removes each intent it returns, so the one found inside the lambda is
	 * stored in a one-element array, because a lambda cannot assign a local variable.
	 */
	private static Intent awaitInstall() throws Exception {
		Intent[] got = new Intent[1];
		waitUntil(() -> (got[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		// Requires the APK MIME type, so any other started activity fails here.
		assertEquals("application/vnd.android.package-archive", got[0].getType());
		return got[0];
	}

	private static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** The text of the dialog on screen ("" when none shows a text). */
	private static String shown() {
		Dialog dlg = ShadowDialog.getLatestDialog();
		// A missing dialog, a hidden dialog or one without dialog_content all give "", so callers
		// can use equals or contains with no null checks.
		return dlg != null && dlg.isShowing() && dlg.findViewById(R.id.dialog_content) != null
				? text(dlg, R.id.dialog_content) : "";
	}

	private static String text(Dialog dlg, int id) {
		return ((TextView) dlg.findViewById(id)).getText().toString();
	}

	/**
	 * Registers with password 123456 and returns the token from logging in with it.
	 */
	private static String register(String mobile) {
		register("1", mobile, "123456", "");
		return login(mobile, "123456");
	}

	/**
	 * The UTF-8 hint lets non-ASCII text round-trip; each set module becomes black (0) and each
	 * clear one white (0xFFFFFF).
	 */
	private static BufferedImage qr(String text, int size) throws Exception {
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size,
				Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
		BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < size; y++)
			for (int x = 0; x < size; x++)
				img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
		return img;
	}

	private static File png(BufferedImage img) throws Exception {
		File f = File.createTempFile("scan", ".png");
		ImageIO.write(img, "png", f);
		return f;
	}

	/** A preview frame (NV21) of the camera's size with the code in its luminance plane. */
	private static byte[] frame(String text, int width, int height) throws Exception {
		// The code is square at height by height and fills the left of the frame; for a 640×480
		// preview, columns 480 to 639 stay white (255).
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, height, height);
		// NV21 holds a full luminance plane followed by chroma at quarter size, for example
		// 640×480×3/2 = 460800 bytes, with only the first 307200 written and the chroma left at
		// zero.
		byte[] nv21 = new byte[width * height * 3 / 2];
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				nv21[y * width + x] = (byte) (x < height && m.get(x, y) ? 0 : 255);
		return nv21;
	}
}
