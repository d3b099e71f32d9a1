/*
 * Service base URLs held in mutable statics; both stay empty until assigned at runtime.
 */
package jy.sdk.common.abs;

/**
 * 服务端下发的基础地址
 */
public class ComConstants {
    public static String BASE_USER = ""; //用户服务
    public static String BASE_PAY = ""; //支付服务
}
