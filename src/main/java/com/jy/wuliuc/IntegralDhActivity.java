/*
 * Collects shipping details for redeeming one gift and submits them together with the gift name
 * and point cost received from IntegralActivity. onCreate stores those extras. toData is bound to
 * regBtn through @Event. It validates the fields, posts them, stores the new server key from the
 * reply, and either reports the failure or opens UserActivity.
 */
package com.jy.wuliuc;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.jy.wuliuc.util.CommonUtil;
import com.jy.wuliuc.util.FormatUtil;
import com.jy.wuliuc.util.XUtilsHelper;
import com.jy.wuliuc.view.MyEditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_integral_dh)
public class IntegralDhActivity extends UcenterActivity {
	@ViewInject(R.id.et_contact)
	private MyEditText et_contact;
	@ViewInject(R.id.et_address)
	private MyEditText et_address;
	@ViewInject(R.id.et_mobile)
	private MyEditText et_mobile;
	@ViewInject(R.id.regBtn)
	private Button regBtn;
	String gift;
	int giftIntegral;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		Intent intent = getIntent();
		gift = intent.getStringExtra("gift");
		// Defaults to 0 if the caller sends no cost.
		giftIntegral = intent.getIntExtra("giftIntegral", 0);
		ImageButton ibtn = (ImageButton)findViewById(R.id.back);
		ibtn.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_UP){
					finish();
					return false;
				}
				return true;
			}
		});
	}

	@Event(R.id.regBtn)
	private void toData(View v) {
		String contact = et_contact.getText().toString().trim();
		String address = et_address.getText().toString().trim();
		String mobile = et_mobile.getText().toString().trim();
		// Checks run in order and the first failure alerts and returns; for example, "1380013800"
		// (10 characters) passes the empty check but fails the 11-character check.
		if (contact.length() < 1) {
			CommonUtil.alter("收件人不能为空！！");
			return;
		}
		if (address.length() < 1) {
			CommonUtil.alter("收件地址不能为空！！");
			return;
		}
		if (mobile.length() < 1) {
			CommonUtil.alter("手机号码不能为空！！");
			return;
		}
		if (mobile.length() != 11) {
			CommonUtil.alter("手机号码不正确！！");
			return;
		}
		progressDialog.show();
		Map<String, String> param = new HashMap<>();
		param.put("serverKey", serverKey);
		param.put("contact", contact);
		param.put("addr", address);
		param.put("mobile", mobile);
		param.put("gift", gift);
		// Every request parameter is a string, so the cost is converted.
		param.put("giftIntegral", FormatUtil.toString(giftIntegral));
		XUtilsHelper.getInstance().post("editIntegral.json", param,
				new XUtilsHelper.XCallBack() {
					@SuppressLint("NewApi")
					@Override
					public void onResponse(String result) {
						progressDialog.hide();
						try {
							JSONObject json = new JSONObject(result);
							// The key is saved before the result check, so both outcomes refresh
							// it. A reply without "serverKey" throws and shows the generic error.
							setServerKey(json.get("serverKey").toString());
							// "N" means rejection: the message is shown and the form stays open.
							if (json.get("d").equals("N")) {
								CommonUtil.alter(json.get("msg").toString());
							} else {
								CommonUtil.alter(json.get("msg").toString());
								Intent intent = new Intent(
										getApplicationContext(),
										UserActivity.class);
								startActivity(intent);
								finish();
							}
						} catch (JSONException e) {
							CommonUtil.alter("服务器响应异常！");
						}
					}
				});
	}
}
