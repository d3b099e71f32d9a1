/*
 * Runs a payment page in a dialog. initView shows a loading overlay, reads the "url" and
 * "jyOrderId" arguments and loads the url in a MyWebView bridged to the page as "android".
 * Navigation to WeChat or Alipay pay addresses is handed to an external app by intent instead of
 * the web view. The page records the chosen pay type through setPayType, and onResume passes it
 * back to the page's csFocusCallback when the user returns. onDestroy reports either a cancel or a
 * query for the order to PayActivity.ipayListener, depending on whether a pay type was set.
 */
package jy.sdk.gamesdk.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.ResUtils;
import jy.sdk.common.utils.misc.UIUtil;
import jy.sdk.gamesdk.activity.AccountActivity;
import jy.sdk.gamesdk.activity.PayActivity;
import jy.sdk.gamesdk.api.ApiClient;
import jy.sdk.gamesdk.entity.DataInfo;
import jy.sdk.gamesdk.entity.InitInfo;
import jy.sdk.gamesdk.utils.AppUtils;
import jy.sdk.gamesdk.widget.MyWebView;

/**
 * 支付的fragment
 */
public class PayFragment extends BaseDialogFragment implements DialogInterface.OnKeyListener {

    /**
     * Holds the pay type last set by the page. Null or empty means nothing is being paid, which
     * onDestroy reports as a cancellation.
     */
    private String mPayType = null;

    @Override
    public String getLayoutName() {
        return "jy_pay_main";
    }

    private FrameLayout fl_content;

    @Override
    public void initView(View view) {

        fl_content = view.findViewById(ResUtils.getInstance().getIdResByName("fl_content"));



        webView = new MyWebView(mActivity);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        // A non-cancelable overlay that stays until the page reports full progress or the
        // arguments turn out to be missing.
        final ProgressLoading progressLoading = new ProgressLoading();
        progressLoading.setCancelable(false);
        progressLoading.show(getFragmentManager(), "PayFragment");
        fl_content.addView(webView);
        Bundle bundle;

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                FLogger.d(TAG, "准备加载:" + url);
                // The weixin prefix is matched exactly. The url is opened with ACTION_VIEW, and
                // true is returned so the web view never tries to load the scheme itself.
                if (url.startsWith("weixin://wap/pay?")) {
                    FLogger.d(TAG, "start wx");
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        FLogger.Ex(TAG, e);
                        // Launch errors are uploaded with the order id and url. A "No Activity
                        // found" message means no app handles the scheme, so the user is told and
                        // the pay type is cleared, which makes closing count as a cancel. Any
                        // other error closes the dialog.
                        ApiClient.getInstance().sdkDataUpload(mActivity, new DataInfo(2, 2, e.toString(), PayFragment.this.mActivity.getPackageName(), jyOrderId,url));
                        if (e.getMessage() != null && e.getMessage().contains("No Activity found")) {
                            UIUtil.toastShortOnMain(mActivity, "微信未安装或者版本太低。");
                            setPayType(null);
                        } else {
                            dismiss();
                        }
                    }
                    return true;
                } else if (parsezfb(url)) {//支付
                    FLogger.d(TAG, "start zfb");
                    try {
                        Intent intent = new Intent("android.intent.action.VIEW",
                                Uri.parse(url));
                        startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        ApiClient.getInstance().sdkDataUpload(mActivity, new DataInfo(2, 3, e.toString(), PayFragment.this.mActivity.getPackageName(), jyOrderId,url));

                        FLogger.Ex(TAG, e);
                        if (e.getMessage() != null && e.getMessage().contains("No Activity found")) {
                            UIUtil.toastShortOnMain(mActivity, "支付宝未安装或者版本太低。");
                            setPayType(null);
                        } else {
                            dismiss();
                        }
                        return true;
                    }
                }
                // Ordinary web addresses return false and load in the web view.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Hides the overlay once loading reaches 100.
                if (newProgress >= 100) {
                    progressLoading.dismiss();
                }
            }

        });

        // The bridge is attached before the first load so the payment page can call it from the
        // start.
        webView.addJavascriptInterface(this, "android");
        bundle = getArguments();
       
        // Both url and jyOrderId must be non-empty. Otherwise a failure toast is shown, the
        // overlay is removed and nothing loads, leaving mPayType null.
        if (bundle == null || TextUtils.isEmpty(bundle.getString("url")) || TextUtils.isEmpty(bundle.getString("jyOrderId"))) {
            UIUtil.toastShortOnMain(mActivity, "生成支付请求失败!");
            progressLoading.dismiss();
            return;
        } else {
            // The fields are set here, before loadUrl, so the navigation callbacks above have
            // jyOrderId when they report errors.
            url = bundle.getString("url");
            jyOrderId = bundle.getString("jyOrderId");
        }
        FLogger.d(TAG, "url:" + url);
        webView.loadUrl(url);
    }

    String url;
   
    String jyOrderId;


    /**
     * @param str 从url参数
     * @return boolean 解析是否是支付宝
     * @Title: parsezfb
     * @Description: 解析支付宝地址
     */
    public boolean parsezfb(String str) {
        // Returns true for addresses starting with "alipays:" or "alipay". On API levels above 23
        // it also returns true for any address containing both "platformapi" and "startapp", such
        // as an https address whose path or query holds both words.
        if (str.startsWith("alipays:") || str.startsWith("alipay")) {
            return true;
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M
                && (str.contains("platformapi") && str.contains("startapp")))
            return true;
        return false;
    }

    private MyWebView webView;

    @Override
    public void onPause() {
        super.onPause();
        FLogger.d(TAG, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        FLogger.d(TAG, "onResume");
        // When the user returns with a pay type set, the page's csFocusCallback receives it. The
        // value it returns is only logged.
        if (!TextUtils.isEmpty(mPayType)) {
            FLogger.d(TAG, "调用js");
            webView.evaluateJavascript("javascript:csFocusCallback('" + mPayType + "')", new ValueCallback<String>() {

                @Override
                public void onReceiveValue(String value) {
                    FLogger.d(TAG, "va:" + value);
                }
            });
        }
       
    }

    @Override
    public void onStop() {
        super.onStop();
        FLogger.d(TAG, "onStop");
    }

    @JavascriptInterface
    public void closeWebView() {
        dismiss();
    }

    @JavascriptInterface
    public void toast(String content) {
        UIUtil.toastShortOnMain(mActivity, content);
    }

    @JavascriptInterface
    public void gotoAccountCenter(int value) {
        AccountActivity.showAccountActivity(mActivity, ApiClient.getInstance().sdkGetBuoyCenterUrl(mActivity, value, null), value);
    }

    @JavascriptInterface
    public void setPayType(String payType) {
        FLogger.d(TAG, "payType:" + payType);
        // Called from the page. A null or empty value here makes onDestroy report a cancel.
        mPayType = payType;
    }

    @JavascriptInterface
    public void setPayTypeName(String payTypeName) {
        FLogger.d(TAG, "payTypeName:" + payTypeName);
        // Writes a static field on InitInfo, so the name is shared beyond this fragment.
        InitInfo.payTypeName=payTypeName;
    }

    @JavascriptInterface
    public void clipboard(String msg) {
        try {
            ClipboardManager cm = (ClipboardManager) mActivity
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData mClipData = ClipData.newPlainText("Label", msg);
            cm.setPrimaryClip(mClipData);
        } catch (Exception e) {
            e.printStackTrace();
            UIUtil.toastShortOnMain(mActivity, "复制异常");
        }
    }


    @Override
    public void onDestroy() {
        // The web view is torn down first. The pay result is reported after the superclass's
        // destroy, using mPayType and jyOrderId as they stand at that point.
        destoryWebView();
        super.onDestroy();
        checkResult(mPayType,jyOrderId);
    }

    /**
     * With no listener registered nothing is reported. An empty pay type gives onPayFail with a
     * cancel message; otherwise onPayQuery receives the order id and pay type.
     */
    private static void checkResult(String payType,String jyOrderId) {
        if (PayActivity.ipayListener == null) {
            return;
        }
        if (TextUtils.isEmpty(payType)) {
            PayActivity.ipayListener.onPayFail("取消支付");
            Log.i(TAG, "payType is null");
        } else {
            PayActivity.ipayListener.onPayQuery(jyOrderId,payType);
        }
    }

    @JavascriptInterface
    public void openApp(String packageName) {
        try {
            // Launch failures are only logged.
            AppUtils.launchApp(mActivity, packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 移除内存泄露
     */
    private void destoryWebView() {
        try {
            // Detaches, blanks, disables script and destroys the view, then nulls the field so a
            // second call does nothing. An exception is logged and skips the remaining steps.
            if (webView != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
                webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                webView.clearHistory();
                webView.getSettings().setJavaScriptEnabled(false);
                webView.clearFormData();
                webView.stopLoading();
                webView.removeAllViews();
                webView.destroy();
                webView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() != null && getDialog().getWindow() != null) {
            // Key events reach onKey only when the dialog and its window exist.
            getDialog().setOnKeyListener(this);
        }

    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returns false for every key, the back key included, so the dialog's default key handling
        // still runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return false;
    }

}
