/*
 * Has one method per Activity callback an SDK part wants to follow. Each method takes the activity
 * first, then the platform method's own arguments. ActivityCallBacks calls every method on each
 * registered instance.
 */
package jy.sdk.shell.callback;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * Activity 生命周期回调
 */
public interface IActivityCallback {
    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onRestart(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onBackPressed(Activity activity);

    void onConfigurationChanged(Activity activity, Configuration newConfig);

    void onNewIntent(Activity activity, Intent intent);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    void onWindowFocusChanged(Activity activity, boolean hasFocus);
}
