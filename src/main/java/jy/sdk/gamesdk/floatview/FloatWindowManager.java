/*
 * Keeps at most one floating view over an Activity, using static fields that every method shares:
 * the WindowManager, the FloatLayout, its layout params and a shown flag. createFloatWindow builds
 * the view and adds it directly. After that, show, hide and removeFloatWindowManager toggle it.
 * Red-dot and tip changes are posted to a main-looper Handler, which applies them to the layout.
 * The handler cases and hide() use the layout and window manager that createFloatWindow stores.
 * Any exception thrown while a message is handled is printed and dropped.
 */
package jy.sdk.gamesdk.floatview;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

public class FloatWindowManager {

	private static final int FLOATWINDOW_HIDE = 0x00;
	private static final int FLOATWINDOW_SHOW = 0x01;
	private static final int SHOW_DOT = 0x02;
	private static final int HIDE_DOT = 0x03;
	private static final int SET_DOT_NUMBER = 0x04;
	private static final int FLOATWINDOW_REMOVE = 0x05;
	private static final int TIPS_STATUS = 0x06;

	private static WindowManager mWindowManager;

	private static FloatLayout mFloatLayout;
	private static WindowManager.LayoutParams wmParams;
	private static boolean mHasShown;

	private static Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case FLOATWINDOW_HIDE:
					FloatWindowManager.mWindowManager
							.removeViewImmediate(mFloatLayout);
					break;
				case FLOATWINDOW_SHOW:
					FloatWindowManager.mWindowManager.addView(mFloatLayout,
							wmParams);
					break;
				case SHOW_DOT:
					// SHOW_DOT carries the count boxed in obj. A count above zero shows the dot;
					// zero or below hides it.
					int number = (Integer) msg.obj;
					checkRedDot(number);
					break;
				case HIDE_DOT:
					mFloatLayout.setDragFlagViewVisibility(View.GONE);
					checkRedDot(0);
					break;
				case SET_DOT_NUMBER:

					checkRedDot(1, 1);

					break;
				case FLOATWINDOW_REMOVE:

					FloatWindowManager.mWindowManager
							.removeViewImmediate(mFloatLayout);
					mHasShown = false;

					break;

				case TIPS_STATUS:

					// showNewsTips has already turned obj into 1 or 0. Opening the tip goes
					// through the layout instance, while closing it goes through a static
					// FloatLayout method.
					int tipsStatus = (int) msg.obj;

					if (tipsStatus == 1) {

						mFloatLayout.showNewtips();

					} else {

						FloatLayout.closeNewtips();
					}

					break;

				default:
					break;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		};
	};

	/**
	 * 是否显示
	 */
	public static boolean hasShowFloatView() {
		return mHasShown;
	}

	public static void createFloatWindow(Context context) {
		// A repeat call while the flag is set leaves the existing view and params untouched.
		if (mHasShown) {
			return;
		}
		wmParams = new WindowManager.LayoutParams();
		WindowManager windowManager = getWindowManager(context);
		mFloatLayout = new FloatLayout(context);
		// 设置window type
		wmParams.type = LayoutParams.TYPE_APPLICATION;
		// 设置图片格式，效果为背景透明
		wmParams.format = PixelFormat.RGBA_8888;
		// 设置浮动窗口不可聚焦（实现操作除浮动窗口外的其他可见窗口的操作）
		wmParams.flags = LayoutParams.FLAG_LAYOUT_NO_LIMITS
				| LayoutParams.FLAG_NOT_TOUCH_MODAL
				| LayoutParams.FLAG_NOT_FOCUSABLE;

		// 调整悬浮窗口至左上角
		wmParams.gravity = Gravity.START | Gravity.TOP;

		// 以屏幕左上角为原点，设置x、y初始值
		DisplayMetrics dm = new DisplayMetrics();
		mWindowManager.getDefaultDisplay().getMetrics(dm);

		wmParams.x = 0;
		// Gravity anchors x and y to the top-left corner, so the view starts at the left edge, 300
		// px down.
		wmParams.y = 300;

		// 设置悬浮窗口长宽数据
		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		// FLOATWINDOW_SHOW later re-adds the view with this same params object.
		mFloatLayout.setParams(wmParams);
		try {
			windowManager.addView(mFloatLayout, wmParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The flag is set even when addView threw, so a failed add still blocks a later
		// createFloatWindow.
		mHasShown = true;
	}

	public static void removeFloatWindowManager() {
		boolean isAttach = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Before KitKat there is no attach check. The removal is then posted whenever the flag
			// is set and a window manager exists.
			isAttach = mFloatLayout != null && mFloatLayout.isAttachedToWindow();
		}
		if (mHasShown && isAttach && mWindowManager != null) {
			// Removal is posted; mHasShown is cleared once it has run, so show() can add the layout again.
			mHandler.sendEmptyMessage(FLOATWINDOW_REMOVE);
		}
	}

	private static WindowManager getWindowManager(Context context) {
		// Only an Activity context replaces the stored WindowManager. Any other context keeps the
		// one from an earlier call.
		if (context instanceof Activity) {
			mWindowManager = ((Activity) context).getWindowManager();
		}
		return mWindowManager;
	}

	public static void checkRedDot(int num) {
		if (mFloatLayout == null) {
			return;
		}
		if (num > 0) {
			mFloatLayout.setDragFlagViewVisibility(View.VISIBLE);
		} else {
			mFloatLayout.setDragFlagViewVisibility(View.GONE);
		}
	}

	public static void checkRedDot(int showType, int number) {
		if (mFloatLayout == null) {
			return;
		}
		// Both values must be positive to show the number. For example, (1, 3) shows 3, while (0,
		// 3) or (1, 0) hides the dot.
		if (number > 0 && showType > 0) {
			mFloatLayout.setDragFlagViewVisibility(View.VISIBLE);
			mFloatLayout.setDragFlagViewText(number);
			return;
		}
		mFloatLayout.setDragFlagViewVisibility(View.GONE);
	}

	/**
	 * 数值大于0时显示小红点
	 */
	public static void addObtainNumer(Context context, int number) {
		Message message = new Message();
		message.what = SHOW_DOT;
		message.obj = number;
		mHandler.sendMessage(message);
	}

	/**
	 * 显示小红点，数字固定为1
	 */
	public static void setObtainNumber(Context context, int number) {
		mHandler.sendEmptyMessage(SET_DOT_NUMBER);
	}

	/**
	 * 刷新小图标，隐藏小红点
	 */
	public static void updataRedAndDialog(Context context) {
		mHandler.sendEmptyMessage(HIDE_DOT);
	}

	/**
	 * 隐藏浮标需要调用
	 */
	public static void hide() {
		// Unlike show(), this removes the view directly on the caller's thread, and only once it is
		// added; an add that show() has posted and not yet run is dropped. The flag is cleared even
		// when nothing was shown.
		mHandler.removeMessages(FLOATWINDOW_SHOW);
		if (mHasShown && mFloatLayout.getParent() != null) {
			mWindowManager.removeViewImmediate(mFloatLayout);
		}
		mHasShown = false;
	}

	/**
	 * 显示浮标需要调用
	 */
	public static void show() {
		if (!mHasShown) {
			mHandler.sendEmptyMessage(FLOATWINDOW_SHOW);
		}
		// Set before the posted add runs; a hide() called straight after drops that add.
		mHasShown = true;
	}

	public static void showNewsTips(int status) {

		Message message = new Message();
		message.what = TIPS_STATUS;

		// Any positive status becomes 1 and anything else becomes 0, so 5 gives 1 and -2 gives 0,
		// which matches the handler's test for exactly 1.
		if (status > 0) {
			message.obj = 1;
		} else {
			message.obj = 0;
		}

		mHandler.sendMessage(message);
	}

}
