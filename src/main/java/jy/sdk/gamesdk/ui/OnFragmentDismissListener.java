/*
 * Callback that reports a dialog's closing with the code given to dismiss(int).
 */
package jy.sdk.gamesdk.ui;

/**
 * 弹窗关闭回调，code由dismiss(int)传入，普通关闭为-1
 */
public interface OnFragmentDismissListener {
    void onFragmentDismiss(int code);
}
