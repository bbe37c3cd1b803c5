package com.JiFei;

import android.app.Activity;

import com.ed.SDK_Mi;

/**
 * 计费SDK初始化
 */
public class SDKControler {

	// Mi.config holds this game's keys under this prefix.
	private static final String APP_ACRONAME = "fdn";

	public static void onCreate(Activity activity) {
		SDK_Mi.getInstance().initApp(activity.getApplication(), APP_ACRONAME);
	}
}
