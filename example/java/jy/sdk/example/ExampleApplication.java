/*
 * Hooks the sample app's process-level lifecycle into JyCommonSdk. Each override calls super first
 * and then passes this application to the matching singleton method.
 */
package jy.sdk.example;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import jy.sdk.shell.proxy.JyCommonSdk;

/**
 * 示例游戏的 Application：只把生命周期转发给 JyCommonSdk
 */
public class ExampleApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so this is the earliest point at which the SDK
        // sees the application and its base context.
        JyCommonSdk.getInstance().onApplicationAttachBaseContextInApplication(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        JyCommonSdk.getInstance().onApplicationCreate(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        JyCommonSdk.getInstance().onApplicationConfigurationChanged(this, newConfig);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        JyCommonSdk.getInstance().onApplicationTerminate(this);
    }
}
