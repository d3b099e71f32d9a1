/*
 * Shows a notice image in a fixed-size dialog. Tapping the image, when the notice has a jump
 * action, opens the account center at the notice's jump address, reports the notice to the server
 * and closes the dialog. A failed image load or the close button also dismisses the dialog.
 */
package jy.sdk.gamesdk.ui;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

import jy.sdk.common.utils.misc.ResUtils;
import jy.sdk.common.utils.misc.UIUtil;
import jy.sdk.gamesdk.NoticeManager;
import jy.sdk.gamesdk.activity.AccountActivity;
import jy.sdk.gamesdk.api.ApiClient;
import jy.sdk.gamesdk.entity.Notice;
import jy.sdk.gamesdk.utils.JyImageUtil;

/**
 * 登录图片公告
 */

public class NoticeImgFragment extends BaseDialogFragment implements View.OnClickListener {

    @Override
    public String getLayoutName() {
        return "jy_login_img_ad";
    }


    private ImageView iv_ad;
    private View tv_close;

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    private Notice notice;


    @Override
    public void initView(View view) {
        iv_ad = view.findViewById(ResUtils.getInstance().getIdResByName("iv_ad"));
        iv_ad.setOnClickListener(this);
        // A missing "notice" argument dismisses the dialog and returns before the image is bound
        // or the close button is wired.
        notice = (Notice) getArguments().getSerializable("notice");
        if (notice == null) {
            dismiss();
            return;
        }
        // The image is loaded from notice.content. If loading fails the dialog closes instead of
        // showing an empty frame.
        JyImageUtil.build(mActivity).bindBitmap(notice.content, iv_ad
                , new JyImageUtil.ImageLoderListener() {

                    @Override
                    public void onLoadFailed() {
                        NoticeImgFragment.this.dismiss();
                    }

                });

        tv_close = view.findViewById(ResUtils.getInstance().getIdResByName("tv_close"));
        tv_close.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResUtils.getInstance().getIdResByName("iv_ad")) {
            // A jumpAction of 0 makes image taps do nothing. Any other value opens the account
            // center with code 6 and the notice's jumpUrl, then reports the notice and dismisses.
            if (notice.jumpAction != 0) {
                AccountActivity.showAccountActivity(mActivity, ApiClient.getInstance().sdkGetBuoyCenterUrl(mActivity, 6, notice.jumpUrl)
                        , 6);
                NoticeManager.notifyServer(mActivity, notice);
                dismiss();
            }
        } else if (id == ResUtils.getInstance().getIdResByName("tv_close")) {
            dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Converts 252 and 448 dp to pixels. In portrait the short edge is the width, and in
            // landscape the sides swap; at density 2 a portrait dialog is 504 by 896 pixels.
            int shortEdge = UIUtil.dip2px(mActivity, 252.0F);
            int longEdge = UIUtil.dip2px(mActivity, 448.0F);

            if (UIUtil.isOrientationVertical(mActivity)) {
                getDialog().getWindow().setLayout(shortEdge, longEdge);
            } else {
                getDialog().getWindow().setLayout(longEdge, shortEdge);
            }

        }

    }
}
