/*
 * AbsChannelSdk maps these to the game listener's paySuc and payFailed.
 */
package jy.sdk.common.abs.innercallbacks;

/**
 * 渠道支付结果回调
 */
public interface IpayListener {
    void onPaySuc(String msg);

    void onPayFail(String msg);
}
