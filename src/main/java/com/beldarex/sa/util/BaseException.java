/*
 * Base checked exception whose message reads as location, a dash, then msg.
 */
package com.beldarex.sa.util;

/**
 * 异常基类
 */
public class BaseException extends Exception{
    public BaseException(){
    }
    public BaseException(String msg,String location){
        super(location+" - "+msg);
    }
}
