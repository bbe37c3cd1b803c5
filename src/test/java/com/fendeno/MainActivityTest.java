/*
 * Robolectric tests that call MainActivity the way the Unity game does and check what comes back.
 * Umeng calls land in shadows that append to the static umeng list. Messages for Unity are read
 * from the UnitySendMessage log tag, which the UnityPlayer stub writes. setUp resets SDK_Mi's
 * static state, clears the list and builds a resumed activity. Tests that pay first wait two
 * seconds so that start-up's delayed login has finished, and the Mi stub answers each payment as
 * unpaid unless ShadowPaidMi replaces it.
 */
package com.fendeno;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.ed.SDK_Mi;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/**
 * The two Umeng shadows apply to every test; ShadowPaidMi is named only on
 * paidOrderReportsSuccess.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { MainActivityTest.ShadowUMGameAgent.class,
		MainActivityTest.ShadowMobclickAgent.class })
public class MainActivityTest {

	/** What reached Umeng, in order. */
	static final List<String> umeng = new ArrayList<String>();
	// Holds the map passed to the latest onEvent; each call replaces it.
	static Map<String, String> eventMap;

	@Implements(UMGameAgent.class)
	public static class ShadowUMGameAgent {
		@Implementation
		protected static void startLevel(String level) {
			umeng.add("startLevel " + level);
		}

		@Implementation
		protected static void finishLevel(String level) {
			umeng.add("finishLevel " + level);
		}

		@Implementation
		protected static void failLevel(String level) {
			umeng.add("failLevel " + level);
		}

		@Implementation
		protected static void pay(double price, double coin, int source) {
			umeng.add("pay " + price + " " + coin + " " + source);
		}
	}

	@Implements(MobclickAgent.class)
	public static class ShadowMobclickAgent {
		@Implementation
		protected static void onEvent(Context context, String event, Map<String, String> map) {
			umeng.add("onEvent " + event);
			eventMap = map;
		}

		@Implementation
		protected static void onResume(Context context) {
			umeng.add("onResume");
		}

		@Implementation
		protected static void onPause(Context context) {
			umeng.add("onPause");
		}
	}

	/** The Mi SDK answering paid; set only by this test class. */
	@Implements(MiCommplatform.class)
	public static class ShadowPaidMi {
		@Implementation
		protected void miUniPay(Activity activity, MiBuyInfo info, OnPayProcessListener listener) {
			// Answers code 0, which the order path reports to Unity as Success.
			listener.finishPayProcess(0);
		}
	}

	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void setUp() {
		// SDK_Mi keeps these in statics that outlive a test, so they are reset before the build;
		// the startup test then sees AppId change away from this value.
		SDK_Mi.isLogin = false;
		SDK_Mi.AppId = "000";
		// Cleared before the build, so start-up's onResume becomes entry 0, which
		// levelAndPayAnalyticsReachUmeng skips with subList(1, ...).
		umeng.clear();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	private static void runFor(int seconds) {
		// Moves the main looper clock forward by that many seconds and runs the posts due by then;
		// runFor(0) runs only what is already due.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** The messages Unity got since start-up's two. */
	private static List<String> sent() {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnitySendMessage")) {
			messages.add(item.msg);
		}
		// Drops the telephone number and channel type sent at start-up, which
		// startUpTellsUnityThenSetsUpMiAndLogsIn checks, so only the messages a test caused
		// remain.
		return messages.subList(2, messages.size());
	}

	@Test
	public void startUpTellsUnityThenSetsUpMiAndLogsIn() {
		assertTrue((activity.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		List<ShadowLog.LogItem> first = ShadowLog.getLogsForTag("UnitySendMessage");
		assertEquals("PlatformSetting.SetTelephoneNumber: 4000000000", first.get(0).msg);
		assertEquals("PlatformSetting.SetChannelType: 1", first.get(1).msg);
		// Login lands between one and two seconds after start-up: the flag is still false after
		// the first second, then true with the Mi keys set after the second.
		runFor(1);
		assertFalse(SDK_Mi.isLogin);
		runFor(1);
		assertEquals("2882303761500000000", SDK_Mi.AppId);
		assertEquals("5000000000000", SDK_Mi.AppKey);
		assertTrue(SDK_Mi.isLogin);
	}

	@Test
	public void flagsSendTrueOnlyForOne() {
		MainActivity.setIsDrop(1);
		MainActivity.setIsDropB(0);
		MainActivity.setIsDropC(-1);
		MainActivity.setIsView(1);
		MainActivity.setIsView(2);
		// Only 1 gives true: 0, -1 and 2 all send false.
		assertEquals(asList("PlatformSetting.SetATypeBagState: true",
				"PlatformSetting.SetBTypeBagState: false",
				"PlatformSetting.SetCTypeBagState: false",
				"PlatformSetting.SetPlayFingerGuideState: true",
				"PlatformSetting.SetPlayFingerGuideState: false"), sent());
	}

	@Test
	public void phoneInfoReadsManifestAndFallsBackFromImei() throws Exception {
		JSONObject json = new JSONObject(activity.GetPhoneInfoJsonData());
		assertEquals(1001, json.getInt("channelid"));
		assertEquals("1", json.getString("versionCode"));
		// With no device id set, IMEI reports the same value as MAC; once a device id is set, it
		// is sent unchanged.
		assertEquals(json.getString("MAC"), json.getString("IMEI"));
		shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
		json = new JSONObject(activity.GetPhoneInfoJsonData());
		assertEquals("860000000000001", json.getString("IMEI"));
	}

	@Test
	public void levelAndPayAnalyticsReachUmeng() {
		activity.StartLevel("3");
		activity.FinishLevel("3");
		activity.FailLevel("4");
		activity.PayEvent(6f, 60f, 2);
		// 6f and 60f arrive as doubles, which is why the entry reads 6.0 and 60.0.
		assertEquals(asList("startLevel 3", "finishLevel 3", "failLevel 4", "pay 6.0 60.0 2"),
				umeng.subList(1, umeng.size()));
	}

	@Test
	public void sendEventHandsUmengTheParsedMap() {
		// The map string splits into pairs on || and each pair on -, so count-2 becomes count
		// mapped to 2.
		activity.SendEvent("buy", "item-sword||count-2");
		Map<String, String> expected = new HashMap<String, String>();
		expected.put("item", "sword");
		expected.put("count", "2");
		assertEquals("onEvent buy", umeng.get(umeng.size() - 1));
		assertEquals(expected, eventMap);
	}

	@Test
	public void storeChannelIsSentTwoSecondsLater() {
		MainActivity.setProvidersType(1);
		MainActivity.setProvidersType(2);
		MainActivity.setProvidersType(3);
		MainActivity.setProvidersType(9);
		// Nothing is sent within the first second; by the second, all four have arrived in call
		// order, mapped as 1 to 0, 2 to 2, 3 to 1 and the unknown 9 to 0.
		runFor(1);
		assertTrue(sent().isEmpty());
		runFor(1);
		assertEquals(asList("PlatformSetting.SetPlatformType: 0", "PlatformSetting.SetPlatformType: 2",
				"PlatformSetting.SetPlatformType: 1", "PlatformSetting.SetPlatformType: 0"), sent());
	}

	@Test
	public void storeVersionIsMappedOnlineAndForcedToTwoOffline() {
		MainActivity.SetGiftVersion(1, 0);
		MainActivity.SetGiftVersion(2, 1);
		MainActivity.SetGiftVersion(3, 5);
		MainActivity.SetGiftVersion(7, 9);
		// With no active network, (1, 0) sends 2 where it sent 1 online; online, (3, 5) sends 5
		// while (2, 1) and (7, 9) send 0.
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		MainActivity.SetGiftVersion(1, 0);
		assertEquals(asList("PlatformSetting.SetPayVersionType: 1", "PlatformSetting.SetPayVersionType: 0",
				"PlatformSetting.SetPayVersionType: 5", "PlatformSetting.SetPayVersionType: 0",
				"PlatformSetting.SetPayVersionType: 2"), sent());
	}

	@Test
	public void unpaidOrderReportsFailToTheGivenObject() {
		// Waits out start-up's login; without this wait, Pay takes the not-logged-in path shown in
		// payBeforeLoginStartsLoginAndAsksToBuyAgain.
		runFor(2);
		activity.Pay(7, "Shop", "OnPay");
		runFor(0);
		// The pay code joins SDKControler's fdn prefix to the index, so 7 gives fdn_7.
		assertEquals("MiCode is fdn_7", ShadowLog.getLogsForTag("EDLOG").stream()
				.filter(item -> item.msg.startsWith("MiCode is")).findFirst().get().msg);
		// The Mi stub's unpaid answer reaches the object and method named in Pay as Fail.
		assertEquals(asList("Shop.OnPay: Fail"), sent());
		assertEquals("获取失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	@Config(shadows = ShadowPaidMi.class)
	public void paidOrderReportsSuccess() {
		runFor(2);
		activity.Pay(1, "Bag", "OnBuy");
		runFor(0);
		assertEquals(asList("Bag.OnBuy: Success"), sent());
		assertEquals("获取成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void payBeforeLoginStartsLoginAndAsksToBuyAgain() {
		runFor(2);
		// Clearing the flag after login sends Pay down the login path: nothing reaches Unity, a
		// toast asks the player to buy again, and a fresh login sets the flag.
		SDK_Mi.isLogin = false;
		activity.Pay(7, "Shop", "OnPay");
		runFor(0);
		assertTrue(sent().isEmpty());
		assertEquals("尚未登陆,请登录后重新购买.", ShadowToast.getTextOfLatestToast());
		assertTrue(SDK_Mi.isLogin);
	}

	@Test
	public void exitEndsTheProcessWhenMiConfirms() {
		activity.OnExitGame();
		// The Mi stub confirms every exit, and ShadowProcess records the kill instead of ending
		// the test run.
		runFor(0);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void justInitAndMoreGameOnlyLog() {
		activity.JustInit();
		activity.OnMoreGame();
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
		// The last two Unity log entries show that both calls only log, in call order.
		assertEquals("OnMoreGame", logs.get(logs.size() - 1).msg);
		assertEquals("JustInit", logs.get(logs.size() - 2).msg);
	}

	@Test
	public void aboutShowsTheValuesOfAboutConfig() {
		activity.OnAboutInfo();
		runFor(0);
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("关于信息", dialog.getTitle().toString());
		assertEquals(asList("游戏名称：示例游戏", "开发商：示例开发工作室", "发行商：示例发行公司",
				"客服电话：4000000000", "版本号：1.0"), asList(dialog.getItems()));
	}

	@Test
	public void lifecycleReachesUmengSessions() {
		// Only pause and resume reach Umeng: the first entry is the resume from setup, and stop,
		// restart, start, newIntent and destroy add nothing.
		controller.pause().stop().restart().start().resume().newIntent(new Intent()).pause().stop()
				.destroy();
		assertEquals(asList("onResume", "onPause", "onResume", "onPause"), umeng);
	}
}
