/*
 * Base for the SDK's Robolectric tests. Before each test it clears the game's result list, starts
 * a ServerStub on port 4003 and grants the phone-state permission. After each test it stops the
 * server and puts the SDK's static singletons and flags back to their first-launch values through
 * reflection. Tests drive the UI through these helpers, which find views by resource name, act on
 * them and run the main looper, while await polls a condition so that background work such as HTTP
 * replies can finish. The login helpers chain these steps into the usual path from the game's
 * login call to a submitted account form.
 */
package jy.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import jy.sdk.common.utils.misc.INFChannel;
import jy.sdk.common.utils.misc.ResUtils;
import jy.sdk.example.ExampleActivity;
import jy.sdk.gamesdk.activity.LoginActivity;
import jy.sdk.gamesdk.entity.InitInfo;
import jy.sdk.gamesdk.floatview.FloatWindowManager;
import jy.sdk.gamesdk.ui.LoginMainAccountFragment;
import jy.sdk.gamesdk.ui.LoginMainFragment;
import jy.sdk.gamesdk.utils.EncTool;
import jy.sdk.shell.proxy.JyCommonSdk;
import stub.server.ServerStub;
import stub.server.TokenProvider;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * 每个测试：启动服务器替身、授予电话权限；结束时复原 SDK 在进程内的单例，相当于重新启动游戏
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {
    /**
     * A new server is made for each test; tests seed accounts on it and read the requests it
     * received.
     */
    protected ServerStub server;
    /**
     * Set only by login(), to the id the server gave the seeded account.
     */
    protected String userId;

    /**
     * Subclasses can override this to start a differently configured server.
     */
    protected ServerStub newServer() {
        return new ServerStub();
    }

    @Before
    public void startServer() {
        // RESULTS is static and would otherwise carry lines over from the previous test.
        ExampleActivity.RESULTS.clear();
        // The port must match the server address the SDK is configured with; StartupTest expects
        // the pay URL on this port.
        server = newServer().start(4003);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void resetProcess() throws Exception {
        // Stopped first so the next test can start its own server on the same port.
        server.stop();
        // Nulling these static fields keeps the next test from seeing the previous test's channel
        // module, lifecycle, user and database objects; a renamed field makes this fail with
        // NoSuchFieldException.
        reset("jy.sdk.shell.module.ModuleFactory", "channelModule", null);
        reset("jy.sdk.shell.proxy.JyPlatformLifecycle", "instance", null);
        reset("jy.sdk.gamesdk.GameService", "currentUser", null);
        reset("jy.sdk.gamesdk.db.UserDbUtils", "instance", null);
        reset("jy.sdk.gamesdk.db.UserDbUtils", "helper", null);
        // Cleared so a later loggedIn waits for the float button to be shown again.
        reset("jy.sdk.gamesdk.floatview.FloatWindowManager", "mHasShown", false);
        reset("jy.sdk.gamesdk.floatview.FloatWindowManager", "mWindowManager", null);
        reset("jy.sdk.gamesdk.floatview.FloatWindowManager", "mFloatLayout", null);
        // InitInfo 和渠道信息是静态的，新进程里它们是初始值
        InitInfo.initNotice = null;
        InitInfo.identifySuccess = false;
        INFChannel.setCustomChannel("");
        INFChannel.setOtherSubServerInfo("");
        InitInfo.app_token_account = null;
        InitInfo.nowOpenBuoyIndex = 0;
        TokenProvider.setToken(null);
    }

    /**
     * Passes null as the target object, so this works only on static fields, private ones
     * included.
     */
    private static void reset(String cls, String field, Object value) throws Exception {
        Field f = Class.forName(cls).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** 让主线程处理消息，直到条件成立 */
    protected static void await(String what, BooleanSupplier cond) {
        // Twenty-second limit; fail throws AssertionError, which ends the loop.
        long end = System.currentTimeMillis() + 20000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timeout waiting for " + what);
            }
            // Runs what is queued on the main looper, then sleeps 20 ms so other threads, such as
            // the server's, can progress before the next check.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One last idle after the condition holds runs any follow-up work posted while it was
        // being met.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void awaitResult(String prefix) {
        // Any matching line suffices, including one from earlier in the test; repeated results
        // need a count instead.
        await(prefix, () -> ExampleActivity.RESULTS.stream().anyMatch(r -> r.startsWith(prefix)));
    }

    /** 示例游戏启动并初始化成功 */
    protected ExampleActivity startGame() {
        // setup takes the activity through create, start and resume; the init result is then
        // awaited.
        ExampleActivity game = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        awaitResult("init");
        return game;
    }

    /** 启动 from 请求打开的下一个 Activity */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the pending start request, so the same intent is not
        // seen twice.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        // The activity is built from that same intent, so the extras the SDK put there reach it.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        // Searches one level deep. A top-level fragment matches even when hidden, a child only
        // when not hidden, and the first match wins.
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (type.isInstance(f)) return (T) f;
            for (Fragment c : f.getChildFragmentManager().getFragments()) {
                if (type.isInstance(c) && !c.isHidden()) return (T) c;
            }
        }
        return null;
    }

    protected static <T extends Fragment> T awaitFragment(Activity activity, Class<T> type) {
        // A fragment counts as ready once it exists and has created its view.
        await(type.getSimpleName(), () -> fragment(activity, type) != null && fragment(activity, type).getView() != null);
        return fragment(activity, type);
    }

    @SuppressWarnings("unchecked")
    protected static <V extends View> V view(Fragment f, String idName) {
        // For a DialogFragment that is showing a dialog, views are searched in the dialog's
        // window; otherwise they are searched in the fragment's view.
        View root = f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                ? ((DialogFragment) f).getDialog().getWindow().getDecorView() : f.getView();
        return (V) root.findViewById(ResUtils.getInstance().getIdResByName(idName));
    }

    /**
     * Sets the text directly, without key events or focus changes.
     */
    protected static void type(Fragment f, String idName, String text) {
        ((TextView) view(f, idName)).setText(text);
    }

    protected static void click(Fragment f, String idName) {
        // Idling after the click runs the handler's immediate follow-up work; server answers still
        // need await.
        view(f, idName).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 从游戏打开登录，在账号页勾选协议后用账号密码登录；auto 为是否勾选自动登录 */
    protected static LoginActivity formLogin(ExampleActivity game, String name, String pwd, boolean auto) {
        JyCommonSdk.getInstance().jyLogin(game);
        LoginActivity login = next(game, LoginActivity.class);
        click(awaitFragment(login, LoginMainFragment.class), "jy_game_sdk_account_login_btn");
        LoginMainAccountFragment acct = awaitFragment(login, LoginMainAccountFragment.class);
        type(acct, "et_accountlogin_account_jy", name);
        type(acct, "et_accountlogin_pw_jy", pwd);
        // Ticked after typing and before the optional auto-login box and the submit.
        click(acct, "tv_agreepro");
        if (auto) click(acct, "tv_autologin");
        click(acct, "tv_login_submit_jy");
        return login;
    }

    /** 服务器上建账号，游戏初始化后从登录框登录 */
    protected ExampleActivity login() {
        userId = server.addAccount("player01", EncTool.encryptPassword("secret01"));
        ExampleActivity game = startGame();
        formLogin(game, "player01", "secret01", false);
        return game;
    }

    /** 登录完成：游戏收到登录成功，浮标已显示 */
    protected ExampleActivity loggedIn() {
        ExampleActivity game = login();
        awaitResult("loginSuc");
        // Login counts as complete only once the float button has also been shown.
        await("buoy", FloatWindowManager::hasShowFloatView);
        return game;
    }
}
