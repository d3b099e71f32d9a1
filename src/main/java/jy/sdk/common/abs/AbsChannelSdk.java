/*
 * Adapts one channel integration to the common module interface. Each public entry point delegates
 * to an abstract template method. Where a result is expected, the game's ISdkListener is wrapped
 * in an inner callback that renames the methods and drops extra arguments. initModule must run
 * first, because it stores the activity used by the id getters and the listener that every other
 * wrapper calls.
 */
package jy.sdk.common.abs;

import android.app.Activity;

import java.util.Map;

import jy.sdk.common.abs.innercallbacks.IDialogListener;
import jy.sdk.common.abs.innercallbacks.IinitListener;
import jy.sdk.common.abs.innercallbacks.IloginStateListener;
import jy.sdk.common.abs.innercallbacks.IpayListener;
import jy.sdk.common.utils.misc.INFChannel;
import jy.sdk.common.utils.misc.ManifestUtil;
import jy.sdk.shell.callback.ISdkListener;
import jy.sdk.shell.module.ICommonInterface;
import jy.sdk.shell.module.IModule;
import jy.sdk.shell.proxy.JyPayParams;
import jy.sdk.shell.proxy.JyUserExtraData;

/**
 * 渠道对接的基类：把 JyCommonSdk 的调用交给子类的模板方法，把子类收到的所有结果交给游戏的 ISdkListener
 */
public abstract class AbsChannelSdk implements ICommonInterface, IModule {
    protected static String TAG = "jy_sdk";

    private String moduleName;
    private ISdkListener sdkListener;
    /**
     * Set only in initModule and reused by the three id getters, so their results come from the
     * activity that started initialization.
     */
    private Activity mActivity;

    @Override
    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    @Override
    public String getModuleName() {
        return moduleName;
    }

    public String getJy_channelId() {
        // Delegates to INFChannel, so a custom channel set there takes precedence over the
        // manifest's jy_channel.
        return INFChannel.getChannel(mActivity);
    }

    public String getJy_AppId() {
        // Read as an int and concatenated into a string, so a missing or non-integer jy_app_id
        // yields "0".
        return ManifestUtil.getMetaInt(mActivity, "jy_app_id") + "";
    }

    public String getJy_subChannelId() {
        // Returns null rather than "" when jy_sub_channel is absent; a numeric value comes back in
        // its string form.
        return ManifestUtil.getMetaString(mActivity, "jy_sub_channel");
    }

    @Override
    public void initModule(Activity activity, ISdkListener listener) {
        mActivity = activity;
        sdkListener = listener;
        // Both outcomes reach the game listener with their arguments unchanged.
        initChannel(activity, new IinitListener() {
            @Override
            public void initSuc(Map<String, String> data) {
                sdkListener.initSuc(data);
            }

            @Override
            public void initFailed(String msg) {
                sdkListener.initFailed(msg);
            }
        });
    }

    @Override
    public void login(Activity activity) {
        loginChannel(activity, new IloginStateListener() {
            @Override
            public void onLoginSuc(Map<String, String> data, Object ext) {
                sdkListener.loginSuc(data);
            }

            @Override
            public void onLoginFailed(String msg) {
                sdkListener.loginFailed(msg);
            }

            @Override
            public void onLogout(boolean isRelogin) {
                sdkListener.logoutSuc(isRelogin);
            }
        });
    }

    @Override
    public void logout(Activity activity, boolean isRelogin) {
        // logoutChannel receives no listener. In this class, the wrapper built in login is the
        // only path by which onLogout reaches the game.
        logoutChannel(activity, isRelogin);
    }

    @Override
    public void submitData(Activity activity, JyUserExtraData data) {
        submitChannelData(activity, data);
    }

    @Override
    public void pay(Activity activity, JyPayParams payParams) {
        payChannel(activity, payParams, new IpayListener() {
            @Override
            public void onPaySuc(String msg) {
                sdkListener.paySuc(msg);
            }

            @Override
            public void onPayFail(String msg) {
                sdkListener.payFailed(msg);
            }
        });
    }

    @Override
    public void exit(Activity activity) {
        // Only a confirmed exit reaches the game, as exitSuc; IDialogListener has no cancel
        // method.
        exitChannel(activity, new IDialogListener() {
            @Override
            public void onConfirm() {
                sdkListener.exitSuc();
            }
        });
    }

    /**
     * The game learns the init outcome only when the implementation calls initListener.
     */
    protected abstract void initChannel(Activity activity, IinitListener initListener);

    protected abstract void loginChannel(Activity activity, IloginStateListener listener);

    protected abstract void logoutChannel(Activity activity, boolean isRelogin);

    protected abstract void submitChannelData(Activity activity, JyUserExtraData data);

    protected abstract void payChannel(Activity activity, JyPayParams params, IpayListener listener);

    protected abstract boolean exitChannel(Activity activity, IDialogListener listener);

    protected abstract String getChannelVersion();
}
