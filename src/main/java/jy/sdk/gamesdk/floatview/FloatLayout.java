/*
 * Draggable floating ball placed in a window through WindowManager. Its layout params must be
 * supplied through setParams before any touch arrives, because each drag writes x and y into them
 * and calls updateViewLayout. A touch that never passes the system touch slop counts as a tap and
 * opens the account center page. A badge at top-end shows a number, and a dot at top-start marks
 * new messages; the dot is static, so closeNewtips hides it without an instance.
 */
package jy.sdk.gamesdk.floatview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import jy.sdk.common.utils.misc.UIUtil;
import jy.sdk.gamesdk.activity.AccountActivity;
import jy.sdk.gamesdk.api.ApiClient;
import jy.sdk.gamesdk.entity.InitInfo;
import jy.sdk.gamesdk.utils.JyImageUtil;

/**
 * 悬浮球：可拖动，点击打开个人中心；右上角数字角标，左上角新消息红点
 */
public class FloatLayout extends FrameLayout {

    //新消息红点，静态供closeNewtips使用
    private static View mNewTips;

    private final WindowManager mWindowManager;
    /**
     * Window position shared with WindowManager; it stays null until setParams, and onTouchEvent
     * dereferences it on the first touch.
     */
    private WindowManager.LayoutParams mParams;
    private final TextView mDragFlagView;
    /**
     * Distance in pixels a finger must travel before a touch counts as a drag.
     */
    private final int mTouchSlop;

    /**
     * Raw screen point of ACTION_DOWN, the origin for each move delta.
     */
    private float mDownX, mDownY;
    /**
     * Window x and y at ACTION_DOWN; the new position is always start plus delta, never an
     * increment of the last move.
     */
    private int mStartX, mStartY;
    /**
     * Once true it stays true until the next ACTION_DOWN, so a drag that returns to its start
     * still does not count as a tap.
     */
    private boolean mMoved;

    public FloatLayout(Context context) {
        super(context);
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        ImageView logo = new ImageView(context);
        // The app icon is set first, then JyImageUtil is asked to bind the image at
        // InitInfo.buoyUrl into the same view.
        logo.setImageDrawable(context.getApplicationInfo().loadIcon(context.getPackageManager()));
        JyImageUtil.build(context).bindBitmap(InitInfo.buoyUrl, logo, null);
        // 48dp converted to pixels for the ball; the badge and dot are drawn on top of it.
        int size = UIUtil.dip2px(context, 48);
        addView(logo, new LayoutParams(size, size));

        mDragFlagView = new TextView(context);
        mDragFlagView.setTextColor(Color.WHITE);
        mDragFlagView.setTextSize(10);
        mDragFlagView.setGravity(Gravity.CENTER);
        mDragFlagView.setBackground(redRound());
        int pad = UIUtil.dip2px(context, 3);
        mDragFlagView.setPadding(pad, 0, pad, 0);
        mDragFlagView.setVisibility(View.GONE);
        // The badge starts hidden; its text and visibility are set separately through the two
        // setters below.
        addView(mDragFlagView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

        // Static field reassigned by every constructor, so closeNewtips acts on the dot of the
        // most recently built ball.
        mNewTips = new View(context);
        mNewTips.setBackground(redRound());
        mNewTips.setVisibility(View.GONE);
        int dot = UIUtil.dip2px(context, 8);
        addView(mNewTips, new LayoutParams(dot, dot, Gravity.TOP | Gravity.START));
    }

    private static GradientDrawable redRound() {
        GradientDrawable d = new GradientDrawable();
        d.setColor(Color.RED);
        // A 100px radius exceeds half the height of these small views, so the 8dp dot draws as a
        // circle and the badge as a pill.
        d.setCornerRadius(100);
        return d;
    }

    public void setParams(WindowManager.LayoutParams params) {
        mParams = params;
    }

    public void setDragFlagViewVisibility(int visibility) {
        mDragFlagView.setVisibility(visibility);
    }

    public void setDragFlagViewText(int number) {
        mDragFlagView.setText(String.valueOf(number));
    }

    public void showNewtips() {
        mNewTips.setVisibility(View.VISIBLE);
    }

    public static void closeNewtips() {
        if (mNewTips != null) {
            mNewTips.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getRawX();
                mDownY = event.getRawY();
                mStartX = mParams.x;
                mStartY = mParams.y;
                mMoved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: down at raw (300, 500) with the window at (100, 200); a move to (330,
                // 490) gives dx 30 and dy -10, which passes a slop under 30, so the window goes to
                // (130, 190).
                int dx = (int) (event.getRawX() - mDownX);
                int dy = (int) (event.getRawY() - mDownY);
                // Until the slop is passed on either axis, moves are ignored, so slight jitter
                // during a tap does not shift the ball.
                if (!mMoved && Math.abs(dx) < mTouchSlop && Math.abs(dy) < mTouchSlop) {
                    break;
                }
                mMoved = true;
                mParams.x = mStartX + dx;
                mParams.y = mStartY + dy;
                mWindowManager.updateViewLayout(this, mParams);
                break;
            case MotionEvent.ACTION_UP:
                if (!mMoved) {
                    //点击打开个人中心首页
                    Activity activity = (Activity) getContext();
                    AccountActivity.showAccountActivity(activity,
                            ApiClient.getInstance().sdkGetBuoyCenterUrl(activity, 0, null), 0);
                }
                break;
            default:
                break;
        }
        // Every event is consumed, including the first DOWN, so MOVE and UP keep arriving at this
        // view.
        return true;
    }
}
