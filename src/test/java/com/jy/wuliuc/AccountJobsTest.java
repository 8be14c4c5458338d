/*
 * Robolectric tests that drive account screens end to end against the server AppTestBase starts:
 * registration with a texted code, the user tab, gift exchange with points, the presenter code and
 * hotline screens, the daily debug log file, and an inflated layout together with a connectivity
 * broadcast. Screens are read and filled through the small static helpers here, which
 * FormRulesTest reuses. Started activities are read one at a time with next, which removes each
 * start it returns.
 */
package com.jy.wuliuc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.jy.wuliuc.common.MySharePreferences;
import com.jy.wuliuc.service.GuardReceiver;
import com.jy.wuliuc.util.FormatUtil;
import com.jy.wuliuc.util.LogToFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.locks.LockSupport;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AccountJobsTest extends AppTestBase {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Casts to TextView so EditText fields work too; an id missing from the activity fails with
	 * NullPointerException.
	 */
	static void set(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	static String tv(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** xUtils drops an @Event click that comes within 300 ms of the one before. */
	static void click(View v) {
		LockSupport.parkNanos(300_000_000L);
		v.performClick();
	}

	/**
	 * Takes the oldest start not yet read, or null when none is left; several tests use that null
	 * to prove a tap started nothing.
	 */
	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Compares the class name in the intent's component, so an implicit or null intent fails with
	 * NullPointerException.
	 */
	static void assertOpens(Class<?> cls, Intent i) {
		assertEquals(cls.getName(), i.getComponent().getClassName());
	}

	@Test
	public void registerChecksTheCodeAndTheNewAccountLogsIn() throws Exception {
		// Opening the first registration screen starts the agreement screen at once, and agreeing
		// only closes it.
		Register1Activity r1 = open(Register1Activity.class);
		assertOpens(RegisterXYActivity.class, next(r1));
		RegisterXYActivity xy = open(RegisterXYActivity.class);
		xy.findViewById(R.id.agreebtn).performClick();
		assertTrue(xy.isFinishing());
		set(r1, R.id.tel, "13911112222");
		// The verification code is read from standard output, so output is captured as UTF-8 and
		// restored in finally, even when the wait times out.
		PrintStream out = System.out;
		ByteArrayOutputStream console = new ByteArrayOutputStream();
		System.setOut(new PrintStream(console, true, "UTF-8"));
		try {
			touch(r1.findViewById(R.id.validationCodebtn));
			waitForToast("发送成功！！！");
		} finally {
			System.setOut(out);
		}
		// Takes the digits printed after the phone number and a colon; group(1) is used below as
		// the right code.
		Matcher code = Pattern.compile("13911112222: (\\d+)").matcher(console.toString("UTF-8"));
		assertTrue(code.find());
		// Advances the main looper by one second before the countdown text on the code button is
		// read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("60秒", text(r1, R.id.validationCodebtn));
		set(r1, R.id.verifycode, "1");
		touch(r1.findViewById(R.id.loginbtn));
		waitForToast("验证码不正确");
		// A wrong code starts no screen.
		assertNull(next(r1));
		set(r1, R.id.verifycode, code.group(1));
		touch(r1.findViewById(R.id.loginbtn));
		// peek leaves the start in the queue, so next(r1) on the following line can still take it.
		waitFor(() -> shadowOf(r1).peekNextStartedActivity() != null);
		Register2Activity r2 = open(Register2Activity.class, next(r1));
		assertEquals("13911112222", text(r2, R.id.mobile));
		set(r2, R.id.pwd, "pw1");
		set(r2, R.id.pwd2, "pw1");
		set(r2, R.id.realname, "周明");
		set(r2, R.id.comp, "明达运输");
		set(r2, R.id.email, "z@m.cn");
		touch(r2.findViewById(R.id.regBtn));
		waitFor(() -> shadowOf(r2).peekNextStartedActivity() != null);
		Register3Activity r3 = open(Register3Activity.class, next(r2));
		touch(r3.findViewById(R.id.bnt1));
		LoginActivity login = open(LoginActivity.class, next(r3));
		// Read before logging in, so a second start from the same tap would show up here, queued
		// behind the login screen.
		Intent again = next(r3);
		set(login, R.id.tel, "13911112222");
		set(login, R.id.pwd, "pw1");
		// Waiting for the screen to finish covers the server round trip of the login.
		login.findViewById(R.id.loginbtn).performClick();
		waitFor(login::isFinishing);
		// Login stores the user as JSON in preferences; the name and the nested company name prove
		// the registration fields reached the server.
		JSONObject user = new JSONObject(new MySharePreferences().getString("userInfo"));
		assertEquals("周明", user.getString("realname"));
		assertEquals("明达运输", user.getJSONObject("company").getString("name"));
		// one tap opens one login screen
		assertNull(again);
	}

	@Test
	public void userTabShowsTheUserOpensItsScreensAndLogsOut() {
		// Logs in with the seeded account, whose name, company and 500 points the labels must
		// show.
		login();
		UserActivity u = open(UserActivity.class);
		assertEquals("张师傅", text(u, R.id.realname));
		assertEquals("顺达物流车队", text(u, R.id.company));
		assertEquals("积分：500", text(u, R.id.integral));
		u.findViewById(R.id.ib_integral).performClick();
		Intent gifts = next(u);
		assertOpens(IntegralActivity.class, gifts);
		// The points shown are passed on as an int extra.
		assertEquals(500, gifts.getIntExtra("integral", 0));
		u.findViewById(R.id.ib_presenter).performClick();
		assertOpens(PresenterCodeActivity.class, next(u));
		u.findViewById(R.id.ib_qdgz).performClick();
		assertOpens(QdgzActivity.class, next(u));
		u.findViewById(R.id.logout).performClick();
		assertOpens(LoginActivity.class, next(u));
		assertTrue(u.isFinishing());
		MySharePreferences p = new MySharePreferences();
		// Preferences return an empty string for a missing key, so the joined value is empty only
		// if logout cleared both keys.
		assertEquals("", p.getString("serverKey") + p.getString("userInfo"));
	}

	@Test
	public void giftsGridRefusesTooFewPointsAndOpensTheExchange() {
		login();
		// Drops starts queued by login, so next(g) sees only starts made from this screen.
		shadowOf(app()).clearNextStartedActivities();
		IntegralActivity g = open(IntegralActivity.class, new Intent(app(), IntegralActivity.class).putExtra("integral", 500));
		GridView grid = g.findViewById(R.id.mygw);
		// Gifts arrive from the server after the screen opens, so the test waits for all three.
		waitFor(() -> grid.getAdapter().getCount() == 3);
		View g3 = grid.getAdapter().getView(2, null, grid);
		assertEquals("行车记录仪", tv(g3, R.id.tv_ad_name));
		assertEquals("1200积分", tv(g3, R.id.tv_adFileurl));
		// 1200 points needed against 500 held: the exchange button shows a toast and starts
		// nothing.
		touch(g3.findViewById(R.id.btn_dh));
		assertEquals("您的积分不够！！", ShadowToast.getTextOfLatestToast());
		assertNull(next(g));
		// The second gift costs 450, which is within 500, so its button opens the exchange with
		// the gift name and cost as extras.
		touch(grid.getAdapter().getView(1, null, grid).findViewById(R.id.btn_dh));
		Intent dh = next(g);
		assertOpens(IntegralDhActivity.class, dh);
		assertEquals("充电宝", dh.getStringExtra("gift"));
		assertEquals(450, dh.getIntExtra("giftIntegral", 0));
	}

	@Test
	public void exchangeTakesThePointsAndGoesToTheUserTab() throws Exception {
		login();
		IntegralDhActivity d = open(IntegralDhActivity.class,
				new Intent(app(), IntegralDhActivity.class).putExtra("gift", "充电宝").putExtra("giftIntegral", 450));
		set(d, R.id.et_contact, "张三");
		set(d, R.id.et_address, "上海宝山区");
		set(d, R.id.et_mobile, "13700000000");
		// click, not touch, waits out the 300 ms gap before submitting.
		click(d.findViewById(R.id.regBtn));
		waitForToast("兑换成功");
		assertOpens(UserActivity.class, next(d));
		// A fresh login on the server shows 500 - 450 = 50 points left, so the exchange was
		// charged.
		assertEquals(50, post("wl/loginNL.json", "tel", "13800000000", "pwd", "123456")
				.getJSONObject("userInfo").getInt("integral"));
	}

	@Test
	public void presenterCodeGrabRulesAndServiceCall() {
		login();
		assertEquals("JY6688", text(open(PresenterCodeActivity.class), R.id.tv_presentercode));
		QdgzActivity q = open(QdgzActivity.class);
		// Touching the button with id logout on this screen only closes the screen.
		touch(q.findViewById(R.id.logout));
		assertTrue(q.isFinishing());
		KefuActivity k = open(KefuActivity.class);
		k.findViewById(R.id.kefu).performClick();
		Intent call = next(k);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The number called comes from the kefuTel string resource.
		assertEquals("tel:" + app().getString(R.string.kefuTel), call.getDataString());
	}

	@Test
	public void debugLogAppendsToTodaysFileOnlyWhenStorageIsMounted() throws Exception {
		// Today's file under jylog on the storage path; the date pattern must match the logger's
		// for this file to be found.
		File f = new File(FormatUtil.getSDPath() + "jylog/Log_" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".log");
		// With storage unmounted, the a1 entry is dropped and no file appears.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		LogToFile.saveCrashInfo2File("a1");
		assertFalse(f.exists());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		LogToFile.saveCrashInfo2File("a2");
		LogToFile.saveCrashInfo2File("a3");
		String log = new String(Files.readAllBytes(f.toPath()));
		// a2 opens the file and a3 follows after CRLF, so entries are appended, each followed by
		// dashes, and never overwritten.
		assertTrue(log.startsWith("a2------") && log.contains("\r\na3------"));
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void imageButtonTakesItsXmlAttributesAndGuardReceiverHearsConnectivity() {
		// Inflated without an activity, so the custom button's label, colour and size can only
		// come from the layout's XML attributes.
		View user = LayoutInflater.from(app()).inflate(R.layout.activity_user, null);
		TextView t = user.findViewById(R.id.ib_integral).findViewById(R.id.textView1);
		assertEquals("积分兑换", t.getText().toString());
		assertEquals(0xff333333, t.getCurrentTextColor());
		assertEquals(32, t.getTextSize(), 0.01); // 16sp at density 2
		// The manifest must list GuardReceiver as the first receiver for connectivity changes.
		assertEquals(GuardReceiver.class.getName(), app().getPackageManager()
				.queryBroadcastReceivers(new Intent(ConnectivityManager.CONNECTIVITY_ACTION), 0).get(0).activityInfo.name);
		// a Wi-Fi-only device has no mobile network info
		shadowOf(app().getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		// No assertion follows: the test passes when delivering the broadcast without mobile
		// network info throws nothing.
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
