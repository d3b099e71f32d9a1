/*
 * Gathers device identifiers once per process into a lazily created singleton. Static fields for
 * advertising ids and the build brand and model can be read without an instance. The constructor
 * derives a stable name-based UUID from android_id and loads or creates a random UUID persisted in
 * SharedPreferences. It also reads the IMEI and the wlan0 MAC, each of which falls back to an
 * empty string when it is unavailable.
 */
package jy.sdk.common.utils.misc;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

/**
 * 设备信息
 */
public class PhoneInfo {
    private static PhoneInfo instance;

    /**
     * Static and shared by all callers; setOaid stores "" in place of null.
     */
    public static String oaid = "";
    public static String vaid = "";
    public static String aaid = "";
    public static String brand = Build.BRAND;
    public static String model = Build.MODEL;

    public String mac;
    public String IMEI;
    public String uuidstr; //由android_id生成的固定UUID
    public String device_UUID; //首次生成后保存在本地的UUID
    public String android_Id;
    public String androidVersion;
    public int androidLevel;

    @SuppressLint("HardwareIds")
    private PhoneInfo(Context context) {
        // Settings can return null here; normalising it to "" keeps the UUID derivation below from
        // failing.
        android_Id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (android_Id == null) android_Id = "";
        // A name-based UUID over the id's bytes, so the same android_id always gives the same
        // uuidstr.
        uuidstr = UUID.nameUUIDFromBytes(android_Id.getBytes()).toString();
        SharedPreferences sp = context.getSharedPreferences("jy_sdk_data", Context.MODE_PRIVATE);
        device_UUID = sp.getString("device_uuid", "");
        if (TextUtils.isEmpty(device_UUID)) {
            device_UUID = UUID.randomUUID().toString();
            // commit writes synchronously, so the new UUID is stored before the constructor
            // returns, and later launches read it back instead of generating another.
            sp.edit().putString("device_uuid", device_UUID).commit();
        }
        androidLevel = Build.VERSION.SDK_INT;
        androidVersion = Build.VERSION.RELEASE;
        IMEI = readImei(context);
        mac = readMac();
    }

    public static synchronized PhoneInfo getInstance(Context context) {
        if (instance == null) {
            // Built from the application context, and the values are captured once. Later calls
            // ignore their argument and return the same snapshot.
            instance = new PhoneInfo(context.getApplicationContext());
        }
        return instance;
    }

    public static void setOaid(String id) {
        oaid = id == null ? "" : id;
    }

    // Android 10起普通应用无法读取IMEI
    @SuppressLint({"MissingPermission", "HardwareIds"})
    private static String readImei(Context context) {
        // A missing READ_PHONE_STATE permission also yields "". A null id or a thrown exception
        // below is turned into "" as well.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            String id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return id == null ? "" : id;
        } catch (Exception e) {
            FLogger.Ex("jy_sdk", e);
            return "";
        }
    }

    // wlan0的硬件地址，新系统不再开放时为空
    private static String readMac() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Only an interface named wlan0, in any letter case, is examined; if none exists
                // the loop ends and "" is returned.
                if (!"wlan0".equalsIgnoreCase(ni.getName())) continue;
                byte[] hw = ni.getHardwareAddress();
                if (hw == null) return "";
                StringBuilder sb = new StringBuilder();
                for (byte b : hw) {
                    if (sb.length() > 0) sb.append(':');
                    // Bytes are written as uppercase hex pairs joined by colons, so bytes 0x0a and
                    // 0xff become 0A:FF.
                    sb.append(String.format("%02X", b & 0xff));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            FLogger.Ex("jy_sdk", e);
        }
        return "";
    }
}
