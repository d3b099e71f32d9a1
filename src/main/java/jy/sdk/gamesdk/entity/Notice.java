/*
 * Serializable announcement record that travels as the intent argument "notice"; it carries type,
 * text, image or page address, and a jump target used when jumpAction is non-zero.
 */
package jy.sdk.gamesdk.entity;

import java.io.Serializable;

/**
 * 公告, 通过参数"notice"传给公告界面
 */
public class Notice implements Serializable {
    private static final long serialVersionUID = 1L;
    public int id;
    public int type; //公告类型, 见NoticeManager
    public int jumpAction; //非0时点击图片跳转jumpUrl
    public String content; //文字内容、图片地址或H5地址
    public String jumpUrl;
}
