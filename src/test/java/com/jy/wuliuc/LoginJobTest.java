package com.jy.wuliuc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jy.wuliuc.common.MySharePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

	@Test
	public void launcherWithoutSessionGoesToLogin() {
		new MySharePreferences().clear();
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		Intent next = shadowOf(index).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(ShadowToast.showedToast("你还未登录，请登录。"));
	}
}
