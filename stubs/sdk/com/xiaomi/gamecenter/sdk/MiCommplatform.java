/*
 * Stand-in for the Xiaomi game SDK's platform (sign-in and billing services, not rebuilt here).
 * Login signs in an account that it makes and answers 0; payment answers -102 while nobody is
 * signed in, else unpaid (-18003). Only a test's own call may set loginCode or payCode.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfoOnline;

import java.util.UUID;

public class MiCommplatform {
	private static final String TAG = "MiCommplatform";
	private static MiCommplatform instance;
	private static long lastUid = 10000;

	public int loginCode = 0;
	public int payCode = -18003;
	private MiAccountInfo account;

	public static void Init(Context context, MiAppInfo appInfo) {
		instance = new MiCommplatform();
		Log.i(TAG, "Init " + appInfo.appType + " " + appInfo.orientation);
	}

	public static MiCommplatform getInstance() {
		return instance;
	}

	public void miLogin(Activity activity, OnLoginProcessListener listener) {
		if (loginCode == 0) {
			account = new MiAccountInfo(++lastUid, UUID.randomUUID().toString());
		}
		listener.finishLoginProcess(loginCode, loginCode == 0 ? account : null);
	}

	public void miUniPayOnline(Activity activity, MiBuyInfoOnline order, Bundle player,
			OnPayProcessListener listener) {
		Log.i(TAG, "miUniPayOnline " + order.cpOrderId + " " + order.miBi + " " + order.cpUserInfo
				+ " " + player.getString("roleName"));
		listener.finishPayProcess(account == null ? -102 : payCode);
	}
}
