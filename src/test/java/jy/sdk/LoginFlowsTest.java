/*
 * Robolectric tests of login paths beyond the first form: automatic login with a saved sid and
 * switching account, login with a game-centre token served by a content provider, refusal while
 * the agreement is unchecked, and a real-name check that holds loginSuc back. State passes through
 * SpUtil preferences ("last_sid", "use_app_token"), server accounts and ExampleActivity.RESULTS.
 * Calls a web page would make are run on a separate thread and joined before the test waits on the
 * main looper.
 */
package jy.sdk;

import android.app.Fragment;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.Collections;

import jy.sdk.example.ExampleActivity;
import jy.sdk.gamesdk.GameService;
import jy.sdk.gamesdk.activity.AccountActivity;
import jy.sdk.gamesdk.activity.LoginActivity;
import jy.sdk.gamesdk.entity.InitInfo;
import jy.sdk.gamesdk.floatview.FloatLayout;
import jy.sdk.gamesdk.ui.AutoLoginFragment;
import jy.sdk.gamesdk.ui.LoginMainAccountFragment;
import jy.sdk.gamesdk.ui.LoginMainFragment;
import jy.sdk.gamesdk.ui.LoginMainPhoneFragment;
import jy.sdk.gamesdk.ui.NoticeH5Fragment;
import jy.sdk.gamesdk.ui.ProtocalFragment;
import jy.sdk.gamesdk.utils.EncTool;
import jy.sdk.gamesdk.utils.SpUtil;
import jy.sdk.shell.proxy.JyCommonSdk;
import stub.server.TokenProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 登录后续路径：保存的sid自动登录与切换账号、游戏中心token登录、用户协议、实名与登录后任务
 */
public class LoginFlowsTest extends SdkTestCase {

    @Test
    public void savedSidLogsInWithoutFormAndSwitchAccountReturnsToForm() {
        server.addAccount("player1", EncTool.encryptPassword("pass1234"));
        ExampleActivity game = startGame();
        LoginActivity first = formLogin(game, "player1", "pass1234", true);
        awaitResult("loginSuc");
        // 登录框在保存会话后关闭
        await("login closed", first::isFinishing);
        // The sid saved under last_sid must be the one the game received in its login result at
        // index 1, after the init result.
        String sid = SpUtil.getString(game, "last_sid");
        assertTrue(ExampleActivity.RESULTS.toString(), ExampleActivity.RESULTS.get(1).contains("sid=" + sid));

        ExampleActivity.RESULTS.clear();
        JyCommonSdk.getInstance().jyLogin(game);
        LoginActivity login = next(game, LoginActivity.class);
        // With a saved sid, login shows the saved username on the auto-login page and sends the
        // sid as token to login/clogin, never creating the login form.
        AutoLoginFragment auto = awaitFragment(login, AutoLoginFragment.class);
        assertEquals("player1", ((TextView) view(auto, "tv_login_auto_username")).getText().toString());
        awaitResult("loginSuc");
        assertEquals(sid, server.lastParams("login/clogin").get("token"));
        assertNull(fragment(login, LoginMainFragment.class));
        await("login closed", login::isFinishing);

        // 切换账号：已发出的自动登录不再回调游戏，回到账号登录框
        ExampleActivity.RESULTS.clear();
        JyCommonSdk.getInstance().jyLogin(game);
        login = next(game, LoginActivity.class);
        AutoLoginFragment auto2 = awaitFragment(login, AutoLoginFragment.class);
        // The switch link must first become enabled; clicking earlier would not switch.
        await("switch enabled", () -> view(auto2, "tv_login_auto_change_account").isEnabled());
        click(auto2, "tv_login_auto_change_account");
        LoginMainFragment main = awaitFragment(login, LoginMainFragment.class);
        assertTrue(((CompoundButton) view(main, "jy_game_sdk_account_login_btn")).isChecked());
        // 2.5 s of wall time let the pending automatic login finish; it must neither call back the
        // game nor close the login screen.
        idleMillis(2500);
        assertTrue(ExampleActivity.RESULTS.toString(), ExampleActivity.RESULTS.isEmpty());
        assertFalse(login.isFinishing());
    }

    @Test
    public void gameCentreTokenLogsInAndReportsRegistration() {
        server.addAccount("gcuser01", EncTool.encryptPassword("pass1234"));
        // addAppToken returns the token tied to the account, which the provider then serves to the
        // SDK.
        String token = server.addAppToken("gcuser01");
        // 游戏中心App已安装，其provider中有token
        Robolectric.setupContentProvider(TokenProvider.class, TokenProvider.AUTHORITY);
        TokenProvider.setToken(token);
        ExampleActivity game = startGame();
        // The token is already read at init and sent with init/v2.
        assertEquals(token, server.lastParams("init/v2").get("appToken"));

        JyCommonSdk.getInstance().jyLogin(game);
        LoginActivity login = next(game, LoginActivity.class);
        awaitResult("loginSuc");
        assertEquals("gcuser01", server.lastParams("login/v3/nlogin").get("account"));
        // Login goes through nlogin with the token's account and logs the registration type, with
        // no form and no account centre.
        assertTrue(ShadowLog.getLogsForTag("jy_sdk").stream().anyMatch(l -> l.msg.startsWith("注册类型:游戏中心App")));
        assertNull(fragment(login, LoginMainFragment.class));
        assertNull("无需实名时不打开账号中心", shadowOf(game).peekNextStartedActivity());
        // 只用一次：之后的登录不再用游戏中心token
        await("login closed", login::isFinishing);
        // The default of true means this passes only if the flag was explicitly stored as false.
        assertFalse(SpUtil.getBoolean(game, "use_app_token", true));
    }

    @Test
    public void refusedTokenOrExpiredSidReportsFailureAndOpensAccountForm() {
        server.addAccount("gcuser02", EncTool.encryptPassword("pass1234"));
        Robolectric.setupContentProvider(TokenProvider.class, TokenProvider.AUTHORITY);
        TokenProvider.setToken(server.addAppToken("gcuser02"));
        ExampleActivity game = startGame();
        // 初始化之后密码已在别处修改
        server.addAccount("gcuser02", EncTool.encryptPassword("other5678"));
        JyCommonSdk.getInstance().jyLogin(game);
        LoginActivity login = next(game, LoginActivity.class);
        awaitResult("loginFailed");
        // Index 1, because index 0 holds the init result.
        assertEquals("loginFailed 账号或密码错误", ExampleActivity.RESULTS.get(1));
        assertTrue(((CompoundButton) view(awaitFragment(login, LoginMainFragment.class), "jy_game_sdk_account_login_btn")).isChecked());
        await("token dropped", () -> !SpUtil.getBoolean(game, "use_app_token", true));

        // 保存的会话已在服务器失效
        ExampleActivity.RESULTS.clear();
        // A sid the server does not know, so clogin fails.
        SpUtil.setString(game, "last_sid", "0badc0de");
        JyCommonSdk.getInstance().jyLogin(game);
        LoginActivity again = next(game, LoginActivity.class);
        awaitResult("loginFailed");
        assertEquals("0badc0de", server.lastParams("login/clogin").get("token"));
        // Index 0, because RESULTS was cleared just before.
        assertEquals("loginFailed 登录已失效，请重新登录", ExampleActivity.RESULTS.get(0));
        assertTrue(((CompoundButton) view(awaitFragment(again, LoginMainFragment.class), "jy_game_sdk_account_login_btn")).isChecked());
    }

    @Test
    public void uncheckedAgreementRefusesLoginAndFastRegAndLinkReturnsToTab() {
        server.clearInitNotice();
        ExampleActivity game = startGame();
        JyCommonSdk.getInstance().jyLogin(game);
        LoginActivity login = next(game, LoginActivity.class);
        LoginMainFragment main = awaitFragment(login, LoginMainFragment.class);
        // The same refusal toast must appear for the phone submit, the fast-registration link and
        // the account submit.
        String refused = "请勾选同意" + InitInfo.sdkTopicName + "用户协议~";

        LoginMainPhoneFragment phone = awaitFragment(login, LoginMainPhoneFragment.class);
        type(phone, "et_jy_login_phone", "13800000000");
        type(phone, "et_jy_login_vercode", "123456");
        click(phone, "tv_login_submit_jy");
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        click(main, "tv_fast_reg_game_jy");
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        // The protocol round trip replaces the login form, so main is reassigned for the later
        // clicks.
        main = protocolAndBack(login, main, phone, "jy_game_sdk_phone_login_btn");

        click(main, "jy_game_sdk_account_login_btn");
        LoginMainAccountFragment acct = awaitFragment(login, LoginMainAccountFragment.class);
        type(acct, "et_accountlogin_account_jy", "player1");
        type(acct, "et_accountlogin_pw_jy", "pass1234");
        ShadowToast.reset();
        click(acct, "tv_login_submit_jy");
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        protocolAndBack(login, main, acct, "jy_game_sdk_account_login_btn");

        idleMillis(300);
        // Only the init result may be present, and no register/ or login/ request may have reached
        // the server.
        assertEquals(Collections.singletonList("initSuc null"), ExampleActivity.RESULTS);
        assertFalse(server.requests.toString(), server.requests.stream().anyMatch(p -> p.startsWith("register/") || p.startsWith("login/")));
    }

    @Test
    public void realNameCheckHoldsLoginUntilIdentifiedThenNoticeBuoyAndHeartbeat() throws Exception {
        // With this real-name status, login opens the account centre at the identify page instead
        // of calling loginSuc, and no notice is shown yet.
        server.setRealNameStatus("RNTRNAME_03");
        server.addAccount("player2", EncTool.encryptPassword("pass1234"));
        ExampleActivity game = startGame();
        formLogin(game, "player2", "pass1234", false);
        await("account centre", () -> shadowOf(game).peekNextStartedActivity() != null);
        AccountActivity centre = next(game, AccountActivity.class);
        assertTrue(centre.getIntent().getStringExtra("url").contains("indexType=" + InitInfo.OPENBUOY_INDEX_IDENTIFY));
        assertFalse(ExampleActivity.RESULTS.toString(), ExampleActivity.RESULTS.stream().anyMatch(r -> r.startsWith("loginSuc")));
        assertNull(fragment(game, NoticeH5Fragment.class));

        // 页面提交实名后依次调用（JS 线程）
        Thread js = new Thread(() -> {
            centre.identifySuccess();
            centre.goLoginSucc();
            centre.closeWebView();
        });
        js.start();
        js.join();
        awaitResult("loginSuc");
        assertTrue(InitInfo.identifySuccess);
        awaitFragment(game, NoticeH5Fragment.class);
        ShadowWindowManagerImpl wm = Shadow.extract(game.getWindowManager());
        assertTrue(wm.getViews().stream().anyMatch(v -> v instanceof FloatLayout));

        assertFalse(server.requests.contains("hb/v2"));
        // The heartbeat falls due after InitInfo.htSec seconds of looper time and must carry the
        // current user's sid.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(InitInfo.htSec));
        await("heartbeat", () -> server.requests.contains("hb/v2"));
        assertEquals(GameService.currentUser.getSid(), server.lastParams("hb/v2").get("sid"));
    }

    /** 从某个页签打开用户协议，页面调用 close 后回到该页签；返回新的登录框 */
    private static LoginMainFragment protocolAndBack(LoginActivity login, LoginMainFragment main, Fragment tab, String radio) {
        // Opening the protocol replaces the form with ProtocalFragment, which loads
        // InitInfo.userpro. A close from another thread brings back a new LoginMainFragment with
        // the given tab's radio checked. The await requires a new instance whose view exists,
        // because the fragment can be attached before its view is created.
        click(tab, "tv_protocal_jy");
        ProtocalFragment pro = awaitFragment(login, ProtocalFragment.class);
        WebView web = (WebView) ((ViewGroup) view(pro, "fl_content")).getChildAt(0);
        assertEquals(InitInfo.userpro, shadowOf(web).getLastLoadedUrl());
        assertNull(fragment(login, LoginMainFragment.class));
        Thread js = new Thread(pro::close);
        js.start();
        try {
            js.join();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        await("login main again", () -> fragment(login, LoginMainFragment.class) != null
                && fragment(login, LoginMainFragment.class) != main && fragment(login, LoginMainFragment.class).getView() != null);
        LoginMainFragment again = fragment(login, LoginMainFragment.class);
        assertTrue(((CompoundButton) view(again, radio)).isChecked());
        return again;
    }

    private static void idleMillis(long ms) {
        // Waits on wall-clock time through await rather than advancing the looper clock, so
        // background threads keep running meanwhile.
        long end = System.currentTimeMillis() + ms;
        await(ms + "ms", () -> System.currentTimeMillis() > end);
    }
}
