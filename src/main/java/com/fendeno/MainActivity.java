/*
 * Bridges a Unity game to the charging SDKs, the Xiaomi login, and Umeng analytics. Unity calls
 * the public methods, and settings flow back through UnitySendMessage, mostly to the
 * "PlatformSetting" object. onCreate loads About.config, stores the activity in static fields, and
 * schedules the delayed SDK setup and Mi login. Pay records which Unity object and method should
 * receive the result, then hands the pay code to PaymentCtl. buySuccess and buyFaid report to that
 * stored target. The lifecycle overrides forward each event to Ed_Sdk, and onPause and onResume
 * also forward it to UMGameAgent.
 */
package com.fendeno;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.JiFei.Ed_Sdk;
import com.JiFei.SDKControler;
import com.LCSDK.PaymentCtl;
import com.ed.SDK_Mi;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class MainActivity extends UnityPlayerActivity {
	private static final String TAG = "Unity";

	/**
	 * Set in onCreate and read by the static helpers such as isOnline, buySuccess and buyFaid, so
	 * those need onCreate to have run.
	 */
	private static Activity mActivity;
	private static Context mContext;
	private static String APPID = "";
	private static String APPKEY = "";
	private static String LEASE_PAYCODE = "";

	/**
	 * Target GameObject and method for the payment result; Pay stores them and buySuccess and
	 * buyFaid use them, and both stay empty until Pay has run once.
	 */
	public static String UnityGameObjectName = "";
	public static String unityRecallNameString = "";

	/**
	 * Holds About.config values still in the Latin-1 form that Properties.load produces;
	 * OnAboutInfo converts them to UTF-8 for display.
	 */
	private Map<String, String> AboutInfoMap = new HashMap<String, String>();

	protected void onCreate(Bundle savedInstanceState) {

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		super.onCreate(savedInstanceState);
		
		mContext = MainActivity.this;
		mActivity = MainActivity.this;

		// 读取关于信息 (UTF-8 file, read as Latin-1 like Mi.config)
		Properties about = new Properties();
		// A missing About.config is only printed; the map then stays empty, and its lookups in
		// OnAboutInfo return null.
		try {
			about.load(getAssets().open("About.config"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		for (String key : about.stringPropertyNames()) {
			AboutInfoMap.put(key, about.getProperty(key));
		}
		UnityPlayer.UnitySendMessage("PlatformSetting", "SetTelephoneNumber",
				"4000000000");

		// 延迟初始化计费SDK并调用小米登录
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// Runs on the main thread 2000 ms after onCreate. The charging SDK is set up
				// first, then the Mi login starts.
				LCSDKinit(mActivity, mContext);
				SDK_Mi.getInstance();
				SDK_Mi.login(mActivity);
			}
		
		}, 2000);

		onSDKExitorGameExit();
		// 初始化统计器
		UMGameAgent.init(this);

	}

	private void LCSDKinit(Activity activity, Context mcontext) {
		// SDKControler is created before PaymentCtl is initialized with the same activity.
		SDKControler.onCreate(activity);
		PaymentCtl.initFunction(activity, mcontext);
	}

	/**
	 * unity调用 判断C包是否主动掉落
	 * 
	 * @param isDropC
	 */
	public static void setIsDropC(int isDropC) {
		// Only 1 sends "true", and any other value sends "false". setIsView, setIsDrop and
		// setIsDropB follow the same rule.
		if (isDropC == 1) {
			Log.v("EDLOG", "C 包掉落");
			UnityPlayer.UnitySendMessage("PlatformSetting", "SetCTypeBagState",
					"true");
		} else {
			Log.v("EDLOG", "C 包不掉落");
			UnityPlayer.UnitySendMessage("PlatformSetting", "SetCTypeBagState",
					"false");
		}
	}

	/**
	 * unity调用 判断是否播放指引动画
	 * 
	 * @param isView
	 */
	public static void setIsView(int isView) {
		if (isView == 1) {
			UnityPlayer.UnitySendMessage("PlatformSetting",
					"SetPlayFingerGuideState", "true");
		} else {
			UnityPlayer.UnitySendMessage("PlatformSetting",
					"SetPlayFingerGuideState", "false");
		}
	}


	/**
	 * unity调用 该方法返回json格式
	 */
	public String GetPhoneInfoJsonData() {
		// Returns the JSON text on success, or the literal "404" if any step throws, for example
		// when the manifest has no meta-data and info.metaData is null.
		String result = "";
		try {
			JSONObject json = new JSONObject();

			TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			String IMEI = tm.getDeviceId();
			String IMSI = tm.getSubscriberId();
			WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
			String MAC = wifi.getConnectionInfo().getMacAddress();
			json.put("MAC", MAC);
			
			// IMEI falls back first to the MAC address, then to ANDROID_ID, so the "IMEI" field
			// holds the first non-empty value; MAC is also written under its own key.
			if (TextUtils.isEmpty(IMEI)) {
				IMEI = MAC;
			}
			// MAC也为空时使用ANDROID_ID
			if (TextUtils.isEmpty(IMEI)) {
				IMEI = Settings.Secure.getString(mContext.getContentResolver(),
						Settings.Secure.ANDROID_ID);
			}
			

			// 写入IMEI值和IMSI值
			json.put("IMEI", IMEI);
			json.put("IMSI", IMSI);

			// 获取包名对应的清单文件中的版本码
			PackageManager pm = this.getPackageManager();
			PackageInfo pinfo = pm.getPackageInfo(this.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
			String versionCode = pinfo.versionCode + "";
			json.put("versionCode", versionCode);

			// 从清单文件的meta-data获取渠道值
			ApplicationInfo info = this.getPackageManager().getApplicationInfo(
					this.getPackageName(), PackageManager.GET_META_DATA);
			// getInt returns 0 when channelId is absent or not an integer, whereas a missing
			// meta-data bundle throws and produces the "404" result.
			int channelid = info.metaData.getInt("channelId");
			json.put("channelid", channelid);
			Log.v(TAG, json.toString());

			// 输出上述获取到的全部的手机上的硬件信息
			Log.v(TAG, "IMEI  " + IMEI + "\nIMSI  " + IMSI + "\nversionCode  "
					+ versionCode + "\nchannelid  " + channelid + "\nMAC  "
					+ MAC + "\n");
			result = json.toString();
		} catch (Exception e) {
			e.printStackTrace();
			result = "404";
			Log.v(TAG, "end");
		}
		return result;
	}

	/**
	 * unity调用 判断A包是否主动掉落
	 * 
	 * @param isDrop
	 */
	public static void setIsDrop(int isDrop) {
		if (isDrop == 1) {
			Log.v("EDLOG", "A 包掉落");
			UnityPlayer.UnitySendMessage("PlatformSetting", "SetATypeBagState",
					"true");
		} else {
			Log.v("edlog", "A 包不掉落");
			UnityPlayer.UnitySendMessage("PlatformSetting", "SetATypeBagState",
					"false");
		}
	}

	/**
	 * unity调用 判断B包是否主动掉落
	 * 
	 * @param isDropB
	 */
	public static void setIsDropB(int isDropB) {
		if (isDropB == 1) {
			Log.v("EDLOG", "B 包掉落");
			UnityPlayer.UnitySendMessage("PlatformSetting", "SetBTypeBagState",
					"true");
		} else {
			Log.v("edlog", "B 包不掉落");
			UnityPlayer.UnitySendMessage("PlatformSetting", "SetBTypeBagState",
					"false");
		}
	}

	/**
	 * unity调用 开始记录关卡
	 * 
	 * @param level
	 *            关卡开始
	 */
	public void StartLevel(String level) {
		Log.e("EDLOG", "startlev log"+level);
		UMGameAgent.startLevel(level);
	}

	/**
	 * unity调用 完成关卡
	 * 
	 * @param level
	 *            关卡结束
	 */
	public void FinishLevel(String level) {
		Log.e("EDLOG", "Finishlev log"+level);
		UMGameAgent.finishLevel(level);
	}

	/**
	 * unity调用 失败关卡
	 * 
	 * @param level
	 *            关卡结束
	 */
	public void FailLevel(String level) {
		Log.e("EDLOG", "Faillev log"+level);
		UMGameAgent.failLevel(level);
	}

	/**
	 * unity调用 上传支付打点信息
	 * 
	 * @param price
	 *            现金钱数
	 * @param coin
	 *            虚拟币数
	 * @param source
	 *            支付来源
	 */
	public void PayEvent(float price, float coin, int source) {
		Log.e(TAG, "PayEvent " + price);
		UMGameAgent.pay(price, coin, source);
	}

	/**
	 * unity调用，会接收 GameObject name recallname 和需要获取的道具编号，然后调用计费下单方法
	 * 
	 * @param paycode_index
	 * @param gameobj_name
	 * @param recall_name
	 */
	public void Pay(int paycode_index, String gameobj_name, String recall_name) {
		// These are shared statics, so a second Pay before the first result arrives sends that
		// earlier result to the newer target.
		UnityGameObjectName = gameobj_name;
		unityRecallNameString = recall_name;

		// The index reaches PaymentCtl as its decimal string, e.g. 7 becomes "7".
		String payCodeStr = String.valueOf(paycode_index);

		Log.v("edlog", "paycode_index is  " + paycode_index);

		PaymentCtl.order(payCodeStr);
	}

	/**
	 * 支付的回调方法
	 */
	public static void buySuccess() {
		// Sends "Success" to the object and method stored by the latest Pay call; the toast uses
		// the activity stored in onCreate.
		UnityPlayer.UnitySendMessage(UnityGameObjectName,
				unityRecallNameString, "Success");
		Toast.makeText(mActivity, "获取成功", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 支付的回调方法
	 */
	public static void buyFaid() {
		UnityPlayer.UnitySendMessage(UnityGameObjectName,
				unityRecallNameString, "Fail");
		Toast.makeText(mActivity, "获取失败", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 仅输出初始化日志
	 */
	public void JustInit() {
		Log.v(TAG, "JustInit");
	}

	/**
	 * 将SDK退出改成游戏退出
	 */
	private void onSDKExitorGameExit() {
		// Sends channel type "1" to Unity; onCreate calls this once, right after scheduling the
		// SDK setup.
		UnityPlayer.UnitySendMessage("PlatformSetting", "SetChannelType", "1");

	}

	/**
	 * 退出游戏
	 */
	public void OnExitGame() {
		Ed_Sdk.exitGame(mActivity);
	}

	private void ExitDemo() {
		Log.v(TAG, "OnGameExit");
		// Builds the dialog on the UI thread. Confirming dismisses it and finishes this activity,
		// while cancelling only dismisses it.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("温馨提示");
				builder.setMessage("确认要退出游戏吗？");
				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								dialog.dismiss();
								MainActivity.this.finish();
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								dialog.dismiss();
							}
						});
				builder.show();
			}

		});
	}

	public void OnMoreGame() {
		Log.v(TAG, "OnMoreGame");
	}

	public void OnAboutInfo() {

		Log.v(TAG, "OnAboutInfo");
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				String AppName = "";
				String DevelopCompanyName = "";
				String PublishCompanyName = "";

				try {
					// Properties.load decodes the file as ISO-8859-1, so encoding back with
					// ISO-8859-1 restores the file's bytes, which are then decoded as UTF-8. A
					// missing key makes get return null, and the resulting NullPointerException is
					// not caught here.
					AppName = new String(
							AboutInfoMap.get("app_name")
									.getBytes("ISO-8859-1"), "utf-8");
					DevelopCompanyName = new String(
							AboutInfoMap
									.get("develop_company_name")
									.getBytes("ISO-8859-1"), "utf-8");
					PublishCompanyName = new String(
							AboutInfoMap
									.get("publish_company_name")
									.getBytes("ISO-8859-1"), "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				// tele_number and version_name are shown without the UTF-8 conversion, and a
				// missing one appears as the text "null".
				new AlertDialog.Builder(mContext)
						.setTitle("关于信息")
						// 设置标题
						.setItems(
								new String[] { "游戏名称："+AppName,
										"开发商："+DevelopCompanyName,
										"发行商："+PublishCompanyName,
										"客服电话："+AboutInfoMap
												.get("tele_number"),
										"版本号："+AboutInfoMap
												.get("version_name") }, null)
						.setNegativeButton("确定", null).show(); // 显示对话框
			}

		});
	}

	/**
	 * 延迟设置商店渠道号
	 */

	public static void setProvidersType(final int cardType) {
		// new Handler() binds to the calling thread's Looper, so this needs a thread that has one;
		// the message to Unity is sent two seconds later.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// 设置商店渠道号
				String shopType = "0";
				// 1 gives "0", 2 gives "2", 3 gives "1", and any other value keeps "0"; case 3
				// falls into default, which only breaks.
				switch (cardType) {
				case 1:
					shopType = "0";
					break;
				case 2:
					shopType = "2";
					break;
				case 3:
					shopType = "1";
				default:
					break;
				}
				Log.v(TAG, "SetPlatformType "+shopType);
				UnityPlayer.UnitySendMessage("PlatformSetting",
						"SetPlatformType", shopType);
			}
		}, 2000);

	}

	/**
	 * 根据运营商类型和网络状态设置商店版本
	 */

	public static void SetGiftVersion(int cardType, int isGouMai) {
		// All branches act alike. Online, isGouMai goes to SetGiftView unchanged; offline, version
		// 2 is forced, and Unity receives "2". Only the log text differs, and the default branch
		// logs nothing.
		switch (cardType) {
		case 1: // 移动MM的处理
			// 网络不可用强制屏蔽商店，否则根据商店版本参数判断
			if (isOnline()) {
				SetGiftView(isGouMai);
				Log.v(TAG, "online MM " + isGouMai);
			} else {
				SetGiftView(2);
				Log.v(TAG, "outline MM shenhe");
			}
			break;
		case 2: // 联通的处理
			// 网络不可用强制屏蔽商店，否则根据商店版本参数判断
			if (isOnline()) {
				SetGiftView(isGouMai);
				Log.v(TAG, "online Liantong " + isGouMai);
			} else {
				SetGiftView(2);
				Log.v(TAG, "outline liantongshenhe");
			}
			break;
		case 3: // 电信的处理
			// 网络不可用强制屏蔽商店，否则根据商店版本参数判断
			if (isOnline()) {
				SetGiftView(isGouMai);
				Log.v(TAG, "online dianxin " + isGouMai);
			} else {
				SetGiftView(2);
				Log.v(TAG, "online dianxin shenhe");
			}
			break;
		default:
			// 网络不可用强制屏蔽商店，否则根据商店版本参数判断
			if (isOnline()) {
				SetGiftView(isGouMai);

			} else {
				SetGiftView(2);

			}
			break;
		}

	}

	/**
	 * 将商店版本转换后发送给unity
	 * 
	 * @param ver
	 */
	private static void SetGiftView(int ver) {
		String payVersion;
		Log.d("EDLOG", "online payversion is =    " + ver);

		// 0 and 1 are swapped, 2 to 5 pass through, and anything else becomes "0"; e.g. 0 sends
		// "1", 4 sends "4" and 9 sends "0".
		switch (ver) {
		case 0:
			payVersion = "1";
			break;
		case 1:
			payVersion = "0";
			break;

		case 2:
			payVersion = "2";
			break;
		case 3:
			payVersion = "3";
			break;
		case 4:
			payVersion = "4";
			break;
		case 5:
			payVersion = "5";
			break;

		default:
			payVersion = "0";
			break;
		}
		UnityPlayer.UnitySendMessage("PlatformSetting", "SetPayVersionType",
				payVersion);
		Log.d("EDLOG", "send payversion to unity is =    " + payVersion);
	}

	/**
	 * 判断手机当前是否网络可用
	 * 
	 * @return
	 */
	private static boolean isOnline() {
		// Online only when an active network exists and reports itself connected; this uses
		// mContext, so onCreate must have run.
		ConnectivityManager connMgr = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		return (networkInfo != null && networkInfo.isConnected());
	}


	/**
	 * 一键提交方法（用参数的形式提交）
	 * 
	 * @param event
	 *            事件id
	 * @param key_value
	 *            事件参数，格式为 键-值|键-值|键-值.....
	 */
	public void SendEvent(String event, String key_value) {
		Log.v(TAG, event + "  " + key_value);

		// Example: key_value "level-3|mode-hard" becomes the map {level=3, mode=hard}.
		MobclickAgent.onEvent(mContext, event, StrToHash(key_value));
	}

	/**
	 * 把key_value通过字符串切割循环装配成事件map
	 * 
	 * @param temp_str
	 * @return
	 */
	private HashMap<String, String> StrToHash(String temp_str) {
		HashMap<String, String> temp_hash = new HashMap<String, String>();
		// The bar is escaped because split takes a regex. Empty segments, as in "a||b", are
		// skipped, and a duplicate key keeps its last value. A segment without "-" makes items[1]
		// throw, and with several dashes only the first two parts count, so "a-b-c" gives a=b.
		String[] key_value_items = temp_str.split("\\|");
		for (int i = 0; i < key_value_items.length; i++) {
			if (key_value_items[i] != null && !key_value_items[i].isEmpty()) {
				String[] items = key_value_items[i].split("-");
				temp_hash.put(items[0], items[1]);
			}
		}
		return temp_hash;
	}

	/*
	 * 生命周期方法
	 */
	protected void onPause() {
		// Ed_Sdk is notified before the Unity activity pauses or resumes, and UMGameAgent after
		// it.
		Ed_Sdk.onPause(mActivity);
		super.onPause();
		UMGameAgent.onPause(this);
	}

	protected void onResume() {
		Ed_Sdk.onResume(mActivity);
		super.onResume();
		UMGameAgent.onResume(this);
	}

	protected void onRestart() {
		super.onRestart();
		Ed_Sdk.onRestart(mActivity);
	}

	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Ed_Sdk.onNewIntent(intent);
	}

	protected void onStop() {
		// Ed_Sdk is told before the superclass stops or destroys the activity, whereas onRestart
		// and onNewIntent call the superclass first.
		Ed_Sdk.onStop(mActivity);
		super.onStop();
	}

	protected void onDestroy() {
		Ed_Sdk.onDestroy(mActivity);
		super.onDestroy();
	}

}
