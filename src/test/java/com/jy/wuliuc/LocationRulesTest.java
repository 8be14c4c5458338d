/*
 * Tests of the order tabs and their paging, of the tracking service that saves the followed order
 * and turns GPS requests on and off, of which location fix types are uploaded, and of the
 * plaintext inside a signature. Objects with no public access are read by reflection.
 * OrderJobsTest helpers open the orders screen, build op intents and read the saved config, the
 * server key and the uploaded points.
 */
package com.jy.wuliuc;

import static com.jy.wuliuc.OrderJobsTest.app;
import static com.jy.wuliuc.OrderJobsTest.config;
import static com.jy.wuliuc.OrderJobsTest.ids;
import static com.jy.wuliuc.OrderJobsTest.key;
import static com.jy.wuliuc.OrderJobsTest.op;
import static com.jy.wuliuc.OrderJobsTest.points;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.jy.wuliuc.common.BaseConst;
import com.jy.wuliuc.common.MyApplication;
import com.jy.wuliuc.service.LocationTrueService;
import com.jy.wuliuc.util.PropertiesUtil;
import com.jy.wuliuc.util.SignatureApiUtil;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

public class LocationRulesTest extends AppTestBase {

	static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only in the object's own runtime class, so an inherited field
		// throws NoSuchFieldException.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static boolean running() {
		LocationManager lm = app().getSystemService(LocationManager.class);
		// Tracking counts as running while any request for the GPS provider is registered with the
		// location manager.
		return !shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty();
	}

	@Test
	public void ordersTabsListTheirStageAndPageOnlyAfterFullPages() throws Exception {
		login();
		RenwuActivity r = OrderJobsTest.renwu(1);
		// Tab labels carry counts: the first counts 6 and the next four count 1 each.
		assertEquals("全部(6)待安排车(1)待提货(1)在途中(1)已送达(1)", OrderJobsTest.tabs(r));
		int[] btn = {R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5};
		String[] want = {"[Q201, Q202, Q203, Q204]", "[Q201]", "[Q202]", "[Q203]", "[Q204]"};
		// Tabs are touched from last to first, ending on the first; each waits for the progress
		// dialog to close before the listed ids are read.
		for (int t = 4; t >= 0; t--) {
			touch(r.findViewById(btn[t]));
			waitFor(() -> !r.progressDialog.isShowing());
			assertEquals(want[t], ids(r).toString());
		}

		// Two more quotes are grabbed straight on the server, so the first tab grows to eight
		// orders over three pages.
		post("wl/logisticquoteAppQD.json", "serverKey", key(), "id", "Q101");
		post("wl/logisticquoteAppQD.json", "serverKey", key(), "id", "Q104");
		touch(r.findViewById(R.id.btn1));
		waitFor(() -> !r.progressDialog.isShowing());
		ListView lv = r.listViewAll;
		// A one-element array lets the anonymous observer raise a counter that the lambdas below
		// can read.
		int[] changes = {0};
		((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				changes[0]++;
			}
		});
		for (int page = 2; page <= 3; page++) {
			// The footer stays while more pages may follow.
			assertEquals(1, lv.getFooterViewsCount());
			int before = changes[0];
			// The last adapter position is the footer, and clicking it loads the next page.
			lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			// Waits for the data set to change, not for a row count.
			waitFor(() -> changes[0] > before);
		}
		// After the third page all eight orders are listed and the footer is gone.
		assertEquals(8, r.dataMaps.size());
		assertEquals(0, lv.getFooterViewsCount());
		assertEquals(View.GONE, r.findViewById(R.id.listtv).getVisibility());
	}

	@Test
	public void trackingServiceOpsSaveOrClearTheOrderAndRunOrStopTheClient() throws Exception {
		// Without an intent the service starts with no op and requests no GPS.
		ServiceController<LocationTrueService> s = Robolectric.buildService(LocationTrueService.class, null).create().startCommand(0, 1);
		assertFalse(running());
		// Op 1 with order Q203 saves both, shown as order/op, and starts GPS requests.
		s.withIntent(op(1, "Q203")).startCommand(0, 2);
		assertEquals("Q203/1", config());
		assertTrue(running());
		// Op 3 for another order changes neither the saved order nor tracking.
		s.withIntent(op(3, "Q209")).startCommand(0, 3);
		assertEquals("Q203/1", config());
		assertTrue(running());
		// Op 2 clears the order, keeps op 2 and stops GPS.
		s.withIntent(op(2, null)).startCommand(0, 4);
		assertEquals("/2", config());
		assertFalse(running());

		// A saved op 1 for Q204 is picked up by a start whose intent carries no op, and tracking
		// resumes.
		Properties p = new Properties();
		p.put("orderno", "Q204");
		p.put("op", "1");
		new PropertiesUtil().saveConfig(p);
		s.withIntent(new Intent()).startCommand(0, 5);
		assertTrue(running());
		// Destroying the service clears the order and stops requests, as op 2 does.
		s.destroy();
		assertEquals("/2", config());
		assertFalse(running());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void onlyGpsNetworkAndOfflineFixesAreUploaded() throws Exception {
		Robolectric.buildService(LocationTrueService.class, op(1, "Q203")).create().startCommand(0, 1);
		// The client and its listener list are private, so they are read by reflection.
		Object client = field(((MyApplication) app()).locationService, "client");
		List<BDLocationListener> ls = (List<BDLocationListener>) field(client, "listeners");
		// Seven fixes, one per type, each passing its index as the second constructor argument;
		// only the fixes of the three named types are expected to be uploaded.
		int[] types = {62, 63, 167, 0, BDLocation.TypeGpsLocation, BDLocation.TypeNetWorkLocation, BDLocation.TypeOffLineLocation};
		for (int i = 0; i < types.length; i++) {
			for (BDLocationListener l : ls) {
				l.onReceiveLocation(new BDLocation(types[i], i, 30));
			}
		}
		// Waits for three points, then sleeps so that any extra upload would arrive before
		// counting.
		waitFor(() -> points("Q203").length() >= 3);
		Thread.sleep(300);
		JSONArray a = points("Q203");
		Set<String> lons = new TreeSet<>();
		for (int i = 0; i < a.length(); i++) {
			// A sorted set compares longitudes whatever order the uploads came in.
			lons.add(a.getJSONObject(i).getString("longitude"));
		}
		// 4.0, 5.0 and 6.0 are the indices of the three named types in the array.
		assertEquals("[4.0, 5.0, 6.0]", lons.toString());
	}

	static String des(String hex) throws Exception {
		Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
		// The DES key is the first 8 bytes of keyStr in UTF-8; Arrays.copyOf pads a shorter key
		// with zero bytes.
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(BaseConst.keyStr.getBytes(UTF_8), 8), "DES"));
		byte[] b = new byte[hex.length() / 2];
		// Two hex digits make one byte, so the cipher text must have an even length.
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return new String(c.doFinal(b), UTF_8);
	}

	@Test
	public void signatureEncryptsDidCodeTimeThenKey() throws Exception {
		String ts = "2024-06-01 08:00:00";
		// The plaintext is device id, code, time and key, joined by underscores.
		assertEquals("D1_0000_" + ts + "_" + BaseConst.keyStr, des(SignatureApiUtil.createSignature("D1", "0000", BaseConst.keyStr, ts)));
		// A null device id gives an empty first part, not the text null.
		assertEquals("_0000_" + ts + "_" + BaseConst.keyStr, des(SignatureApiUtil.createSignature(null, "0000", BaseConst.keyStr, ts)));
	}
}
