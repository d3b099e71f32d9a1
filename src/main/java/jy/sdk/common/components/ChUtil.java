/*
 * Logs the application's APK path and class loader through FLogger, so nothing is printed while
 * logging is switched off.
 */
package jy.sdk.common.components;

import android.app.Application;

import jy.sdk.common.utils.misc.FLogger;

public class ChUtil {

    /**
     * MultiDex安装后，输出当前dex与类加载器信息，便于排查分包问题
     */
    public static void initDex(Application application) {
        ClassLoader loader = application.getClassLoader();
        FLogger.i("jy_sdk", "dex: " + application.getApplicationInfo().sourceDir);
        FLogger.i("jy_sdk", "classLoader: " + loader);
    }
}
