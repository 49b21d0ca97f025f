// Stand-in for the HY channel SDK, a sign-in and billing service that no registry serves. Each call
// answers through a Callback with a result ("success" or "fail"), a message and an info string.
// Login makes a guest account of its own; pay answers unpaid unless a test has called setPaid(true).
package com.hy.sdk;

import android.app.Activity;
import android.util.Log;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class HYSDK {
	public interface Callback {
		void onResult(String result, String message, String info);
	}

	private static boolean sPaid = false;

	public static void setPaid(boolean paid) {
		sPaid = paid;
	}

	public static void init(Activity activity, Callback callback) {
		callback.onResult("success", "init success", "");
	}

	public static void login(Callback callback) {
		try {
			JSONObject guest = new JSONObject();
			guest.put("uid", UUID.randomUUID().toString());
			guest.put("guest", true);
			callback.onResult("success", "login success", guest.toString());
		} catch (JSONException e) {
			callback.onResult("fail", e.getMessage(), "");
		}
	}

	public static void logout(Callback callback) {
		callback.onResult("success", "logout success", "");
	}

	public static void setRoleInfo(String roleInfo) {
		Log.i("HYSDK", "role info: " + roleInfo);
	}

	public static void pay(String userInfo, String orderInfo, Callback callback) {
		if (sPaid) {
			callback.onResult("success", "pay success", orderInfo);
		} else {
			callback.onResult("fail", "unpaid", "");
		}
	}
}
