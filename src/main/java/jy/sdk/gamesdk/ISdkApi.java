/*
 * Groups the SDK's internal callback contracts as nested interfaces. Compared with the game-facing
 * listener, login reports a session and a user id, registration is a separate event, and payment
 * adds an order query hook.
 */
package jy.sdk.gamesdk;

import java.util.Map;

/**
 * SDK 内部回调接口
 */
public interface ISdkApi {

    interface IJyInitListener {
        void initSuc(Map<String, String> data);

        void initFailed(String msg);
    }

    interface IJyLoginListener {
        void onLoginSuc(String session, String userId);

        void onLoginFailed(String msg);

        void onReg(String regType, String userId);

        void onLogout(boolean isClosedGameActivity);
    }

    interface IJyPayListener {
        void onPaySuc(String msg);

        void onPayFail(String msg);

        void onPayQuery(String orderId, String payType);
    }
}
