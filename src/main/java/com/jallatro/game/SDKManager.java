/*
 * Forwards the game's platform calls (login, pay, exit, account and sharing actions) to one
 * SDKWrapper instance, and routes the host activity's lifecycle and input callbacks to the same
 * wrapper. The wrapper class is loaded by name in the constructor, and getInstance hands out one
 * shared manager. onCreate must run before any method that posts to the UI thread or shares an
 * image, because those methods dereference the activity that onCreate stores. Calls that take an
 * int handler store it in the wrapper before the SDK action is posted, so the wrapper's result
 * callbacks can reach it.
 */
package com.jallatro.game;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Toast;

import com.jallatro.game.util.FileUtil;

import java.io.File;
import java.util.List;
import java.util.Locale;

import org.cocos2dx.lua.AppActivity;

public class SDKManager {
	private static SDKManager instance;
	
	/**
	 * Set only by onCreate; until then every runOnUiThread call and every share method throws
	 * NullPointerException.
	 */
	private AppActivity mActivity = null;
	
	/**
	 * Stays null when the reflective load in the constructor fails, and then every forwarding
	 * method throws NullPointerException.
	 */
	private SDKWrapper mSDKWrapper = null;

	/**
	 * Creates the manager on the first call and returns that same object on every later call.
	 */
	public static SDKManager getInstance() {
		if (instance == null) {
			instance = new SDKManager();
		}
		return instance;
	}
	
	public SDKManager() {
    	try {
    		// Class.forName plus newInstance needs the named class on the classpath with an
    		// accessible no-argument constructor; any failure is only printed.
    		mSDKWrapper = (SDKWrapper)Class.forName("com.jallatro.game.HYSDKWrapper").newInstance();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
	
	public String getChannelName() {
		return mSDKWrapper.getChannelName();
	}
	
	public void initSDK(int initHandler) {
		// The handler is stored on the calling thread before init is posted, so it is already in
		// place when the SDK reports back through onInitResult.
		mSDKWrapper.setInitHandler(initHandler);
		 
	    this.mActivity.runOnUiThread(new Runnable() {
	    	public void run() {
	    		mSDKWrapper.init();
	    	}
	    });
	}
	
	public void login(int loginHandler, int nUserSdkID) {		
		// The handler is stored before login is posted; nUserSdkID is not passed on.
		setLoginHandler(loginHandler);
		
		this.mActivity.runOnUiThread(new Runnable() {
			public void run() {
				mSDKWrapper.login();
			}
		});
	}
	
	public void logout() {
		this.mActivity.runOnUiThread(new Runnable() {
			public void run() {
				mSDKWrapper.logout();
			}
		});
	}
	
	public void switchAccount(int switchAccountHandler){
		// Only replaces the stored callback; no SDK action starts here, so the handler fires only
		// when the wrapper reports a switch.
		setSwitchAccountHandler(switchAccountHandler);
	}
	
	public void setGameRoleInfo(final String strJsonContent) {
		this.mActivity.runOnUiThread(new Runnable() {
			public void run() {
				mSDKWrapper.setGameRoleInfo(strJsonContent);
			}
		});
	}
	
	public void exit(int exitHandler)	{
		// As in login, the handler is set first so that the exit flow's result can reach it.
		setExitHandler(exitHandler);
		
		this.mActivity.runOnUiThread(new Runnable() {
			public void run() {
				mSDKWrapper.exit();
			}
		});
	}
	
	public void pay(final String strUserInfo, final String strOrderInfo, int payHandler) {
		// Both strings are captured as finals and handed unchanged to the wrapper on the UI
		// thread.
		setPayHandler(payHandler);
		
		this.mActivity.runOnUiThread(new Runnable() {
			public void run() {
				mSDKWrapper.pay(strUserInfo, strOrderInfo);
			}
		});
	}
	
	public void setLoginHandler(int loginHandler) {
		mSDKWrapper.setLoginHandler(loginHandler);
	}
	
	public void setLogoutHandler(int logoutHandler) {
		mSDKWrapper.setLogoutHandler(logoutHandler);
	}
	
	public void setInitHandler(int initHandler) {
		mSDKWrapper.setInitHandler(initHandler);
	}
	
	public void setSwitchAccountHandler(int switchAccountHandler) {
		mSDKWrapper.setSwitchAccountHandler(switchAccountHandler);
	}
	
	public void setExitHandler(int exitHandler){
		mSDKWrapper.setExitHandler(exitHandler);
	}
	
	public void setPayHandler(int payHandler) {
		mSDKWrapper.setPayHandler(payHandler);
	}
	
	public void onCreate(AppActivity activity) {
		// Stored here first because every later UI-thread post in this class goes through this
		// activity.
		this.mActivity = activity;
		mSDKWrapper.onCreate(activity);
	}
	
	public void onStart() {
		mSDKWrapper.onStart();
	}

	public void onRestart() {
		mSDKWrapper.onRestart();
	}

	public void onPause() {
		mSDKWrapper.onPause();
	}

	public void onResume() {
		mSDKWrapper.onResume();
	}

	public void onStop() {
		mSDKWrapper.onStop();
	}

	public void onDestroy() {
		mSDKWrapper.onDestroy();
	}
	
	public void onNewIntent(Intent intent) {
        mSDKWrapper.onNewIntent(intent);
	}
	
	 public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		 // Returns the wrapper's answer unchanged; the base wrapper answers true.
		 return mSDKWrapper.onActivityResult(requestCode, resultCode, data);
	}
	
	public void finish() {
		mSDKWrapper.finish();
	}
	
	public void onBackPressed() {
		mSDKWrapper.onBackPressed();
	}
	
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		mSDKWrapper.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
		mSDKWrapper.onConfigurationChanged(newConfig);
	}
	
	public void onSaveInstanceState(Bundle savedInstanceState) {
		mSDKWrapper.onSaveInstanceState(savedInstanceState);
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		mSDKWrapper.onRestoreInstanceState(savedInstanceState);
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		mSDKWrapper.onWindowFocusChanged(hasFocus);
	}
	
	public boolean dispatchKeyEvent(KeyEvent event) {
		return mSDKWrapper.dispatchKeyEvent(event);
	}
	
	public boolean dispatchTouchEvent(MotionEvent event) {
		return mSDKWrapper.dispatchTouchEvent(event);
	}
	
	public void bindFB(int fbHandler){
		mSDKWrapper.bindFB(fbHandler);
	}
	
	public void showUserCenter() {
		mSDKWrapper.showUserCenter();
	}
	
	public void showCustomerService() {
		mSDKWrapper.showCustomerService();
	}
	
	/**
	 * Shares the image file with ACTION_SEND limited to one package. Any exception, including the
	 * one thrown when no app handles that package, is caught and turned into a short toast.
	 */
	public void gotoWeChat(String image){
		try {
			Intent intent = new Intent(Intent.ACTION_SEND);   
			intent.setPackage("com.tencent.mm");
			intent.setType("image/*");  

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				intent.putExtra(Intent.EXTRA_STREAM,FileProvider.getUriForFile(mActivity, "com.shiling.gpgat.provider", new File(image)));
			} else {
				intent.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(new File(image))); 
			}
			mActivity.startActivity(intent);
		} catch (Exception e){
			e.printStackTrace();
			Toast.makeText(this.mActivity, "not install wechat", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Checks whether the target app is installed by scanning every installed package; it does not
	 * share directly, but saves the image to the gallery and then opens the app.
	 */
	public void gotoQQ(String image){
		List<PackageInfo> packs = mActivity.getPackageManager().getInstalledPackages(0);  
		
		boolean bIsQQ = false;
		
		if(packs != null){ 
			for(int i=0;i<packs.size();i++){  
				PackageInfo p = packs.get(i);
				if(p.packageName.equals("com.tencent.mobileqq")){  
					bIsQQ = true;
				}  
			}  
		}  
		if(bIsQQ) {
			FileUtil.saveImageToGallery(mActivity, image);
			Intent launchIntent = mActivity.getPackageManager().getLaunchIntentForPackage("com.tencent.mobileqq");
			mActivity.startActivity(launchIntent);
		} else {
			Toast.makeText(this.mActivity, "not install qq", Toast.LENGTH_SHORT).show();  
		}
	}
	
	/**
	 * Same share flow as gotoWeChat, but on any exception it opens a web page with ACTION_VIEW
	 * instead of showing a toast.
	 */
	public void gotoFacebook(String image){
		try{
			Intent intent = new Intent(Intent.ACTION_SEND);  
			intent.setPackage("com.facebook.katana");  
			intent.setType("image/*");  

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				intent.putExtra(Intent.EXTRA_STREAM,FileProvider.getUriForFile(mActivity, "com.shiling.gpgat.provider", new File(image)));
			} else {
				intent.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(new File(image))); 
			}
			
			mActivity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com"));
			mActivity.startActivity(intent);
		}
	}
	
	/**
	 * Same share flow and web fallback as gotoFacebook, aimed at a different package and page.
	 */
	public void gotoLine(String image){
		try {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setPackage("jp.naver.line.android");
			intent.setType("image/*");
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				intent.putExtra(Intent.EXTRA_STREAM,FileProvider.getUriForFile(mActivity, "com.shiling.gpgat.provider", new File(image)));
			} else {
				intent.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(new File(image))); 
			}
			
			mActivity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://line.me/R/nv/chat"));
			mActivity.startActivity(intent);
		}
	}
	
	public void saveToImg(String image) {
		FileUtil.saveImageToGallery(this.mActivity, image);
	}
	
	/**
	 * Uses the first entry of the user's locale list from Android N onward and the default locale
	 * before that; the language code is only printed, never returned.
	 */
	public void getLanguage() {
		Locale locale;
		  if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
		       locale = Locale.getDefault();
		  } else {
		        locale = LocaleList.getDefault().get(0);
		  }
		  System.out.println("language is "+locale.getLanguage());
	}

	public void authName(int handler, int authID) {
	   mSDKWrapper.authName(handler, authID);
	}

	public void getCpChannelID(int handler) {
    	mSDKWrapper.getCpChannelID(handler);
    }
	
	public void setThinkingData(String thinkingData){
		mSDKWrapper.setThinkingData(thinkingData);
	}
	
	public void gotoForum(){
		mSDKWrapper.gotoForum();
	}
	
	public void showAgreement(String texts) {
		mSDKWrapper.showAgreement(texts);
	}
	
	public void setHwEvent(String hwType, String texts) {
		mSDKWrapper.setHwEvent(hwType, texts);
	}
	
	public void gotoWebPay(String webStr, int id) {
		// Forwards both arguments to the wrapper's gotoRatingApp.
		mSDKWrapper.gotoRatingApp(webStr, id);
	}
	
	public void evaluation(int handler) {
		mSDKWrapper.evaluation(handler);
	}

	public void gotoSDKShop(String storeID){
		mSDKWrapper.gotoSDKShop(storeID);
	}
	public void gotoDelete(){
		mSDKWrapper.gotoDelete();
	}
	public void gotoSwitch(){
		mSDKWrapper.gotoSwitch();
	}

	public void gotoNotice(){
		mSDKWrapper.gotoNotice();
	}

	public void autoRebate(){
		mSDKWrapper.autoRebate();
	}

	public void rechargeExchange(){
		mSDKWrapper.rechargeExchange();
	}
}
