// Stand-in for the MSA device-id (OAID) SDK entry class. No real device-id service is contacted:
// the stand-in device has an OAID that this class makes once (random UUID) and keeps.
package com.bun.miitmdid.core;

import android.content.Context;
import android.util.Log;

import java.util.UUID;

public class JLibrary {
    public static Context context;
    public static ClassLoader classLoader;
    // 最后一个':'与第一个'@'之间是要加载的so名称（stubs/native/msaoaid.c 编出的 libmsaoaid.so）
    public static String SeriailizationString = "jy:msaoaid@1";

    private static boolean inited;
    private static String oaid;

    // 标记MSA SDK已初始化
    public static void a() {
        inited = true;
        Log.i("JLibrary", "a: msa inited, context=" + context);
    }

    // a()之前返回null；之后返回本机OAID，只生成一次
    public static synchronized String getOAID() {
        if (!inited) {
            return null;
        }
        if (oaid == null) {
            oaid = UUID.randomUUID().toString();
            Log.i("JLibrary", "getOAID: " + oaid);
        }
        return oaid;
    }
}
