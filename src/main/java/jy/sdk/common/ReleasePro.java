/*
 * Mutable static switches that are read at runtime; both start as true.
 */
package jy.sdk.common;

/**
 * 发布开关
 */
public class ReleasePro {
    public static boolean ON_LINE = true; //正式环境
    public static boolean SHOW_LOG = true; //是否输出日志
}
