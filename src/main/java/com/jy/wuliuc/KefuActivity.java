/*
 * Customer-service screen. It sets the title, dials the service number from a string resource when
 * the image is tapped, and wires the bottom menu using the fields and touch listeners inherited
 * from BaseActivity, marking this screen's tab as selected.
 */
package com.jy.wuliuc;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jy.wuliuc.util.CommonUtil;

public class KefuActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kefu);
		textViewTitle = (TextView) findViewById(R.id.top_title);
		textViewTitle.setText("客服");
		ImageView kefu = (ImageView) findViewById(R.id.kefu);
		kefu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ACTION_CALL places the call directly instead of opening the dialer, which
				// Android allows only with the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + CommonUtil.getStrings(R.string.kefuTel)));
				startActivity(intent);
				
			}
		});
		parentControl();
	}
	/**
	 * Each menu item gets the shared listener for its destination; afterwards only the kefu tab's
	 * icon and text are switched to the highlighted look.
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
		
		imageViewKefu = (ImageView) findViewById(R.id.menu_kefu_img);
		imageViewKefu.setImageResource(R.drawable.foot_green4);
		textViewKefu = (TextView) findViewById(R.id.menu_kefu_text);
		textViewKefu.setTextColor(Color.parseColor("#00a99d"));
		
	}

}
