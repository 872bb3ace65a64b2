/*
 * Drives a key card through files in a directory. Each command is written as a 1024-byte frame
 * into one of 255 rotating slot files, and the card's answer is read back from that same file.
 * getInstance builds the singleton, initStorage creates the files, and getCardKey must succeed
 * before the instance is kept; getCardKey also sets keyNumber, the bound that every slot read and
 * write checks. The public methods build a CommandFrame and hand it to executeCommand, which
 * retries writeFrame and the response check and ends every exchange with a reset frame.
 */
package com.beldarex.sa.keycard.cipher;

import android.util.Log;

import com.beldarex.sa.encoding.Utf8Check;
import com.beldarex.sa.keycard.KeyCard;
import com.beldarex.sa.keycard.incomm.commandio.android.IOStream.NativeIOStream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;

/*
 *读卡器对外界的接口类
 */
public final class FileKeyCard implements KeyCard {
	/**
	 * Shared instance. It is left null when setup or the key exchange fails, so the next
	 * getInstance call tries again.
	 */
	private static FileKeyCard instance=null;
	
	private final String cardDirName="keycard"+java.io.File.separator;/*卡所在文件夹*/
	private final String slotFileName="kicard#?.txt";/*槽的文件名*/
	private static final String gsiMagic="GSiT";
	private final int dataSlotNumber=255;/*存储区文件数*/
	private final int maxRetry=10;
	private final int keySlotNumber=2;
	private static final int fileSize=1024;
	private final int frameNonceSize=7;
	private static final int frameSize=512;
	/**
	 * Payload area per frame: 512 bytes minus 4 magic bytes, the command and index bytes, and the
	 * 2-byte checksum at the end.
	 */
	private static final int frameDataSize=504;
	
	private final byte cmdExchangeKey=(byte)0xa0;
	private final byte cmdReadKey=(byte)0xa1;
	
	private final byte cmdChangeKey=(byte)0xb0;
	private final byte cmdWriteKey=(byte)0xb1;
	
	private final byte cmdReset=(byte)0x00;
	private int keyNumber=0;
	private String rootDirName="";

	private final int commandFrameSize=512;
	private final int keyOffset=16;
	private final int keySize=16;
	private final int keyLength=15;
	private final int maxKeyNumber=32;
	private final int nonceOffset=100;
	private final int maxNameLength=40;
	private final int nameSlotIndex=2;
	private final String defaultCardName="GSi Card";
	
	//构造函数
	private FileKeyCard(String rootDir){
		if(!rootDir.endsWith(java.io.File.separator)){
			rootDirName=rootDir+java.io.File.separator;
		}else{
			rootDirName=rootDir;
		}		
	}
	
	/**
	 * The first call constructs the card, creates the slot files and runs the key exchange; a
	 * failure or an exception leaves instance null and returns null. A later call with a different
	 * root switches to that root and reruns the key exchange. It keeps the new root on success,
	 * and on failure restores the old root and returns null.
	 */
	public static synchronized FileKeyCard getInstance(String rootDir){
        if(instance==null)
        {
			try
			{
				instance= new FileKeyCard(rootDir);
				if (instance != null)
				{
					if (!instance.initStorage())
					{
						instance=null;
					}
					else
					{
						if(null==instance.getCardKey())
						{
							instance=null;
						}
					}
				}
			}
			catch (Exception e)
			{
				instance = null;
				e.printStackTrace();
			}
        }        
        else
        {
        	FileKeyCard pkey=instance;
        	String rdir=rootDir;
        	if(!rootDir.endsWith(java.io.File.separator))
        	{
        		rdir=rootDir+java.io.File.separator;
        	}
        	boolean equal=(pkey.rootDirName.compareTo(rdir)==0);
        	if(!equal)
        	{
        		String rootDir1=instance.rootDirName;
        		instance.setRootDirName(rootDir);
        		if(null==instance.getCardKey())
        		{
        			instance.setRootDirName(rootDir1);
        			return null;
        		}
        		
        	}
        }
        return instance;
	}
	
	/*读取key
	 * 成功返回密钥
	 */
	private synchronized byte[] getCardKey(){
		CommandFrame cmdf = new CommandFrame(this);
		cmdf.command=cmdExchangeKey;
		cmdf.index=(byte)0x00;
		cmdf.payload=null;
		byte[] resbuff = new byte[frameSize];
		boolean b_ret =executeCommand(cmdf,false,resbuff);
		if(b_ret){
			// The 16-byte result receives only 15 bytes, from response offsets 16 to 30, so its
			// last byte stays zero. Offset 31 holds the slot count, which is stored in keyNumber.
			byte[] keyret=new byte[keySlotNumber*8];
			System.arraycopy(resbuff, keyOffset, keyret, 0, keyLength);
			this.keyNumber=resbuff[keyOffset+keyLength];
			if(this.keyNumber==0||this.keyNumber>maxKeyNumber){
				return null;
			}
			return keyret;
		}else{
			return null;
		}
	}

	/*写入指定槽索引的数据
	 * 成功返回写入数据大小
	 */
	@Override
	public final synchronized int writeSlot(int slotIndex,byte[] toBuffer){
		return write(slotIndex,toBuffer,toBuffer.length);
	}
	/*
	 * 功能：写
	 * 写入卡指定序号的存储单元中一段数据
	 * 返回值：从toBuffer写入真正卡内部的字节数，即写入失败返回0，否则返回写入长度（最多504字节）
	 */	
	private synchronized int write(int slotIndex,byte[] toBuffer,int buffer_len){
		
	    // Slot indexes must be below the count reported by the key exchange. Longer buffers are
	    // cut to 504 bytes: 600 bytes sends 504 and returns 504.
	    if(slotIndex>=this.keyNumber){
	    	throw new IllegalArgumentException();
	    }
		if(toBuffer==null){
			throw new NullPointerException();
		}
		if(buffer_len<0||(0+buffer_len)>toBuffer.length){//in_len从0算到缓冲区末尾时，超大缓冲区总长度
			throw new IndexOutOfBoundsException();
		}
		CommandFrame cmdf = new CommandFrame(this);
		cmdf.command=cmdChangeKey;
		cmdf.index=(byte)slotIndex;
		int data_out_len = frameDataSize;
		if(buffer_len<=frameDataSize){
			data_out_len = buffer_len;
		}
		cmdf.payload=new byte[data_out_len];
		System.arraycopy(toBuffer, 0, cmdf.payload, 0, data_out_len);
		// No response buffer is passed, so success means only that the frame file was written and
		// the closing reset succeeded.
		boolean b_ret =executeCommand(cmdf,false,null);
		if(!b_ret){
			return 0;
		}else
			return data_out_len;
    }
	
	private synchronized int read(int slotIndex,byte[] tobuffer,int buffer_len){
		if(slotIndex>=this.keyNumber){
	    	throw new IllegalArgumentException("key index is out of range");
	    }
		if(tobuffer==null){
			throw new NullPointerException();
		}
		if(buffer_len<0||(0+buffer_len)>tobuffer.length){//in_len从0算到缓冲区末尾时，超大缓冲区总长度
			throw new IndexOutOfBoundsException();
		}
		
		CommandFrame cmdf = new CommandFrame(this);
		cmdf.command=cmdReadKey;
		cmdf.index=(byte)slotIndex;
		cmdf.payload=null;
		int data_out_len = frameDataSize;
		if(buffer_len<=frameDataSize){
			data_out_len = buffer_len;
		}
		byte[] resbuf = new byte[frameSize];
		boolean b_ret =executeCommand(cmdf,true,resbuf);
		if(!b_ret){
			return 0;
		}else{
			// Data starts at offset 6, after the 4 magic bytes and the echoed command and index
			// bytes.
			System.arraycopy(resbuf, 6, tobuffer, 0, data_out_len);//resbuf的6字节后copy in_len字节到toBuffer的0起始
			return data_out_len;
		}
	}
    @Override
    public final synchronized String getName(){
    	// The name lives in slot 2, so this needs keyNumber to be at least 3; otherwise read
    	// throws IllegalArgumentException.
    	byte[] namebuff = readSlot(nameSlotIndex);
    	if(namebuff!=null){
    		int out_len=0;
    		// Scans up to 41 bytes for a zero terminator; if none is found, all 41 bytes are
    		// taken.
    		for(;out_len<41;++out_len){
        		if(namebuff[out_len]==0)
        			break;
        	}
    		byte[] namedata=new byte[out_len];
    		System.arraycopy(namebuff, 0, namedata, 0, out_len);
    		// Invalid UTF-8 is replaced on the card with the default name, which is returned only
    		// if that write succeeds.
    		if(!Utf8Check.isValidUtf8(namedata)){
    			if(this.setName(defaultCardName)){
    				return defaultCardName;
    			}else{
    				return "";
    			}
    		}
	    	try {
				String name_str =new String(namedata,"UTF-8");
				return name_str;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return "";
			}
    	}else{
    		return "";    		
    	}    	
	}
    @Override
    public final synchronized boolean setName(String newName){
    	
    	try {
    		// Names longer than 40 UTF-8 bytes are refused. Shorter ones are zero-padded to 41
    		// bytes, so a terminator always follows, and success requires all 41 bytes to be
    		// written.
    		byte[] namedata =newName.getBytes("UTF-8");
    		if(namedata.length<=maxNameLength){
    			byte[] nametowrite=new byte[41];
    			System.arraycopy(namedata, 0, nametowrite, 0, namedata.length);
    			if(writeSlot(nameSlotIndex,nametowrite)==nametowrite.length){
    				return true;
    			}
    		}
    		return false;
		}catch (UnsupportedEncodingException e){
			e.printStackTrace();
		}
    	return false;
    }
    @Override
    public final synchronized byte[] readSlot(int slotIndex){
    	byte[]buffer = new byte[frameDataSize];
    	int read_len = read(slotIndex,buffer,buffer.length);
    	if(read_len!=buffer.length)
    		return null;
        return buffer;
    }
    
    /*内部接口*/
   //执行相应的命令，失败时发送重置指令后重试
   // is_op_encrypted 为true时还需校验响应帧的校验和
   private boolean executeCommand(CommandFrame cmdf,boolean is_op_encrypted,byte[] buffer){
	   // Each of up to 10 attempts uses a fresh 7-byte nonce and the next rotating file. A failed
	   // attempt sends a reset before retrying.
	   boolean res=false;
	   for(int i=0;i<maxRetry;++i){
		    byte[] new_nonce=genRandData(frameNonceSize);
			String file_name=getNextFileName();
			cmdf.nonce=new_nonce;			
			if(writeFrame(file_name,cmdf))
			{
				if(buffer==null){
					res = true;
					break;
				}
				byte[] frame=buffer;
				boolean frame_ok=false;
				// The response overwrites the file that was just written. It must read back as
				// exactly 512 bytes and decrypt with this attempt's nonce.
				if(new_nonce!=null && frame.length==frameSize)
				{
					File file = new File(file_name);
					if(file.exists() && file.canRead())
					{
						int f_len = NativeIOStream.read(frame,file_name);
						if(f_len == frameSize && KeyCardCipher.decrypt(new_nonce,frame,frame.length))
						{ /*验证头，校验和*/
							String verifyheader = new String(frame,0,4);
							int res_verify = verifyheader.compareTo(gsiMagic);
							// A response is accepted when it starts with the magic string and, for
							// encrypted reads, its checksum also matches.
							frame_ok = res_verify==0 && (!is_op_encrypted || checkChecksum(frame));
						}
					}
				}
				if(frame_ok){
					res = true;
					break;
				}
			}
			if(!sendReset()){
				Log.d("DRMAgentText", "executeCommand-retry, exit protocol fail");
			}
	   }
	    // A closing reset is sent even after success, and if that reset fails the whole result
	    // becomes false.
	    if(res){
			res =sendReset();
			if(!res){
				Log.d("DRMAgentText", "executeCommand, exit protocol fail");
			}
		}
		return res;
   	   }
   //发送重置指令
   private boolean sendReset(){
		CommandFrame cmdf = new CommandFrame(this);
		cmdf.command=cmdReset;
		cmdf.index=(byte)0x00;
		cmdf.payload=null;
		
		cmdf.nonce = genRandData(frameNonceSize);
		String file_name=getNextFileName();
		return writeFrame(file_name,cmdf);
   }
	//按帧写 即 按1024字节写 返回写入是否成功 
	private static boolean writeFrame(String path/*全路径*/,CommandFrame cmdf){
		// Both halves start as random filler. The head gets the magic, bytes 0x00 and 0x64 at
		// offsets 4 and 5, and the nonce at offset 0x64. The command frame gets the magic,
		// command, index and payload.
		boolean res=false;
		byte[] frame_head = FileKeyCard.genRandData(frameSize);{/*构建前512个字节*/
			byte[] tmp_buff = gsiMagic.getBytes();
			System.arraycopy(tmp_buff, 0, frame_head, 0, tmp_buff.length);/*copy gsimagic*/
			int ffset = tmp_buff.length+0;
			frame_head[ffset]=(byte)0x00;
			frame_head[ffset+1]=(byte)0x64;
			/*随机数存放于偏移0x64处*/
			System.arraycopy(cmdf.nonce, 0, frame_head, 0x64, cmdf.nonce.length);
			
		}
		byte[] cmd_frame = FileKeyCard.genRandData(frameSize);{
			byte[] tmp_buff = gsiMagic.getBytes();
			System.arraycopy(tmp_buff, 0, cmd_frame, 0, tmp_buff.length);
			int ffset = tmp_buff.length +0;
			cmd_frame[ffset]=cmdf.command;
			cmd_frame[ffset+1]=cmdf.index;
			ffset+=2;
			// Only frames with a payload get a checksum. It covers bytes 6 to 509, including the
			// random filler after a short payload, and is stored in bytes 510 and 511.
			if(cmdf.payload !=null){
				System.arraycopy(cmdf.payload, 0, cmd_frame, ffset, cmdf.payload.length);
				if(!appendcheckSum(cmd_frame,(0+ffset))){
					return false;
				}
			}
		}
		// The command frame is passed to KeyCardCipher.encrypt with the nonce; a false result
		// aborts before anything is written.
		boolean b_res =KeyCardCipher.encrypt(cmdf.nonce,cmd_frame);
		if(!b_res){
			return false;
		}
		byte[] tocardbuff= new byte[fileSize];
		
		System.arraycopy(frame_head, 0, tocardbuff, 0, frame_head.length);{
			int f_len = frame_head.length;
			System.arraycopy(cmd_frame, 0, tocardbuff, f_len, cmd_frame.length);
		}
		
		//保存tocardbuff到卡
		{
			boolean isvailed =true;
			if(tocardbuff.length!=fileSize)
				isvailed =false;
			File file = null;
			if(isvailed)
			 {
				 file = new File(path);
				 if (!(file.exists() && file.canWrite()))
					 isvailed = false;
			 }

			if(isvailed){
				// A return of 0 from NativeIOStream.write is treated as success; any other value
				// fails the frame.
				int n_write = NativeIOStream.write(tocardbuff, path);
				if(n_write == 0)
					isvailed = true;
				else 
					isvailed = false;
			}
			if(isvailed){
				res=true;
			}
			else
			{
				res= false;
			}
		}		
		return res;
	}

    /* 获取同一个命令帧中校验和是否正确，返回值为false表示出错，否则表示正确
     * 对于读，则cmdBuff是512个字节的响应帧数据
     */
	private static boolean  checkChecksum(byte[] cmdBuff){
		// Recomputes the checksum of a read response: the unsigned sum of bytes 6 to 509 must
		// match byte 510 (high) and byte 511 (low). Only the low 16 bits count, so a sum of 70000
		// (0x11170) is stored as 0x11 and 0x70.
		if(cmdBuff==null ||cmdBuff.length<frameSize){
			return false;
		}
		byte[] data_buff = new byte[frameDataSize];
		byte[] tmp_buff = gsiMagic.getBytes();
		int m_len = 0;
		int ffset = 0;
		System.arraycopy(cmdBuff, ffset+tmp_buff.length+2, data_buff,m_len, frameDataSize);/*跳过4字节头及2字节命令、索引*/
		int sm=0;
		for(int j=0;j<frameDataSize;++j){
			sm+=(int)((byte)data_buff[m_len+j]&0x000000ff);/*byte为有符号类型，取低8位*/
		}		
		if(cmdBuff[frameSize-2]==(byte)((sm>>8)&0x000000ff) &&cmdBuff[frameSize-1]==(byte)(sm&0x000000ff) ){
			return true;
		}
		return false;
	}
	/*
	* 功能：为指令数据包追加校验和，只用于写数据
	* curStartPos:数据区的起始下标，对其后504字节求和，校验和写在其后2字节
	* 返回值：操作成功返回true，失败返回false,即缓冲区长度不足
	*/
	private static boolean appendcheckSum(byte[] cmdBuff,int curStartPos){
		if(cmdBuff==null){
			return false;
		}
		// The buffer must hold 504 data bytes plus 2 checksum bytes after curStartPos. With start
		// 6 and a 512-byte frame, this ends exactly at the last byte.
		if(curStartPos<0||cmdBuff.length<curStartPos+frameDataSize+2){/*至少需容纳数据区及2字节校验和*/
			return false;
		}
		int data_buff_m_len=frameDataSize;
		int sm=0;
		for(int j=0;j<data_buff_m_len;++j){
			sm+=(int)((byte)cmdBuff[curStartPos+j]&0x000000ff);
		}
		cmdBuff[curStartPos+data_buff_m_len]=(byte)((sm>>8)&0x000000ff);
		cmdBuff[curStartPos+data_buff_m_len+1]=(byte)(sm&0x000000ff);
		return true;
	}
    /*内部工具方法*/
	private static byte[] genRandData(int size){
		byte[] rand_data = new byte[size];
		SecureRandom srandgen= new SecureRandom();
		srandgen.nextBytes(rand_data);
		return rand_data;		
	}
	
	//内部工具方法，创建卡目录及槽文件
	private boolean initStorage(){
		// Creates the keycard directory under the root with mkdir, so the root itself must already
		// exist. It then fills each missing slot file from 0 to 254 with 1024 random bytes.
		// Existing files are left unchanged, and the first failure stops the loop.
		boolean res =true;
		{/* 创建存储区域 */
			String root_dir= rootDirName+cardDirName;
			File root = new File(root_dir);
			if(!root.exists()){
				try{
					if(!root.mkdir()){
						return false;
					}
				}catch(Exception e){
					return false;
				}
			}
		}
		for(int i=0;i<dataSlotNumber;++i){
			{/*生成文件路径并文件创建*/
				String str_path= getPathByID(i);
				File f = new File(str_path);
				if(!f.exists()){
					FileOutputStream fwout = null;
					try{
						if(f.createNewFile()){
							fwout = new FileOutputStream(f);
							byte[] rdata = FileKeyCard.genRandData(fileSize);
							fwout.write(rdata, 0, rdata.length);
							fwout.close();
						}else{
							res=false;
							break;
						}
					}catch(Exception e){
						try
						{
							if(fwout!=null)
							{
								fwout.close();
							}
						}
						catch (IOException e1)
						{
							e1.printStackTrace();
						}
						res=false;
						break;
					}finally {
						try
						{
							if(fwout!=null)
							{
								fwout.close();
							}
						}
						catch (IOException e1)
						{
							e1.printStackTrace();
						}
						
					}
				}
			}
		}
		return res;
	}
	//根据指定的编号获取文件路径串――全路径
	private String getPathByID(int id){
		String root_dir=rootDirName+cardDirName;
		String res=slotFileName;
		// An id becomes two hex digits that replace # and ?: id 5 gives kicard05.txt and id 171
		// gives kicardab.txt. Ids outside 0 to 255 fall back to the unreplaced template name.
		if(id<=15&&id>=0){/*一个字节*/
			res=res.replace('#', '0');
			String str_hex_n = Integer.toHexString(id);
			res=res.replace('?', str_hex_n.charAt(0));
		}else if(id>15&&id<=dataSlotNumber){/*2个字节*/
			String str_hex = Integer.toHexString(id);
			
			res=res.replace('#', str_hex.charAt(0));
			res=res.replace('?', str_hex.charAt(1));
		}else{
			return root_dir+slotFileName;
		}
		
		return root_dir+res;
	}

	private void setRootDirName(String rootDir)
	{
		this.rootDirName=rootDir;
		if(!rootDirName.endsWith(java.io.File.separator)){
			rootDirName=rootDirName+java.io.File.separator;
		}	
	}
	//获取下一个命令文件路径，循环使用
	private int idcount =0;
	/**
	 * Increments before use and wraps at 255, so files are used in the order 1 to 254, then 0,
	 * then 1 again. The counter is shared by command frames and reset frames.
	 */
	private String getNextFileName()
	{
		idcount ++;
		
		if(idcount>=dataSlotNumber)
			idcount =0;
 
		return getPathByID(idcount);
	}

}
