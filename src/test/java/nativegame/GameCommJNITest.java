package nativegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.os.Vibrator;

import com.lanrodex.comm.GameCommJNI;
import com.lanrodex.mi.GameActivity;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.velnelin.SDKPay;

@RunWith(RobolectricTestRunner.class)
public class GameCommJNITest {
	private ActivityController<GameActivity> controller;
	private GameActivity activity;

	@Before
	public void start() {
		SDKPay.isInit = false; // a new process: the SDK is not yet initialised
		// The recorded native calls live in a static list that outlasts each test, so it is
		// emptied before the activity starts.
		ShadowGameCommJNI.calls.clear();
		// setup() takes the activity through create, start and resume, so the bridge and the SDK
		// already hold it when a test begins.
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		activity = controller.get();
	}

	@Test
	public void startInitialisesTheSdkWithoutLogin() {
		// Init logs the app type and orientation it was given; exactly one entry means the
		// activity initialised the SDK once.
		assertEquals(Arrays.asList("Init online horizontal"), log("MiCommplatform"));
		assertTrue(SDKPay.isInit);
		idle();
		// No native call arrives even after the looper drains, so starting the activity alone does
		// not sign in.
		assertTrue(ShadowGameCommJNI.calls.isEmpty());
	}

	@Test
	public void memoryAndStorage() throws Exception {
		// The first line of /proc/meminfo gives the total in kB; dropping every non-digit leaves
		// that number, and dividing by 1024 gives the MB the bridge should report.
		String memTotal = Files.readAllLines(Paths.get("/proc/meminfo")).get(0).replaceAll("\\D", "");
		assertEquals(Long.parseLong(memTotal) / 1024, GameCommJNI.getTotalMemory());
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		// This is 300 MB in bytes, which the bridge must report back as 300.
		info.availMem = 300L * 1024 * 1024;
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
		assertEquals(300, GameCommJNI.getAvailableMemory());
		// Robolectric's StatFs shadow uses 4096-byte blocks, so 25600 available blocks are 100 MB
		// on external storage and 12800 are 50 MB on the data partition.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 50000, 25600, 25600);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 50000, 12800, 12800);
		assertEquals(100, GameCommJNI.getAvailableSpare(true));
		assertEquals(50, GameCommJNI.getAvailableSpare(false));
		// The field keeps the result of the latest call, here the data partition's 50.
		assertEquals(50, GameCommJNI.availableSpare);
	}

	@Test
	public void versionFromTheManifestElseFallback() {
		assertEquals("1.2.0", GameCommJNI.getVersionName());
		assertEquals(3, GameCommJNI.getVersionCode());
		// With the app's own package gone, the bridge falls back to version 1.0.0, code 1.
		shadowOf(activity.getPackageManager()).removePackage(activity.getPackageName());
		assertEquals("1.0.0", GameCommJNI.getVersionName());
		assertEquals(1, GameCommJNI.getVersionCode());
	}

	@Test
	public void manifestMetaDataTrimmedElseDefault() {
		// A key present in the manifest's meta-data returns its value; a missing one returns the
		// default that was passed in.
		assertEquals("Xiaomi", GameCommJNI.getManifestInfo("UMENG_CHANNEL", "none"));
		assertEquals("none", GameCommJNI.getManifestInfo("NO_SUCH_KEY", "none"));
	}

	@Test
	public void clockPaddedAndLanguage() {
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		GameCommJNI.init(activity);
		// This is 9 h 5 min 7 s after the epoch, 32707 s, which in UTC must print zero-padded as
		// 09:05:07.
		SystemClock.setCurrentTimeMillis(((9 * 60 + 5) * 60 + 7) * 1000L);
		assertEquals("09:05:07", GameCommJNI.getTime());
		SystemClock.setCurrentTimeMillis(((23 * 60 + 45) * 60 + 10) * 1000L);
		assertEquals("23:45:10", GameCommJNI.getTime());
		Locale.setDefault(Locale.CHINA);
		assertEquals("zh", GameCommJNI.getCurrentLanguage());
	}

	@Test
	public void network() {
		// Robolectric starts with an active connection that is not Wi-Fi, so the device is online
		// without Wi-Fi until setWifi runs.
		assertTrue(GameCommJNI.isConnect());
		assertFalse(GameCommJNI.isWifiConnect());
		setWifi(true);
		assertTrue(GameCommJNI.isWifiConnect());
		// No active network at all means offline, whatever the Wi-Fi entry says.
		shadowOf(connectivity()).setActiveNetworkInfo(null);
		assertFalse(GameCommJNI.isConnect());
	}

	@Test
	public void openPageInTheStockBrowser() {
		// By default the url goes to the stock browser's activity by explicit component.
		GameCommJNI.contenturl("http://localhost/news");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://localhost/news", intent.getDataString());
		assertEquals("com.android.browser.BrowserActivity", intent.getComponent().getClassName());

		// A device without the stock browser: any browser that can view the url opens it.
		shadowOf(activity.getApplication()).checkActivities(true);
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "org.example.browser";
		browser.activityInfo.name = "org.example.browser.Main";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost/news")), browser);
		GameCommJNI.contenturl("http://localhost/news");
		intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("http://localhost/news", intent.getDataString());
		assertNull(intent.getComponent());
	}

	@Test
	public void installPackage() {
		// The path becomes a file: uri carrying the package-archive MIME type.
		GameCommJNI.installApk("/sdcard/game.apk");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("file:///sdcard/game.apk", intent.getDataString());
		assertEquals("application/vnd.android.package-archive", intent.getType());
	}

	@Test
	public void resourceUpdateDialog() {
		// 2000000 bytes are about 1.907 MB, which the resource dialog shows as 1.9; off Wi-Fi the
		// message also recommends WLAN.
		GameCommJNI.toUpdateRes("2000000");
		AlertDialog dialog = dialog("有内容需要更新");
		assertTrue(message(dialog).startsWith("更新资源(1.9MB),推荐使用WLAN下载"));
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		// Confirming the resource update calls exactly one native, nativeBeginUpdate.
		assertEquals(Arrays.asList("nativeBeginUpdate"), ShadowGameCommJNI.calls);
		setWifi(true);
		GameCommJNI.toUpdateRes("2000000");
		AlertDialog onWifi = dialog("有内容需要更新");
		assertEquals("更新资源(1.9MB)", message(onWifi));
		// On Wi-Fi the message is only the size, and declining ends the game.
		assertTerminates(() -> click(onWifi, DialogInterface.BUTTON_NEGATIVE));
	}

	@Test
	public void packageUpdateDialog() {
		GameCommJNI.toUpdateApk("500000");
		// 500000 bytes are about 0.477 MB, which the package dialog shows with two decimals and no
		// leading zero as .48; 2000000 bytes show as 1.91.
		assertTrue(message(dialog("有新游戏包需要更新")).startsWith("更新游戏包(.48MB),推荐使用WLAN下载"));
		setWifi(true);
		GameCommJNI.toUpdateApk("2000000");
		AlertDialog dialog = dialog("有新游戏包需要更新");
		assertEquals("更新游戏包(1.91MB)", message(dialog));
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("nativeBeginUpdateApk"), ShadowGameCommJNI.calls);
		GameCommJNI.toUpdateApk("2000000");
		// Declining the package update ends the process as well, while accepting it had started
		// nativeBeginUpdateApk.
		assertTerminates(() -> click(dialog("有新游戏包需要更新"), DialogInterface.BUTTON_NEGATIVE));
	}

	@Test
	public void exit() {
		GameCommJNI.toExitDialog();
		// The negative button of the exit dialog cancels, and the process stays alive.
		click(dialog("退出"), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		GameCommJNI.toExitDialog();
		assertTerminates(() -> click(dialog("退出"), DialogInterface.BUTTON_POSITIVE));
		// The kill record is cleared, so the direct totalExitGame call has to kill the process on
		// its own.
		ShadowProcess.clearKilledProcesses();
		assertTerminates(GameCommJNI::totalExitGame);
	}

	@Test
	public void channelLogin() {
		GameCommJNI.channelSdkInit();
		idle();
		assertEquals(Arrays.asList("nativeLoginGame"), ShadowGameCommJNI.calls);
		String uid = GameCommJNI.getSDKID();
		String session = GameCommJNI.getSessionID();
		assertTrue(uid.matches("\\d+"));
		assertFalse(session.isEmpty());
		MiCommplatform.getInstance().loginCode = -18006;
		GameCommJNI.channelSdkInit();
		idle();
		assertEquals(Arrays.asList("nativeLoginGame", "nativeBackGame"), ShadowGameCommJNI.calls);
		assertEquals(uid, GameCommJNI.getSDKID());
		assertEquals(session, GameCommJNI.getSessionID());
	}

	@Test
	public void payment() {
		// These are seven comma-separated player fields; the fifth, hero, later appears as the
		// role name in the SDK's log.
		GameCommJNI.submitExtendData("100,1,10,party,hero,7,server1");
		GameCommJNI.paymentInfo("6,hero-order");
		idle();
		assertEquals("您还没有登陆，请先登陆", ShadowToast.getTextOfLatestToast());
		GameCommJNI.channelSdkInit();
		idle();
		// Each SDK result code is paired with the toast the bridge must show; -18004 and -12 both
		// mean cancelled.
		String[][] answers = { { "-18003", "购买失败" }, { "-18004", "取消购买" }, { "-12", "取消购买" },
				{ "0", "购买成功" }, { "-18006", "正在执行，不要重复操作" } };
		for (String[] answer : answers) {
			MiCommplatform.getInstance().payCode = Integer.parseInt(answer[0]);
			GameCommJNI.paymentInfo("6,hero-order");
			idle();
			assertEquals(answer[1], ShadowToast.getTextOfLatestToast());
		}
		List<String> orders = log("MiCommplatform").stream().filter(m -> m.startsWith("miUniPayOnline"))
				.map(m -> m.split(" ")[1]).distinct().collect(Collectors.toList());
		// Every payment call sent a distinct order id: the five in the loop plus the one made
		// before login.
		assertEquals(answers.length + 1, orders.size());
		// The first order carries 6 as the amount and hero-order as the user info, both taken from
		// paymentInfo's two fields.
		assertTrue(log("MiCommplatform").contains("miUniPayOnline " + orders.get(0) + " 6 hero-order hero"));
	}

	@Test
	public void paymentSkippedWithoutSevenPlayerFields() {
		GameCommJNI.channelSdkInit();
		idle();
		// With only six fields the bridge skips payment, so no toast appears and the SDK logs
		// nothing but Init.
		GameCommJNI.submitExtendData("100,1,10,party,hero,7");
		GameCommJNI.paymentInfo("6,hero-order");
		idle();
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Init online horizontal"), log("MiCommplatform"));
	}

	@Test
	public void analytics() {
		GameCommJNI.clickAgentOnEvent("level", "1-1");
		// With a count, the count is logged after the label.
		GameCommJNI.clickAgentOnEvent("level", "1-2", 3);
		assertEquals(Arrays.asList("onEvent level 1-1", "onEvent level 1-2 3"), log("MobclickAgent"));
	}

	@Test
	public void vibration() {
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		// The first value of the pattern, 200 ms, is the duration the vibrator receives.
		GameCommJNI.Vibrate("200,100");
		assertEquals(200, shadowOf(vibrator).getMilliseconds());
		assertTrue(shadowOf(vibrator).isVibrating());
		GameCommJNI.cancelVibrate();
		assertFalse(shadowOf(vibrator).isVibrating());
	}

	@Test
	public void gameMessages() {
		// The ids are expected to map, in order, to the login, back, restart and game-end natives.
		for (int id : new int[] { 6, 7, 8, 11 }) {
			GameCommJNI.toMessageUI(id);
		}
		idle();
		assertEquals(Arrays.asList("nativeLoginGame", "nativeBackGame", "nativeRestartLand", "nativeGameEnd"),
				ShadowGameCommJNI.calls);
	}

	@Test
	public void channelHooksReachTheEmptySdk() {
		GameCommJNI.toSdkExit();
		GameCommJNI.ucSdkEnterUserCenter();
		// These lifecycle steps reach the SDK's pause, resume and destroy hooks; none of them, and
		// neither the exit nor the user-centre hook, may call a native or kill the process.
		controller.pause().resume().pause().stop().destroy();
		idle();
		assertTrue(ShadowGameCommJNI.calls.isEmpty());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> log(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
	}

	private ConnectivityManager connectivity() {
		return (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	private void setWifi(boolean connected) {
		// Builds a Wi-Fi NetworkInfo that is available and either connected or disconnected as
		// asked, and registers it for TYPE_WIFI.
		shadowOf(connectivity()).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(null,
				ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	private static AlertDialog dialog(String title) {
		idle();
		// The newest alert dialog should be the one the bridge just raised; the title check guards
		// against reading an older one.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		return dialog;
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	private static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idle();
	}

	/** Runs what should end the process, with System.exit trapped, after the analytics session closed. */
	private static void assertTerminates(Runnable run) {
		// All permission checks pass so this manager can be installed and removed; only exit is
		// refused, which turns System.exit into an exception the test catches instead of ending
		// the JVM.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			run.run();
			fail("the process was not ended");
		} catch (SecurityException expected) {
			// The exit status must be 0.
			assertEquals("exit 0", expected.getMessage());
		} finally {
			// The manager is removed in every case, so later tests run without it.
			System.setSecurityManager(null);
		}
		// Besides System.exit, the process kill and the analytics onKillProcess call must both
		// have happened.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertTrue(log("MobclickAgent").contains("onKillProcess"));
	}
}
