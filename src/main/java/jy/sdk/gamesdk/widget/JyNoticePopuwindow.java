/*
 * Wraps a PopupWindow around the jy_notice layout to show a line of notice text. The constructor
 * inflates it at full width and content height, focusable and ignoring outside touches. setContent
 * fills the text view found by initView, and show or setShowLocation sets a transparent background
 * and places the window. Each setter calls update so that a window already on screen picks up the
 * change.
 */
package jy.sdk.gamesdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import jy.sdk.common.utils.misc.ResUtils;

public class JyNoticePopuwindow extends PopupWindow {
    private View mView;
    Context mContext;
    private LayoutInflater mInflater;
    TextView contentTv;

    public JyNoticePopuwindow(Context context) {
        super(context);
        this.mContext = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = mInflater.inflate(ResUtils.getInstance().getLayoutResByName("jy_notice"), null);
        setContentView(mView);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // Outside touches are ignored at first; setCanceledOnTouchOutside changes this later.
        setOutsideTouchable(false);
        setTouchable(true);
        initView();
    }

    private void initView() {
        contentTv = mView.findViewById(ResUtils.getInstance().getIdResByName("jy_notice_text"));
    }

    private void initListener() {
    }

    public void setCanceledOnTouchOutside(Boolean cantouch){
        setOutsideTouchable(cantouch);
        update();
    }


    public void setContent(String txt){
        contentTv.setText(txt);
        update();
    }

    public void setShowLocation(View view, int x, int y) {
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        setBackgroundDrawable(dw);
        // With NO_GRAVITY, x and y are measured from the top-left of the window that holds view.
        showAtLocation(view, Gravity.NO_GRAVITY, x, y);
        update();
    }

    public void show(View parentview) {
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        setBackgroundDrawable(dw);
        // This places the window at a fixed spot, at the left edge and 20 px down.
        showAtLocation(parentview, Gravity.NO_GRAVITY, 0, 20);
        update();
    }

    public void dimiss() {
        dismiss();
    }
}
