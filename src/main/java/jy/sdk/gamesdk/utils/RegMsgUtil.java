/*
 * Validates login and registration input. Each check returns an empty string when the input passes
 * and a message to show otherwise, except checkPhone, which returns a boolean.
 */
package jy.sdk.gamesdk.utils;

import android.text.TextUtils;

/**
 * 输入校验：合法返回""，否则返回提示语
 */
public class RegMsgUtil {

    public static String checkUserNameLogin(String name) {
        return TextUtils.isEmpty(name) ? "账号不能为空" : "";
    }

    public static String checkPasswordLogin(String pw) {
        if (TextUtils.isEmpty(pw)) {
            return "密码不能为空";
        }
        // The bounds are inclusive: 6 and 20 characters pass, 5 and 21 fail.
        return pw.length() < 6 || pw.length() > 20 ? "密码长度为6-20位" : "";
    }

    public static String checkUserNameReg(String name) {
        if (TextUtils.isEmpty(name)) {
            return "账号不能为空";
        }
        if (name.length() < 6 || name.length() > 20) {
            return "账号长度为6-20位";
        }
        // The regex must match the whole name: "a12345" passes, while "1abcde" and "ab_123" fail.
        return name.matches("[a-zA-Z][a-zA-Z0-9]*") ? "" : "账号须以字母开头，只能包含字母和数字";
    }

    public static String checkPassword(String pw1, String pw2) {
        String msg = checkPasswordLogin(pw1);
        if (!TextUtils.isEmpty(msg)) {
            return msg;
        }
        // The first password must pass the length rule before the two are compared, so the
        // mismatch message appears only for a valid first password.
        return pw1.equals(pw2) ? "" : "两次输入的密码不一致";
    }

    public static boolean checkPhone(String phone) {
        // Exactly 11 digits starting with 1; null gives false.
        return phone != null && phone.matches("1\\d{10}");
    }

    public static String checkPhoneVcode(String phone, String vcode) {
        if (!checkPhone(phone)) {
            return "手机号格式错误";
        }
        if (TextUtils.isEmpty(vcode)) {
            return "验证码不能为空";
        }
        return vcode.matches("\\d{4,6}") ? "" : "验证码格式错误";
    }
}
