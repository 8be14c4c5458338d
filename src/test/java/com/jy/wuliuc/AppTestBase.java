/*
 * Base class for the app's Robolectric tests. Before each test it starts StubServer, empties saved
 * preferences and grants the runtime permissions the screens use. The static helpers open
 * activities, press views, log in, post straight to the server and poll the main looper until
 * replies from background threads have been handled. Tests call waitFor after any action that
 * reaches the server.
 */
package com.jy.wuliuc;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jy.wuliuc.common.MySharePreferences;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Starts each test on a freshly seeded replacement server with no session, as after an install. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@Before
	public void freshApp() {
		StubServer.start();
		// Clearing preferences drops any serverKey or userInfo left by an earlier test.
		new MySharePreferences().clear();
		// Granted up front, so permission checks for phone state, location and calls pass in every
		// test.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE);
	}

	/** Runs the main looper until the condition holds, while replies arrive from the server. */
	static void waitFor(BooleanSupplier condition) {
		// Ten seconds of wall-clock time, not looper time, because replies come from real threads
		// talking to the server.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// Idling runs whatever replies have been posted to the main thread before the
			// condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			SystemClock.sleep(0);
			try {
				// A short real sleep gives background threads time to finish their requests
				// between polls.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
		// Checks once more after the deadline, so a condition met at the last moment still passes;
		// otherwise the test fails with "timed out".
		assertTrue("timed out", condition.getAsBoolean());
	}

	static void waitForToast(String text) {
		// Matches any toast shown with exactly this text during the test, not only the latest one.
		waitFor(() -> ShadowToast.showedToast(text));
	}

	/** Logs in with the demo account through LoginActivity. */
	static void login() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.tel)).setText("13800000000");
		((TextView) login.findViewById(R.id.pwd)).setText("123456");
		// waitFor lets the login reply arrive; the screen finishing itself marks success.
		login.findViewById(R.id.loginbtn).performClick();
		waitFor(login::isFinishing);
	}

	/** Posts form fields straight to the replacement server and returns its answer. */
	static JSONObject post(String path, String... kv) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(StubServer.BASE + path).openConnection();
			c.setDoOutput(true);
			StringBuilder b = new StringBuilder();
			// kv holds key, value pairs and only values are URL-encoded; for example "a", "1",
			// "b", "x y" gives a=1&b=x+y, and an odd count fails at kv[i + 1].
			for (int i = 0; i < kv.length; i += 2) {
				b.append(i > 0 ? "&" : "").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
			}
			c.getOutputStream().write(b.toString().getBytes(UTF_8));
			// The reply body is read as UTF-8 and must be a single JSON object.
			return new JSONObject(new String(c.getInputStream().readAllBytes(), UTF_8));
		} catch (Exception e) {
			// Any failure, including a bad reply or an odd argument count, becomes an unchecked
			// exception, so tests need no throws clause.
			throw new IllegalStateException(e);
		}
	}

	static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// setup runs create, start, postCreate and resume and makes the window visible, so views
		// are laid out and ready for clicks.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	static <T extends Activity> T open(Class<T> cls) {
		return open(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/** A real touch: down, then up, as the app listens for touches as well as clicks. */
	static void touch(View v) {
		long t = SystemClock.uptimeMillis();
		// Down and up share the point (1, 1) and are 10 ms apart, so the view treats them as a tap
		// rather than a drag.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
