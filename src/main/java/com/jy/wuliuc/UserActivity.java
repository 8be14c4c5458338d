/*
 * User centre. onCreate fills the name, points and company from the inherited userInfoJ and
 * companyJ objects, then wires buttons to the points, referral code and rules pages and to logout.
 * parentControl attaches the bottom menu listeners and highlights this tab. Setup stops early when
 * the activity is already finishing.
 */
package com.jy.wuliuc;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jy.wuliuc.common.MySharePreferences;
import com.jy.wuliuc.util.FormatUtil;
import com.jy.wuliuc.view.MyImageButton;

/**
 * 用户中心：用户信息、积分兑换、推荐码、抢单规则、退出登录
 */
public class UserActivity extends UcenterActivity {
	/**
	 * Read once in onCreate and passed unchanged to IntegralActivity. It stays 0 when userInfoJ is
	 * null or its value is not an integer.
	 */
	private int integral;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 未登录时已跳转登录页
		if (isFinishing()) {
			return;
		}
		setContentView(R.layout.activity_user);
		textViewTitle = (TextView) findViewById(R.id.top_title);
		textViewTitle.setText("我的");
		// Each JSON block is guarded separately, so a missing company still leaves the user fields
		// filled.
		if (userInfoJ != null) {
			integral = FormatUtil.toInt(userInfoJ.opt("integral"));
			((TextView) findViewById(R.id.realname)).setText(FormatUtil.toString(userInfoJ.opt("realname")));
			((TextView) findViewById(R.id.integral)).setText("积分：" + integral);
		}
		if (companyJ != null) {
			((TextView) findViewById(R.id.company)).setText(FormatUtil.toString(companyJ.opt("name")));
		}
		MyImageButton ibIntegral = (MyImageButton) findViewById(R.id.ib_integral);
		ibIntegral.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), IntegralActivity.class);
				// Sent as an int extra under "integral".
				intent.putExtra("integral", integral);
				startActivity(intent);
			}
		});
		MyImageButton ibPresenter = (MyImageButton) findViewById(R.id.ib_presenter);
		ibPresenter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), PresenterCodeActivity.class));
			}
		});
		MyImageButton ibQdgz = (MyImageButton) findViewById(R.id.ib_qdgz);
		ibQdgz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), QdgzActivity.class));
			}
		});
		Button logout = (Button) findViewById(R.id.logout);
		logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the stored preferences before opening the login screen; finishing removes
				// this page from the back stack.
				new MySharePreferences().clear();
				startActivity(new Intent(getApplicationContext(), LoginActivity.class));
				finish();
			}
		});
		parentControl();
	}

	/**
	 * Touching the user tab here opens nothing, because MenuTouchListener skips the class already
	 * shown. The user tab text is tinted to mark it as current.
	 */
	private void parentControl() {
		linearLayoutHome = (LinearLayout) findViewById(R.id.menu_home);
		linearLayoutHome.setOnTouchListener(linearLayoutHomet);
		linearLayoutRenwu = (LinearLayout) findViewById(R.id.menu_renwu);
		linearLayoutRenwu.setOnTouchListener(linearLayoutRenwut);
		linearLayoutUser = (LinearLayout) findViewById(R.id.menu_user);
		linearLayoutUser.setOnTouchListener(linearLayoutUsert);
		linearLayoutKefu = (LinearLayout) findViewById(R.id.menu_kefu);
		linearLayoutKefu.setOnTouchListener(linearLayoutKefut);
		((TextView) findViewById(R.id.menu_user_text)).setTextColor(Color.parseColor("#00a99d"));
	}
}
