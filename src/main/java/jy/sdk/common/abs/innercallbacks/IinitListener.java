/*
 * AbsChannelSdk forwards both methods unchanged to the game's ISdkListener.
 */
package jy.sdk.common.abs.innercallbacks;

import java.util.Map;

/**
 * 渠道初始化结果回调
 */
public interface IinitListener {
    void initSuc(Map<String, String> data);

    void initFailed(String msg);
}
