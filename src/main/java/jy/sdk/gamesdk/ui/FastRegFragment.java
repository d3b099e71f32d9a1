/*
 * Shows a fast-registered account's name and password, saves a screenshot of them, and completes
 * login when the user enters. The arguments must carry name, pwd, sid and userId. Every close of
 * this dialog finishes the hosting login activity.
 */
package jy.sdk.gamesdk.ui;

import android.view.View;
import android.widget.TextView;

import jy.sdk.common.utils.misc.ResUtils;
import jy.sdk.gamesdk.activity.LoginActivity;
import jy.sdk.gamesdk.utils.ScreenShot;

/**
 * 快速注册结果：展示账号密码并截图保存，账号已在LoginMainFragment.fastReg中同步
 */
public class FastRegFragment extends BaseDialogFragment {

    @Override
    public String getLayoutName() {
        return "jy_fast_reg";
    }

    @Override
    public void initView(View view) {
        final String name = getArguments().getString("name");
        final String sid = getArguments().getString("sid");
        final String userId = getArguments().getString("userId");
        String pwd = getArguments().getString("pwd");

        ((TextView) view.findViewById(ResUtils.getInstance().getIdResByName("tv_fast_reg_name"))).setText("账号：" + name);
        ((TextView) view.findViewById(ResUtils.getInstance().getIdResByName("tv_fast_reg_pwd"))).setText("密码：" + pwd);

        //布局完成后截图保存账号密码
        final View info = view.findViewById(ResUtils.getInstance().getIdResByName("ll_fast_reg_info"));
        // Posting defers the screenshot until the info block has been laid out, so it has a size;
        // the file is named after the account, e.g. "name.png".
        info.post(new Runnable() {
            @Override
            public void run() {
                new ScreenShot(mActivity).viewShot(info, name + ".png");
            }
        });

        //任何关闭都结束登录界面
        setFragmentDismissListener(new OnFragmentDismissListener() {
            @Override
            public void onFragmentDismiss(int code) {
                // Runs for every dismissal code, including the -1 the enter button sends.
                mActivity.finish();
            }
        });

        view.findViewById(ResUtils.getInstance().getIdResByName("tv_fast_reg_enter")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button first blocks a second tap from reporting the registration
                // and login twice.
                v.setEnabled(false);
                // The registration is reported before login success, then the dismissal finishes
                // the activity through the listener set above.
                LoginActivity.onReg("fast", userId);
                LoginActivity.onLoginSuc(sid, userId);
                dismiss(-1);
            }
        });
    }
}
