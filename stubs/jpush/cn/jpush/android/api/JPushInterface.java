// Stand-in for the JPush push service's client (cn.jpush.android.api), which no registry serves.
// A push service isn't rebuilt here, so these calls do nothing. Not the real thing.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
