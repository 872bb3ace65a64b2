/*
 * Forwards log and init calls to one static LogSink set through setSink; while no sink is set,
 * both calls do nothing.
 */
package com.beldarex.sa.log;

/**
 * 日志门面
 * 充当日志行为于日志接口间的门面(facade）
 * 使日志达到(sink)指定位置
 * 对外提供日志行为,该行为实时达到(sink)指定位置, 而不做缓存
 * 未设置接收器时忽略日志
 */
public final class LogFacade {
	private static LogSink sink=null;
	public static void log(int level,String tag,String value){
		if(sink!=null){
			sink.log(level, tag, value);
		}
	}
	public static void setSink(LogSink s){
		sink=s;
	}
	public static void init(String tag){
		if(sink!=null){
			sink.init(tag);
		}
	}
	
}
