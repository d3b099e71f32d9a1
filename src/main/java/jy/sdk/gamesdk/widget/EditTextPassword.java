/*
 * Extends EditText into a single-line password field with an eye icon on the right that toggles
 * masking. init sizes both eye drawables at two thirds of the measured height and starts masked. A
 * touch released over the icon flips isVisible and calls setEyeClose, which notifies
 * EyeChangeListener and swaps the transformation method and the icon together.
 */
package jy.sdk.gamesdk.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import jy.sdk.common.utils.misc.ResUtils;

public class EditTextPassword extends EditText {


    private Drawable mEyeDrawableOpen;
    private Drawable mEyeDrawableClose;
    /**
     * True while the password is shown as plain text; it starts false to match the masked state
     * that init sets.
     */
    private boolean isVisible;


    public EditTextPassword(Context context) {
        this(context, null);
    }

    public EditTextPassword(Context context, AttributeSet attrs) {
        super(context, attrs);
        isVisible = false;
        init();
    }

    public EditTextPassword(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        isVisible = false;
        init();
    }



    private void init() {
        // Measuring before layout gives a height to size the icons from; a 90 px field gives 60 x
        // 60 bounds.
        measure(0, 0);
        setSingleLine(true);
        float scale = (float) 2/3;
        int w_h = (int) (getMeasuredHeight() * scale);
        if (mEyeDrawableOpen == null) {
            mEyeDrawableOpen = ResUtils.getInstance().getDrawable("jy_eye_open");
            mEyeDrawableOpen.setBounds(0, 0, w_h, w_h);
        }
        if (mEyeDrawableClose == null) {
            mEyeDrawableClose = ResUtils.getInstance().getDrawable("jy_eye_close");
            mEyeDrawableClose.setBounds(0, 0, w_h, w_h);
        }
        // No listener can be set yet during construction, so this first call notifies nobody.
        setEyeClose(true);
        setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            boolean b = getCompoundDrawables()[2] != null;
            if (b) {
                int left = getWidth() - getTotalPaddingRight() - getPaddingRight();
                int right = getWidth();
                // The band runs from the width minus the total right padding minus the right
                // padding up to the right edge, which covers the icon.
                boolean touchable = event.getX() > left && event.getX() < right;
                if (touchable) {
                    isVisible = !isVisible;
                    if (isVisible) {
                        setEyeClose(false);
                    } else {
                        setEyeClose(true);
                    }
                    // Swapping the transformation method can move the cursor, so it is put back at
                    // the end of the text.
                    setSelection(getText().length());
                }
            }
        }
        return super.onTouchEvent(event);
    }


    public interface EyeChangeListener {
        void onEyeChange(boolean close);
    }

    private EyeChangeListener eyeChangeListener;

    public void setEyeChangeListener(EyeChangeListener eyeChangeListener) {
        this.eyeChangeListener = eyeChangeListener;
    }

    private void setEyeClose(boolean close) {
        // The listener hears the new state before the text and the icon change.
        if (eyeChangeListener != null) eyeChangeListener.onEyeChange(close);
        if (close) {
            setTransformationMethod(PasswordTransformationMethod.getInstance());
            setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1],
                    mEyeDrawableClose, getCompoundDrawables()[3]);
        } else {
            // HideReturnsTransformationMethod shows the characters as typed instead of masking
            // them.
            setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1],
                    mEyeDrawableOpen, getCompoundDrawables()[3]);
        }
    }
}
