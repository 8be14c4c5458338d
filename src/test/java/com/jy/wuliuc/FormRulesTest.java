/*
 * Checks that the registration and gift exchange forms reject the first missing or bad field in a
 * fixed order, and that MySharePreferences defaults to empty strings, keeps committed values and
 * clears them.
 */
package com.jy.wuliuc;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.jy.wuliuc.common.MySharePreferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FormRulesTest extends AppTestBase {

	/** Steps of (message, field id, value): submit, expect the message, then fill that field. */
	static void checks(Activity a, Runnable submit, Object... steps) {
		// steps is read three entries at a time; after each expected toast the named field is
		// filled, so the next submit stops at the following check. The last field is filled but
		// never submitted again.
		for (int i = 0; i < steps.length; i += 3) {
			submit.run();
			assertEquals(steps[i], ShadowToast.getTextOfLatestToast());
			AccountJobsTest.set(a, (Integer) steps[i + 1], (String) steps[i + 2]);
		}
	}

	@Test
	public void formsRefuseTheFirstBadFieldInOrder() {
		Register2Activity r = open(Register2Activity.class,
				new Intent(AccountJobsTest.app(), Register2Activity.class).putExtra("tel", "13911112222"));
		// The tel extra fills the mobile field, so it is emptied here to reach the mobile check in
		// its turn.
		AccountJobsTest.set(r, R.id.mobile, "");
		checks(r, () -> touch(r.findViewById(R.id.regBtn)),
				"密码必须填写！！", R.id.pwd, "pw1",
				"二次密码输入不相同！！", R.id.pwd2, "pw1",
				"真实姓名必须填写！！", R.id.realname, "周明",
				"公司必须填写！！", R.id.comp, "明达运输",
				"手机号码必须填写！！", R.id.mobile, "13911112222",
				"邮箱必须填写！！", R.id.email, "z@m.cn");
		login();
		IntegralDhActivity d = open(IntegralDhActivity.class);
		// click waits 300 ms between submits; a ten-digit number passes the empty check but fails
		// the format check.
		checks(d, () -> AccountJobsTest.click(d.findViewById(R.id.regBtn)),
				"收件人不能为空！！", R.id.et_contact, "张三",
				"收件地址不能为空！！", R.id.et_address, "上海宝山区",
				"手机号码不能为空！！", R.id.et_mobile, "1370000000",
				"手机号码不正确！！", R.id.et_mobile, "13700000000");
	}

	@Test
	public void preferencesDefaultToEmptyAndClearEmptiesThem() {
		MySharePreferences p = new MySharePreferences();
		assertEquals("", p.getString("serverKey"));
		// A new instance reads the value only after commit.
		p.putString("serverKey", "k1");
		p.commit();
		assertEquals("k1", new MySharePreferences().getString("serverKey"));
		p.clear();
		assertEquals("", new MySharePreferences().getString("serverKey"));
	}
}
