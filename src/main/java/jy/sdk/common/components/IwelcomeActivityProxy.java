/*
 * Lets a channel supply a lifecycle handler for the splash screen. getProxy returns an object
 * whose methods mirror the splash activity's callbacks, each taking that activity as its first
 * argument. Only welcomeActivityOnCreate also receives an ICommonCallBack, the one hook through
 * which the handler can pass something back to its caller.
 */
package jy.sdk.common.components;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import jy.sdk.shell.callback.ICommonCallBack;

/**
 * 渠道提供给闪屏页的生命周期代理
 */
public interface IwelcomeActivityProxy {

    IwelcomeActivityLifeCycle getProxy();

    interface IwelcomeActivityLifeCycle {
        void welcomeActivityOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

        /**
         * The only method here named without the welcomeActivity prefix.
         */
        void onBackPressed(Activity activity);

        void welcomeActivityOnConfigurationChanged(Activity activity, Configuration newConfiguration);

        void welcomeActivityOnCreate(Activity activity, ICommonCallBack callback);

        void welcomeActivityOnDestroy(Activity activity);

        void welcomeActivityOnNewIntent(Activity activity, Intent intent);

        void welcomeActivityOnPause(Activity activity);

        void welcomeActivityOnRequestPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

        void welcomeActivityOnRestart(Activity activity);

        void welcomeActivityOnResume(Activity activity);

        void welcomeActivityOnStart(Activity activity);

        void welcomeActivityOnStop(Activity activity);

        void welcomeActivityOnWindowFocusChanged(Activity activity, boolean hasFocus);
    }
}
