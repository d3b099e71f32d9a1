/*
 * Extends EditText into an account field with a dropdown of saved users. setHistoryUsers copies
 * the given users into a ListAdapter, and a right-hand arrow appears only when there are two or
 * more. Releasing a touch over that arrow turns it up and opens a PopupWindow holding the list,
 * while the field is made unfocusable and the keyboard hidden. Dismissing the popup restores focus
 * and picks the arrow again from the adapter count. Picking a row reports it through
 * CheckHistoryUserListener, and each row's delete button reports through DeleteHistoryUserListener
 * before removing the row.
 */
package jy.sdk.gamesdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.ResUtils;
import jy.sdk.gamesdk.entity.UserInfo;

public class EditTextAccount extends EditText implements PopupWindow.OnDismissListener, AdapterView.OnItemClickListener {

    private String TAG = "jy_sdk";
    /**
     * UP while the popup is open, DOWN when it is closed with two or more users, NONE when no
     * arrow is shown.
     */
    private ArrowState arrowState = ArrowState.NONE;
    private Drawable mArrowUp, mArrowDown;
    private PopupWindow mPopupWindow;
    private ListView listView;
    private ListAdapter adapter;
    private DeleteHistoryUserListener deleteHistoryUserListener;
    private CheckHistoryUserListener checkHistoryUserListener;
    /**
     * Holds the last row picked in onItemClick.
     */
    private UserInfo curUserInfo;

    public EditTextAccount(Context context) {
        this(context, null);
    }

    public EditTextAccount(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditTextAccount(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    private void init() {
        // Measuring with unspecified specs before layout gives initImage a height to size the
        // arrows from.
        measure(0, 0);
        setSingleLine();
        setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        initImage();
        setArrowAndPopState(ArrowState.NONE);
    }

    /**
     * The ListView is inflated once and the adapter is built once with tmp as its list. Later
     * calls replace the adapter's contents in place, so the popup and the item listener keep
     * working with the same objects.
     */
    private void refListData(List<UserInfo> tmp) {
        if (listView == null) {
            listView = (ListView) View.inflate(getContext(), ResUtils.getInstance().getLayoutResByName("jy_history_account_layout"), null);
        }
        if (adapter != null ) {
            adapter.clear();
            adapter.addAll(tmp);
            adapter.notifyDataSetChanged();

        } else {
            adapter = new ListAdapter(getContext(), ResUtils.getInstance().getLayoutResByName("jy_login_history_list_item"), tmp);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
        }
    }

    public void setHistoryUsers(List<UserInfo> users) {

        // Null or empty input leaves the arrow and the list as they were.
        if (users == null || users.size() == 0) {
            return;
        }

        // A single saved user gets no arrow, since there is nothing else to pick.
        if (users.size() == 1) {
            setArrowAndPopState(ArrowState.NONE);
        } else {
            setArrowAndPopState(ArrowState.DOWN);
        }

        List<UserInfo> tmp = new ArrayList<>();

        // Each user is copied into a new UserInfo with name, password and last game, so removing
        // rows changes tmp and not the caller's list.
        for (UserInfo item : users) {
            UserInfo info = new UserInfo();
            info.setUserName(item.getUserName());
            info.setPassword(item.getPassword());
            info.setLastGame(item.getLastGame());
            tmp.add(info);
        }
        refListData(tmp);
    }

    private void initImage() {
        // The arrows are square at two thirds of the measured height, so a 90 px field gets 60 x
        // 60 bounds; setCompoundDrawables draws with these bounds.
        float scale = (float) 2 / 3;
        int w_h = (int) (getMeasuredHeight() * scale);
        if (mArrowDown == null) {
            mArrowDown = ResUtils.getInstance().getDrawable("jy_arrow_down");
            mArrowDown.setBounds(0, 0, w_h, w_h);
        }
        if (mArrowUp == null) {
            mArrowUp = ResUtils.getInstance().getDrawable("jy_arrow_up");
            mArrowUp.setBounds(0, 0, w_h, w_h);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_UP) {
            boolean b = getCompoundDrawables()[2] != null;
            if (b) {
                // only a tap on the right-hand arrow opens the history list
                int left = getWidth() - getTotalPaddingRight() - getPaddingRight();
                int right = getWidth();
                // With width 600, paddingRight 20 and a 60 px arrow with no drawable padding,
                // getTotalPaddingRight is 80, so left is 500 and the band runs from x 500 to 600.
                boolean touchable = event.getX() > left && event.getX() < right;
                if (touchable) {
                    // An UP arrow means the popup is already open, so a repeated tap does not
                    // build a second window.
                    if (arrowState != ArrowState.UP) {
                        setArrowAndPopState(ArrowState.UP);
                        addPopWindow();
                    }
                }
            }
        }
        // The event is always passed on, so normal cursor handling still runs.
        return super.onTouchEvent(event);
    }

    /**
     * Only the right compound drawable changes; the left, top and bottom ones are read back and
     * kept.
     */
    private void setArrowAndPopState(ArrowState state) {
        arrowState = state;
        switch (state) {
            case UP:
                setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1],
                        mArrowUp, getCompoundDrawables()[3]);
                break;
            case DOWN:
                setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1],
                        mArrowDown, getCompoundDrawables()[3]);
                break;
            case NONE:
                setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1],
                        null, getCompoundDrawables()[3]);
                break;
        }
    }

    private void addPopWindow() {
        // A new window is built on each open, as wide as the field; true makes it focusable.
        mPopupWindow = new PopupWindow(listView, getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        mPopupWindow.setOnDismissListener(this);
        // A freshly built window is not showing, so the adapter count decides whether it opens; it
        // is offset 2 px right and 1 px down.
        if (!mPopupWindow.isShowing()&&adapter.getCount()>0) {
            FLogger.v(TAG, "pop");
            mPopupWindow.showAsDropDown(this, 2, 1);
        } else {
            FLogger.w(TAG, "no pop ");
        }
        // While the list is up, the field gives up focus and the soft keyboard is hidden;
        // onDismiss takes focus back.
        setFocusable(false);
        setFocusableInTouchMode(false);
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

    }

    @Override
    public void onDismiss() {
        FLogger.v(TAG, "pop  onDismiss");
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        // This is the same rule as setHistoryUsers: two or more rows get the down arrow, and fewer
        // get none.
        if (adapter.getCount() == 0) {
            setArrowAndPopState(EditTextAccount.ArrowState.NONE);
        } else if (adapter.getCount() == 1) {
            setArrowAndPopState(EditTextAccount.ArrowState.NONE);
        } else {
            setArrowAndPopState(EditTextAccount.ArrowState.DOWN);
        }

    }


    enum ArrowState {
        UP, DOWN, NONE
    }


    class ListAdapter extends ArrayAdapter<UserInfo> {
        public ListAdapter(Context context, int resource, List<UserInfo> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Row views are reused through a ViewHolder stored as the tag, so the id lookups run
            // only when a row is first inflated.
            if (convertView == null) {
                convertView = View.inflate(getContext(), ResUtils.getInstance().getLayoutResByName("jy_login_history_list_item"), null);
                viewHolder = new ViewHolder();
                viewHolder.iv_list_dot = convertView.findViewById(ResUtils.getInstance().getIdResByName("iv_list_dot"));
                viewHolder.tv_list_userid = convertView.findViewById(ResUtils.getInstance().getIdResByName("tv_list_userid"));
                viewHolder.fl_delete_user = convertView.findViewById(ResUtils.getInstance().getIdResByName("fl_list_delete_user"));
                viewHolder.tv_list_user_lastgame = convertView.findViewById(ResUtils.getInstance().getIdResByName("tv_list_user_lastgame"));
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            UserInfo item = getItem(position);

            // The dot marks the row matching the trimmed field text. A probe UserInfo holding only
            // that name must be found by getPosition and must equal this item, both under
            // UserInfo.equals.
            String tempUserName = EditTextAccount.this.getText().toString().trim();
            UserInfo info = new UserInfo();
            info.setUserName(tempUserName);

            if (getPosition(info) != -1 && info.equals(item)) {
                viewHolder.iv_list_dot.setVisibility(View.VISIBLE);
            } else {
                viewHolder.iv_list_dot.setVisibility(View.INVISIBLE);
            }

            viewHolder.tv_list_userid.setText(item.getUserName());
            viewHolder.tv_list_user_lastgame.setText(item.getLastGame());
            // The click reads the item at this position when it fires. The listener hears of the
            // deletion before the row is removed, and emptying the list dismisses the popup, whose
            // onDismiss then clears the arrow.
            viewHolder.fl_delete_user.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserInfo tItem = getItem(position);
                    if (tItem == null) return;
                    if (deleteHistoryUserListener != null) {
                        deleteHistoryUserListener.onDeleteUser(tItem);
                    }
                    remove(tItem);
                    if (getCount() == 0) {
                        mPopupWindow.dismiss();
                    }
                    ListAdapter.this.notifyDataSetChanged();
                }
            });

            return convertView;
        }


        class ViewHolder {
            View iv_list_dot;
            TextView tv_list_userid;
            TextView tv_list_user_lastgame;
            View fl_delete_user;

        }
    }


    public void setDeleteHistoryUserListener(DeleteHistoryUserListener deleteHistoryUserListener) {
        this.deleteHistoryUserListener = deleteHistoryUserListener;
    }

    public void setCheckHistoryUserListener(CheckHistoryUserListener checkHistoryUserListener) {
        this.checkHistoryUserListener = checkHistoryUserListener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Dismissing first lets onDismiss restore focus and the arrow before the listener
            // runs.
            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
            UserInfo info = adapter.getItem(position);
            curUserInfo = info;
            if (checkHistoryUserListener != null) {
                checkHistoryUserListener.onCheckUser(info);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }


    public interface CheckHistoryUserListener {
        void onCheckUser(UserInfo info);
    }

    public interface DeleteHistoryUserListener {
        void onDeleteUser(UserInfo info);
    }
}
