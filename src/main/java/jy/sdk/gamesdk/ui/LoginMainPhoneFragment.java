/*
 * Phone-number login tab shown inside the main login dialog, where a code is requested and then
 * submitted together with the phone. initView restores the auto-login box from SpUtil and the
 * agreement box from a stored "0"/"1" value or the InitInfo default. It mirrors the agreement
 * state into the static userAgreementStatus, which the parent dialog reads before quick
 * registration. onClick requests a code, submits, opens the agreement text and toggles the two
 * boxes. A valid submit goes through startRegOrLogin, which closes the parent's children and hands
 * phone and code to LoginActivity's auto-login screen.
 */
package jy.sdk.gamesdk.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.ResUtils;
import jy.sdk.common.utils.misc.UIUtil;
import jy.sdk.gamesdk.GameService;
import jy.sdk.gamesdk.activity.LoginActivity;
import jy.sdk.gamesdk.api.ApiClient;
import jy.sdk.gamesdk.api.IApiCallBack;
import jy.sdk.gamesdk.entity.InitInfo;
import jy.sdk.gamesdk.utils.RegMsgUtil;
import jy.sdk.gamesdk.utils.SpUtil;
import jy.sdk.gamesdk.widget.CountDownTimerButton;

import org.json.JSONObject;

public class LoginMainPhoneFragment extends BaseDialogFragment implements View.OnClickListener
{


    private CheckBox cb_auto_login_jy;
    private CheckBox cb_agree_pro_jy;//用户协议
    private TextView tv_forget_pw_jy;

    private TextView tv_protocal_jy;
    private EditText et_jy_login_phone;
    private EditText et_jy_login_vercode;
    private CountDownTimerButton btn_countdown_jy;
    private TextView tv_login_submit_jy;
    /**
     * Static, so it outlives each instance and can be read by LoginMainFragment without a
     * reference to this child. It is refreshed in initView and on every agreement toggle.
     */
    public static boolean userAgreementStatus=false;
    /**
     * Set by the parent and copied into the phone field in initView; it stays empty when no number
     * was given.
     */
    private String defPhone="";

    @Override
    public String getLayoutName() {
        return "jy_login_phone_fragment";
    }

    /**
     * Takes effect only if called before the view is created, because only initView reads
     * defPhone.
     */
    public void setDefPhone(String defPhone) {
        this.defPhone = defPhone;
    }

    @Override
    public void initView(View view) {

        btn_countdown_jy= view.findViewById(ResUtils.getInstance().getIdResByName("btn_countdown_jy"));
        btn_countdown_jy.setOnClickListener(this);
        tv_login_submit_jy=view.findViewById(ResUtils.getInstance().getIdResByName("tv_login_submit_jy"));
        tv_login_submit_jy.setText("登录&注册");
        tv_login_submit_jy.setOnClickListener(this);

        view.findViewById(ResUtils.getInstance().getIdResByName("tv_autologin")).setOnClickListener(this);
        view.findViewById(ResUtils.getInstance().getIdResByName("tv_agreepro")).setOnClickListener(this);

        cb_auto_login_jy= view.findViewById(ResUtils.getInstance().getIdResByName("cb_auto_login_jy"));
        // The auto-login box is only read here, never saved; its state is passed to LoginActivity
        // in startRegOrLogin.
        cb_auto_login_jy.setChecked(SpUtil.getBoolean(mActivity,SpUtil.AUTO_LOGIN_CHECK));

        cb_agree_pro_jy=view.findViewById(ResUtils.getInstance().getIdResByName("cb_agree_pro_jy"));
        cb_agree_pro_jy.setOnClickListener(this);
        // With no stored choice the box falls back to InitInfo.isDefaultAllowUserAgreement. A
        // stored "1" checks the box, and any other stored value clears it.
        if(SpUtil.getString(mActivity,SpUtil.USER_ALLOW_AGREEMENT_STATUS)==null){
            cb_agree_pro_jy.setChecked(InitInfo.isDefaultAllowUserAgreement);
        }else{
            if(SpUtil.getString(mActivity,SpUtil.USER_ALLOW_AGREEMENT_STATUS).equals("1")){
                cb_agree_pro_jy.setChecked(true);
            }else{
                cb_agree_pro_jy.setChecked(false);
            }

        }
        userAgreementStatus=cb_agree_pro_jy.isChecked();

        tv_protocal_jy=view.findViewById(ResUtils.getInstance().getIdResByName("tv_protocal_jy"));
        tv_protocal_jy.setText("《"+GameService.initInfo.sdkTopicName+"用户协议》");
        tv_protocal_jy.setOnClickListener(this);
        et_jy_login_vercode= view.findViewById(ResUtils.getInstance().getIdResByName("et_jy_login_vercode"));
        et_jy_login_phone= view.findViewById(ResUtils.getInstance().getIdResByName("et_jy_login_phone"));
        et_jy_login_phone.setText(defPhone);
        tv_forget_pw_jy= view.findViewById(ResUtils.getInstance().getIdResByName("tv_forget_pw_jy"));
        // The forgot-password link is hidden but keeps its space in the layout.
        tv_forget_pw_jy.setVisibility(View.INVISIBLE);
    }
    @Override
    public void onClick(View v) {
        if(v.getId()==ResUtils.getInstance().getIdResByName("btn_countdown_jy")){
            //发送验证码
            final String phone=et_jy_login_phone.getText().toString().trim();
            // The countdown starts as soon as the phone format passes, before the server answers,
            // and is not stopped when the request fails.
            if(RegMsgUtil.checkPhone(phone)){
                btn_countdown_jy.startTimeDown();
                ApiClient.getInstance().sdkGetVerify(mActivity, ApiClient.Vtype.PHONE_LOGIN, new IApiCallBack() {
                    @Override
                    public void onFinish(JSONObject result) {
                        // Any status other than the exact success string is reported with the
                        // server's msg.
                        if(!"YHZCYZ_000".equals(result.optString("status"))){
                            FLogger.e("jy_sdk","验证码获取失败!"+result.optString("msg"));
                            UIUtil.toastShortOnMain(mActivity,"error "+result.optString("msg"));
                        }else{
                            UIUtil.toastShortOnMain(mActivity,"请留意验证码~");
                        }
                    }
                }, phone);
            }else{
                UIUtil.toastShortOnMain(mActivity,"手机号格式错误!");
            }
        }else if(v.getId()==ResUtils.getInstance().getIdResByName("tv_login_submit_jy")){
            // Reads the checkbox directly rather than the static flag, and records refusal or
            // consent in SpUtil so the next initView restores it.
            if(!cb_agree_pro_jy.isChecked()){
                String notAllowDesc="请勾选同意"+GameService.initInfo.sdkTopicName+"用户协议~";
                if(!TextUtils.isEmpty(InitInfo.userAgreementNotAllowDesc)){
                    notAllowDesc=InitInfo.userAgreementNotAllowDesc;
                }
                UIUtil.toastShortOnMain(mActivity, notAllowDesc);
                SpUtil.setString(mActivity,SpUtil.USER_ALLOW_AGREEMENT_STATUS,"0");
                return;
            }
            SpUtil.setString(mActivity,SpUtil.USER_ALLOW_AGREEMENT_STATUS,"1");
            final String phone=et_jy_login_phone.getText().toString().trim();
            final String vcodeInput=et_jy_login_vercode.getText().toString().trim();
            // checkPhoneVcode returns an error message to show; an empty or null result means
            // phone and code both passed.
            String chP=RegMsgUtil.checkPhoneVcode(phone,vcodeInput);
            if(!TextUtils.isEmpty(chP)){
                UIUtil.toastShortOnMain(mActivity,chP);
                return;
            }

            startRegOrLogin(phone,vcodeInput);

        }
        else if(v.getId()==ResUtils.getInstance().getIdResByName("tv_protocal_jy")){
            if(TextUtils.isEmpty(GameService.initInfo.userpro)){
                UIUtil.toastShortOnMain(mActivity,"尚未配置用户协议~");
                return;
            }
            // dismiss(-2) makes LoginMainFragment close its children without finishing the
            // activity.
            BaseDialogFragment baseDialogFragment= (BaseDialogFragment) getParentFragment();//（LoginMainFragment）
            baseDialogFragment.dismiss(-2);//dismiss父Fragment
            ProtocalFragment protocalFragment=new ProtocalFragment();
            protocalFragment.setCancelable(false);//不可点击空白处消失
            Bundle bundle=new Bundle();
            bundle.putInt("type",ProtocalFragment.TYPE_OPEN_LOGIN_MAIN_PHONE);
            protocalFragment.setArguments(bundle);
            // Shown on the parent's fragment manager, because this child's own dialog is being
            // closed.
            protocalFragment.show(baseDialogFragment.getFragmentManager(),"LoginMainPhoneFragment");
        }else if(v.getId()==ResUtils.getInstance().getIdResByName("tv_autologin")){
            // The label next to each box toggles it the same way a tap on the box would.
            cb_auto_login_jy.setChecked(!cb_auto_login_jy.isChecked());
        }else if (v.getId()==ResUtils.getInstance().getIdResByName("tv_agreepro")){
            cb_agree_pro_jy.setChecked(!cb_agree_pro_jy.isChecked());
            FLogger.i(TAG,"用户协议事件1："+ cb_agree_pro_jy.isChecked());
            // Tapping the label toggles the box in code, so the static flag is refreshed here too.
            userAgreementStatus=cb_agree_pro_jy.isChecked();
        }else if(v.getId()==ResUtils.getInstance().getIdResByName("cb_agree_pro_jy")){
            FLogger.i(TAG,"用户协议事件2："+ cb_agree_pro_jy.isChecked());
            // A tap on the box has already toggled it, so only the static flag needs updating.
            userAgreementStatus=cb_agree_pro_jy.isChecked();
        }
    }


    /**
     * Posts the enable change to the UI thread, so it can be called from any thread.
     */
    private void switchEnable(final boolean enable) {
        UIUtil.runUI(mActivity,new Runnable() {
            @Override
            public void run() {
                tv_login_submit_jy.setEnabled(enable);
                tv_protocal_jy.setEnabled(enable);
            }
        });
    }

    private void startRegOrLogin(String phone, String vcode) {
        BaseDialogFragment baseDialogFragment= (BaseDialogFragment) getParentFragment();//（LoginMainFragment）
        // Closing the parent's children first clears the login dialog before the next screen
        // appears.
        baseDialogFragment.dismiss(-2);//dismiss父fg

        LoginActivity loginActivity= (LoginActivity) mActivity;
        // Phone and code travel as one string joined by "&": a phone P with code 1234 becomes
        // "P&1234". The auto-login checkbox state is passed alongside it.
        loginActivity.showAutoLoginFragment(AutoLoginFragment.TYPE_LOGIN_PHONE,phone+"&"+vcode,cb_auto_login_jy.isChecked());
    }
}
