/*
 * Encrypts whole DES blocks one at a time, each block independently, through a Bouncy Castle
 * DESEngine initialised for encryption; the block size is read from the engine when the object is
 * built.
 */
package com.beldarex.sa.crypto;

import com.beldarex.sa.cipher.CipherException;
import com.beldarex.sa.cipher.Encryptor;

public final class DesEncryptor implements Encryptor {
    private org.bouncycastle.crypto.engines.DESEngine engine; 
    private int blockSize;
    /**
     * Only an 8-byte key is accepted. blockSize comes from the engine, so the later length checks
     * use the engine's own block size.
     */
    DesEncryptor(byte[] key)throws CipherException{
    	engine=null;
    	blockSize=0;
        if(key.length!=8 ){
            throw new CipherException("key size isn't correct", "BCDESEncryptor@BCDESEncryptor");
        }
        engine = new org.bouncycastle.crypto.engines.DESEngine();
        engine.init(true,new org.bouncycastle.crypto.params.KeyParameter(key));
        blockSize=engine.getBlockSize();
    }
    
	@Override
	public final int getBlockSize() {
		return blockSize;
	}
	
    @Override
    public final int process(byte[] input,int in_len,byte[] output)throws CipherException{
        if(input==null || output==null ){
            throw new NullPointerException();
        }
        if((0+in_len)>input.length||//in_len从0算到缓冲区末尾时，超出输入缓冲区总长度
           (0+in_len)>output.length){//in_len从0算到缓冲区末尾时，超出输出缓冲区总长度
            throw new IndexOutOfBoundsException();
        }
        // Both buffers must be the same length and in_len a multiple of blockSize. Block i is
        // encrypted from offset i*blockSize into the same offset of output, and the bytes written
        // are summed: in_len 16 gives 2 blocks and returns 16.
        if((input.length-0)!=(output.length-0)){
            throw new CipherException("buffer under folw", "BCDESEncryptor@Encrypt");
        }
        if(in_len%blockSize>0){
            throw new CipherException("input data length isn't multiple of block size", "BCDESEncryptor@Encrypt");
        }
        int len =in_len / blockSize;
        int out_len=0;
        for(int i=0;i<len;++i){
            out_len += engine.processBlock(input, (0+i*blockSize), output, (0+i*blockSize));
        }
        return out_len;
    }
}
