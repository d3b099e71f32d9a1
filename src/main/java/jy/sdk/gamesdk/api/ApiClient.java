/*
 * Builds and sends the SDK's signed HTTP requests for init, login, registration, password reset,
 * notices, role and event reporting, and builds the pay and buoy page URLs. Most request methods
 * start from the device and app fields of getBaseParam and add their own fields. They then sign a
 * fixed, ordered subset as "k=v&k=v||APP_KEY", hash it with MD5 and store the result under "sign".
 * The map then goes to the private callback doInThread, which posts it on a ThreadManager worker
 * and hands the parsed JSON, or an object holding only "msg" on failure, to the IApiCallBack. One
 * shared instance is reached through getInstance, and the methods keep no fields between calls;
 * only sdkNormalReg's two chained requests share one map and one builder.
 */
package jy.sdk.gamesdk.api;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import jy.sdk.common.api.HttpRequest;
import jy.sdk.common.utils.encode.MD5Provider;
import jy.sdk.common.utils.encode.UrlEncoder;
import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.INFChannel;
import jy.sdk.common.utils.misc.ManifestUtil;
import jy.sdk.common.utils.misc.NetWorkUtils;
import jy.sdk.common.utils.misc.PhoneInfo;
import jy.sdk.common.utils.misc.ThreadManager;
import jy.sdk.common.utils.misc.UIUtil;
import jy.sdk.gamesdk.GameService;
import jy.sdk.gamesdk.Global;
import jy.sdk.gamesdk.entity.DataInfo;
import jy.sdk.gamesdk.entity.InitInfo;
import jy.sdk.shell.proxy.JyPayParams;
import jy.sdk.shell.proxy.JyUserExtraData;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {


    /**
     * Private so that getInstance is the only way to obtain an ApiClient.
     */
    private ApiClient() {
    }


    /**
     * Double-checked locking. The unlocked first check skips the lock once the instance exists,
     * and the second check inside the lock stops two threads that both saw null from each creating
     * one. This relies on the instance field being volatile.
     */
    public static ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null)
                    instance = new ApiClient();
            }
        }
        return instance;
    }


    /**
     * Returns a new map on each call, so callers may add or overwrite keys without affecting other
     * requests. Device values come from PhoneInfo, both through getInstance(context) fields and
     * its static oaid, vaid, aaid, brand and model, and from INFChannel. The fixed values for
     * platformType, version, type, ip and ext are written here and repeated as literals in
     * sdkGetOrderUrl and sdkGetBuoyCenterUrl, so changing one means changing both.
     */
    public Map<String, String> getBaseParam(Context context) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("mac", PhoneInfo.getInstance(context).mac);
        // A null local address gives an empty string instead of a NullPointerException. The lookup
        // is called twice, once for the check and once for the value.
        paramMap.put("innerIP", NetWorkUtils.getLocalInetAddress() == null ? "" : NetWorkUtils.getLocalInetAddress().getHostAddress());
        paramMap.put("ip", "");
        paramMap.put("platformType", "2");
        paramMap.put("version", "3.1.1");
        paramMap.put("imei", PhoneInfo.getInstance(context).IMEI);
        paramMap.put("type", "4");
        paramMap.put("appId", Global.APP_ID);
        paramMap.put("oaid", PhoneInfo.oaid);
        paramMap.put("vaid", PhoneInfo.vaid);
        paramMap.put("aaid", PhoneInfo.aaid);
        paramMap.put("channel", INFChannel.getChannel(context));
        paramMap.put("otherSubServerInfo", INFChannel.getOtherSubServerInfo());
        paramMap.put("ext", "");
        paramMap.put("uuid", PhoneInfo.getInstance(context).uuidstr);
        paramMap.put("device_uuid", PhoneInfo.getInstance(context).device_UUID);
        paramMap.put("android_id", PhoneInfo.getInstance(context).android_Id);
        paramMap.put("brand", PhoneInfo.brand);
        paramMap.put("model", PhoneInfo.model);
        paramMap.put("androidLevel", PhoneInfo.getInstance(context).androidLevel + "");
        paramMap.put("androidVersion", PhoneInfo.getInstance(context).androidVersion);
        paramMap.put("otherInfo", INFChannel.getOtherInfo(context));
        return paramMap;
    }


    /**
     * Adds the package name, app token and the manifest's version code and version name to the
     * base map. The sign covers appId, type, packageName, appToken, version, ip, mac and imei in
     * that order. For example, with type 4 and version 3.1.1 the hashed string starts
     * "appId=<id>&type=4&packageName=<pkg>&appToken=<token>&version=3.1.1&" and ends
     * "imei=<imei>||<APP_KEY>".
     */
    public void sdkInit(final Context activity, String appToken, final IApiCallBack apiCallBack) {
        final Map<String, String> paramMap = getBaseParam(activity);
        FLogger.i("jy_sdk", "oaid:" + paramMap.get("oaid"));

        // 签名
        paramMap.put("packageName", activity.getPackageName());
        paramMap.put("otherInfo", INFChannel.getOtherInfo(activity));
        paramMap.put("appToken", appToken);
        paramMap.put("versionCode", ManifestUtil.getVersionCode(activity) + "");
        paramMap.put("gameVersion", ManifestUtil.getVersionName(activity));
        StringBuilder sb = new StringBuilder();
        sb.append("appId=" + paramMap.get("appId")).append("&");
        sb.append("type=" + paramMap.get("type")).append("&");
        sb.append("packageName=" + paramMap.get("packageName")).append("&");
        sb.append("appToken=" + paramMap.get("appToken")).append("&");
        sb.append("version=" + paramMap.get("version")).append("&");
        sb.append("ip=" + paramMap.get("ip")).append("&");
        sb.append("mac=" + paramMap.get("mac")).append("&");
        sb.append("imei=" + paramMap.get("imei"));
        // Each signature string ends with "||" and the app key, which is never put into paramMap
        // itself. Changing any key name, value, order or separator in these builders changes the
        // MD5.
        sb.append("||").append(Global.APP_KEY);

        String sign = MD5Provider.md5string(sb.toString());
        paramMap.put("sign", sign);

        doInThread(activity, ApiConstants.getInitUrl(), paramMap, apiCallBack);
    }

    /**
     * Sends the number as "mobile", the code passed in password as "vcode", and an empty
     * "password". All three are signed along with ext and channel, which the init signature leaves
     * out.
     */
    public void sdkPhoneLogin(final Activity activity, String account, String password, final IApiCallBack apiCallBack) {
        final Map<String, String> paramMap = getBaseParam(activity);

        // 签名
        paramMap.put("mobile", account);
        paramMap.put("vcode", password);
        paramMap.put("password", "");

        StringBuilder sb = new StringBuilder();
        sb.append("appId=" + paramMap.get("appId")).append("&");
        sb.append("type=" + paramMap.get("type")).append("&");
        sb.append("mobile=" + account).append("&");
        sb.append("vcode=" + password).append("&");
        sb.append("password=" + "").append("&");
        sb.append("ext=" + paramMap.get("ext")).append("&");
        sb.append("version=" + paramMap.get("version")).append("&");
        sb.append("ip=" + paramMap.get("ip")).append("&");
        sb.append("mac=" + paramMap.get("mac")).append("&");
        sb.append("imei=" + paramMap.get("imei")).append("&");
        sb.append("channel=" + paramMap.get("channel"));
        sb.append("||").append(Global.APP_KEY);
        String sign = MD5Provider.md5string(sb.toString());
        paramMap.put("sign", sign);

        doInThread(activity, ApiConstants.getPhoneLogin(), paramMap, apiCallBack);
    }

    /**
     * 自动登录获取上次登录过的游戏
     */
    public void sdkGetLastGame(final Context activity, String userList, final IApiCallBack apiCallBack){
        // The userList string is sent and signed exactly as given. This signature skips type, ext
        // and ip, unlike the login requests.
        final Map<String, String> paramMap = getBaseParam(activity);

        paramMap.put("userList", userList);

        StringBuilder sb = new StringBuilder();
        sb.append("appId=" + paramMap.get("appId")).append("&");
        sb.append("userList=" + userList).append("&");
        sb.append("version=" + paramMap.get("version")).append("&");
        sb.append("mac=" + paramMap.get("mac")).append("&");
        sb.append("imei=" + paramMap.get("imei")).append("&");
        sb.append("channel=" + paramMap.get("channel"));
        sb.append("||").append(Global.APP_KEY);

        String sign = MD5Provider.md5string(sb.toString());
        paramMap.put("sign", sign);
        doInThread(activity, ApiConstants.getLastGame(), paramMap, apiCallBack);
    }

    /**
     * 自动登录
     */
    public void sdkAutoLogin(final Activity activity, String sid, final IApiCallBack apiCallBack) {
        // The sid goes out under the key "token". The signature has the phone-login layout, with
        // token in place of mobile, vcode and password.
        final Map<String, String> paramMap = getBaseParam(activity);

        paramMap.put("token", sid);

        StringBuilder sb = new StringBuilder();
        sb.append("appId=" + paramMap.get("appId")).append("&");
        sb.append("type=" + paramMap.get("type")).append("&");
        sb.append("token=" + sid).append("&");
        sb.append("ext=" + paramMap.get("ext")).append("&");
        sb.append("version=" + paramMap.get("version")).append("&");
        sb.append("ip=" + paramMap.get("ip")).append("&");
        sb.append("mac=" + paramMap.get("mac")).append("&");
        sb.append("imei=" + paramMap.get("imei")).append("&");
        sb.append("channel=" + paramMap.get("channel"));
        sb.append("||").append(Global.APP_KEY);

        String sign = MD5Provider.md5string(sb.toString());
        paramMap.put("sign", sign);
        doInThread(activity, ApiConstants.getAutoLogin(), paramMap, apiCallBack);
    }


    /**
     * 记录公告和广告的阅读信息
     */
    public void sdkNoticeRecord(final Context context, int pushType, int noticeId, final IApiCallBack apiCallBack) {
        // push_type and notice_id come from the int arguments, and action_type is fixed at "2".
        // This signature puts channel second and ends with imei, an order different from the login
        // methods.
        final Map<String, String> paramMap = getBaseParam(context);
        paramMap.put("push_type", pushType + "");
        paramMap.put("notice_id", noticeId + "");
        paramMap.put("action_type", "2");

        StringBuilder sb = new StringBuilder();
        sb.append("appId=" + paramMap.get("appId")).append("&");
        sb.append("channel=" + paramMap.get("channel")).append("&");
        sb.append("push_type=" + paramMap.get("push_type")).append("&");
        sb.append("notice_id=" + paramMap.get("notice_id")).append("&");
        sb.append("action_type=" + paramMap.get("action_type")).append("&");
        sb.append("imei=" + paramMap.get("imei"));
        sb.append("||").append(Global.APP_KEY);

        String sign = MD5Provider.md5string(sb.toString());
        paramMap.put("sign", sign);
        doInThread(context, ApiConstants.getNoticeRecord(), paramMap, apiCallBack);
    }


    /**
     * The sid is sent and signed between type and version. The response reaches the callback
     * unchanged.
     */
    public void sdkRealName(final Activity activity, String sid, final IApiCallBack apiCallBack) {
        final Map<String, String> paramMap = getBaseParam(activity);
        paramMap.put("sid", sid);

        StringBuilder sb = new StringBuilder();
        sb.append("appId=" + paramMap.get("appId")).append("&");
        sb.append("type=" + paramMap.get("type")).append("&");
        sb.append("sid=" + paramMap.get("sid")).append("&");
        sb.append("version=" + paramMap.get("version")).append("&");
        sb.append("ip=" + paramMap.get("ip")).append("&");
        sb.append("mac=" + paramMap.get("mac")).append("&");
        sb.append("imei=" + paramMap.get("imei")).append("&");
        sb.append("channel=" + paramMap.get("channel"));
        sb.append("||").append(Global.APP_KEY);

        String sign = MD5Provider.md5string(sb.toString());
        paramMap.put("sign", sign);
        doInThread(activity, ApiConstants.getShouldRealName(), paramMap, apiCallBack);
    }


    /**
     * Quick registration adds FastType "1". The signature covers only appId, FastType, version,
     * mac, imei and channel, in that order.
     */
    public void sdkFastReg(final Activity activity, final IApiCallBack apiCallBack) {
        final Map<String, String> paramMap = getBaseParam(activity);

        paramMap.put("FastType", "1");
        final StringBuilder sb = new StringBuilder();
        sb.append("appId=" + paramMap.get("appId")).append("&");
        sb.append("FastType=" + "1").append("&");
        sb.append("version=" + paramMap.get("version")).append("&");
        sb.append("mac=" + paramMap.get("mac")).append("&");
        sb.append("imei=" + paramMap.get("imei")).append("&");
        sb.append("channel=" + paramMap.get("channel"));
        sb.append("||").append(Global.APP_KEY);

        String sign = MD5Provider.md5string(sb.toString());
        paramMap.put("sign", sign);
        doInThread(activity, ApiConstants.getFastRegAndLogin(), paramMap, apiCallBack);

    }


    /**
     * Signs only the base fields, using the same layout as normal login but without account and
     * password, and posts to the uid endpoint.
     */
    public void sdkNormalRegUid(final Activity activity, final IApiCallBack apiCallBack) {
        final Map<String, String> paramMap = getBaseParam(activity);
        final StringBuilder sb = new StringBuilder();
        sb.append("appId=" + paramMap.get("appId")).append("&");
        sb.append("type=" + paramMap.get("type")).append("&");
        sb.append("ext=" + paramMap.get("ext")).append("&");
        sb.append("version=" + paramMap.get("version")).append("&");
        sb.append("ip=" + paramMap.get("ip")).append("&");
        sb.append("mac=" + paramMap.get("mac")).append("&");
        sb.append("imei=" + paramMap.get("imei")).append("&");
        sb.append("channel=" + paramMap.get("channel"));
        sb.append("||").append(Global.APP_KEY);
        String sign = MD5Provider.md5string(sb.toString());
        paramMap.put("sign", sign);
        doInThread(activity, ApiConstants.getNormalRegUid(), paramMap, new IApiCallBack() {
            @Override
            public void onFinish(final JSONObject jsonObject) {
            }
        });
    }


    /**
     * Registration takes two requests. The first posts to the uid endpoint, signed over the base
     * fields. The anonymous callback, running on a worker thread, then either reports failure or
     * adds uid, newAccount and password to the same map. On success it clears and refills the same
     * builder, re-signs, and posts to the registration endpoint with the caller's callback. The
     * second put of "sign" overwrites the first.
     */
    public void sdkNormalReg(final Activity activity, final String userName, final String password, final IApiCallBack apiCallBack) {
        final Map<String, String> paramMap = getBaseParam(activity);
        final StringBuilder sb = new StringBuilder();

        sb.append("appId=" + paramMap.get("appId")).append("&");
        sb.append("type=" + paramMap.get("type")).append("&");
        sb.append("ext=" + paramMap.get("ext")).append("&");
        sb.append("version=" + paramMap.get("version")).append("&");
        sb.append("ip=" + paramMap.get("ip")).append("&");
        sb.append("mac=" + paramMap.get("mac")).append("&");
        sb.append("imei=" + paramMap.get("imei")).append("&");
        sb.append("channel=" + paramMap.get("channel"));
        sb.append("||").append(Global.APP_KEY);

        String sign = MD5Provider.md5string(sb.toString());
        paramMap.put("sign", sign);
        doInThread(activity, ApiConstants.getNormalRegUid(), paramMap, new IApiCallBack() {
            @Override
            public void onFinish(final JSONObject jsonObject) {
                // Ends here when uid is empty or missing. This includes the "msg"-only object that
                // doInThread builds on a network or parse failure, because optString then returns
                // "". The caller gets a new object holding only a failure "msg".
                if (TextUtils.isEmpty(jsonObject.optString("uid"))) {
                    JSONObject failResult = new JSONObject();
                    try {
                        failResult.put("msg", "生成uid失败~");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    apiCallBack.onFinish(failResult);
                } else {
                    paramMap.put("uid", jsonObject.optString("uid"));
                    paramMap.put("newAccount", userName);
                    paramMap.put("password", password);
                    // The builder still holds the first request's signature string, so it must be
                    // emptied before the second one is built.
                    sb.delete(0, sb.length());
                    sb.append("appId=" + paramMap.get("appId")).append("&");
                    sb.append("type=" + paramMap.get("type")).append("&");
                    sb.append("uid=" + paramMap.get("uid")).append("&");
                    sb.append("password=" + paramMap.get("password")).append("&");
                    sb.append("newAccount=" + paramMap.get("newAccount")).append("&");
                    sb.append("ext=" + paramMap.get("ext")).append("&");
                    sb.append("version=" + paramMap.get("version")).append("&");
                    sb.append("ip=" + paramMap.get("ip")).append("&");
                    sb.append("mac=" + paramMap.get("mac")).append("&");
                    sb.append("imei=" + paramMap.get("imei")).append("&");
                    sb.append("channel=" + paramMap.get("channel"));
                    sb.append("||").append(Global.APP_KEY);

                    String sign = MD5Provider.md5string(sb.toString());
                    paramMap.put("sign", sign);
                    // Runs inside the first request's worker task and queues a second task on
                    // ThreadManager, so the caller's callback fires from that second task.
                    doInThread(activity, ApiConstants.getNormalReg(), paramMap, apiCallBack);
                }
            }
        });
    }


    /**
     * The mobile, vcode and new password are each put into the map and also signed, in that order,
     * between type and ext.
     */
    public void sdkFindPassReset(final Activity activity, String newAccount, String verifyCode, String newPass, final IApiCallBack apiCallBack) {
        final Map<String, String> paramMap = getBaseParam(activity);

        paramMap.put("mobile", newAccount);
        paramMap.put("vcode", verifyCode);
        paramMap.put("password", newPass);

        final StringBuilder sb = new StringBuilder();
        sb.append("appId=" + paramMap.get("appId")).append("&");
        sb.append("type=" + paramMap.get("type")).append("&");

        sb.append("mobile=" + newAccount).append("&");
        sb.append("vcode=" + verifyCode).append("&");
        sb.append("password=" + newPass).append("&");

        sb.append("ext=" + paramMap.get("ext")).append("&");
        sb.append("version=" + paramMap.get("version")).append("&");
        sb.append("ip=" + paramMap.get("ip")).append("&");
        sb.append("mac=" + paramMap.get("mac")).append("&");
        sb.append("imei=" + paramMap.get("imei")).append("&");
        sb.append("channel=" + paramMap.get("channel"));
        sb.append("||").append(Global.APP_KEY);
        String sign = MD5Provider.md5string(sb.toString());
        paramMap.put("sign", sign);
        doInThread(activity, ApiConstants.getFindPassReset(), paramMap, apiCallBack);
    }


    /**
     * codeType is fixed at "2" and signed. The field layout matches sdkFindPassReset, with
     * codeType where password would be.
     */
    public void sdkFindPassCheckVerify(final Activity activity, String phoneNumber, String verifyCode, final IApiCallBack apiCallBack) {
        final Map<String, String> paramMap = getBaseParam(activity);

        paramMap.put("mobile", phoneNumber);
        paramMap.put("vcode", verifyCode);
        paramMap.put("codeType", "2");

        final StringBuilder sb = new StringBuilder();
        sb.append("appId=" + paramMap.get("appId")).append("&");
        sb.append("type=" + paramMap.get("type")).append("&");

        sb.append("mobile=" + phoneNumber).append("&");
        sb.append("vcode=" + verifyCode).append("&");
        sb.append("codeType=" + "2").append("&");

        sb.append("ext=" + paramMap.get("ext")).append("&");
        sb.append("version=" + paramMap.get("version")).append("&");
        sb.append("ip=" + paramMap.get("ip")).append("&");
        sb.append("mac=" + paramMap.get("mac")).append("&");
        sb.append("imei=" + paramMap.get("imei")).append("&");
        sb.append("channel=" + paramMap.get("channel"));
        sb.append("||").append(Global.APP_KEY);
        String sign = MD5Provider.md5string(sb.toString());
        paramMap.put("sign", sign);
        doInThread(activity, ApiConstants.getFindPassCheck(), paramMap, apiCallBack);
    }


    /**
     * The account and password are sent under "account" and "password" and signed in that order,
     * right after type.
     */
    public void sdkNormalLogin(final Activity activity, String userName, String password, final IApiCallBack apiCallBack) {
        final Map<String, String> paramMap = getBaseParam(activity);

        paramMap.put("account", userName);
        paramMap.put("password", password);
        final StringBuilder sb = new StringBuilder();

        sb.append("appId=" + paramMap.get("appId")).append("&");
        sb.append("type=" + paramMap.get("type")).append("&");

        sb.append("account=" + userName).append("&");
        sb.append("password=" + password).append("&");

        sb.append("ext=" + paramMap.get("ext")).append("&");
        sb.append("version=" + paramMap.get("version")).append("&");
        sb.append("ip=" + paramMap.get("ip")).append("&");
        sb.append("mac=" + paramMap.get("mac")).append("&");
        sb.append("imei=" + paramMap.get("imei")).append("&");
        sb.append("channel=" + paramMap.get("channel"));
        sb.append("||").append(Global.APP_KEY);
        String sign = MD5Provider.md5string(sb.toString());
        paramMap.put("sign", sign);
        doInThread(activity, ApiConstants.getNormalLogin(), paramMap, apiCallBack);
    }



    /**
     * Pass-through to the asynchronous worker. The caller must already have built and signed
     * paramMap, because nothing is added here.
     */
    public void commonHttp(Activity activity, String url, Map<String, String> paramMap, IApiCallBack apiCallBack) {
        doInThread(activity, url, paramMap, apiCallBack);
    }

    /**
     * Blocking variant. It returns the raw response string, the sentinel "initCheck" on timeout,
     * or "-1" if the task could not be submitted. Calling it on the UI thread blocks that thread
     * for up to the full timeout.
     */
    public String commonHttp(String url, Map<String, String> paramMap) {
        return doInThread(url, paramMap);
    }


    /**
     * The request and the callback both run on a ThreadManager worker, not the main thread, so a
     * callback that touches views must switch threads itself. A null callback still sends the
     * request but drops the response.
     */
    private void doInThread(final Context context, final String url, final Map<String, String> paramMap, final IApiCallBack apiCallBack) {
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String res = HttpRequest.post(url, paramMap);
                if (apiCallBack != null) {
                    JSONObject jsonObject = null;
                    try {
                        // The response is trimmed before parsing. Any exception here, whether from
                        // parsing or from a null response, moves control into the fallback below.
                        jsonObject = new JSONObject(res.trim());
                    } catch (Exception e) {
                        try {
                            jsonObject = new JSONObject();
                            // A response starting with "httpCode" is taken as HttpRequest's
                            // failure text and appended to the network message. Any other text
                            // that is not JSON becomes "server form error".
                            if (res.startsWith("httpCode")) {
                                jsonObject.put("msg", "检查到网络不畅 " + res);
                                // Shows a toast only when the context is an Activity. Application
                                // contexts, such as the one sdkDataUpload passes, get the msg
                                // object without a toast.
                                if (context instanceof Activity) {
                                    UIUtil.toastOnMain((Activity) context, "检查到网络不畅 " + res);
                                }
                            } else {
                                jsonObject.put("msg", "server form error");
                                if (context instanceof Activity) {
                                    UIUtil.toastOnMain((Activity) context, "server form error");
                                }
                            }
                            // The return keeps onFinish below from running a second time, so the
                            // callback fires once per request. If building the fallback throws,
                            // control falls through, and onFinish gets the partly filled object.
                            apiCallBack.onFinish(jsonObject);
                            return;
                        } catch (Exception ef) {
                            ef.printStackTrace();
                        }
                        e.printStackTrace();
                    }

                    apiCallBack.onFinish(jsonObject);
                }

            }
        });
    }

    /**
     * result is a one-element array so the worker's Runnable can write into it, and it starts at
     * the sentinel "initCheck". The calling thread spins, comparing against the sentinel, until
     * the value changes or HTTP_TIMEOUT_SEC seconds pass. If HTTP_TIMEOUT_SEC were 10, the loop
     * would give up once more than 10000 ms had elapsed and return "initCheck" itself.
     */
    private String doInThread(final String url, final Map<String, String> paramMap) {
        final String[] result = {"initCheck"};

        try {
            FLogger.i("jy_sdk", "开始请求：" + url);
            ThreadManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    String res = HttpRequest.post(url, paramMap);
                    result[0] = res;
                }
            });
        } catch (Exception e) {
            result[0] = "-1";
            Log.e("jy_sdk", "请求异常" + url, e);
        }
        long startTime = System.currentTimeMillis();

        // 等待请求结果或超时
        FLogger.i("jy_sdk", "开始请求，进入等待：" + url);
        while (true) {
            // Both exits only log and break. A caller tells a timeout from an answer only by
            // checking whether the returned string is still "initCheck".
            if (!result[0].equals("initCheck")) {
                FLogger.i("jy_sdk", "请求成功1:" + url);
                break;
            }
            if ((System.currentTimeMillis() - startTime) > InitInfo.HTTP_TIMEOUT_SEC * 1000) {
                FLogger.i("jy_sdk", "请求成功2:" + url);
                break;
            }
        }
        return result[0];
    }


    /**
     * The Vtype picks the verification-code endpoint. param[0] must hold the phone number, so a
     * call with no varargs throws ArrayIndexOutOfBoundsException. The number is put into the map
     * as "mobile" and signed between type and ext.
     */
    public void sdkGetVerify(final Activity activity, Vtype type, final IApiCallBack apiCallBack, String... param) {

        String url = "";
        switch (type) {
            case PHONE_LOGIN:
                url = ApiConstants.getPhoneLoginVerifyCode();
                break;
            case RESET_PASS:
                url = ApiConstants.getResetPassVerifyCode();
                break;
            default:
                break;
        }
        String phoneNumber = param[0];
        final Map<String, String> paramMap = getBaseParam(activity);

        paramMap.put("mobile", phoneNumber);
        final StringBuilder sb = new StringBuilder();
        sb.append("appId=" + paramMap.get("appId")).append("&");
        sb.append("type=" + paramMap.get("type")).append("&");

        sb.append("mobile=" + phoneNumber).append("&");

        sb.append("ext=" + paramMap.get("ext")).append("&");
        sb.append("version=" + paramMap.get("version")).append("&");
        sb.append("ip=" + paramMap.get("ip")).append("&");
        sb.append("mac=" + paramMap.get("mac")).append("&");
        sb.append("imei=" + paramMap.get("imei")).append("&");
        sb.append("channel=" + paramMap.get("channel"));
        sb.append("||").append(Global.APP_KEY);
        String sign = MD5Provider.md5string(sb.toString());
        paramMap.put("sign", sign);
        doInThread(activity, url, paramMap, apiCallBack);
    }


    /**
     * The signature covers appId, channel, mac, ip and imei, in that order. The base map is
     * otherwise sent unchanged.
     */
    public void sdkExit(final Context activity,final IApiCallBack apiCallBack) {
        final Map<String, String> paramMap = getBaseParam(activity);

        final StringBuilder sb = new StringBuilder();
        sb.append("appId=" + paramMap.get("appId")).append("&");
        sb.append("channel=" + paramMap.get("channel")).append("&");
        sb.append("mac=" + paramMap.get("mac")).append("&");
        sb.append("ip=" + paramMap.get("ip")).append("&");
        sb.append("imei=" + paramMap.get("imei"));
        sb.append("||").append(Global.APP_KEY);

        String sign = MD5Provider.md5string(sb.toString());
        paramMap.put("sign", sign);
        doInThread(activity, ApiConstants.getExitAd(), paramMap, apiCallBack);
    }


    /**
     * Builds a GET URL for the pay page but does not send it. Only goodsName is URL-encoded, and
     * every other value is appended as is. GameService.currentUser must be non-null because its
     * sid fills uid. The literal type, version, ip and platformType values mirror getBaseParam.
     */
    public String sdkGetOrderUrl(final Activity activity, JyPayParams payParams) {
        String price = payParams.getTotalPrice() + "";
        // cpOrderId comes from the message of the JyOrder attached to payParams, not from a
        // separate order-id getter.
        String orderId = payParams.getJyOrder().getMsg();
        String productName = payParams.getProductName();

        StringBuffer sb = new StringBuffer();
        sb.append(ApiConstants.getPayUrl() + "?");
        sb.append("appId=" + Global.APP_ID).append("&");
        sb.append("channel=" + INFChannel.getChannel(activity)).append("&");
        sb.append("price=" + price).append("&");
        sb.append("cpOrderId=" + orderId).append("&");
        sb.append("goodsName=" + UrlEncoder.getInstance().encode(productName)).append("&");
        sb.append("uid=" + GameService.currentUser.getSid()).append("&");
        sb.append("serverId=" + payParams.getServerId()).append("&");
        sb.append("roleId=" + payParams.getRoleId()).append("&");
        sb.append("type=" + "4").append("&");
        sb.append("version=" + "3.1.1").append("&");
        sb.append("ip=" + "").append("&");
        sb.append("mac=" + PhoneInfo.getInstance(activity).mac).append("&");
        sb.append("imei=" + PhoneInfo.getInstance(activity).IMEI).append("&");
        sb.append("otherInfo=" + INFChannel.getOtherInfo(activity)).append("&");
        sb.append("platformType=" + "2");
        return sb.toString();
    }


    /**
     * The signature covers appId, channel, platformType, imei, type and token, in the same order
     * as the URL. otherInfo appears in the URL but is left out of the signed string.
     * GameService.currentUser must be non-null because its sid is read twice, once for token and
     * once for the signature.
     */
    public String sdkGetBuoyCenterUrl(final Activity activity, int indexType, String ext) {
        StringBuffer sb = new StringBuffer();
        sb.append(ApiConstants.getBuoyUrl() + "?");

        sb.append("appId=" + Global.APP_ID).append("&");
        sb.append("channel=" + INFChannel.getChannel(activity)).append("&");
        sb.append("platformType=" + "2").append("&");
        sb.append("imei=" + PhoneInfo.getInstance(activity).IMEI).append("&");
        sb.append("type=" + "4").append("&");
        sb.append("token=" + GameService.currentUser.getSid()).append("&");
        sb.append("otherInfo=" + INFChannel.getOtherInfo(activity)).append("&");

        //按相同顺序拼接签名串
        StringBuilder signSb = new StringBuilder();
        signSb.append("appId=" + Global.APP_ID).append("&");
        signSb.append("channel=" + INFChannel.getChannel(activity)).append("&");
        signSb.append("platformType=" + "2").append("&");
        signSb.append("imei=" + PhoneInfo.getInstance(activity).IMEI).append("&");
        signSb.append("type=" + "4").append("&");
        signSb.append("token=" + GameService.currentUser.getSid());
        signSb.append("||").append(Global.APP_KEY);
        String sign = MD5Provider.md5string(signSb.toString());

        // sign is placed after otherInfo and before indexType, ext and the device fields, none of
        // which are signed. Only ext is URL-encoded. The trailing version has no "&" after it, so
        // it ends the URL.
        sb.append("sign=").append(sign).append("&");

        sb.append("indexType=").append(indexType).append("&");

        sb.append("ext=").append(UrlEncoder.getInstance().encode(ext)).append("&");

        sb.append("mac=" + PhoneInfo.getInstance(activity).mac).append("&");
        sb.append("uuid=" + PhoneInfo.getInstance(activity).uuidstr).append("&");
        sb.append("device_uuid=" + PhoneInfo.getInstance(activity).device_UUID).append("&");
        sb.append("android_id=" + PhoneInfo.getInstance(activity).android_Id).append("&");
        sb.append("brand=" + PhoneInfo.brand).append("&");
        sb.append("model=" + PhoneInfo.model).append("&");
        sb.append("androidLevel=" + PhoneInfo.getInstance(activity).androidLevel).append("&");
        sb.append("androidVersion=" + PhoneInfo.getInstance(activity).androidVersion).append("&");

        sb.append("version=" + "3.1.1");
        return sb.toString();
    }


    /**
     * out_trade_no carries jyOrderId, and pay_type is sent empty. The signed string is therefore
     * "appId=<id>&out_trade_no=<order>&pay_type=||<APP_KEY>".
     */
    public void sdkPayQuery(Context context, String jyOrderId, final IApiCallBack apiCallBack) {
        final Map<String, String> paramMap = getBaseParam(context);
        paramMap.put("out_trade_no", jyOrderId);
        paramMap.put("pay_type", "");
        final StringBuilder sb = new StringBuilder();
        sb.append("appId=" + Global.APP_ID).append("&");
        sb.append("out_trade_no=" + jyOrderId).append("&");
        sb.append("pay_type=" + "");
        sb.append("||").append(Global.APP_KEY);
        String sign = MD5Provider.md5string(sb.toString());
        paramMap.put("sign", sign);
        doInThread(context, ApiConstants.getPayQuery(), paramMap, apiCallBack);
    }


    /**
     * userId comes from getJyUid. zoneId and roleLevel become strings by concatenation. appId is
     * re-put with the same global value, and ext is reset to "". The signature reads the params
     * getters directly rather than the map.
     */
    public void sdkRecordRoleInfo(final Context activity, JyUserExtraData params, final IApiCallBack apiCallBack) {
        final Map<String, String> paramMap = getBaseParam(activity);
        paramMap.put("userId", params.getJyUid());
        paramMap.put("appId", Global.APP_ID);
        paramMap.put("roleId", params.getRoleId());
        paramMap.put("roleName", params.getRoleName());
        paramMap.put("zoneId", params.getServerId() + "");
        paramMap.put("zoneName", params.getServerName());
        paramMap.put("roleLevel", params.getRoleLevel() + "");
        int serverDataType = 0;

        // 转换为服务端的数据类型
        switch (params.getDataType()) {
            case 2:
                serverDataType = 2;
                break;
            case 3:
                serverDataType = 1;
                break;
            case 4:
                serverDataType = 3;
                break;
            default:

                break;
        }
        paramMap.put("dataType", "" + serverDataType);

        paramMap.put("ext", "");

        final StringBuilder sb = new StringBuilder();
        sb.append("appId=" + Global.APP_ID).append("&");
        sb.append("roleId=" + params.getRoleId()).append("&");
        sb.append("roleName=" + params.getRoleName()).append("&");
        sb.append("roleLevel=" + params.getRoleLevel()).append("&");
        sb.append("zoneId=" + params.getServerId()).append("&");
        sb.append("zoneName=" + params.getServerName()).append("&");

        sb.append("dataType=" + serverDataType);
        sb.append("||").append(Global.APP_KEY);
        String sign = MD5Provider.md5string(sb.toString());
        paramMap.put("sign", sign);
        doInThread(activity, ApiConstants.getRecordRoleInfo(), paramMap, apiCallBack);
    }


    /**
     * Fire-and-forget overload. With a null callback, doInThread sends the upload and discards the
     * response.
     */
    public void sdkDataUpload(Context context, final DataInfo dataInfo) {
        sdkDataUpload(context, dataInfo, null);
    }


    /**
     * A null context returns without sending anything or calling back, while dataInfo must be
     * non-null. sid falls back to "" when no user is logged in. appOptTime is the epoch
     * milliseconds at build time and is signed, so two otherwise equal uploads get different
     * signs.
     */
    public void sdkDataUpload(Context context, final DataInfo dataInfo, final IApiCallBack apiCallBack) {
        if (context == null) {
            return;
        }
        final Map<String, String> paramMap = getBaseParam(context);

        // 签名
        paramMap.put("moduleId", dataInfo.getModuleId() + "");
        paramMap.put("optCode", dataInfo.getOptCode() + "");
        paramMap.put("extend1", dataInfo.getExtend1());
        paramMap.put("extend2", dataInfo.getExtend2());
        paramMap.put("extend3", dataInfo.getExtend3());
        paramMap.put("extend4", dataInfo.getExtend4());
        paramMap.put("extend5", dataInfo.getExtend5());
        paramMap.put("extend6", dataInfo.getExtend6());
        paramMap.put("extend7", dataInfo.getExtend7());
        paramMap.put("extend8", dataInfo.getExtend8());
        paramMap.put("extend9", dataInfo.getExtend9());
        paramMap.put("extend10", dataInfo.getExtend10());
        paramMap.put("packageName", context.getPackageName());
        paramMap.put("sid", GameService.currentUser != null ? GameService.currentUser.getSid() : "");
        paramMap.put("appOptTime", "" + System.currentTimeMillis());

        StringBuilder sb = new StringBuilder();
        sb.append("appId=" + Global.APP_ID).append("&");
        sb.append("type=" + paramMap.get("type")).append("&");
        sb.append("sid=" + paramMap.get("sid")).append("&");
        sb.append("channel=" + paramMap.get("channel")).append("&");
        sb.append("moduleId=" + paramMap.get("moduleId")).append("&");
        sb.append("optCode=" + paramMap.get("optCode")).append("&");
        sb.append("platformType=" + paramMap.get("platformType")).append("&");
        sb.append("appOptTime=" + paramMap.get("appOptTime")).append("&");
        sb.append("androidVersion=" + paramMap.get("androidVersion")).append("&");
        sb.append("version=" + paramMap.get("version")).append("&");
        sb.append("ip=" + paramMap.get("ip")).append("&");
        sb.append("mac=" + paramMap.get("mac")).append("&");
        sb.append("imei=" + paramMap.get("imei"));
        sb.append("||").append(Global.APP_KEY);
        String sign = MD5Provider.md5string(sb.toString());
        paramMap.put("sign", sign);
        // Passes the application context, so a failed upload never toasts; it only delivers the
        // msg object, if a callback was given.
        doInThread(context.getApplicationContext(), ApiConstants.getRecordSdkDataInfo(), paramMap, apiCallBack);
    }


    /**
     * Chooses which verification-code endpoint sdkGetVerify posts to.
     */
    public enum Vtype {
        PHONE_LOGIN, RESET_PASS
    }

    /**
     * volatile so that getInstance's unlocked read sees a fully constructed instance.
     */
    private static volatile ApiClient instance;

}
