// Stand-in for the Kuaishou (kwai) TurboAgent attribution SDK. No real reporting happens: calls are
// kept in EVENTS as "name:args" lines and logged.
package com.kwai.monitor.log;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TurboAgent {
    public static final List<String> EVENTS = new CopyOnWriteArrayList<>();

    public static void init(TurboConfig c) {
        add("init", c.appId, c.appName, c.appChannel, c.enableDebug);
    }

    public static void onRegister() {
        add("onRegister");
    }

    public static void onGameCreateRole(String roleName) {
        add("onGameCreateRole", roleName);
    }

    public static void onGameUpgradeRole(int level) {
        add("onGameUpgradeRole", level);
    }

    public static void onPageResume(Activity activity) {
        add("onPageResume", activity.getClass().getSimpleName());
    }

    public static void onPagePause(Activity activity) {
        add("onPagePause", activity.getClass().getSimpleName());
    }

    public static void onPay(double amount) {
        add("onPay", amount);
    }

    public static void onOrderPayed(double amount) {
        add("onOrderPayed", amount);
    }

    private static void add(String name, Object... args) {
        String line = name + ":" + TextUtils.join(",", args);
        EVENTS.add(line);
        Log.i("TurboAgent", line);
    }
}
