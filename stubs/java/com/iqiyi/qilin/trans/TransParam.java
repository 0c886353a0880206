// Stand-in for the iQiyi QiLin SDK (com.iqiyi.qilin.trans.TransParam): its parameter enums.
package com.iqiyi.qilin.trans;

public final class TransParam {

    public enum LogLevel {
        LOG_DEBUG
    }
}
