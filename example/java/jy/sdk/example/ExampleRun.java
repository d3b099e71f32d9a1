/*
 * Drives the sample end to end inside Robolectric. A local server stub starts on port 4003 and the
 * game activity is built so that its onCreate triggers SDK init. The test waits for the first
 * listener result, requests login, and builds LoginActivity from the intent the game started. The
 * stub is stopped in finally even if a step throws.
 */
package jy.sdk.example;

import android.Manifest;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jy.sdk.gamesdk.activity.LoginActivity;
import jy.sdk.shell.proxy.JyCommonSdk;
import stub.server.ServerStub;

import static org.robolectric.Shadows.shadowOf;

/**
 * 示例的启动命令：启动服务器替身，在 Robolectric 中运行示例游戏，初始化后打开登录
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        ServerStub server = new ServerStub().start(4003);
        try {
            // Granted up front so code that checks READ_PHONE_STATE finds it already granted.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
            ExampleActivity game = Robolectric.buildActivity(ExampleActivity.class).setup().get();
            // Polls every 50 ms until any callback has been recorded, whether it is a success or a
            // failure.
            while (ExampleActivity.RESULTS.isEmpty()) {
                Thread.sleep(50);
            }
            JyCommonSdk.getInstance().jyLogin(game);
            // Robolectric records started activities instead of launching them, so the intent is
            // taken here and LoginActivity is built by hand.
            Intent intent = shadowOf(game).getNextStartedActivity();
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
            // Runs pending main-looper tasks so fragments added by the login screen are attached
            // before they are listed.
            shadowOf(Looper.getMainLooper()).idle();
            for (Fragment f : login.getFragmentManager().getFragments()) {
                System.out.println("[game] 登录界面已打开: " + f.getClass().getSimpleName());
            }
        } finally {
            server.stop();
        }
    }
}
