/*
 * Second registration step: it gathers password, name, company, mobile number and email, and then
 * registers the account. onCreate reads the phone number and invite code passed in by
 * Register1Activity and fills the mobile field with the number. On ACTION_UP, send() checks the
 * fields in a fixed order and posts them with the carried values to registerNL.json. A "Y" reply
 * opens Register3Activity, and any other reply shows the server's message.
 */
package com.jy.wuliuc;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jy.wuliuc.util.CommonUtil;
import com.jy.wuliuc.util.FormatUtil;
import com.jy.wuliuc.util.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class Register2Activity extends BaseActivity {
	EditText pwd;
	EditText pwd2;
	EditText realname;
	EditText comp;
	EditText mobile;
	EditText email;
	Button regBtn;
	
	String tel;
	String parent_code;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register2);
		textViewTitle = (TextView)findViewById(R.id.top_title);
		textViewTitle.setText("注册");
		
		Intent intent = getIntent();
		// tel is sent with the request as received here, even if the user later edits the mobile
		// field.
		tel = intent.getStringExtra("tel");
		parent_code = intent.getStringExtra("parent_code");
		
		pwd = (EditText)findViewById(R.id.pwd);
		pwd2 = (EditText)findViewById(R.id.pwd2);
		realname = (EditText)findViewById(R.id.realname);
		comp = (EditText)findViewById(R.id.comp);
		mobile = (EditText)findViewById(R.id.mobile);
		// The mobile field starts with the verified number but stays editable; send() submits both
		// this field and the original tel.
		mobile.setText(tel);
		email = (EditText)findViewById(R.id.email);
		regBtn = (Button)findViewById(R.id.regBtn);
		regBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Sending happens on ACTION_UP, which returns false; all other events return true.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					send();
					return false;
				}
				return true;
			}
		});
	}
	
	
	protected void send() {
		String pwds = FormatUtil.toString(pwd.getText()).trim();
		String pwd2s = FormatUtil.toString(pwd2.getText()).trim();
		String realnames = FormatUtil.toString(realname.getText()).trim();
		String comps = FormatUtil.toString(comp.getText()).trim();
		String mobiles = FormatUtil.toString(mobile.getText()).trim();
		String emails = FormatUtil.toString(email.getText()).trim();
	
		// The checks run in this order and stop at the first failure, so only one alert shows; the
		// passwords are compared after trimming, so "abc " matches "abc".
		if(pwds.equals("")){CommonUtil.alter("密码必须填写！！");return;}
		if(!pwds.equals(pwd2s)){CommonUtil.alter("二次密码输入不相同！！");return;}
		if(realnames.equals("")){CommonUtil.alter("真实姓名必须填写！！");return;}
		if(comps.equals("")){CommonUtil.alter("公司必须填写！！");return;}
		if(mobiles.equals("")){CommonUtil.alter("手机号码必须填写！！");return;}
		if(emails.equals("")){CommonUtil.alter("邮箱必须填写！！");return;}
		
		progressDialog.show();
		RequestParams params = new RequestParams();
		params.add("pwd", pwds);
		params.add("pwd2", pwd2s);
		params.add("tel", tel);
		params.add("realname", realnames);
		params.add("comp", comps);
		params.add("mobile", mobiles);
		params.add("email", emails);
		// industryclass and logistictype are fixed at "1" for every registration sent from this
		// screen.
		params.add("industryclass", "1");
		params.add("parent_code", parent_code);
		params.add("logistictype", "1");
		HttpUtil.get("registerNL.json",params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				progressDialog.hide();
				if (statusCode == 200) {
					try {
						// A "d" of "Y" opens the success screen, and otherwise "msg" is shown; a
						// missing "d" throws JSONException, which is caught with no alert.
						if (response.get("d").equals("Y")) {
							Intent intent = new Intent(getApplicationContext(),Register3Activity.class);
							startActivity(intent);
						}else{
							CommonUtil.alter(FormatUtil.toString(response.get("msg")));
						}
					} catch (JSONException e) {}
				}
				super.onSuccess(statusCode, headers, response);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,JSONObject errorResponse) {
				CommonUtil.alter("服务器响应异常！");
				progressDialog.hide();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}
	
}
