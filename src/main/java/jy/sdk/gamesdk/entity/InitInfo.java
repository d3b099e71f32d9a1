/*
 * Holds process-wide settings and state as public mutable statics, read and written directly with
 * no locking. A value read before anything replaces it is the default given here.
 */
package jy.sdk.gamesdk.entity;

public class InitInfo {
    public static String logoUrl = ""; //通行证LOGO地址
    public static String sdkTopicName = "";//话题名称
    public static String buoyUrl = ""; //右上悬浮球地址

    public static String buoyCenterUrl = "";
    public static String kefuQQ = ""; //客服QQ
    public static String findPassTip = "";//找回密码提示
    public static Notice initNotice = null; //首次公告
    public static int ht = 5; //心跳间隔
    public static int htSec = 0; //定位心跳
    public static String exitAd = ""; //推广退出广告
    public static int querySum = 3; //充值查询次数
    public static int regHide = 0; //0展示fast，1隐藏fast
    public static int defaultCheck = 1; //0普通，1理财
    public static int resetFloatSizeSwitch = 0;//重置浮窗大小,0不重置，1重置60dp_60dp
    public static int isShowAllScreenFloat = 0; //是否显示全局悬浮球，0显示1不显示
    public static boolean isMustIdentifySwitch = true; //0不需实名，1必须实名才可进入游戏

    /**
     * Has no default, so it stays null until assigned.
     */
    public static String app_token_account;

    public static boolean isDefaultMemoryAutoLogin = true; //默认进入游戏是否自动登录
    public static boolean isDefaultAllowUserAgreement = false; //默认是否同意用户协议

    public static String userAgreementNotAllowDesc=""; //不同意用户协议提示文

    public static boolean isAllowKeyBackBuoy = false; //是否所有打开悬浮球菜单都禁止手机返回键控制，默认false 否

    public static boolean isAllowKeyBackLogin = false; //是否所有打开登录登录都禁止手机返回键控制，默认false 否
    public static String isNotAllowKeyBackIdentifyMsg = "请先进行实名认证"; //不允许返回登录后实名提示

    public static int OPENBUOY_INDEX_IDENTIFY = 7; //游戏内实名认证序号

    public static int nowOpenBuoyIndex = 0; //当前打开的悬浮球或是菜单界面index

    /**
     * With these defaults, identification is treated as required (isMustIdentifySwitch true) but
     * not yet done (identifySuccess false) until they are updated.
     */
    public static boolean identifySuccess = false; //用户当前是否实名状态




    public static int HTTP_TIMEOUT_SEC = 5; //全部请求io超时时间

    public static String payTypeName = ""; //支付多选名称
    public static boolean payTypeSwitch = false; //true需要用户手动选择，false默认微信

    public static boolean advUseAccountSwitch = false; //false:imei true:account

    public static boolean advTTRegUseAccountSwitch = false; //false:imei true:account
    /**
     * These channel, app and key fields have no default and stay null until set, unlike the
     * empty-string defaults above, so readers must allow for null.
     */
    public static String toutiaoChannel;//手游渠道,如果某个渠道在召回中使用了不同的渠道那么上报可以用到该渠道
    public static String kuaiShouChannel;//手游渠道,如果某个渠道在召回中使用了不同的渠道那么上报可以用到该渠道
    public static String reyunChannel;//手游渠道,如果某个渠道在召回中使用了不同的渠道那么上报可以用到该渠道
    public static String userpro;//获取用户广告信息所需字段

    public static String toutiaoAppId;
    public static String toutiaoAppName;
    public static String kuaiShouAppId;
    public static String kuaiShouAppName;
    public static String reyunAppKey;

    public static boolean startToutiao = false;
    public static boolean startKuaiShou = false;
    public static boolean startReYun = false;
}
