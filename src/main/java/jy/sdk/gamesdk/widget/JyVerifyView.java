/*
 * A View with only the two standard constructors, so layout XML can inflate it; it draws nothing
 * of its own.
 */
package jy.sdk.gamesdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 注册页验证码位(jy_register_account的tv_verifycode)，注册页未使用其内容
 */
public class JyVerifyView extends View {

    public JyVerifyView(Context context) {
        super(context);
    }

    public JyVerifyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
