/*
 * Entry point the channel layer calls for each SDK stage: database setup in the Application, init,
 * login, logout, role reporting, payment, exit and the game activity's lifecycle. Login and
 * payment are handed to LoginActivity and PayActivity through their static start methods, which
 * keep the game's listener in static fields. The float window is shown or hidden only for the game
 * activity that LoginActivity recorded at login. Role data is stored on GameService.currentUser
 * and also reported through ApiClient.
 */
package jy.sdk.gamesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.text.TextUtils;

import org.json.JSONObject;

import jy.sdk.common.abs.innercallbacks.IDialogListener;
import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.gamesdk.activity.LoginActivity;
import jy.sdk.gamesdk.activity.PayActivity;
import jy.sdk.gamesdk.api.ApiClient;
import jy.sdk.gamesdk.api.IApiCallBack;
import jy.sdk.gamesdk.db.ApkAdDbUtils;
import jy.sdk.gamesdk.db.UserDbUtils;
import jy.sdk.gamesdk.floatview.FloatWindowManager;
import jy.sdk.shell.proxy.JyPayParams;
import jy.sdk.shell.proxy.JyUserExtraData;

/**
 * 渠道层调用的 SDK 入口：初始化、登录、注销、角色数据、充值、退出和生命周期
 */
public class SdkApi implements ISdkApi {
    private static final String TAG = "jy_sdk";
    /**
     * volatile with the double check in getInstance means no thread sees a partly built instance,
     * and the lock is taken only while it is still null.
     */
    private static volatile SdkApi instance;

    private SdkApi() {
    }

    public static SdkApi getInstance() {
        if (instance == null) {
            synchronized (SdkApi.class) {
                if (instance == null) {
                    instance = new SdkApi();
                }
            }
        }
        return instance;
    }

    /**
     * Both local databases are set up from the Application, before any activity uses them.
     */
    public void initInApplication(Application application) {
        UserDbUtils.init(application);
        ApkAdDbUtils.init(application);
    }

    public void initSdk(Activity activity, IJyInitListener initListener) {
        // The game activity's requested orientation is saved in Global before init data is
        // fetched.
        Global.GAME_ORIENTATION = activity.getRequestedOrientation();
        GameService.getInitData(activity, initListener);
    }

    public void login(Activity activity, IJyLoginListener loginListener) {
        LoginActivity.startLogin(activity, loginListener);
    }

    /**
     * The activity argument is not used; the relogin flag goes to LoginActivity.onLogout, which
     * reaches GameService and the game's listener.
     */
    public void logout(Activity activity, boolean isRelogin) {
        LoginActivity.onLogout(isRelogin);
    }

    public void submitData(Activity activity, JyUserExtraData data) {
        // The role data is kept on the user only when someone is logged in, but the report below
        // is sent either way.
        if (GameService.currentUser != null) {
            GameService.currentUser.setExtraData(data);
        }
        ApiClient.getInstance().sdkRecordRoleInfo(activity, data, new IApiCallBack() {
            @Override
            public void onFinish(JSONObject result) {
                FLogger.i(TAG, "上报角色信息：" + result);
            }
        });
    }

    public void pay(Activity activity, JyPayParams params, IJyPayListener payListener) {
        // The order URL is built synchronously, then opened in PayActivity with the order's msg as
        // the order id.
        String url = ApiClient.getInstance().sdkGetOrderUrl(activity, params);
        PayActivity.startPay(activity, url, params.getJyOrder().getMsg(), payListener);
    }

    public void exit(final Activity activity, final IDialogListener listener) {
        // The exit report is fired without waiting for its result; the dialog below appears at
        // once.
        ApiClient.getInstance().sdkExit(activity, new IApiCallBack() {
            @Override
            public void onFinish(JSONObject result) {
                FLogger.i(TAG, "退出推广：" + result);
            }
        });
        new AlertDialog.Builder(activity).setMessage("确定退出游戏吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the confirm button reaches the listener; cancel just closes the
                        // dialog, with no callback.
                        listener.onConfirm();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    public void onResume(Activity activity) {
        // The float is shown only with a logged-in user holding a non-empty sid, and only for the
        // activity that started login.
        if (GameService.currentUser != null && !TextUtils.isEmpty(GameService.currentUser.getSid())
                && LoginActivity.cpActivity == activity) {
            FloatWindowManager.show();
        }
    }

    public void onPause(Activity activity) {
        if (LoginActivity.cpActivity == activity) {
            FloatWindowManager.hide();
        }
    }

    public void onDestroy(Activity activity) {
        // Teardown is left to GameService, which receives the destroyed activity.
        GameService.onCpDestroy(activity);
    }
}
