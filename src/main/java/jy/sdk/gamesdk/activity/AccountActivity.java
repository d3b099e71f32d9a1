/*
 * Shows a web page in a sized panel over the game and lets that page call native actions through a
 * JavaScript bridge named "android". onCreate takes the address from the "url" extra or asks
 * ApiClient for one, then initView wires the outside tap and the keyboard scroll and calls
 * resetLayout, which builds the web view and progress bar, before initWeb installs the clients and
 * loads the page. The web client hands payment scheme links to other apps and keeps the bridge
 * only on pages whose host matches the starting address. The chrome client starts gallery or
 * camera picks, whose results come back through onActivityResult to the pending upload callback.
 * Back key and outside tap are both blocked while InitInfo marks the identity panel as open and
 * not yet passed.
 */
package jy.sdk.gamesdk.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.io.File;
import java.util.Arrays;

import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.ResUtils;
import jy.sdk.common.utils.misc.UIUtil;
import jy.sdk.gamesdk.GameService;
import jy.sdk.gamesdk.Global;
import jy.sdk.gamesdk.api.ApiClient;
import jy.sdk.gamesdk.entity.DataInfo;
import jy.sdk.gamesdk.entity.InitInfo;
import jy.sdk.gamesdk.floatview.FloatWindowManager;
import jy.sdk.gamesdk.update.JyFileProvider;
import jy.sdk.gamesdk.update.Spread;
import jy.sdk.gamesdk.update.UpdateManager;
import jy.sdk.gamesdk.utils.AppUtils;
import jy.sdk.gamesdk.utils.SpUtil;
import jy.sdk.gamesdk.widget.KeyboardLayout;
import jy.sdk.gamesdk.widget.MyWebView;
import jy.sdk.shell.proxy.JyUserExtraData;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountActivity extends Activity {

	/**
	 * Built in resetLayout rather than found in the layout, and set to null by destoryWebView.
	 */
	private MyWebView webView;
	/**
	 * Starting address; its host is also the reference that isSdkHost compares every later link
	 * against.
	 */
	private String url = "";

	private String TAG = "jy_sdk";

	private Activity activity;
	private MyWebChromeClient mWebChromeClient;

	private FrameLayout fl_content;
	private KeyboardLayout root_keyboard;
	/**
	 * Read once in initView and used only by the keyboard listener; a later rotation does not
	 * refresh it.
	 */
	private int screenHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On API 26 with a target SDK above 26 no orientation is requested; in every other case
		// the game orientation from Global is applied.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.O) {
		}else{
			setRequestedOrientation(Global.GAME_ORIENTATION);
			FLogger.w(TAG, "setRequestedOrientation:" + Global.GAME_ORIENTATION);
		}
		this.setContentView(ResUtils.getInstance().getLayoutResByName("jy_account"));
		activity = this;

		url = getIntent().getStringExtra("url");
		// The fallback address is built with index 0 and a null argument.
		if (TextUtils.isEmpty(url)) {
			url = ApiClient.getInstance().sdkGetBuoyCenterUrl(activity,0,null);
		}
		FLogger.d(TAG, "url:" + url);

		initView();

		WindowManager windowsManager = this.getWindowManager();
		FLogger.i(TAG,"浮标大小："+windowsManager.getDefaultDisplay().getHeight()+","+windowsManager.getDefaultDisplay().getWidth());

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		FLogger.d(TAG, "onConfigurationChanged");
	}

	private void initView() {

		fl_content = findViewById(ResUtils.getInstance().getIdResByName("fl_content"));

		root_keyboard = findViewById(ResUtils.getInstance().getIdResByName("root_keyboard"));
		root_keyboard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The same three-part test guards onKeyDown and onKeyUp: the panel stays open only
				// when back is disallowed, the identity panel is the open one, and identification
				// has not succeeded; any other case closes it.
				if(!InitInfo.isAllowKeyBackBuoy && InitInfo.nowOpenBuoyIndex==InitInfo.OPENBUOY_INDEX_IDENTIFY && !InitInfo.identifySuccess){
					FLogger.i(TAG, "实名认证设置浮标空白部分点击不关闭");
					if(!TextUtils.isEmpty(InitInfo.isNotAllowKeyBackIdentifyMsg)){
						UIUtil.toastShortOnMain(activity,InitInfo.isNotAllowKeyBackIdentifyMsg);
					}
				}else{
					FLogger.i(TAG, "浮标关闭onClick");
					finish();
				}

			}
		});
		screenHeight = UIUtil.getScreenHeight(activity);
		root_keyboard.setKeyboardListener(new KeyboardLayout.KeyboardLayoutListener() {
			@Override
			public void onKeyboardStateChanged(boolean isActive, int keyboardHeight) {
				// Example: screenHeight 2000 and last touch row 1500 give miniKeyboard 500; a 700
				// px keyboard is taller, so the root scrolls up 700 - 500 + 80 = 280 px, while a
				// 400 px keyboard leaves it in place. A hidden keyboard or a switch value other
				// than 1 resets the scroll to 0.
				if (isActive && InitInfo.resetFloatSizeSwitch == 1) {
					int miniKeyboard = screenHeight - webView.getLastTouchRowY();
					if (keyboardHeight > miniKeyboard) {
						root_keyboard.scrollTo(0, keyboardHeight - miniKeyboard + 80);
						FLogger.d(TAG, "isActive:" + isActive + " keyboardHeight:" + keyboardHeight + ",1");
					} else {
						FLogger.d(TAG, "isActive:" + isActive + " keyboardHeight:" + keyboardHeight + ",2");
					}
				} else {
					root_keyboard.scrollTo(0, 0);
					FLogger.d(TAG, "isActive:" + isActive + " keyboardHeight:" + keyboardHeight + ",3");
				}
			}
		});

		// Must run before initWeb, because resetLayout is what creates webView.
		resetLayout(fl_content);

		initWeb();
	}

	private void initWeb() {

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				FLogger.d("jy_sdk", "准备加载:" + url);
				if (url.startsWith("weixin://wap/pay?")) {
					FLogger.d(TAG, "start wx");
					try {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						Uri uri = Uri.parse(url);
						intent.setData(uri);
						startActivity(intent);
					} catch (Exception e) {
						// The toast is shown only for the missing-handler case; every failure is
						// still uploaded and logged.
						if (e.getMessage() != null && e.getMessage().contains("No Activity found")) {
							UIUtil.toastShortOnMain(activity, "微信未安装或者版本太低。");
						}

						ApiClient.getInstance().sdkDataUpload(activity, new DataInfo(2,4,
								e.toString(),activity.getPackageName(),url));
						FLogger.Ex(TAG, e);
						return true;
					}
				} else if (parsezfb(url)) {
					FLogger.d(TAG, "start zfb");
					try {
						final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);

					} catch (Exception e) {
						if (e.getMessage() != null && e.getMessage().contains("No Activity found")) {
							UIUtil.toastShortOnMain(activity, "支付宝未安装或者版本太低。");
						}
						ApiClient.getInstance().sdkDataUpload(activity, new DataInfo(2,5,
								e.toString(),activity.getPackageName(),url));
						FLogger.Ex(TAG, e);
						return true;
					}
				}
				// Re-evaluated on each navigation, so leaving the starting host drops the bridge
				// and coming back adds it again.
				if (isSdkHost(url)) {
					view.addJavascriptInterface(AccountActivity.this, "android");
				} else {
					view.removeJavascriptInterface("android");
				}
				return false;
			}
		});
		// A load started by loadUrl does not pass through shouldOverrideUrlLoading, so the bridge
		// is attached here for the first page.
		webView.addJavascriptInterface(this, "android");
		mWebChromeClient = new MyWebChromeClient();
		webView.setWebChromeClient(mWebChromeClient);

		webView.loadUrl(url);
	}

	private boolean isSdkHost(String link) {
		String host = Uri.parse(link).getHost();
		return host != null && host.equalsIgnoreCase(Uri.parse(url).getHost());
	}

	public boolean parsezfb(String payStr) {
		// The "alipay" prefix also matches anything starting with "alipays:".
		if (payStr.startsWith("alipays:") || payStr.startsWith("alipay")) {
			return true;
		}

		// Above API 23 a link containing both "platformapi" and "startapp" anywhere in it is
		// treated the same as the scheme links.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M && payStr.contains("platformapi") && payStr.contains("startapp")) {
			return true;
		}

		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		try {
			// Both request codes come from MyWebChromeClient, which starts the picker and camera
			// activities.
			if (requestCode == MyWebChromeClient.FILE_CHOOSER_RESULT_CODE) {
				// Nothing to answer when neither callback is pending.
				if (null == mWebChromeClient.uploadMessage && null == mWebChromeClient.uploadMessageAboveL)
					return;
				// Null when the user cancels or no intent comes back.
				Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
				if (mWebChromeClient.uploadMessageAboveL != null) {
					mWebChromeClient.onActivityResultAboveL(requestCode, resultCode, intent);
				}
				if (mWebChromeClient.uploadMessage != null) {
					mWebChromeClient.uploadMessage.onReceiveValue(result);
					mWebChromeClient.uploadMessage = null;
				}
			} else if (requestCode == MyWebChromeClient.FILE_CAMERA_RESULT_CODE) {
				// The camera app writes into the EXTRA_OUTPUT file and returns no data, so the Uri
				// is rebuilt from the same temp path; a cancel sends a null array.
				Uri result = mWebChromeClient.getOutTmpUri(mWebChromeClient.tmpImgPath);
				Uri[] photoUris = resultCode == RESULT_OK ? new Uri[]{result} : null;
				if (mWebChromeClient.uploadMessageAboveL != null) {
					mWebChromeClient.uploadMessageAboveL.onReceiveValue(photoUris);
					mWebChromeClient.uploadMessageAboveL = null;
				}

			}
		} catch (Exception e) {
			UIUtil.toastShortOnMain(activity, "error~");
			// A callback taken by onShowFileChooser has to be answered, even with null, or the
			// page is left waiting on that pick.
			if (mWebChromeClient.uploadMessageAboveL != null) {
				mWebChromeClient.uploadMessageAboveL.onReceiveValue(null);
			}
			e.printStackTrace();
			FLogger.Ex(TAG, e);
		}
	}

	public static void showAccountActivity(Context context, String url ,int openIndex) {
		// Stored before the sid check, so the index changes even when no panel is opened.
		InitInfo.nowOpenBuoyIndex = openIndex;

		// Without a session id the call returns silently and nothing is started.
		if (TextUtils.isEmpty(GameService.currentUser.getSid())) {
			FLogger.d("jy_sdk", "sid is null");
			return;
		}

		Intent intent = new Intent(context, AccountActivity.class);
		intent.putExtra("url", url);
		context.startActivity(intent);
	}

	private void resetLayout(FrameLayout fl_content) {
		// The local screenHeight below hides the field of the same name and is used only for
		// sizing here.
		webView = new MyWebView(activity);

		boolean isOrientationVertical = UIUtil.isOrientationVertical(activity);

		int screenWidth = UIUtil.getScreenWidth(activity);
		int screenHeight = UIUtil.getScreenHeight(activity);
		ViewGroup.LayoutParams layoutParams = fl_content.getLayoutParams();
		FLogger.w(TAG, "屏幕方向(true：竖屏，false：横屏):" + isOrientationVertical);
		// Example, 1080x2340 portrait: 1080*6/7 = 925 by integer division and 2340*3/4 = 1755; in
		// landscape at 2340x1080 the panel is 1560 wide and full height. A non-zero
		// isShowAllScreenFloat fills the whole screen in either orientation.
		if (isOrientationVertical) {// 竖屏 非全屏时宽6/7、高3/4
			if (InitInfo.isShowAllScreenFloat == 0) {
				layoutParams.width = screenWidth * 6 / 7;
				layoutParams.height = screenHeight * 3 / 4;
			} else {
				layoutParams.width = screenWidth;
				layoutParams.height = screenHeight;
			}
		} else {// 横屏
			if (InitInfo.isShowAllScreenFloat == 0) {
				layoutParams.width = screenWidth * 2 / 3;
				layoutParams.height = screenHeight;
			} else {
				layoutParams.width = screenWidth;
				layoutParams.height = screenHeight;
			}
		}
		fl_content.setLayoutParams(layoutParams);

		progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setProgressDrawable(getProgressDrawable());
		// The bar spans the panel width, is 2 dp tall, and is added after the web view so it draws
		// on top.
		FrameLayout.LayoutParams progressBarParam = new FrameLayout.LayoutParams(layoutParams.width, UIUtil.dip2px(activity,2.0F));

		fl_content.addView(webView);
		fl_content.addView(progressBar, progressBarParam);

	}

	//设置progressbar进度条样式
	private Drawable getProgressDrawable() {
		Drawable[] drawables = new Drawable[2];
		GradientDrawable drawBG = new GradientDrawable();
		drawBG.setColor(ResUtils.getInstance().getColor(activity,"jy_white"));
		GradientDrawable drawFG = new GradientDrawable();
		drawFG.setColor(ResUtils.getInstance().getColor(activity,"jy_deepblue"));
		// The ClipDrawable shows a share of the foreground that grows with its level, so progress
		// 40 of 100 fills 40% of the width from the start edge.
		Drawable clip = new ClipDrawable(drawFG, Gravity.START, ClipDrawable.HORIZONTAL);
		drawables[0] = drawBG;
		drawables[1] = clip;
		LayerDrawable layerDrawable = new LayerDrawable(drawables);
		// These ids are how ProgressBar finds the track and fill layers in the LayerDrawable.
		layerDrawable.setId(0, android.R.id.background);
		layerDrawable.setId(1, android.R.id.progress);
		return layerDrawable;
	}

	@Override
	protected void onDestroy() {
		// Tears the web view down before the activity's own destroy work runs.
		destoryWebView();
		FLogger.d(TAG, "onDestroy");
		super.onDestroy();
	}

	private void destoryWebView() {
		if (webView != null) {
			// The view is detached from its parent first, then blanked, stripped of history,
			// script and form data, stopped and destroyed, and the field is cleared so the null
			// guard holds on later calls.
			ViewGroup viewGroup = (ViewGroup) webView.getParent();
			viewGroup.removeView(webView);

			webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
			webView.clearHistory();
			webView.getSettings().setJavaScriptEnabled(false);
			webView.clearFormData();
			webView.stopLoading();
			webView.removeAllViews();
			webView.destroy();
			webView = null;

		}
	}

	/***********************************************
	 * 							★
	 * 浮标球JS，宿主运行的结果
	 ***********************************************/

	ProgressBar progressBar;

	/**
	 * Holds the upload callback the page is waiting on and starts the picker or camera; the two
	 * request codes tie it to onActivityResult in the activity.
	 */
	class MyWebChromeClient extends WebChromeClient {

		/**
		 * Used by openFileChooser, while the array form below is used by onShowFileChooser and the
		 * camera path.
		 */
		public ValueCallback<Uri> uploadMessage;// 表单的数据信息
		public ValueCallback<Uri[]> uploadMessageAboveL;// 表单的数据信息

		private final static int FILE_CHOOSER_RESULT_CODE = 128;// 表单的结果回调

		private final static int FILE_CAMERA_RESULT_CODE = 129; // 相机拍照
		/**
		 * One fixed file in the app's external "upload" folder; each capture deletes it first, and
		 * it is built when initWeb creates this client, after activity has been set.
		 */
		private String tmpImgPath = new File(activity.getExternalFilesDir("upload"), "IMG_tmp.jpg").getAbsolutePath();

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Feeds the 0 to 100 page progress straight into the bar.
			progressBar.setProgress(newProgress);
		}

		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
			uploadMessageAboveL = filePathCallback;
			String acceptTypes = Arrays.toString(fileChooserParams.getAcceptTypes());

			FLogger.d(TAG, "onShowFileChooser");
			if (!acceptTypes.contains("image")) { // 判断上传内容是否为图片
				openImageChooserActivity();
			} else {
				chooseMethod();
			}
			// Returning true keeps the callback open, so one of the result or cancel paths has to
			// answer it.
			return true;
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			// Accept type and capture are ignored; the gallery chooser always opens.
			uploadMessage = uploadMsg;
			openImageChooserActivity();
		}

		//拍照
		public void takePhotoActivity() {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			try {
				// On failure cameraUseable has already answered the callback, so this just
				// returns.
				if (!cameraUseable(intent)) {
					return;
				}
				// A stale file is deleted so the Uri read on return points to this capture.
				File file = new File(tmpImgPath);
				if (file.exists()) {
					FLogger.d(TAG, "delete...");
					file.delete();
				}
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
					intent.putExtra(MediaStore.EXTRA_OUTPUT, getOutTmpUri(tmpImgPath));
					startActivityForResult(intent, FILE_CAMERA_RESULT_CODE);
				} else {
					Uri fileUri = getOutTmpUri(tmpImgPath);
					intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
					startActivityForResult(intent, FILE_CAMERA_RESULT_CODE);
				}
			} catch (Exception e) {
				UIUtil.toastShortOnMain(activity, "error~");
				// Answers with null so the page is not left waiting after a failed launch.
				if (uploadMessageAboveL != null) {
					uploadMessageAboveL.onReceiveValue(null);
				}
				e.printStackTrace();
			}
		}

		private boolean cameraUseable(Intent intent) {
			try {
				// Three checks in turn: a camera feature, an app that can take the capture intent,
				// and at least one camera id; each failure, like any exception, toasts, answers
				// the callback with null and returns false.
				if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {//判断拍照功能 未检测到摄像头
					UIUtil.toastShortOnMain(activity, "未检测到摄像头...");
					if (uploadMessageAboveL != null) {
						uploadMessageAboveL.onReceiveValue(null);
					}
					return false;
				}
				if (intent.resolveActivity(getPackageManager()) == null) {//未检测到可用的摄像头
					UIUtil.toastShortOnMain(activity, "未检测到可用的摄像头...");
					if (uploadMessageAboveL != null) {
						uploadMessageAboveL.onReceiveValue(null);
					}
					return false;
				}

				CameraManager cmrMgr = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
				String[] cameraIds = cmrMgr.getCameraIdList();
				if (cameraIds == null || cameraIds.length == 0) {
					UIUtil.toastShortOnMain(activity, "未检测到可用的摄像头");
					if (uploadMessageAboveL != null) {
						uploadMessageAboveL.onReceiveValue(null);
					}
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				UIUtil.toastShortOnMain(activity, "check camera error");
				if (uploadMessageAboveL != null) {
					uploadMessageAboveL.onReceiveValue(null);
				}
				return false;
			}
			return true;
		}

		public Uri getOutTmpUri(String tmpPath) {
			File fullpath = new File(tmpPath);
			// Below API 24 a plain file Uri; from 24 a JyFileProvider Uri under the
			// "<package>.jyfileprovider" authority, and onActivityResult calls this again to get
			// the same Uri back.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				return Uri.fromFile(fullpath);
			} else {
				return JyFileProvider.getUriForFile(activity, activity.getPackageName() + ".jyfileprovider", fullpath);
			}
		}

		//弹出框布局
		private void chooseMethod() {

			AlertDialog.Builder builder;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				builder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert);
			} else {
				builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
			}
			View view = View.inflate(activity, ResUtils.getInstance().getLayoutResByName("jy_photo_dialog"), null);

			builder.setView(view);
			// Not cancelable, so the dialog closes only through one of its three buttons.
			builder.setCancelable(false);
			final AlertDialog dialog = builder.create();
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			dialog.show();

			View.OnClickListener onClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int id = v.getId();
					if (id == ResUtils.getInstance().getIdResByName("jy_take_photo")) {
						takePhotoActivity();
						dialog.dismiss();

					} else if (id == ResUtils.getInstance().getIdResByName("jy_take_pic")) {
						openImageChooserActivity();
						dialog.dismiss();

					} else if (id == ResUtils.getInstance().getIdResByName("jy_cancel")) {
						dialog.dismiss();
						// Cancel answers whichever callbacks are pending with null; photo and
						// gallery instead leave the answer to onActivityResult.
						if (mWebChromeClient.uploadMessageAboveL != null) {
							mWebChromeClient.uploadMessageAboveL.onReceiveValue(null);
						}
						if (mWebChromeClient.uploadMessage != null) {
							mWebChromeClient.uploadMessage.onReceiveValue(null);
						}
					}

				}
			};

			view.findViewById(ResUtils.getInstance().getIdResByName("jy_take_photo")).setOnClickListener(onClickListener);
			view.findViewById(ResUtils.getInstance().getIdResByName("jy_take_pic")).setOnClickListener(onClickListener);
			view.findViewById(ResUtils.getInstance().getIdResByName("jy_cancel")).setOnClickListener(onClickListener);

		}

		private void openImageChooserActivity() {
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			// The result comes back under FILE_CHOOSER_RESULT_CODE and is routed by
			// onActivityResult.
			startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILE_CHOOSER_RESULT_CODE);
		}

		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
			// Only gallery results with a pending array callback are handled here; camera results
			// are answered in onActivityResult.
			if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null) {
				return;
			}
			Uri[] results = null;
			if (resultCode == Activity.RESULT_OK) {
				if (intent != null) {
					String dataString = intent.getDataString();
					ClipData clipData = intent.getClipData();
					// Multiple picks arrive as clip data items, one Uri each.
					if (clipData != null) {
						results = new Uri[clipData.getItemCount()];
						for (int i = 0; i < clipData.getItemCount(); i++) {
							ClipData.Item item = clipData.getItemAt(i);
							results[i] = item.getUri();
						}
					}
					// When a single data Uri is also present it replaces the clip data list,
					// leaving one result.
					if (dataString != null) {
						results = new Uri[]{Uri.parse(dataString)};
					}
				}
			}
			// Null on cancel or empty result; the callback is cleared after being answered once.
			uploadMessageAboveL.onReceiveValue(results);
			uploadMessageAboveL = null;
		}

	}

	@JavascriptInterface
	public void closeWebView() {
		FLogger.i(TAG, "悬浮球关闭webview");
		finish();
	}

	@JavascriptInterface
	public void showFloatNewMsg(int b) {
		FLogger.i(TAG, "悬浮球是否显示新消息：" + b);
		UIUtil.runUI(activity, new Runnable() {
			@Override
			public void run() {
				if (b > 0) {
					if(FloatWindowManager.hasShowFloatView()){
						FloatWindowManager.checkRedDot(1,b);
					}

				} else {
					if(FloatWindowManager.hasShowFloatView()){
						FloatWindowManager.checkRedDot(-1);
					}
				}
			}
		});
	}

	@JavascriptInterface
	public void spreadApp(String url) {
		FLogger.i(TAG, "悬浮球spreadApp：" + url);
		// The page supplies the address; "浮标" and "spreadApp" label where the request came from.
		new Spread(activity).spreadAppOnlyUrl(url,"浮标","spreadApp");
	}

	@JavascriptInterface
	public void autoLogin(boolean b) {
		FLogger.i(TAG, "悬浮球设置自动登录：" + b);
		// true keeps the current sid and user name for the next start, false blanks both;
		// loginType reads the same sid key.
		if (b) {
			SpUtil.setString(activity, SpUtil.LAST_SID, GameService.currentUser.getSid());
			SpUtil.setString(activity, SpUtil.LAST_SID_USERNAME, GameService.currentUser.getUserName());
		} else {
			SpUtil.setString(activity, SpUtil.LAST_SID, "");
			SpUtil.setString(activity, SpUtil.LAST_SID_USERNAME, "");
		}
		SpUtil.setBoolean(this, SpUtil.AUTO_LOGIN_CHECK, b);
	}

	@JavascriptInterface
	public void openApp(String str) {
		FLogger.i(TAG, "悬浮球打开APP：" + str);
		try {
			// The event is uploaded only when the launch did not throw.
			AppUtils.launchApp(activity, str);
			ApiClient.getInstance().sdkDataUpload(activity,new DataInfo(1,8,
					str,activity.getPackageName()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void serviceQQ(String str) {
		FLogger.i(TAG, "悬浮球跳转QQ："+str);
		try {
			// An empty number toasts and returns before any intent is built.
			if (TextUtils.isEmpty(str)) {
				UIUtil.toastShortOnMain(activity, "配置的QQ号为空");
				return;
			}
			// The number from the page goes unchanged into the chat link's uin field.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + str + "&version=1"));
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			UIUtil.toastShortOnMain(this, "程序异常，或者安装的QQ版本不支持");
		}
	}

	@JavascriptInterface
	public void resetPass(String username,String oldPass){

	}

	@JavascriptInterface
	public String getRoleInfo() {
		FLogger.i(TAG, "悬浮球获取当前角色信息");
		JyUserExtraData data = GameService.currentUser.getExtraData();
		JSONObject jsonObject = new JSONObject();
		// With no role data the page gets "{}".
		if (data == null) {
			// 无角色信息时返回空json
			return jsonObject.toString();
		}

		try {
			// Each value is prefixed with "" so it goes out as a string, e.g. server id 12 becomes
			// "12" and a null name becomes "null".
			jsonObject.put("serverId", "" + data.getServerId());
			jsonObject.put("serverName", "" + data.getServerName());
			jsonObject.put("roleId", "" + data.getRoleId());
			jsonObject.put("roleName", "" + data.getRoleName());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	@JavascriptInterface
	public void toast(String str) {
		FLogger.i(TAG, "悬浮球吐司" + str);
		UIUtil.toastShortOnMain(activity, str);
	}

	@JavascriptInterface
	public void logout(boolean b) {
		FLogger.i(TAG, "悬浮球账号注销：" + b);
		// The flag goes unchanged to LoginActivity.onLogout, then the panel closes.
		LoginActivity.onLogout(b);
		finish();
	}

	@JavascriptInterface
	public int loginType() {
		FLogger.i(TAG, "悬浮球获取下次登录方式");
		String last_sid = SpUtil.getString(activity, SpUtil.LAST_SID);
		// 2 when no sid is saved, 1 when autoLogin kept one.
		if (TextUtils.isEmpty(last_sid)) {
			return 2;
		} else {
			return 1;
		}
	}

	@JavascriptInterface
	public boolean checkLocalApp(String packageName) {
		FLogger.i(TAG, "悬浮球检查是否安装对应包名应用：" + packageName);
		return UpdateManager.checkLocalInstalledApp(activity, packageName);
	}

	@JavascriptInterface
	public String sdkVersion() {
		return "3.1.1";
	}

	@JavascriptInterface
	public String sdkVersionInner() {
		return "3.1.1.0.5";
	}

	@JavascriptInterface
	public String sdkOpenMLInfo() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("startToutiao", InitInfo.startToutiao);
			jsonObject.put("startKuaiShou", InitInfo.startKuaiShou);
			jsonObject.put("startReYun", InitInfo.startReYun);
			jsonObject.put("toutiaoAppName", InitInfo.toutiaoAppName);
			jsonObject.put("toutiaoChannel", InitInfo.toutiaoChannel);
			jsonObject.put("toutiaoAppId", InitInfo.toutiaoAppId);
			jsonObject.put("kuaiShouAppId", InitInfo.kuaiShouAppId);
			jsonObject.put("kuaiShouAppName", InitInfo.kuaiShouAppName);
			jsonObject.put("kuaiShouChannel", InitInfo.kuaiShouChannel);
			jsonObject.put("reyunAppKey", InitInfo.reyunAppKey);
			jsonObject.put("reyunChannel", InitInfo.reyunChannel);

			return jsonObject.toString();
		} catch (Exception e) {
			Log.e(TAG, "浮标获取买量信息异常", e);
		}
		return "";
	}

	@JavascriptInterface
	public void setPayType(String payType) {

	}

	@JavascriptInterface
	public void installApp(String msg) {
		FLogger.i(TAG, "悬浮球安装APP：" + msg);
		// The raw message is handed to Spread unparsed, with the same source label as spreadApp.
		new Spread(activity).spreadAppByApkInfo(msg,"浮标","installApp");
	}

	@JavascriptInterface
	public void clipboard(String msg) {
		FLogger.i(TAG, "悬浮球复制到剪切板：" + msg);
		try {
			// The label "Label" is fixed; only the page's text varies.
			ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			// 将文本内容放到系统剪贴板里。
			ClipData mClipData = ClipData.newPlainText("Label", msg);
			cm.setPrimaryClip(mClipData);

		} catch (Exception e) {
			e.printStackTrace();
			UIUtil.toastShortOnMain(activity, "复制异常");
		}
	}

	@JavascriptInterface
	public void goLoginSucc() {
		FLogger.i(TAG, "悬浮球完成登录通知");
		// Passes the page's login completion on to LoginActivity.
		LoginActivity.callBackLoginSuc();
	}

    @JavascriptInterface
	public void identifySuccess(){
		FLogger.i(TAG,"实名认证成功");
		// Setting this lifts the back key and outside tap lock for the identity panel.
		InitInfo.identifySuccess = true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		FLogger.i(TAG, "按键onKeyDown："+keyCode);
		// Returning false without calling super for both key down and key up keeps the default
		// back handling from running, so onBackPressed is not reached while the lock holds.
		if(keyCode==KeyEvent.KEYCODE_BACK){//返回
			if(!InitInfo.isAllowKeyBackBuoy && InitInfo.nowOpenBuoyIndex==InitInfo.OPENBUOY_INDEX_IDENTIFY && !InitInfo.identifySuccess){
				if(!TextUtils.isEmpty(InitInfo.isNotAllowKeyBackIdentifyMsg)){
					UIUtil.toastShortOnMain(activity,InitInfo.isNotAllowKeyBackIdentifyMsg);
				}
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		FLogger.i(TAG, "按键onKeyUp:" + keyCode);
		if(keyCode==KeyEvent.KEYCODE_BACK){//返回
			if(!InitInfo.isAllowKeyBackBuoy && InitInfo.nowOpenBuoyIndex==InitInfo.OPENBUOY_INDEX_IDENTIFY && !InitInfo.identifySuccess){
				return false;
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		FLogger.i(TAG, "按键onBackPressed");
		super.onBackPressed();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		FLogger.i(TAG, "点击事件onTouchEvent");
		return false;
	}
}
