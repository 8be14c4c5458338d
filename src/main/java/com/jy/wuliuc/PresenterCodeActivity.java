/*
 * Displays the current user's presenter code in an editable field and closes when the back button
 * is released. The code is read from the inherited userInfoJ under "presenter_code"; if that key
 * is missing, the JSONException is swallowed and the field keeps its layout text.
 */
package com.jy.wuliuc;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import org.json.JSONException;

public class PresenterCodeActivity extends UcenterActivity {

	private EditText tv_presentercode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_presenter_code);
		ImageButton back = (ImageButton) findViewById(R.id.back);
		back.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					finish();
					return false;
				}
				// Consuming ACTION_DOWN is what lets the later ACTION_UP reach this listener.
				return true;

			}
		});
		tv_presentercode=(EditText)findViewById(R.id.tv_presentercode);
		try {
			tv_presentercode.setText(userInfoJ.getString("presenter_code"));
		} catch (JSONException e) {
		}
	}

}
