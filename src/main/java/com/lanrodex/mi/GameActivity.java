package com.lanrodex.mi;

import android.app.Activity;
import android.os.Bundle;

import com.lanrodex.comm.GameCommJNI;

import org.velnelin.SDKPay;

/**
 * The launcher: hands itself to the bridge and to the channel SDK, and passes on its life cycle.
 */
public class GameActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GameCommJNI.init(this);
		SDKPay.setContext(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		SDKPay.sdkPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SDKPay.sdkResume();
	}

	@Override
	protected void onDestroy() {
		SDKPay.sdkDestroy();
		super.onDestroy();
	}
}
