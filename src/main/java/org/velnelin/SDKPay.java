/*
 * Connects the game to the MiCommplatform SDK for login and payment. setContext stores the context
 * and initializes the SDK once; a later call posts SDK_STATE_LOGIN to payHandler instead, which
 * runs ucSdkLogin. A successful login fills sdkid and sessionid for getSDKID and getSessionID, and
 * every result is reported through GameCommJNI. A payment needs submitExtendData to store the
 * player string first; paymentinfo then stores the order string and posts SDK_STATE_PAY, and pay
 * reads both shared fields on the handler's thread.
 */
package org.velnelin;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.lanrodex.comm.GameCommJNI;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfoOnline;
import com.xiaomi.gamecenter.sdk.entry.MiGameType;
import com.xiaomi.gamecenter.sdk.entry.ScreenOrientation;

import java.util.UUID;

public class SDKPay {

	/**
	 * Set by setContext, cast to Activity in ucSdkLogin and pay, and used for the payment toasts,
	 * so it must be an Activity.
	 */
	private static Context context;
	/**
	 * Becomes true after the first Init, so later setContext calls start login instead of
	 * initializing again.
	 */
	public static boolean isInit = false;
	public static final int SDK_STATE_PAY = 10;
	public static final int SDK_STATE_LOGIN = 11;
	public static String sessionid = "";
	public static String sdkid;
	public static String payInfo;
	public static String playerInfo="";

	/**
	 * Runs posted states on the Looper this handler is bound to; a what value other than the two
	 * constants is ignored.
	 */
	static Handler payHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case SDK_STATE_LOGIN:
				ucSdkLogin();
				break;
			case SDK_STATE_PAY:
				pay();
				break;
			}

		};
	};

	public static void setContext(Context c) {
		context = c;
		ucSdkInit();
	}

	/**
	 * The first call only initializes and does not log in. For example, calling setContext twice
	 * gives Init and then one login.
	 */
	public static void ucSdkInit() {
		if (isInit) {
			toMessageUI(SDK_STATE_LOGIN);
		} else {
			MiAppInfo appInfo = new MiAppInfo();
			appInfo.setAppId("YOUR_APP_ID");
			appInfo.setAppKey("YOUR_APP_KEY");
			appInfo.setAppType(MiGameType.online);
			appInfo.setOrientation(ScreenOrientation.horizontal);
			MiCommplatform.Init(context, appInfo);
			isInit = true;
		}

	}

	private static native void nativeRestartLand();

	private static native void nativeLoginGame();

	private static native void nativeBackGame();

	public static void ucSdkLogin() {
		MiCommplatform.getInstance().miLogin((Activity) context,
				new OnLoginProcessListener() {

					@Override
					public void finishLoginProcess(int code,
							MiAccountInfo userinfo) {
						switch (code) {
						// Only 0 sends UI_STATE_LOGIN. Every other code, listed or not, sends
						// UI_STATE_BACKGAME.
						case 0:
							// The uid is joined with an empty string so it can be kept as a
							// String.
							sdkid = userinfo.getUid()+"";
							sessionid = userinfo.getSessionId();
							GameCommJNI.toMessageUI(GameCommJNI.UI_STATE_LOGIN);
							break;
						case -18006:
							GameCommJNI.toMessageUI(GameCommJNI.UI_STATE_BACKGAME);
							break;
						case -102:
							GameCommJNI.toMessageUI(GameCommJNI.UI_STATE_BACKGAME);
							break;
						case -12:
							GameCommJNI.toMessageUI(GameCommJNI.UI_STATE_BACKGAME);
							break;
						default:	
							GameCommJNI.toMessageUI(GameCommJNI.UI_STATE_BACKGAME);
							break;
						}
					}
				});
	}

	public static String getSDKID() {
		return sdkid;
	}

	public static String getSessionID() {
		return sessionid;
	}

	public static void paymentinfo(String info) {
		payInfo = info;
		toMessageUI(SDK_STATE_PAY);
	}

	public static void pay() {
		// payInfo: "<MiBi amount>,<cp user info>"
		String[] info = payInfo.split(",");
		// payInfo needs a comma and an integer first field. For example, "60,abc" gives 60 MiBi
		// and the user info "abc". Anything else throws here, because this code runs before the
		// try.
		MiBuyInfoOnline miBuyInfoOnline = new MiBuyInfoOnline();
		// Each call makes a new random order id, so a retry creates a separate order.
		miBuyInfoOnline.setCpOrderId(UUID.randomUUID().toString());
		miBuyInfoOnline.setCpUserInfo(info[1]);
		int payNum = Integer.parseInt(info[0]);
		miBuyInfoOnline.setMiBi(payNum);

		// playerInfo must have at least seven comma-separated fields. The default "" splits into
		// one field, so reading index 1 throws, the catch prints the trace and no payment starts.
		String[] player_info = playerInfo.split(",");
		
		try {
			Bundle mBundle=new Bundle();  
	        mBundle.putString("balance", player_info[0]);  
	        mBundle.putString("vip", player_info[1]);
	        mBundle.putString("lv", player_info[2]);
	        mBundle.putString("partyName", player_info[3]);
	        mBundle.putString("roleName", player_info[4]);
	        mBundle.putString("roleId", player_info[5]);
	        mBundle.putString("serverName", player_info[6]);
			MiCommplatform.getInstance().miUniPayOnline((Activity) context,
					miBuyInfoOnline, mBundle, new OnPayProcessListener() {

						@Override
						public void finishPayProcess(int code) {
							// Each listed code shows its own toast; any other code shows nothing.
							switch (code) {
							case -18003:
								// 支付失败
								Toast.makeText(context, "购买失败",
										Toast.LENGTH_LONG).show();
								break;
							case -18004:
							case -12:
								Toast.makeText(context, "取消购买",
										Toast.LENGTH_LONG).show();
								break;
							case 0:
								Toast.makeText(context, "购买成功",
										Toast.LENGTH_SHORT).show();
								break;
							case -102:
								Toast.makeText(context, "您还没有登陆，请先登陆",
										Toast.LENGTH_LONG).show();
								break;
							case -18006:
								// 正在执行
								Toast.makeText(context, "正在执行，不要重复操作",
										Toast.LENGTH_LONG).show();
								break;
							default:
								break;
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void sdkPause() {
	}

	public static void sdkResume() {
	}

	public static void sdkDestroy() {
	}

	public static void sdkExit() {
	}

	/**
	 * Stores the player string used by pay, so call it before paymentinfo.
	 */
	public static void submitExtendData(String info) {
		playerInfo=info;

	}

	public static void ucSdkEnterUserCenter() {


	}

	/**
	 * Hands the state to payHandler, so the work runs on its thread rather than on the caller's.
	 */
	public static void toMessageUI(int state) {
		payHandler.sendEmptyMessage(state);
	}
}
