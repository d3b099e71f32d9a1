/*
 * Watches every global layout pass and compares the visible window frame with the root view
 * height. It calls the registered listener whenever the keyboard state or height changes.
 */
package jy.sdk.gamesdk.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 监听软键盘弹出/收起的根布局
 */
public class KeyboardLayout extends FrameLayout {

    private KeyboardLayoutListener mListener;
    /**
     * Holds the last reported state. Because it starts at false and 0, no call is made until a
     * keyboard first appears.
     */
    private boolean mIsKeyboardActive = false;
    private int mKeyboardHeight = 0;

    public KeyboardLayout(Context context) {
        this(context, null);
    }

    public KeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                getWindowVisibleDisplayFrame(r);
                int screenHeight = getRootView().getHeight();
                // This is the height hidden below the visible frame. Example: a root of 1920 px
                // with the visible bottom at 1100 gives 820, which is above 1920/4 = 480, so the
                // keyboard is active with height 820. A 120 px gap stays under the threshold.
                int height = screenHeight - r.bottom;
                //被遮挡超过1/4屏高视为键盘弹出
                boolean active = height > screenHeight / 4;
                if (!active) {
                    // Small gaps are reported as 0, so an inactive state never carries a height.
                    height = 0;
                }
                // Only changes are reported; a listener set while the keyboard is already up hears
                // nothing until the next change.
                if (active != mIsKeyboardActive || height != mKeyboardHeight) {
                    mIsKeyboardActive = active;
                    mKeyboardHeight = height;
                    if (mListener != null) {
                        mListener.onKeyboardStateChanged(active, height);
                    }
                }
            }
        });
    }

    public void setKeyboardListener(KeyboardLayoutListener listener) {
        mListener = listener;
    }

    public interface KeyboardLayoutListener {
        void onKeyboardStateChanged(boolean isActive, int keyboardHeight);
    }
}
