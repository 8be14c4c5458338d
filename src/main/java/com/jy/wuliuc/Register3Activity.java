/*
 * Shows the registration success screen, whose only button opens LoginActivity.
 */
package com.jy.wuliuc;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class Register3Activity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register3);
		textViewTitle = (TextView)findViewById(R.id.top_title);
		textViewTitle.setText("注册成功");
		Button ibt = (Button) this.findViewById(R.id.bnt1);
		ibt.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every event except ACTION_UP is consumed without action, so login opens once per
				// tap, as the finger lifts.
				if (event.getAction() != MotionEvent.ACTION_UP) return true;
				Intent intent = new Intent(getApplicationContext(),LoginActivity.class);	
				startActivity(intent);
				return false;
			}
		});
	}
}
