/*
 * Drives the SDK's login dialog end to end under Robolectric. Each test opens LoginActivity from
 * the example game and fills the dialog's fragments through the inherited type and click helpers.
 * It then checks three things together: the requests that reached the ServerStub, the lines the
 * game collected in ExampleActivity.RESULTS, and the toasts or log lines the SDK produced.
 * Outcomes are awaited rather than assumed, because a submit only starts work whose server answer
 * is handled later on the main looper. The game field ties the steps of one test together, so
 * stored users and login history carry over between the dialogs opened within a test.
 */
package jy.sdk;

import android.app.Fragment;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jy.sdk.common.api.HttpRequest;
import jy.sdk.common.utils.misc.ResUtils;
import jy.sdk.example.ExampleActivity;
import jy.sdk.gamesdk.activity.LoginActivity;
import jy.sdk.gamesdk.api.ApiConstants;
import jy.sdk.gamesdk.db.UserDbUtils;
import jy.sdk.gamesdk.entity.UserInfo;
import jy.sdk.gamesdk.ui.FastRegFragment;
import jy.sdk.gamesdk.ui.ForgetPasswordFragment;
import jy.sdk.gamesdk.ui.LoginMainAccountFragment;
import jy.sdk.gamesdk.ui.LoginMainFragment;
import jy.sdk.gamesdk.ui.LoginMainPhoneFragment;
import jy.sdk.gamesdk.ui.RegisterAccountFragment;
import jy.sdk.gamesdk.ui.ResetPassFragment;
import jy.sdk.gamesdk.utils.EncTool;
import jy.sdk.gamesdk.utils.SpUtil;
import jy.sdk.gamesdk.widget.EditTextAccount;
import jy.sdk.shell.proxy.JyCommonSdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 登录框各条路径：账号登录、手机登录注册、快速注册、账号注册、找回密码 */
public class LoginFormsTest extends SdkTestCase {
    /**
     * Eleven digits; the malformed-phone test uses this number with its last digit dropped.
     */
    private static final String PHONE = "13800138000";

    /**
     * Null until the first openLogin of a test; JUnit makes a new test object for each test
     * method, so each test starts its own game.
     */
    private ExampleActivity game;

    /**
     * Asks the SDK to log in, then builds the LoginActivity the game was told to start; next fails
     * the test if no activity or another one was requested. Calling it again in the same test
     * reopens the dialog over the same game, which is how the history checks see what the previous
     * login stored.
     */
    private LoginActivity openLogin() {
        if (game == null) game = startGame();
        JyCommonSdk.getInstance().jyLogin(game);
        return next(game, LoginActivity.class);
    }

    /**
     * Switches from the main login fragment to the account-and-password fragment and waits until
     * that fragment has a view, so callers can type into it at once.
     */
    private static LoginMainAccountFragment accountTab(LoginActivity login) {
        click(awaitFragment(login, LoginMainFragment.class), "jy_game_sdk_account_login_btn");
        return awaitFragment(login, LoginMainAccountFragment.class);
    }

    private static String text(Fragment f, String id) {
        return ((TextView) view(f, id)).getText().toString();
    }

    /**
     * Variant for views that belong to no fragment, such as list rows built straight from an
     * adapter.
     */
    private static String text(View v, String id) {
        return ((TextView) v.findViewById(ResUtils.getInstance().getIdResByName(id))).getText().toString();
    }

    /**
     * Asks the adapter for a new row with no view to recycle, so the row reflects the adapter's
     * current data whether or not the popup has laid it out.
     */
    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    /**
     * showedToast matches the exact text of any toast shown so far in the test, which is why two
     * messages differing only by a trailing '!' are told apart below.
     */
    private static void awaitToast(String text) {
        await("toast " + text, () -> ShadowToast.showedToast(text));
    }

    /**
     * The prefix "login" counts both loginSuc and loginFailed lines.
     */
    private static long count(String prefix) {
        return ExampleActivity.RESULTS.stream().filter(r -> r.startsWith(prefix)).count();
    }

    /**
     * Needed for the second and later logins of a test, because awaitResult is already satisfied
     * by the first loginSuc line; if the count overshoots n the wait times out.
     */
    private static void awaitCount(String prefix, long n) {
        await(n + " x " + prefix, () -> count(prefix) == n);
    }

    /** 渠道层 Jy.onReg 收到的注册类型 */
    private static long regReported(String type) {
        // The trailing comma in the match keeps one type from also counting a type whose name
        // merely starts with it.
        return ShadowLog.getLogsForTag("jy_sdk").stream().filter(l -> l.msg.startsWith("注册类型:" + type + ",")).count();
    }

    /**
     * Returns the sid of the i-th (zero-based) loginSuc line and throws if there are fewer than
     * i+1. The regex keeps what follows "sid=" up to the next comma or closing brace, so "loginSuc
     * {uid=7, sid=ab12}" gives "ab12"; a line without "sid=" comes back whole.
     */
    private String sid(int i) {
        String r = ExampleActivity.RESULTS.stream().filter(s -> s.startsWith("loginSuc")).skip(i).findFirst().get();
        return r.replaceAll(".*sid=([^,}]*).*", "$1");
    }

    /**
     * Types both fields and submits without touching the agreement box; callers tick it first
     * where needed.
     */
    private void accountLogin(LoginMainAccountFragment acc, String name, String pwd) {
        type(acc, "et_accountlogin_account_jy", name);
        type(acc, "et_accountlogin_pw_jy", pwd);
        click(acc, "tv_login_submit_jy");
    }

    @Test
    public void accountLoginPrefillsLastUserAndListsHistoryWithLastGame() {
        // The server stores passwords in EncTool-encrypted form, the same form the client is
        // expected to send.
        server.addAccount("alice01", EncTool.encryptPassword("secret1"));
        server.addAccount("bob0001", EncTool.encryptPassword("secret2"));
        LoginMainAccountFragment acc = accountTab(openLogin());
        // The agreement is ticked only before the first login; the later submits in this test are
        // still expected to succeed.
        click(acc, "tv_agreepro");
        accountLogin(acc, "alice01", "secret1");
        awaitResult("loginSuc");
        assertEquals("alice01", server.lastParams("login/v3/nlogin").get("account"));
        // The sid given to the game must equal the one the SDK sent to rn/ic after login.
        assertEquals(server.lastParams("rn/ic").get("sid"), sid(0));
        assertTrue(sid(0), sid(0).matches("[0-9a-f]{32}"));

        acc = accountTab(openLogin());
        assertEquals("alice01", text(acc, "et_accountlogin_account_jy"));
        // The password field is prefilled with the stored encrypted value, not the plain text.
        assertEquals(EncTool.encryptPassword("secret1"), text(acc, "et_accountlogin_pw_jy"));
        accountLogin(acc, "bob0001", "secret2");
        awaitCount("loginSuc", 2);

        acc = accountTab(openLogin());
        assertEquals("bob0001", text(acc, "et_accountlogin_account_jy"));
        EditTextAccount et = view(acc, "et_accountlogin_account_jy");
        // Index 2 of getCompoundDrawables is the right-hand drawable, the history arrow, which is
        // awaited before it is touched.
        await("history arrow", () -> et.getCompoundDrawables()[2] != null);
        // An ACTION_UP one pixel inside the right edge lands on that arrow and opens the history
        // popup, whose content view is the user list.
        et.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, et.getWidth() - 1, 1, 0));
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Row 0 is the most recent user and row 1 the earlier one; the earlier row shows the game
        // it last logged into.
        await("last game", () -> "最新登录:示例游戏".equals(text(row(list, 1), "tv_list_user_lastgame")));
        assertEquals("bob0001", text(row(list, 0), "tv_list_userid"));
        assertEquals("alice01", text(row(list, 1), "tv_list_userid"));
        // Deleting a row must remove the user from both the list and the local user database.
        row(list, 1).findViewById(ResUtils.getInstance().getIdResByName("fl_list_delete_user")).performClick();
        assertEquals(1, list.getAdapter().getCount());
        List<UserInfo> users = UserDbUtils.getInstance().queryUser();
        assertEquals(1, users.size());
        assertEquals("bob0001", users.get(0).getUserName());
        // 预填的账号密码直接可以登录
        click(acc, "tv_login_submit_jy");
        awaitCount("loginSuc", 3);
        // The prefilled encrypted password is sent unchanged, equal to what typing secret2 would
        // send, so it is not encrypted a second time.
        assertEquals(EncTool.encryptPassword("secret2"), server.lastParams("login/v3/nlogin").get("password"));
    }

    @Test
    public void wrongPasswordShowsServerMessageAndGameGetsLoginFailed() {
        server.addAccount("alice01", EncTool.encryptPassword("secret1"));
        LoginActivity login = openLogin();
        LoginMainAccountFragment acc = accountTab(login);
        click(acc, "tv_agreepro");
        accountLogin(acc, "alice01", "wrongpw");
        awaitResult("loginFailed");
        // Index 0 holds the init result, so the failure is the second line and carries the
        // server's message.
        assertEquals("loginFailed 账号或密码错误", ExampleActivity.RESULTS.get(1));
        awaitToast("账号或密码错误");
        // 回到账号登录页
        awaitFragment(login, LoginMainAccountFragment.class);
        // A failed login keeps the dialog open instead of finishing it.
        assertFalse(login.isFinishing());
    }

    @Test
    public void phoneCodeRegistersNewPhoneThenLogsKnownPhoneIn() {
        // Round 0 uses a new phone number and registers it; round 1 reopens the dialog and uses
        // the same number again, which only logs in.
        for (int i = 0; i < 2; i++) {
            LoginMainPhoneFragment ph = awaitFragment(openLogin(), LoginMainPhoneFragment.class);
            type(ph, "et_jy_login_phone", PHONE);
            click(ph, "btn_countdown_jy");
            // The countdown button is disabled right on the click, before the server answers.
            assertFalse(view(ph, "btn_countdown_jy").isEnabled());
            await("code", () -> server.codeSentTo(PHONE) != null);
            assertEquals(PHONE, server.lastParams("register/lrc").get("mobile"));
            awaitToast("请留意验证码~");
            // codeSentTo gives the code the server issued for the number, typed back as a user
            // would.
            type(ph, "et_jy_login_vercode", server.codeSentTo(PHONE));
            // The agreement is ticked in the first round only.
            if (i == 0) click(ph, "tv_agreepro");
            click(ph, "tv_login_submit_jy");
            awaitCount("loginSuc", i + 1);
            // 只有新手机号算注册
            assertEquals(1, regReported("phone"));
        }
        // Both rounds submit the code to register/lr, whether the number is new or already known.
        assertEquals(2, server.params("register/lr").size());
    }

    @Test
    public void malformedPhoneOrCodeShowsMessageAndSendsNothing() {
        LoginMainPhoneFragment ph = awaitFragment(openLogin(), LoginMainPhoneFragment.class);
        click(ph, "tv_agreepro");
        // Ten digits, one short of a phone number.
        type(ph, "et_jy_login_phone", "1380013800");
        click(ph, "btn_countdown_jy");
        awaitToast("手机号格式错误!");
        // After a rejected number the countdown does not start, so the button stays enabled.
        assertTrue(view(ph, "btn_countdown_jy").isEnabled());
        type(ph, "et_jy_login_vercode", "123456");
        click(ph, "tv_login_submit_jy");
        awaitToast("手机号格式错误");
        type(ph, "et_jy_login_phone", PHONE);
        // Contains a letter and has only four characters.
        type(ph, "et_jy_login_vercode", "12a4");
        click(ph, "tv_login_submit_jy");
        awaitToast("验证码格式错误");
        // Malformed input must never reach the server, neither as a code request nor as a code
        // login.
        assertNull(server.lastParams("register/lrc"));
        assertNull(server.lastParams("register/lr"));
        assertTrue(ph.isVisible());
    }

    @Test
    public void fastRegistrationShowsAccountSavesScreenshotAndEntersGame() {
        LoginActivity login = openLogin();
        LoginMainPhoneFragment ph = awaitFragment(login, LoginMainPhoneFragment.class);
        // The agreement box sits on the phone fragment, while the fast-registration link is on the
        // enclosing main fragment, which is looked up separately.
        click(ph, "tv_agreepro");
        click(awaitFragment(login, LoginMainFragment.class), "tv_fast_reg_game_jy");
        FastRegFragment fr = awaitFragment(login, FastRegFragment.class);
        // The labels put a prefix before the generated account and password; it is stripped here.
        String name = text(fr, "tv_fast_reg_name").replace("账号：", "");
        String pwd = text(fr, "tv_fast_reg_pwd").replace("密码：", "");
        // Generated account names are "yk" followed by eight digits.
        assertTrue(name, name.matches("yk\\d{8}"));
        // The account card is saved as a PNG named after the account under jy_info/jy_accounts_img
        // on external storage, and it is awaited because it may appear after the fragment shows.
        File shot = new File(Environment.getExternalStorageDirectory(), "jy_info/jy_accounts_img/" + name + ".png");
        await("screenshot", shot::exists);
        click(fr, "tv_fast_reg_enter");
        awaitResult("loginSuc");
        assertEquals(1, regReported("fast"));
        assertEquals(server.lastParams("rn/ic").get("sid"), sid(0));
        // 展示的是服务器建的账号和密码：它们被记为上次登录的用户
        assertEquals(name, SpUtil.getString(login, "last_user_name"));
        // The last user's password is stored in encrypted form.
        assertEquals(EncTool.encryptPassword(pwd), SpUtil.getString(login, "last_user_pass"));
    }

    @Test
    public void accountRegistrationRegistersAndLogsIn() {
        LoginActivity login = openLogin();
        // Account registration opens from the main login fragment.
        click(awaitFragment(login, LoginMainFragment.class), "tv_account_reg_jy");
        RegisterAccountFragment reg = awaitFragment(login, RegisterAccountFragment.class);
        click(reg, "tv_agreepro");
        type(reg, "et_username", "newplayer1");
        type(reg, "et_password1", "secret9");
        type(reg, "et_password2", "secret9");
        click(reg, "tv_reg_submit");
        awaitResult("loginSuc");
        assertEquals(1, regReported("account"));
        // indexOf finds the first request to each path, so this checks that the pre-registration
        // check came before the registration itself.
        int prer = server.requests.indexOf("register/v2/prer");
        assertTrue(prer >= 0 && server.requests.indexOf("register/v3/r") > prer);
        assertEquals(EncTool.encryptPassword("secret9"), server.lastParams("register/v3/r").get("password"));
        // After registration and login succeed, the dialog activity finishes.
        assertTrue(login.isFinishing());
    }

    @Test
    public void registrationChecksInputAndShowsTakenName() {
        server.addAccount("taken001", EncTool.encryptPassword("secret1"));
        LoginActivity login = openLogin();
        click(awaitFragment(login, LoginMainFragment.class), "tv_account_reg_jy");
        RegisterAccountFragment reg = awaitFragment(login, RegisterAccountFragment.class);
        click(reg, "tv_agreepro");
        // The name starts with a digit, which the client rejects before sending any request.
        type(reg, "et_username", "1abcdef");
        type(reg, "et_password1", "secret9");
        type(reg, "et_password2", "secret9");
        click(reg, "tv_reg_submit");
        awaitToast("账号须以字母开头，只能包含字母和数字");
        type(reg, "et_username", "taken001");
        // The name is now valid but already taken; the mismatched confirmation is caught first,
        // still without a request.
        type(reg, "et_password2", "secret8");
        click(reg, "tv_reg_submit");
        awaitToast("两次输入的密码不一致");
        // Both client-side checks must have stopped before register/v2/prer.
        assertTrue(server.params("register/v2/prer").isEmpty());
        type(reg, "et_password2", "secret9");
        click(reg, "tv_reg_submit");
        // Only now does a request go out, and the server's rejection of the taken name is shown as
        // a toast.
        awaitToast("error,账号已存在");
        // The form stays, its submit button is usable again, and the game gets no login result of
        // either kind.
        assertTrue(reg.isAdded());
        assertTrue(view(reg, "tv_reg_submit").isEnabled());
        assertTrue(ExampleActivity.RESULTS.toString(), count("login") == 0);
    }

    /** 用服务器接口建一个绑定手机、密码为 pwd 的账号 */
    private void phoneAccount(String pwd) {
        // codeSentTo is read right after each send, so each following call carries the code just
        // issued: send, register with it, send a reset code, then set the password with that code.
        post("register/lrc", "mobile", PHONE);
        post("register/lr", "mobile", PHONE, "vcode", server.codeSentTo(PHONE));
        post("retrievePwd/v2/a", "mobile", PHONE);
        post("retrievePwd/v3/c", "mobile", PHONE, "vcode", server.codeSentTo(PHONE), "password", EncTool.encryptPassword(pwd));
    }

    /**
     * Key/value pairs are given in alternating order, and appId 1001 is added, the app id
     * StartupTest expects after init; an odd number of strings throws
     * ArrayIndexOutOfBoundsException.
     */
    private static void post(String path, String... kv) {
        Map<String, String> m = new HashMap<>();
        m.put("appId", "1001");
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        HttpRequest.post(ApiConstants.AUTH_SERVER_URL + path, m);
    }

    @Test
    public void forgottenPasswordResetsItSoOnlyTheNewOneLogsIn() {
        phoneAccount("oldpass1");
        LoginActivity login = openLogin();
        LoginMainAccountFragment acc = accountTab(login);
        click(acc, "tv_forget_pw_jy");
        ForgetPasswordFragment fp = awaitFragment(login, ForgetPasswordFragment.class);
        type(fp, "et_phone", PHONE);
        click(fp, "btn_countdown_jy");
        // phoneAccount already made one retrievePwd/v2/a request, so a size of 2 means the form's
        // own request has arrived.
        await("code", () -> server.params("retrievePwd/v2/a").size() == 2 && server.codeSentTo(PHONE) != null);
        type(fp, "et_vcode", server.codeSentTo(PHONE));
        click(fp, "tv_next_jy");
        ResetPassFragment rp = awaitFragment(login, ResetPassFragment.class);
        // The code is checked through register/ckc on the way to the reset fragment.
        assertEquals(PHONE, server.lastParams("register/ckc").get("mobile"));
        type(rp, "et_password1", "newpass1");
        type(rp, "et_password2", "newpass1");
        click(rp, "tv_reset_submit");
        awaitToast("修改成功，请重新输入密码登录");
        assertEquals(EncTool.encryptPassword("newpass1"), server.lastParams("retrievePwd/v3/c").get("password"));

        // After the reset the dialog returns to the account fragment, where the phone number
        // serves as the account name.
        acc = awaitFragment(login, LoginMainAccountFragment.class);
        click(acc, "tv_agreepro");
        // The old password must now fail, and on the account page shown again the new one must
        // succeed.
        accountLogin(acc, PHONE, "oldpass1");
        awaitResult("loginFailed");
        acc = awaitFragment(login, LoginMainAccountFragment.class);
        accountLogin(acc, PHONE, "newpass1");
        awaitResult("loginSuc");
    }

    @Test
    public void forgottenPasswordWithWrongCodeStaysOnForm() {
        phoneAccount("oldpass1");
        LoginActivity login = openLogin();
        click(accountTab(login), "tv_forget_pw_jy");
        ForgetPasswordFragment fp = awaitFragment(login, ForgetPasswordFragment.class);
        type(fp, "et_phone", PHONE);
        // The countdown is never pressed in this test, and the typed code must be rejected by the
        // server.
        type(fp, "et_vcode", "000000");
        click(fp, "tv_next_jy");
        awaitToast("error:验证码错误");
        // No ResetPassFragment may exist, so the form never advanced.
        assertNull(fragment(login, ResetPassFragment.class));
    }
}
