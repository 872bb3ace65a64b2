/*
 * Byte-array helpers: wipe overwrites every byte with 0xFF, and equalsUpTo compares the first len
 * bytes, returning false if either array is shorter and true when len is zero.
 */
package com.beldarex.sa.util;

public final class ByteArrays {
    public static void wipe(byte[] array){
        for (int i = 0; i < array.length; ++i) array[i] = (byte) (0xFF); 
    }
    public static boolean equalsUpTo(byte[] lhs,byte[] rhs,int len){
        if((0+len)>lhs.length)return false;
        if((0+len)>rhs.length)return false;
        for (int i = 0; i < len; ++i){
            if(lhs[0+i]!=rhs[0+i])return false;
        }        
        return true;
    }
}
