/*
 * Tests UTF-8 validity by decoding the bytes and re-encoding them. Decoding replaces malformed
 * sequences, so the round trip then differs in length or content and false is returned.
 */
package com.beldarex.sa.encoding;

import java.io.UnsupportedEncodingException;

/*
 * 编码是否为UTF8的判断方法
 * 返回true表示输入的二进制数组是符合utf8格式的字节序列，否则返回false
 */
public final class Utf8Check {
	public static boolean isValidUtf8(byte[] utf8){
		try{      	  
	    	  byte[]tmp = new String(utf8,"UTF-8").getBytes("UTF-8");
	    	  if(tmp.length==utf8.length){
	    		  for(int i=0;i<tmp.length;++i){
	    			  if(tmp[i]!=utf8[i])return false;
	    		  }
	    		  return true;
	    	  }
	    	  else{
	    		  return false;
	    	  }
	      }catch(UnsupportedEncodingException e){
	    	  return false;
	      } 
	}
}
