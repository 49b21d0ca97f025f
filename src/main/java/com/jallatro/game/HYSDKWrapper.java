package com.jallatro.game;

import com.hy.sdk.HYSDK;

/**
 * The HY channel, loaded by name in SDKManager. Forwards the game's calls to the HY SDK and hands
 * its answers to SDKWrapper's result methods.
 */
public class HYSDKWrapper extends SDKWrapper {
	public HYSDKWrapper() {
	}

	@Override
	public void init() {
		mIsIniting = true;
		HYSDK.init(mActivity, new HYSDK.Callback() {
			@Override
			public void onResult(String result, String message, String info) {
				// Stored first, so that onRequestPermissionsResult can replay the outcome.
				mInitResult = result;
				mInitMessage = message;
				mInitTrace = info;
				if (checkAndRequestPermission()) {
					onInitResult(result, message, info);
				}
			}
		});
	}

	@Override
	public void login() {
		HYSDK.login(new HYSDK.Callback() {
			@Override
			public void onResult(String result, String message, String info) {
				onLoginResult(result, message, "", info);
			}
		});
	}

	@Override
	public void logout() {
		HYSDK.logout(new HYSDK.Callback() {
			@Override
			public void onResult(String result, String message, String info) {
				onLogoutResult(result, message, info);
			}
		});
	}

	@Override
	public void setGameRoleInfo(String strJsonContent) {
		HYSDK.setRoleInfo(strJsonContent);
	}

	@Override
	public void pay(String strUserInfo, String strOrderInfo) {
		HYSDK.pay(strUserInfo, strOrderInfo, new HYSDK.Callback() {
			@Override
			public void onResult(String result, String message, String info) {
				onPayResult(result, message, "", info);
			}
		});
	}

	@Override
	public String getChannelName() {
		return "HY";
	}
}
