/*
 * First registration step, where the user enters a phone number, requests an SMS verification code
 * and submits it for checking. sendvc() posts the number to sendValidationCodeNL.json, and when
 * the server accepts it, runnable starts a countdown on handler that locks the code button by way
 * of the shared time field. next() sends the number and code to checkValidationCodeNL.json. On
 * acceptance it opens Register2Activity, carrying the phone number and the invite code field as
 * extras. onCreate also launches RegisterXYActivity straight away, on top of this form.
 */
package com.jy.wuliuc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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

public class Register1Activity extends BaseActivity  {
	Button validationCodebtn;
	
	EditText tel;
	EditText verifycode;
	EditText et_parent_code;
	
	Handler handler;
	
	/**
	 * Seconds left in the resend countdown; runnable shows it, lowers it by one each second and
	 * sets it back to 60 when it reaches zero.
	 */
	private int time = 60;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register1);
		
		textViewTitle = (TextView)findViewById(R.id.top_title);
		textViewTitle.setText("注册");
		
		handler = new Handler();
		
		validationCodebtn = (Button)findViewById(R.id.validationCodebtn);
		tel = (EditText)findViewById(R.id.tel);
		verifycode = (EditText)findViewById(R.id.verifycode);
		
		et_parent_code = (EditText)findViewById(R.id.et_parent_code);
		
		
		// The code button acts on ACTION_UP; runnable attaches a new listener of this same type
		// when the countdown ends.
		validationCodebtn.setOnTouchListener(new ValidationCodeTouchListener());
		
		Button ib = (Button) findViewById(R.id.loginbtn);
		ib.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// next() runs on the press itself (ACTION_DOWN), which returns false; every other
				// event in the gesture returns true.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					next();
					return false;
				}
				return true;
			}
		});
		
		// This button opens LoginActivity on ACTION_DOWN.
		Button registerbtn = (Button) findViewById(R.id.registerbtn);
		registerbtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Intent loginIntent = new Intent(getApplicationContext(),LoginActivity.class);	
					startActivity(loginIntent);
					return false;
				}
				return true;
			}
		});
		
		// Because this comes last in onCreate, RegisterXYActivity is started over this screen each
		// time onCreate runs.
		Intent intent = new Intent(getApplicationContext(),RegisterXYActivity.class);
		startActivity(intent);
	}
	
	class ValidationCodeTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				sendvc();
				return false;
			}
			return true;
		}
	}
	
	
	// Counts down the resend delay on the verification code button, then re-enables it.
	Runnable runnable = new Runnable() {  
        public void run() {
        	try {  
                // First posted 1 s after a successful send, with time at 60: the button shows 60秒,
                // then 59秒 and so on down to 1秒, one step per second; the run after 1秒 finds time
                // at 0 and restores the label, colour and listener.
                if(time==0) {  
                    handler.removeCallbacks(this);  
                    validationCodebtn.setText("获取验证码");  
                    validationCodebtn.setBackgroundColor(0xfff9bb58);  
                    validationCodebtn.setOnTouchListener(new ValidationCodeTouchListener()); 
                    // Resetting here lets the next successful send count down from 60 again.
                    time = 60;
                }else {  
                	validationCodebtn.setText(time+"秒");  
                	validationCodebtn.setBackgroundColor(0xffb5b5b5);  
                	// With the listener removed, touches cannot start another send while the
                	// countdown is showing.
                	validationCodebtn.setOnTouchListener(null); 
                	time = time-1;
                	handler.postDelayed(this, 1000);
                }  
            } catch(Exception e) {}  
        }  
    };
	
	
	protected void sendvc() {
		// The text is trimmed, so a number made only of spaces counts as empty and gets the alert.
		String tels = FormatUtil.toString(tel.getText()).trim();
		if(tels.equals("")){
			CommonUtil.alter("手机号必须填写！！");
			return;
		}
		// progressDialog comes from BaseActivity; each callback below hides it again.
		progressDialog.show();
		RequestParams params = new RequestParams();
		params.add("tel", tels);
		HttpUtil.get("sendValidationCodeNL.json",params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				progressDialog.hide();
				// Only status 200 is examined; any other success code just hides the dialog.
				if (statusCode == 200) {
					try {
						// A reply with "d" equal to "Y" means the code was sent; otherwise "msg"
						// holds the error text. If "d" is missing, get throws JSONException, which
						// is caught with no alert.
						if (response.get("d").equals("Y")) {
							CommonUtil.alter("发送成功！！！");
							// The countdown starts only once the server confirms the send.
							handler.postDelayed(runnable, 1000);  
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
	
	
	
	protected void next() {
		String tels = FormatUtil.toString(tel.getText()).trim();
		String verifycodes = FormatUtil.toString(verifycode.getText()).trim();
		// Both fields must be non-empty after trimming, and the phone check runs first, so at most
		// one alert appears.
		if(tels.equals("")){
			CommonUtil.alter("手机号必须填写！！");
			return;
		}
		if(verifycodes.equals("")){
			CommonUtil.alter("验证码必须填写！！");
			return;
		}
		
		progressDialog.show();
		RequestParams params = new RequestParams();
		params.add("tel", tels);
		params.add("verifycode", verifycodes);
		HttpUtil.get("checkValidationCodeNL.json",params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				progressDialog.hide();
				if (statusCode == 200) {
					try {
						if (response.get("d").equals("Y")) {
							Intent intent = new Intent(getApplicationContext(),Register2Activity.class);
							// tels is the trimmed number captured before the request, but the
							// invite code field is read only when the response arrives, and it is
							// not trimmed.
							intent.putExtra("tel", tels);
							intent.putExtra("parent_code", FormatUtil.toString(et_parent_code.getText()));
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
