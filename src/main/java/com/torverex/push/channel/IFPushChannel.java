/*
 * A base push channel that keeps the current user alias in the private SharedPreferences file
 * PUSH_CONFIG under the key "alias". registerPush reads the stored alias. If it differs from the
 * new user, registerPush passes it to dealDuplicate, which by default calls unRegisterPush and
 * removes the key. registerPush does not store the new user. Only setUserCount writes the alias,
 * so a later registerPush compares against whatever setUserCount last saved. Subclasses call these
 * methods through super and add their SDK calls around them.
 */
package com.torverex.push.channel;

import android.content.Context;
import android.content.SharedPreferences;

import com.torverex.base.IFLogger;
import com.torverex.base.utils.StringUtils;

public abstract class IFPushChannel {
	private static final String TAG = "IFPushChannel";

	public static final String PUSH_XINGE = "xinge";
	public static final String PUSH_XIAOMI = "xiaomi";
	public static final String PUSH_MEIZU = "meizu";
	public static final String PUSH_HUAWEI = "huawei";
	public static final String PUSH_GOOGLE = "google";
	public static final String XIAOMI_APP_ID = "YOUR_XIAOMI_APP_ID";
	public static final String XIAOMI_APP_KEY = "YOUR_XIAOMI_APP_KEY";
	public static final String MEIZU_APP_ID = "YOUR_MEIZU_APP_ID";
	public static final String MEIZU_APP_KEY = "YOUR_MEIZU_APP_KEY";

	public static final String STORAGE_CONFIG_NAME = "PUSH_CONFIG";
	public  static final String KEY_TOKEN = "token";
	public static final String KEY_ALIAS = "alias";

	public void registerPush(Context context, String user) {
		// An empty string is the default when no alias has been saved, or after unRegisterPush has
		// removed it.
		String oldAlias = context.getSharedPreferences(STORAGE_CONFIG_NAME, Context.MODE_PRIVATE).getString(KEY_ALIAS, "");
		// Cleanup runs only when a non-empty stored alias differs from the new user. Registering
		// the same user again, or with nothing stored, skips it.
		if (!StringUtils.isEmpty(oldAlias) && !StringUtils.equals(oldAlias, user)) {
			dealDuplicate(context, oldAlias);
			IFLogger.i(TAG, "unregisterPush " + oldAlias);
		}
		IFLogger.i(TAG, "registerPush " + user);
	}

	/**
	 * A hook that subclasses can override to change what happens to a stale alias. By default it
	 * unregisters that alias.
	 */
	protected void dealDuplicate(Context context, String oldAlias) {
		unRegisterPush(context, oldAlias);
	}

	public void unRegisterPush(Context context, String user) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(STORAGE_CONFIG_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Removing the key makes the next registerPush read "" and skip the duplicate check.
		editor.remove(KEY_ALIAS);
		// apply() updates the in-memory preferences at once and writes them to disk in the
		// background.
		editor.apply();
		IFLogger.i(TAG, "unregisterPush " + user);
	}

	public void setUserCount(Context context, String user) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(STORAGE_CONFIG_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// This saved value is what the next registerPush compares the incoming user against.
		editor.putString(KEY_ALIAS, user);
		editor.apply();
		IFLogger.i(TAG, "setUserCount " + user);
	}
}
