package com.beldarex.sa.keycard;

/**
 * KeyCard接口
 * 支持密钥槽的读写，名称操作（读出／写入）
 */
public interface KeyCard {
        //写入密钥槽
        public int writeSlot(int index/*槽索引*/,byte[] data/*内容*/);
        //读出名称
        public String getName();
        //设置名称
        public boolean setName(String newName);
        //读出密钥槽
        public byte[] readSlot(int index/*槽索引*/);
}
