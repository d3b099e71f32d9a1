/*
 * Requests only the runtime permissions not yet granted. A true result means the answer arrives
 * later in the activity's onRequestPermissionsResult with the given requestCode.
 */
package jy.sdk.common.utils.misc;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    /**
     * 申请未获得的权限；发出申请返回true，全部已获得或系统低于6.0返回false
     */
    public static boolean requestPermissions(Activity activity, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        List<String> need = new ArrayList<>();
        for (String p : permissions) {
            // Granted entries are dropped, so the system prompt covers only the missing ones. For
            // example, asking for two permissions when one is already granted requests just the
            // other.
            if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                need.add(p);
            }
        }
        if (need.isEmpty()) {
            return false;
        }
        activity.requestPermissions(need.toArray(new String[0]), requestCode);
        return true;
    }
}
