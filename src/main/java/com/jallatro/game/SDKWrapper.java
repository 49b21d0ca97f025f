/*
 * Base class for a platform SDK adapter that keeps Lua callback references and delivers SDK
 * results back to Lua as JSON strings. Subclasses implement init, login, logout, role info and
 * pay, then report outcomes through the on...Result methods. Those methods log the outcome and
 * post to the Cocos GL thread, build a JSON object with result, message, trace and optionally
 * parsed info, and call the stored Lua handler. The handler setters release the previously
 * retained Lua function before retaining the new one. Lifecycle hooks do nothing by default, and
 * onCreate must run first because dialogs and thread posting use the activity it stores.
 */
package com.jallatro.game;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.Vector;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SDKWrapper {
    /**
     * Base request code: each request in checkAndRequestPermission adds mRequestPermissionsCount
     * to it, while onRequestPermissionsResult reacts only to this exact value.
     */
    protected static final int CODE_FOR_WRITE_PERMISSION = 9527;
    /**
     * Lua function references from Cocos2dxLuaJavaBridge, where 0 means none; a nonzero value is
     * retained while it is stored here.
     */
    protected int mInitHandler = 0;
    protected int mLoginHandler = 0;
    protected int mLogoutHandler = 0;
    protected int mSwitchAccountHandler = 0;
    protected int mExitHandler = 0;
    protected int mPayHandler = 0;

    protected int mLastLevel = 0;
    protected int mRequestPermissionsCount = 0;
    protected String mLoginUID = "";
    /**
     * Init outcome kept so that onRequestPermissionsResult can replay it through onInitResult once
     * permissions are granted.
     */
    protected String mInitResult = "";
    protected String mInitMessage = "";
    protected String mInitTrace = "";
    
    protected String mOppoSource = "";
    protected String mUserName = "";
    protected String mLastLoginedInfo = "";
    protected String mLastRoleInfo = "";
    
    protected boolean mIsLogined = false;
    protected boolean mIsLogouted = false;
    
    /**
     * Both flags are set by onInitResult: initing goes false and inited goes true whatever the
     * result.
     */
    protected boolean mIsIniting = false;
    protected boolean mIsInited = false;

    protected AppActivity mActivity = null;

    SDKWrapper() {
    }

    public abstract void init();
    public abstract void login();
    public abstract void logout();
    public abstract void setGameRoleInfo(String strJsonContent);
    public abstract void pay(String strUserInfo, String strOrderInfo);
    
    public abstract String getChannelName();
    
    /**
     * Default exit: a cancelable confirmation dialog. The positive button only closes it, and the
     * neutral button calls PlatformHandler.exit; mExitHandler is not used here.
     */
    public void exit() {
        AlertDialog.Builder builder=new AlertDialog.Builder(mActivity);
        builder.setTitle("退出确认");
        builder.setMessage("现在还早，要不要再玩一会？");
        builder.setCancelable(true);
          
        builder.setPositiveButton("好吧", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
          
            }
        });
        builder.setNeutralButton("一会再玩", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                PlatformHandler.exit();
            }
        });
          
        builder.show();
    }

    /**
     * On Android M and later, copies the pending permission names into an array and requests them
     * only when there is at least one; it then returns false. For example, a first request uses
     * code 9527 and a second uses 9528. It returns true when nothing was requested or on older
     * versions.
     */
    public boolean checkAndRequestPermission() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Vector<String> permissionVec = new Vector<String>();

            String[] permissions = new String[permissionVec.size()];
            for (int i = 0; i < permissionVec.size(); ++i) {
                permissions[i] = permissionVec.get(i);
            }

            if (permissionVec.size() > 0) {
                this.mActivity.requestPermissions(permissions, CODE_FOR_WRITE_PERMISSION + mRequestPermissionsCount);
                mRequestPermissionsCount++;
                return false;
            }
        }
        return true;
    }

    /**
     * Releases the Lua function already held, then retains the new one, so each stored handler
     * holds exactly one retain. For example, replacing 5 with 7 releases 5 and retains 7. All six
     * setters follow this pattern.
     */
    public void setLoginHandler(int loginHandler) {
        if (mLoginHandler != 0) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(mLoginHandler);
        }
        mLoginHandler = loginHandler;
        Cocos2dxLuaJavaBridge.retainLuaFunction(mLoginHandler);
    }
    
    public void setLogoutHandler(int logoutHandler) {
        if (mLogoutHandler != 0) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(mLogoutHandler);
        }
        mLogoutHandler = logoutHandler;
        Cocos2dxLuaJavaBridge.retainLuaFunction(mLogoutHandler);
    }
    
    public void setInitHandler(int initHandler) {
        if (mInitHandler != 0) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(mInitHandler);
        }
        mInitHandler = initHandler;
        Cocos2dxLuaJavaBridge.retainLuaFunction(mInitHandler);
    }
    
    public void setSwitchAccountHandler(int switchAccountHandler) {
        if (mSwitchAccountHandler != 0) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(mSwitchAccountHandler);
        }
    	mSwitchAccountHandler = switchAccountHandler;
    	Cocos2dxLuaJavaBridge.retainLuaFunction(mSwitchAccountHandler);
    }
    
    public void setExitHandler(int exitHandler) {
        if (mExitHandler != 0) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(mExitHandler);
        }
    	mExitHandler = exitHandler;
    	Cocos2dxLuaJavaBridge.retainLuaFunction(mExitHandler);
    }
    
    public void setPayHandler(int payHandler) {
        if (mPayHandler != 0) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(mPayHandler);
        }
        mPayHandler = payHandler;
        Cocos2dxLuaJavaBridge.retainLuaFunction(mPayHandler);
    }
    
    /**
     * result must be non-null because equals is called on it; on "fail" a dialog is posted to the
     * UI thread, and its button only closes it.
     */
    public void onInitResult(final String result, final String message, final String trace) {
    	mIsIniting = false;
    	mIsInited = true;
    	
    	Log.e("SDKManager", "onInitResult -- result: " + result + "  message: " + message + "  trace: " + trace + "_____" + mInitHandler);
    	
    	if(result.equals("fail")) {
    		mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                	AlertDialog.Builder builder = new AlertDialog.Builder(mActivity).setTitle("初始化").setMessage("游戏初始化失败！")
					.setPositiveButton("重试", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
    				
                	builder.show();
                }
            });
    	}
    	
    	// With no init handler the method stops after the flags and the dialog, so Lua is not
    	// called.
    	if (mInitHandler == 0) {
    		return;
    	}
    	
    	// Lua must run on the Cocos GL thread; the handler is checked again inside because it can
    	// be replaced between posting and running.
    	mActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				if (mInitHandler != 0) {
					try {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("result", result);
						jsonObject.put("message", message);
						jsonObject.put("trace", trace);
						
			            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mInitHandler, jsonObject.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
    }
    
    /**
     * result and info must be non-null. On "success" the raw info string is kept in
     * mLastLoginedInfo before delivery.
     */
    public void onLoginResult(final String result, final String message, final String trace, final String info) {
    	Log.e("SDKManager", "onLoginResult -- result: " + result + "  message: " + message + "  trace: " + trace + "  info: " + info + "_____" + mLoginHandler);
    	if( result.equals("success")) {
    		mLastLoginedInfo = info;
    	}
    	
    	mActivity.runOnGLThread(new Runnable() {
    			@Override
    			public void run() {
    				if (mLoginHandler != 0) {
    					try {
    						JSONObject jsonObject = new JSONObject();
    						jsonObject.put("result", result);
    						// A non-empty info must parse as a JSON object; if it does not, the
    						// JSONException is caught and the handler is not called at all.
    						if(!info.equals("")) {
    							jsonObject.put("info", new JSONObject(info));
    						}
    						jsonObject.put("message", message);
    						jsonObject.put("trace", trace);
    								            		
    			            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mLoginHandler, jsonObject.toString());
    					} catch (JSONException e) {
    						e.printStackTrace();
    					}
    				}
    			}
    		});
    }
    
    /**
     * Same delivery as onInitResult, without any flag changes or dialog.
     */
    public void onLogoutResult(final String result, final String message, final String trace) {
    	Log.e("SDKManager", "onLogoutResult -- result: " + result + "  message: " + message + "  trace: " + trace + "_____" + mLogoutHandler);
    	
    	mActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				if (mLogoutHandler != 0) {
					try {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("result", result);
						jsonObject.put("message", message);
						jsonObject.put("trace", trace);
						
			            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mLogoutHandler, jsonObject.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
    }
    
    /**
     * Same shape as onLoginResult, but nothing is stored on success.
     */
    public void onSwitchAccountResult(final String result, final String message, final String trace, final String info) {
    	Log.e("SDKManager", "onSwitchAccountResult -- result: " + result + "  message: " + message + "  trace: " + trace + "  info: " + info + "_____" + mSwitchAccountHandler);
    	
    	mActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				if (mSwitchAccountHandler != 0) {
					try {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("result", result);
						if(!info.equals("")) {
							jsonObject.put("info", new JSONObject(info));
						}
						jsonObject.put("message", message);
						jsonObject.put("trace", trace);
								            		
			            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mSwitchAccountHandler, jsonObject.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
    }
    
    /**
     * Same shape as onSwitchAccountResult; the finished JSON is also logged before Lua receives
     * it.
     */
    public void onPayResult(final String result, final String message, final String trace, final String info) {
    	Log.e("SDKManager", "onPayResult -- result: " + result + "  message: " + message + "  trace: " + trace + "  info: " + info + "_____" + mPayHandler);
    	
    	mActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				if (mPayHandler != 0) {
					try {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("result", result);
						if(!info.equals("")) {
							jsonObject.put("info", new JSONObject(info));
						}
						jsonObject.put("message", message);
						jsonObject.put("trace", trace);
								            		
						Log.e("SDKManager", jsonObject.toString());
			            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mPayHandler, jsonObject.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
    }
    
    public void onExitResult(final String result, final String message, final String trace) {
    	Log.e("SDKManager", "onExitResult -- result: " + result + "  message: " + message + "  trace: " + trace + "_____" + mExitHandler);
    	
    	// A "fail" result never reaches Lua; any other value is forwarded to the exit handler.
    	if(result.equals("fail")) {
			return;
    	}
	   	
    	mActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				if (mExitHandler != 0) {
					try {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("result", result);
						jsonObject.put("message", message);
						jsonObject.put("trace", trace);
						
			            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mExitHandler, jsonObject.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
    }
    
    public void onCreate(AppActivity mainActivity) {
        // Subclasses that override this must still store the activity, since the dialogs and
        // runOnGLThread calls depend on it.
        mActivity = mainActivity;
        return;
    }

    public void authName(int handler, int authID) {
    }

    public void onStart() {
    	return;
    }

    public void onRestart() {
    	return;
    }

    public void onPause() {
    	return;
    }

    public void onResume() {
    	return;
    }

    public void onStop() {
    	return;
    }

    public void onDestroy() {
    	return;
    }

    public void onNewIntent(Intent intent) {
        return;
    }

    /**
     * Default answer is true; SDKManager passes this value straight back to its caller.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return true;
    }

    public void finish() {
    	return;
    }

    public void onBackPressed() {
    	return;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the base request code is handled; other codes fall through with no action.
        if (requestCode == CODE_FOR_WRITE_PERMISSION) {
            boolean granted = true;
            for (int i = 0; i < permissions.length; i++) {
            	// the phone number permission is optional
            	if(permissions[i].equals(Manifest.permission.READ_PHONE_NUMBERS)) continue;
                // permissions and grantResults are read as parallel arrays by index, and the first
                // required denial ends the scan.
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
            if (granted) {
            	// When every required permission is granted, the stored init outcome is replayed
            	// so that Lua receives the init result.
            	this.onInitResult(this.mInitResult, this.mInitMessage, this.mInitTrace);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setTitle("系统提示");
                builder.setMessage("游戏缺少必要的权限，无法正常进入游戏，点击确定退出游戏.");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	PlatformHandler.exit();
                    }
                });
                // The dialog cannot be dismissed without its button, so a denial always ends in
                // PlatformHandler.exit.
                builder.setCancelable(false);
                builder.show();
            }
            return;
        }
        return;
    }

    public void onConfigurationChanged(Configuration newConfig) {
    	return;
    }

    public void onSaveInstanceState(Bundle outState) {
    	return;
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    	return;
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    	return;
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        // false tells the caller that this wrapper did not handle the event.
        return false;
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
    }

    public void bindFB(int bindFBHandler){
    	return;
    }
    
    public void showUserCenter() {
    	return;
    }
    
    public void showCustomerService() {
    	return;
    }

    /**
     * SDKManager.evaluation passes its handler value in as popTime; the base class ignores it.
     */
    public void evaluation(int popTime) {
    	return;
    }
    
    public void showAgreement(String texts) {
    	return;
    }

	public void setThinkingData(String thinkingData){
		return;
	}

	public void setHwEvent(String hwType, String texts) {
    	return;
    }

    public void gotoForum(){
		return;
	}
    
    /**
     * Target of SDKManager.gotoWebPay; it does nothing by default.
     */
    public void gotoRatingApp(String webStr, int id) {
        return;
    }

	/**
	 * The handler is ignored here, so no Lua callback fires unless a subclass overrides this.
	 */
	public void getCpChannelID(int handler) {
		return;
	}

	public void evaluation1(){
		return;
	}

	public void gotoSDKShop(String storeID){
		return;
	}

	public void gotoDelete(){
		return;
	}

	public void gotoSwitch(){
		return;
	}

	public void gotoNotice(){

	}
	public void autoRebate(){

	}

	public void rechargeExchange(){

	}
}
