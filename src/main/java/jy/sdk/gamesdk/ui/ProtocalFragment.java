/*
 * Shows the user agreement page, whose address is GameService.initInfo.userpro, in a dialog sized
 * to the screen, with a loading overlay until the page finishes. The page closes the dialog
 * through the bridge method close. On dismissal, the "type" argument decides which login screen
 * LoginActivity shows next, so the hosting activity must be a LoginActivity.
 */
package jy.sdk.gamesdk.ui;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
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
import jy.sdk.gamesdk.GameService;
import jy.sdk.gamesdk.activity.LoginActivity;
import jy.sdk.gamesdk.widget.MyWebView;

public class ProtocalFragment extends BaseDialogFragment implements DialogInterface.OnKeyListener {
    @Override
    public String getLayoutName() {
        return "jy_protocal";
    }

    private FrameLayout fl_content;

    /**
     * Values for the "type" argument. Only the first two lead to a login screen on dismissal.
     */
    public static final int TYPE_OPEN_LOGIN_MAIN_ACCOUNT=1;
    public static final int TYPE_OPEN_LOGIN_MAIN_PHONE=2;
    public static final int TYPE_OPEN_NORMAL_REG=3;

    @Override
    public void initView(View view) {
        FLogger.d("jy_sdk","initView");
        fl_content = view.findViewById(ResUtils.getInstance().getIdResByName("fl_content"));
        resetLayout(fl_content);
        setFragmentDismissListener(new OnFragmentDismissListener() {

            @Override
            public void onFragmentDismiss(int type) {
                // With no arguments, nothing follows dismissal. A missing "type" defaults to
                // account login, and TYPE_OPEN_NORMAL_REG or any other value shows nothing. The
                // type passed to the callback is not read.
                Bundle bundle = getArguments();
                if (bundle == null) {
                    return;
                }
                switch (bundle.getInt("type",TYPE_OPEN_LOGIN_MAIN_ACCOUNT)) {
                    case TYPE_OPEN_LOGIN_MAIN_ACCOUNT:
                        ((LoginActivity) mActivity).showLoginMainFragment(LoginMainFragment.CHECK_ACCOUNT);
                        break;
                    case TYPE_OPEN_LOGIN_MAIN_PHONE:
                        ((LoginActivity) mActivity).showLoginMainFragment(LoginMainFragment.CHECK_PHONE);
                        break;
                }
            }

        });


    }

    private MyWebView webView;



    private void resetLayout(FrameLayout fl_content) {
        FLogger.d("jy_sdk","resetLayout");
        boolean vertical = UIUtil.isOrientationVertical(mActivity);
        int width = UIUtil.getScreenWidth(mActivity);
        int height = UIUtil.getScreenHeight(mActivity);

        ViewGroup.LayoutParams params = fl_content.getLayoutParams();

        // Portrait uses four fifths of the screen width and landscape two fifths, while the height
        // is five sixths either way. A 1080 by 1920 portrait screen gives 864 by 1600, and a 1920
        // by 1080 landscape screen gives 768 by 900.
        if (vertical) {
            params.width = width * 4 / 5;
        } else {
            params.width = width * 2 / 5;
        }
        params.height = height * 5 / 6;
        fl_content.setLayoutParams(params);


        // The overlay cannot be cancelled and is dismissed only when progress reaches 100.
        final ProgressLoading progressLoading = new ProgressLoading();
        progressLoading.setCancelable(false);

        progressLoading.show(getFragmentManager(), "ProtocalFragment");

        webView = new MyWebView(mActivity);
        // Exposes close() to the agreement page under the name "android".
        webView.addJavascriptInterface(this, "android");
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returns the default result, so links load inside the web view.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress >= 100) {
                    progressLoading.dismiss();
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });

        // The address comes from static init info, which must be filled before this fragment is
        // shown.
        webView.loadUrl(GameService.initInfo.userpro);

        fl_content.addView(webView);
    }

    /**
     * 协议中使用close关闭当前界面
     */
    @JavascriptInterface
    public void close() {
        FLogger.d(TAG, "close called");
        dismiss();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        FLogger.d(TAG, "onConfigurationChanged");
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().setOnKeyListener(this);
        }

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
        try {
            // Detaches, blanks, disables script and destroys the view, then nulls the field. Any
            // exception is logged and skips the remaining steps.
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
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returns false for every key, so the dialog's default key handling still runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return false;
    }
}
