/*
 * Shows the activity_qdgz layout, set up by xUtils through the ContentView and ViewInject
 * annotations, and finishes when the logout button is released. x.view().inject(this) must run
 * before logout is used, since the field stays null until injection sets it.
 */
package com.jy.wuliuc;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_qdgz)
public class QdgzActivity extends UcenterActivity {

	@ViewInject(R.id.logout)
	private Button logout;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		logout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP){
					finish();
					return false;
				}
				return true;
			}
		});
	}
}
