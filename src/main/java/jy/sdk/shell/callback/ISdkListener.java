/*
 * Results the game receives: init and login as success with a string map or failure with a
 * message, plus logout, pay and exit.
 */
package jy.sdk.shell.callback;

import java.util.Map;

/**
 * 游戏接入方的回调，渠道的所有结果都交给它
 */
public interface ISdkListener {
    void initSuc(Map<String, String> data);

    void initFailed(String msg);

    void loginSuc(Map<String, String> data);

    void loginFailed(String msg);

    void logoutSuc(boolean isRelogin);

    void paySuc(String msg);

    void payFailed(String msg);

    void exitSuc();
}
