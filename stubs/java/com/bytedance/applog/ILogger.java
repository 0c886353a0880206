// Stand-in for the ByteDance AppLog SDK (com.bytedance.applog.ILogger): where AppLog writes its log.
package com.bytedance.applog;

public interface ILogger {
    void log(String msg, Throwable throwable);
}
