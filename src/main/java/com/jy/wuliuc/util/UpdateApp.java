/*
 * Constructing an instance starts the version request at once. A "Y" reply passes its data to
 * check, which compares the remote versionCode with the installed one and offers a download dialog
 * only when the remote one is higher. Any error along the way is swallowed, so no message appears.
 */
package com.jy.wuliuc.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 检查新版本，有新版本时提示下载
 */
public class UpdateApp {
	private final Context context;

	public UpdateApp(String url, Context context) {
		this.context = context;
		HttpUtil.get(url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// 失败不提示
				try {
					if ("Y".equals(response.getString("d"))) {
						check(response.getJSONObject("data"));
					}
				} catch (Exception e) {
				}
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void check(JSONObject data) throws Exception {
		// For example, with installed 5 and remote 5 nothing is shown; remote 6 shows the dialog.
		int current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		if (data.getInt("versionCode") <= current) {
			return;
		}
		final String apkUrl = data.getString("url");
		// The dialog is built on the given context, so that context must be able to show windows,
		// such as an activity.
		new AlertDialog.Builder(context).setTitle("版本更新")
				.setMessage("发现新版本 " + data.optString("versionName") + "，是否下载？")
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Opens the download URL with ACTION_VIEW, leaving the download to
						// whatever app handles it.
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl)));
					}
				}).setNegativeButton("以后再说", null).show();
	}
}
