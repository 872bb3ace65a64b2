/*
 * Decrypts whole DES blocks one at a time, each block independently, through a Bouncy Castle
 * DESEngine initialised for decryption; the block size is read from the engine when the object is
 * built.
 */
package com.beldarex.sa.crypto;

import com.beldarex.sa.cipher.CipherException;
import com.beldarex.sa.cipher.Decryptor;

public final class DesDecryptor implements Decryptor {
    private org.bouncycastle.crypto.engines.DESEngine engine; 
    private int blockSize;

    /**
     * Only an 8-byte key is accepted. blockSize comes from the engine, so the later length checks
     * use the engine's own block size.
     */
    DesDecryptor(byte[] key) throws CipherException{
    	engine=null;
    	blockSize=0;
        if(key.length != 8 ){
            throw new CipherException("key size isn't correct", "BCDESDecryptor@BCDESDecryptor");
        }
        engine = new org.bouncycastle.crypto.engines.DESEngine();
        engine.init(false,new org.bouncycastle.crypto.params.KeyParameter(key));
        blockSize=engine.getBlockSize();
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
        // Both buffers must be the same length and in_len a multiple of blockSize. Block i is
        // decrypted from offset i*blockSize into the same offset of output, and the bytes written
        // are summed: in_len 24 gives 3 blocks and returns 24.
        if((input.length - 0) != (output.length-0) ){
            throw new CipherException("input data length isn't multiple of block size", "BCDESDecryptor@Decrypt");
        }
        if(in_len%blockSize >0){
            throw new CipherException("input data length isn't multiple of block size", "BCDESDecryptor@Decrypt");
        }
        int len =in_len / blockSize;
        int out_len=0;
        for(int i=0;i<len;++i){
            out_len += engine.processBlock(input, (0+i*blockSize), output, (0+i*blockSize));
        }
        return out_len;
    }    
}
