/*
 * Receiver to which LogFacade forwards the level, tag and message.
 */
package com.beldarex.sa.log;

/**
 * log接收器接口
 * 用以接收返回的log
 */
public interface LogSink {
    public void log(int level,String tag,String value);
    /*初始化接收器*/
    public void init(String tag);
}
