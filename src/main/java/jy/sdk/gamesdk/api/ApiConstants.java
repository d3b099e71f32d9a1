/*
 * Holds the server base addresses as mutable static strings and builds each endpoint by appending
 * a fixed path to one of them. The getters concatenate on every call instead of caching, so
 * reassigning AUTH_SERVER_URL, PAY_SERVER_URL or BUOY_CENTER before a request changes the address
 * that request uses.
 */
package jy.sdk.gamesdk.api;

import jy.sdk.common.ReleasePro;

/**
 * 所有的api接口都维护在这里
 */
public class ApiConstants {
    /**
     * Each base is picked once, when the class is first loaded, by ReleasePro.ON_LINE; changing
     * that flag afterwards does not change these fields.
     */
    public static String BASE_USER = ReleasePro.ON_LINE?"http://api.example:4003/":"http://api.example:4003/";
    public static String AUTH_SERVER_URL = ReleasePro.ON_LINE?"http://api.example:4003/":"http://api.example:4003/";
    /**
     * getPayUrl and getPayQuery build their addresses from this base.
     */
    public static String PAY_SERVER_URL = ReleasePro.ON_LINE?"":"";

    /**
     * Of the getters here, only getBuoyUrl reads this base.
     */
    public static String BUOY_CENTER = ReleasePro.ON_LINE?"":"";

    /**
     * The bases end with a slash, so every path is written without a leading one; for example
     * getChannelByOtherPlatformUrl returns AUTH_SERVER_URL followed directly by
     * "common/getChannelByOtherPlatform".
     */
    public static String getChannelByOtherPlatformUrl(){ return AUTH_SERVER_URL+"common/getChannelByOtherPlatform"; }

    public static String getOAIDCertUrl(){ return AUTH_SERVER_URL+"common/getOAIDCertUrl"; }

    public static String getBuoyUrl(){ return BUOY_CENTER+"buoy/init"; }

    public static String getPayUrl(){ return PAY_SERVER_URL+"api/h5Pay/pc"; }


    public static String getPhoneLogin(){ return AUTH_SERVER_URL+"register/lr"; }

    public static String getNormalLogin(){ return AUTH_SERVER_URL+"login/v3/nlogin"; }

    public static String getFastRegAndLogin(){ return AUTH_SERVER_URL+"register/v3/fastr"; }

    public static String getAutoLogin(){ return AUTH_SERVER_URL+"login/clogin"; }

    public static String getNormalRegUid(){ return AUTH_SERVER_URL+"register/v2/prer"; }

    public static String getNormalReg(){ return AUTH_SERVER_URL+"register/v3/r"; }

    public static String getLastGame(){ return AUTH_SERVER_URL+"login/rg"; }

    public static String getPhoneLoginVerifyCode(){ return AUTH_SERVER_URL+"register/lrc"; }

    public static String getResetPassVerifyCode(){ return AUTH_SERVER_URL+"retrievePwd/v2/a"; }

    public static String getFindPassCheck(){ return AUTH_SERVER_URL+"register/ckc"; }

    public static String getFindPassReset(){ return AUTH_SERVER_URL+"retrievePwd/v3/c"; }

    public static String getHt(){ return AUTH_SERVER_URL+"hb/v2"; }

    public static String getInitUrl(){ return AUTH_SERVER_URL+"init/v2"; }

    public static String getExitAd(){ return AUTH_SERVER_URL+"appadv/promotion"; }

    public static String getPayQuery(){ return PAY_SERVER_URL+"api/h5Pay/qpv2"; }

    public static String getShouldRealName(){ return AUTH_SERVER_URL+"rn/ic"; }

    public static String getRecordRoleInfo(){ return AUTH_SERVER_URL+"game/subPlayerInfo"; }

    public static String getRecordSdkDataInfo(){ return AUTH_SERVER_URL+"common/dms"; }

    public static String getNoticeRecord(){ return AUTH_SERVER_URL+"news/ncd"; }

}
