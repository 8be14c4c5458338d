/*
 * Drives the order list, detail and tracking screens against the stub server, changing server
 * state through post() between steps. The expected tab counts therefore depend on the seeded
 * orders and on the earlier actions in the same test. The helpers read the session key, open the
 * list screen on a tab and wait for it to load, and read the tab labels and row ids back. They
 * also drain the shadow application's queue of started services. The tracking test runs
 * LocationTrueService and GuardService directly. It checks the properties file the service
 * persists, the GPS requests it registers and the points it uploads.
 */
package com.jy.wuliuc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jy.wuliuc.common.BaseConst;
import com.jy.wuliuc.common.MySharePreferences;
import com.jy.wuliuc.service.GuardService;
import com.jy.wuliuc.service.LocationTrueService;
import com.jy.wuliuc.util.PropertiesUtil;
import com.jy.wuliuc.util.SignatureApiUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class OrderJobsTest extends AppTestBase {

	/**
	 * Reads the session key that the login step stored, which every server call below passes as
	 * "serverKey".
	 */
	static String key() {
		return new MySharePreferences().getString("serverKey");
	}

	/**
	 * Asks the server for the tracking points stored under an order number, in the order the
	 * server returns them.
	 */
	static JSONArray points(String id) {
		return post("dw/logistic/selectLogisticPoint.json", "orderno", id).optJSONArray("data");
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * A list with a header or footer wraps its adapter in HeaderViewListAdapter, whose positions
	 * count those extra views. Unwrapping it makes i an index into the orders themselves, so i 0
	 * is the first order even when a header sits above it.
	 */
	static View row(AbsListView lv, int i) {
		ListAdapter a = lv.getAdapter();
		return (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a).getView(i, null, lv);
	}

	/**
	 * Opens the list on the tab passed as the "falgtap" extra. It waits until the progress dialog
	 * is gone and all five tab labels carry a count: "全部(6)待安排车(0)待提货(2)在途中(1)已送达(1)" has five "("
	 * and so splits into 6 parts.
	 */
	static RenwuActivity renwu(int tab) {
		RenwuActivity r = open(RenwuActivity.class, new Intent(app(), RenwuActivity.class).putExtra("falgtap", tab));
		waitFor(() -> !r.progressDialog.isShowing() && tabs(r).split("\\(").length == 6);
		return r;
	}

	/**
	 * Waits for an exact label string, so a load that still shows the old counts does not pass for
	 * the reload.
	 */
	static void loaded(RenwuActivity r, String tabs) {
		waitFor(() -> tabs(r).equals(tabs) && !r.progressDialog.isShowing());
	}

	static String tabs(RenwuActivity r) {
		return text(r, R.id.btn1) + text(r, R.id.btn2) + text(r, R.id.btn3) + text(r, R.id.btn4) + text(r, R.id.btn5);
	}

	/**
	 * Collects each row map's "id" in list order; the assertions compare these lists to fix both
	 * content and order.
	 */
	static List<Object> ids(RenwuActivity r) {
		List<Object> l = new ArrayList<>();
		for (Map<String, Object> m : r.dataMaps) {
			l.add(m.get("id"));
		}
		return l;
	}

	/**
	 * Builds the start intent for the tracking service. The tests use op 1 to begin tracking an
	 * order.
	 */
	static Intent op(int op, String orderno) {
		return new Intent(app(), LocationTrueService.class).putExtra("op", op).putExtra("orderno", orderno);
	}

	/**
	 * Joins the persisted order number and op with "/", so a service tracking Q203 reads "Q203/1".
	 */
	static String config() {
		Properties p = new PropertiesUtil().loadConfig();
		return p.getProperty("orderno") + "/" + p.getProperty("op");
	}

	/**
	 * Every intent taken from the queue is consumed, including those that do not match, so a later
	 * call cannot see them again. Calling it with "" just empties the queue, because no action or
	 * class name matches.
	 */
	static Intent started(String name) {
		for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null;) {
			if (name.equals(i.getAction()) || i.getComponent() != null && name.equals(i.getComponent().getClassName())) {
				return i;
			}
		}
		return null;
	}

	/**
	 * Presses the positive button of the latest dialog, then idles the main looper so the work the
	 * click posted runs before the next check.
	 */
	static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Q201 gets a vehicle on the server first; tab 1 then shows a first page of four orders.
	 * Clicking the footer loads the last two and removes the footer once all six are listed. An
	 * empty tab shows the listtv text. Q101, grabbed on the server, only appears after a pull-down
	 * refresh.
	 */
	@Test
	public void ordersListTabsWithCountsPagesRefreshesAndShowsEmptyTab() throws Exception {
		login();
		post("wl/saveDriverToLogistic.json", "serverKey", key(), "id", "Q201", "ids", "V1");
		RenwuActivity r = renwu(1);
		assertEquals("全部(6)待安排车(0)待提货(2)在途中(1)已送达(1)", tabs(r));
		assertEquals(List.of("Q201", "Q202", "Q203", "Q204"), ids(r));
		ListView lv = r.listViewAll;
		assertEquals(1, lv.getFooterViewsCount());
		// The footer is the adapter's last position; the 2 s idle lets the screen's delayed posts
		// for the next page run.
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(() -> r.dataMaps.size() == 6);
		assertEquals("Q206", ids(r).get(5));
		assertEquals(0, lv.getFooterViewsCount());

		touch(r.findViewById(R.id.btn2));
		waitFor(() -> !r.progressDialog.isShowing());
		assertTrue(r.dataMaps.isEmpty());
		assertEquals(View.VISIBLE, r.findViewById(R.id.listtv).getVisibility());

		post("wl/logisticquoteAppQD.json", "serverKey", key(), "id", "Q101");
		long t = SystemClock.uptimeMillis();
		// A touch that goes down at y 5 and lifts at y 600 after 10 ms is a downward drag on the
		// list. It reloads the current tab, which then holds the newly grabbed Q101 and hides the
		// empty text.
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 5, 600, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(() -> r.dataMaps.size() == 1);
		assertEquals("Q101", ids(r).get(0));
		assertEquals(View.GONE, r.findViewById(R.id.listtv).getVisibility());
	}

	/**
	 * On tab 2, each order's rl5 opens a driver-choice dialog once the three drivers have loaded.
	 * Pressing OK with no driver chosen only toasts and keeps the dialog open. Choosing a row
	 * assigns that vehicle: the server detail then lists exactly one driver with that row's plate,
	 * and the exact counts of the reloaded list are checked.
	 */
	@Test
	public void assigningVehiclesMovesOrderToTab3() throws Exception {
		login();
		RenwuActivity r = renwu(2);
		waitFor(() -> r.drivers.size() == 3);
		touch(row(r.listViewAll, 0).findViewById(R.id.rl5));
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("你还没有选择司机信息！", ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());
		touch(row(d.getListView(), 1).findViewById(R.id.ll));
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		loaded(r, "全部(6)待安排车(0)待提货(2)在途中(1)已送达(1)");
		assertEquals(List.of("Q201", "Q202"), ids(r));
		JSONObject o = post("wl/getLogisticquoteDetailJson.json", "serverKey", key(), "id", "Q201").getJSONObject("data");
		assertEquals(1, o.getJSONArray("drivers").length());
		assertEquals("苏B67890", o.getJSONArray("drivers").getJSONObject(0).getString("busno"));

		post("wl/logisticquoteAppQD.json", "serverKey", key(), "id", "Q101");
		touch(r.findViewById(R.id.btn2));
		waitFor(() -> ids(r).equals(List.of("Q101")) && !r.progressDialog.isShowing());
		touch(row(r.listViewAll, 0).findViewById(R.id.rl5));
		AlertDialog d2 = (AlertDialog) ShadowDialog.getLatestDialog();
		touch(row(d2.getListView(), 0).findViewById(R.id.ll));
		d2.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		loaded(r, "全部(6)待安排车(0)待提货(3)在途中(1)已送达(1)");
		o = post("wl/getLogisticquoteDetailJson.json", "serverKey", key(), "id", "Q101").getJSONObject("data");
		assertEquals(1, o.getJSONArray("drivers").length());
		assertEquals("沪A12345", o.getJSONArray("drivers").getJSONObject(0).getString("busno"));
	}

	/**
	 * On tab 3, the first row's qdbtn, once confirmed, starts LocationTrueService with op 1 and
	 * that row's order number. Pressing qdbtn again on the next first row stops the service, which
	 * the stop intent names by its action string. Each step checks the exact counts and ids of the
	 * reloaded list.
	 */
	@Test
	public void pickUpStartsTrackingAndDeliveryStopsIt() throws Exception {
		login();
		RenwuActivity r = renwu(3);
		touch(row(r.listViewAll, 0).findViewById(R.id.qdbtn));
		confirm();
		Intent s = started(LocationTrueService.class.getName());
		assertEquals(1, s.getIntExtra("op", 0));
		assertEquals("Q202", s.getStringExtra("orderno"));
		loaded(r, "全部(6)待安排车(1)待提货(0)在途中(2)已送达(1)");
		assertEquals(List.of("Q202", "Q203"), ids(r));

		touch(row(r.listViewAll, 0).findViewById(R.id.qdbtn));
		confirm();
		assertEquals("com.jy.wuliuc.service.LocationTrueService", shadowOf(app()).getNextStoppedService().getAction());
		loaded(r, "全部(6)待安排车(1)待提货(0)在途中(1)已送达(2)");
		assertEquals(List.of("Q202", "Q204"), ids(r));
	}

	/**
	 * A service started with op 1 persists "Q203/1", and one simulated GPS fix becomes one stored
	 * point with the fix's coordinates. Destroying it rewrites op to 2 and removes its GPS
	 * requests. A service started with a null intent resumes from the saved properties, here Q204.
	 * Creating GuardService leads to a start of LocationTrueService.
	 */
	@Test
	public void trackingUploadsSignedFixesResumesAfterRestartAndIsGuarded() throws Exception {
		LocationManager lm = app().getSystemService(LocationManager.class);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(121.5);
		fix.setLatitude(31.25);
		fix.setTime(System.currentTimeMillis());
		ServiceController<LocationTrueService> s = Robolectric.buildService(LocationTrueService.class, op(1, "Q203")).create().startCommand(0, 1);
		assertEquals("Q203/1", config());
		shadowOf(lm).simulateLocation(fix);
		waitFor(() -> points("Q203").length() == 1);
		assertEquals("121.5", points("Q203").getJSONObject(0).getString("longitude"));
		assertEquals("31.25", points("Q203").getJSONObject(0).getString("latitude"));
		s.destroy();
		assertEquals("/2", config());
		assertTrue(shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
		// Empties the started-service queue, so the check after the pause only sees services
		// started during it.
		started("");
		// Gives anything the destroyed service scheduled 1.5 s of real time to run before
		// asserting that GuardService was not started.
		Thread.sleep(1500);
		assertNull(started(GuardService.class.getName()));

		Properties p = new Properties();
		p.put("orderno", "Q204");
		p.put("op", "1");
		new PropertiesUtil().saveConfig(p);
		Robolectric.buildService(LocationTrueService.class, null).create().startCommand(0, 1);
		shadowOf(lm).simulateLocation(fix);
		waitFor(() -> points("Q204").length() == 1);

		ServiceController<GuardService> g = Robolectric.buildService(GuardService.class).create();
		waitFor(() -> started(LocationTrueService.class.getName()) != null);
		g.destroy();
	}

	/**
	 * The server is seeded first with a pick-up record with one image and one point for Q203. The
	 * point is signed by SignatureApiUtil over timestamp T1. The detail screen joins driver fields
	 * with "\n", one line per vehicle, and shows one origin and two destination rows. Its wldt
	 * dialog ends with the pick-up entry. Tapping the image opens ImageActivity with its URL, and
	 * hwgz opens GeometryActivity, which prints each point as "timestamp  longitude, latitude".
	 */
	@Test
	public void orderDetailsShowFieldsTrackingImagesAndPoints() throws Exception {
		login();
		String img = StubServer.BASE + "wl/upload/a.png";
		post("wl/saveTruePickApp.htm", "serverKey", key(), "num", "44", "unit", "吨", "url", img, "lid", "Q203");
		post("dw/logistic/saveLogisticPoint.json", "orderno", "Q203", "longitude", "120.1", "latitude", "30.2", "timeStamp", "T1",
				"signature", SignatureApiUtil.createSignature("D", "0000", BaseConst.keyStr, "T1"));
		LogisticQutoeDtlActivity a = open(LogisticQutoeDtlActivity.class,
				new Intent(app(), LogisticQutoeDtlActivity.class).putExtra("id", "Q203"));
		waitFor(() -> !a.progressDialog.isShowing() && a.tks.size() == 4);
		assertEquals("车辆：  苏B67890\n车辆：  浙C24680", text(a, R.id.busno));
		assertEquals("王刚\n赵伟", text(a, R.id.realname));
		assertEquals("13900000002\n13900000003", text(a, R.id.mobile));
		assertEquals("要求到货时间：2024-06-10", text(a, R.id.goodsdatestr));
		assertEquals("52元/吨", text(a, R.id.unittrueFee));
		assertEquals("44吨", text(a, R.id.tv_truepick));
		ViewGroup on = a.findViewById(R.id.originll), down = a.findViewById(R.id.destinationl);
		assertEquals(1, on.getChildCount());
		assertEquals(2, down.getChildCount());
		assertEquals("(无锡惠山)惠山区钱胡路66号", ((TextView) down.getChildAt(1).findViewById(R.id.destination)).getText().toString());

		touch(a.findViewById(R.id.wldt));
		ListView tl = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		assertEquals(4, tl.getAdapter().getCount());
		assertEquals("实提量：44吨", ((Map<?, ?>) tl.getAdapter().getItem(3)).get("stateName"));

		row(a.findViewById(R.id.mygw), 0).findViewById(R.id.img_ad_filepath).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ImageActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(img, next.getStringExtra("url"));

		touch(a.findViewById(R.id.hwgz));
		next = shadowOf(a).getNextStartedActivity();
		assertEquals("Q203", next.getStringExtra("id"));
		GeometryActivity g = open(GeometryActivity.class, next);
		ListView pl = g.findViewById(R.id.listview);
		waitFor(() -> pl.getAdapter().getCount() == 1);
		assertEquals("T1  120.1, 30.2", ((TextView) row(pl, 0).findViewById(R.id.point)).getText().toString());
	}
}
