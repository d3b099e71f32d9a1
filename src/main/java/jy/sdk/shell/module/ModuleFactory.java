/*
 * Reads a channel implementation class name from the manifest meta-data key jy_userlmp and stores
 * it under type code 1. It then creates one instance of that class by reflection, through its
 * no-argument constructor, and caches it in the static channelModule. getChannelModule is the
 * entry point: it fills the type-to-name map when the map is empty and calls loadModule(1) only
 * while nothing is cached. Every caller gets the same cached object, so the lifecycle proxy and
 * the SDK facade end up holding one shared instance.
 */
package jy.sdk.shell.module;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.ManifestUtil;

/**
 * 根据类型加载渠道接口
 * 单例模式
 */
public class ModuleFactory {
    private static volatile ModuleFactory instance;
    /**
     * Maps module type codes to fully qualified class names; loadModuleInfo only ever puts key 1.
     */
    private static Map<Integer, String> supportedModules;

    /**
     * Package-visible cache of the channel instance; once it is non-null, getChannelModule returns
     * it without reading the manifest or reflecting again.
     */
    static ICommonInterface channelModule;

    private ModuleFactory() {
        supportedModules = new HashMap<>();

    }

    public static ModuleFactory getInstance() {
        if (instance == null) {
            synchronized (ModuleFactory.class) {
                if (instance == null) {
                    instance = new ModuleFactory();
                }
            }
        }
        return instance;
    }

    /**
     * 判断模块的 类型 是否存在 supportedModules 中
     */
    private boolean isSupportModule(int type) {
        //判断这种模块类型 是否存在 supportedModules
        return supportedModules.containsKey(type);
    }

    /**
     * 获取模块名
     */
    private String getModuleName(int type) {
        if (supportedModules.containsKey(type)) {
            return supportedModules.get(type);
        }
        return null;
    }

    /**
     * 根据模块的类型 加载成接口的实例对象
     */
    private <T extends IModule> Object loadModule(int type) {
        FLogger.e("jy_sdk","rf new Module");
        try {
            // Every failure path here logs and returns null instead of throwing: unsupported type,
            // empty name, or any reflection or cast exception. Callers must null-check the result.
            if (!isSupportModule(type)) {
                FLogger.e("jy_sdk", "The config of the sdk is not support module" + " typeCode:" + type);
                return null;
            }
            String moduleName = getModuleName(type);
            if (TextUtils.isEmpty(moduleName)) {
                FLogger.e("jy_sdk", "the module type is exist ,but the name is not find in list");
                return null;
            }
            Object object;

            // The named class must have an accessible no-argument constructor and implement
            // IModule. Otherwise the cast below throws ClassCastException, and the catch turns
            // that into a null result.
            Class<?> localClass = Class.forName(moduleName); //反射出 sdk shell工程的接口类
            object = localClass.getDeclaredConstructor().newInstance(); //实例化接口类
            ((IModule) object).setModuleName(moduleName);

            return object;
        } catch (Exception e) {
            FLogger.Ex("jy_sdk", e);
            return null;
        }
    }

    /**
     * 获取渠道的接口类
     */
    public ICommonInterface getChannelModule(Context context) {

        //判断 supportedModules 是否存在
        if (supportedModules.isEmpty()) {
            //从 meta 中获取渠道的类名
            loadModuleInfo(context);
        }
        if (channelModule == null) {
            // Type 1 is the only type loadModuleInfo registers. A null result leaves the cache
            // empty, so the next call tries to load again.
            channelModule = (ICommonInterface) getInstance().loadModule(1);

        }
        return channelModule;
    }

    /**
     * 加载渠道的模块名
     */
    private void loadModuleInfo(Context context) {

        // If this key is absent or empty, nothing is put and the map stays empty, so each later
        // getChannelModule call reads the manifest again.
        String user_module_name = ManifestUtil.getMetaString(context, "jy_userlmp");
        //判断 从meta中获取的渠道接口类名是否存在
        if (!TextUtils.isEmpty(user_module_name)) {
            //将渠道的接口名 跟 类型 存进去键值对中
            supportedModules.put(1, user_module_name);
            FLogger.d("jy_sdk", "Cur Supported Module type: 1, name:" + user_module_name);
        } else {
            FLogger.w("jy_sdk", "meta jy_userlmp has not declare in manifest ? ");
        }
    }
}
