/*
 * Robolectric tests of what a game calls on the SDK once running: logout, role data submission,
 * payment and exit. Tests start from loggedIn() or startGame(), drive time by idling the main
 * looper, and read the request paths and parameters the server recorded. Payment goes through
 * openPay, which waits for PayActivity's PayFragment, then close stands in for the page's
 * closeWebView call; whether the game gets paySuc or payFailed depends on isPaid, which answers
 * paid only for the PAID order.
 */
package jy.sdk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Collections;

import jy.sdk.example.ExampleActivity;
import jy.sdk.gamesdk.activity.AccountActivity;
import jy.sdk.gamesdk.activity.LoginActivity;
import jy.sdk.gamesdk.activity.PayActivity;
import jy.sdk.gamesdk.api.ApiClient;
import jy.sdk.gamesdk.floatview.FloatWindowManager;
import jy.sdk.gamesdk.ui.LoginMainFragment;
import jy.sdk.gamesdk.ui.PayFragment;
import jy.sdk.shell.proxy.JyCommonSdk;
import jy.sdk.shell.proxy.JyPayParams;
import jy.sdk.shell.proxy.JyUserExtraData;
import stub.server.ServerStub;

import static jy.sdk.example.ExampleActivity.RESULTS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 登录后游戏调用的注销、角色数据、充值和退出
 */
public class GameCallsTest extends SdkTestCase {
    private static final String PAID = "order-paid";

    /** 计费替身只对 PAID 这一单回答已支付；不发初始化公告 */
    @Override
    protected ServerStub newServer() {
        ServerStub server = new ServerStub() {
            @Override
            protected boolean isPaid(String orderId) {
                return PAID.equals(orderId);
            }
        };
        server.clearInitNotice();
        return server;
    }

    @Test
    public void logoutTellsGameHidesBuoyStopsHeartbeatAndLoginOpensAgain() {
        ExampleActivity game = loggedIn();
        JyCommonSdk.getInstance().jyLogout(game, true);
        // Six minutes of looper time pass after logout, so any heartbeat still scheduled would
        // have run; the real sleep then gives request threads time before hb/v2 is checked.
        idle(Duration.ofMinutes(6));
        assertEquals("logout true", RESULTS.get(RESULTS.size() - 1));
        assertFalse(FloatWindowManager.hasShowFloatView());
        sleep(500);
        assertFalse(server.requests.contains("hb/v2"));
        JyCommonSdk.getInstance().jyLogin(game);
        awaitFragment(next(game, LoginActivity.class), LoginMainFragment.class);
    }

    @Test
    public void roleDataIsPostedWithServerTypeAndKeptForAccountCentre() throws Exception {
        ExampleActivity game = loggedIn();
        // A null role must cause no subPlayerInfo request, since the first loop round waits for
        // exactly one.
        JyCommonSdk.getInstance().jySubmitData(game, null);
        // Each pair is the type passed in and the dataType the server must receive: 2 gives "2", 3
        // gives "1", 4 gives "3".
        String[][] types = {{"2", "2"}, {"3", "1"}, {"4", "3"}};
        for (int i = 0; i < types.length; i++) {
            JyCommonSdk.getInstance().jySubmitData(game, new JyUserExtraData(Integer.parseInt(types[i][0]), userId,
                    "r" + i, "英雄" + i, 10 + i, 7, "七区"));
            // n is an effectively final copy of the loop index, as the lambda needs.
            int n = i + 1;
            await("role " + n, () -> server.params("game/subPlayerInfo").size() == n);
            assertEquals(types[i][1], server.lastParams("game/subPlayerInfo").get("dataType"));
        }
        // The last role submitted (r2, 英雄2, server 7 七区) is what the server keeps and what
        // AccountActivity.getRoleInfo returns as JSON.
        assertEquals("英雄2", server.role(userId).get("roleName"));
        JSONObject role = new JSONObject(Robolectric.buildActivity(AccountActivity.class).setup().get().getRoleInfo());
        assertEquals("r2", role.getString("roleId"));
        assertEquals("英雄2", role.getString("roleName"));
        assertEquals("7", role.getString("serverId"));
        assertEquals("七区", role.getString("serverName"));
    }

    @Test
    public void payPageLoadsOrderUrlAndClosingWithoutPayTypeCancels() {
        ExampleActivity game = loggedIn();
        JyPayParams params = new JyPayParams("order-1", 600, "p1", "钻石", 1, "7", "r1");
        PayFragment page = openPay(game, params);
        ViewGroup content = view(page, "fl_content");
        // The web view is the first child of fl_content and must load exactly the order URL
        // ApiClient builds for the same params.
        assertEquals(ApiClient.getInstance().sdkGetOrderUrl(game, params),
                shadowOf((android.webkit.WebView) content.getChildAt(0)).getLastLoadedUrl());
        // Closing with no pay type chosen reports a cancelled payment and never queries the
        // payment status.
        close(page);
        awaitResult("payFailed");
        assertEquals("payFailed 取消支付", RESULTS.get(RESULTS.size() - 1));
        assertFalse(server.requests.contains("api/h5Pay/qpv2"));
    }

    @Test
    public void unpaidOrderIsQueriedQuerySumTimesThenFails() {
        ExampleActivity game = loggedIn();
        PayFragment page = openPay(game, new JyPayParams("order-2", 600, "p1", "钻石", 1, "7", "r1"));
        page.setPayType("wx");
        close(page);
        // Each round waits until the next query is scheduled within 1.5 s, idles 1.5 s, then waits
        // for the nth qpv2 request; no pay result may appear before the fifth query fails.
        for (int i = 1; i <= 5; i++) {
            assertFalse(RESULTS.toString(), RESULTS.stream().anyMatch(r -> r.startsWith("pay")));
            await("query " + i + " scheduled", () -> {
                // Time left until the next main-looper task; a value in (0, 1500] shows the query
                // is pending and will run during the next idle.
                long in = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
                return in > 0 && in <= 1500;
            });
            idle(Duration.ofMillis(1500));
            int n = i;
            await("query " + n, () -> server.params("api/h5Pay/qpv2").size() == n);
        }
        awaitResult("payFailed");
        // Ten more seconds bring no sixth query, and everything after the init and login results
        // is a single "payFailed ".
        idle(Duration.ofSeconds(10));
        assertEquals(5, server.params("api/h5Pay/qpv2").size());
        assertEquals("order-2", server.lastParams("api/h5Pay/qpv2").get("out_trade_no"));
        assertEquals(Collections.singletonList("payFailed "), RESULTS.subList(2, RESULTS.size()));
    }

    @Test
    public void paidOrderGivesPaySuccess() {
        ExampleActivity game = loggedIn();
        PayFragment page = openPay(game, new JyPayParams(PAID, 600, "p1", "钻石", 1, "7", "r1"));
        page.setPayType("zfb");
        close(page);
        // Closing alone sends no query; the first comes after 1.5 s, and since PAID answers paid,
        // that single query ends in paySuc.
        assertEquals(0, server.params("api/h5Pay/qpv2").size());
        idle(Duration.ofMillis(1500));
        awaitResult("paySuc");
        assertEquals(1, server.params("api/h5Pay/qpv2").size());
    }

    @Test
    public void exitAsksPlayerAndIsReported() {
        ExampleActivity game = startGame();
        game.onBackPressed();
        // Cancel must leave the game running with no exit result; confirm must report exit, finish
        // the activity and bring the appadv/promotion request count to two.
        exitDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(Duration.ZERO);
        assertFalse(RESULTS.contains("exit") || game.isFinishing());
        game.onBackPressed();
        exitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(Duration.ZERO);
        assertTrue(RESULTS.contains("exit") && game.isFinishing());
        await("exit report", () -> server.params("appadv/promotion").size() == 2);
    }


    private PayFragment openPay(ExampleActivity game, JyPayParams params) {
        JyCommonSdk.getInstance().jyPay(game, params);
        return awaitFragment(next(game, PayActivity.class), PayFragment.class);
    }

    /** 网页调用 closeWebView 关闭支付页；页面销毁时结算 */
    private static void close(PayFragment page) {
        page.closeWebView();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog exitDialog() {
        // Checks that the newest dialog is showing the exit confirmation with its message and both
        // button labels before returning it.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals("确定退出游戏吗？", shadowOf(dialog).getMessage().toString());
        assertEquals("确定", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        return dialog;
    }

    private static void idle(Duration d) {
        // Advances the main-looper clock by d and runs tasks that fall due; Duration.ZERO runs
        // only tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    private static void sleep(long ms) {
        try {
            // Real wall-clock time, unlike idle; an interrupt is rethrown unchecked so the test
            // fails.
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
