/*
 * Gives the game one exit call, which hands the activity to the SDK_Mi singleton's exit; the
 * lifecycle hooks below have empty bodies, so calling them does nothing.
 */
package com.JiFei;

import android.app.Activity;
import android.content.Intent;

import com.ed.SDK_Mi;

/**
 * 退出和生命周期入口
 */
public class Ed_Sdk {

	/**
	 * 通过小米SDK退出游戏
	 */
	public static void exitGame(Activity activity) {
		SDK_Mi.getInstance().exit(activity);
	}

	/*
	 * 生命周期方法: the Mi SDK takes no lifecycle calls.
	 */
	public static void onPause(Activity activity) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onRestart(Activity activity) {
	}

	public static void onNewIntent(Intent intent) {
	}

	public static void onStop(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
	}
}
