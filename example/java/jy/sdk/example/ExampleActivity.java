/*
 * Runs the sample game screen. It starts the SDK in onCreate with its own listener and forwards
 * its lifecycle, activity-result, permission, focus and back-key callbacks to the JyCommonSdk
 * singleton. Each callback outcome is written to standard output and appended to the shared
 * RESULTS list, in the order it arrives. The test driver polls RESULTS to learn that
 * initialization has produced an outcome.
 */
package jy.sdk.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import jy.sdk.shell.callback.ISdkListener;
import jy.sdk.shell.proxy.JyCommonSdk;

/**
 * 示例游戏的 Activity：转发生命周期，启动时初始化，打印监听收到的每个结果
 */
public class ExampleActivity extends Activity {
    /** 监听收到的结果，按顺序 */
    public static final List<String> RESULTS = new CopyOnWriteArrayList<>();

    /**
     * Handed to jyInit so the SDK can report init, login, logout, pay and exit outcomes. Each
     * method builds a short label plus its payload and passes it to print. exitSuc also finishes
     * this activity, so the game screen closes only after the SDK reports a completed exit.
     */
    public final ISdkListener listener = new ISdkListener() {
        public void initSuc(Map<String, String> data) { print("initSuc " + data); }
        public void initFailed(String msg) { print("initFailed " + msg); }
        public void loginSuc(Map<String, String> data) { print("loginSuc " + data); }
        public void loginFailed(String msg) { print("loginFailed " + msg); }
        public void logoutSuc(boolean isRelogin) { print("logout " + isRelogin); }
        public void paySuc(String msg) { print("paySuc " + msg); }
        public void payFailed(String msg) { print("payFailed " + msg); }
        public void exitSuc() { print("exit"); finish(); }
    };

    /**
     * Static so the anonymous listener can reach it without an enclosing reference. RESULTS is a
     * CopyOnWriteArrayList, so an entry added on a callback thread is visible to a test thread
     * polling it without extra locking.
     */
    private static void print(String result) {
        System.out.println("[game] " + result);
        RESULTS.add(result);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialization begins as soon as the activity is created. The driver treats the first
        // RESULTS entry as its outcome and does not rely on this call returning one.
        JyCommonSdk.getInstance().jyInit(this, listener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Every lifecycle override follows the same order: super first, then the same-named SDK
        // method receives this activity.
        JyCommonSdk.getInstance().onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JyCommonSdk.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JyCommonSdk.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        JyCommonSdk.getInstance().onStop(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        JyCommonSdk.getInstance().onRestart(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        JyCommonSdk.getInstance().onDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        JyCommonSdk.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so the back key does not close the activity by
        // itself. The key is forwarded first, and then jyExit starts the SDK's exit flow. The
        // activity finishes only when listener.exitSuc fires.
        JyCommonSdk.getInstance().onBackPressed(this);
        JyCommonSdk.getInstance().jyExit(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        JyCommonSdk.getInstance().onConfigurationChanged(this, newConfig);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        JyCommonSdk.getInstance().onNewIntent(this, intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        JyCommonSdk.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        JyCommonSdk.getInstance().onWindowFocusChanged(this, hasFocus);
    }
}
