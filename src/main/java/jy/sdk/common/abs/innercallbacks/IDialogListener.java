/*
 * AbsChannelSdk.exit implements this and maps onConfirm to the game's exitSuc.
 */
package jy.sdk.common.abs.innercallbacks;

/**
 * 退出确认框回调，玩家确认退出时调用
 */
public interface IDialogListener {
    void onConfirm();
}
