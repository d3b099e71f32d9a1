/*
 * AbsChannelSdk forwards these to the game listener and drops the ext argument of onLoginSuc.
 */
package jy.sdk.common.abs.innercallbacks;

import java.util.Map;

/**
 * 渠道登录状态回调
 */
public interface IloginStateListener {
    void onLoginSuc(Map<String, String> data, Object ext);

    void onLoginFailed(String msg);

    void onLogout(boolean isRelogin);
}
