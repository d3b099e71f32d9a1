/*
 * A WebView with JavaScript and DOM storage on that remembers the screen Y of the latest touch.
 */
package jy.sdk.gamesdk.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * SDK网页：开启JS与DOM存储，记录最后一次触摸的屏幕Y坐标(用于软键盘遮挡计算)
 */
public class MyWebView extends WebView {

    private int lastTouchRowY;

    public MyWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getRawY is in screen coordinates. It is stored before super, so every touch event, moves
        // included, updates it; before the first touch the getter returns 0.
        lastTouchRowY = (int) event.getRawY();
        return super.onTouchEvent(event);
    }

    public int getLastTouchRowY() {
        return lastTouchRowY;
    }
}
