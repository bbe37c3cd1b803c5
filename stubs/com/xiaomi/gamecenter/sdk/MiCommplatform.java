package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.UUID;

/**
 * Stand-in for the Xiaomi game-center SDK, a sign-in and billing service that is not rebuilt
 * here. A login succeeds (0) once Init has had an app id, else fails (-102); a payment is never
 * made and always answers -18003; an exit is always confirmed (10001).
 */
public class MiCommplatform {

	private static final String TAG = "MiCommplatform";
	private static final MiCommplatform instance = new MiCommplatform();
	private static MiAppInfo appInfo;

	public static void Init(Context context, MiAppInfo info) {
		appInfo = info;
		Log.i(TAG, "Init appId=" + info.getAppId());
	}

	public static MiCommplatform getInstance() {
		return instance;
	}

	public void miLogin(Activity activity, OnLoginProcessListener listener) {
		if (appInfo == null || TextUtils.isEmpty(appInfo.getAppId())) {
			listener.finishLoginProcess(-102, null);
			return;
		}
		listener.finishLoginProcess(0, new MiAccountInfo(UUID.randomUUID().toString(),
				UUID.randomUUID().toString()));
	}

	public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
		Log.i(TAG, "miUniPay " + buyInfo + ": not paid");
		listener.finishPayProcess(-18003);
	}

	public void miAppExit(Activity activity, OnExitListner listener) {
		listener.onExit(10001);
	}
}
