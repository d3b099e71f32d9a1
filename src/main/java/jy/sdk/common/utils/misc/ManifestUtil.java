/*
 * Looks up the app's own manifest meta-data and package version through PackageManager. Failures
 * are logged and replaced by a fallback instead of thrown: 0 for numbers, null for a missing
 * meta-data string, and "" for the version name.
 */
package jy.sdk.common.utils.misc;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 读取manifest中的meta-data与版本信息
 */
public class ManifestUtil {

    /**
     * Fetched anew on every call. Returns null when the lookup fails or when the application
     * declares no meta-data.
     */
    private static Bundle getMetaData(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (Exception e) {
            FLogger.Ex("jy_sdk", e);
            return null;
        }
    }

    public static int getMetaInt(Context context, String key) {
        Bundle meta = getMetaData(context);
        // Bundle.getInt returns the default 0 both for a missing key and for a value stored as
        // another type, such as a string.
        return meta == null ? 0 : meta.getInt(key, 0);
    }

    /**
     * 数字类型的值也按字符串返回，不存在返回null
     */
    public static String getMetaString(Context context, String key) {
        Bundle meta = getMetaData(context);
        // Reading the raw object lets an integer value such as 1001 come back as "1001".
        Object value = meta == null ? null : meta.get(key);
        return value == null ? null : String.valueOf(value);
    }

    private static PackageInfo getPackageInfo(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    public static int getVersionCode(Context context) {
        try {
            // Reads the int versionCode field; if the lookup fails, 0 is returned.
            return getPackageInfo(context).versionCode;
        } catch (Exception e) {
            FLogger.Ex("jy_sdk", e);
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return getPackageInfo(context).versionName;
        } catch (Exception e) {
            FLogger.Ex("jy_sdk", e);
            return "";
        }
    }
}
