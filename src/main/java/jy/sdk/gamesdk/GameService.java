/*
 * Holds the SDK's session state in static fields and drives it. getInitData asks the server for
 * init data, fills initInfo, rewrites global server URLs, then either reports success or shows an
 * update dialog. After login, syncUser records the user, and dologinedTask either checks real-name
 * status or shows the init notice, creates the float window and starts the heartbeat. The
 * heartbeat is a delayed HT message on a static handler: each run posts a signed request on a
 * worker thread, reschedules itself, shows any pushed notice and sends NOTICE_* messages that
 * update the float window's red dot. onCpDestroy and onCpLogout stop the loop by clearing handler
 * messages and currentUser, and getInitData must finish before startHt because the interval is
 * read from initInfo.
 */
package jy.sdk.gamesdk;

import android.app.Activity;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import java.util.Map;

import jy.sdk.common.abs.ComConstants;
import jy.sdk.common.api.HttpRequest;
import jy.sdk.common.utils.encode.MD5Provider;
import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.ManifestUtil;
import jy.sdk.common.utils.misc.ThreadManager;
import jy.sdk.common.utils.misc.UIUtil;
import jy.sdk.gamesdk.activity.AccountActivity;
import jy.sdk.gamesdk.activity.LoginActivity;
import jy.sdk.gamesdk.api.ApiClient;
import jy.sdk.gamesdk.api.ApiConstants;
import jy.sdk.gamesdk.api.IApiCallBack;
import jy.sdk.gamesdk.db.UserDbUtils;
import jy.sdk.gamesdk.entity.DataInfo;
import jy.sdk.gamesdk.entity.InitInfo;
import jy.sdk.gamesdk.entity.Notice;
import jy.sdk.gamesdk.entity.UserInfo;
import jy.sdk.gamesdk.floatview.FloatWindowManager;
import jy.sdk.gamesdk.update.ApkInfo;
import jy.sdk.gamesdk.update.UpdateManager;
import jy.sdk.gamesdk.utils.EncTool;
import jy.sdk.gamesdk.utils.SpUtil;
import jy.sdk.gamesdk.widget.NoticeMarqueeView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bound clients get no binder; callers use the static members directly, so a service instance
 * holds none of the state below.
 */
public class GameService extends Service {

	/**
	 * Application context set by getInitData; the heartbeat's base params and error uploads read
	 * it, so it is null until init has run.
	 */
	public static Context context;
	/**
	 * Replaced by a new object on each successful init response; startHt and the heartbeat read ht
	 * and htSec from it.
	 */
	public static InitInfo initInfo = null;
	/**
	 * Set by syncUser and loadAutoUser, cleared by onCpDestroy; a null user or empty sid stops the
	 * heartbeat at its next check.
	 */
	public static UserInfo currentUser = null;

	/**
	 * Message codes for handler: HT runs one heartbeat, while the NOTICE_* codes are sent from the
	 * heartbeat's worker thread so the float window is updated on the handler's thread.
	 */
	private static final int HT = 0x110;
	private static final int NOTICE_NEW = 0x111;
	private static final int NOTICE_NONE = 0x113;
	private static final int NOTICE_OLD = 0x112;

	/**
	 * Created with the no-argument constructor, so it binds to the looper of the thread that first
	 * loads this class; all delayed heartbeats and red-dot updates run there.
	 */
	private static Handler handler = new Handler() {
		public void handleMessage(final android.os.Message msg) {
			// Each notice branch does nothing when the float view is not showing; NOTICE_NEW also
			// shows a news tip, NOTICE_OLD only refreshes the red dot with the stored count, and
			// NOTICE_NONE passes -1.
			if (msg.what == HT) {
				ht();
			} else if (msg.what == NOTICE_NEW) {
				if (FloatWindowManager.hasShowFloatView()) {
					FloatWindowManager.showNewsTips(1);
					FloatWindowManager.checkRedDot(1, last_NoticeUnreadNum);
				}
			} else if (msg.what == NOTICE_NONE) {
				if (FloatWindowManager.hasShowFloatView()) {
					FloatWindowManager.checkRedDot(-1);
				}
			} else if (msg.what == NOTICE_OLD) {
				if (FloatWindowManager.hasShowFloatView()) {
					FloatWindowManager.checkRedDot(1, last_NoticeUnreadNum);
				}
			}
		};

		// heartbeat: keeps the session alive and fetches notices
		private void ht() {
			// Checked on the handler's thread before any network work, so a logout that cleared
			// currentUser ends the loop without posting another HT.
			if (currentUser == null || TextUtils.isEmpty(currentUser.getSid())) {
				FLogger.w("jy_sdk", "current is not login ht stop!");
				return;
			}
			// The sid is copied out so the worker thread signs and sends the session that was
			// current when the heartbeat fired.
			final String sid = currentUser.getSid();
			ThreadManager.getInstance().execute(new Runnable() {

				@Override
				public void run() {
					Map<String, String> baseParam = ApiClient.getInstance().getBaseParam(GameService.context);
					baseParam.put("sid", sid);
					// sign
					StringBuilder body = new StringBuilder();
					// The signed string lists base params in a fixed order, e.g.
					// appId=A&type=T&sid=S&version=V&ip=I&mac=M&imei=E, then appends || and the
					// app key before hashing with MD5; changing the order or the keys changes the
					// sign.
					body.append("appId=").append(baseParam.get("appId")).append("&")
							
									.append("type=").append(baseParam.get("type")).append("&")
									.append("sid=").append(baseParam.get("sid")).append("&")
									.append("version=").append(baseParam.get("version")).append("&")
									.append("ip=").append(baseParam.get("ip")).append("&").append("mac=")
									.append(baseParam.get("mac")).append("&").append("imei=")
									.append(baseParam.get("imei"));
					body.append("||").append(Global.APP_KEY);
					String sign = MD5Provider.md5string(body.toString());
					baseParam.put("sign", sign);
					// Blocking POST on the worker thread; a response starting with httpCode is
					// treated as a failed request.
					String res = HttpRequest.post(ApiConstants.getHt(), baseParam);
					if (res.startsWith("httpCode")) {
						FLogger.w("jy_sdk", "ht res empty " + res);
						// On a failed request the next heartbeat is scheduled at the normal
						// interval, so the loop keeps going.
						startHt();
						return;
					}
					// the user may have logged out while the request was running
                    if(currentUser == null || TextUtils.isEmpty(currentUser.getSid())) {
			               FLogger.w("jy_sdk", "current is not login ht stop!");
			               return;
			        }
					{
						JSONObject jsonObject;
						try {
							// Any parse or notice-count error below lands in the outer catch,
							// which uploads the exception text together with the raw response.
							jsonObject = new JSONObject(res);
							String status = jsonObject.optString("status");
							// One status logs the user out through LoginActivity and schedules no
							// further heartbeat; the other reschedules first, so a missing data
							// object still keeps the loop alive. Any other status schedules
							// nothing and ends the loop.
							if ("HF_HB_002".equals(status)) {
									FLogger.v("jy_sdk", "ht final...");
									LoginActivity.onLogout(false);
							} else if ("HF_HB_000".equals(status)) {
								FLogger.v("jy_sdk", "ht again...");
								// htSec in seconds takes precedence over ht in minutes; e.g. htSec
								// 30 gives 30000 ms, and htSec 0 with ht 5 gives 300000 ms. A
								// non-positive result ends the loop.
								int interval = initInfo.htSec > 0 ? initInfo.htSec * 1000 : initInfo.ht * 60 * 1000;
								if (interval <= 0) {
									return;
								}
								handler.sendEmptyMessageDelayed(HT, interval);

								JSONObject data = jsonObject.optJSONObject("data");
								if (data == null) {
									return;
								}
								// When sdkNotices is absent, the getInt below throws, the inner
								// catch logs it and the unread count further down is still
								// handled.
								JSONObject noticeObj = data.optJSONObject("sdkNotices");
								try {
									final Notice notice = new Notice();
									notice.id = noticeObj.getInt("id");
									notice.type = noticeObj.getInt("notice_type");
									notice.jumpAction = noticeObj.optInt("jumpAction");
									notice.content = noticeObj.optString("notice_content");
									notice.jumpUrl = noticeObj.optString("url");
									// The notice is shown on the UI thread of the activity held in
									// LoginActivity.cpActivity.
									UIUtil.runUI(LoginActivity.cpActivity, new Runnable() {
										public void run() {
											NoticeManager.show(LoginActivity.cpActivity, notice);
										};
									});
								} catch (Exception e) {
									e.printStackTrace();
								}
								// Compared with the last seen count: a rise sends NOTICE_NEW, an
								// equal or lower positive count NOTICE_OLD, zero NOTICE_NONE; e.g.
								// last 2, now 3 gives NOTICE_NEW, then 3 again gives NOTICE_OLD. A
								// negative value sends nothing and keeps the old count.
								int noticeUnreadNum = data.optInt("noticeUnreadNum", 0);
								if (noticeUnreadNum > 0) {
									 if(noticeUnreadNum > last_NoticeUnreadNum) {
										 last_NoticeUnreadNum = noticeUnreadNum;
											 handler.sendEmptyMessage(NOTICE_NEW);
									 }else{
										 last_NoticeUnreadNum = noticeUnreadNum;
										 handler.sendEmptyMessage(NOTICE_OLD);
									 }
								} else if (noticeUnreadNum == 0) {
									last_NoticeUnreadNum = noticeUnreadNum;
									handler.sendEmptyMessage(NOTICE_NONE);
								}
							}
						} catch (Exception e) {
							ApiClient.getInstance().sdkDataUpload(context,
									new DataInfo(2, 6, e.toString(), context.getPackageName(), res));
							e.printStackTrace();
						}
					}
				}
			});
		};
	};
	/**
	 * Last unread notice count seen by the heartbeat; the handler passes it to the red dot and
	 * onCpDestroy resets it to 0.
	 */
	public static int last_NoticeUnreadNum = 0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}


	/**
	 * Adds the user to the database if the name is new; otherwise only a non-empty password is
	 * written back. The new UserInfo then becomes currentUser, replacing the sid-only user set by
	 * loadAutoUser.
	 */
	public static void syncUser(Context context, String username,
			String password, String sid, boolean autoLogin) {
		UserInfo userInfo = new UserInfo();
		userInfo.setSid(sid);
		userInfo.setUserName(username);
		userInfo.setPassword(password);
		if (!UserDbUtils.getInstance().queryByUsername(username)) {
			FLogger.w("jy_sdk", "store the " + username
					+ " into db");
			UserDbUtils.getInstance().addUser(userInfo);
		} else {
			FLogger.w("jy_sdk", "should not store the " + username);
			if (!TextUtils.isEmpty(password)) {
				UserDbUtils.getInstance().updateUserPass(userInfo);
			}
		}
		currentUser = userInfo;

		// Name and password are saved as the last user only when both are non-empty, so a sid-only
		// login leaves the previous pair in place.
		if(!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
			SpUtil.setString(context, SpUtil.LAST_USER_NAME, username);
			SpUtil.setString(context, SpUtil.LAST_USER_PASS, password);
		}
		// Without autoLogin, empty sid and username are stored, so the saved session is cleared
		// while the flag records false.
		if (!autoLogin) {
			sid = "";
			username = "";
		}
		SpUtil.setString(context, SpUtil.LAST_SID, sid);
		SpUtil.setString(context, SpUtil.LAST_SID_USERNAME, username);
		SpUtil.setBoolean(context, SpUtil.AUTO_LOGIN_CHECK, autoLogin);
	}

	/**
	 * Requests the SDK init data from the server and parses it.
	 * 
	 * @param activity
	 * @param initListener
	 */
	public static void getInitData(final Activity activity, final ISdkApi.IJyInitListener initListener) {
		// The context, app id and app key are set before the request because the base params and
		// the heartbeat sign read them.
		context = activity.getApplicationContext();
		Global.APP_ID = ManifestUtil.getMetaInt(activity, "jy_app_id") + "";
		Global.APP_KEY = ManifestUtil.getMetaString(activity, "jy_appkey");
		// The app token from getAppToken, which may be empty, is sent with the init request.
		ApiClient.getInstance().sdkInit(activity.getApplicationContext(), getAppToken(activity), new IApiCallBack() {

			@Override
			public void onFinish(JSONObject result) {
				// Any status other than the success code fails init with the status and message,
				// and initInfo keeps its previous value.
				if (!"YHCSH_000".equals(result.optString("status"))) {
					initListener.initFailed(result.optString("status") + " " + result.optString("msg"));
					return;
				}
				try {
					// A fresh InitInfo is created before parsing, so fields absent from this
					// response keep InitInfo's defaults. checkUpdate runs last because it is what
					// reports success; an exception escaping any earlier step reports a failure
					// instead.
					initInfo = new InitInfo();
					JSONObject data = result.getJSONObject("data");
					// buoy
					parseBuoy(data);
					// config
					parseConfig(data);
					// api
					parseApi(data);
					// auto login
					loadAutoUser(data, activity);
					// init notice
					parseNotice(activity, data);
					// update check
					checkUpdate(activity, initListener, data);
				} catch (Exception e) {
					e.printStackTrace();
					initListener.initFailed("\u521d\u59cb\u5316\u5f02\u5e38");
				}
			}

			// Stores the notice shown after login; a noticeInfo without id or notice_type is
			// logged and initNotice is not set.
			private void parseNotice(Activity activity, JSONObject data) {
				JSONObject noticeInfo = data.optJSONObject("noticeInfo");
				if (noticeInfo != null) {
					try {
						Notice notice = new Notice();
						notice.id = noticeInfo.getInt("id");
						notice.type = noticeInfo.getInt("notice_type");
						notice.jumpAction = noticeInfo.optInt("jumpAction");
						notice.content = noticeInfo.optString("notice_content");
						notice.jumpUrl = noticeInfo.optString("url");
						initInfo.initNotice = notice;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			// Success is reported only when there is no update info or its URL is empty or does
			// not end in .apk; otherwise the update dialog is shown on the UI thread and initSuc
			// is not called here. The APK name is the MD5 of its URL.
			private void checkUpdate(Activity activity, final ISdkApi.IJyInitListener initListener, JSONObject result) {
				JSONObject updateInfo = result.optJSONObject("updateInfo");
				if (updateInfo == null) {
					initListener.initSuc(null);
				} else {
					String updateUrl = updateInfo.optString("updateUrl");
					if (TextUtils.isEmpty(updateUrl) || !updateUrl.endsWith(".apk")) {
						initListener.initSuc(null);
					} else {
						String updateTrip = updateInfo.optString("updateTrip");
						int versionCode = updateInfo.optInt("versionCode");
						ApkInfo apkInfo = new ApkInfo();
						apkInfo.upTrip = updateTrip;
						apkInfo.url = updateUrl;
						apkInfo.versionCode = versionCode;
						apkInfo.appName = MD5Provider.md5string(apkInfo.url);
						final UpdateManager updateManager = new UpdateManager(activity, apkInfo);
						UIUtil.runUI(activity, new Runnable() {

							@Override
							public void run() {
								updateManager.showUpdateDialogFragment();
							}
						});
					}
				}
			}

			// Restores only the last saved sid into a new currentUser, without name or password.
			// While app tokens are enabled (default true), the app field is decrypted into
			// app_token_account; an empty field or a decrypt failure turns the flag off, so later
			// getAppToken calls send an empty token.
			private void loadAutoUser(JSONObject data, final Activity activity) {
				UserInfo userInfo = new UserInfo();
				String last_sid = SpUtil.getString(activity, SpUtil.LAST_SID);
				userInfo.setSid(last_sid);
				currentUser = userInfo;
				if (SpUtil.getBoolean(context, SpUtil.USE_APP_TOKEN, true)) {
					try {
						String appToken = data.optString("app");
						if (TextUtils.isEmpty(appToken)) {
							FLogger.w("jy_sdk", "server apptoken res empty!");
							// app token invalid
							SpUtil.setBoolean(context, SpUtil.USE_APP_TOKEN, false);
						} else {
							initInfo.app_token_account = EncTool.decryptPassword(appToken);
						}
					} catch (Exception e) {
						e.printStackTrace();
						SpUtil.setBoolean(context, SpUtil.USE_APP_TOKEN, false);
					}
				}
			}

			// Overwrites global server URL constants for matching CODE_NAME entries; empty names
			// or values and unknown names are skipped, and a missing array leaves the constants
			// unchanged. A missing CODE_NAME or CODE_VALUE key throws and fails init.
			private void parseApi(JSONObject data) throws JSONException {
				JSONArray apiArray = data.optJSONArray("apis");
				if (apiArray == null) {
					return;
				}
				for (int i = 0; i < apiArray.length(); i++) {
					JSONObject jsonObject = apiArray.getJSONObject(i);
					String name = jsonObject.getString("CODE_NAME");
					String value = jsonObject.getString("CODE_VALUE");
					if (TextUtils.isEmpty(name) || TextUtils.isEmpty(value)) {
						continue;
					}
					if (TextUtils.equals(name, "AUTH_SERVER_URL")) {
						ApiConstants.AUTH_SERVER_URL = value;
					} else if (TextUtils.equals(name, "PAY_SERVER_URL")) {
						ApiConstants.PAY_SERVER_URL = value;
					} else if (TextUtils.equals(name, "NSVipServer")) {
						ComConstants.BASE_USER = value;
					} else if (TextUtils.equals(name, "NSPayServer")) {
						ComConstants.BASE_PAY = value;
					}
				}
			}

			// Each known CODE_NAME is tested with independent ifs; a numeric value that fails to
			// parse is logged and leaves the field as it was, while string fields accept empty
			// values. The boolean switches change only on 1 or 0; e.g. value 2 leaves the switch
			// unchanged.
			private void parseConfig(JSONObject data) throws JSONException {
				JSONArray configArray = data.optJSONArray("config");
				if (configArray == null) {
					return;
				}
				for (int i = 0; i < configArray.length(); i++) {
					JSONObject jsonObject = configArray.getJSONObject(i);
					String name = jsonObject.getString("CODE_NAME");
					String value = jsonObject.getString("CODE_VALUE");
					if (TextUtils.isEmpty(name)) {
						continue;
					}

					if (TextUtils.equals(name, "kefumsg")) {
						initInfo.findPassTip = value;
					}
					if (TextUtils.equals(name, "kefuqq")) {
						initInfo.kefuQQ = value;
					}
					if (TextUtils.equals(name, "sdklogo")) {
						initInfo.logoUrl = value;
					}
					// ht is read as minutes and htSec as seconds, matching the conversions in
					// startHt and the heartbeat.
					if (TextUtils.equals(name, "ht")) {
						try {
							initInfo.ht = Integer.parseInt(value);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (TextUtils.equals(name, "userGreement")) {
						initInfo.userpro = value;
					}
					if (TextUtils.equals(name, "queOrdNum")) {
						try {
							initInfo.querySum = Integer.parseInt(value);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (TextUtils.equals(name, "topic")) {
						initInfo.sdkTopicName = value;
					}
					if (TextUtils.equals(name, "regHide")) {
						try {
							initInfo.regHide = Integer.parseInt(value);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (TextUtils.equals(name, "defaultCheck")) {
						try {
							initInfo.defaultCheck = Integer.parseInt(value);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (TextUtils.equals(name, "resetFloatSizeSwitch")) {
						try {
							initInfo.resetFloatSizeSwitch = Integer.parseInt(value);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (TextUtils.equals(name, "isShowAllScreenFloat")) {
						try {
							initInfo.isShowAllScreenFloat = Integer.parseInt(value);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (TextUtils.equals(name, "htSec")) {
						try {
							initInfo.htSec = Integer.parseInt(value);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (TextUtils.equals(name, "isMustIdentifySwitch")) {
						try {
							if(Integer.parseInt(value) == 1){
								initInfo.isMustIdentifySwitch = true;
							}else if(Integer.parseInt(value) == 0){
								initInfo.isMustIdentifySwitch = false;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (TextUtils.equals(name, "userAgreementNotAllowDesc")) {
						try {
							initInfo.userAgreementNotAllowDesc = value;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (TextUtils.equals(name, "isAllowKeyBackBuoy")) {
						try {
							if(Integer.parseInt(value) == 1){
								initInfo.isAllowKeyBackBuoy = true;
							}else if(Integer.parseInt(value) == 0){
								initInfo.isAllowKeyBackBuoy = false;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (TextUtils.equals(name, "isAllowKeyBackLogin")) {
						try {
							if(Integer.parseInt(value) == 1){
								initInfo.isAllowKeyBackLogin = true;
							}else if(Integer.parseInt(value) == 0){
								initInfo.isAllowKeyBackLogin = false;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (TextUtils.equals(name, "isNotAllowKeyBackIdentifyMsg")) {
						try {
							initInfo.isNotAllowKeyBackIdentifyMsg = value;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (TextUtils.equals(name, "HTTP_TIMEOUT_SEC")) {
						try {
							initInfo.HTTP_TIMEOUT_SEC = Integer.parseInt(value);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (TextUtils.equals(name, "payTypeSwitch")) {
						try {
							if(Integer.parseInt(value) == 1){
								initInfo.payTypeSwitch = true;
							}else if(Integer.parseInt(value) == 0){
								initInfo.payTypeSwitch = false;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (TextUtils.equals(name, "advUseAccountSwitch")) {
						try {
							if(Integer.parseInt(value) == 1){
								initInfo.advUseAccountSwitch = true;
							}else if(Integer.parseInt(value) == 0){
								initInfo.advUseAccountSwitch = false;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (TextUtils.equals(name, "advTTRegUseAccountSwitch")) {
						try {
							if(Integer.parseInt(value) == 1){
								initInfo.advTTRegUseAccountSwitch = true;
							}else if(Integer.parseInt(value) == 0){
								initInfo.advTTRegUseAccountSwitch = false;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}

			// The url entry sets both initInfo and the global buoy center constant; logo sets only
			// the buoy image URL. Entries with an empty name or value are skipped.
			private void parseBuoy(JSONObject data) throws JSONException {
				JSONArray buoyArray = data.optJSONArray("buoy");
				if (buoyArray == null) {
					return;
				}
				for (int i = 0; i < buoyArray.length(); i++) {
					JSONObject jsonObject = buoyArray.getJSONObject(i);
					String name = jsonObject.getString("CODE_NAME");
					String value = jsonObject.getString("CODE_VALUE");
					if (TextUtils.isEmpty(name) || TextUtils.isEmpty(value)) {
						continue;
					}
					if (TextUtils.equals(name, "url")) {
						initInfo.buoyCenterUrl = value;
						ApiConstants.BUOY_CENTER = value;
					} else if (TextUtils.equals(name, "logo")) {
						initInfo.buoyUrl = value;
					}
				}
			}
		});
	}

	/**
	 * Returns an empty string when app tokens are disabled, or when the provider query returns
	 * nothing or throws; otherwise the token column of the first row. The cursor is closed in
	 * finally on every path.
	 */
	private static String getAppToken(Activity activity) {
		if (!SpUtil.getBoolean(activity, SpUtil.USE_APP_TOKEN, true)) {
			FLogger.w("jy_sdk", "use app token? false");
			return "";
		} else {
			FLogger.w("jy_sdk", "use app token? true");
		}
		String res = "";
		ContentResolver contentResolver = null;
		Cursor cursor = null;
		try {
			contentResolver = activity.getContentResolver();
			cursor = contentResolver.query(Uri.parse("content://com.jy.game.TokenProvider/tokenInfo"), null, null,null, null);
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					res = cursor.getString(cursor.getColumnIndex("token"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return res;
	}

	/**
	 * Schedules one heartbeat with the same interval rule as the handler: htSec seconds if
	 * positive, else ht minutes; e.g. ht 2 gives 120000 ms. An interval of 0 posts HT for
	 * immediate handling. Needs initInfo from getInitData.
	 */
	public static void startHt() {
		int intv;
		if(initInfo.htSec > 0) {
			intv = initInfo.htSec * 1000;
		}else {
			intv = initInfo.ht * 60 * 1000;
		}
		handler.sendEmptyMessageDelayed(HT, intv);
	}

	/**
	 * With a successful login callback, shows the init notice and creates the float window on the
	 * UI thread, then starts the heartbeat; otherwise the real-name check runs and no heartbeat is
	 * started here.
	 */
	public static void dologinedTask(final Activity cpActivity, String sid, boolean isLoginCallBackSucc) {
		if (isLoginCallBackSucc) {
			UIUtil.runUI(cpActivity, new Runnable() {
				public void run() {
					NoticeManager.show(cpActivity, initInfo.initNotice);
					// float window
					FloatWindowManager.createFloatWindow(cpActivity);
				}
			});
			startHt();
		} else {
			getRealNameStatus(cpActivity, sid);
		}
	}

	private static void getRealNameStatus(final Activity cpActivity, String sid) {
		ApiClient.getInstance().sdkRealName(cpActivity, sid, new IApiCallBack() {

			@Override
			public void onFinish(JSONObject result) {
				String status = result.optString("status");
				// One status opens the buoy center identify page; any other status, including a
				// missing one, reports login success through LoginActivity.
				if ("RNTRNAME_03".equals(status)) {
					UIUtil.runUI(cpActivity, new Runnable() {

						@Override
						public void run() {
							AccountActivity.showAccountActivity(cpActivity,
							ApiClient.getInstance().sdkGetBuoyCenterUrl(cpActivity, InitInfo.OPENBUOY_INDEX_IDENTIFY, null)
							,InitInfo.OPENBUOY_INDEX_IDENTIFY);
						}
					});
				} else {
					LoginActivity.callBackLoginSuc();
				}
			}
		});
	}

	/**
	 * Removes every pending handler message, heartbeats and notice updates alike, and clears the
	 * user and unread count, so a heartbeat whose request returns afterwards sees the null user
	 * and stops. Exceptions from hiding the views are logged and swallowed.
	 */
	public static void onCpDestroy(Activity activity) {
		try {
			handler.removeMessages(HT);
			handler.removeCallbacksAndMessages(null);
			currentUser = null;
			last_NoticeUnreadNum = 0;
			FloatWindowManager.hide();
			NoticeMarqueeView.remove(activity);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Runs the same teardown on the activity's UI thread, since it hides views.
	 */
	public static void onCpLogout(final Activity cpActivity) {
		UIUtil.runUI(cpActivity, new Runnable() {
			public void run() {
				onCpDestroy(cpActivity);
			}
		});
	}

}
