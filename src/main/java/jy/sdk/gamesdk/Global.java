/*
 * Mutable statics shared across the SDK; they stay empty, or -1, until assigned.
 */
package jy.sdk.gamesdk;

/**
 * 运行时的全局参数
 */
public class Global {
    public static String APP_ID = "";
    public static String APP_KEY = "";
    public static int GAME_ORIENTATION = -1; //游戏屏幕方向，-1 不指定
}
