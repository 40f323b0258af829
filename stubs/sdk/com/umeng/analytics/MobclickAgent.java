/* Stand-in for Umeng analytics (a service that can't be had here): each event goes to the log. */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public static void onEvent(Context context, String eventId, String label) {
		Log.i(TAG, "onEvent " + eventId + " " + label);
	}

	public static void onEvent(Context context, String eventId, String label, int num) {
		Log.i(TAG, "onEvent " + eventId + " " + label + " " + num);
	}

	public static void onKillProcess(Context context) {
		Log.i(TAG, "onKillProcess");
	}
}
