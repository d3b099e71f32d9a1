/*
 * Displays a server notice according to its type and reports reads back through ApiClient. Text
 * notices go to the marquee view. Image and H5 notices are shown as dialog fragments that receive
 * the whole Notice as a serializable argument under the key notice.
 */
package jy.sdk.gamesdk;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;

import org.json.JSONObject;

import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.gamesdk.api.ApiClient;
import jy.sdk.gamesdk.api.IApiCallBack;
import jy.sdk.gamesdk.entity.Notice;
import jy.sdk.gamesdk.ui.NoticeH5Fragment;
import jy.sdk.gamesdk.ui.NoticeImgFragment;
import jy.sdk.gamesdk.widget.NoticeMarqueeView;

/**
 * 公告展示与阅读上报
 */
public class NoticeManager {
    private static final String TAG = "jy_sdk";

    // 公告类型: 1文字(跑马灯) 2图片 3H5
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_IMG = 2;
    public static final int TYPE_H5 = 3;

    public static void show(Activity activity, Notice notice) {
        // Null input is ignored, and an unrecognised type below is only logged, so the caller
        // never sees an error.
        if (activity == null || notice == null) {
            return;
        }
        FLogger.d(TAG, "show notice " + notice.id + " type:" + notice.type);
        if (notice.type == TYPE_TEXT) {
            NoticeMarqueeView.show(activity, notice.content);
        } else if (notice.type == TYPE_IMG) {
            showFragment(activity, new NoticeImgFragment(), notice);
        } else if (notice.type == TYPE_H5) {
            showFragment(activity, new NoticeH5Fragment(), notice);
        } else {
            FLogger.w(TAG, "unknown notice type:" + notice.type);
        }
    }

    private static void showFragment(Activity activity, DialogFragment fragment, Notice notice) {
        Bundle args = new Bundle();
        args.putSerializable("notice", notice);
        fragment.setArguments(args);
        // Every notice dialog uses the same tag, NoticeManager, so two open notice dialogs cannot
        // be told apart by tag.
        fragment.show(activity.getFragmentManager(), "NoticeManager");
    }

    /**
     * 上报公告被点击阅读
     */
    public static void notifyServer(Activity activity, Notice notice) {
        // notice must not be null, since its fields are read before the request is made. The
        // server's reply is only logged and never reaches the caller.
        ApiClient.getInstance().sdkNoticeRecord(activity, notice.type, notice.id, new IApiCallBack() {
            @Override
            public void onFinish(JSONObject result) {
                FLogger.d(TAG, "notice record:" + result);
            }
        });
    }
}
