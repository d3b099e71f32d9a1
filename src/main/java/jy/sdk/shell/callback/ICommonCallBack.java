package jy.sdk.shell.callback;

/**
 * 闪屏页回调
 */
public interface ICommonCallBack {
}
