/*
 * Sends log calls to a java.util.logging logger as "tag, value" text, translating the numeric
 * level first.
 */
package com.beldarex.sa.log.impl;

import com.beldarex.sa.log.LogSink;

public class JavaLogSink implements LogSink {
	private final static java.util.logging.Logger logger =
        java.util.logging.Logger.getLogger(JavaLogSink.class.getName()); 
	
	private String tag="safelog";
	@Override
	public final void log(final int level,final String tag,final String value){
    	logger.log(toLevel(level), tag+", "+value);
	}
	/**
	 * Sets the logger level to OFF through toLevel(4), so no message passes until the level is
	 * changed. It also adds a console handler.
	 */
	@Override
	public final void init(final String tag){
		/*4不对应任何级别，即关闭日志*/
		logger.setLevel(toLevel(4));
		this.tag=tag;
		logger.addHandler(new java.util.logging.ConsoleHandler());
	}

	/**
	 * Maps 0 to 3 onto FINE, INFO, WARNING and SEVERE; every other value gives OFF.
	 */
	private static java.util.logging.Level toLevel(final int level){
    	
    	java.util.logging.Level lvl=java.util.logging.Level.OFF;
    	switch(level){
    	case 0:
    		lvl=java.util.logging.Level.FINE;
    		break;
    	case 1:
    		lvl=java.util.logging.Level.INFO;
    		break;
    	case 2:
    		lvl=java.util.logging.Level.WARNING;
    		break;
    	case 3:
    		lvl=java.util.logging.Level.SEVERE;
    		break;
    	}
    	return lvl;
	} 
}
