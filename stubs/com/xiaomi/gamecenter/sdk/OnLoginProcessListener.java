package com.xiaomi.gamecenter.sdk;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

/** Stand-in for the Xiaomi game-center SDK: the result of a login. */
public interface OnLoginProcessListener {

	void finishLoginProcess(int code, MiAccountInfo info);
}
