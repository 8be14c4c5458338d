/*
 * Login screen. login checks that both fields are non-empty after trimming and sends them to
 * loginNL.json. On a "Y" reply it stores serverKey and userInfo in preferences, then opens the
 * page saved in MyApplication.backActivity, or IndexActivity when none was saved. The register
 * button opens Register1Activity.
 */
package com.jy.wuliuc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jy.wuliuc.common.MyApplication;
import com.jy.wuliuc.common.MySharePreferences;
import com.jy.wuliuc.util.CommonUtil;
import com.jy.wuliuc.util.FormatUtil;
import com.jy.wuliuc.util.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	private EditText tel;
	private EditText pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		textViewTitle = (TextView) findViewById(R.id.top_title);
		textViewTitle.setText("登录");
		tel = (EditText) findViewById(R.id.tel);
		pwd = (EditText) findViewById(R.id.pwd);
		Button loginbtn = (Button) findViewById(R.id.loginbtn);
		loginbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
		Button registerbtn = (Button) findViewById(R.id.registerbtn);
		registerbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), Register1Activity.class));
			}
		});
	}

	protected void login() {
		String tels = FormatUtil.toString(tel.getText()).trim();
		String pwds = FormatUtil.toString(pwd.getText()).trim();
		// The empty checks run before the dialog is shown, so a rejected form leaves no spinner
		// open.
		if (tels.equals("")) {
			CommonUtil.alter("手机号必须填写！！");
			return;
		}
		if (pwds.equals("")) {
			CommonUtil.alter("密码必须填写！！");
			return;
		}
		progressDialog.show();
		RequestParams params = new RequestParams();
		params.add("tel", tels);
		params.add("pwd", pwds);
		HttpUtil.get("loginNL.json", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				progressDialog.hide();
				if (statusCode == 200) {
					try {
						if (response.get("d").equals("Y")) {
							MySharePreferences msp = new MySharePreferences();
							// getString and getJSONObject throw when the reply lacks serverKey or
							// userInfo. That skips the commit and the navigation and lands in the
							// catch toast.
							msp.putString("serverKey", response.getString("serverKey"));
							msp.putString("userInfo", response.getJSONObject("userInfo").toString());
							// Committed before the next page starts, so both values are already
							// written when it opens.
							msp.commit();
							// 返回登录前的页面
							Class back = MyApplication.backActivity == null ? IndexActivity.class : MyApplication.backActivity;
							// Cleared so that a later login with no newly saved page falls back to
							// IndexActivity.
							MyApplication.backActivity = null;
							startActivity(new Intent(getApplicationContext(), back));
							// Finishing removes the login screen, so pressing Back on the opened
							// page does not return here.
							finish();
						} else {
							// get throws on a missing "msg", which also ends in the catch toast.
							CommonUtil.alter(FormatUtil.toString(response.get("msg")));
						}
					} catch (JSONException e) {
						CommonUtil.alter("服务器响应异常！");
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				CommonUtil.alter("服务器响应异常！");
				progressDialog.hide();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}
}
