/*
 * Shows a notice as a web page inside a dialog by loading the notice's content address into a
 * MyWebView and exposing this fragment to the page as a JavaScript bridge named "android".
 * Navigation callbacks keep the bridge attached only while the page's host matches the notice's
 * host. They also record the current page in pageUrl, which openApp, spreadApp and installApp
 * check before acting. The first finger lift on the page reports the notice to the server once.
 * The web view is built in initView, torn down in onDestroy, and the dialog is sized to the screen
 * in onStart.
 */
package jy.sdk.gamesdk.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.ResUtils;
import jy.sdk.common.utils.misc.UIUtil;
import jy.sdk.gamesdk.NoticeManager;
import jy.sdk.gamesdk.activity.AccountActivity;
import jy.sdk.gamesdk.api.ApiClient;
import jy.sdk.gamesdk.entity.Notice;
import jy.sdk.gamesdk.update.Spread;
import jy.sdk.gamesdk.update.UpdateManager;
import jy.sdk.gamesdk.utils.AppUtils;
import jy.sdk.gamesdk.widget.MyWebView;

/**
 * H5公告
 */

public class NoticeH5Fragment extends BaseDialogFragment implements View.OnClickListener {

    @Override
    public String getLayoutName() {
        return "jy_login_h5_ad";
    }

    private FrameLayout fl_content;

    @Override
    public void initView(View view) {
        fl_content = view.findViewById(ResUtils.getInstance().getIdResByName("fl_content"));
        view.findViewById(ResUtils.getInstance().getIdResByName("h5_close")).setOnClickListener(this);
        resetLayout(fl_content);
    }

    private MyWebView webView;

    private Notice notice;

    private boolean clicked = false;

    /** 当前主页面的地址：下载、安装、打开应用只接受公告所在域名的页面 */
    private volatile String pageUrl;

    /**
     * Reads the "notice" argument. When it is missing the dialog is dismissed and no web view is
     * created, so webView stays null and destoryWebView later skips it.
     */
    private void resetLayout(FrameLayout fl_content) {
        notice = (Notice) getArguments().getSerializable("notice");
        if (notice == null) {
            dismiss();
            return;
        }
        webView = new MyWebView(mActivity);
        // The first page is notice.content itself, whose host matches by definition, so the bridge
        // is present from the start.
        webView.addJavascriptInterface(this, "android");
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each navigation re-evaluates the bridge: pages on the notice host get it, and
                // any other host loses it. Returning the super result lets the web view load the
                // address itself.
                if (isNoticeHost(url)) {
                    view.addJavascriptInterface(NoticeH5Fragment.this, "android");
                } else {
                    view.removeJavascriptInterface("android");
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Every page start, the first load included, overwrites pageUrl, so the host
                // checks in the bridge methods follow the page currently loading.
                pageUrl = url;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });

        webView.loadUrl(notice.content);

        webView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_UP counts, so one tap reports once rather than once per touch event.
                // The clicked flag keeps later taps from reporting again for this fragment
                // instance. Returning false leaves the touch to the web view for scrolling and
                // link taps.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if (!clicked) {
                            NoticeManager.notifyServer(mActivity,notice);
                            clicked = true;
                        }
                        break;
                    default:
                }
                return false;
            }
        });

        fl_content.addView(webView);
    }

    /**
     * Compares hosts case-insensitively, so a host differing only in letter case still matches. A
     * null url, a missing notice or content, or an address with no host gives false.
     */
    private boolean isNoticeHost(String url) {
        if (url == null || notice == null || notice.content == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        String noticeHost = Uri.parse(notice.content).getHost();
        return host != null && host.equalsIgnoreCase(noticeHost);
    }

    /**
     * 页面中调用closeWebView关闭当前界面
     */
    @JavascriptInterface
    public void closeWebView() {
        FLogger.d(TAG, "close called");
        dismiss();
    }


    @JavascriptInterface
    public void toast(String msg) {
        UIUtil.toastShortOnMain(mActivity, msg);
    }

    @JavascriptInterface
    public void gotoAccountCenter(int code) {
        // The code from the page is passed both to build the account center address and to
        // showAccountActivity, with no extra jump address.
        AccountActivity.showAccountActivity(mActivity, ApiClient.getInstance().sdkGetBuoyCenterUrl(mActivity, code, null), code);
    }

    @JavascriptInterface
    public void clipboard(String msg) {
        // Copies the text as plain clip data. Any failure is logged and shown as a toast rather
        // than thrown back to the page.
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

    @JavascriptInterface
    public void openApp(String packageName) {
        // Acts only when the current page is on the notice host; otherwise the call returns
        // silently. Launch failures are only logged.
        if (!isNoticeHost(pageUrl)) {
            return;
        }
        try {
            AppUtils.launchApp(mActivity, packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public boolean checkLocalApp(String packageName) {
        // Reports whether the package is installed, as UpdateManager decides, with no host check.
        return UpdateManager.checkLocalInstalledApp(mActivity, packageName);
    }

    @JavascriptInterface
    public void spreadApp(String url) {
        // Uses the same host gate as openApp. The url is handed to Spread along with fixed label
        // strings naming the source and the bridge method.
        if (!isNoticeHost(pageUrl)) {
            return;
        }
        new Spread(mActivity).spreadAppOnlyUrl(url, "H5公告", "spreadApp");
    }

    @JavascriptInterface
    public void installApp(String msg) {
        if (!isNoticeHost(pageUrl)) {
            return;
        }
        // Uses the same host gate. msg is passed unchanged to spreadAppByApkInfo.
        new Spread(mActivity).spreadAppByApkInfo(msg, "H5公告", "installApp");
    }

    @Override
    public void onDestroy() {
        // The web view is torn down before the superclass's destroy runs.
        destoryWebView();
        super.onDestroy();
    }

    /**
     * 移除内存泄露
     */
    private void destoryWebView() {
        // Detaches the view from its parent, blanks the page, disables JavaScript and stops
        // loading before destroying it. Nulling the field makes a repeated call a no-op. An
        // exception at any step is logged and the remaining steps are skipped.
        try {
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
    public void onClick(View v) {
        int id = v.getId();
        // Only the close button is registered with this listener.
        if (id == ResUtils.getInstance().getIdResByName("h5_close")) {
            dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow()!=null) {
            int dialogWidth, dialogHeight;
            int width = UIUtil.getScreenWidth(mActivity);
            int height = UIUtil.getScreenHeight(mActivity);

            // The dialog takes 85% of each screen dimension, truncated; a 1080 by 1920 screen
            // gives 918 by 1632.
            dialogWidth = (int) (width * 0.85);
            dialogHeight = (int) (height * 0.85);
            getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
        }

    }
}
