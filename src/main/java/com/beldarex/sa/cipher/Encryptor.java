package com.beldarex.sa.cipher;

/**
 * 加密器接口
 * 接口：处理多块数据，相当于模式中的update
 */
public interface Encryptor {
    /*取数据块长度*/
    public int getBlockSize();
    /*处理多块数据，并非表明原文已经结束(final)*/
    /*该对象仍然可用，继续调用此方法处理后面的块或最终块*/
    public int process(byte[] input/*输入缓冲区*/,int in_len/*输入数据长度*/,
                       byte[] output/*输出缓冲区*/)throws CipherException;
}
