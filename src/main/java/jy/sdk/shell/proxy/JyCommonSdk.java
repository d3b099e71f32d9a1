/*
 * Public facade that games call. It forwards init, login, logout, exit, role-data submission and
 * payment to the channel module, and passes Application and Activity lifecycle events to
 * JyPlatformLifecycle. The module reference is filled only in onApplicationCreate, taken from
 * ModuleFactory's cache, so business calls made before the host Application's onCreate find it
 * null. jyInit reports that case through its listener; the other business calls just log and
 * return. Channel-specific extras go through optcApi, which finds a public method by name on the
 * module's class and calls it with one String.
 */
package jy.sdk.shell.proxy;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import java.lang.reflect.Method;

import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.shell.callback.ISdkListener;
import jy.sdk.shell.module.ICommonInterface;
import jy.sdk.shell.module.ModuleFactory;

/**
 * 该类是单例模式,只存在一个实例对象
 * 把调用转发给渠道对接的接口类和生命周期代理
 */
public class JyCommonSdk {

    /**
     * Static, so it is shared across the process; it is assigned in onApplicationCreate and never
     * cleared here.
     */
    private static ICommonInterface channelModule;  //渠道对接的接口类
    private static volatile JyCommonSdk instance = null;  //单例模式要用

    /**
     * 获得这个类的实例
     */
    public static JyCommonSdk getInstance() {
        if (instance == null) {  //双重判断空
            synchronized (JyCommonSdk.class) {  //保证在同一时刻只能有一个线程来执行某个方法
                if (instance == null) {
                    instance = new JyCommonSdk();
                }
            }
        }
        return instance;
    }


    private JyCommonSdk() {
    }


    /**
     * 初始化接口调用
     *
     * @param iSdkListener 初始化回调
     */
    public void jyInit(Activity activity, ISdkListener iSdkListener) {
        // The activity and listener checks come before the module check, so when either is null
        // the listener never receives initFailed; the problem is only logged.
        if (activity == null) {
            Log.e("jy_sdk", "jyCommonsdk -> jyInit, activity 参数为空!");
            return;
        }
        if (iSdkListener == null) {
            Log.e("jy_sdk", "jyCommonsdk -> jyInit listener 参数为空!");
            return;
        }
        // A null module means onApplicationCreate has not run yet, or ModuleFactory could not load
        // the manifest class. The listener is told, so the caller is not left waiting.
        if (channelModule == null) {
            iSdkListener.initFailed("拉起 渠道sdk失败");
            return;
        }

        channelModule.initModule(activity,iSdkListener);
    }

    /**
     * 退出接口调用
     */
    public void jyExit(Activity activity) {
        if (channelModule == null) {
            Log.e("jy_sdk", "jyCommonsdk -> jyExit,channelModule == null");
            return;
        }

        channelModule.exit(activity);
    }

    /**
     * 登陆接口调用
     */
    public void jyLogin(Activity activity) {
        if (channelModule == null) {
            Log.e("jy_sdk", "jyCommonsdk -> jyLogin,channelModule == null");
            return;
        }
        channelModule.login(activity);
    }

    /**
     * 注销接口调用
     */
    public void jyLogout(Activity activity, boolean isRelogin) {
        if (channelModule == null) {
            Log.e("jy_sdk", "jyCommonsdk -> jyLogout,channelModule == null");
            return;
        }

       channelModule.logout(activity, isRelogin);
    }

    /**
     * 提交角色数据接口调用
     */
    public void jySubmitData(Activity activity, JyUserExtraData jyUserExtraData) {
        // jySubmitData and jyPay check their data argument first and the module second. The
        // activity itself is passed on unchecked, as in exit, login and logout.
        if (jyUserExtraData == null) {
            Log.e("jy_sdk", "jyCommonsdk -> jySubmitData,参数为空!");
            return;
        }
        if (channelModule == null) {
            Log.e("jy_sdk", "jyCommonsdk -> jySubmitData,channelModule == null");
            return;
        }
        channelModule.submitData(activity,jyUserExtraData);
    }

    /**
     * 充值接口调用
     */
    public void jyPay(Activity activity, JyPayParams jyPayParams) {
        if (jyPayParams == null) {
            Log.e("jy_sdk", "jyCommonsdk -> jyPay,参数为空!");
            return;
        }
        if (channelModule == null) {
            Log.e("jy_sdk", "jyCommonsdk -> jyPay,channelModule == null");
            return;
        }
        channelModule.pay(activity, jyPayParams);
    }


    /**
     * Application 生命周期代理 切面到Application attachBaseContext()
     */
    public void onApplicationAttachBaseContextInApplication(Application application,Context base) {
        // attachBaseContext runs before onCreate, so the lifecycle proxy asks ModuleFactory for
        // the module here first. onApplicationCreate later receives the same cached instance.
        JyPlatformLifecycle.getInstance().onApplicationAttachBaseContext(application,base);
    }

    /**
     * Application 生命周期代理 切面到Application onCreate()
     */
    public void onApplicationCreate(Application application) {
        // Taking the module from ModuleFactory's cache means this reference is the same object
        // registered with the lifecycle callbacks. It is null only if ModuleFactory still cannot
        // produce an instance at this point.
        channelModule = ModuleFactory.getInstance().getChannelModule(application);//实例化渠道对接的接口类
        // The module is assigned before onCreate is forwarded, so business calls made from the
        // module's own onCreate already see a non-null channelModule.
        JyPlatformLifecycle.getInstance().onApplicationCreate(application);

    }

    /**
     * Application 生命周期代理 切面到Application onConfigurationChanged()
     */
    public void onApplicationConfigurationChanged(Application application,Configuration newConfig){
        JyPlatformLifecycle.getInstance().onApplicationConfigurationChanged(application,newConfig);
    }


    /**
     * Application 生命周期代理 切面到Application onTerminate()
     */
    public void onApplicationTerminate(Application application){
        JyPlatformLifecycle.getInstance().onTerminate(application);
    }

    /**
     *  Activity 生命周期代理 切面到Activity onActivityResult()
     */
    public void onActivityResult(Activity activity,int requestCode, int resultCode, Intent data) {
        // This and the Activity forwards below reach the module only if it loaded during
        // attachBaseContext. Otherwise JyPlatformLifecycle has no callback list and drops the
        // event.
        JyPlatformLifecycle.getInstance().onActivityResult(activity,requestCode, resultCode, data);
    }

    /**
     *  Activity 生命周期代理 切面到Activity onBackPressed()
     */
    public void onBackPressed(Activity activity) {
        JyPlatformLifecycle.getInstance().onBackPressed(activity);
    }

    /**
     * Activity 生命周期代理 切面到Activity onConfigurationChanged()
     */
    public void onConfigurationChanged(Activity activity,Configuration newConfiguration) {
        JyPlatformLifecycle.getInstance().onConfigurationChanged(activity,newConfiguration);
    }

    /**
     * Activity 生命周期代理 切面到Activity onStart()
     */
    public void onStart(Activity activity) {
        JyPlatformLifecycle.getInstance().onStart(activity);
    }

    /**
     * Activity 生命周期代理 切面到Activity onPause()
     */
    public void onPause(Activity activity) {
        JyPlatformLifecycle.getInstance().onPause(activity);
    }
    /**
     * Activity 生命周期代理 切面到Activity onResume()
     */
    public void onResume(Activity activity) {
        JyPlatformLifecycle.getInstance().onResume(activity);
    }
    /**
     * Activity 生命周期代理 切面到Activity onNewIntent()
     */
    public void onNewIntent(Activity activity,Intent newIntent) {
        JyPlatformLifecycle.getInstance().onNewIntent(activity,newIntent);

    }
    /**
     * Activity 生命周期代理 切面到Activity onRequestPermissionsResult()
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        JyPlatformLifecycle.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);

    }
    /**
     * Activity 生命周期代理 切面到Activity onStop()
     */
    public void onStop(Activity activity) {
        JyPlatformLifecycle.getInstance().onStop(activity);
    }
    /**
     * Activity 生命周期代理 切面到Activity onDestroy()
     */
    public void onDestroy(Activity activity) {
        JyPlatformLifecycle.getInstance().onDestroy(activity);
    }
    /**
     * Activity 生命周期代理 切面到Activity onRestart()
     */
    public void onRestart(Activity activity) {
        JyPlatformLifecycle.getInstance().onRestart(activity);

    }
    /**
     * Activity 生命周期代理 切面到Activity onWindowFocusChanged()
     */
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        JyPlatformLifecycle.getInstance().onWindowFocusChanged(activity, hasFocus);
    }


    /**
     * 各个渠道的特殊接口 通过反射渠道接口对象和方法名来执行
     * @param optc_api 方法名
     * @param message 传给方法的参数
     */
    public void optcApi(String optc_api, String message) {

        // With no module, the call is ignored without any log.
        if (channelModule != null) {
            //反射调用渠道接口对象的方法
            try {
                // The class is looked up by the name the module reports through getModuleName(),
                // which loadModule set to the manifest class name.
                Class<?> clazz = Class.forName(channelModule.getModuleName());//反射渠道类名
                //optc_api是个函数名，返回函数的对象
                Method method = clazz.getMethod(optc_api, String.class);//反射渠道类的 方法
                // Any return value of the channel method is discarded.
                method.invoke(channelModule, message);//执行方法
            } catch (Exception e) {
                FLogger.e("jy_sdk","执行渠道特殊api异常");
                FLogger.Ex("jy_sdk",e);
            }
        }
    }




}
