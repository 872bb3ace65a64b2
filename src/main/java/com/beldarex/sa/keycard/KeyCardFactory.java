/*
 * Opens the key card under a root directory. It tries KeycardStore first and falls back to the
 * file-based FileKeyCard when that returns null.
 */
package com.beldarex.sa.keycard;

import com.beldarex.sa.keycard.cipher.FileKeyCard;
import com.beldarex.sa.keycard.incomm.KeycardStore;

/*
 * 读卡工厂             
 *  
 * 打开指定目录下的卡，调用者用此接口。
 */
public final class KeyCardFactory {    
	public synchronized static KeyCard open(final String rootDir){
		
		KeyCard kc = null;
		kc = KeycardStore.getInstance(rootDir);
		if (kc == null) {
			kc = FileKeyCard.getInstance(rootDir);
		}
		return kc;
	}
};
