/*
 * Walks the first run without a session. The launcher screen sends the user to the login screen
 * with a toast. A login with no phone number is refused, and a wrong password leaves no server key
 * stored. After login(), the stored user info must carry the expected presenter code.
 */
package com.jy.wuliuc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jy.wuliuc.common.MySharePreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginJobTest extends AppTestBase {

	@Test
	public void launcherWithoutSessionGoesToLoginAndLoginReturnsThere() throws Exception {
		IndexActivity index = open(IndexActivity.class);
		Intent next = shadowOf(index).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(ShadowToast.showedToast("你还未登录，请登录。"));

		LoginActivity login = open(LoginActivity.class);
		login.findViewById(R.id.loginbtn).performClick();
		assertEquals("手机号必须填写！！", ShadowToast.getTextOfLatestToast());
		((android.widget.TextView) login.findViewById(R.id.tel)).setText("13800000000");
		((android.widget.TextView) login.findViewById(R.id.pwd)).setText("bad");
		login.findViewById(R.id.loginbtn).performClick();
		// The failed login's reply arrives asynchronously, so the test waits for a third toast
		// before checking that nothing was stored.
		waitFor(() -> ShadowToast.shownToastCount() > 2);
		assertTrue(new MySharePreferences().getString("serverKey").isEmpty());

		login();
		assertEquals("JY6688", new JSONObject(new MySharePreferences().getString("userInfo")).getString("presenter_code"));
	}
}
