// Stand-in for the Toutiao (bytedance) Hume sub-package channel reader. No real reporting happens:
// it reads the channel written into the APK as its zip comment.
package com.bytedance.hume.readapk;

import android.content.Context;
import android.util.Log;

import java.util.zip.ZipFile;

public class HumeSDK {
    // 没有注释或读取失败时返回""
    public static String getChannel(Context context) {
        try (ZipFile zip = new ZipFile(context.getApplicationInfo().sourceDir)) {
            String comment = zip.getComment();
            return comment == null ? "" : comment;
        } catch (Exception e) {
            Log.w("HumeSDK", "读取APK注释失败", e);
            return "";
        }
    }
}
