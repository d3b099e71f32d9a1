/*
 * Robolectric tests checking that the SDK forwards activity lifecycle calls to the attribution
 * SDKs and the floating buoy, lets init go on after a permission result, calls optcApi methods by
 * name on the channel module, and reads marker entries plus the zip comment of the installed APK
 * to choose which attribution SDKs start and which channel is reported. installApk rewrites the
 * app's source APK and reruns onApplicationCreate, so a test must call it before it starts the
 * game activity. The event logs of AppLog, GameReportHelper, TurboAgent and Tracking are static
 * lists, so they are cleared before each test.
 */
package jy.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.kwai.monitor.log.TurboAgent;
import com.reyun.tracking.sdk.Tracking;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import jy.sdk.example.ExampleActivity;
import jy.sdk.gamesdk.GameService;
import jy.sdk.gamesdk.activity.LoginActivity;
import jy.sdk.gamesdk.activity.PayActivity;
import jy.sdk.gamesdk.floatview.FloatLayout;
import jy.sdk.gamesdk.floatview.FloatWindowManager;
import jy.sdk.gamesdk.ui.FastRegFragment;
import jy.sdk.gamesdk.ui.LoginMainFragment;
import jy.sdk.gamesdk.ui.LoginMainPhoneFragment;
import jy.sdk.gamesdk.ui.PayFragment;
import jy.sdk.shell.module.ModuleFactory;
import jy.sdk.shell.proxy.JyCommonSdk;
import jy.sdk.shell.proxy.JyPayParams;
import jy.sdk.shell.proxy.JyUserExtraData;
import stub.server.ServerStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 生命周期转发、optcApi 与归因 SDK（APK 标记条目） */
public class ChannelTest extends SdkTestCase {

    /**
     * isPaid answers true for every order id, which lets the purchase in the marked-SDK test end
     * in paySuc and the payment events.
     */
    @Override
    protected ServerStub newServer() {
        // 支付查询回答已支付，让 Jy 发出支付成功事件
        return new ServerStub() {
            @Override
            protected boolean isPaid(String orderId) {
                return true;
            }
        };
    }

    @Before
    public void clearEvents() {
        // Clearing all four logs lets assertions such as the exact pause/resume list on
        // TurboAgent.EVENTS see only events from the current test.
        AppLog.EVENTS.clear();
        GameReportHelper.EVENTS.clear();
        TurboAgent.EVENTS.clear();
        Tracking.EVENTS.clear();
    }

    /** 复制资源 APK，加上 META-INF 标记条目和 zip 注释（分包渠道），再走一遍 Application 启动 */
    private static void installApk(String comment, String... markers) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The copy is deleted only when the JVM exits, so each call leaves one temp file until
        // then.
        File apk = File.createTempFile("game", ".apk");
        apk.deleteOnExit();
        try (ZipFile in = new ZipFile(app.getApplicationInfo().sourceDir);
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
            byte[] buf = new byte[8192];
            // Only each entry's name and bytes are copied; timestamps and compression settings are
            // not carried over, and the output stream applies its own defaults.
            for (ZipEntry e : Collections.list(in.entries())) {
                out.putNextEntry(new ZipEntry(e.getName()));
                try (InputStream is = in.getInputStream(e)) {
                    for (int n; (n = is.read(buf)) > 0; ) out.write(buf, 0, n);
                }
            }
            // Each marker becomes an empty entry, e.g. "jyrykey_rk" becomes META-INF/jyrykey_rk;
            // the SDK reads these names to decide which attribution SDKs to start.
            for (String m : markers) out.putNextEntry(new ZipEntry("META-INF/" + m));
            // The zip comment carries the sub-channel: with "sub9" the channel lookup sends
            // platformChannel=sub9 and init/v2 sends channel "toutiao_sub9".
            out.setComment(comment);
        }
        // sourceDir must point at the rewritten copy before onApplicationCreate runs, or the SDK
        // reads the original APK without markers.
        app.getApplicationInfo().sourceDir = apk.getPath();
        JyCommonSdk.getInstance().onApplicationCreate(app);
    }

    /**
     * Logs in through fast registration: agree on the phone tab, switch to fast registration,
     * confirm, then wait for the attribution login events.
     */
    private static void fastLogin(ExampleActivity game) {
        JyCommonSdk.getInstance().jyLogin(game);
        LoginActivity login = next(game, LoginActivity.class);
        // The agreement box must be ticked first; otherwise fast registration is refused with a
        // toast, as LoginFlowsTest shows.
        click(awaitFragment(login, LoginMainPhoneFragment.class), "cb_agree_pro_jy");
        click(fragment(login, LoginMainFragment.class), "tv_fast_reg_game_jy");
        click(awaitFragment(login, FastRegFragment.class), "tv_fast_reg_enter");
        // 归因登录事件在实名查询的回调线程上发出，晚于游戏收到 loginSuc；热云的是最后一个
        await("login events", () -> Tracking.EVENTS.stream().anyMatch(e -> e.startsWith("setLoginSuccessBusiness:")));
    }

    @Test
    public void removedBuoyCanBeShownAgain() {
        FloatWindowManager.removeFloatWindowManager(); // 还没有浮标时什么也不做
        ExampleActivity game = loggedIn();
        assertTrue(buoyAdded(game));
        FloatWindowManager.removeFloatWindowManager();
        // The test idles the main looper before each check, so queued window changes are applied
        // before the window manager is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(buoyAdded(game));
        FloatWindowManager.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(buoyAdded(game));
    }

    /**
     * Looks at the views actually added to the activity's window through its Robolectric shadow.
     * Unlike the hasShowFloatView flag, this also catches a buoy whose add was queued and then
     * should have been cancelled.
     */
    private static boolean buoyAdded(Activity game) {
        ShadowWindowManagerImpl wm = Shadow.extract(game.getWindowManager());
        return wm.getViews().stream().anyMatch(v -> v instanceof FloatLayout);
    }

    @Test
    public void lifecycleReachesSdkApiAndEnabledStandIns() throws Exception {
        // These markers enable TurboAgent and Tracking but not AppLog, which is why AppLog.EVENTS
        // must stay empty through pause and resume.
        installApk("", "jykuaishou_ks_kc_7", "jyrykey_rk");
        server.clearInitNotice();
        ActivityController<ExampleActivity> c = Robolectric.buildActivity(ExampleActivity.class).setup();
        awaitResult("init");
        fastLogin(c.get());
        assertTrue(FloatWindowManager.hasShowFloatView());
        // Cleared after login so the next assertion sees exactly one page pause and one page
        // resume.
        TurboAgent.EVENTS.clear();

        c.pause();
        // Pausing hides the buoy at once, but after resume it only shows again once the main
        // looper has been idled.
        assertFalse(FloatWindowManager.hasShowFloatView());
        c.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(FloatWindowManager.hasShowFloatView());
        assertEquals(Arrays.asList("onPagePause:ExampleActivity", "onPageResume:ExampleActivity"), TurboAgent.EVENTS);
        assertTrue(AppLog.EVENTS.isEmpty());

        // 游戏 onResume 后马上 onPause（浮标的添加还在排队）：不崩溃，浮标不显示
        c.pause();
        // SDK onResume and onPause are called back to back while the activity stays paused, so the
        // buoy add is still queued when onPause runs; after idling, neither the flag nor the
        // window may show a buoy.
        JyCommonSdk.getInstance().onResume(c.get());
        JyCommonSdk.getInstance().onPause(c.get());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(FloatWindowManager.hasShowFloatView());
        assertFalse(buoyAdded(c.get()));
        c.resume();

        // Cleared here so that destroy must produce exactly two Tracking events: the app duration,
        // then exitSdk.
        Tracking.EVENTS.clear();
        c.pause().stop().destroy();
        assertNull(GameService.currentUser);
        assertEquals(2, Tracking.EVENTS.size());
        // The text after the "setAppDuration:" prefix must parse as a long greater than 0, e.g.
        // "setAppDuration:1234" passes while "setAppDuration:0" fails.
        assertTrue(Long.parseLong(Tracking.EVENTS.get(0).replace("setAppDuration:", "")) > 0);
        assertEquals("exitSdk:", Tracking.EVENTS.get(1));
    }

    @Test
    public void permissionResultLetsInitGoOnOnce() {
        // With READ_PHONE_STATE denied, init waits on a permission request: no init result and no
        // init/v2 request exist until the game delivers the result.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        ExampleActivity game = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest req = shadowOf(game).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE), Arrays.asList(req.requestedPermissions));
        assertTrue(ExampleActivity.RESULTS.isEmpty());
        assertTrue(server.params("init/v2").isEmpty());

        int[] denied = {PackageManager.PERMISSION_DENIED};
        // The denial is delivered twice; init must still go on exactly once, giving a single
        // "initSuc null" and a single init/v2 request.
        game.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, denied);
        game.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, denied);
        awaitResult("init");
        assertEquals(Arrays.asList("initSuc null"), ExampleActivity.RESULTS);
        assertEquals(1, server.params("init/v2").size());
    }

    @Test
    public void optcApiCallsNamedPublicStringMethodOnly() {
        Application app = RuntimeEnvironment.getApplication();
        // An unknown name only logs the channel-api error under the jy_sdk tag; the module name
        // stays the Jy class name and no request reaches the server.
        JyCommonSdk.getInstance().optcApi("noSuchApi", "x");
        assertEquals("jy.sdk.channel.jy.Jy", ModuleFactory.getInstance().getChannelModule(app).getModuleName());
        assertTrue(ShadowLog.getLogsForTag("jy_sdk").stream().anyMatch(l -> l.msg.equals("执行渠道特殊api异常")));
        assertTrue(server.requests.isEmpty());

        // Jy 唯一的公开 (String) 方法是继承来的 setModuleName
        JyCommonSdk.getInstance().optcApi("setModuleName", "renamed");
        assertEquals("renamed", ModuleFactory.getInstance().getChannelModule(app).getModuleName());
    }

    @Test
    public void markedSdksGetEveryEventAndToutiaoChannelIsMapped() throws Exception {
        // Four markers and comment "sub9": "jytoutiao_tt_tc_55" gives the AppLog init app id 55
        // and "tc", "jykuaishou_ks_kc_7" gives TurboAgent "7,ks,kc", and the two Tracking markers
        // give "rk,rc".
        installApk("sub9", "jytoutiao_tt_tc_55", "jykuaishou_ks_kc_7", "jyrykey_rk", "jyrychannel_rc");
        server.clearInitNotice();
        ExampleActivity game = startGame();
        assertEquals("init:55,tc,0,true,true,true", AppLog.EVENTS.get(0));
        assertEquals("init:7,ks,kc,true", TurboAgent.EVENTS.get(0));
        assertEquals("init:rk,rc", Tracking.EVENTS.get(0));
        assertTrue(AppLog.EVENTS.contains("onResume:ExampleActivity"));
        assertTrue(TurboAgent.EVENTS.contains("onPageResume:ExampleActivity"));
        Map<String, String> map = server.lastParams("common/getChannelByOtherPlatform");
        assertEquals("sub9", map.get("platformChannel"));
        assertEquals("55", map.get("platformAppId"));
        assertEquals("toutiao_sub9", server.lastParams("init/v2").get("channel"));

        fastLogin(game);
        // The Tracking device id is the account id expected in the register and login events.
        String dev = Tracking.getDeviceId();
        assertTrue(GameReportHelper.EVENTS.containsAll(Arrays.asList("onEventRegister:register,true", "onEventLogin:loginSucc,true")));
        assertTrue(TurboAgent.EVENTS.contains("onRegister:"));
        assertTrue(Tracking.EVENTS.containsAll(Arrays.asList("setRegisterWithAccountID:" + dev, "setLoginSuccessBusiness:" + dev)));

        // A first argument of 2 fires the create-role event in both GameReportHelper and
        // TurboAgent under the role name given.
        JyCommonSdk.getInstance().jySubmitData(game, new JyUserExtraData(2, "u", "r1", "勇士", 1, 3, "三服"));
        assertTrue(GameReportHelper.EVENTS.contains("onEventCreateGameRole:勇士"));
        assertTrue(TurboAgent.EVENTS.contains("onGameCreateRole:勇士"));

        JyCommonSdk.getInstance().jyPay(game, new JyPayParams("cp1", 650, "p1", "宝石", 1, "3", "r1"));
        // setOrder is already logged when jyPay is called, before the pay page opens, with the
        // amount reported as 6.0 CNY.
        assertTrue(Tracking.EVENTS.contains("setOrder:cp1,CNY,6.0"));
        PayActivity pay = next(game, PayActivity.class);
        PayFragment pf = awaitFragment(pay, PayFragment.class);
        // After choosing alipay and closing the web view, two seconds of looper time let the
        // delayed payment query run; isPaid answers true, so the game gets paySuc.
        pf.setPayType("alipay");
        pf.closeWebView();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        awaitResult("paySuc");
        // The Tracking payment event arrives after paySuc on another path, so it is awaited rather
        // than asserted at once.
        await("purchase", () -> Tracking.EVENTS.contains("setPayment:cp1,alipay,CNY,6.0"));
        assertTrue(GameReportHelper.EVENTS.contains("onEventPurchase:cp1,宝石,p1,1,alipay,CNY,true,6"));
        assertTrue(TurboAgent.EVENTS.containsAll(Arrays.asList("onPay:6.0", "onOrderPayed:6.0")));
    }

    @Test
    public void markerWithWrongPartCountLeavesSdkOff() throws Exception {
        // "jytoutiao_tt_tc" has one part fewer than the working "jytoutiao_tt_tc_55", and
        // "jykuaishou_ks_kc_7_8" one more than "jykuaishou_ks_kc_7", so neither SDK starts;
        // Tracking still starts, with "_default_" because there is no channel marker.
        installApk("sub9", "jytoutiao_tt_tc", "jykuaishou_ks_kc_7_8", "jyrykey_rk");
        startGame();
        assertTrue(AppLog.EVENTS.isEmpty());
        assertTrue(TurboAgent.EVENTS.isEmpty());
        assertEquals(Arrays.asList("init:rk,_default_"), Tracking.EVENTS);
        // With the toutiao marker rejected, no channel lookup is sent and init/v2 reports an empty
        // channel even though the zip comment is "sub9".
        assertNull(server.lastParams("common/getChannelByOtherPlatform"));
        assertEquals("", server.lastParams("init/v2").get("channel"));
    }
}
