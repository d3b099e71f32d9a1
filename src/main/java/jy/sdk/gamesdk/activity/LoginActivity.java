/*
 * Hosts the login dialogs and relays their outcome to the game through static state. startLogin
 * stores the game activity and listener, then onCreate picks app-token auto login, saved-sid auto
 * login or the phone login screen. Fragments report back through the static onLoginSuc, onReg,
 * onLoginFailed and onLogout. A successful login runs in two steps: onLoginSuc stores sid and user
 * id and starts GameService's post-login task with false, and callBackLoginSuc later hands those
 * stored values to the game and runs the task again with true.
 */
package jy.sdk.gamesdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.gamesdk.GameService;
import jy.sdk.gamesdk.ISdkApi;
import jy.sdk.gamesdk.entity.InitInfo;
import jy.sdk.gamesdk.entity.UserInfo;
import jy.sdk.gamesdk.ui.AutoLoginFragment;
import jy.sdk.gamesdk.ui.LoginMainFragment;
import jy.sdk.gamesdk.utils.SpUtil;

/**
 * 登录界面的宿主：按游戏中心token、保存的sid或登录框打开登录，并把结果交给游戏
 */
public class LoginActivity extends Activity {
    private static final String TAG = "jy_sdk";

    /**
     * Static and set by startLogin; SdkApi compares it with the activity passed to onResume and
     * onPause to decide when to show the float.
     */
    public static Activity cpActivity; //游戏的Activity
    /**
     * Replaced on every startLogin; each callback below skips it when it is null.
     */
    private static ISdkApi.IJyLoginListener loginListener;
    /**
     * Held between onLoginSuc and callBackLoginSuc, so onLoginSuc must run first.
     */
    private static String loginSid;
    private static String loginUserId;

    public static void startLogin(Activity activity, ISdkApi.IJyLoginListener listener) {
        cpActivity = activity;
        loginListener = listener;
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String lastSid = SpUtil.getString(this, SpUtil.LAST_SID);
        // The app-token path wins whenever the preference is unset or true and a token account
        // exists; otherwise a saved sid is tried, then the phone screen.
        if (SpUtil.getBoolean(this, SpUtil.USE_APP_TOKEN, true) && !TextUtils.isEmpty(InitInfo.app_token_account)) {
            showAutoLoginFragment(AutoLoginFragment.TYPE_APP_TOKEN, null, false);
        } else if (!TextUtils.isEmpty(lastSid)) {
            // A placeholder user holding only the saved sid becomes current before auto login
            // runs.
            UserInfo userInfo = new UserInfo();
            userInfo.setSid(lastSid);
            GameService.currentUser = userInfo;
            showAutoLoginFragment(AutoLoginFragment.TYPE_SID, null, true);
        } else {
            showLoginMainFragment(LoginMainFragment.CHECK_PHONE);
        }
    }

    public void showLoginMainFragment(int checkType) {
        showLoginMainFragment(checkType, null);
    }

    public void showLoginMainFragment(int checkType, String phone) {
        Bundle bundle = new Bundle();
        bundle.putInt("checkType", checkType);
        if (phone != null) {
            // A given phone is passed as a one-element array under "accountParam"; with null the
            // key is left out.
            bundle.putStringArray("accountParam", new String[]{phone});
        }
        LoginMainFragment fragment = new LoginMainFragment();
        fragment.setArguments(bundle);
        fragment.setCancelable(false);
        fragment.show(getFragmentManager(), "LoginMainFragment");
    }

    public void showAutoLoginFragment(int type, String param, boolean nextAuto) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        // param may be null, as both auto-login calls above pass it.
        bundle.putString("param", param);
        bundle.putBoolean("nextAuto", nextAuto);
        AutoLoginFragment fragment = new AutoLoginFragment();
        fragment.setArguments(bundle);
        fragment.setCancelable(false);
        fragment.show(getFragmentManager(), "AutoLoginFragment");
    }

    /**
     * 登录成功后先检查实名，实名完成后由 callBackLoginSuc 通知游戏
     */
    public static void onLoginSuc(String sid, String userId) {
        loginSid = sid;
        loginUserId = userId;
        GameService.dologinedTask(cpActivity, sid, false);
    }

    /**
     * The listener may be null; the post-login task still runs with true.
     */
    public static void callBackLoginSuc() {
        FLogger.i(TAG, "登录成功回调游戏");
        if (loginListener != null) {
            loginListener.onLoginSuc(loginSid, loginUserId);
        }
        GameService.dologinedTask(cpActivity, loginSid, true);
    }

    public static void onLoginFailed(String msg) {
        if (loginListener != null) {
            loginListener.onLoginFailed(msg);
        }
    }

    public static void onReg(String regType, String userId) {
        if (loginListener != null) {
            loginListener.onReg(regType, userId);
        }
    }

    public static void onLogout(boolean isRelogin) {
        // GameService is told of the logout before the game's listener gets it.
        GameService.onCpLogout(cpActivity);
        if (loginListener != null) {
            loginListener.onLogout(isRelogin);
        }
    }
}
