/*
 * Hosts the SDK's main login dialog: a logo, a radio group that swaps a phone-login child and an
 * account-login child inside one container, and a footer with quick-registration and
 * account-registration links. initView reads the dialog's arguments to prefill the phone and
 * choose the first tab. Checking a radio button runs onCheckedChanged, which calls switchFragment
 * to hide the old child and add or show the new one. Footer clicks call dismiss with a type code
 * that reaches loginMainFragmentDisMissListener, which finishes the activity, closes the children,
 * opens the registration dialog or runs fastReg. fastReg requests a generated account; on success
 * it shows FastRegFragment and syncs the user, and on failure it reopens the login dialog on the
 * account tab.
 */
package jy.sdk.gamesdk.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.ResUtils;
import jy.sdk.common.utils.misc.UIUtil;
import jy.sdk.gamesdk.GameService;
import jy.sdk.gamesdk.activity.LoginActivity;
import jy.sdk.gamesdk.api.ApiClient;
import jy.sdk.gamesdk.api.IApiCallBack;
import jy.sdk.gamesdk.entity.DataInfo;
import jy.sdk.gamesdk.entity.InitInfo;
import jy.sdk.gamesdk.utils.EncTool;
import jy.sdk.gamesdk.utils.JyImageUtil;
import jy.sdk.gamesdk.utils.SpUtil;

import org.json.JSONObject;

public class LoginMainFragment extends BaseDialogFragment implements RadioGroup.OnCheckedChangeListener,
                                                                    View.OnClickListener, DialogInterface.OnKeyListener
{
    private RadioGroup radioGroup;
    private LoginMainAccountFragment loginMainAccountFragment;
    private LoginMainPhoneFragment loginMainPhoneFragment;
    /**
     * The child now shown in the container; switchFragment compares against it to skip a repeated
     * switch and hides it before showing another.
     */
    private Fragment currentFragment;
    int containerId;
    private ImageView iv_logo;
    /**
     * Tracks the visible tab for the agreement check in onClick: 1 after the account button is
     * checked and 2 after the phone button. It starts at 1, and its values are unrelated to
     * CHECK_PHONE and CHECK_ACCOUNT.
     */
    private int currentTag = 1;
    /**
     * Type codes passed to dismiss and handled by loginMainFragmentDisMissListener, alongside -1
     * and -2.
     */
    public static final int open_FastRegFragment = 1;
    public static final int open_RegisterAccountFragment = 2;
    public static final int CHECK_PHONE = 1;//表示弹窗启动时打开哪个子fg
    public static final int CHECK_ACCOUNT = 2;//表示弹窗启动时打开哪个子fg
    /**
     * Optional string array from the arguments; only its first element is used, as the phone
     * number to prefill.
     */
    private String[] accountParams;

    @Override
    public void onStart()
    {
        super.onStart();
        if(getDialog()!=null && getDialog().getWindow()!=null){
            // Installed in onStart, once the dialog exists, so that back presses reach onKey.
            getDialog().setOnKeyListener(this);
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        FLogger.i(TAG,"按键_loginMain:"+keyCode);
        // Returning true consumes the back key, so the dialog stays open while
        // InitInfo.isAllowKeyBackLogin is false. Any other key, and back when it is allowed, falls
        // through to default handling.
        if(keyCode==KeyEvent.KEYCODE_BACK&&!InitInfo.isAllowKeyBackLogin){
            return true;
        }
        return false;
    }

    @Override
    public String getLayoutName() {
        return "jy_login_main_fragment";
    }

    @Override
    public void initView(View view) {
        iv_logo= view.findViewById(ResUtils.getInstance().getIdResByName("iv_logo"));
        JyImageUtil.build(mActivity).bindBitmap(GameService.initInfo.logoUrl, iv_logo, null);
        containerId=ResUtils.getInstance().getIdResByName("jy_login_main_container");
        loginMainPhoneFragment=new LoginMainPhoneFragment();
        loginMainAccountFragment=new LoginMainAccountFragment();
        // getArguments() must be non-null here because it is dereferenced directly. setDefPhone
        // runs before the phone child builds its view, because the child copies defPhone into its
        // field only in its own initView.
        accountParams=getArguments().getStringArray("accountParam");
        if(accountParams!=null && accountParams.length>0){
            loginMainPhoneFragment.setDefPhone(accountParams[0]);
        }

        radioGroup= view.findViewById(ResUtils.getInstance().getIdResByName("jy_login_main_radio_group"));
        // The listener is attached before any button is checked, so the setChecked call below
        // fires onCheckedChanged and shows the first child. A checkType other than CHECK_PHONE or
        // CHECK_ACCOUNT leaves no button checked and the container empty.
        radioGroup.setOnCheckedChangeListener(this);
        int checkType=getArguments().getInt("checkType",CHECK_PHONE);
        if(checkType==CHECK_PHONE){
            RadioButton rphone=view.findViewById(ResUtils.getInstance().getIdResByName("jy_game_sdk_phone_login_btn"));
            rphone.setChecked(true);
        }else if(checkType==CHECK_ACCOUNT){
            RadioButton raccount=view.findViewById(ResUtils.getInstance().getIdResByName("jy_game_sdk_account_login_btn"));
            raccount.setChecked(true);
        }

        View tv_fast_reg_game_jy =view.findViewById(ResUtils.getInstance().getIdResByName("tv_fast_reg_game_jy"));
        tv_fast_reg_game_jy.setOnClickListener(this);
        TextView tv_account_reg_jy= view.findViewById(ResUtils.getInstance().getIdResByName("tv_account_reg_jy"));
        tv_account_reg_jy.setText(GameService.initInfo.sdkTopicName+"账号注册");
        tv_account_reg_jy.setOnClickListener(this);

        // Routes every dismiss(type) of this dialog into the listener defined below.
        setFragmentDismissListener(loginMainFragmentDisMissListener);
        View login_footer=view.findViewById(ResUtils.getInstance().getIdResByName("login_footer"));
        regMethod(login_footer, tv_fast_reg_game_jy, tv_account_reg_jy);
    }

    private void regMethod(View login_footer, View tv_fast_reg_game_jy, TextView tv_account_reg_jy) {
        // regHide 1 hides the quick-registration link, 2 hides the account-registration link and 3
        // removes the whole footer; any other value leaves everything visible. INVISIBLE keeps
        // each link's space in the layout, while GONE collapses the footer.
        switch (InitInfo.regHide){
            case 1:
                tv_fast_reg_game_jy.setVisibility(View.INVISIBLE);
                break;
            case 2:
                tv_account_reg_jy.setVisibility(View.INVISIBLE);
                break;
            case 3:
                login_footer.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if(checkedId==ResUtils.getInstance().getIdResByName("jy_game_sdk_account_login_btn")){
            // The children may have been nulled by dismissChild, so each branch recreates its
            // child before switching.
            if(loginMainAccountFragment==null){
                loginMainAccountFragment=new LoginMainAccountFragment();
            }
            switchFragment(loginMainAccountFragment);
            currentTag=1;
        }else if(checkedId==ResUtils.getInstance().getIdResByName("jy_game_sdk_phone_login_btn")){
            if(loginMainPhoneFragment==null){
                loginMainPhoneFragment=new LoginMainPhoneFragment();
            }
            switchFragment(loginMainPhoneFragment);
            currentTag=2;
        }
    }
    void switchFragment(Fragment fragment) {
        // Without this check, re-selecting the current tab would add or show the same fragment
        // again.
        if(currentFragment==fragment){
            FLogger.e(TAG,
                    fragment.getClass().getSimpleName()+" is currentFragment");
            return;
        }
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction trans = fm.beginTransaction();
        if (currentFragment != null) {
            trans.hide(currentFragment);
        }
        currentFragment = fragment;
        // Both children are added under the same tag, so the lookup only confirms that some child
        // exists under it. A fragment is added when it has not been added yet, and is otherwise
        // shown again. commitAllowingStateLoss lets the switch commit even after the host's state
        // is saved.
        if (!fragment.isAdded() || fm.findFragmentByTag("tag") == null) {
            trans.add(containerId, fragment, "tag").commitAllowingStateLoss();
        } else {
            trans.show(fragment).commitAllowingStateLoss();
        }


    }

    @Override
    public void onClick(View v) {
        if(v.getId()==ResUtils.getInstance().getIdResByName("tv_fast_reg_game_jy")){
            // Quick registration needs the agreement checkbox of the visible tab to be checked.
            // Each child keeps that state in its static userAgreementStatus, and the result is
            // written to SpUtil as "0" or "1" so the children restore the checkbox next time.
            if((currentTag==1&&!LoginMainAccountFragment.userAgreementStatus)
                    ||(currentTag==2&&!LoginMainPhoneFragment.userAgreementStatus)){
                // InitInfo.userAgreementNotAllowDesc, when non-empty, replaces the built-in
                // reminder.
                String notAllowDesc="请勾选同意"+GameService.initInfo.sdkTopicName+"用户协议~";
                if(!TextUtils.isEmpty(InitInfo.userAgreementNotAllowDesc)){
                    notAllowDesc=InitInfo.userAgreementNotAllowDesc;
                }
                UIUtil.toastShortOnMain(mActivity, notAllowDesc);
                SpUtil.setString(mActivity,SpUtil.USER_ALLOW_AGREEMENT_STATUS,"0");
                return;
            }
            SpUtil.setString(mActivity,SpUtil.USER_ALLOW_AGREEMENT_STATUS,"1");
            dismiss(open_FastRegFragment);
        }else if(v.getId()==ResUtils.getInstance().getIdResByName("tv_account_reg_jy")){
            // Account registration skips the agreement check.
            dismiss(open_RegisterAccountFragment);
        }
    }

    private OnFragmentDismissListener loginMainFragmentDisMissListener=new OnFragmentDismissListener() {
        @Override
        public void onFragmentDismiss(int type) {
            // -1 closes everything and finishes the host activity. -2 only closes the children and
            // leaves the activity running, which the phone child relies on before it opens another
            // dialog.
            if(type==-1){
                FLogger.e(TAG,"TYPE_CLOSE_NORMAL");
                dismissChild();
                mActivity.finish();
            }else if(type==open_FastRegFragment){
                // The request starts before the children are closed; its callback opens the next
                // dialog on its own.
                fastReg(mActivity);
                dismissChild();
            }
            else if(type==open_RegisterAccountFragment){
                // Shown on this dialog's own fragment manager and not cancelable by tapping
                // outside; this branch does not dismiss the children.
                RegisterAccountFragment registerAccountFragment =new RegisterAccountFragment();
                registerAccountFragment.setCancelable(false);
                registerAccountFragment.show(getFragmentManager(),"LoginMainFragment");
            }else if(type==-2){
                FLogger.e(TAG,"TYPE_CLOSE_CURRENT");
                dismissChild();
            }
        }
        // Dismisses each child that is still added and nulls its field, which is why
        // onCheckedChanged recreates them.
        private void dismissChild() {
            if(loginMainAccountFragment!=null&&loginMainAccountFragment.isAdded()){
                loginMainAccountFragment.dismiss();
                loginMainAccountFragment=null;
            }
            if(loginMainPhoneFragment!=null&&loginMainPhoneFragment.isAdded()){
                loginMainPhoneFragment.dismiss();
                loginMainPhoneFragment=null;
            }
        }
    };

    protected void fastReg(final Activity activity){
        ApiClient.getInstance().sdkFastReg(activity,new IApiCallBack(){
            @Override
            public void onFinish(JSONObject result) {
                // Only the exact success status string counts; every other status, including a
                // missing one, takes the failure branch.
                if("YHYKZC_000".equals(result.optString("status"))){
                    JSONObject data=result.optJSONObject("data");
                    if(data==null){
                        UIUtil.toastShortOnMain(activity,"获取账号密码失败，请重试!");
                        showLoginMain(activity);
                        return;
                    }
                    String sid=data.optString("sid");
                    String name=data.optString("name");
                    String pwd=data.optString("pwd");
                    String userId=data.optString("userId");
                    // userId is passed on even when it is empty; only sid, name and pwd are
                    // required.
                    if(TextUtils.isEmpty(sid)||TextUtils.isEmpty(name)||TextUtils.isEmpty(pwd)){
                        UIUtil.toastShortOnMain(activity,"获取账号密码sid失败，请重试!");
                        showLoginMain(activity);
                        return;
                    }
                    //生成游戏账号
                    final Bundle bundle=new Bundle();
                    // The bundle carries the plain password to FastRegFragment, while
                    // GameService.syncUser below receives it encrypted by EncTool. A success
                    // report with the new name is uploaded after that.
                    bundle.putString("name",name);
                    bundle.putString("sid",sid);
                    bundle.putString("userId",userId);
                    bundle.putString("pwd",pwd);
                    // The callback may not run on the main thread, so the dialog is created
                    // through UIUtil.runUI.
                    UIUtil.runUI(activity, new Runnable() {
                        @Override
                        public void run() {
                            FastRegFragment fastRegFragment =new FastRegFragment();
                            fastRegFragment.setArguments(bundle);
                            fastRegFragment.setCancelable(false);
                            fastRegFragment.show(activity.getFragmentManager(),"LoginMainFragment");
                        }
                    });

                    //同步数据
                    GameService.syncUser(activity, name, EncTool.encryptPassword(pwd),sid,false);

                    //上传数据
                    ApiClient.getInstance().sdkDataUpload(mActivity,new DataInfo(3,1,name,mActivity.getPackageName()));
                }else{
                    // A failure reports status and msg together, toasts the msg and reopens the
                    // login dialog.
                    ApiClient.getInstance().sdkDataUpload(mActivity,new DataInfo(3,2,result.optString("status")+" "+result.optString("msg"),mActivity.getPackageName()));
                    UIUtil.toastShortOnMain(activity,"error~"+result.optString("msg"));
                    showLoginMain(activity);
                }
            }

            private void showLoginMain(Activity activity) {
                UIUtil.runUI(activity, new Runnable() {
                    @Override
                    public void run() {
                        // The activity passed to fastReg must be a LoginActivity for this cast to
                        // succeed; the dialog reopens on the account tab.
                        LoginActivity loginActivity= (LoginActivity) activity;
                        loginActivity.showLoginMainFragment(CHECK_ACCOUNT);
                    }
                });
            }
        });
    }
}
