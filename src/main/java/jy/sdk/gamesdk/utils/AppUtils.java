/*
 * Starts an installed app through its launch intent.
 */
package jy.sdk.gamesdk.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

public class AppUtils {

    /**
     * 打开已安装的应用，未安装时抛出异常
     */
    public static void launchApp(Activity activity, String pkg) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(pkg);
        // null comes back both for a missing package and for one with no launcher activity; either
        // way the unchecked exception reaches the caller.
        if (intent == null) {
            throw new ActivityNotFoundException("app not installed: " + pkg);
        }
        activity.startActivity(intent);
    }
}
