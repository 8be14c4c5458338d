/*
 * Exercises the screens that submit a lift fee and a pick-up quantity for order Q205 with photos.
 * Photos come from the camera or the gallery, and one is deleted again. The amount must be
 * non-zero, and the submission is checked on the server. photo() plays both the system and the
 * user: it taps a slot, answers the camera or gallery request with a freshly written PNG, and
 * returns the bytes the app then sent. A slot's delete icon becoming visible marks it as filled.
 * assertStored downloads every stored image and compares it byte for byte with what was uploaded,
 * in order.
 */
package com.jy.wuliuc;

import static com.jy.wuliuc.AccountJobsTest.click;
import static com.jy.wuliuc.AccountJobsTest.set;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.jy.wuliuc.common.MySharePreferences;
import com.jy.wuliuc.util.FormatUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class PhotoJobsTest extends AppTestBase {
	/**
	 * Grows by one for every image written in this JVM, so each upload has its own width and the
	 * file sent can be matched to its photo.
	 */
	static int width;

	/**
	 * Returns the whole reply, not just "data", because the image arrays (liftfeeimg, truepickimg)
	 * sit beside it.
	 */
	static JSONObject order(String id) throws Exception {
		return post("wl/getLogisticquoteDetailJson.json", "serverKey", new MySharePreferences().getString("serverKey"), "id", id);
	}

	/**
	 * The counts must match first; then the i-th stored URL is fetched and must hold exactly the
	 * i-th uploaded bytes.
	 */
	static void assertStored(JSONArray imgs, byte[]... uploads) throws Exception {
		assertEquals(uploads.length, imgs.length());
		for (int i = 0; i < uploads.length; i++) {
			assertArrayEquals(uploads[i], new URL(imgs.getJSONObject(i).getString("img")).openStream().readAllBytes());
		}
	}

	/**
	 * Clicks the first view in the latest dialog whose text contains the label; with no match,
	 * get(0) throws IndexOutOfBoundsException.
	 */
	static void press(String button) {
		ArrayList<View> found = new ArrayList<>();
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, button, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	/**
	 * Fills a photo slot from the camera or the gallery as the app asks; returns the bytes it uploaded. Given
	 * the screen's controller, the system recreates the screen while the camera or gallery is open.
	 */
	static byte[] photo(Activity a, ActivityController<?> recreated, int slot, int del, boolean camera, int code) throws Exception {
		touch(a.findViewById(slot));
		press(camera ? "拍照上传" : "本地上传");
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(camera ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_PICK, r.intent.getAction());
		assertEquals(code, r.requestCode);
		// The camera must write to the file the app put in EXTRA_OUTPUT; for the gallery, the test
		// picks any file and returns its URI as the result's data.
		File f = camera ? new File(((Uri) r.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())
				: new File(a.getCacheDir(), "pick.png");
		// Three pixels tall and one pixel wider than the previous image: if width was 2, this
		// image is 3 wide, and the check below expects exactly 3.
		ImageIO.write(new BufferedImage(++width, 3, BufferedImage.TYPE_INT_RGB), "png", f);
		Intent data = camera ? null : new Intent().setData(Uri.fromFile(f));
		// With a controller, the screen is recreated before the result arrives. The new instance
		// must then handle a result that the old instance asked for.
		if (recreated == null) shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, data);
		else shadowOf(recreated.recreate().get()).callOnActivityResult(code, Activity.RESULT_OK, data);
		Activity now = recreated == null ? a : recreated.get();
		waitFor(() -> now.findViewById(del).getVisibility() == View.VISIBLE);
		// The app's upload file is temp1.png under FormatUtil's SD path; a matching width shows it
		// holds this photo rather than an earlier one.
		File sent = new File(FormatUtil.getSDPath() + "temp1.png");
		assertEquals(width, ImageIO.read(sent).getWidth());
		return Files.readAllBytes(sent.toPath());
	}

	/**
	 * Loads all six orders, then opens ZdfActivity from Q205's row for a result. One camera photo
	 * is taken across a recreation (request 201), and two gallery photos go to slots 2 and 3 (102,
	 * 103). Slot 2 is deleted again, a fee of 0 is refused and 800 is submitted. The result
	 * carries "ok" and the row position. The server keeps only images a and c, in that order, and
	 * handing the result back hides the row's button.
	 */
	@Test
	public void liftFeeWithPhotosIsSavedAndTheOrderRowHidesItsButton() throws Exception {
		// Registers the media store provider from Start, which Android queries when the app hands
		// the camera an output file.
		Robolectric.setupContentProvider(start.Start.Media.class, MediaStore.AUTHORITY);
		login();
		RenwuActivity w = open(RenwuActivity.class);
		waitFor(() -> w.dataMaps.size() == 4);
		w.onLoadMore();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(() -> w.dataMaps.size() == 6);
		ListView list = w.findViewById(R.id.xListView);
		// list row 5 is order row 4 (the list has a header): Q205, finished, lift fee open
		list.getAdapter().getView(5, null, list).findViewById(R.id.btn_zdf).performClick();
		IntentForResult r = shadowOf(w).getNextStartedActivityForResult();
		assertEquals("Q205", r.intent.getStringExtra("id"));
		ActivityController<ZdfActivity> zc = Robolectric.buildActivity(ZdfActivity.class, r.intent).setup();
		waitFor(() -> text(zc.get(), R.id.origin).equals("上海宝山"));
		byte[] a = photo(zc.get(), zc, R.id.url1, R.id.iv_del1, true, 201);
		ZdfActivity z = zc.get();
		// The recreated instance loads the order again, so the test waits for the origin before
		// using its fields.
		waitFor(() -> text(z, R.id.origin).equals("上海宝山"));
		assertEquals("杭州萧山", text(z, R.id.destination));
		photo(z, null, R.id.url2, R.id.iv_del2, false, 102);
		byte[] c = photo(z, null, R.id.url3, R.id.iv_del3, false, 103);
		touch(z.findViewById(R.id.iv_del2));
		press("我确定");
		assertEquals(View.GONE, z.findViewById(R.id.iv_del2).getVisibility());
		set(z, R.id.et_liftfee, "0");
		click(z.findViewById(R.id.btn_submit));
		assertEquals("总吊费不能为空。", ShadowToast.getTextOfLatestToast());
		set(z, R.id.et_liftfee, "800");
		click(z.findViewById(R.id.btn_submit));
		waitFor(z::isFinishing);
		Intent result = shadowOf(z).getResultIntent();
		assertEquals("ok", result.getStringExtra("result"));
		assertEquals(4, result.getIntExtra("position", -1));
		JSONObject o = order("Q205");
		assertEquals(1, o.getJSONObject("data").getInt("isLiftFee"));
		assertEquals(800, o.getJSONObject("data").getDouble("liftfee"), 0);
		assertStored(o.getJSONArray("liftfeeimg"), a, c);
		shadowOf(w).receiveResult(r.intent, shadowOf(z).getResultCode(), result);
		assertEquals(View.GONE, list.getAdapter().getView(5, null, list).findViewById(R.id.btn_zdf).getVisibility());
	}

	/**
	 * Opens StlActivity directly with the order id and row position. Camera photos fill slots 1
	 * and 3 (requests 201 and 203). The unit picker offers 19 units, and item 1 replaces the
	 * default unit. A quantity of 0 is refused, while 12.5 is stored on the server with isTruePick
	 * 1 and the chosen unit.
	 */
	@Test
	public void pickUpQuantityWithCameraPhotosAndUnitIsSaved() throws Exception {
		Robolectric.setupContentProvider(start.Start.Media.class, MediaStore.AUTHORITY);
		login();
		ActivityController<StlActivity> sc = Robolectric.buildActivity(StlActivity.class,
				new Intent(AccountJobsTest.app(), StlActivity.class).putExtra("id", "Q205").putExtra("position", 4)).setup();
		waitFor(() -> text(sc.get(), R.id.origin).equals("上海宝山"));
		byte[] a = photo(sc.get(), sc, R.id.url1, R.id.iv_del1, true, 201);
		StlActivity s = sc.get();
		waitFor(() -> text(s, R.id.origin).equals("上海宝山"));
		assertEquals("吨", text(s, R.id.et_pickunit));
		byte[] c = photo(s, null, R.id.url3, R.id.iv_del3, true, 203);
		s.findViewById(R.id.et_pickunit).performClick();
		AlertDialog units = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(19, shadowOf(units).getItems().length);
		shadowOf(units).clickOnItem(1);
		assertEquals("千克", text(s, R.id.et_pickunit));
		set(s, R.id.et_truepick, "0");
		click(s.findViewById(R.id.btn_submit));
		assertEquals("实提量不能为空。", ShadowToast.getTextOfLatestToast());
		set(s, R.id.et_truepick, "12.5");
		click(s.findViewById(R.id.btn_submit));
		waitFor(s::isFinishing);
		assertEquals("ok", shadowOf(s).getResultIntent().getStringExtra("result"));
		assertEquals(4, shadowOf(s).getResultIntent().getIntExtra("position", -1));
		JSONObject o = order("Q205"), d = o.getJSONObject("data");
		assertEquals("1 12.5 千克", d.getInt("isTruePick") + " " + d.getString("truepick") + " " + d.getString("pickunit"));
		assertStored(o.getJSONArray("truepickimg"), a, c);
	}
}
