/*
 * Hooks an Application passes on: base-context attach, create, configuration change and terminate,
 * each given the Application itself.
 */
package jy.sdk.shell.callback;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * Application 生命周期回调
 */
public interface IApplication {
    void onAttachBaseContext(Application application, Context base);

    void onCreate(Application application);

    void onConfigurationChanged(Application application, Configuration newConfig);

    void onTerminate(Application application);
}
