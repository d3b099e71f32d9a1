/*
 * Small non-interactive loading dialog that only inflates its layout; closing goes through the
 * base class.
 */
package jy.sdk.gamesdk.ui;

import android.view.View;

/**
 * 加载中小弹窗；dismiss可多次调用，也可在加入前调用
 */
public class ProgressLoading extends BaseDialogFragment {

	@Override
	public String getLayoutName() {
		return "jy_progress_loading";
	}

	@Override
	public void initView(View view) {
		//布局中只有转圈和文字，无需处理
	}

}
