/*
 * Collects IActivityCallback listeners and passes each Activity lifecycle or event call to all of
 * them. The host calls the method that matches its own callback, and each listener sees the call
 * in registration order.
 */
package jy.sdk.shell.callback;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存所有 Activity 生命周期监听，把生命周期转发给每一个
 */
public class ActivityCallBacks {
    /**
     * Registration order is call order. A listener added twice is called twice, and nothing here
     * removes one.
     */
    private final List<IActivityCallback> callbacks = new ArrayList<>();

    /**
     * Adding a listener from inside a dispatched callback would make the running loop throw
     * ConcurrentModificationException.
     */
    public void addActivityCallBack(IActivityCallback callback) {
        callbacks.add(callback);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // If one listener throws, the remaining listeners are not called for that event.
        for (IActivityCallback c : callbacks) c.onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onBackPressed(Activity activity) {
        for (IActivityCallback c : callbacks) c.onBackPressed(activity);
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        for (IActivityCallback c : callbacks) c.onConfigurationChanged(activity, newConfig);
    }

    public void onStart(Activity activity) {
        for (IActivityCallback c : callbacks) c.onStart(activity);
    }

    public void onPause(Activity activity) {
        for (IActivityCallback c : callbacks) c.onPause(activity);
    }

    public void onResume(Activity activity) {
        for (IActivityCallback c : callbacks) c.onResume(activity);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        for (IActivityCallback c : callbacks) c.onNewIntent(activity, intent);
    }

    /**
     * Every listener gets the same arrays, so a listener that changes them changes what later
     * listeners see.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        for (IActivityCallback c : callbacks) c.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    public void onStop(Activity activity) {
        for (IActivityCallback c : callbacks) c.onStop(activity);
    }

    public void onDestroy(Activity activity) {
        for (IActivityCallback c : callbacks) c.onDestroy(activity);
    }

    public void onRestart(Activity activity) {
        for (IActivityCallback c : callbacks) c.onRestart(activity);
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        for (IActivityCallback c : callbacks) c.onWindowFocusChanged(activity, hasFocus);
    }
}
