/*
 * Singleton that relays Application and Activity lifecycle events to the channel module. In
 * attachBaseContext it installs MultiDex and gets the module from ModuleFactory. It keeps the
 * module as the IApplication target if it implements that interface, and adds it to an
 * ActivityCallBacks list if it implements IActivityCallback. Each later event checks those fields
 * and is dropped while they are null, so events reach nothing unless attachBaseContext loaded the
 * module. onApplicationCreate also runs ResUtils, FLogger and ChUtil initialization, after the
 * module's own onCreate.
 */
package jy.sdk.shell.proxy;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.multidex.MultiDex;
import android.util.Log;

import jy.sdk.common.ReleasePro;
import jy.sdk.common.components.ChUtil;
import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.ResUtils;
import jy.sdk.shell.callback.ActivityCallBacks;
import jy.sdk.shell.callback.IActivityCallback;
import jy.sdk.shell.callback.IApplication;
import jy.sdk.shell.module.ICommonInterface;
import jy.sdk.shell.module.ModuleFactory;

public class JyPlatformLifecycle {
    private static volatile JyPlatformLifecycle instance;

    /**
     * Set at most once, by setApplicationLife, to the first module seen that implements
     * IApplication.
     */
    private IApplication iApplication;

    /**
     * Created on the first attachBaseContext that loads a module. It stays null if the module
     * never loaded, which makes every Activity forward a no-op.
     */
    private ActivityCallBacks activityCallBacks;


    private JyPlatformLifecycle() {
    }

    public static JyPlatformLifecycle getInstance() {
        if (instance == null) {
            synchronized (JyPlatformLifecycle.class) {
                if (instance == null) {
                    instance =new JyPlatformLifecycle();
                }
            }
        }
        return instance;
    }


    /**
     *  具体切面到Application 的 attachBaseContext 方法中
     */
    public void onApplicationAttachBaseContext(Application application, Context base) {
        Log.v("jy_sdk", "Application attachBaseContext");
        //安装 MultiDex
        MultiDex.install(application);

        //获取渠道接口类
        ICommonInterface channelModule = ModuleFactory.getInstance().getChannelModule(application);

        // On this early return neither field is set, so Application and Activity forwarding is
        // skipped for the rest of the process.
        if (channelModule == null) {
            Log.e("jy_sdk", "渠道sdk对接实例化失败,channelModule is null");
            return;
        } else {
            Log.e("jy_sdk", "渠道sdk对接实例化成功,类名:" + channelModule.getModuleName());

        }

        //设置有关Application生命周期的监听接口
        setApplicationLife(application,base,channelModule);

        //设置有关Activity生命周期的监听接口
        setActivityLife(channelModule);

    }


    /**
     * 如果渠道接口实现了Activity回调接口，就把它加入ActivityCallBacks，让Activity的生命周期切面转发给渠道接口
     * @param channelModule 渠道接口实例对象
     */
    private void setActivityLife(ICommonInterface channelModule) {

        // Created only once, so a repeated attachBaseContext reuses the existing list instead of
        // replacing it and losing earlier callbacks.
        if (activityCallBacks == null) {
            FLogger.e("jy_sdk", "setActivityLife");
            activityCallBacks = new ActivityCallBacks();
        }

        // A module that does not implement IActivityCallback leaves the list empty, so Activity
        // events reach no one.
        if (channelModule instanceof IActivityCallback) {
            activityCallBacks.addActivityCallBack((IActivityCallback) channelModule);
            FLogger.e("jy_sdk", "setActivityLife addActivityCallBack");
        }


    }
    /**
     * 如果渠道接口实现了IApplication接口，就保存下来，让Application的生命周期切面转发给渠道接口
     * @param channelModule 渠道接口实例对象
     */
    private void setApplicationLife(Application application,Context context,ICommonInterface channelModule) {

        // Once set, iApplication is never replaced, but onAttachBaseContext is still called on it
        // every time this method runs.
        if (iApplication == null) {
            if (channelModule instanceof IApplication) {
                iApplication = (IApplication) channelModule;
            }
        }
        if (iApplication != null) {
            iApplication.onAttachBaseContext(application,context);
        }
    }
    /**
     *  具体切面到Application 的 onConfigurationChanged 方法中
     */
    public void onApplicationConfigurationChanged(Application application,Configuration newConfig){
        Log.v("jy_sdk", "Application onConfigurationChanged");
        if (iApplication != null) {
            iApplication.onConfigurationChanged(application,newConfig);

        }
    }
    /**
     *  具体切面到Application 的 onCreate方法中
     */
    public void onApplicationCreate(Application application) {
        Log.v("jy_sdk", "Application onCreate");
        // The module's onCreate runs before this method initializes ResUtils, FLogger and ChUtil.
        if (iApplication != null) {
            iApplication.onCreate(application);

        }

        ResUtils.init(application);
        //初始化log
        FLogger.init(ReleasePro.SHOW_LOG);

        ChUtil.initDex(application);

    }

    public void onTerminate(Application application){
        Log.v("jy_sdk", "Application onTerminate");
        if (iApplication != null) {
            iApplication.onTerminate(application);

        }
    }

    /**
     * 获取当前进程名
     *
     * @return 进程名
     */
    private String getCurrentProcessName(Context context) {
        // Matches this process's pid against the running-process list and returns that entry's
        // name, or null when no entry matches.
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    /**
     * Each Activity forward below passes the event to ActivityCallBacks, which holds the module
     * only if it implements IActivityCallback. A null list means the event is dropped.
     */
    public void onActivityResult(Activity activity,int requestCode, int resultCode, Intent data) {
        if (activityCallBacks != null) {
            activityCallBacks.onActivityResult(activity,requestCode, resultCode, data);
        }

    }

    public void onBackPressed(Activity activity){
        if (activityCallBacks != null) {
            activityCallBacks.onBackPressed(activity);
        }
    }

    public void onConfigurationChanged(Activity activity,Configuration newConfiguration){
        if (activityCallBacks != null) {
            activityCallBacks.onConfigurationChanged(activity,newConfiguration);
        }
    }

    public void onStart(Activity activity){
        if (activityCallBacks != null) {
            activityCallBacks.onStart(activity);
        }
    }

    public void onPause(Activity activity){
        if (activityCallBacks != null) {
            activityCallBacks.onPause(activity);
        }
    }

    public void onResume(Activity activity){
        if (activityCallBacks != null) {
            activityCallBacks.onResume(activity);
        }
    }

    public void onNewIntent(Activity activity,Intent newIntent){
        if (activityCallBacks != null) {
            activityCallBacks.onNewIntent(activity,newIntent);
        }
    }

    public void onRequestPermissionsResult(Activity activity,int requestCode, String[] permissions, int[] grantResults){
        if (activityCallBacks != null) {
            activityCallBacks.onRequestPermissionsResult(activity,requestCode, permissions, grantResults);
        }

    }

    public void onStop(Activity activity){
        if (activityCallBacks != null) {
            activityCallBacks.onStop(activity);
        }
    }

    public void onDestroy(Activity activity){
        if (activityCallBacks != null) {
            activityCallBacks.onDestroy(activity);
        }
    }

    public void onRestart(Activity activity){
        if (activityCallBacks != null) {
            activityCallBacks.onRestart(activity);
        }
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus){
        if (activityCallBacks != null) {
            activityCallBacks.onWindowFocusChanged(activity,hasFocus);
        }
    }


}
