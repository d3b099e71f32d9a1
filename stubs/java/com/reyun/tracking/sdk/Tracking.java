// Stand-in for the Reyun Tracking attribution SDK. No real reporting happens: calls are kept in
// EVENTS as "name:args" lines and logged; init makes the device id of this device (random UUID).
package com.reyun.tracking.sdk;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class Tracking {
    public static final List<String> EVENTS = new CopyOnWriteArrayList<>();

    private static String deviceId;

    public static void initWithKeyAndChannelId(Application application, InitParameters p) {
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
        }
        add("init", p.appKey, p.channelId);
    }

    // 初始化之前返回null
    public static String getDeviceId() {
        return deviceId;
    }

    public static void setLoginSuccessBusiness(String accountId) {
        add("setLoginSuccessBusiness", accountId);
    }

    public static void setRegisterWithAccountID(String accountId) {
        add("setRegisterWithAccountID", accountId);
    }

    public static void setOrder(String orderId, String currency, double amount) {
        add("setOrder", orderId, currency, amount);
    }

    public static void setPayment(String orderId, String payType, String currency, double amount) {
        add("setPayment", orderId, payType, currency, amount);
    }

    public static void setAppDuration(long duration) {
        add("setAppDuration", duration);
    }

    public static void exitSdk() {
        add("exitSdk");
    }

    private static void add(String name, Object... args) {
        String line = name + ":" + TextUtils.join(",", args);
        EVENTS.add(line);
        Log.i("Tracking", line);
    }
}
