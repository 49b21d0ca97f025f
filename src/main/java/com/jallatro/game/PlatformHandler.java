package com.jallatro.game;

import android.app.Activity;

import org.cocos2dx.lib.Cocos2dxActivity;

public class PlatformHandler {
	/**
	 * Ends the game: the running activity is finished and the process killed.
	 */
	public static void exit() {
		((Activity) Cocos2dxActivity.getContext()).finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
