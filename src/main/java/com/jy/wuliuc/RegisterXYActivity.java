/*
 * Shows the registration agreement under a title. The agree button only finishes the screen and
 * records nothing, so returning to the previous screen is its whole effect.
 */
package com.jy.wuliuc;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * 注册协议，点击同意后关闭
 */
public class RegisterXYActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_xy);
		textViewTitle = (TextView) findViewById(R.id.top_title);
		textViewTitle.setText("注册协议");
		Button agree = (Button) findViewById(R.id.agreebtn);
		agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
