/*
 * Turns a Button into a countdown control. startTimeDown disables it, replaces its rounded
 * pressed/unpressed background with a flat colour, and posts a Handler message one second later.
 * Each message shows the remaining seconds with the during-count text and reschedules itself until
 * the count drops below zero. Then stopTimer re-enables the button, restores the state-list
 * background and shows the after-count text. Pending messages are also cleared when the view
 * leaves the window.
 */
package jy.sdk.gamesdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.Button;

public class CountDownTimerButton extends Button {
    private long duration = 60 * 1000;
    /**
     * Read only by init, during construction.
     */
    private String befforTimeDown = "获取验证码";
    private String startTimeDown = "后重新获取";
    private String afterTimeDown = "重新获取";
    private long current_duration;

    private String unpressColor = "#fff8f8f8";
    private String pressColor = "#ff32c3e9";
    private String startTimeDownColor = "#00ffffff";

    private StateListDrawable stateListDrawable;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The text shows the value before the decrement, so with 60000 the first tick, one
            // second after start, reads 60s.
            setTextI(current_duration / 1000 + "s " + startTimeDown);
            current_duration = current_duration - 1000;
            // On the tick that shows 0s the value becomes -1000, so stopTimer replaces that text
            // at once; the after-count text appears about 61 seconds after start.
            if (current_duration < 0) {
                stopTimer();
                return;
            }
            mHandler.sendEmptyMessageDelayed(1, 1000);
        }
    };

    public CountDownTimerButton(Context context) {
        super(context);
        init();
    }

    public CountDownTimerButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CountDownTimerButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public CountDownTimerButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

        init();
    }

    public void setBefforTimeDownText(String s) {
        befforTimeDown = s;
    }

    public void setStartTimeDownText(String s) {
        startTimeDown = s;
    }

    public void setAfterTimeDownText(String s) {
        afterTimeDown = s;
    }

    private void init() {
        stateListDrawable = new StateListDrawable();


        GradientDrawable pressGradientDrawable = new GradientDrawable();
        // Eight values give an x and a y radius for each of the four corners.
        pressGradientDrawable.setCornerRadii(new float[]{5, 5, 5, 5, 5, 5, 5, 5});
        pressGradientDrawable.setColor(Color.parseColor(pressColor));


        GradientDrawable unpressGradientDrawable = new GradientDrawable();
        unpressGradientDrawable.setCornerRadii(new float[]{5, 5, 5, 5, 5, 5, 5, 5});
        unpressGradientDrawable.setColor(Color.parseColor(unpressColor));
        // A StateListDrawable uses the first entry that matches, so the pressed entry must come
        // before its negation.
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressGradientDrawable);
        stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, unpressGradientDrawable);
        setBackground(stateListDrawable);
        setTextI(befforTimeDown);
        setClickable(true);
    }

    private void setTextI(String s) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            // The <u> wrapper makes the text render underlined; the two-argument fromHtml, with
            // flag 0, is used only above API 23.
            setText(Html.fromHtml("<u>" + s + "</u>", 0));
        } else {
            setText(Html.fromHtml("<u>" + s + "</u>"));
        }
    }

    private void startTimer() {
        current_duration = duration;
        // Disabling blocks clicks while the count runs; the colour call replaces the state-list
        // background until stopTimer sets it back.
        setEnabled(false);
        setBackgroundColor(Color.parseColor(startTimeDownColor));
        mHandler.sendEmptyMessageDelayed(1, 1000);
    }

    private void stopTimer() {
        setEnabled(true);
        setBackground(stateListDrawable);
        setTextI(afterTimeDown);
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mHandler.removeCallbacksAndMessages(null);
    }

    public void startTimeDown() {
        startTimer();
    }

    private void stopTimeDown() {
        stopTimer();
    }

}
