/*
 * Small helpers for main-thread work and screen measurements.
 */
package jy.sdk.common.utils.misc;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class UIUtil {

    public static void runUI(Activity activity, Runnable runnable) {
        // runOnUiThread runs the task at once when already on the UI thread and posts it
        // otherwise.
        activity.runOnUiThread(runnable);
    }

    public static void toastOnMain(final Activity activity, final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    // 可在任意线程调用
    public static void toastShortOnMain(final Context context, final String msg) {
        // Posting to a main-looper handler always queues the toast, even from the main thread, and
        // needs only a Context rather than an Activity.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static int getScreenHeight(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static boolean isOrientationVertical(Activity activity) {
        // Landscape and undefined orientations both count as not vertical.
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before truncation rounds to the nearest pixel; for example, 3 dp at density
        // 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
