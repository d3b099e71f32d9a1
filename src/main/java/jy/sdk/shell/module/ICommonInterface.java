/*
 * Operations a channel module provides: a name, init with the game's listener, then login, logout,
 * role data, payment and exit, each on the calling activity.
 */
package jy.sdk.shell.module;

import android.app.Activity;

import jy.sdk.shell.callback.ISdkListener;
import jy.sdk.shell.proxy.JyPayParams;
import jy.sdk.shell.proxy.JyUserExtraData;

/**
 * 渠道对接的接口，JyCommonSdk 把游戏的调用转发给它
 */
public interface ICommonInterface {
    String getModuleName();

    void initModule(Activity activity, ISdkListener sdkListener);

    void exit(Activity activity);

    void login(Activity activity);

    void logout(Activity activity, boolean isRelogin);

    void submitData(Activity activity, JyUserExtraData data);

    void pay(Activity activity, JyPayParams payParams);
}
