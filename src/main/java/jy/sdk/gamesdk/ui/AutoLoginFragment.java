/*
 * Shows a full-screen dialog while one of four logins runs, chosen by the "type" argument: stored
 * sid, app token, phone plus code, or username plus password. Each path disables the
 * change-account button and calls ApiClient. Its callback waits 1.5 s, checks status and sid, and
 * shows a success text. It then waits 0.5 s and, unless change account was pressed, syncs the user
 * into GameService, reports to LoginActivity and dismisses with -1. The dismiss code picks the
 * next screen: -1 finishes the activity, -2 opens the account page, and
 * TYPE_CLOSE_CURRENT_CHECK_PHONE opens the phone page.
 */
package jy.sdk.gamesdk.ui;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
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
import jy.sdk.gamesdk.utils.SpUtil;

import org.json.JSONObject;

public class AutoLoginFragment extends BaseDialogFragment implements
		View.OnClickListener, DialogInterface.OnKeyListener {

	/**
	 * Values of the "type" argument read in initView. A missing argument falls back to TYPE_SID.
	 */
	public static final int TYPE_SID = 2;
	public static final int TYPE_APP_TOKEN = 1;
	public static final int TYPE_LOGIN_PHONE = 3;
	public static final int TYPE_LOGIN_ACCOUNT = 4;

	/**
	 * Dismiss code that reopens the phone login page. Its value only has to differ from -1 and -2,
	 * which the dismiss listener also checks.
	 */
	public static int TYPE_CLOSE_CURRENT_CHECK_PHONE = 1;

	private View tv_login_auto_change_account;

	private TextView tv_login_auto_username;

	private TextView tv_login_msg;

	/**
	 * Static flag shared with the pending callback. onClick sets it, each login path clears it
	 * before its request, and callbacks test it after the last pause to drop a success the user
	 * has left.
	 */
	private static boolean clickSwitch = false;

	@Override
	public String getLayoutName() {
		return "jy_login_auto";
	}

	/**
	 * Phone number of the latest phone login, kept so the dismiss listener can prefill the phone
	 * page.
	 */
	private String mPhone = "";

	@Override
	public void initView(View view) {
		tv_login_auto_change_account = view.findViewById(ResUtils
				.getInstance().getIdResByName(
						"tv_login_auto_change_account"));
		tv_login_auto_change_account.setOnClickListener(this);
		tv_login_msg = view.findViewById(ResUtils.getInstance()
				.getIdResByName("tv_login_msg"));
		tv_login_auto_username = view.findViewById(ResUtils
				.getInstance().getIdResByName("tv_login_auto_username"));
		setFragmentDismissListener(autoLoginFragmentDisMissListener);
		// Any other type value starts no login and leaves the dialog open.
		int type = getArguments().getInt("type", TYPE_SID);
		if (type == TYPE_SID) {
			FLogger.w(TAG, "try type sdk sid...");
			startAutoLoginBySid();
		} else if (type == TYPE_APP_TOKEN) {
			FLogger.w(TAG, "try type app token...");
			startAutoLoginByAppToken();
		} else if (type == TYPE_LOGIN_PHONE) {
			FLogger.w(TAG, "try type phone...");
			startLoginByPhone();
		} else if (type == TYPE_LOGIN_ACCOUNT) {
			FLogger.w(TAG, "try type account...");
			startLoginByAccount();
		}
	}

	private void startLoginByPhone() {
		clickSwitch = false;
		switchEnable(false);
		String param = getArguments().getString("param");
		// param holds "phone&code", so "p&c" gives phone "p" and code "c". A param with no '&'
		// makes the [1] lookup throw before any request is sent.
		final String phone = param.split("&")[0];
		mPhone = phone;
		String vcode = param.split("&")[1];
		tv_login_auto_username.setText(phone);
		ApiClient.getInstance().sdkPhoneLogin(mActivity, phone, vcode,
				new IApiCallBack() {

					@Override
					public void onFinish(JSONObject result) {

						switchEnable(true);
						try {
							Thread.sleep(1500);
							// YHZC_000 is logged as a new user, so the registration is reported
							// and uploaded. YHDL_000 is an existing user. Any other status ends
							// here and reopens the phone page.
							if ("YHZC_000".equals(result.optString("status"))) {
								LoginActivity
										.onReg("phone", result.optString("userId"));
								FLogger.v("jy_sdk", "--new user login suc--");
								ApiClient.getInstance().sdkDataUpload(mActivity,
										new DataInfo(3, 3, mPhone, mActivity.getPackageName()));
							} else if ("YHDL_000".equals(result
									.optString("status"))) {
								FLogger.v("jy_sdk", "--old user login suc--");
							} else {
								String msg = result.optString("msg", "error");
								UIUtil.toastOnMain(mActivity, msg);
								FLogger.d("jy_sdk", msg);
								ApiClient.getInstance().sdkDataUpload(mActivity,
										new DataInfo(3, 4, mPhone,
												mActivity.getPackageName(), result.optString("msg")));
								LoginActivity.onLoginFailed(msg);
								dismiss(TYPE_CLOSE_CURRENT_CHECK_PHONE);
								return;
							}
							// Both success statuses reach this point and still need a non-empty
							// sid.
							final String sid = result.optString("sid");
							if (TextUtils.isEmpty(sid)) {
								UIUtil.toastShortOnMain(mActivity, "服务器错误，sid为空");
								LoginActivity.onLoginFailed("服务器错误，sid为空");
								dismiss(TYPE_CLOSE_CURRENT_CHECK_PHONE);
								return;
							}
							UIUtil.runUI(mActivity, new Runnable() {

								@Override
								public void run() {
									tv_login_msg.setText("登录成功");
								}
							});

							Thread.sleep(500);

							// The flag is tested only once, after the last pause. A switch click
							// that comes after this test no longer stops the success report.
							if (clickSwitch) {
								FLogger.e(TAG,
										"has click switch, stop callBack!");
								return;
							}
							boolean nextAuto = getArguments().getBoolean(
									"nextAuto");
							GameService.syncUser(mActivity, phone, "", sid,
									nextAuto);
							LoginActivity.onLoginSuc(sid,
									result.optString("userId"));
							dismiss(-1);

						} catch (Exception e) {
							e.printStackTrace();
							dismiss(TYPE_CLOSE_CURRENT_CHECK_PHONE);
							UIUtil.toastShortOnMain(mActivity, "error:"
									+ e.getMessage());
						}
					}
				});
	}

	private void startLoginByAccount() {
		clickSwitch = false;
		switchEnable(false);
		String param = getArguments().getString("param");
		final String username = param.split("&")[0];
		// param holds "username&password" and is split the same way as in the phone login.
		final String passwd = param.split("&")[1];
		tv_login_auto_username.setText(username);
		ApiClient.getInstance().sdkNormalLogin(mActivity, username, passwd,
				new IApiCallBack() {

					@Override
					public void onFinish(JSONObject result) {

						switchEnable(true);

						try {
							Thread.sleep(1500);

							// Only YHDL_000 counts as success here. On failure the page switch is
							// requested before the error is uploaded.
							if (!"YHDL_000"
									.equals(result.optString("status"))) {

								String error = result.optString("msg", "error");
								FLogger.e("jy_sdk", error);
								UIUtil.toastShortOnMain(mActivity, error);
								LoginActivity.onLoginFailed(error);
								dismiss(-2);
								ApiClient.getInstance().sdkDataUpload(mActivity,
										new DataInfo(3, 9, username, mActivity
												.getPackageName(),
												result.optString("status")+" "+result.optString("msg")));
								return;
							}

							final String sid = result.optString("sid");
							if (TextUtils.isEmpty(sid)) {
								UIUtil.toastShortOnMain(mActivity, "服务器错误，sid为空");
								LoginActivity.onLoginFailed("服务器错误，sid为空");
								dismiss(-2);
								return;
							}
							UIUtil.runUI(mActivity, new Runnable() {

								@Override
								public void run() {
									// 登录成功
									tv_login_msg.setText("登录成功");
								}
							});

							Thread.sleep(500);

							if (clickSwitch) {
								FLogger.e(TAG,
										"has click switch, stop callBack!");
								return;
							}
							boolean nextAuto = getArguments().getBoolean(
									"nextAuto");
							GameService.syncUser(mActivity, username, passwd,
									sid, nextAuto);
							LoginActivity.onLoginSuc(sid,
									result.optString("userId"));
							dismiss(-1);

						} catch (Exception e) {
							UIUtil.toastShortOnMain(mActivity, "error:"
									+ e.getMessage());
							// Unlike the phone path, an exception here dismisses with -1, which
							// finishes the activity rather than reopening a login page.
							dismiss(-1);
							e.printStackTrace();
						}

					}
				});
	}

	private void switchEnable(final boolean enable) {
		UIUtil.runUI(mActivity, new Runnable() {

			@Override
			public void run() {
				tv_login_auto_change_account.setEnabled(enable);
			}
		});
	}

	private void startAutoLoginByAppToken() {
		try {
			final String uname = SpUtil.getString(mActivity,
					SpUtil.LAST_SID_USERNAME, "游戏中心用户");
			tv_login_auto_username.setText(uname);
			clickSwitch = false;
			// The token has the form "username@password", so "a@b" logs in as "a" with password
			// "b". A value with no '@' throws at split[1] and lands in the outer catch.
			String app_token = InitInfo.app_token_account;
			String[] split = app_token.split("@");
			final String username = split[0];
			final String passwd = split[1];
			switchEnable(false);
			ApiClient.getInstance().sdkNormalLogin(mActivity, username,
					passwd, new IApiCallBack() {

						@Override
						public void onFinish(JSONObject result) {

							switchEnable(true);

							// The outer try covers only the code before the request. Inside the
							// callback only InterruptedException is caught, and every exit except
							// that catch clears USE_APP_TOKEN.
							try {
								Thread.sleep(1500);
								if ("YHDL_000".equals(result
										.optString("status"))) {

									final String sid = result
											.optString("sid");
									if (TextUtils.isEmpty(sid)) {
										UIUtil.toastShortOnMain(mActivity,
												"服务器错误，sid为空");
										LoginActivity.onLoginFailed("服务器错误，sid为空");
										SpUtil.setBoolean(mActivity, SpUtil.USE_APP_TOKEN, false);
										dismiss(-2);
										return;
									}

									UIUtil.runUI(mActivity, new Runnable() {

										@Override
										public void run() {
											// 登录成功
											tv_login_msg.setText("登录成功");
										}
									});

									Thread.sleep(500);
									if (clickSwitch) {
										FLogger.e(TAG,
												"has click switch, stop callBack!");
										SpUtil.setBoolean(mActivity,
												SpUtil.USE_APP_TOKEN, false);
										return;
									}
									// A successful token login is also reported as a registration.
									// syncUser gets nextAuto false here, unlike the stored-sid
									// path.
									LoginActivity.onReg("游戏中心App",
											result.optString("userId"));
									GameService.syncUser(mActivity, username,
											passwd, sid, false);
									LoginActivity.onLoginSuc(sid,
											result.optString("userId"));
									ApiClient.getInstance().sdkDataUpload(mActivity,
											new DataInfo(3, 7, username, mActivity
													.getPackageName()));
									SpUtil.setBoolean(mActivity,
											SpUtil.USE_APP_TOKEN, false);
									dismiss(-1);

								} else {
									FLogger.d("jy_sdk",
											result.optString("msg"));
									UIUtil.toastShortOnMain(mActivity,
											"使用游戏中心token登录出错,"
													+ result.optString("msg",
															"使用游戏中心token登录出错"));
									LoginActivity.onLoginFailed(result
											.optString("msg",
													"apptoken登录出错!"));
									dismiss(-2);
									SpUtil.setBoolean(mActivity,
											SpUtil.USE_APP_TOKEN, false);
									ApiClient.getInstance().sdkDataUpload(mActivity,
											new DataInfo(3, 8, username, mActivity
													.getPackageName(),
													result.optString("status")+" "+result.optString("msg")));
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
								UIUtil.toastShortOnMain(mActivity,"error:" + e.getMessage());
								dismiss(-1);
							}

						}
					});

		} catch (Exception e) {
			e.printStackTrace();
			dismiss(-2);
			UIUtil.toastShortOnMain(mActivity, "error");
			SpUtil.setBoolean(mActivity, SpUtil.USE_APP_TOKEN, false);
		}
	}

	private void startAutoLoginBySid() {
		// Shows the stored username, or a fallback greeting if none is stored, while the request
		// sends the current user's sid.
		String uname = SpUtil.getString(mActivity, SpUtil.LAST_SID_USERNAME, "老朋友");
		tv_login_auto_username.setText(uname);
		clickSwitch = false;
		switchEnable(false);
		ApiClient.getInstance().sdkAutoLogin(mActivity,
				GameService.currentUser.getSid(), new IApiCallBack() {

					@Override
					public void onFinish(JSONObject result) {
						switchEnable(true);
						try {
							Thread.sleep(1500);
							if ("YHDL_000".equals(result.optString("status"))) {
								// 登录成功
								final String sidback = result.optString("sid");
								if (TextUtils.isEmpty(sidback)) {
									UIUtil.toastShortOnMain(mActivity,
											"服务器错误，sid为空");
									LoginActivity.onLoginFailed(result.optString(
											"msg", "返回sid为空"));
									dismiss(-2);
									return;
								}
								UIUtil.runUI(mActivity, new Runnable() {

									@Override
									public void run() {
										// 登录成功
										tv_login_msg.setText("登录成功");
									}
								});

								Thread.sleep(500);
								if (clickSwitch) {
									FLogger.e(TAG,
											"has click switch, stop callBack!");
									return;
								}

								// The username is read again after the request, this time
								// defaulting to empty, and is synced with nextAuto true.
								String uname = SpUtil.getString(mActivity,
										SpUtil.LAST_SID_USERNAME, "");
								GameService.syncUser(mActivity, uname, "",
										sidback, true);
								LoginActivity.onLoginSuc(sidback,
										result.optString("userId"));
								dismiss(-1);

							} else {
								UIUtil.toastShortOnMain(mActivity, result
										.optString("msg", "自动登录出错"));
								LoginActivity.onLoginFailed(result.optString(
										"msg", "自动登录出错"));
								dismiss(-2);
							}
						} catch (Exception e) {
							e.printStackTrace();
							UIUtil.toastShortOnMain(mActivity, "error:"
									+ e.getMessage());
							dismiss(-1);
						}

					}
				});
	}

	@Override
	public void onStart() {
		super.onStart();
		// Stretches the dialog window to full screen and routes keys to onKey. This is skipped
		// while there is no dialog or window yet.
		if (getDialog() != null && getDialog().getWindow() != null) {
			getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			this.getDialog().setOnKeyListener(this);
		}
	}

	private OnFragmentDismissListener autoLoginFragmentDisMissListener = new OnFragmentDismissListener() {

		@Override
		public void onFragmentDismiss(int code) {
			// Receives the code from every dismiss in this class, including onClick and the
			// failure branches, so the code chosen at dismiss decides the next screen.
			if (code == -1) {// 登录结束，关闭登录界面
				mActivity.finish();
			} else if (code == -2) {
				// 登录失败或点击切换账户，显示登录主界面
				((LoginActivity) mActivity)
						.showLoginMainFragment(LoginMainFragment.CHECK_ACCOUNT);
			} else if (code == TYPE_CLOSE_CURRENT_CHECK_PHONE) {
				((LoginActivity) mActivity)
						.showLoginMainFragment(
								LoginMainFragment.CHECK_PHONE,
								mPhone);
			}
		}
	};

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ResUtils.getInstance().getIdResByName(
				"tv_login_auto_change_account")) {
			// Set before dismissing so that a callback still in its pauses returns without syncing
			// the user or reporting success.
			clickSwitch = true;
			dismiss(-2);
		}
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		FLogger.i(TAG, "按键_auto:" + keyCode);
		// Consumes the back key so it cannot close the dialog. All other keys get default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return false;
	}

}
