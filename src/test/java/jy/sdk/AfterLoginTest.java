/*
 * Robolectric tests of what the SDK does after login, run through the example game activity
 * against a stub server. Each test sets the stub's state, acts through real views, page bridge
 * methods or the main looper clock, then checks started intents, toasts, views and the requests
 * the stub recorded. The private helpers tap, press back, advance the looper and read static SDK
 * fields by reflection. assertInstalls checks a finished download end to end, from the install
 * intent to the bytes behind its content URI.
 */
package jy.sdk;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jy.sdk.common.utils.encode.MD5Provider;
import jy.sdk.common.utils.misc.ResUtils;
import jy.sdk.example.ExampleActivity;
import jy.sdk.gamesdk.GameService;
import jy.sdk.gamesdk.activity.AccountActivity;
import jy.sdk.gamesdk.api.ApiConstants;
import jy.sdk.gamesdk.entity.InitInfo;
import jy.sdk.gamesdk.floatview.FloatLayout;
import jy.sdk.gamesdk.floatview.FloatWindowManager;
import jy.sdk.gamesdk.ui.NoticeH5Fragment;
import jy.sdk.gamesdk.ui.NoticeImgFragment;
import jy.sdk.gamesdk.ui.UpdateTipsFragment;
import jy.sdk.gamesdk.ui.UpdateProgressFragment;
import jy.sdk.gamesdk.update.ApkInfo;
import jy.sdk.gamesdk.update.UpdateManager;
import jy.sdk.gamesdk.utils.SpUtil;
import jy.sdk.shell.proxy.JyCommonSdk;
import jy.sdk.shell.proxy.JyUserExtraData;
import stub.server.ServerStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 登录之后：浮标与账号中心、公告、心跳、更新与推广
 */
public class AfterLoginTest extends SdkTestCase {

    /**
     * Covers the account centre opened from the buoy: its URL carries the session token, its page
     * bridge exists only on its own domain, and each bridge method changes the state it should.
     */
    @Test
    public void buoyOpensAccountCentreWhosePageBridgeWorks() throws Exception {
        ExampleActivity game = loggedIn();
        String sid = GameService.currentUser.getSid();
        // Role data goes in first so that getRoleInfo below has a role to return.
        JyCommonSdk.getInstance().jySubmitData(game, new JyUserExtraData(3, "100001", "r9", "剑客", 12, 7, "七区"));
        AccountActivity centre = openCentre(game);
        String url = centre.getIntent().getStringExtra("url");
        assertTrue(url, url.startsWith(InitInfo.buoyCenterUrl + "buoy/init?") && url.contains("token=" + sid));
        // The WebView is added at runtime as the first child of fl_content, so it is found by
        // position.
        WebView web = (WebView) ((ViewGroup) centre.findViewById(id("fl_content"))).getChildAt(0);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertSame(centre, shadowOf(web).getJavascriptInterface("android"));
        // 页面里的链接：别的域名的页面拿不到桥，回到账号中心的域名再有
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Returning false lets the WebView load the link itself. The point checked is that the
        // interface named android is gone while on a foreign host.
        assertFalse(client.shouldOverrideUrlLoading(web, "http://other.example/page"));
        assertNull(shadowOf(web).getJavascriptInterface("android"));
        assertFalse(client.shouldOverrideUrlLoading(web, InitInfo.buoyCenterUrl + "buoy/gift"));
        assertSame(centre, shadowOf(web).getJavascriptInterface("android"));

        // serverId went in as the int 7 and comes back as the string "7".
        assertEquals("{\"serverId\":\"7\",\"serverName\":\"七区\",\"roleId\":\"r9\",\"roleName\":\"剑客\"}", centre.getRoleInfo());
        centre.autoLogin(false);
        // Turning auto login off clears the stored sid and switches loginType from 1 to 2; turning
        // it on stores the current sid again.
        assertEquals("", SpUtil.getString(game, "last_sid"));
        assertEquals(2, centre.loginType());
        centre.autoLogin(true);
        assertEquals(sid, SpUtil.getString(game, "last_sid"));
        assertEquals(1, centre.loginType());
        // The badge is the buoy's second child. idle() runs the posted UI update before each
        // check.
        TextView dot = (TextView) buoy().getChildAt(1); // 浮标右上角的数字角标
        centre.showFloatNewMsg(4);
        idle();
        assertEquals(View.VISIBLE, dot.getVisibility());
        assertEquals("4", dot.getText().toString());
        centre.showFloatNewMsg(0);
        idle();
        assertEquals(View.GONE, dot.getVisibility());
        centre.clipboard("礼包码ABC");
        ClipboardManager cm = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("礼包码ABC", cm.getPrimaryClip().getItemAt(0).getText().toString());
        centre.toast("已领取");
        idle();
        assertEquals("已领取", ShadowToast.getTextOfLatestToast());
        centre.closeWebView();
        assertTrue(centre.isFinishing());

        // A fresh centre is opened because closeWebView finished the first one.
        AccountActivity again = openCentre(game);
        again.logout(true);
        idle();
        assertTrue(again.isFinishing());
        assertTrue(ExampleActivity.RESULTS.toString(), ExampleActivity.RESULTS.contains("logout true"));
        // Logging out from the centre also removes the buoy.
        assertFalse(FloatWindowManager.hasShowFloatView());
    }

    /**
     * With isAllowKeyBackBuoy set to "0" and the stub's real-name status set, login first opens
     * the identify page. That page must stay open until it reports success.
     */
    @Test
    public void identifyPageKeepsBackKeyAndOutsideTapUntilIdentified() {
        server.config.put("isAllowKeyBackBuoy", "0");
        server.setRealNameStatus("RNTRNAME_03");
        ExampleActivity game = login();
        await("identify page", () -> shadowOf(game).peekNextStartedActivity() != null);
        AccountActivity centre = next(game, AccountActivity.class);
        assertTrue(centre.getIntent().getStringExtra("url").contains("indexType=" + InitInfo.OPENBUOY_INDEX_IDENTIFY));
        // Neither back nor a tap on the root layout may close the page, and no loginSuc may reach
        // the game yet.
        back(centre);
        centre.findViewById(id("root_keyboard")).performClick();
        idle();
        assertFalse(centre.isFinishing());
        assertEquals("请先完成实名认证", ShadowToast.getTextOfLatestToast());
        assertFalse(ExampleActivity.RESULTS.stream().anyMatch(r -> r.startsWith("loginSuc")));

        centre.identifySuccess(); // 页面提交认证：identifySuccess();goLoginSucc()
        centre.goLoginSucc();
        // The login result waits for identification; after it arrives, back closes the page.
        awaitResult("loginSuc");
        back(centre);
        assertTrue(centre.isFinishing());
    }

    /**
     * Clicking an image notice opens the account centre on the notice's jump URL and reports the
     * click.
     */
    @Test
    public void imageNoticeJumpOpensCentreOnItsUrlAndReportsClick() throws Exception {
        String jump = "http://api.example:4003/news/page?id=9";
        server.setInitNotice(ServerStub.NOTICE_IMG, "http://api.example:4003/buoy/logo.png", 1, jump);
        ExampleActivity game = loggedIn();
        NoticeImgFragment img = awaitFragment(game, NoticeImgFragment.class);
        ImageView ad = view(img, "iv_ad");
        // The click waits until the image has loaded.
        await("image", () -> ad.getDrawable() != null);
        click(img, "iv_ad");
        String url = next(game, AccountActivity.class).getIntent().getStringExtra("url");
        // The jump URL is URL-encoded into ext, and the trailing & confirms the whole encoded
        // value ends there.
        assertTrue(url, url.contains("indexType=6&ext=" + URLEncoder.encode(jump, "UTF-8") + "&"));
        // The notice fragment is dismissed when the centre opens.
        assertNull(fragment(game, NoticeImgFragment.class));
        await("notice report", () -> server.lastParams("news/ncd") != null);
        assertEquals(String.valueOf(InitInfo.initNotice.id), server.lastParams("news/ncd").get("notice_id"));
        // An image notice click reports push_type "2"; the H5 notice below reports "3".
        assertEquals("2", server.lastParams("news/ncd").get("push_type"));
    }

    /**
     * An H5 notice loads its content URL and reports a touch. It may open installed apps only
     * while its page is on the notice's own address, and it can open the centre.
     */
    @Test
    public void h5NoticeReportsTouchAndItsPageOpensCentre() throws Exception {
        ExampleActivity game = loggedIn(); // 替身默认的初始化公告是 H5
        NoticeH5Fragment h5 = awaitFragment(game, NoticeH5Fragment.class);
        WebView web = (WebView) ((ViewGroup) view(h5, "fl_content")).getChildAt(0);
        assertEquals(InitInfo.initNotice.content, shadowOf(web).getLastLoadedUrl());
        assertSame(h5, shadowOf(web).getJavascriptInterface("android"));
        // tap dispatches real touch events, so the notice's own touch handling sends the report.
        tap(web);
        await("notice report", () -> server.lastParams("news/ncd") != null);
        assertEquals("3", server.lastParams("news/ncd").get("push_type"));

        // 公告页可以打开已装的应用；主页面换成别的域名后不行
        ComponentName promo = new ComponentName("com.example.promo", "com.example.promo.Main");
        // Registers a package with a launcher activity so that a launch intent for it can be
        // found.
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(promo);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(game.getPackageManager()).addIntentFilterForActivity(promo, launcher);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The page start URL decides whether openApp is allowed; after a start on another host,
        // the call starts nothing.
        client.onPageStarted(web, InitInfo.initNotice.content, null);
        h5.openApp("com.example.promo");
        assertEquals(promo, shadowOf(game).getNextStartedActivity().getComponent());
        client.onPageStarted(web, "http://other.example/", null);
        h5.openApp("com.example.promo");
        assertNull(shadowOf(game).getNextStartedActivity());

        h5.gotoAccountCenter(0);
        String url = next(game, AccountActivity.class).getIntent().getStringExtra("url");
        assertTrue(url, url.startsWith(InitInfo.buoyCenterUrl + "buoy/init?") && url.contains("indexType=0&"));
    }

    /**
     * Heartbeats bring text notices and the unread badge, keep running after a failed beat, and
     * log the game out once the server kicks the session.
     */
    @Test
    public void heartbeatShowsNoticeSetsRedDotAndKickLogsOut() throws Exception {
        server.clearInitNotice();
        ExampleActivity game = loggedIn();
        View content = game.findViewById(android.R.id.content);
        // With no init notice, there is neither a notice fragment nor a marquee.
        assertEquals(0, game.getFragmentManager().getFragments().size()); // 没有公告时什么也不显示
        assertNull(content.findViewWithTag("jy_notice_marquee"));

        server.queueNotice(ServerStub.NOTICE_TEXT, "今晚十点停服维护", 0, "");
        server.setUnreadNum(3);
        // Sixty seconds of looper time sends the next heartbeat, which picks up the queued text
        // notice and an unread count of 3.
        beat(60);
        TextView dot = (TextView) buoy().getChildAt(1);
        await("red dot", () -> dot.getVisibility() == View.VISIBLE);
        assertEquals("3", dot.getText().toString());
        TextView marquee = (TextView) content.findViewWithTag("jy_notice_marquee");
        assertEquals("今晚十点停服维护", marquee.getText().toString());

        // 一次心跳连不上服务器：按间隔再发
        String auth = ApiConstants.AUTH_SERVER_URL;
        // Port 1 makes this beat fail to connect; the test then checks that another beat is still
        // scheduled.
        ApiConstants.AUTH_SERVER_URL = "http://api.example:1/";
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        await("next heartbeat scheduled", AfterLoginTest::beatScheduled);
        // The URL is restored before the kick so the next beat reaches the stub and gets the kick
        // reply.
        ApiConstants.AUTH_SERVER_URL = auth;
        server.kick(GameService.currentUser.getSid());
        beat(60);
        // A kicked session logs out with isRelogin false and removes the buoy.
        awaitResult("logout false");
        assertFalse(FloatWindowManager.hasShowFloatView());
    }

    /**
     * The update prompt downloads the APK once and installs it through the file provider. A second
     * prompt installs the stored file without downloading again.
     */
    @Test
    public void updateDownloadsApkThenInstallsThroughFileProvider() throws Exception {
        server.setUpdate(server.apkUrl(), "发现新版本，请更新");
        // Built fresh rather than logged in, because the update prompt comes from init.
        ExampleActivity game = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        UpdateTipsFragment tips = awaitFragment(game, UpdateTipsFragment.class);
        assertEquals("发现新版本，请更新", ((TextView) view(tips, "tv_update_tip")).getText().toString());
        view(tips, "tv_update_now").performClick();
        shadowOf(Looper.getMainLooper()).runOneTask(); // 只执行打开下载界面这一步，下载的回调还在后面排队
        TextView progress = view(fragment(game, UpdateProgressFragment.class), "tv_update_progress");
        // The MD5 of the URL is the file name UpdateManager gave the download, so the install URI
        // must end with it.
        assertInstalls(game, MD5Provider.md5string(server.apkUrl()));
        assertEquals("正在下载 100%", progress.getText().toString());

        // 已下载过的包：再次提示（下次启动 init 做的同一步）时直接安装，不再下载
        new UpdateManager(game, (ApkInfo) tips.getArguments().getSerializable("apkInfo")).showUpdateDialogFragment();
        // The prompt is rebuilt from the ApkInfo the first one carried, so checkLocalFile finds
        // the file downloaded above.
        click(awaitFragment(game, UpdateTipsFragment.class), "tv_update_now");
        // There is no progress screen this time: the file exists, so install starts at once.
        assertNull(fragment(game, UpdateProgressFragment.class));
        assertInstalls(game, MD5Provider.md5string(server.apkUrl()));
        // Across both prompts, the stub saw exactly one download request.
        assertEquals(1, server.params("download/update.apk").size());
    }

    /**
     * The centre page's installApp and spreadApp go through Spread. An uninstalled package is
     * downloaded and installed, and a repeat call installs the stored file.
     */
    @Test
    public void centrePagePromotesAppByDownloadingAndInstallingIt() throws Exception {
        AccountActivity centre = openCentre(loggedIn());
        // A different URL gives a different MD5 name, so this test cannot reuse the update test's
        // file.
        String apk = server.apkUrl().replace("update", "promo");
        centre.installApp("{\"packageName\":\"com.example.promo\",\"url\":\"" + apk + "\"}");
        assertInstalls(centre, MD5Provider.md5string(apk));
        centre.spreadApp(apk); // 已下载：直接安装
        assertInstalls(centre, MD5Provider.md5string(apk));
        assertEquals(1, server.params("download/promo.apk").size());
    }

    /**
     * Cancelling a camera capture started from the page's file chooser must give the page exactly
     * one null result.
     */
    @Test
    public void cancelledPhotoGivesCentrePageNoFile() throws Exception {
        AccountActivity centre = openCentre(loggedIn());
        WebView web = (WebView) ((ViewGroup) centre.findViewById(id("fl_content"))).getChildAt(0);
        ShadowPackageManager pm = shadowOf(centre.getPackageManager());
        // Declares a camera feature, a capture activity and one camera so that the chooser offers
        // taking a photo.
        pm.setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        pm.addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(camera, capture);
        shadowOf((CameraManager) centre.getSystemService(Context.CAMERA_SERVICE))
                .addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        List<Uri[]> given = new ArrayList<>();
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, given::add, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
        ShadowAlertDialog.getLatestAlertDialog().findViewById(id("jy_take_photo")).performClick();
        Intent photo = shadowOf(centre).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, photo.getAction());
        // RESULT_CANCELED with no data is what backing out of the camera returns.
        shadowOf(centre).receiveResult(photo, Activity.RESULT_CANCELED, null);
        assertEquals(1, given.size());
        // A null array tells the WebView the choice was cancelled, and it must come in a single
        // call.
        assertNull(given.get(0));
    }

    /**
     * Tapping the buoy starts the account centre, which is then taken as the game's next started
     * activity.
     */
    private AccountActivity openCentre(ExampleActivity game) throws Exception {
        tap(buoy());
        return next(game, AccountActivity.class);
    }

    /**
     * Reads FloatWindowManager's static mFloatLayout by reflection; the result is null when the
     * field is unset.
     */
    private static FloatLayout buoy() throws Exception {
        Field f = FloatWindowManager.class.getDeclaredField("mFloatLayout");
        f.setAccessible(true);
        return (FloatLayout) f.get(null);
    }

    /** 主线程时钟推进 seconds 秒，这时下一次心跳发出 */
    private void beat(int seconds) {
        // Counts heartbeat requests before advancing the clock. Example: with 2 recorded, it waits
        // for a third.
        int n = server.params("hb/v2").size();
        // idleFor moves the main looper's clock forward and runs the tasks that fall due,
        // including a delayed heartbeat.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        await("heartbeat", () -> server.params("hb/v2").size() > n);
    }

    private static boolean beatScheduled() {
        try {
            Field f = GameService.class.getDeclaredField("handler");
            f.setAccessible(true);
            // Reflection errors are rethrown unchecked so that this can serve as a plain boolean
            // method reference for await.
            return ((Handler) f.get(null)).hasMessages(0x110);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** 等 from 发出安装意图：经 JyFileProvider 可读出服务器给的整个安装包 */
    private static void assertInstalls(Activity from, String appName) throws Exception {
        // peek leaves the intent queued; getNextStartedActivity then takes it, so a later
        // assertInstalls sees the next intent.
        await("install", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("application/vnd.android.package-archive", i.getType());
        // The URI must come from the app's own provider: its package name plus ".jyfileprovider".
        assertEquals(from.getPackageName() + ".jyfileprovider", i.getData().getAuthority());
        assertEquals(appName + ".apk", i.getData().getLastPathSegment());
        // 不关流：Robolectric 关闭 ParcelFileDescriptor 要反射 java.io，本机 JVM 不开放
        assertEquals(48 * 1024, from.getContentResolver().openInputStream(i.getData()).readAllBytes().length);
    }

    private static void tap(View v) {
        // A down and an up at (5, 5) with zero times make a tap; idle() then runs whatever the tap
        // posted.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
    }

    private static void back(Activity a) {
        // An Activity acts on back at key up, after a tracked key down, so both events are sent.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private static int id(String name) {
        // Ids are looked up by resource name through ResUtils.
        return ResUtils.getInstance().getIdResByName(name);
    }

    private static void idle() {
        // Runs the tasks due now on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
