/*
 * Each test starts from a reset state: launch clears SDKManager's singleton, HYSDK's paid flag and
 * FileProvider's root cache, launches AppActivity through Robolectric and clears the log. Tests
 * then call SDKManager as Lua would, or call the wrapper's result methods directly, and check what
 * reached Lua through the bridge log helpers, alongside wrapper fields, dialogs, toasts, started
 * intents and broadcasts. Because the log builds up over a test, some tests clear it midway so
 * that sent reads only later answers.
 */
package com.jallatro.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.LocaleList;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.hy.sdk.HYSDK;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The game's calls, made as the game makes them: Android launches AppActivity, Lua calls
 * SDKManager, and what reaches Lua is read from the Cocos2dxLuaJavaBridge log.
 */
@RunWith(RobolectricTestRunner.class)
public class SDKManagerTest {
	/**
	 * Set afresh by launch for every test: controller drives further lifecycle steps, activity is
	 * the launched AppActivity and sdk the singleton it registered with.
	 */
	private ActivityController<AppActivity> controller;
	private AppActivity activity;
	private SDKManager sdk;

	@Before
	public void launch() throws Exception {
		// Nulling the static singleton makes the getInstance call in AppActivity.onCreate below
		// build one bound to this test's activity rather than an earlier, destroyed one.
		Field instance = SDKManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		// The paid flag is static and payIsUnpaidUnlessSetPaid turns it on, so it is reset here
		// for every test to start unpaid.
		HYSDK.setPaid(false);
		// FileProvider keeps each authority's roots, and each test has new folders.
		Field roots = FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((Map<?, ?>) roots.get(null)).clear();
		controller = Robolectric.buildActivity(AppActivity.class).setup();
		activity = controller.get();
		sdk = SDKManager.getInstance();
		// Cleared after launch so bridge lines written during start-up are not mistaken for
		// answers in the test body.
		ShadowLog.clear();
	}

	/**
	 * mSDKWrapper is private in SDKManager; reflection lets tests read it and, in
	 * activityCallbacksReachTheWrapper, swap in a spy.
	 */
	private static Field wrapperField() throws Exception {
		Field field = SDKManager.class.getDeclaredField("mSDKWrapper");
		field.setAccessible(true);
		return field;
	}

	private SDKWrapper wrapper() throws Exception {
		return (SDKWrapper) wrapperField().get(sdk);
	}

	/** The last JSON sent to the Lua function, or null when none was. */
	private JSONObject sent(int handler) throws Exception {
		// The trailing space matters: the prefix for id 1 is "callLuaFunctionWithString 1 ", which
		// does not match a line for id 11.
		String prefix = "callLuaFunctionWithString " + handler + " ";
		String json = null;
		// json is overwritten on each match, so the latest call wins; after a fail then a success
		// to handler 15, the success is returned.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge")) {
			if (item.msg.startsWith(prefix)) {
				json = item.msg.substring(prefix.length());
			}
		}
		// No matching call gives null rather than an exception, which tests use to assert that
		// nothing reached Lua.
		return json == null ? null : new JSONObject(json);
	}

	/**
	 * Whole-line equality, unlike sent's prefix match, so "releaseLuaFunction 21" does not match
	 * "releaseLuaFunction 210".
	 */
	private boolean bridgeLogged(String line) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge")) {
			if (item.msg.equals(line)) {
				return true;
			}
		}
		return false;
	}

	private String image() throws Exception {
		// Three bytes in app-private storage; saveToImgAddsTheImageToTheGallery checks the gallery
		// copy's length of 3 against them.
		File image = new File(activity.getFilesDir(), "shot.png");
		Files.write(image.toPath(), new byte[] {1, 2, 3});
		return image.getPath();
	}

	/** Shares to the app, then, with the app missing and only a browser, opens the web page. */
	private void assertSharesOrOpens(Consumer<String> share, String pkg, String url) throws Exception {
		String image = image();
		share.accept(image);
		assertShared(pkg);

		// With checkActivities on, starting an intent that nothing resolves fails, which is how
		// the target app is made absent for the second share.
		shadowOf(activity.getApplication()).checkActivities(true);
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "browser.Main";
		// Only ACTION_VIEW of exactly this URL resolves, so the second share can start something
		// only through the web-page fallback.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
		share.accept(image);
		assertEquals(Uri.parse(url), shadowOf(activity).getNextStartedActivity().getData());
	}

	private void assertShared(String pkg) {
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(pkg, share.getPackage());
		Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
		// The stream is a content URI under the FileProvider authority, not a raw file path.
		assertEquals("com.shiling.gpgat.provider", stream.getAuthority());
	}

	@Test
	public void startLoadsTheHYChannel() throws Exception {
		assertEquals("HY", sdk.getChannelName());
		assertTrue(wrapper() instanceof HYSDKWrapper);
		assertEquals(activity, wrapper().mActivity);
	}

	@Test
	public void initReachesLua() throws Exception {
		// The answer is read right after the call with no looper idling, so the init path reaches
		// Lua synchronously here.
		sdk.initSDK(11);
		JSONObject answer = sent(11);
		assertEquals("success", answer.getString("result"));
		assertTrue(answer.has("message") && answer.has("trace"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void initFailShowsItsDialogAndStillReachesLua() throws Exception {
		sdk.setInitHandler(11);
		// Calls the result method directly, because HYSDK.init only ever answers success.
		wrapper().onInitResult("fail", "no network", "");
		assertEquals("初始化", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals("fail", sent(11).getString("result"));
	}

	@Test
	public void loginSendsTheGuestAccount() throws Exception {
		sdk.login(12, 1);
		JSONObject answer = sent(12);
		assertEquals("success", answer.getString("result"));
		assertFalse(answer.getJSONObject("info").getString("uid").isEmpty());
		assertEquals(answer.getJSONObject("info").toString(), wrapper().mLastLoginedInfo);
	}

	@Test
	public void loginResultRules() throws Exception {
		SDKWrapper wrapper = wrapper();
		sdk.setLoginHandler(12);
		// A fail still reaches Lua with its info but leaves mLastLoginedInfo empty.
		wrapper.onLoginResult("fail", "cancelled", "", "{\"uid\":\"u9\"}");
		assertEquals("", wrapper.mLastLoginedInfo);
		assertEquals("u9", sent(12).getJSONObject("info").getString("uid"));

		// Success with empty info: the answer carries no info key and nothing is remembered.
		wrapper.onLoginResult("success", "ok", "", "");
		assertFalse(sent(12).has("info"));
		assertEquals("", wrapper.mLastLoginedInfo);

		// Cleared so sent cannot return the earlier answers; info that is not JSON means nothing
		// reaches Lua at all.
		ShadowLog.clear();
		wrapper.onLoginResult("success", "ok", "", "not json");
		assertNull(sent(12));
	}

	@Test
	public void logoutReachesLua() throws Exception {
		sdk.setLogoutHandler(13);
		sdk.logout();
		assertEquals("success", sent(13).getString("result"));
	}

	@Test
	public void switchAccountResultReachesTheRegisteredHandler() throws Exception {
		sdk.switchAccount(14);
		// switchAccount only registers handler 14; the answer arrives later through the wrapper's
		// result method.
		assertNull(sent(14));
		wrapper().onSwitchAccountResult("success", "switched", "", "{\"uid\":\"u2\"}");
		assertEquals("u2", sent(14).getJSONObject("info").getString("uid"));
	}

	@Test
	public void roleInfoReachesTheChannel() {
		String role = "{\"roleId\":\"7\",\"level\":3}";
		sdk.setGameRoleInfo(role);
		// HYSDK.setRoleInfo logs the string under its own tag, which shows the role JSON passed
		// through unchanged.
		assertTrue(ShadowLog.getLogsForTag("HYSDK").get(0).msg.contains(role));
	}

	@Test
	public void payIsUnpaidUnlessSetPaid() throws Exception {
		String order = "{\"orderId\":\"A1\",\"amount\":6}";
		sdk.pay("{}", order, 15);
		// Unpaid answers fail with no info key, so the order is not echoed back.
		assertEquals("fail", sent(15).getString("result"));
		assertFalse(sent(15).has("info"));

		HYSDK.setPaid(true);
		sdk.pay("{}", order, 15);
		assertEquals("success", sent(15).getString("result"));
		// When paid, HYSDK echoes the order string as info, so its orderId reaches Lua.
		assertEquals("A1", sent(15).getJSONObject("info").getString("orderId"));
	}

	@Test
	public void exitDialogStaysOrEndsTheGame() {
		sdk.exit(16);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Click handlers are posted to the main looper; idling runs them before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());

		sdk.exit(16);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void exitFailNeverReachesLua() throws Exception {
		sdk.setExitHandler(16);
		wrapper().onExitResult("fail", "", "");
		// A fail answer sends nothing to Lua, while the success below does.
		assertNull(sent(16));
		wrapper().onExitResult("success", "", "");
		assertEquals("success", sent(16).getString("result"));
	}

	@Test
	public void newHandlerReleasesTheOldAndZeroSendsNothing() throws Exception {
		sdk.setLoginHandler(21);
		sdk.setLoginHandler(22);
		// Registering a new handler releases the previous Lua function id and retains the new one.
		assertTrue(bridgeLogged("releaseLuaFunction 21"));
		assertTrue(bridgeLogged("retainLuaFunction 22"));

		// Handler 0 stands for none: login(0, 1) still completes but logs no call line.
		sdk.setLoginHandler(0);
		ShadowLog.clear();
		sdk.login(0, 1);
		assertTrue(ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge").stream().noneMatch(item -> item.msg.startsWith("call")));
	}

	@Test
	public void grantedPermissionsReplayTheInitResult() throws Exception {
		sdk.initSDK(11);
		ShadowLog.clear();
		// With request code 9527 and storage granted, the stored init result is sent to handler 11
		// again.
		activity.onRequestPermissionsResult(9527, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
				new int[] {PackageManager.PERMISSION_GRANTED});
		assertEquals("success", sent(11).getString("result"));
	}

	@Test
	public void permissionAnswerRules() throws Exception {
		sdk.initSDK(11);
		ShadowLog.clear();
		String[] permissions = {Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.WRITE_EXTERNAL_STORAGE};
		// Request code 9528 is ignored: everything denied, yet no replay and no dialog.
		activity.onRequestPermissionsResult(9528, permissions, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
		assertNull(sent(11));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// With 9527 the storage entry decides in these cases: denied phone numbers with granted
		// storage still replays init.
		activity.onRequestPermissionsResult(9527, permissions, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
		assertNotNull(sent(11));

		ShadowLog.clear();
		// Storage denied: no replay, and a non-cancelable dialog whose positive button finishes
		// the activity.
		activity.onRequestPermissionsResult(9527, permissions, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
		assertNull(sent(11));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("系统提示", shadowOf(dialog).getTitle());
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void activityCallbacksReachTheWrapper() throws Exception {
		// The spy wraps the real wrapper and is put back into SDKManager, so calls run normally
		// while being recorded; dispatchKeyEvent returns true to prove AppActivity passes that
		// result on.
		SDKWrapper wrapper = spy(wrapper());
		wrapperField().set(sdk, wrapper);
		doReturn(true).when(wrapper).dispatchKeyEvent(any());

		Bundle state = new Bundle();
		Intent intent = new Intent();
		Configuration config = new Configuration();
		// pause and stop happen here and again below, so they are expected twice; onStart comes
		// once, from restart, since setup's start ran before the spy was in place.
		controller.pause().saveInstanceState(state).stop().restart().restoreInstanceState(state).resume()
				.newIntent(intent).windowFocusChanged(true);
		activity.onConfigurationChanged(config);
		shadowOf(activity).callOnActivityResult(1, 2, intent);
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
		activity.dispatchTouchEvent(touch);
		activity.onBackPressed();
		activity.finish();
		controller.pause().stop().destroy();

		verify(wrapper, times(2)).onPause();
		verify(wrapper).onSaveInstanceState(state);
		verify(wrapper, times(2)).onStop();
		verify(wrapper).onRestart();
		verify(wrapper).onStart();
		verify(wrapper).onRestoreInstanceState(state);
		verify(wrapper).onResume();
		verify(wrapper).onNewIntent(intent);
		verify(wrapper).onWindowFocusChanged(true);
		verify(wrapper).onConfigurationChanged(config);
		verify(wrapper).onActivityResult(1, 2, intent);
		verify(wrapper).dispatchTouchEvent(touch);
		verify(wrapper).onBackPressed();
		verify(wrapper).finish();
		verify(wrapper).onDestroy();
	}

	@Test
	public void weChatSharesTheImageOrSaysItIsMissing() throws Exception {
		sdk.gotoWeChat(image());
		assertShared("com.tencent.mm");

		shadowOf(activity.getApplication()).checkActivities(true);
		sdk.gotoWeChat(image());
		// With checkActivities on and no WeChat registered, a toast replaces the share; there is
		// no web fallback as for Facebook and LINE.
		assertEquals("not install wechat", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void qqSavesTheImageAndOpensQQ() throws Exception {
		ComponentName qq = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.Main");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(qq);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(qq, launcher);

		sdk.gotoQQ(image());
		// gotoQQ copies the image into the shared Pictures folder before starting QQ's launcher
		// activity registered above.
		assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "shot.png").exists());
		assertEquals(qq, shadowOf(activity).getNextStartedActivity().getComponent());
	}

	@Test
	public void qqMissingSaysSo() throws Exception {
		sdk.gotoQQ(image());
		assertEquals("not install qq", ShadowToast.getTextOfLatestToast());
		// Without QQ's launcher entry registered, nothing is started even though checkActivities
		// is off.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void facebookSharesOrOpensItsWebPage() throws Exception {
		assertSharesOrOpens(sdk::gotoFacebook, "com.facebook.katana", "http://www.facebook.com");
	}

	@Test
	public void lineSharesOrOpensItsWebPage() throws Exception {
		assertSharesOrOpens(sdk::gotoLine, "jp.naver.line.android", "http://line.me/R/nv/chat");
	}

	@Test
	public void saveToImgAddsTheImageToTheGallery() throws Exception {
		sdk.saveToImg(image());
		File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "shot.png");
		assertEquals(3, saved.length());
		Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(saved), scan.getData());

		// A missing source makes the copy fail, so no file is written and no second scan broadcast
		// is sent.
		sdk.saveToImg(new File(activity.getFilesDir(), "none.png").getPath());
		assertFalse(new File(saved.getParentFile(), "none.png").exists());
		assertEquals(1, shadowOf(activity.getApplication()).getBroadcastIntents().size());
	}

	@Test
	public void getLanguagePrintsTheFirstLanguage() {
		LocaleList before = LocaleList.getDefault();
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try {
			// French then US English; getLanguage prints the first entry's language code, and the
			// finally block restores System.out and the locale list for later tests.
			LocaleList.setDefault(new LocaleList(Locale.FRANCE, Locale.US));
			System.setOut(new PrintStream(printed));
			sdk.getLanguage();
		} finally {
			System.setOut(out);
			LocaleList.setDefault(before);
		}
		assertEquals("language is fr", printed.toString().trim());
	}
}
