/*
 * Checked exception raised by the DES ciphers for a rejected key size or rejected buffer lengths.
 */
package com.beldarex.sa.cipher;

import com.beldarex.sa.util.BaseException;

/**
 * 加解密异常，加密过程中抛出
 */
public final class CipherException  extends BaseException{
    public CipherException(){
    }
    public CipherException(String msg,String location){
        super(msg,location);
    }
}
