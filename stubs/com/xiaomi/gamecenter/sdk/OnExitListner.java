package com.xiaomi.gamecenter.sdk;

/** Stand-in for the Xiaomi game-center SDK: the answer to an exit request. */
public interface OnExitListner {

	void onExit(int code);
}
