/*
 * Exposes static helpers and an update/exit dialog flow for a native game engine on Android. They
 * cover device info (memory, storage, version, network, time, language, manifest metadata),
 * opening a URL or APK, analytics events through MobclickAgent, and calls to the SDKPay channel
 * SDK. init must run first, because nearly every method reads the shared static context and
 * getTime also needs mTime. Requests that need UI post a message id to myHandler, which later
 * shows an update or exit dialog or calls one of the native callbacks declared near the end. Size
 * strings are stored in static fields before posting so the handler can read them when it runs.
 * Dialog buttons either start a native update or end the process through terminateProcess.
 */
package com.lanrodex.comm;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.os.Vibrator;
import android.text.format.Time;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Locale;

import org.velnelin.SDKPay;

public class GameCommJNI {
			/**
			 * Shared by almost every method and null until init runs, so earlier calls throw
			 * NullPointerException.
			 */
			public static Context context;
			public static boolean isRun = false;
			private static Time mTime;
			private static String packageName;
			/**
			 * Last free-space figure from getAvailableSpare, in whole megabytes.
			 */
			public static long availableSpare = 0;
			public static String resPath = "";
			public static String updateSize = ""; //更新的资源的大小
			public static String updateApkSize = ""; //更新的ApK的大小
			
			/**
			 * These ids travel as Message.what to myHandler, whose switch picks the dialog or
			 * native call for each one.
			 */
			public static final int UI_STATE_UPDATE = 1;
			public static final int UI_STATE_EXIT = 2;
			public static final int UI_STATE_SMS = 3;
			public static final int UI_STATE_UPDATERES = 4;
			public static final int UI_STATE_RESNO = 5;
			public static final int UI_STATE_LOGIN = 6;
			public static final int UI_STATE_BACKGAME = 7;
			public static final int UI_STATE_RESTARTLAND = 8;
			public static final int UI_STATE_UPDATEAPK = 9;
			public static final int UI_STATE_SDKEXIT = 10;
			public static final int UI_STATE_EXITGAME = 11;
			

			public static boolean isUpdateApk = false; //是否更新游戏包
			

			/**
			 * Call before any other method; getTime reuses the Time object created here instead of
			 * allocating one per call.
			 */
			public static void init(Context _c){
				context = _c;
				mTime = new Time();
			} 

			
			public static void installApk(String filePath) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.parse("file://"+ filePath);
				intent.setDataAndType(uri, "application/vnd.android.package-archive");
				context.startActivity(intent);
			}
			
			/**
			 * Reads only the first line of /proc/meminfo, which normally looks like "MemTotal:
			 * 2048000 kB". The text between the first ':' and the first 'k' is parsed as kilobytes
			 * and divided by 1024, so that line gives 2000 MB. If the read fails, content stays
			 * null and the indexOf call below throws NullPointerException.
			 */
			public static long getTotalMemory() { 
				long totalRam = 0; 
				int begin = 0, end = 0; 
				String path = "/proc/meminfo"; 
				String content = null; 
				BufferedReader br = null; 
				try { 
				    br = new BufferedReader(new FileReader(path), 8); 
				    String line; 
				    if ((line = br.readLine()) != null) {
				        content = line;
				    } 
				} catch (FileNotFoundException e) { 
				    e.printStackTrace(); 
				} catch (IOException e) { 
				    e.printStackTrace(); 
				} finally { 
				    if (br != null) { 
				        try { 
				          br.close(); 
				        } catch (IOException e) {
				          e.printStackTrace(); 
				        } 
				    } 
				} 

				// beginIndex 
				begin = content.indexOf(':'); 
				// endIndex 
				end = content.indexOf('k'); 
				// 截取字符串消息，转换成long类型的RAM 
				content = content.substring(begin + 1, end).trim(); 
				totalRam = Integer.parseInt(content); 
				totalRam=totalRam/1024;	
				Log.d("cocos2d-x debug info", "全部内存："+totalRam);
				return totalRam; 
				}

			/**
			 * 获取可用内存
			 */
			public static long getAvailableMemory() {
				// availMem is in bytes; the two integer divisions truncate to whole megabytes, so
				// 1,610,612,736 bytes gives 1536.
				ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
				am.getMemoryInfo(mi);
				long availableMemory =mi.availMem / 1024 / 1024;
				Log.d("cocos2d-x debug info", "可用内存："+availableMemory);
				return availableMemory;
			}
			
			/**
			 * Free space is available blocks times block size, truncated to whole MB. For example,
			 * 250,000 blocks of 4096 bytes is 1,024,000,000 bytes, which gives 976. The result is
			 * also kept in availableSpare.
			 */
			public static int getAvailableSpare(boolean isSDcard){
				if(isSDcard){
					String sdcard = Environment.getExternalStorageDirectory().getPath();
					StatFs statFs = new StatFs(sdcard);
					long blockSize = statFs.getBlockSize();
					long blocks = statFs.getAvailableBlocks();
					availableSpare = (blocks*blockSize)/(1024*1024);
				}else{
					String dataDir = Environment.getDataDirectory().getPath();
					StatFs statFs = new StatFs(dataDir);
					long blockSize = statFs.getBlockSize();
					long blocks = statFs.getAvailableBlocks();
					availableSpare = (blocks*blockSize)/(1024*1024);
				}
				return (int) availableSpare;
			}			
		
			/**
	         * 得到版本号
	         */
	        public static String getVersionName(){
	        	// Any lookup failure or a null PackageInfo yields "1.0.0" instead of an exception.
	        	try{
	        		PackageManager packageManager = context.getPackageManager();
	        		PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
	        		if (packageInfo != null){
	        			return packageInfo.versionName;
	        		}
	        	} catch (Exception e){
	        		return "1.0.0";
	        	}
	        	return "1.0.0";
	        } 
	        
	        /**
	         * Falls back to 1 on the same failures as getVersionName.
	         */
	        public static int getVersionCode(){
	        	try{
	        		PackageManager packageManager = context.getPackageManager();
	        		PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
	        		if (packageInfo != null){
	        			Log.d("cocos2d-x debug info", ""+packageInfo.versionCode );
	        			return packageInfo.versionCode;
	        		}
	        	} catch (Exception e){
	        		return 1;
	        	}
	        	return 1;
	        }
	        
	        /*
	         * 进入SDK个人中心的函数
	         */
	        public static void ucSdkEnterUserCenter(){	        	
	        	SDKPay.ucSdkEnterUserCenter();
	        }
	        
			/**
			 * Builds 24-hour HH:mm:ss with zero padding, so 9:05:07 becomes "09:05:07". Needs
			 * mTime from init.
			 */
			public static String getTime() {
				mTime.setToNow();
				int hour = mTime.hour;
				int minute = mTime.minute;
				int second = mTime.second;
				return (hour > 9 ? hour : "0" + hour) + ":" + (minute > 9 ? minute : "0" + minute) + ":" + (second > 9 ? second : "0" + second);
			}
			
			public static String getManifestInfo(String key, String def) {
		        try {
		           PackageManager packageManager = context.getPackageManager();
		           // Without GET_META_DATA metaData is not filled. A missing key gives def, and so
		           // does any exception, including a null metaData.
		           ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		           String value;
		           if (applicationInfo != null) {
		               value = applicationInfo.metaData.getString(key);
		               if (value != null) {
		                   // Bundle.getString returns null for a key stored as a non-string value
		                   // such as a number, so that case also returns def.
		                   return value.trim();
		               }
		           }
		       } catch (Exception e) {
		           return def;
		       }
		       return def;
			}	
			
			public static String getCurrentLanguage() {
				return Locale.getDefault().getLanguage();
			} 
			 
			/**
			 * Returns true only when an active network exists, reports connected, and its state is
			 * CONNECTED. Any exception is logged and gives false.
			 */
			public static boolean isConnect() {
				try {
					ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
					if (conn != null) {
						NetworkInfo info = conn.getActiveNetworkInfo();
						if (info != null && info.isConnected()) {
							if (info.getState() == NetworkInfo.State.CONNECTED) {
								return true;
							}
						}
					}
				} catch (Exception e) {
					Log.v("error", e.toString());
				}

				return false;
			}
			 
			public static void contenturl (String url) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				// The stock browser is asked for first; if it is absent, any browser opens url.
				intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
				try {
					context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					intent.setComponent(null);
					context.startActivity(intent);
				}
			}
			
			/**
			 * Posting returns at once; the work runs later on the handler's thread, so callers
			 * never wait for a dialog.
			 */
			public static void toMessageUI(int id){
				myHandler.sendEmptyMessage(id);
			}
			
			public static void toUpdateDialog(){
				toMessageUI(UI_STATE_UPDATE);
			}
			
			/**
			 * The size must be set before posting because updateResMessage reads updateSize. It
			 * must be a decimal byte count, since it is parsed as an int.
			 */
			public static void toUpdateRes(String size){
				updateSize = size;
				toMessageUI(UI_STATE_UPDATERES);
			}
			
			/**
			 * Same order as toUpdateRes; updateApkMessage parses updateApkSize as a double byte
			 * count.
			 */
			public static void toUpdateApk(String size){
				updateApkSize = size;
				toMessageUI(UI_STATE_UPDATEAPK);
			}
			
			public static void toResNoDialog(){
				toMessageUI(UI_STATE_RESNO);
			}
			
			public static void toExitDialog(){ // 显示退出窗口
				toMessageUI(UI_STATE_EXIT);
			}
			
			/**
			 * 进入SDK退出的函数
			 */
			public static void toSdkExit(){
				toMessageUI(UI_STATE_SDKEXIT);
			}
			
			/**
			 * 结束游戏
			 */
			public static void totalExitGame(){
				terminateProcess();
			}
			
			public static void sdkExit()
			{
				SDKPay.sdkExit();
			}
			
			/**
			 * Built during class initialization with no Looper argument, so it binds to the Looper
			 * of the thread that first loads this class. That thread must have a Looper, and
			 * showing dialogs requires it to be the UI thread.
			 */
			static Handler myHandler = new Handler() {  
				     @Override
				     public void handleMessage(Message msg) {
				          switch (msg.what) {
				         case UI_STATE_EXIT:
				        	 exitMessage();
				        	 break;
				         case UI_STATE_UPDATERES:
				        	 updateResMessage();
				        	 break;
				         case UI_STATE_LOGIN:
				        	 Log.d("cocos2d-x debug info", "-------GameCommJNI----nativeLoginGame------------");
				        	 nativeLoginGame();
				        	 break;
				         case UI_STATE_BACKGAME:
				        	 Log.d("cocos2d-x debug info", "-------GameCommJNI----nativeBackGame------------");
				        	 nativeBackGame();
				        	 break;
				         case UI_STATE_RESTARTLAND:
				        	 nativeRestartLand();
				        	 break;
				        	 
				         case UI_STATE_UPDATEAPK:
				        	 updateApkMessage();
				        	 break;
				         case UI_STATE_SDKEXIT:
				        	 //联运退出
				        	 sdkExit();
				        	 break;
				         case UI_STATE_EXITGAME:
				        	 nativeGameEnd();
				         default:
				             break;
				         }   
				     }   
				 };
				 
				 
			/**
			 * Converts bytes to MB truncated to two decimals: 5,000,000 bytes is about 4.768,
			 * times 100 truncates to 476, which gives 4.76. The wording depends on whether Wi-Fi
			 * is connected. "Update" starts nativeBeginUpdate and "don't update" kills the
			 * process, so the dialog offers no way to keep playing without the update.
			 */
			private static void updateResMessage() {
				float sizeMB = Integer.parseInt(updateSize)/(float)(1024*1024);
				sizeMB = ((int)(sizeMB * 100))/(float)100;
				String message = "更新资源("+sizeMB+"MB),建议使用wifi进行更新";
				if(isWifiConnect()){
					message = "更新资源("+sizeMB+"MB)";
				}else{
					message = "更新资源("+sizeMB+"MB),推荐使用WLAN下载，检测到您当前WLAN还未打开或连接，是否继续下载？";
				}
						
						Dialog dialog = new AlertDialog.Builder(context).setTitle("有内容需要更新").setMessage(message)
							.setPositiveButton("更新", 
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											nativeBeginUpdate();
										}
									})
							.setNegativeButton("不更新",
					                new DialogInterface.OnClickListener() {
					                    public void onClick(DialogInterface dialog, int which) {
					                         terminateProcess();
					                    }
					                })
							.create();
						dialog.show();
			}
			
			/**
			 * DecimalFormat "#.00" always prints two decimals, rounding half-even. 15,728,640
			 * bytes gives "15.00", while a size under 1 MB has no leading zero, such as ".50".
			 * "Update" starts nativeBeginUpdateApk and "don't update" ends the process.
			 */
			private static void updateApkMessage() {
				double sizeMB = Double.parseDouble(updateApkSize)/(1024*1024);
				sizeMB = sizeMB*100;
				sizeMB = sizeMB/100;
				
				DecimalFormat df = new DecimalFormat("#.00");
				String sizeText = df.format(sizeMB);
				
				isUpdateApk = false;
				String message ="更新游戏包("+sizeText+"MB),建议使用wifi进行更新";
				if(isWifiConnect()){
					message = "更新游戏包("+sizeText+"MB)";
				}else{
					message = "更新游戏包("+sizeText+"MB),推荐使用WLAN下载，检测到您当前WLAN还未打开或连接，是否继续下载？";
				}
						
						Dialog dialog = new AlertDialog.Builder(context).setTitle("有新游戏包需要更新").setMessage(message)
							.setPositiveButton("更新", 
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											nativeBeginUpdateApk();
										}
									})
							.setNegativeButton("不更新",
					                new DialogInterface.OnClickListener() {
					                    public void onClick(DialogInterface dialog, int which) {
					                    	isUpdateApk = false;
					                         terminateProcess();
					                    }
					                })
							.create();
						dialog.show();
			}
			
			/**
			 * The bodies are native; calling any of them before the library that provides them is
			 * loaded throws UnsatisfiedLinkError.
			 */
			private static native void nativeBeginUpdate();
			private static native void nativeBeginUpdateApk();
			public static native void nativeRestartLand(); //重新启动加载
			public static native void nativeLoginGame();
			public static native void nativeBackGame();
			public static native void nativeGameEnd();
			
			/**
			 * 判断wifi是否已连接
			 */
			public static boolean isWifiConnect() {
		        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		        NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		        return (wifi != null && NetworkInfo.State.CONNECTED == wifi.getState());
		    }
			
			/**
			 * Confirm ends the process. The cancel listener is empty because AlertDialog buttons
			 * already dismiss the dialog.
			 */
			public static void exitMessage() {
				Dialog dialog = new AlertDialog.Builder(context).setTitle("退出").setMessage("是否退出游戏？")
				.setPositiveButton("确定", 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								terminateProcess();
							}})
				.setNegativeButton("取消",
		                new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog, int which) {
		                    }
		                })
				.create();
				dialog.show();
			}
					
			/**
			 * 退出游戏client
			 */
			public static void terminateProcess(){
				MobclickAgent.onKillProcess(context); //退出友盟统计
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			}
			
			/**
			 * Pass-through to SDKPay; the result is whatever that SDK returns.
			 */
			public static String getSDKID(){//获得sdk上的ID
				return SDKPay.getSDKID();
			}
			
			public static String getSessionID(){
				return SDKPay.getSessionID();
			}
			
			public static void channelSdkInit(){
				Log.d("cocos2d-x debug info", "-------GameCommJNI----channelSdkInit------------");
				SDKPay.ucSdkInit();
			}
	        
			public static void paymentInfo(String info){
				SDKPay.paymentinfo(info);
			}
			
			/**
			 * 统计平台 友盟
			 */
			public static void clickAgentOnEvent(String event_id,String label){
				MobclickAgent.onEvent(context,event_id,label);
			}
			
			/**
			 * 统计平台 友盟 新增一个参数
			 */
			public static void clickAgentOnEvent(String event_id,String label,int num){
				MobclickAgent.onEvent(context,event_id,label,num);
			}
			
			//关卡等上报
			public static void submitExtendData(String info){
				SDKPay.submitExtendData(info);
			}
			
			//震动的方法
			public static void Vibrate( String vibratorTime )
			{
				Vibrator vib = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
				int milliseconds = Integer.parseInt( (vibratorTime.split(","))[0]  );
				vib.vibrate( milliseconds );
			}
			
			//取消震动
			public static void cancelVibrate( )
			{
				// Stops any vibration currently running, including one started by Vibrate.
				Vibrator v = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
				v.cancel();
			}
}
