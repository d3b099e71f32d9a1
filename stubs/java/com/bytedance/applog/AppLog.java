// Stand-in for the Toutiao (bytedance) AppLog attribution SDK. No real reporting happens: calls are
// kept in EVENTS as "name:args" lines and logged; init makes the ids of this device (random UUIDs).
package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppLog {
    public static final List<String> EVENTS = new CopyOnWriteArrayList<>();

    private static InitConfig config;
    private static final Map<String, String> IDS = new HashMap<>();
    private static String userUniqueId;

    public static void init(Context context, InitConfig c) {
        config = c;
        add("init", c.appId, c.channel, c.uriConfig, c.enablePlay, c.abEnable, c.autoStart);
    }

    // init之前返回null；之后每种id只生成一次
    private static synchronized String id(String key) {
        if (config == null) {
            return null;
        }
        String v = IDS.get(key);
        // Each id here is a random UUID held only in this process, unlike the real SDK, whose
        // device and install ids come from registering with its servers; nothing clears IDS or
        // config, so ids stay fixed until the class is reloaded.
        if (v == null) {
            v = UUID.randomUUID().toString();
            IDS.put(key, v);
        }
        return v;
    }

    public static String getSsid() {
        return id("ssid");
    }

    public static String getDid() {
        return id("did");
    }

    public static String getIid() {
        return id("iid");
    }

    public static String getClientUdid() {
        return id("clientUdid");
    }

    public static String getOpenUdid() {
        return id("openUdid");
    }

    public static String getUdid() {
        return id("udid");
    }

    public static String getAid() {
        return config == null ? null : config.appId;
    }

    // 替身没有实验分组
    public static String getAbSdkVersion() {
        return config == null ? null : "";
    }

    // 替身没有服务端用户号，返回设置的用户唯一ID
    public static String getUserID() {
        return userUniqueId;
    }

    public static String getUserUniqueID() {
        return userUniqueId;
    }

    public static void setUserUniqueID(String id) {
        userUniqueId = id;
        add("setUserUniqueID", id);
    }

    public static void onEventV3(String event, JSONObject params) {
        add("onEventV3", event, params);
    }

    public static void onResume(Activity activity) {
        add("onResume", activity.getClass().getSimpleName());
    }

    public static void onPause(Activity activity) {
        add("onPause", activity.getClass().getSimpleName());
    }

    static void add(String name, Object... args) {
        String line = name + ":" + TextUtils.join(",", args);
        EVENTS.add(line);
        Log.i("AppLog", line);
        if (config != null && config.logger != null) {
            config.logger.log(line, null);
        }
    }
}
