/*
 * Activity whose only job is to show PayFragment for one order and finish when that fragment is
 * dismissed. startPay keeps the game's listener in a static field and passes the order URL and
 * order id as intent extras, which onCreate copies into the fragment's arguments.
 */
package jy.sdk.gamesdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import jy.sdk.gamesdk.ISdkApi;
import jy.sdk.gamesdk.ui.OnFragmentDismissListener;
import jy.sdk.gamesdk.ui.PayFragment;

/**
 * 支付页面的容器, PayFragment关闭后结束; 结果由PayFragment回调ipayListener
 */
public class PayActivity extends Activity {

    /**
     * Static and overwritten by every startPay, so only the latest payment's listener is held.
     */
    public static ISdkApi.IJyPayListener ipayListener;

    public static void startPay(Activity activity, String url, String jyOrderId, ISdkApi.IJyPayListener listener) {
        ipayListener = listener;
        Intent intent = new Intent(activity, PayActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("jyOrderId", jyOrderId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PayFragment payFragment = new PayFragment();
        Bundle args = new Bundle();
        args.putString("url", getIntent().getStringExtra("url"));
        args.putString("jyOrderId", getIntent().getStringExtra("jyOrderId"));
        payFragment.setArguments(args);
        payFragment.setFragmentDismissListener(new OnFragmentDismissListener() {
            @Override
            public void onFragmentDismiss(int code) {
                finish();
            }
        });
        payFragment.show(getFragmentManager(), "PayActivity");
    }
}
