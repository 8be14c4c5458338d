/*
 * Shows the image at the "url" extra with no placeholder, and a tap on it finishes the activity.
 * Loading goes through XUtilsHelper, which relies on xUtils being set up in MyApplication.
 */
package com.jy.wuliuc;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.jy.wuliuc.util.XUtilsHelper;

/**
 * 全屏查看图片，点击关闭
 */
public class ImageActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image);
		ImageView image = (ImageView) findViewById(R.id.image);
		XUtilsHelper.getInstance().bindCommonImage(image, getIntent().getStringExtra("url"), false);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
