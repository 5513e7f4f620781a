package com.evsavex.gcprinter;

/**
 * Implementations decide on which thread the given Runnable runs.
 */
public interface GCThreadListener {

    /**
     * 启动线程
     *
     * @param runnable 执行函数
     */
    void onStartThread(Runnable runnable);
}
