/*
 * Base for the app's screens. onCreate builds a shared loading dialog that subclasses show and
 * hide around their requests, and onDestroy dismisses it. Subclasses fill textViewTitle and the
 * menu views themselves, then attach the four ready-made menu touch listeners to the bottom bar.
 * setServerKey writes the key to preferences under the same name the login screen uses.
 */
package com.jy.wuliuc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jy.wuliuc.common.MySharePreferences;
import com.jy.wuliuc.view.XListView;

/**
 * 所有页面的基类：加载框、标题、列表和底部菜单
 */
public class BaseActivity extends Activity {
	public ProgressDialog progressDialog;
	public TextView textViewTitle;
	public XListView listViewAll;
	public LinearLayout linearLayoutHome, linearLayoutRenwu, linearLayoutUser, linearLayoutKefu;
	public ImageView imageViewHome, imageViewRenwu, imageViewKefu;
	public TextView textViewHome, textViewRenwu, textViewKefu;

	public View.OnTouchListener linearLayoutHomet = new MenuTouchListener(IndexActivity.class);
	public View.OnTouchListener linearLayoutRenwut = new MenuTouchListener(RenwuActivity.class);
	public View.OnTouchListener linearLayoutUsert = new MenuTouchListener(UserActivity.class);
	public View.OnTouchListener linearLayoutKefut = new MenuTouchListener(KefuActivity.class);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here, so subclasses must call super.onCreate before they use progressDialog.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("加载中...");
	}

	@Override
	protected void onDestroy() {
		// Dismissing before destruction keeps the dialog window from outliving the activity.
		progressDialog.dismiss();
		super.onDestroy();
	}

	/**
	 * 保存服务器返回的serverKey
	 */
	public void setServerKey(String key) {
		MySharePreferences msp = new MySharePreferences();
		msp.putString("serverKey", key);
		msp.commit();
	}

	/**
	 * 底部菜单：抬起时打开对应页面，当前页面不重复打开
	 */
	class MenuTouchListener implements View.OnTouchListener {
		private Class<?> target;

		MenuTouchListener(Class<?> target) {
			this.target = target;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Every other action returns true, so the view keeps receiving the gesture until
			// ACTION_UP, and the UP itself returns false. Tapping the tab of the screen already
			// shown opens nothing: the user tab on UserActivity, for example, has the same class
			// as the target.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (BaseActivity.this.getClass() != target) {
					startActivity(new Intent(getApplicationContext(), target));
				}
				return false;
			}
			return true;
		}
	}
}
