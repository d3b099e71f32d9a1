/*
 * Connects a game to the SdkApi channel SDK and can also send its events to three attribution
 * trackers: AppLog/GameReportHelper, TurboAgent and Tracking. onCreate(Application) reads marker
 * entries inside the installed APK to decide which trackers run and with which ids. initChannel
 * then settles READ_PHONE_STATE and runs initJYSDK once, which loads the OAID library, starts the
 * enabled trackers, publishes their settings to InitInfo and INFChannel, and finally starts
 * SdkApi. Login, registration, role data, payment and resume/pause paths also report matching
 * events to whichever trackers are enabled. Payments that need confirmation are polled through
 * mHandler with PayQuery objects until a final status arrives or the InitInfo.querySum limit is
 * reached.
 */
package jy.sdk.channel.jy;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.core.JLibrary;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;
import com.bytedance.hume.readapk.HumeSDK;
import com.kwai.monitor.log.TurboAgent;
import com.kwai.monitor.log.TurboConfig;
import com.reyun.tracking.sdk.InitParameters;
import com.reyun.tracking.sdk.Tracking;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import jy.sdk.common.ReleasePro;
import jy.sdk.common.abs.AbsChannelSdk;
import jy.sdk.common.abs.innercallbacks.IDialogListener;
import jy.sdk.common.abs.innercallbacks.IinitListener;
import jy.sdk.common.abs.innercallbacks.IloginStateListener;
import jy.sdk.common.abs.innercallbacks.IpayListener;
import jy.sdk.common.components.IwelcomeActivityProxy;
import jy.sdk.common.utils.misc.INFChannel;
import jy.sdk.common.utils.misc.PermissionUtils;
import jy.sdk.common.utils.misc.PhoneInfo;
import jy.sdk.gamesdk.GameService;
import jy.sdk.gamesdk.ISdkApi;
import jy.sdk.gamesdk.SdkApi;
import jy.sdk.gamesdk.api.ApiClient;
import jy.sdk.gamesdk.api.ApiConstants;
import jy.sdk.gamesdk.api.IApiCallBack;
import jy.sdk.gamesdk.entity.DataInfo;
import jy.sdk.gamesdk.entity.InitInfo;
import jy.sdk.shell.callback.IActivityCallback;
import jy.sdk.shell.callback.IApplication;
import jy.sdk.shell.callback.ICommonCallBack;
import jy.sdk.shell.proxy.JyPayParams;
import jy.sdk.shell.proxy.JyUserExtraData;

import org.json.JSONObject;

/**
 * Serves as the application hook, the activity lifecycle sink and the welcome-activity proxy at
 * once, so the state set in onCreate(Application) is visible to every later activity callback.
 */
public class Jy extends AbsChannelSdk implements IActivityCallback, IApplication, IwelcomeActivityProxy {

    /**
     * Each start flag is set only by its checkIsOpen method during onCreate(Application), and each
     * isInit flag makes the matching init method a no-op after its first successful run.
     */
    boolean startToutiao = false;
    boolean isInitToutiao = false;

    boolean startKuaiShou = false;
    boolean isInitKuaiShou = false;

    boolean startReYun = false;
    boolean isInitReYun = false;

    /**
     * Makes sure getChannelByTouTiao, which makes a network call, runs at most once per instance.
     */
    boolean setToutiaoChannelInfo = false;

    /**
     * The tracker parameters are filled from the underscore-separated parts of APK entry names and
     * stay null when the tracker is disabled.
     */
    private String toutiaoAppName;
    private String toutiaoChannel;
    private String toutiaoAppId;

    private String kuaiShouAppName;
    private String kuaiShouChannel;
    private String kuaiShouAppId;

    private String reyunChannel;
    private String reyunAppKey;


    /**
     * Collects both the enabled trackers' settings and the AppLog device ids, and is serialized
     * into INFChannel.setOtherSubServerInfo.
     */
    private JSONObject otherChannelInfoJsonObject = new JSONObject();

    /**
     * Set in onCreate(Application); initReYun receives this field, so onCreate must run before
     * initJYSDK.
     */
    private Application mApplication;


    /**
     * Request code handed to PermissionUtils; onRequestPermissionsResult runs initJYSDK for any
     * request code, so the value is never read back.
     */
    private int permissionCode = 123;

    /**
     * Static, so it holds the time this class was loaded; onDestroy measures the session length
     * from it.
     */
    private static long startTime = System.currentTimeMillis();

    /**
     * The what-code that mHandler treats as a payment status query.
     */
    private static final int QUERY = 0x111;

    /**
     * OAID state shared through static accessors; support defaults to true, and oaid stays null
     * until appIdsUpdater receives ids.
     */
    private static boolean isSupportOaid = true;
    private static String oaid;
    private static int errorCode;
    /**
     * Guards initJYSDK, which can be reached from both initChannel and onRequestPermissionsResult.
     */
    private boolean isInitJYSDK = false;
    private boolean isCertInit = false;

    @Override
    public String getJy_channelId() {
        return super.getJy_channelId();
    }

    @Override
    public String getJy_AppId() {
        return super.getJy_AppId();
    }

    @Override
    public String getJy_subChannelId() {
        return super.getJy_subChannelId();
    }


    /**
     * Wraps initListener so that a failure also uploads a DataInfo(2, 1, ...) record. It then
     * starts initJYSDK at once when the permission is already held, when the API level is below
     * 23, or when the request call reports failure. Otherwise it defers to
     * onRequestPermissionsResult.
     */
    @Override
    protected void initChannel(final Activity activity, final IinitListener initListener) {
        Log.i(TAG, "SDK版本：" + getChannelVersion() + "，内部版本：3.1.1.0.5");
        // Stored in a field before initJYSDK runs, because initJYSDK passes it to SdkApi.initSdk.
        iJyInitListener = new ISdkApi.IJyInitListener() {
            @Override
            public void initSuc(Map<String, String> map) {
                Log.i(TAG, "初始化成功");
                initListener.initSuc(map);
            }

            @Override
            public void initFailed(String errStr) {
                Log.w(TAG, "初始化失败");
                initListener.initFailed(errStr);
                ApiClient.getInstance().sdkDataUpload(activity.getApplicationContext(), new DataInfo(2, 1, errStr, activity.getPackageName()));
            }
        };

        // 这里判断API版本如果大于等于23，则需要申请相应的权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String permission[] = new String[]{Manifest.permission.READ_PHONE_STATE};
            if (activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "已经获得READ_PHONE_STATE成功");
                initJYSDK(activity);
            } else {
                // When ret is true the outcome arrives later through onRequestPermissionsResult,
                // which then calls initJYSDK whether or not access was granted.
                boolean ret = PermissionUtils.requestPermissions(activity, permission, permissionCode);
                if (ret) {
                    Log.i(TAG, "申请READ_PHONE_STATE成功，不确定结果，等待权限回调通知");
                } else {
                    Log.w(TAG, "申请READ_PHONE_STATE失败，不确定结果");
                    initJYSDK(activity);
                }
            }
        } else {
            initJYSDK(activity);
        }
    }

    // 只初始化一次，权限申请结束后调用
    private void initJYSDK(final Activity activity) {
        // The flag is set before any work runs, so a second caller returns at once even if the
        // first run threw partway through the tracker setup.
        if (isInitJYSDK) {
            Log.i(TAG, "已经初始化过一次，不再进行");
            return;
        }
        Log.i(TAG, "开始进行初始化");
        isInitJYSDK = true;
        try {

            // Prepares JLibrary and loads the native library whose name sits between the last ':'
            // and the first '@' of SeriailizationString, so "x:y:lib@z" loads "lib".
            JLibrary.context = activity;
            JLibrary.classLoader = JLibrary.class.getClassLoader();
            Log.i(TAG, "加载的so文件名称:" + JLibrary.SeriailizationString.substring(JLibrary.SeriailizationString.lastIndexOf(':') + 1, JLibrary.SeriailizationString.indexOf('@')));
            // If '@' comes before the last ':', substring throws. The catch below logs it, and
            // tracker and SdkApi setup continue either way.
            System.loadLibrary(JLibrary.SeriailizationString.substring(JLibrary.SeriailizationString.lastIndexOf(':') + 1, JLibrary.SeriailizationString.indexOf('@')));
            JLibrary.a();

            // Device ids arrive through appIdsUpdater.OnIdsAvalid, which stores them in the static
            // oaid.
            MiitHelper miitHelper = new MiitHelper(appIdsUpdater);
            miitHelper.getDeviceIds(activity);
        } catch (Exception e) {
            Log.w(TAG, "初始化msa异常",e);
        }

        if (startToutiao) {
            // After AppLog is initialized, the following empty loop spins on the calling thread,
            // with no sleep or timeout, until at least one of ssid, did or iid is non-empty.
            initToutiao(activity);

            // 等待头条返回ssid、did或iid
            while (TextUtils.isEmpty(AppLog.getSsid()) && TextUtils.isEmpty(AppLog.getDid()) && TextUtils.isEmpty(AppLog.getIid())) {

            }
            // Runs only after the wait, so the device ids it copies into
            // otherChannelInfoJsonObject are available.
            setTTOtherInfo();
        }

        if (startKuaiShou) {
            initKuaiShou(activity);
        }

        // Uses the Application saved in onCreate, not the activity.
        if (startReYun) {
            initReYun(mApplication);
        }

        // Runs after setTTOtherInfo, so the string published to INFChannel holds both the tracker
        // settings and the AppLog ids.
        setOtherChannelInfoJsonObject();

        // Takes whatever oaid holds at this moment; if OnIdsAvalid has not fired yet, this is
        // null, and it is "" when OAID is marked unsupported.
        PhoneInfo.setOaid(getRealOaid());
        // Called last, so InitInfo and INFChannel already hold the tracker settings when SdkApi
        // starts.
        SdkApi.getInstance().initSdk(activity, iJyInitListener);

    }

    /**
     * Adds a "1" marker and the parameters for each enabled tracker to the JSON, copies every
     * tracker field into the static InitInfo, and publishes the JSON string.
     */
    private void setOtherChannelInfoJsonObject() {
        //添加附加参数
        try {
            // A disabled tracker leaves its keys absent from the JSON, rather than writing a "0".
            if (startToutiao) {
                otherChannelInfoJsonObject.put("startToutiao", "1");
                otherChannelInfoJsonObject.put("toutiaoAppName", toutiaoAppName);
                otherChannelInfoJsonObject.put("toutiaoChannel", toutiaoChannel);
                otherChannelInfoJsonObject.put("toutiaoAppId", toutiaoAppId);
            }

            if (startKuaiShou) {
                otherChannelInfoJsonObject.put("startKuaiShou", "1");
                otherChannelInfoJsonObject.put("kuaiShouAppName", kuaiShouAppName);
                otherChannelInfoJsonObject.put("kuaiShouChannel", kuaiShouChannel);
                otherChannelInfoJsonObject.put("kuaiShouAppId", kuaiShouAppId);
            }
            if (startReYun) {
                otherChannelInfoJsonObject.put("startReYun", "1");
                otherChannelInfoJsonObject.put("reyunChannel", reyunChannel);
                otherChannelInfoJsonObject.put("reyunAppKey", reyunAppKey);
            }
        } catch (Exception e) {
            Log.e(TAG, "添加setOtherChannelInfoJsonObject参数异常", e);
        }

        // Copied whether or not the trackers are enabled, so a disabled tracker's InitInfo fields
        // hold null.
        InitInfo.startToutiao = startToutiao;
        InitInfo.startKuaiShou = startKuaiShou;
        InitInfo.startReYun = startReYun;

        InitInfo.toutiaoAppName = toutiaoAppName;
        InitInfo.toutiaoChannel = toutiaoChannel;
        InitInfo.toutiaoAppId = toutiaoAppId;

        InitInfo.kuaiShouAppName = kuaiShouAppName;
        InitInfo.kuaiShouChannel = kuaiShouChannel;
        InitInfo.kuaiShouAppId = kuaiShouAppId;

        InitInfo.reyunChannel = reyunChannel;
        InitInfo.reyunAppKey = reyunAppKey;

        INFChannel.setOtherSubServerInfo(otherChannelInfoJsonObject.toString());
    }

    /**
     * Asks the server to map the channel embedded by HumeSDK to a custom channel. It is skipped
     * when INFChannel already has a custom channel.
     */
    private void getChannelByTouTiao(Activity activity) {
        if (!TextUtils.isEmpty(INFChannel.getCustomChannel())) {
            return;
        }

        String channel = HumeSDK.getChannel(activity);
        if (!TextUtils.isEmpty(channel)) {
            Log.i(TAG, "获取到的头条分包渠道号：" + channel);
            // The request carries both the tracker's channel and app identity and this SDK's app,
            // channel and sub-channel ids.
            Map<String, String> params = new HashMap<String, String>();
            params.put("platformChannel", channel);
            params.put("platformName", "toutiao");
            params.put("appId", getJy_AppId());
            params.put("channel", getJy_channelId());
            params.put("subChannel", getJy_subChannelId());
            params.put("platformAppId", toutiaoAppId);
            params.put("platformAppName", toutiaoAppName);

            try {
                // A blocking HTTP call on the caller's thread; a non-JSON reply or a missing
                // "status" or "msg" key throws and is only logged.
                String resultStr = ApiClient.getInstance().commonHttp(ApiConstants.getChannelByOtherPlatformUrl(), params);
                JSONObject result = new JSONObject(resultStr);
                String status = result.getString("status");
                String msg = result.getString("msg");
                // Only status "0" changes anything: its "msg" becomes the custom channel. Any
                // other status leaves the channel as it was.
                if (status.equals("0")) {
                    INFChannel.setCustomChannel(msg);
                }
            } catch (Exception e) {
                Log.e(TAG, "转换头条分包异常", e);
            }
        } else {
            Log.i(TAG, "无需转换头条分包渠道号");
        }
    }

    /**
     * Copies the AppLog device and user identifiers into otherChannelInfoJsonObject, where
     * setOtherChannelInfoJsonObject publishes them.
     */
    private void setTTOtherInfo() {
        if (!startToutiao) {
            return;
        }

        String ssid = AppLog.getSsid();
        String did = AppLog.getDid();
        String iid = AppLog.getIid();
        String aid = AppLog.getAid();
        String abSdkVersion = AppLog.getAbSdkVersion();
        String clientUdid = AppLog.getClientUdid();
        String openUdid = AppLog.getOpenUdid();
        String udid = AppLog.getUdid();

        String userId = AppLog.getUserID();
        String userUniqueId = AppLog.getUserUniqueID();

        try {
            // With org.json, putting a null value removes the key, so any identifier AppLog has
            // not produced is simply missing from the JSON.
            otherChannelInfoJsonObject.put("ssid", ssid);
            otherChannelInfoJsonObject.put("did", did);
            otherChannelInfoJsonObject.put("iid", iid);
            otherChannelInfoJsonObject.put("aid", aid);
            otherChannelInfoJsonObject.put("abSdkVersion", abSdkVersion);
            otherChannelInfoJsonObject.put("clientUdid", clientUdid);
            otherChannelInfoJsonObject.put("openUdid", openUdid);
            otherChannelInfoJsonObject.put("udid", udid);
            otherChannelInfoJsonObject.put("userId", userId);
            otherChannelInfoJsonObject.put("userUniqueId", userUniqueId);
            Log.i(TAG, "获取到的头条对账参数：" + otherChannelInfoJsonObject.toString());

        } catch (Exception e) {
            Log.e(TAG, "获取头条对账参数异常", e);
        }
    }

    /**
     * Wraps the caller's listener so that login, registration and logout results also reach the
     * enabled trackers.
     */
    @Override
    protected void loginChannel(final Activity activity, final IloginStateListener listener) {
        SdkApi.getInstance().login(activity, new ISdkApi.IJyLoginListener() {
            @Override
            public void onLoginSuc(String session, String userId) {
                // The caller receives the session as "sid" and an empty "userId"; the real userId
                // is used only for the tracker identities below.
                Map<String, String> data = new HashMap<>();
                data.put("sid", session);
                data.put("userId", "");

                //jylogin
                listener.onLoginSuc(data, null);

                //jy数据上传
                ApiClient.getInstance().sdkDataUpload(activity, new DataInfo(3, 10, "", activity.getPackageName()));

                if (startToutiao) {
                    Log.i(TAG, "头条登录事件");
                    GameReportHelper.onEventLogin("loginSucc", true);

                    // The account id replaces the default AppLog identity only when the server
                    // switch InitInfo.advUseAccountSwitch is on and userId is non-empty.
                    if (InitInfo.advUseAccountSwitch && !TextUtils.isEmpty(userId)) {
                        Log.i(TAG, "头条设置唯一标识：" + userId);
                        AppLog.setUserUniqueID(userId);
                    } else {
                        Log.i(TAG, "头条使用默认唯一标识");
                    }
                }

                if (startReYun) {
                    // Tracking always receives an id: the account id under the same condition as
                    // above, otherwise its own device id.
                    if (InitInfo.advUseAccountSwitch && !TextUtils.isEmpty(userId)) {
                        Log.i(TAG, "热云登录事件：" + userId);
                        Tracking.setLoginSuccessBusiness(userId);
                    } else {
                        Log.i(TAG, "热云登录事件：" + Tracking.getDeviceId());
                        Tracking.setLoginSuccessBusiness(Tracking.getDeviceId());
                    }
                }
            }

            @Override
            public void onLoginFailed(String errStr) {
                listener.onLoginFailed(errStr);
            }

            // Registration only reports to the trackers; the caller's listener gets no
            // registration callback.
            @Override
            public void onReg(String reg, String userId) {
                Log.d(TAG, "注册类型:" + reg + ",userId:" + userId);

                if (startKuaiShou) {
                    Log.i(TAG, "快手注册事件：" + reg);
                    TurboAgent.onRegister();
                }

                if (startToutiao) {
                    Log.i(TAG, "头条注册事件：" + reg);
                    GameReportHelper.onEventRegister("register", true);

                    // Registration sets the AppLog identity only when both
                    // advTTRegUseAccountSwitch and advUseAccountSwitch are on, which is stricter
                    // than the login path.
                    if (InitInfo.advTTRegUseAccountSwitch && InitInfo.advUseAccountSwitch && !TextUtils.isEmpty(userId)) {
                        Log.i(TAG, "头条设置唯一标识：" + userId);
                        AppLog.setUserUniqueID(userId);
                    } else {
                        Log.i(TAG, "头条使用默认唯一标识");
                    }
                }

                if (startReYun) {
                    if (InitInfo.advUseAccountSwitch && !TextUtils.isEmpty(userId)) {
                        Log.i(TAG, "热云注册事件：" + reg + ",userId:" + userId);
                        Tracking.setRegisterWithAccountID(userId);
                    } else {
                        Log.i(TAG, "热云注册事件：" + reg + ",deviceId:" + Tracking.getDeviceId());
                        Tracking.setRegisterWithAccountID(Tracking.getDeviceId());
                    }
                }
                switch (reg) {
                    case "游戏中心App":
                        break;
                    case "fast":
                        break;
                    case "phone":
                        break;
                    case "account":
                        break;
                }
            }

            // Forwards the logout, then resets the AppLog user identity with null so later events
            // are not tied to the previous account.
            @Override
            public void onLogout(boolean isClosedGameActivity) {
                listener.onLogout(isClosedGameActivity);

                if (startToutiao) {
                    Log.i(TAG, "头条登出事件，清除头条用户ID设置");
                    AppLog.setUserUniqueID(null);
                }
            }
        });
    }

    @Override
    protected void logoutChannel(Activity activity, boolean logoutExitGame) {
        SdkApi.getInstance().logout(activity, logoutExitGame);
    }

    /**
     * Data types 2 and 3 report role creation, and type 4 reports a level-up. Every type,
     * including any other value, is then passed to SdkApi.submitData.
     */
    @Override
    protected void submitChannelData(Activity activity, final JyUserExtraData data) {
        if (data.getDataType() == 2 || data.getDataType() == 3) {
            if (startToutiao) {
                Log.i(TAG, "头条创建角色事件");
                GameReportHelper.onEventCreateGameRole(data.getRoleName());

                // Besides the standard create-role event, AppLog gets a custom "roleInfo" event;
                // serverId is turned into a string by concatenating it with "".
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("roleName", data.getRoleName());//角色名称
                    jsonObject.put("roleId", data.getRoleId());//角色ID
                    jsonObject.put("serverId", data.getServerId() + "");//区服ID
                    jsonObject.put("serverName", data.getServerName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AppLog.onEventV3("roleInfo", jsonObject);
            }

            if (startKuaiShou) {
                Log.i(TAG, "快手创建角色事件");
                TurboAgent.onGameCreateRole(data.getRoleName());
            }
        } else if (data.getDataType() == 4) {
            if (startToutiao) {
                Log.i(TAG, "头条角色升级事件");
                GameReportHelper.onEventUpdateLevel(data.getRoleLevel());
            }

            if (startKuaiShou) {
                Log.i(TAG, "快手角色升级事件");
                TurboAgent.onGameUpgradeRole(data.getRoleLevel());
            }
        }

        if (startToutiao) {
            Log.i(TAG, "用户ID(2)：" + data.getJyUid());
        }

        SdkApi.getInstance().submitData(activity, data);
    }

    /**
     * Records the order with Tracking before payment starts. Tracker amounts are getTotalPrice()
     * divided by 100, so 600 is reported as 6.
     */
    @Override
    protected void payChannel(final Activity activity, final JyPayParams params, final IpayListener listener) {
        if (startReYun) {
            Log.i(TAG, "热云创建订单事件：" + params.getJyOrder().getMsg() + "," + (params.getTotalPrice() / 100));
            Tracking.setOrder(params.getJyOrder().getMsg(), "CNY", params.getTotalPrice() / 100);
        }

        SdkApi.getInstance().pay(activity, params, new ISdkApi.IJyPayListener() {
            @Override
            public void onPaySuc(String msg) {
                listener.onPaySuc(msg);
            }

            @Override
            public void onPayFail(String msg) {
                listener.onPayFail(msg);
            }

            // Payments that need a server check are polled instead of reported at once; the first
            // query runs 1500 ms later on mHandler.
            @Override
            public void onPayQuery(String orderId, String payType) {
                Message msg = new Message();
                msg.what = QUERY;
                msg.obj = new PayQuery(params, listener, orderId, payType);
                mHandler.sendMessageDelayed(msg, 1500);
            }
        });
    }

    /**
     * Always returns true, and the exit dialog is handed to SdkApi with the listener.
     */
    @Override
    protected boolean exitChannel(Activity activity, IDialogListener listener) {
        SdkApi.getInstance().exit(activity, listener);
        return true;
    }

    @Override
    public void onStart(Activity activity) {

    }

    /**
     * Resume and pause are forwarded to SdkApi and to the page-tracking calls of AppLog and
     * TurboAgent, when enabled.
     */
    @Override
    public void onResume(Activity activity) {
        Log.d("jy_sdk", "onResume");
        SdkApi.getInstance().onResume(activity);

        if (startToutiao) {
            Log.i(TAG, "头条onResume事件");
            AppLog.onResume(activity);
        }
        if (startKuaiShou) {
            Log.i(TAG, "快手onResume事件");
            TurboAgent.onPageResume(activity);
        }
    }

    @Override
    public void onPause(Activity activity) {
        Log.d("jy_sdk", "onPause");
        SdkApi.getInstance().onPause(activity);

        if (startToutiao) {
            Log.i(TAG, "头条onPause事件");
            AppLog.onPause(activity);
        }
        if (startKuaiShou) {
            Log.i(TAG, "快手onPause事件");
            TurboAgent.onPagePause(activity);
        }

    }

    @Override
    public void onStop(Activity activity) {

    }

    /**
     * The duration reported to Tracking is measured from class load, not from this activity's
     * creation; a class loaded 60000 ms earlier reports 60000.
     */
    @Override
    public void onDestroy(Activity activity) {
        Log.i(TAG, "onDestroy");
        long endTime = System.currentTimeMillis();
        long time = endTime - startTime;

        if (startReYun) {
            Log.i(TAG, "热云退出事件，耗时：" + time);
            Tracking.setAppDuration(time);
            Tracking.exitSdk();
        }
        SdkApi.getInstance().onDestroy(activity);
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onBackPressed(Activity activity) {

    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
    }

    /**
     * Logs the outcome without checking requestCode or grantResults, then calls initJYSDK, so
     * initialization goes ahead even when access is refused.
     */
    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            Log.i(TAG, "已经获得READ_PHONE_STATE成功，用户同意");
        } else {
            Log.w(TAG, "未获得READ_PHONE_STATE，用户不同意");
        }
        initJYSDK(activity);

    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {

    }


    @Override
    public void onAttachBaseContext(Application application, Context base) {
    }

    /**
     * Runs before any activity callback. It decides which trackers are enabled and saves the
     * Application, both of which initJYSDK relies on later.
     */
    @Override
    public void onCreate(Application application) {
        mApplication = application;

        checkIsOpenTouTiao(application);
        checkIsOpenKuaiShou(application);
        checkIsOpenReYun(application);
        SdkApi.getInstance().initInApplication(application);
    }

    @Override
    public void onConfigurationChanged(Application application, Configuration newConfig) {
    }

    @Override
    public void onTerminate(Application application) {
    }


    /**
     * Expects an APK entry named like "META-INF/jytoutiao_Game_ch1_1234"; splitting on "_" gives
     * four parts, and parts 1 to 3 become the app name, channel and app id.
     */
    private void checkIsOpenTouTiao(Application application) {
        String info = getMetaParam(application, "META-INF/jytoutiao");
        if(TextUtils.isEmpty(info)) {
            Log.i(TAG, "未开启头条SDK上报");
            startToutiao = false;
        } else {
            try {
                Log.i(TAG, "开启头条SDK上报:" + info);
                String[] infoArr = info.split("_");
                // String.split drops trailing empty parts, so an entry ending in "_" or holding
                // extra underscores fails this check and disables the tracker.
                if (infoArr.length != 4) {
                    Log.e(TAG, "开启头条SDK上报，但是参数错误：" + info);
                    startToutiao = false;
                    return;
                }
                toutiaoAppName = infoArr[1];
                toutiaoChannel = infoArr[2];
                toutiaoAppId = infoArr[3];
                Log.i(TAG, toutiaoAppName + "_" + toutiaoChannel + "_" + toutiaoAppId);
                startToutiao = true;

            } catch (Exception e) {
                e.printStackTrace();
                startToutiao = false;
            }
        }
    }

    /**
     * Uses the same four-part entry format as checkIsOpenTouTiao, with the "META-INF/jykuaishou"
     * prefix.
     */
    private void checkIsOpenKuaiShou(Application application) {
        String info = getMetaParam(application, "META-INF/jykuaishou");
        if(TextUtils.isEmpty(info))
        {
            Log.i(TAG, "未开启快手SDK上报");
            startKuaiShou = false;
        } else {
            try {
                Log.i(TAG, "开启快手SDK上报:" + info);
                String[] infoArr = info.split("_");
                if (infoArr.length != 4) {
                    Log.e(TAG, "开启快手SDK上报，但是参数错误：" + info);
                    startKuaiShou = false;
                    return;
                }
                kuaiShouAppName = infoArr[1];
                kuaiShouChannel = infoArr[2];
                kuaiShouAppId = infoArr[3];
                Log.i(TAG, kuaiShouAppName + "_" + kuaiShouChannel + "_" + kuaiShouAppId);
                startKuaiShou = true;

            } catch (Exception e) {
                e.printStackTrace();
                startKuaiShou = false;
            }
        }
    }


    /**
     * The key entry alone decides whether Tracking is enabled; a missing channel entry is replaced
     * by a default name, not treated as an error.
     */
    private void checkIsOpenReYun(Application application) {
        String channel = getMetaParam(application, "META-INF/jyrychannel");
        String key = getMetaParam(application, "META-INF/jyrykey");
        if(TextUtils.isEmpty(key))
        {
            Log.i(TAG, "未开启热云SDK上报");
            startReYun = false;
        } else {
            try {
                if(TextUtils.isEmpty(channel))
                {
                    Log.i(TAG, "热云打包没有渠道信息，使用默认");
                    // After the replace below, this default becomes the channel "_default_".
                    channel = "META-INF/jyrychannel__default_";
                }
                // Removes the prefix text, so "META-INF/jyrykey_abc" becomes the key "abc";
                // replace removes every occurrence, not just a leading one.
                String newKey = key.replace("META-INF/jyrykey_", "");
                String newChannel = channel.replace("META-INF/jyrychannel_", "");
                Log.i(TAG, "开启热云SDK上报，key信息：" + key + "，处理后："+newKey+ "，渠道信息：" + channel + "，处理后："+newChannel);
                reyunAppKey = newKey;
                reyunChannel = newChannel;
                startReYun = true;

            } catch (Exception e) {
                e.printStackTrace();
                startReYun = false;
            }
        }
    }

    //获取meta信息：返回apk中以key开头的最后一个条目名
    String getMetaParam(Context context, String key) {
        // Returns "" when no entry matches or the APK can't be read. Matching is by prefix, so a
        // key also matches longer entry names that begin with it.
        ApplicationInfo appinfo = context.getApplicationInfo();
        String sourceDir = appinfo.sourceDir;
        String ret = "";
        ZipFile zipfile = null;
        ZipEntry zipentry = null;

        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration e = zipfile.entries();
            while (e.hasMoreElements()) {
                zipentry = (ZipEntry) e.nextElement();
                String entryName = zipentry.getName();
                // 遇到包含../的条目时停止遍历
                if (entryName.contains("../")) {
                    break;
                }
                if (entryName.startsWith(key)) {
                    ret = entryName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The zip file is closed on both normal and exceptional exit; a failing close is only
            // logged.
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    /**
     * Starts AppLog once with the app id and channel parsed from the APK entry, then makes the
     * one-time channel mapping request.
     */
    private void initToutiao(Activity activity) {
        if (!startToutiao) {
            Log.i(TAG, "未开启头条SDK上报");
            return;
        }

        if (isInitToutiao) {
            Log.i(TAG, "已经初始化过头条，无需再次初始化");
            return;
        }

        Log.w(TAG, "头条初始化事件");
        InitConfig config = new InitConfig(toutiaoAppId, toutiaoChannel);

        config.setUriConfig(0);

        config.setEnablePlay(true);

        config.setAbEnable(true);

        config.setAutoStart(true);

        // The AppLog logger is attached only when ReleasePro.SHOW_LOG is set.
        if (ReleasePro.SHOW_LOG) {
            config.setLogger(((msg, t) -> {
                Log.i(TAG, msg, t);
            }));
        }

        AppLog.init(activity, config);

        isInitToutiao = true;


        // Runs after AppLog.init so that getChannelByTouTiao is called only from a started AppLog
        // setup.
        if (!setToutiaoChannelInfo) {
            setToutiaoChannelInfo = true;
            getChannelByTouTiao(activity);
        }
    }

    /**
     * Starts TurboAgent once with the parsed app id, name and channel.
     */
    private void initKuaiShou(Activity activity) {
        if (!startKuaiShou) {
            Log.i(TAG, "未开启快手SDK上报");
            return;
        }

        if (isInitKuaiShou) {
            Log.i(TAG, "已经初始化过快手，无需再次初始化");
            return;
        }

        Log.w(TAG, "快手初始化事件");
        // The two branches differ only in setEnableDebug, which follows ReleasePro.SHOW_LOG.
        if (ReleasePro.SHOW_LOG) {
            TurboAgent.init(TurboConfig.TurboConfigBuilder.create(activity)
                    .setAppId(kuaiShouAppId)
                    .setAppName(kuaiShouAppName)//该项可选
                    .setAppChannel(kuaiShouChannel)//该项可选
                    .setEnableDebug(true)
                    .build());
        } else {
            TurboAgent.init(TurboConfig.TurboConfigBuilder.create(activity)
                    .setAppId(kuaiShouAppId)
                    .setAppName(kuaiShouAppName)//该项可选
                    .setAppChannel(kuaiShouChannel)//该项可选
                    .setEnableDebug(false)
                    .build());
        }
        isInitKuaiShou = true;
    }

    /**
     * Starts Tracking once with the key and channel parsed from the APK entries, using the
     * Application context.
     */
    private void initReYun(Application application) {
        if (!startReYun) {
            Log.i(TAG, "未开启热云SDK上报");
            return;
        }

        if (isInitReYun) {
            Log.i(TAG, "已经初始化过热云，无需再次初始化");
            return;
        }

        Log.w(TAG, "热云初始化事件");
        InitParameters initParameters = new InitParameters();
        initParameters.appKey = reyunAppKey;
        initParameters.channelId = reyunChannel;
        Tracking.initWithKeyAndChannelId(application, initParameters);
        isInitReYun = true;
    }

    /**
     * Also printed in the initChannel startup log.
     */
    @Override
    protected String getChannelVersion() {
        return "3.1.1";
    }

    /**
     * Returns a new proxy object on each call; only its pause and resume hooks do anything, and
     * they report to AppLog and TurboAgent without calling SdkApi.
     */
    @Override
    public IwelcomeActivityProxy.IwelcomeActivityLifeCycle getProxy()
    {
        return new IwelcomeActivityProxy.IwelcomeActivityLifeCycle()
        {
            @Override
            public void welcomeActivityOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

            }

            @Override
            public void onBackPressed(Activity activity) {
            }

            @Override
            public void welcomeActivityOnConfigurationChanged(Activity activity, Configuration newConfiguration) {

            }

            @Override
            public void welcomeActivityOnCreate(Activity activity, ICommonCallBack callback) {
            }

            @Override
            public void welcomeActivityOnDestroy(Activity activity) {

            }

            @Override
            public void welcomeActivityOnNewIntent(Activity activity, Intent intent) {

            }

            @Override
            public void welcomeActivityOnPause(Activity activity) {
                if (startToutiao) {
                    Log.i(TAG, "头条onPause事件");
                    AppLog.onPause(activity);
                }
                if (startKuaiShou) {
                    Log.i(TAG, "快手onPause事件");
                    TurboAgent.onPagePause(activity);
                }
            }

            @Override
            public void welcomeActivityOnRequestPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

            }

            @Override
            public void welcomeActivityOnRestart(Activity activity) {

            }

            @Override
            public void welcomeActivityOnResume(Activity activity) {
                if (startToutiao) {
                    Log.i(TAG, "头条onResume事件");
                    AppLog.onResume(activity);
                }
                if (startKuaiShou) {
                    Log.i(TAG, "快手onResume事件");
                    TurboAgent.onPageResume(activity);
                }
            }

            @Override
            public void welcomeActivityOnStart(Activity activity) {
            }

            @Override
            public void welcomeActivityOnStop(Activity activity) {

            }

            @Override
            public void welcomeActivityOnWindowFocusChanged(Activity activity, boolean hasFocus) {
            }
        };
    }


    /**
     * Returns the package name from the ApplicationInfo, or "" if reading it throws.
     */
    public static String getPackName(Context ctx) {
        try {
            ApplicationInfo applicationInfo = ctx.getApplicationInfo();
            return applicationInfo.packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Null until appIdsUpdater has received ids.
     */
    public static String getOaid() {
        return oaid;
    }

    /**
     * The code stored by the two-argument setIsSupportOaid; it defaults to 0.
     */
    public static String getErrorCode() {
        return String.valueOf(errorCode);
    }

    public static boolean isSupportOaid() {
        return isSupportOaid;
    }

    public static void setIsSupportOaid(boolean isSupportOaid) {
        Jy.isSupportOaid = isSupportOaid;
    }

    /**
     * Records both the support flag and the error code; the one-argument form leaves the previous
     * code unchanged.
     */
    public static void setIsSupportOaid(boolean isSupportOaid, int ErrorCode) {
        Jy.isSupportOaid = isSupportOaid;
        Jy.errorCode = ErrorCode;
    }

    /**
     * Returns the stored oaid only while support is flagged; otherwise it logs the error code and
     * returns "".
     */
    public static String getRealOaid() {
        String realOaid = "";
        if (isSupportOaid()) {
            realOaid = getOaid();
            Log.i(TAG, "获取的oaid1:"+realOaid);
        } else {
            Log.i(TAG, "获取失败，ErrorCode: "+ getErrorCode());
        }
        return realOaid;
    }

    /**
     * Assigned in initChannel and passed to SdkApi.initSdk from initJYSDK.
     */
    private ISdkApi.IJyInitListener iJyInitListener;

    /**
     * Created with the no-argument Handler constructor, so messages run on the Looper of the
     * thread that built this object.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case QUERY:
                    final PayQuery payQuery = (PayQuery) msg.obj;
                    // The counter goes up before each query, so querySum equals the number of
                    // queries sent, including the current one.
                    payQuery.querySum++;
                    // Uses the static GameService.context, not an activity, because this callback
                    // can run after the paying activity has changed.
                    ApiClient.getInstance().sdkPayQuery(GameService.context, payQuery.orderId, new IApiCallBack() {
                        @Override
                        public void onFinish(JSONObject result) {
                            String status = result.optString("status");
                            // "PYM_SCS_00" reports success to the caller and then sends the
                            // purchase to each enabled tracker.
                            if ("PYM_SCS_00".equals(status)) {
                                payQuery.payListener.onPaySuc("");

                                if (startToutiao) {
                                    // A non-empty InitInfo.payTypeName overrides the payment type
                                    // from onPayQuery when InitInfo.payTypeSwitch is on.
                                    if (InitInfo.payTypeSwitch && !TextUtils.isEmpty(InitInfo.payTypeName)) {
                                        Log.i(TAG, "头条支付事件：成功，" + InitInfo.payTypeName);
                                        GameReportHelper.onEventPurchase(payQuery.params.getJyOrder().getMsg(), payQuery.params.getProductName(), payQuery.params.getProductId(), payQuery.params.getBuyNum(), InitInfo.payTypeName, "CNY", true, payQuery.params.getTotalPrice() / 100);
                                    } else {
                                        Log.i(TAG, "头条支付事件：成功，" + payQuery.payType);
                                        GameReportHelper.onEventPurchase(payQuery.params.getJyOrder().getMsg(), payQuery.params.getProductName(), payQuery.params.getProductId(), payQuery.params.getBuyNum(), payQuery.payType, "CNY", true, payQuery.params.getTotalPrice() / 100);
                                    }

                                }

                                if (startKuaiShou) {
                                    Log.i(TAG, "快手支付事件：成功");
                                    TurboAgent.onPay(payQuery.params.getTotalPrice() / 100);
                                    TurboAgent.onOrderPayed(payQuery.params.getTotalPrice() / 100);
                                }

                                if (startReYun) {
                                    if (InitInfo.payTypeSwitch && !TextUtils.isEmpty(InitInfo.payTypeName)) {
                                        Log.i(TAG, "热云支付事件：成功，orderId:" + payQuery.params.getJyOrder().getMsg() + "," + InitInfo.payTypeName);
                                        Tracking.setPayment(payQuery.params.getJyOrder().getMsg(), InitInfo.payTypeName, "CNY", payQuery.params.getTotalPrice() / 100);
                                    } else {
                                        Log.i(TAG, "热云支付事件：成功，orderId:" + payQuery.params.getJyOrder().getMsg() + "," + payQuery.payType);
                                        Tracking.setPayment(payQuery.params.getJyOrder().getMsg(), payQuery.payType, "CNY", payQuery.params.getTotalPrice() / 100);
                                    }
                                }

                            } else if ("PYM_SCS_01".equals(status)) {
                                // "PYM_SCS_01" ends polling with a failure; any status other than
                                // these three ends polling with no callback at all.
                                payQuery.payListener.onPayFail("");
                            } else if ("PYM_SCS_02".equals(status)) {
                                // "PYM_SCS_02" means poll again until the limit. With
                                // InitInfo.querySum 3, queries go out at about 1.5, 3 and 4.5
                                // seconds, and a third "PYM_SCS_02" reports failure.
                                if (payQuery.querySum >= InitInfo.querySum) {
                                    Log.w(TAG, "stop query querySum:" + payQuery.querySum);
                                    payQuery.payListener.onPayFail("");

                                } else {
                                    // A fresh Message is built because the Looper recycles the
                                    // handled one once handleMessage returns, and this callback
                                    // may run later.
                                    Message msg = new Message();
                                    msg.what = QUERY;
                                    msg.obj = payQuery;
                                    mHandler.sendMessageDelayed(msg, 1500);
                                }
                            }

                        }
                    });


                    break;
            }
        }
    };

    /**
     * Carries one payment's context across the delayed queries; the same instance is reposted, so
     * querySum builds up over retries.
     */
    class PayQuery {
        public JyPayParams params;
        public IpayListener payListener;
        public String orderId;
        public String payType;
        public int querySum;

        public PayQuery(JyPayParams params, IpayListener payListener, String orderId, String payType) {
            this.params = params;
            this.payListener = payListener;
            this.orderId = orderId;
            this.payType = payType;
        }
    }

    /**
     * Stores the ids received from MiitHelper in the static oaid, which getRealOaid later returns.
     */
    private MiitHelper.AppIdsUpdater appIdsUpdater = new MiitHelper.AppIdsUpdater() {
        @Override
        public void OnIdsAvalid(String ids) {
            Log.i("OnIdsAvalid回调: ", ids);
            oaid = ids;
        }
    };
}
