/*
 * Runs password recovery: the user enters a phone number, requests a verification code, then
 * submits code and phone for checking. ApiClient callbacks run off the main thread, so messages go
 * through toastShortOnMain, and the switch to ResetPassFragment goes through UIUtil.runUI. The
 * dismiss code decides where the user lands: TYPE_OPEN_RESET keeps the reset screen, and any other
 * close reopens account login.
 */
package jy.sdk.gamesdk.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.ResUtils;
import jy.sdk.common.utils.misc.UIUtil;
import jy.sdk.gamesdk.activity.LoginActivity;
import jy.sdk.gamesdk.api.ApiClient;
import jy.sdk.gamesdk.api.IApiCallBack;
import jy.sdk.gamesdk.entity.InitInfo;
import jy.sdk.gamesdk.utils.RegMsgUtil;
import jy.sdk.gamesdk.widget.CountDownTimerButton;

import org.json.JSONObject;

/**
 * 忘记密码：手机号+验证码校验通过后进入重置密码
 */
public class ForgetPasswordFragment extends BaseDialogFragment implements View.OnClickListener {

	//校验通过，已打开重置密码界面
	private static final int TYPE_OPEN_RESET = 1;

	/**
	 * Phone and code inputs; the phone is read again on every click.
	 */
	private EditText et_phone, et_vcode;
	/**
	 * Custom countdown button that sends the code request and starts its own timer.
	 */
	private CountDownTimerButton btn_countdown_jy;

	@Override
	public String getLayoutName() {
		return "jy_forget_password";
	}

	@Override
	public void initView(View view) {
		view.findViewById(ResUtils.getInstance().getIdResByName("rl_title_back_jy")).setOnClickListener(this);
		view.findViewById(ResUtils.getInstance().getIdResByName("tv_next_jy")).setOnClickListener(this);
		TextView jy_title_name = view.findViewById(ResUtils.getInstance().getIdResByName("jy_title_name"));
		jy_title_name.setText("找回密码");
		TextView tv_tip = view.findViewById(ResUtils.getInstance().getIdResByName("tv_find_pass_tip"));
		// The hint text comes from init data held in InitInfo.
		tv_tip.setText(InitInfo.findPassTip);

		et_phone = view.findViewById(ResUtils.getInstance().getIdResByName("et_phone"));
		et_vcode = view.findViewById(ResUtils.getInstance().getIdResByName("et_vcode"));
		btn_countdown_jy = view.findViewById(ResUtils.getInstance().getIdResByName("btn_countdown_jy"));
		btn_countdown_jy.setOnClickListener(this);

		//返回则回到账号登录
		setFragmentDismissListener(new OnFragmentDismissListener() {
			@Override
			public void onFragmentDismiss(int type) {
				// Example: the back arrow calls dismiss(), which sends -1, so account login
				// reopens; a passed check calls dismiss(1), so it does not.
				if (type != TYPE_OPEN_RESET) {
					((LoginActivity) mActivity).showLoginMainFragment(LoginMainFragment.CHECK_ACCOUNT);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		final String phone = et_phone.getText().toString().trim();
		if (id == ResUtils.getInstance().getIdResByName("rl_title_back_jy")) {
			dismiss();
		} else if (id == ResUtils.getInstance().getIdResByName("btn_countdown_jy")) {
			// The phone format is checked before the countdown starts; a bad number neither starts
			// the timer nor sends a request.
			if (!RegMsgUtil.checkPhone(phone)) {
				UIUtil.toastShortOnMain(mActivity, "手机号格式错误!");
				return;
			}
			// The countdown starts before the request returns, so it keeps running even if sending
			// the code fails.
			btn_countdown_jy.startTimeDown();
			ApiClient.getInstance().sdkGetVerify(mActivity, ApiClient.Vtype.RESET_PASS, new IApiCallBack() {
				@Override
				public void onFinish(JSONObject result) {
					// Only status "YHZCYZ_000" counts as a sent code; any other status is logged
					// and its msg shown.
					if (!"YHZCYZ_000".equals(result.optString("status"))) {
						FLogger.e(TAG, "验证码获取失败!" + result.optString("msg"));
						UIUtil.toastShortOnMain(mActivity, "error " + result.optString("msg"));
					} else {
						UIUtil.toastShortOnMain(mActivity, "请留意验证码~");
					}
				}
			}, phone);
		} else if (id == ResUtils.getInstance().getIdResByName("tv_next_jy")) {
			final String vcode = et_vcode.getText().toString().trim();
			// A non-empty return is the error text to show; empty means both fields passed.
			String chP = RegMsgUtil.checkPhoneVcode(phone, vcode);
			if (!TextUtils.isEmpty(chP)) {
				UIUtil.toastShortOnMain(mActivity, chP);
				return;
			}
			ApiClient.getInstance().sdkFindPassCheckVerify(mActivity, phone, vcode, new IApiCallBack() {
				@Override
				public void onFinish(JSONObject result) {
					// 验证码校验通过为YHZHMM_011
					if (!"YHZHMM_011".equals(result.optString("status"))) {
						UIUtil.toastShortOnMain(mActivity, "error:" + result.optString("msg"));
						return;
					}
					// Fragment transactions must happen on the main thread, and this callback runs
					// off it.
					UIUtil.runUI(mActivity, new Runnable() {
						@Override
						public void run() {
							ResetPassFragment resetPassFragment = new ResetPassFragment();
							Bundle bundle = new Bundle();
							bundle.putString("phone", phone);
							bundle.putString("vcode", vcode);
							resetPassFragment.setArguments(bundle);
							resetPassFragment.setCancelable(false);
							// The reset screen is shown before this one closes, and
							// TYPE_OPEN_RESET keeps the listener from reopening login on top of
							// it.
							resetPassFragment.show(getFragmentManager(), "ForgetPasswordFragment");
							dismiss(TYPE_OPEN_RESET);
						}
					});
				}
			});
		}
	}
}
