// Stand-in for the logger callback of the Toutiao (bytedance) AppLog attribution SDK. No real reporting happens.
package com.bytedance.applog;

public interface ILogger {
    void log(String msg, Throwable t);
}
