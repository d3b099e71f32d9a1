/*
 * Base for the SDK's dialogs. Subclasses give a layout name that is resolved through ResUtils, and
 * initView is called on the inflated view before it is returned. Closing goes through
 * dismiss(int), which posts to the main thread when called elsewhere and passes its code to the
 * listener. The mNotified flag makes sure the listener hears about a close at most once, whether
 * it comes from dismiss(int) or from a system dismissal reaching onDismiss.
 */
package jy.sdk.gamesdk.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jy.sdk.common.utils.misc.ResUtils;

/**
 * SDK弹窗基类：按名称加载布局，关闭时只通知监听一次
 */
public abstract class BaseDialogFragment extends DialogFragment {

    protected static String TAG = "jy_sdk";

    /**
     * Set in onCreate, so it is available to initView and click handlers.
     */
    protected Activity mActivity;

    private OnFragmentDismissListener mDismissListener;

    //是否已通知监听
    private boolean mNotified = false;

    /**
     * Layout resource name, turned into an id by ResUtils when the view is created.
     */
    public abstract String getLayoutName();

    /**
     * Called once per view creation, before the view is attached.
     */
    public abstract void initView(View view);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResUtils.getInstance().getLayoutResByName(getLayoutName()), container, false);
        initView(view);
        return view;
    }

    public void setFragmentDismissListener(OnFragmentDismissListener listener) {
        mDismissListener = listener;
    }

    /**
     * 关闭并通知监听，可在子线程调用
     */
    public void dismiss(final int code) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // mNotified is set before dismissAllowingStateLoss, so the onDismiss that this
                // call triggers sees it and does not also send -1.
                boolean first = !mNotified;
                mNotified = true;
                //未加入过的不用移除
                if (getFragmentManager() != null) {
                    dismissAllowingStateLoss();
                }
                if (first && mDismissListener != null) {
                    mDismissListener.onFragmentDismiss(code);
                }
            }
        };
        // On the main looper the work runs at once; from any other thread it is posted, so a
        // callback on a worker thread can close the dialog.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    @Override
    public void dismiss() {
        // A plain dismiss is dismiss(-1), so the listener always receives -1 for it.
        dismiss(-1);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        //返回键等关闭，通知-1；界面随activity销毁时(已detach)不通知
        if (!mNotified && getActivity() != null) {
            mNotified = true;
            if (mDismissListener != null) {
                mDismissListener.onFragmentDismiss(-1);
            }
        }
    }
}
