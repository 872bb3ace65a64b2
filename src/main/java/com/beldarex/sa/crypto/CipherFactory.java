/*
 * Creates DES encryptors and decryptors from a raw key. A key that is not exactly 8 bytes makes
 * the constructor throw; that exception is dropped and null is returned, so callers must check for
 * null.
 */
package com.beldarex.sa.crypto;

import com.beldarex.sa.cipher.CipherException;
import com.beldarex.sa.cipher.Decryptor;
import com.beldarex.sa.cipher.Encryptor;

public final class CipherFactory {
    public static Encryptor newEncryptor(byte[] key){
        DesEncryptor e= null;
        try {
            e= new DesEncryptor(key);
        }catch (CipherException ce) {
        } 
        return e;
    }
    public static Decryptor newDecryptor(byte[] key){
        DesDecryptor d= null;
        try {
            d= new DesDecryptor(key);
        }catch (CipherException ce) {
        }
        return d;
    }
}
