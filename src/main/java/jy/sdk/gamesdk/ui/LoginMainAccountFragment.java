/*
 * Runs the account-and-password login page shown inside a parent dialog. It fills the fields from
 * the last saved credentials and offers a history dropdown, loaded in the background and then
 * refreshed with each account's last game from the server. On submit it checks the agreement box
 * and the input, then hands off to LoginActivity. The field checkedUserInfo ties these steps
 * together: it is set only while the fields hold a saved or picked account unchanged, which lets a
 * stored password be sent without being checked or encrypted again. Text watchers clear it on any
 * edit.
 */
package jy.sdk.gamesdk.ui;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.ResUtils;
import jy.sdk.common.utils.misc.ThreadManager;
import jy.sdk.common.utils.misc.UIUtil;
import jy.sdk.gamesdk.GameService;
import jy.sdk.gamesdk.activity.LoginActivity;
import jy.sdk.gamesdk.api.ApiClient;
import jy.sdk.gamesdk.api.IApiCallBack;
import jy.sdk.gamesdk.db.UserDbUtils;
import jy.sdk.gamesdk.entity.InitInfo;
import jy.sdk.gamesdk.entity.UserInfo;
import jy.sdk.gamesdk.utils.EncTool;
import jy.sdk.gamesdk.utils.RegMsgUtil;
import jy.sdk.gamesdk.utils.SpUtil;
import jy.sdk.gamesdk.widget.EditTextAccount;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 登录主界面-账号登录
 */
public class LoginMainAccountFragment extends BaseDialogFragment implements View.OnClickListener {

    private EditText et_accountlogin_pw_jy;//密码
    private TextView tv_login_submit_jy;//登录按钮
    private CheckBox cb_auto_login_jy;//自动登录checkbox
    private View tv_forget_pw_jy;//忘记密码
    private EditTextAccount et_accountlogin_account_jy;//账号
    private TextView tv_protocal_jy;//查看用户协议
    private CheckBox cb_agree_pro_jy;//同意用户协议
    /**
     * Copied from the agreement checkbox when the view is built and on each agreement click.
     * Because it is static, its value outlives this fragment instance and is shared by every
     * instance.
     */
    public static boolean userAgreementStatus = false;//记录用户协议状态，默认为false，不同意

    /**
     * Non-null only while the fields show a saved or history account exactly as loaded. Any edit
     * to either field resets it to null, and onClick uses it to decide whether the password needs
     * validating and encrypting.
     */
    UserInfo checkedUserInfo;

    @Override
    public String getLayoutName() {
        return "jy_login_account_fragment";
    }

    @Override
    public void initView(View view) {
        //登录按钮
        tv_login_submit_jy = view.findViewById(ResUtils.getInstance().getIdResByName("tv_login_submit_jy"));
        tv_login_submit_jy.setOnClickListener(this);
        cb_auto_login_jy = view.findViewById(ResUtils.getInstance().getIdResByName("cb_auto_login_jy"));
        //是否保存自动登录状态
        if (InitInfo.isDefaultMemoryAutoLogin) {
            // The remembered choice is restored only when InitInfo allows it. Otherwise the box
            // starts unchecked on every open.
            cb_auto_login_jy.setChecked(SpUtil.getBoolean(mActivity, SpUtil.AUTO_LOGIN_CHECK));
        } else {
            cb_auto_login_jy.setChecked(false);
        }
        view.findViewById(ResUtils.getInstance().getIdResByName("tv_autologin")).setOnClickListener(this);
        //协议
        view.findViewById(ResUtils.getInstance().getIdResByName("tv_agreepro")).setOnClickListener(this);
        cb_agree_pro_jy = view.findViewById(ResUtils.getInstance().getIdResByName("cb_agree_pro_jy"));
        cb_agree_pro_jy.setOnClickListener(this);
        //用户协议状态保存
        if (TextUtils.isEmpty(SpUtil.getString(mActivity,SpUtil.USER_ALLOW_AGREEMENT_STATUS))) {
            cb_agree_pro_jy.setChecked(InitInfo.isDefaultAllowUserAgreement);
            FLogger.i(TAG,"用户协议状态：null");
        } else {
            if (SpUtil.getString(mActivity, SpUtil.USER_ALLOW_AGREEMENT_STATUS).equals("1")) {
                cb_agree_pro_jy.setChecked(true);
                FLogger.i(TAG,"用户协议状态：true");
            } else {
                cb_agree_pro_jy.setChecked(false);
                FLogger.i(TAG,"用户协议状态：false");
            }
        }
        //为避免一开始cb_agree_pro_jy.isChecked()状态与userAgreementStatus不同步，
        //在这里统一一下两者的状态
        userAgreementStatus = cb_agree_pro_jy.isChecked();
        //忘记密码
        tv_forget_pw_jy = view.findViewById(ResUtils.getInstance().getIdResByName("tv_forget_pw_jy"));
        tv_forget_pw_jy.setOnClickListener(this);
        //查看用户协议
        tv_protocal_jy = view.findViewById(ResUtils.getInstance().getIdResByName("tv_protocal_jy"));
        // For example, if sdkTopicName is "X", the link reads "《X用户协议》".
        tv_protocal_jy.setText("《"+GameService.initInfo.sdkTopicName + "用户协议》");
        tv_protocal_jy.setOnClickListener(this);

        et_accountlogin_pw_jy = view.findViewById(ResUtils.getInstance().getIdResByName("et_accountlogin_pw_jy"));
        et_accountlogin_account_jy = view.findViewById(ResUtils.getInstance().getIdResByName("et_accountlogin_account_jy"));
        et_accountlogin_account_jy.setHint(GameService.initInfo.sdkTopicName+"账号/手机号");

        // This must run after both EditTexts have been found, because it fills them and attaches
        // watchers to them.
        initAccountStatus();
    }

    /**
     * 初始化账号的状态
     */
    private void initAccountStatus() {
        et_accountlogin_account_jy.setDeleteHistoryUserListener(deleteHistoryUserListener);

        String userName = SpUtil.getString(mActivity, SpUtil.LAST_USER_NAME);
        String password = SpUtil.getString(mActivity, SpUtil.LAST_USER_PASS);

        // The prefill happens before the text watchers below are attached. If the order were
        // reversed, setting the account text would fire the watcher, wipe the password and null
        // checkedUserInfo.
        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
            UserInfo userInfo = new UserInfo();
            userInfo.setUserName(userName);
            userInfo.setPassword(password);
            et_accountlogin_account_jy.setText(userName);
            et_accountlogin_pw_jy.setText(password);
            checkedUserInfo = userInfo;
        }

        //账号内容变化时，清空密码，并将checkedUser置null
        et_accountlogin_account_jy.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change to the account text empties the password, including a change made
                // when a history entry is picked.
                et_accountlogin_pw_jy.setText("");
                checkedUserInfo = null;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //当用户输入或者删除密码，重置checkedUser
        et_accountlogin_pw_jy.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkedUserInfo = null;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The order in which a picked user is applied matters; see checkHistoryUserListener.
        et_accountlogin_account_jy.setCheckHistoryUserListener(checkHistoryUserListener);

        //加载用户信息
        loadUsersInfo(mActivity, new LoadListener() {
            @Override
            public void onLoadComplete(final List<UserInfo> users) {
                // This is posted to the UI thread because loadUsersInfo invokes the listener from
                // a worker thread, and later from the API callback.
                UIUtil.runUI(mActivity, new Runnable() {
                    @Override
                    public void run() {
                        et_accountlogin_account_jy.setHistoryUsers(users);
                    }
                });

            }
        });

    }

    public interface LoadListener {

        void onLoadComplete(List<UserInfo> users);
    }

    /**
     * @param enable 是否可点击
     */
    private void switchEnable(final boolean enable) {
        UIUtil.runUI(mActivity, new Runnable() {
            @Override
            public void run() {
                tv_login_submit_jy.setEnabled(enable);
                tv_forget_pw_jy.setEnabled(enable);
                tv_protocal_jy.setEnabled(enable);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Ids are resolved by resource name at runtime, so views are matched with an if-chain
        // rather than a switch on constants.
        int id = v.getId();
        if (id == ResUtils.getInstance().getIdResByName("tv_protocal_jy")) {//查看用户协议
            if (TextUtils.isEmpty(GameService.initInfo.userpro)){
                UIUtil.toastShortOnMain(mActivity,"尚未配置用户协议~");
            }else {//显示用户协议界面
                // The host is cast to BaseDialogFragment. It is dismissed, and the protocol dialog
                // is then shown on the host's FragmentManager with TYPE_OPEN_LOGIN_MAIN_ACCOUNT
                // passed under the "type" key.
                final BaseDialogFragment parentFragment = (BaseDialogFragment) getParentFragment();
                parentFragment.dismiss(-2);
                ProtocalFragment protocalFragment = new ProtocalFragment();
                protocalFragment.setCancelable(false);
                Bundle bundle = new Bundle();
                bundle.putInt("type",ProtocalFragment.TYPE_OPEN_LOGIN_MAIN_ACCOUNT);
                protocalFragment.setArguments(bundle);
                protocalFragment.show(parentFragment.getFragmentManager(), "LoginMainAccountFragment");
            }

        } else if (id == ResUtils.getInstance().getIdResByName("tv_forget_pw_jy")) {//忘记密码
            // This uses the same pattern as the agreement link: the host dialog closes and the
            // forget-password dialog opens on the host's FragmentManager.
            final BaseDialogFragment parentFragment = (BaseDialogFragment) getParentFragment();
            parentFragment.dismiss(-2);//关闭当前界面
            final FragmentManager fragmentManager=parentFragment.getFragmentManager();
            ForgetPasswordFragment forgetPasswordFragment = new ForgetPasswordFragment();
            forgetPasswordFragment.setCancelable(false);
            forgetPasswordFragment.show(fragmentManager, "LoginMainAccountFragment");
        } else if (id == ResUtils.getInstance().getIdResByName("tv_login_submit_jy")) {//登录按钮
            //点击登录按钮时，判断用户是否同意协议
            if(!cb_agree_pro_jy.isChecked()){//未同意用户协议
                String  notAllowDesc="请勾选同意"+GameService.initInfo.sdkTopicName+"用户协议~";
                if (!TextUtils.isEmpty(GameService.initInfo.userAgreementNotAllowDesc)){
                    notAllowDesc = GameService.initInfo.userAgreementNotAllowDesc;
                }
                UIUtil.toastShortOnMain(mActivity,notAllowDesc);
                SpUtil.setString(mActivity, SpUtil.USER_ALLOW_AGREEMENT_STATUS, "0");//未同意
                return;
            }else{
                SpUtil.setString(mActivity, SpUtil.USER_ALLOW_AGREEMENT_STATUS, "1");//同意
            }
            String userName = et_accountlogin_account_jy.getText().toString().trim();
            String password = et_accountlogin_pw_jy.getText().toString().trim();

            //判断账号是否合法
            String chUser =  RegMsgUtil.checkUserNameLogin(userName);
            if (!TextUtils.isEmpty(chUser)){
                UIUtil.toastShortOnMain(mActivity,chUser);
                return;
            }

            if (TextUtils.isEmpty(password)) {
                UIUtil.toastShortOnMain(mActivity, "密码输入为空");
                return;
            }

            //如果不是点的列表
            if (checkedUserInfo == null) {//未选中
                //判断密码是否合法
                String chPs=RegMsgUtil.checkPasswordLogin(password);
                if (!TextUtils.isEmpty(chPs)) {
                    UIUtil.toastShortOnMain(mActivity,chPs);
                    return;
                }
                password = EncTool.encryptPassword(password);
            }
            // At this point password is either the stored value or the encrypted typed value,
            // never a raw typed password.
            startLogin(userName, password);
        }else if (id == ResUtils.getInstance().getIdResByName("tv_autologin")) {//点击自动登录
            // Tapping the label toggles the checkbox by hand, since the label is a separate view.
            cb_auto_login_jy.setChecked(!cb_auto_login_jy.isChecked());
        }else if (id == ResUtils.getInstance().getIdResByName("tv_agreepro")) {//点击用户协议
            cb_agree_pro_jy.setChecked(!cb_agree_pro_jy.isChecked());
            FLogger.i(TAG,"用户协议事件1："+ cb_agree_pro_jy.isChecked());
            userAgreementStatus = cb_agree_pro_jy.isChecked();//更新状态
        }else if (id == ResUtils.getInstance().getIdResByName("cb_agree_pro_jy")) {//点击checkbox用户协议
            FLogger.i(TAG,"用户协议事件2："+ cb_agree_pro_jy.isChecked());
            userAgreementStatus = cb_agree_pro_jy.isChecked();//更新状态
        }
    }

    /**
     * For example, the user "abc" with the password "p1" is handed to the auto-login screen as
     * "abc&p1", along with the auto-login checkbox state.
     */
    private void startLogin(String userName, String pass) {
        ((BaseDialogFragment) getParentFragment()).dismiss(-2);//关闭当前界面
        LoginActivity activity = (LoginActivity) mActivity;
        activity.showAutoLoginFragment(AutoLoginFragment.TYPE_LOGIN_ACCOUNT, userName + "&" + pass, cb_auto_login_jy.isChecked());
    }


    /**
     * The database query and list building run on a ThreadManager worker, so loadListener is
     * called off the UI thread.
     */
    public void loadUsersInfo(final Activity context, final LoadListener loadListener) {

        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<UserInfo> tmpUsers = UserDbUtils.getInstance().queryUser();
                // With zero or one stored user, the method returns before calling the listener.
                // The dropdown is then never filled and no last-game request is made.
                if (tmpUsers.size() <=1) {
                    FLogger.v(TAG, "count less than 2， stop get the lastGame!");
                    return;
                }

                String last_user_name = SpUtil.getString(context, SpUtil.LAST_USER_NAME);
                String last_user_pass = SpUtil.getString(context, SpUtil.LAST_USER_PASS);
                if (!TextUtils.isEmpty(last_user_name) && !TextUtils.isEmpty(last_user_pass)) {
                    UserInfo userInfo = new UserInfo();
                    userInfo.setUserName(last_user_name);
                    userInfo.setPassword(last_user_pass);

                    // The contains and remove calls rely on UserInfo.equals. The last user is
                    // moved to the front, or inserted there if the database lacks it. For example,
                    // database users [a,b,c] with last user b become [b,a,c].
                    if (tmpUsers.contains(userInfo)) {
                        FLogger.v("jy_sdk", "remove the " + last_user_name + " in list ");
                        tmpUsers.remove(userInfo);
                    } else {
                        FLogger.e("jy_sdk", "didn't found last user in db:" + last_user_name);
                    }
                    tmpUsers.add(0, userInfo);
                } else {
                    FLogger.v("jy_sdk", "didn't found last user in sp");
                }

                if (loadListener != null) {
                    loadListener.onLoadComplete(tmpUsers);
                }

                // The same list object that was just reported is passed on, so the server results
                // update entries in place.
                loadLastGame(tmpUsers, context, loadListener);
            }
        });
    }

    /**
     * 调用接口获取最近玩的游戏列表：将本地维护的用户名传给服务器，获取到每个用户最近玩的游戏，
     * 然后遍历结果，若用户在列表中存在，就设为其最新游戏。
     */
    private void loadLastGame(final List<UserInfo> users, final Activity activity, final LoadListener loadListener) {
        // This guard keeps sb from being empty, because delete(-1, 0) below would throw.
        if (users.size() == 0) {
            return;
        }
        StringBuffer sb = new StringBuffer();
        for (UserInfo info : users) {
            sb.append(info.getUserName() + ",");
        }
        // This trims the trailing comma. For example, [b,a,c] builds "b,a,c," and is sent as
        // "b,a,c".
        sb.delete(sb.length() - 1, sb.length());

        ApiClient.getInstance().sdkGetLastGame(activity.getApplicationContext(), sb.toString(), new IApiCallBack() {
            @Override
            public void onFinish(JSONObject result) {
                // For any status other than "GDS_00", the list keeps its earlier contents and the
                // listener is not called a second time.
                if (!"GDS_00".equals(result.optString("status"))) {
                    FLogger.d("jy_sdk", "获取最近玩的游戏列表失败!");
                    return;
                }
                String data = result.optString("data");
                try {
                    JSONArray resultArray = new JSONArray(data);
                    for (int i = 0; i < resultArray.length(); i++) {
                        JSONObject jsonObject = resultArray.getJSONObject(i);
                        String userName = jsonObject.optString("name");
                        String lastGame = jsonObject.optString("game");
                        UserInfo userInfo = new UserInfo();
                        userInfo.setUserName(userName);
                        // The probe UserInfo carries only the name, so the match depends on how
                        // UserInfo.equals compares. Names the server returns that are not in the
                        // list are ignored.
                        if (users.contains(userInfo)) {
                            int index = users.indexOf(userInfo);
                            users.get(index).setLastGame("最新登录:" + lastGame);
                        }
                    }
                    if (loadListener != null) {
                        loadListener.onLoadComplete(users);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    FLogger.Ex("jy_sdk", e);
                }
            }
        });

    }
    //选中历史用户回调
    EditTextAccount.CheckHistoryUserListener checkHistoryUserListener = new EditTextAccount.CheckHistoryUserListener() {
        @Override
        public void onCheckUser(UserInfo userInfo) {
            et_accountlogin_account_jy.setText(userInfo.getUserName());
            et_accountlogin_pw_jy.setText(userInfo.getPassword());
            checkedUserInfo = userInfo;
        }
    };
    //删除用户回调
    EditTextAccount.DeleteHistoryUserListener deleteHistoryUserListener = new EditTextAccount.DeleteHistoryUserListener() {
        @Override
        public void onDeleteUser(UserInfo userInfo) {
            FLogger.w(TAG,"delete:"+userInfo.getUserName());
            UserDbUtils.getInstance().deleteByUserName(userInfo.getUserName());
        }
    };
}
