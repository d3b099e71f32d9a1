/*
 * Serializable description of an update package: tip text, download URL, version code and the
 * local file name used without ".apk".
 */
package jy.sdk.gamesdk.update;

import java.io.Serializable;

/**
 * 待下载安装的apk
 */
public class ApkInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String upTrip; //更新提示
    public String url;
    public int versionCode;
    public String appName; //本地文件名(不含.apk)
}
