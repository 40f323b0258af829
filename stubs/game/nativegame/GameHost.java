/*
 * The start run, standing in for the native game's part (not rebuilt here): it launches the
 * activity, calls the bridge once each as the game does, and prints what comes back.
 * Run it with: mvn -q test -Dtest=GameHost
 */
package nativegame;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;

import com.lanrodex.comm.GameCommJNI;
import com.lanrodex.mi.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Launches GameActivity under Robolectric and calls each bridge method once in turn, printing the
 * results. It idles the main looper after channel init and after payment so that posted work runs
 * before the toast, vibration time and recorded native calls are read back.
 */
@RunWith(RobolectricTestRunner.class)
public class GameHost {

	@Test
	public void start() {
		ShadowLog.stream = System.out;
		GameActivity activity = Robolectric.setupActivity(GameActivity.class);
		print("version", GameCommJNI.getVersionName() + " (" + GameCommJNI.getVersionCode() + ")");
		print("memory MB", GameCommJNI.getTotalMemory() + " total, " + GameCommJNI.getAvailableMemory() + " available");
		print("free MB", GameCommJNI.getAvailableSpare(true) + " external, " + GameCommJNI.getAvailableSpare(false) + " data");
		print("time", GameCommJNI.getTime());
		print("language", GameCommJNI.getCurrentLanguage());
		print("network", GameCommJNI.isConnect() + ", Wi-Fi " + GameCommJNI.isWifiConnect());
		print("UMENG_CHANNEL", GameCommJNI.getManifestInfo("UMENG_CHANNEL", "none"));
		GameCommJNI.channelSdkInit();
		idle();
		print("login", GameCommJNI.getSDKID() + " " + GameCommJNI.getSessionID());
		GameCommJNI.submitExtendData("100,1,10,party,hero,7,server1");
		GameCommJNI.paymentInfo("6,hero-order");
		idle();
		print("toast", ShadowToast.getTextOfLatestToast());
		GameCommJNI.clickAgentOnEvent("level", "1-1");
		GameCommJNI.Vibrate("200,100");
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		print("vibrated ms", shadowOf(vibrator).getMilliseconds());
		print("native calls", ShadowGameCommJNI.calls);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void print(String what, Object value) {
		System.out.println(what + ": " + value);
	}
}
