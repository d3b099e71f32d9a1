/*
 * Single-method callback that receives an API request's response as a JSONObject.
 */
package jy.sdk.gamesdk.api;

import org.json.JSONObject;

/**
 * 接口请求结果回调，在工作线程中调用
 */
public interface IApiCallBack {
    void onFinish(JSONObject result);
}
