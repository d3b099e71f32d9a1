/*
 * Shows an account registration dialog that creates a username and password account and logs the
 * user in on success. initView binds the views and sets the agreement checkbox from the stored
 * choice, or from InitInfo's default when nothing is stored. It also installs the dismiss listener
 * that decides where the user goes next. Submitting requires the box to be checked, validates the
 * input through RegMsgUtil, locks the buttons, encrypts the password and calls sdkNormalReg. The
 * callback unlocks the buttons, uploads a report of the outcome and, on success, syncs the user,
 * notifies LoginActivity and dismisses with TYPE_CALL_BACK_SUC.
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
import jy.sdk.gamesdk.entity.DataInfo;
import jy.sdk.gamesdk.entity.InitInfo;
import jy.sdk.gamesdk.utils.EncTool;
import jy.sdk.gamesdk.utils.RegMsgUtil;
import jy.sdk.gamesdk.utils.SpUtil;
import jy.sdk.gamesdk.widget.JyVerifyView;

import org.json.JSONObject;

/**
 * 账号注册
 */
public class RegisterAccountFragment extends BaseDialogFragment implements View.OnClickListener {
	
	private CheckBox cb_agree_pro_jy;
	private View tv_reg_submit;
	private TextView jy_register_account_tips;
	private EditText et_username, et_password1, et_password2;
	private JyVerifyView tv_verifycode;
	/**
	 * Dismissal type passed to dismiss only after a successful registration; the dismiss listener
	 * compares against it to decide whether to finish the activity.
	 */
	private  static int TYPE_CALL_BACK_SUC=1;
	private View rl_title_back_jy;
	
	@Override
	public String getLayoutName() {
		return "jy_register_account";
	}
	
	@Override
	public void initView(View view) {
		TextView titleView = view.findViewById(ResUtils.getInstance().getIdResByName("jy_title_name"));
		titleView.setText(InitInfo.sdkTopicName+"账号注册");
		
		tv_verifycode = view.findViewById(ResUtils.getInstance().getIdResByName("tv_verifycode"));
		jy_register_account_tips = view.findViewById(ResUtils.getInstance().getIdResByName("jy_register_account_tips"));
		et_username = view.findViewById(ResUtils.getInstance().getIdResByName("et_username"));
		et_password1 = view.findViewById(ResUtils.getInstance().getIdResByName("et_password1"));
		et_password2 = view.findViewById(ResUtils.getInstance().getIdResByName("et_password2"));
		
		view.findViewById(ResUtils.getInstance().getIdResByName("tv_agreepro")).setOnClickListener(this);
		rl_title_back_jy = view.findViewById(ResUtils.getInstance().getIdResByName("rl_title_back_jy"));
		rl_title_back_jy.setOnClickListener(this);
		tv_reg_submit = view.findViewById(ResUtils.getInstance().getIdResByName("tv_reg_submit"));
		view.findViewById(ResUtils.getInstance().getIdResByName("tv_reg_submit")).setOnClickListener(this);
		cb_agree_pro_jy = view.findViewById(ResUtils.getInstance().getIdResByName("cb_agree_pro_jy"));
		cb_agree_pro_jy.setOnClickListener(this);
		// A null stored status means the user has never submitted with a choice, so the InitInfo
		// default applies; otherwise "1" means checked and any other stored value means unchecked.
		if (SpUtil.getString(mActivity,SpUtil.USER_ALLOW_AGREEMENT_STATUS)==null) {
			cb_agree_pro_jy.setChecked(InitInfo.isDefaultAllowUserAgreement);
		}else {
			if (SpUtil.getString(mActivity,SpUtil.USER_ALLOW_AGREEMENT_STATUS).equals("1")) {
				cb_agree_pro_jy.setChecked(true);
			}else {
				cb_agree_pro_jy.setChecked(false);
			}
		}
		
		
		TextView tv_protocal_jy = view.findViewById(ResUtils.getInstance().getIdResByName("tv_protocal_jy"));
		tv_protocal_jy.setText("《"+InitInfo.sdkTopicName+"用户协议》");
		tv_protocal_jy.setOnClickListener(this);
		
		// The username format tips are visible only while the username field has focus.
		et_username.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					jy_register_account_tips.setVisibility(View.VISIBLE);
				}else{
					jy_register_account_tips.setVisibility(View.GONE);
				}
			}});
		
		// Type TYPE_CALL_BACK_SUC is passed only after a successful registration and closes the
		// whole activity. Any other dismissal, such as the back button, returns to the login main
		// page on the account tab.
		setFragmentDismissListener(new OnFragmentDismissListener() {
			
			@Override
			public void onFragmentDismiss(int type) {
				if (type==TYPE_CALL_BACK_SUC) {
					mActivity.finish();
				}else {
					((LoginActivity) mActivity).showLoginMainFragment(LoginMainFragment.CHECK_ACCOUNT);
				}
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Each branch looks up the clicked view's id by resource name through ResUtils, the same
		// lookup initView used to find these views.
		if (id == ResUtils.getInstance().getIdResByName("rl_title_back_jy")) {
			dismiss();
		} else if (id == ResUtils.getInstance().getIdResByName("tv_protocal_jy")) {
			if (TextUtils.isEmpty(InitInfo.userpro)) {
				UIUtil.toastShortOnMain(mActivity, "尚未配置用户协议~");
				return;
			}
			// The agreement page opens as a non-cancelable dialog with TYPE_OPEN_NORMAL_REG as its
			// opening type.
			ProtocalFragment fragment=new ProtocalFragment();
			fragment.setCancelable(false);
			Bundle bundle=new Bundle();
			bundle.putInt("type", ProtocalFragment.TYPE_OPEN_NORMAL_REG);
			fragment.setArguments(bundle);
			fragment.show(getFragmentManager(), "LoginMainAccountFragment");
		} 
		else if (id == ResUtils.getInstance().getIdResByName("tv_reg_submit")) {
			// With the box unchecked, submitting shows InitInfo's custom message if one is set,
			// else the default text, and stores "0" so the box starts unchecked the next time this
			// dialog opens.
			if (!cb_agree_pro_jy.isChecked()) {
				String notAllowDesc="请勾选同意"+InitInfo.sdkTopicName+"用户协议~";
				if (!TextUtils.isEmpty(InitInfo.userAgreementNotAllowDesc)) {
					notAllowDesc=InitInfo.userAgreementNotAllowDesc;
				}
				UIUtil.toastShortOnMain(mActivity, notAllowDesc);
				SpUtil.setString(mActivity, SpUtil.USER_ALLOW_AGREEMENT_STATUS, "0");
				return;
			}
			// The checked state is stored before validation, so it persists even if the username
			// or password checks fail below.
			SpUtil.setString(mActivity, SpUtil.USER_ALLOW_AGREEMENT_STATUS, "1");
			String username = et_username.getText().toString().trim();
			String password1 = et_password1.getText().toString().trim();
			String password2 = et_password2.getText().toString().trim();
			if (checkInfo(username, password1, password2)) {
				// Submit and back stay disabled until the request's callback runs, which blocks
				// duplicate requests and closing the dialog mid-request.
				switchEnable(false);
				// Only the confirmation field is encrypted and sent; checkInfo has already passed
				// both password fields to RegMsgUtil.checkPassword.
				String encryptPassword = EncTool.encryptPassword(password2);
				startReg(username,encryptPassword);
			}
		} else if (id == ResUtils.getInstance().getIdResByName("tv_agreepro")) {
			// Tapping the label text flips the checkbox in code, while tapping the checkbox itself
			// toggles natively and is only logged below.
			cb_agree_pro_jy.setChecked(!cb_agree_pro_jy.isChecked());
			FLogger.i(TAG, "用户协议事件1：" + cb_agree_pro_jy.isChecked());
		} else if (id == ResUtils.getInstance().getIdResByName("cb_agree_pro_jy")) {
			FLogger.i(TAG, "用户协议事件2：" + cb_agree_pro_jy.isChecked());
		}
	}
	
	/**
	 * Sets the enabled state of the submit and title back buttons together inside UIUtil.runUI.
	 */
	private void switchEnable(final boolean  enable){
		UIUtil.runUI(mActivity, new Runnable() {
			
			@Override
			public void run() {
				tv_reg_submit.setEnabled(enable);
				rl_title_back_jy.setEnabled(enable);
			}
		});
	}
	
	/**
	 * The password received here is already encrypted, and that encrypted value is also what
	 * GameService.syncUser stores on success.
	 */
	private void startReg(final String username,final String password) {
		ApiClient.getInstance().sdkNormalReg(mActivity, username, password, new IApiCallBack() {
			@Override
			public void onFinish(JSONObject result) {
				// Re-enabling first means the buttons come back on every path, including both
				// failure returns below.
				switchEnable(true);
				// Any status other than YHZC_000 is a failure: the server's msg is shown and a
				// failure record carrying the status and msg is uploaded, leaving the dialog open
				// for another try.
				if (!"YHZC_000".equals(result.optString("status"))) {
					UIUtil.toastShortOnMain(mActivity, "error,"+result.optString("msg"));
					ApiClient.getInstance().sdkDataUpload(mActivity, new DataInfo(3, 6,username,mActivity.getPackageName(), result.optString("status")+" "+result.optString("msg")));
					return;
				}
				String sid = result.optString("sid");
				// A success status without a sid is still treated as a failure; nothing is
				// uploaded or synced, and the dialog stays open.
				if (TextUtils.isEmpty(sid)) {
					UIUtil.toastShortOnMain(mActivity, "注册失败,sid为空");
					return;
				}
				GameService.syncUser(mActivity, username, password, sid, false);
				ApiClient.getInstance().sdkDataUpload(mActivity, new DataInfo(3, 5,username,mActivity.getPackageName()));
				//通知统计
				LoginActivity.onReg("account",result.optString("userId"));
				LoginActivity.onLoginSuc(sid,result.optString("userId"));
				// Passing TYPE_CALL_BACK_SUC makes the dismiss listener finish the whole activity
				// instead of returning to the login page.
				dismiss(TYPE_CALL_BACK_SUC);
			}
		});
	}

	/**
	 * Checks the username before the passwords and stops at the first non-empty message from
	 * RegMsgUtil, showing it as a toast; an empty or null message means the value passed.
	 */
	private boolean checkInfo(String username, String password1, String password2) {
		String user_reg_e = RegMsgUtil.checkUserNameReg(username);
		if (!TextUtils.isEmpty(user_reg_e)) {
			UIUtil.toastShortOnMain(mActivity, user_reg_e);
			return false;
		}
		String pw_reg_e = RegMsgUtil.checkPassword(password1, password2);
		if (!TextUtils.isEmpty(pw_reg_e)) {
			UIUtil.toastShortOnMain(mActivity, pw_reg_e);
			return false;
		}
		return true;
	}

}
