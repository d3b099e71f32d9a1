/*
 * Static typed getters and setters over a single private SharedPreferences file named by
 * SHARE_INFO, plus the key names the SDK stores there. Every method reopens the preferences from
 * the given Context and is synchronized on the class, so reads and writes through this helper run
 * one at a time. Writes use commit, which saves synchronously on the calling thread.
 */
package jy.sdk.gamesdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtil {
    private static final String SHARE_INFO = "jy_sdk_data";
    /**
     * Keys shared by callers. Each value must be read back with the getter of its own type, since
     * SharedPreferences throws ClassCastException on a type mismatch.
     */
    public static final String LAST_USER_NAME = "last_user_name";
    public static final String LAST_USER_PASS = "last_user_pass";
    //自动登录
    public static final String AUTO_LOGIN_CHECK = "auto_login_check";
    public static final String LAST_SID = "last_sid";
    public static final String LAST_SID_USERNAME = "last_sid_username";
    public static final String USER_ALLOW_AGREEMENT_STATUS = "user_allow_agreement_status";
    public static final String USE_APP_TOKEN = "use_app_token";

    public static synchronized boolean setString(Context context, String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(key, value);
        // Only setString returns commit's result, which is true when the write reached storage;
        // the other setters discard it.
        return edit.commit();
    }


    public static synchronized String getString(Context context, String key, String defValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE_INFO, Context.MODE_PRIVATE);

        return sharedPreferences.getString(key, defValue);
    }

    /**
     * A missing key yields an empty string rather than null.
     */
    public static synchronized String getString(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE_INFO, Context.MODE_PRIVATE);

        return sharedPreferences.getString(key, "");
    }

    public static synchronized void setLong(Context context, String key, long value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putLong(key, value);
        edit.commit();
    }


    /**
     * Like getInt and the getters with a default, this returns defValue when the key has never
     * been written.
     */
    public static synchronized long getLong(Context context, String key, long defValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE_INFO, Context.MODE_PRIVATE);

        return sharedPreferences.getLong(key, defValue);
    }

    public static synchronized void setInt(Context context, String key, int value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt(key, value);
        edit.commit();
    }

    public static synchronized int getInt(Context context, String key, int defValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE_INFO, Context.MODE_PRIVATE);

        return sharedPreferences.getInt(key, defValue);

    }


    public static synchronized void setBoolean(Context context, String key, boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean(key, value);
        edit.commit();
    }


    public static synchronized boolean getBoolean(Context context, String key, boolean defValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE_INFO, Context.MODE_PRIVATE);

        return sharedPreferences.getBoolean(key, defValue);
    }

    /**
     * A missing key reads as false.
     */
    public static synchronized boolean getBoolean(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE_INFO, Context.MODE_PRIVATE);

        return sharedPreferences.getBoolean(key, false);
    }
}
