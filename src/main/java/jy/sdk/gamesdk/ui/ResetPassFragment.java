/*
 * Shows the set-new-password step of phone-based password recovery. The phone number and
 * verification code come from the fragment arguments. The submit button validates the two password
 * fields, encrypts the second one and calls sdkFindPassReset with all three values. A YHZHMM_012
 * status closes the dialog with a success toast, while any other status shows the server message
 * and keeps the dialog open.
 */
package jy.sdk.gamesdk.ui;

import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import jy.sdk.common.utils.misc.ResUtils;
import jy.sdk.common.utils.misc.UIUtil;
import jy.sdk.gamesdk.activity.LoginActivity;
import jy.sdk.gamesdk.api.ApiClient;
import jy.sdk.gamesdk.api.IApiCallBack;
import jy.sdk.gamesdk.utils.EncTool;
import jy.sdk.gamesdk.utils.RegMsgUtil;
import jy.sdk.gamesdk.widget.EditTextPassword;

import org.json.JSONObject;

/**
 * 手机短信-重置密码 相关
 */
public class ResetPassFragment extends BaseDialogFragment implements View.OnClickListener {

	/**
	 * Custom password field whose eye toggle also controls whether the confirmation field is
	 * masked.
	 */
	private EditTextPassword et_password1;
	private EditText et_password2;

	@Override
	public String getLayoutName() {
		return "jy_reset_password";
	}

	@Override
	public void initView(View view) {
		view.findViewById(ResUtils.getInstance().getIdResByName("rl_title_back_jy")).setOnClickListener(this);
		view.findViewById(ResUtils.getInstance().getIdResByName("tv_reset_submit")).setOnClickListener(this);

		TextView jy_title_name = view.findViewById(ResUtils.getInstance().getIdResByName("jy_title_name"));
		jy_title_name.setText("设置新密码");

		et_password1 = view.findViewById(ResUtils.getInstance().getIdResByName("et_password1"));
		et_password2 = view.findViewById(ResUtils.getInstance().getIdResByName("et_password2"));

		et_password1.setEyeChangeListener(new EditTextPassword.EyeChangeListener() {
			@Override
			public void onEyeChange(boolean isClose) {
				// Keeps both fields in the same visibility state: a closed eye masks the
				// confirmation text, an open eye shows it in plain form.
				if (isClose) {
					et_password2.setTransformationMethod(PasswordTransformationMethod.getInstance());
				} else {
					et_password2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}
			}
		});

		// Every dismissal, including after a successful reset, returns to the login main page on
		// the account tab.
		setFragmentDismissListener(new OnFragmentDismissListener() {

			@Override
			public void onFragmentDismiss(int type) {
				((LoginActivity) mActivity).showLoginMainFragment(LoginMainFragment.CHECK_ACCOUNT);
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ResUtils.getInstance().getIdResByName("rl_title_back_jy")) {
			dismiss();
		} else if (id == ResUtils.getInstance().getIdResByName("tv_reset_submit")) {
			String password1 = et_password1.getText().toString().trim();
			String password2 = et_password2.getText().toString().trim();
			// checkInfo has already shown the reason as a toast when this returns early.
			if (!checkInfo(password1, password2))
				return;
			// Requires the fragment to have been created with arguments; a missing "phone" or
			// "vcode" key yields null, which is passed to the request unchanged.
			String phone = getArguments().getString("phone");
			String vcode = getArguments().getString("vcode");
			// Only the confirmation field is encrypted and sent, after both fields passed
			// RegMsgUtil.checkPassword.
			String password = EncTool.encryptPassword(password2);
			ApiClient.getInstance().sdkFindPassReset(mActivity, phone, vcode, password, new IApiCallBack() {
				@Override
				public void onFinish(JSONObject result) {
					if (!"YHZHMM_012".equals(result.optString("status"))) {
						UIUtil.toastShortOnMain(mActivity, "error:" + result.optString("msg"));
						return;
					}
					// Dismissing triggers the listener that returns to the login account page, and
					// the toast then asks the user to log in with the new password.
					dismiss();
					UIUtil.toastShortOnMain(mActivity, "修改成功，请重新输入密码登录");
				}
			});
		}
	}

	/**
	 * Returns false and shows RegMsgUtil's message when it is non-empty; an empty or null message
	 * counts as valid.
	 */
	private boolean checkInfo(String password1, String password2) {
		String pw_reg_e = RegMsgUtil.checkPassword(password1, password2);
		if (!TextUtils.isEmpty(pw_reg_e)) {
			UIUtil.toastShortOnMain(mActivity, pw_reg_e);
			return false;
		}
		return true;
	}

}
