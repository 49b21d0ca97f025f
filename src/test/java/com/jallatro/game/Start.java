package com.jallatro.game;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: Android launches AppActivity, then this plays the game's Lua part through
 * SDKManager. What reaches Lua is the Cocos2dxLuaJavaBridge lines of the log printed below.
 * mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void play() {
		ShadowLog.stream = System.out;
		Robolectric.buildActivity(AppActivity.class).setup();
		SDKManager sdk = SDKManager.getInstance();
		System.out.println("channel: " + sdk.getChannelName());
		sdk.initSDK(1);
		sdk.login(2, 0);
		sdk.setGameRoleInfo("{\"roleId\":\"1001\",\"roleName\":\"Hero\",\"level\":10}");
		sdk.pay("{\"roleId\":\"1001\"}", "{\"orderId\":\"A1001\",\"amount\":6}", 3);
		sdk.setLogoutHandler(4);
		sdk.logout();
	}
}
