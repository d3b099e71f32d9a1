/*
 * Shows a dialog built from the jy_test layout that keeps a reference to its user_et text field
 * and receives clicks from the history_account_iv view.
 */
package jy.sdk.gamesdk.ui;

import android.view.View;
import android.widget.EditText;

import jy.sdk.common.utils.misc.ResUtils;

public class TestFragment extends BaseDialogFragment implements View.OnClickListener {

	/**
	 * Assigned in initView; null before the view is built.
	 */
	EditText userEt ;

	@Override
	public String getLayoutName() {
		return "jy_test";
	}

	@Override
	public void initView(View view) {
		userEt =view.findViewById(ResUtils.getInstance().getIdResByName("user_et")) ;
		view.findViewById(ResUtils.getInstance().getIdResByName("history_account_iv")).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ResUtils.getInstance().getIdResByName("history_account_iv")) {
		}
	}
}
