package com.beldarex.sa.crypto;

import com.beldarex.sa.cipher.CipherException;
import com.beldarex.sa.cipher.Decryptor;

public final class DesDecryptor implements Decryptor {
    private a.a.a.a.a_2 engine; 
    private int blockSize;

    DesDecryptor(byte[] key) throws CipherException{
    	engine=null;
    	blockSize=0;
        if(key.length != 8 ){
            throw new CipherException("key size isn't correct", "BCDESDecryptor@BCDESDecryptor");
        }
        engine = new a.a.a.a.a_2();
        engine.a(false,new a.a.a.c.a_2(key));
        blockSize=a.a.a.a.a_2.a();
    }
    
	@Override
	public final int getBlockSize() {		
		return blockSize;
	}
	
    @Override
    public final int process(byte[] input,int in_len,byte[] output)throws CipherException{
        if( input== null || output== null ){
            throw new NullPointerException();
        }
        if( (in_len + 0) > input.length || (in_len+0) > output.length ){
            throw new IndexOutOfBoundsException();
        }
        if((input.length - 0) != (output.length-0) ){
            throw new CipherException("input data length isn't multiple of block size", "BCDESDecryptor@Decrypt");
        }
        if(in_len%blockSize >0){
            throw new CipherException("input data length isn't multiple of block size", "BCDESDecryptor@Decrypt");
        }
        int len =in_len / blockSize;
        int out_len=0;
        for(int i=0;i<len;++i){
            out_len += engine.a(input, (0+i*blockSize), output, (0+i*blockSize));
        }
        return out_len;
    }    
}
