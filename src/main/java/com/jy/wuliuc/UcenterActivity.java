/*
 * Requires a stored login before this user-centre screen runs. It reads the saved server key and
 * user info JSON, and with no key it sends the user to LoginActivity. Otherwise it parses the user
 * info and its "company" object into public fields.
 */
package com.jy.wuliuc;

import android.content.Intent;
import android.os.Bundle;

import com.jy.wuliuc.common.MyApplication;
import com.jy.wuliuc.common.MySharePreferences;
import com.jy.wuliuc.util.CommonUtil;

import org.json.JSONObject;

public class UcenterActivity extends BaseActivity {
	public String serverKey = "";
	public String userInfo = "";
	public JSONObject userInfoJ;
	public JSONObject companyJ;
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MySharePreferences msp = new MySharePreferences();
		serverKey = msp.getString("serverKey");
		userInfo = msp.getString("userInfo");
		
		// An empty key means no login: backActivity records this class before LoginActivity
		// starts, and then this activity finishes.
		if(serverKey.equals("")){
			CommonUtil.alter("你还未登录，请登录。");
			MyApplication.backActivity = getClass();
			Intent intent = new Intent(getApplicationContext(),LoginActivity.class);	
			startActivity(intent);
			finish();
		}else{
			try{
				// A parse error, or a "company" value that is not a JSON object, is caught
				// silently, leaving userInfoJ or companyJ null.
				userInfoJ = new JSONObject(userInfo);
				companyJ = (JSONObject)userInfoJ.get("company");
			}catch(Exception e){}
		}
		// super.onCreate runs after the check in both branches, including after finish().
		super.onCreate(savedInstanceState);
		
	}
}
