package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's player activity, which hosts the game's view on a device.
 */
public class UnityPlayerActivity extends Activity {
}
