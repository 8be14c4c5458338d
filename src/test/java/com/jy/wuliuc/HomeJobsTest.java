/*
 * Robolectric tests of the home quote list and the screens it leads to: the version check, paging,
 * grabbing a quote, details, vehicles, tabs, hotlines and the grab button's label. The helpers log
 * in and drain the shared queue of started activities, unwrap the list's header and footer adapter
 * to reach the data rows, build each row fresh through getView, and load the next page by clicking
 * the list's last item. The first page holds four rows, and the second brings the total to eight.
 */
package com.jy.wuliuc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class HomeJobsTest extends AppTestBase {

	static void in() {
		// After login, every queued start is taken until none is left, so later reads see only
		// starts made by the test.
		login();
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
	}

	static IndexActivity home() {
		in();
		IndexActivity a = open(IndexActivity.class);
		// The first page arrives from the server asynchronously; four rows mark it as loaded.
		waitFor(() -> rows(a).getCount() == 4);
		return a;
	}

	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.xListView);
	}

	static ListAdapter rows(Activity a) {
		// Unwrapping drops the header and footer, so positions here count data rows only.
		return ((HeaderViewListAdapter) list(a).getAdapter()).getWrappedAdapter();
	}

	static View row(Activity a, int i) {
		// A null convertView builds a new row from the current data each time.
		return rows(a).getView(i, null, list(a));
	}

	static String t(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static void more(IndexActivity a) {
		// Position count - 1 of the full adapter is the footer, so clicking its view asks for the
		// next page.
		ListAdapter h = list(a).getAdapter();
		h.getView(h.getCount() - 1, null, list(a)).performClick();
		// Two seconds of looper time let delayed work after the click run before the wait for
		// eight rows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(() -> rows(a).getCount() == 8);
	}

	static void confirm() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void versionCheckOffersANewerVersionForDownload() {
		// Version code 0 makes any version on the server count as newer, so the home screen offers
		// an update.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.jy.wuliuc").versionCode = 0;
		IndexActivity a = home();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		confirm();
		// Confirming opens the apk URL under StubServer.BASE.
		assertEquals(StubServer.BASE + "wl/download/wuliuc.apk", shadowOf(a).getNextStartedActivity().getDataString());
	}

	@Test
	public void homeListsQuotesLoadsMoreAndAsksBeforeExit() {
		IndexActivity a = home();
		View r = row(a, 0);
		assertEquals("星河货运", t(r, R.id.crtcomp));
		assertEquals("上海宝山", t(r, R.id.origin));
		assertEquals("南京江北", t(r, R.id.destination));
		// Goods, amount and unit price are joined by three spaces.
		assertEquals("钢材   30吨   50元/吨", t(r, R.id.goods));
		// The transport icon is chosen per row, and the first two rows use different drawables.
		assertEquals(R.drawable.luyun, shadowOf(r.findViewById(R.id.img_transporttype).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.shuiyun, shadowOf(row(a, 1).findViewById(R.id.img_transporttype).getBackground()).getCreatedFromResId());
		more(a);
		// The first row is unchanged after loading more, so the new page was appended; index 4 is
		// its first row.
		assertEquals("钢材   30吨   50元/吨", t(row(a, 0), R.id.goods));
		assertEquals("木材   20方   60元/方", t(row(a, 4), R.id.goods));
		a.findViewById(R.id.logisticSet).performClick();
		assertEquals("此功能暂未开放！", ShadowToast.getTextOfLatestToast());
		KefuActivity other = open(KefuActivity.class);
		// Back first shows a confirm dialog; only the positive button finishes the home screen,
		// and with it the other screen opened here.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(a.isFinishing());
		confirm();
		assertTrue(a.isFinishing());
		assertTrue(other.isFinishing());
	}

	@Test
	public void grabFromHomeGoesToOrdersTab2AndTakenQuoteShowsServerMsg() {
		IndexActivity a = home();
		View b = row(a, 2).findViewById(R.id.qdbtn);
		b.performClick();
		// The confirm dialog names the row's goods.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("煤炭"));
		confirm();
		waitForToast("抢单成功，去尽快安排司机。");
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(RenwuActivity.class.getName(), next.getComponent().getClassName());
		// Orders open on tab 2, passed in the extra spelled falgtap.
		assertEquals(2, next.getIntExtra("falgtap", 0));
		// The same button again: the server now refuses the quote, its message is shown as a toast
		// and nothing opens.
		b.performClick();
		confirm();
		waitForToast("该报价已被抢");
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void detailsShowPointsGoodsFeesFlagsAndBackReturnsBack() {
		IndexActivity a = home();
		// toInfo opens the details screen for a result, so the intent comes from the for-result
		// queue.
		touch(row(a, 3).findViewById(R.id.toInfo));
		Intent in = shadowOf(a).getNextStartedActivityForResult().intent;
		IndexDetailsActivity d = open(IndexDetailsActivity.class, in);
		// The destination text and the loading-point rows are both filled after a server reply, so
		// the test waits for both.
		waitFor(() -> !text(d, R.id.destination).isEmpty() && ((ViewGroup) d.findViewById(R.id.originll)).getChildCount() > 0);
		// Several unloading points are numbered and joined by newlines.
		assertEquals("1、(上海宝山)宝山区蕴川路88号3号库\n2、(无锡惠山)惠山区钱胡路66号", text(d, R.id.destination));
		View on = ((ViewGroup) d.findViewById(R.id.originll)).getChildAt(0);
		assertEquals("装点：(杭州萧山)萧山区建设一路8号", t(on, R.id.origintxt));
		assertEquals("卷钢   1.5mm   25吨", t(on, R.id.origininfo));
		assertEquals("46元/吨", text(d, R.id.unittrueFee));
		assertEquals("1150元", text(d, R.id.trueFee));
		assertEquals("否", text(d, R.id.isDeliverFee));
		assertEquals("是", text(d, R.id.isOneInvoice));
		assertEquals("是", text(d, R.id.tv_isInsurance));
		// Back returns result code 200 with result back.
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(d.isFinishing());
		assertEquals(200, shadowOf(d).getResultCode());
		assertEquals("back", shadowOf(d).getResultIntent().getStringExtra("result"));
	}

	@Test
	public void vehicleButtonListsTheCompanysVehicles() {
		IndexActivity a = home();
		a.findViewById(R.id.vehicle).performClick();
		VehicleActivity v = open(VehicleActivity.class, shadowOf(a).getNextStartedActivity());
		// Vehicles load after the screen opens; listtv is GONE once the list has rows.
		waitFor(() -> ((ListView) v.findViewById(R.id.listview)).getAdapter().getCount() == 3);
		ListView l = (ListView) v.findViewById(R.id.listview);
		View r = l.getAdapter().getView(2, null, l);
		assertEquals("浙C24680 赵伟 13900000003", t(r, R.id.busno) + " " + t(r, R.id.realname) + " " + t(r, R.id.mobile));
		assertEquals(View.GONE, v.findViewById(R.id.listtv).getVisibility());
	}

	@Test
	public void eachTabOpensItsScreen() {
		in();
		Class<?>[] screens = { IndexActivity.class, RenwuActivity.class, UserActivity.class, KefuActivity.class };
		int[] tabs = { R.id.menu_home, R.id.menu_renwu, R.id.menu_user, R.id.menu_kefu };
		for (Class<?> s : screens) {
			@SuppressWarnings("unchecked")
			Activity a = open((Class<Activity>) s);
			for (int i = 0; i < 4; i++) {
				touch(a.findViewById(tabs[i]));
				Intent next = shadowOf(a).getNextStartedActivity();
				// A screen's own tab starts nothing, and each other tab starts its screen.
				if (screens[i] == s) assertNull(next);
				else assertEquals(screens[i].getName(), next.getComponent().getClassName());
			}
		}
	}

	@Test
	public void hotlineButtonsCallTheRowsHotlineAndHideWhenEmpty() {
		IndexActivity a = home();
		// Row 0 has a hotline, so its button places an ACTION_CALL to it; row 1 has none and the
		// button is hidden. Rows on RenwuActivity follow the same rule.
		row(a, 0).findViewById(R.id.kftel).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4008001234", call.getDataString());
		assertEquals(View.GONE, row(a, 1).findViewById(R.id.kftel).getVisibility());
		RenwuActivity o = open(RenwuActivity.class);
		waitFor(() -> rows(o).getCount() == 4);
		row(o, 0).findViewById(R.id.kftel).performClick();
		assertEquals("tel:4008001234", shadowOf(o).getNextStartedActivity().getDataString());
		assertEquals(View.GONE, row(o, 1).findViewById(R.id.kftel).getVisibility());
	}

	@Test
	public void rowButtonByTimeOutThenStatus() {
		IndexActivity a = home();
		more(a);
		View grab = row(a, 2);
		assertEquals("抢单", t(grab, R.id.qdbtn));
		// After loading more, row 6 reads as completed and has no click listener, so it cannot be
		// grabbed.
		assertEquals("已完成", t(row(a, 6), R.id.qdbtn));
		assertFalse(row(a, 6).findViewById(R.id.qdbtn).hasOnClickListeners());
		// Row 2's view is reused as convertView for row 7, so both the label and the listener must
		// be reset rather than kept from the grabbable row.
		View taken = rows(a).getView(7, grab, list(a));
		assertEquals("已抢", t(taken, R.id.qdbtn));
		assertFalse(taken.findViewById(R.id.qdbtn).hasOnClickListeners());
		// Setting row 6's status to 3 leaves its label unchanged.
		a.dataMaps.get(6).put("status", 3);
		assertEquals("已完成", t(row(a, 6), R.id.qdbtn));
	}

	@Test
	public void detailsResultOkMarksTheRowGrabbed() {
		IndexActivity a = home();
		touch(row(a, 1).findViewById(R.id.toInfo));
		Intent in = shadowOf(a).getNextStartedActivityForResult().intent;
		// The details intent carries the quote's id.
		assertEquals("Q102", in.getStringExtra("id"));
		// A back result changes nothing.
		shadowOf(a).receiveResult(in, 200, new Intent().putExtra("result", "back"));
		assertEquals("抢单", t(row(a, 1), R.id.qdbtn));
		// An ok result with position 1 marks only that row as grabbed and shows a toast.
		shadowOf(a).receiveResult(in, 200, new Intent().putExtra("result", "ok").putExtra("position", 1));
		assertEquals("已抢", t(row(a, 1), R.id.qdbtn));
		assertEquals("抢单", t(row(a, 0), R.id.qdbtn));
		assertEquals("你抢单成功！！！", ShadowToast.getTextOfLatestToast());
	}
}
