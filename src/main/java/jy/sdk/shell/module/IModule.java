package jy.sdk.shell.module;

/**
 * 可由 ModuleFactory 按类名加载的模块
 */
public interface IModule {
    void setModuleName(String moduleName);
}
