/*
 * Shows one scrolling line of notice text at the top of an activity's content view. show works on
 * the UI thread: it removes any earlier notice, then adds a newly styled one. remove finds the
 * view again by its tag.
 */
package jy.sdk.gamesdk.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import jy.sdk.common.utils.misc.UIUtil;

/**
 * 文字公告：在activity内容顶部滚动显示
 */
public class NoticeMarqueeView extends TextView {

    private static final String VIEW_TAG = "jy_notice_marquee";

    public NoticeMarqueeView(Context context) {
        super(context);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 makes the marquee repeat forever.
        setMarqueeRepeatLimit(-1);
        setTextColor(Color.WHITE);
        // ARGB with alpha 0x99: semi-transparent black behind the white text.
        setBackgroundColor(0x99000000);
        int pad = UIUtil.dip2px(context, 6);
        setPadding(pad, pad, pad, pad);
        // remove and the tests use this tag to find the view among the content's children.
        setTag(VIEW_TAG);
    }

    public static void show(final Activity activity, final String text) {
        UIUtil.runUI(activity, new Runnable() {
            @Override
            public void run() {
                // Removing first keeps at most one notice in place, which matters because
                // findViewWithTag returns only the first match.
                remove(activity);
                NoticeMarqueeView view = new NoticeMarqueeView(activity);
                view.setText(text);
                ViewGroup content = activity.findViewById(android.R.id.content);
                content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
                //选中后才开始滚动
                view.setSelected(true);
            }
        });
    }

    /**
     * This changes the view tree, so it must run on the main thread; show already does. It does
     * nothing when no notice is shown.
     */
    public static void remove(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        View view = content.findViewWithTag(VIEW_TAG);
        if (view != null) {
            content.removeView(view);
        }
    }
}
