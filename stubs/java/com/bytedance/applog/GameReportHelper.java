// Stand-in for the game-event helper of the Toutiao (bytedance) AppLog attribution SDK. No real
// reporting happens: events are kept in EVENTS as "name:args" lines and logged.
package com.bytedance.applog;

import android.text.TextUtils;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GameReportHelper {
    public static final List<String> EVENTS = new CopyOnWriteArrayList<>();

    public static void onEventLogin(String method, boolean isSuccess) {
        add("onEventLogin", method, isSuccess);
    }

    public static void onEventRegister(String method, boolean isSuccess) {
        add("onEventRegister", method, isSuccess);
    }

    public static void onEventCreateGameRole(String roleName) {
        add("onEventCreateGameRole", roleName);
    }

    public static void onEventUpdateLevel(int level) {
        add("onEventUpdateLevel", level);
    }

    public static void onEventPurchase(String type, String name, String id, int num, String channel,
                                       String currency, boolean isSuccess, int amount) {
        add("onEventPurchase", type, name, id, num, channel, currency, isSuccess, amount);
    }

    private static void add(String name, Object... args) {
        String line = name + ":" + TextUtils.join(",", args);
        EVENTS.add(line);
        Log.i("GameReportHelper", line);
    }
}
