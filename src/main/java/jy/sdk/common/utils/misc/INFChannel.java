/*
 * Holds process-wide channel data in mutable statics and builds channel strings from it. The
 * channel id is resolved from the custom value first and from manifest meta-data second.
 * getOtherInfo produces a JSON summary of the package name and version.
 */
package jy.sdk.common.utils.misc;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 渠道信息
 */
public class INFChannel {
    private static String customChannel = ""; //自定义渠道，优先使用
    private static String otherSubServerInfo = ""; //第三方平台附加参数(json)

    /**
     * 渠道号：自定义渠道 > manifest meta-data "jy_channel" > ""
     */
    public static String getChannel(Context context) {
        // Null and empty custom values both fall back to the manifest, so setting "" clears the
        // override.
        if (!TextUtils.isEmpty(customChannel)) {
            return customChannel;
        }
        String ch = ManifestUtil.getMetaString(context, "jy_channel");
        // Missing meta-data becomes "", so this method never returns null.
        return ch == null ? "" : ch;
    }

    /**
     * 包名与版本信息(json)
     */
    public static String getOtherInfo(Context context) {
        JSONObject json = new JSONObject();
        // A failure while building is logged, and whatever fields were added so far are still
        // returned, at worst {}.
        try {
            json.put("packageName", context.getPackageName());
            json.put("versionName", ManifestUtil.getVersionName(context));
            json.put("versionCode", ManifestUtil.getVersionCode(context));
        } catch (Exception e) {
            FLogger.Ex("jy_sdk", e);
        }
        return json.toString();
    }

    public static String getOtherSubServerInfo() {
        return otherSubServerInfo;
    }

    public static void setOtherSubServerInfo(String info) {
        otherSubServerInfo = info;
    }

    public static String getCustomChannel() {
        return customChannel;
    }

    public static void setCustomChannel(String channel) {
        customChannel = channel;
    }
}
