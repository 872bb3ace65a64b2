/*
 * Runs as an Android bound service that encrypts and decrypts files with a key read from a
 * keycard, and gates that work behind a PIN whose state lives on the card. onCreate finds the card
 * by scanning mount output and opens it, and clients call the public methods through the binder
 * from onBind. Slot 0 supplies the key header, slot 1 the PIN, PUK and counter record that each
 * PIN method reads, updates and writes back whole, and slot 3 a flag byte. verifyPin must succeed
 * before encryptData or decryptData will run; these and copyFile report progress by broadcast and
 * watch volatile stop flags set from other threads.
 */
package com.beldarex.gsisafe.security.android;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.beldarex.gsisafe.security.CounterState;
import com.beldarex.gsisafe.security.FileHeader;
import com.beldarex.gsisafe.security.KeyHeader;
import com.beldarex.sa.cipher.CipherException;
import com.beldarex.sa.cipher.Decryptor;
import com.beldarex.sa.cipher.Encryptor;
import com.beldarex.sa.crypto.CipherFactory;
import com.beldarex.sa.keycard.KeyCard;
import com.beldarex.sa.keycard.KeyCardFactory;
import com.beldarex.sa.log.LogFacade;
import com.beldarex.sa.log.impl.JavaLogSink;
import com.beldarex.sa.util.ByteArrays;
import org.bouncycastle.crypto.paddings.PKCS7Padding;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * keycard를 이용해 파일을 암호화/복호화 하는 Service.
 */
public class GSiSafeService extends Service {
    
    /**
     * The decrypt streams also mark decryptData as busy: while either is non-null a second call
     * returns -8, and every exit path sets them back to null so the next call can start.
     */
    private FileInputStream decryptInput;
    private FileOutputStream decryptOutput;
    /**
     * The encrypt streams play the same role for encryptData: non-null means an encryption is open
     * and another call returns -8. onDestroy also closes them if they are still set.
     */
    private FileInputStream encryptInput;
    private FileOutputStream encryptOutput;
    private FileInputStream unusedInput;
    private FileOutputStream unusedOutput;
    
    /** The version message. */
    final byte[] versionBytes = {0x00, 0x05};
    
    /** The pin length. */
    final int pinLength = 8;
    
    /** The buffer size. */
    final int bufferSize = 1024;
    
    /** The copy buffer size. */
    final int copyBufferSize = 10*1024;    
    
    final byte byteZero = 0;
    final byte byteOne = 1;
    
    /** The key card handler. */
    private KeyCard keycard = null;
    
    /** The pin is Verify. */
    private boolean pinVerified = false;
    
    /** The stop encryption. */
    private volatile boolean stopEncryption = false;
    
    /** The stop decryption. */
    private volatile boolean stopDecryption = false;    
    
    /** The stop copy. */
    private volatile boolean stopCopy = false;    
    
    /** The is encrypting. */
    private volatile boolean encrypting = false;
    
    /** The is decrypting. */
    private volatile boolean decrypting = false;
    
    /** The is copying. */
    private volatile boolean copying = false;                
    
    /**
     * 방송(Broadcast)을 날린다.
     * 
     * @param broadcastAction the broadcast action
     * @param size the size
     */
    private void sendSizeBroadcast(final String broadcastAction, final long size){
    	// Receivers read the running byte count from the long extra named size. One broadcast goes
    	// out per processed chunk, so a large file yields many.
    	Intent localIntent = new Intent(broadcastAction);
    	localIntent.putExtra("size", size);
    	sendBroadcast(localIntent);    	
        
    }
    
    /**
     * 카드(keycard)에 만들어 놓은 저장장소(Slot1)에 원본data를 갖고
     * 있는 CounterState를 써 넣는다.
     * 
     * @param data 원본data를 갖고 있는 CounterState
     * @return true, if successful
     */
	private boolean writeSafeData(final CounterState data) {
		// Stays false when no keycard is open. Otherwise the write counts only if the card reports
		// the full serialized length as written, so a short write gives false and callers turn
		// that into -6.
		boolean result = false;

		if (keycard != null) {
			result = true;
			byte[] dataBuf = data.toBytes();
			int writeLen = keycard.writeSlot(1, dataBuf);
			if (writeLen != dataBuf.length) {
				result = false;
			}
		}

		return result;
	}    
    
    /**
     * 복호화 된 파일의 크기를 Return 한다.
     * 
     * @param filePath 파일의 full path
     * @return 복호화 후 파일 사이즈, -1 - exceptions
     */
    public static long getDecryptedFileSize(final String filePath){
    	// The -1 remains when the path is not a regular file, when the header cannot be read, or
    	// when the file is shorter than its own header.
    	long outFileSize = -1;
    	File f = new File(filePath);
    	if(f.isFile()){
    		FileInputStream str = null;
			try{
				str = new FileInputStream(f);
				// FileHeader reads the header from the front of the stream. Only its name and
				// padding lengths are used here, so the stream is closed right away.
				FileHeader header = new FileHeader(str);
				str.close();
				
				long fileSize = f.length();
				//encrypted file must have at least file header
				final int fileHeaderSize = (39 + header.getNameLength() + header.getPaddingLength());	
				if (fileSize >= fileHeaderSize) {
					outFileSize = fileSize - fileHeaderSize;
				} else {
					LogFacade.log(1, "input file's length is less than header size", "GSiSafeService@getDecryptedFileSize");
				}
			} catch (FileNotFoundException err) {
				LogFacade.log(3, "FileNotFoundException : " + err.getMessage(), "GSiSafeService@getDecryptedFileSize");
			} catch (IOException err) {
				LogFacade.log(3, "IOException : " + err.getMessage(), "GSiSafeService@getDecryptedFileSize");
			} finally {
				if (str != null) {
					try {
						str.close();
					} catch (IOException err) {
						LogFacade.log(3, "IOException : " + err.getMessage(), "GSiSafeService@getDecryptedFileSize");
					}
				}
			}
    	}
    	
    	return outFileSize;
    }
    
    /**
     * 암호화 된 파일의 크기를 Return 한다.
     * 
     * @param filePath 파일의 full path
     * @return 암호화 후 파일 사이즈, -1 - exceptions
     */
    public static long getEncryptedFileSize(final String filePath){
    	// Predicts the output size of encryptData without reading the file: the plaintext rounded
    	// up to a multiple of 8, plus the UTF-8 name bytes and a fixed 39.
    	long outputFileSize = -1;
    	File f = new File(filePath);
    	if(f.isFile()){
    		try {
    			long fileSize = f.length();
    			long rest = 0;
				byte[] fileName = f.getName().getBytes("UTF-8");					
    			// A 100-byte file named a.txt has rest 4, so the result is 100 + 5 + 39 + (8 - 4)
    			// = 148. A 96-byte file gets no round-up and yields 140, and an empty file gives
    			// its name length plus 39.
    			if((rest = fileSize % 8) > 0){	
    				outputFileSize = fileSize + fileName.length + 39 + (8 - rest);
    			}else{
    				outputFileSize = fileSize + fileName.length + 39 + 0;
    			}
			} catch (UnsupportedEncodingException err) {
				LogFacade.log(3, "UnsupportedEncodingException : " + err.getMessage(), "GSiSafeService@getEncryptedFileSize");
			}        			
    	}
    	
    	return outputFileSize;
    }                         
    
    /**
     * 암호화 된 파일에 저장된 원래 파일 이름을 Return 한다.
     * 
     * @param filePath 파일의 full path
     * @return String 파일 이름, null - exceptions
     */
    public static String readHeaderString(final String filePath){
    	// Every failure, including a missing file or an unreadable header, is swallowed without
    	// logging and leaves null.
    	String outputString = null;
    	
    	FileInputStream inputStream = null;    	
    	FileHeader header;
    	try{			
			inputStream = new FileInputStream(filePath);	
			header = new FileHeader(inputStream);
			// The name bytes sit directly after the header, where FileHeader leaves the stream,
			// and their count comes from that header.
			byte[] tmpStr = new byte[header.getNameLength()];
			int read = inputStream.read(tmpStr);
			inputStream.close();
			// A zero-length name makes read return 0, and the method then returns null.
			if(read > 0){
				outputString = new String(tmpStr, 0,  header.getNameLength(), "UTF-8");				
			}							
		} catch (FileNotFoundException err) {
		} catch (IOException err) {
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException err) {
				}
			}
		}									
    	
    	return outputString;
    }          
    
    /**
     * 암호화 된 파일인지 Return 한다.
     * 
     * @param filePath 파일의 full path
     * @return 암호화 된 파일 여부 , false - 암호화 되지 않은 파일 또는 exceptions
     */
    public static boolean isGSISafeEncryptedFile(final String filePath){
    	// Only the leading magic bytes are compared, against those of a freshly built FileHeader;
    	// nothing else in the file is parsed.
    	boolean result = false;
    	
    	//check Magic    			
			FileInputStream inputStream = null;
			try{
				FileHeader header = new FileHeader();
				byte[] magic;
				inputStream = new FileInputStream(filePath);	
				magic = new byte[header.getMagic().length];
				int read = inputStream.read(magic);
				inputStream.close();
				
				// An empty file reads -1 and is reported as not encrypted. The finally block still
				// closes the stream.
				if (read <= 0)
					return false;

				result = ByteArrays.equalsUpTo(header.getMagic(), magic, magic.length);				
			} catch (FileNotFoundException err) {
				LogFacade.log(3, "FileNotFoundException : " + err.getMessage(), "GSiSafeService@isGSISafeEncryptedFile");
			} catch (IOException err) {
				LogFacade.log(3, "IOException : " + err.getMessage(), "GSiSafeService@isGSISafeEncryptedFile");
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException err) {
						LogFacade.log(3, "IOException : " + err.getMessage(), "GSiSafeService@isGSISafeEncryptedFile");
					}
				}
			}						
									
    	
    	return result;
    }            
    
    /**
     * 방송(Broadcast)을 날린다.
     * 
     * @param broadcastAction the broadcast action
     */
    private void sendStatusBroadcast(final String broadcastAction) {
		// Status broadcasts carry no extras; the action string alone tells receivers which outcome
		// occurred.
		Intent localIntent = new Intent(broadcastAction);
    	sendBroadcast(localIntent);            
    }
    
    /**
     * keycard가 있는 mount 경로를 찾아 낸다.
     * 
     * @return the mounted path
     */
    public static String findMountedPath()
    {
        // Returns the first mount point on which KeyCardFactory.open succeeds. It returns an empty
        // string when none does or when running mount throws, and it never returns null.
        String path = ""; 
        try {
            // All output is read before waitFor, so the child cannot block on a full pipe while
            // this thread waits for it to exit.
            Process p = Runtime.getRuntime().exec("/system/bin/mount");
            BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
            Vector<String> mountUp =new Vector<String>();
            String line = null;            
            while(true){
                line = br.readLine();
                if(line == null){
                	break;
                }
                mountUp.add(line);
            }
            
            br.close();
            p.waitFor();    

            for (int i = 0; i < mountUp.size(); i++) {
                StringTokenizer st = new StringTokenizer(mountUp.get(i));
                path = null;
                int position = 0;
                // Only lines with exactly six whitespace-separated fields are considered, and the
                // second field is taken as the mount point: 'dev /mnt/card vfat rw 0 0' yields
                // /mnt/card. Lines of any other shape leave path null and are skipped.
                if (st.countTokens() == 6) {
                    while (st.hasMoreTokens()) {                    
                        if (position == 1) {
                            path = st.nextToken();
                            break;
                            
                        }else{
                        	st.nextToken();
                        	position++;
                        }
                    }
                }
                
                // Each candidate is probed by actually opening it. The opened card is not kept
                // here, so onCreate opens the returned path a second time.
                if(path != null && (KeyCardFactory.open(path) != null)){                	
                    return path;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }
    
    /**
     * 카드(keycard)의 Slot0에서 key와 salt를 갖고 있는
     * keyheader을 읽어 들인다.
     * 
     * @return null - 키 카드를 읽지 못하는 경우
     */
    private KeyHeader readCardInfo() {
        // Slot 0 holds the key header at a fixed place: 41 bytes starting at offset 8. A slot
        // shorter than that makes arraycopy throw, which is caught and yields null, as do a
        // missing card and a null read.
        KeyHeader keyHeader = null;

        if (keycard != null) {
            try {
                final int size = 41;
                byte[] cardBuf = keycard.readSlot(0);
                if (cardBuf != null) {
                    byte[] infoBuf = new byte[size];

                    // java.lang.System.arraycopy(Object src, int src_position,
                    // Object dst, int dst_position, int length)
                    System.arraycopy(cardBuf, 8, infoBuf, 0, size);
                    keyHeader = new KeyHeader(infoBuf);
                }
            } catch (Exception err) {
                LogFacade.log(3, "Exception : " + err.toString(), "GSiSafeService@readCardInfo");
            }
        }

        return keyHeader;
    }            
    
    /**
     * 카드(keycard)에서 Slot1에 저장된 카드 상태 정보인 CounterState를 읽어 들인다.
     * 
     * @return null - 키 카드를 읽지 못하는 경우
     */
    private CounterState readSafeData() {
        // The counter record is the first 20 bytes of slot 1. A null read, a missing card or a
        // too-short slot all give null, and callers report that as a card error.
        CounterState state = null;

        if (keycard != null) {
            try {
                final int dataLen = 20;
                final int conversionOffset = 0;
                byte[] dataBuf = keycard.readSlot(1);
                if (dataBuf != null) {
                    byte[] convBuf = new byte[dataLen];
                    System.arraycopy(dataBuf, conversionOffset, convBuf, 0,
                            dataLen);
                    state = new CounterState(convBuf);
                }
            } catch (Exception err) {
            	LogFacade.log(3, "Exception : " + err.toString(), "GSiSafeService@readSafeData");
            }
        }

        return state;
    }    
    
    /**
     * 암호화 된 파일이 이 카드(keycard)에 의해 만들어 졌는지를 Check 한다.
     * 
     * @param name the name
     * @return the int, 0 - ok, -1 - 파일을 읽지 못하는 경우, -3 - 키 카드에서 읽지 못하는 경우,
     *         -5 - 다른 카드로 만들어진 파일
     */
    public final int checkFileId(String name) {
        // Return codes: -3 when the card's key header cannot be read, -1 when the file cannot be
        // opened or its header read, -5 on a key mismatch, and 0 when the file carries this card's
        // key.
        int ret = 0;

        KeyHeader keyheader = this.readCardInfo();
        if (keyheader == null) {
            ret = -3;
            LogFacade.log(1, "read card info data from keycard fail", "GSiSafeService@checkFileID");
        } else {
            byte[] header;
            FileHeader fileheader;
            FileInputStream inputStream = null;

            try {
                inputStream = new FileInputStream(name);
                fileheader = new FileHeader(inputStream);
                inputStream.close();

                header = fileheader.getKey();
                
                // -5 is preset so that any mismatch falls through to it, and only the first
                // keyLength bytes of the card key take part in the comparison.
                ret = -5;
                if (ByteArrays.equalsUpTo(header, keyheader.getKey(), keyheader.keyLength))
                    ret = 0;
            } catch (FileNotFoundException err) {
            	ret = -1;
            	LogFacade.log(3, "FileNotFoundException : " + err.getMessage(), "GSiSafeService@checkFileID");
            } catch (IOException err) {
            	ret = -1;
            	LogFacade.log(3, "IOException : " + err.getMessage(), "GSiSafeService@checkFileID");
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException err) {
                    	LogFacade.log(3, "IOException : " + err.getMessage(), "GSiSafeService@checkFileID");
                    }
                }
            }
        }

        return ret;
    }        
    
    /**
     * 입력된 PIN code를 검증한다.
     * 
     * @param pin the pin
     * @return the int, 0 - 성공, -2 - input parameter is null, -3 - 실패, -4 - pin fail 카운트가 3번 이상,
     *         -5 - pin 코드가 일치하지 않는 경우, -6 - 카드에 쓰지 못하는 경우
     */
    public final int verifyPin(final byte[] pin) {
        // Attempts on the card counts consecutive wrong PINs. It is checked before any comparison,
        // so once it reaches 3 every call returns -4 until unBlockPin resets it.
        int result = 0;
        CounterState oldSafeData = null;
        final int maxPinFailNumber = 3;
        if (pin == null) {
            result = -2;
        } else if (pin.length > this.pinLength) {
            result = -2;
        } else {
            // Input of up to 8 bytes is copied into the front of an 8-byte buffer cleared by
            // ByteArrays.wipe. A short PIN is therefore compared as its bytes followed by the
            // cleared tail, across all 8 positions.
            byte[] pinBuf = new byte[this.pinLength];
            ByteArrays.wipe(pinBuf);
            System.arraycopy(pin, 0, pinBuf, 0, pin.length);

            oldSafeData = this.readSafeData();
            if (oldSafeData == null) {
                result = -3;
                LogFacade.log(1, "get safe data from keycard fail", "GSiSafeService@verifyPin");
            } else if (oldSafeData.getAttempts() >= maxPinFailNumber) {
                result = -4;
                this.pinVerified = false;
                LogFacade.log(1, "verify pin fail count is over the limit", "GSiSafeService@verifyPin");
            } else {
                // With attempts at 2, a wrong PIN writes attempts 3 and returns -5, and the next
                // call returns -4. A write failure replaces -5 with -6, but pinVerified has
                // already been set false.
                if (!ByteArrays.equalsUpTo(pinBuf, oldSafeData.getPin(), pinLength)) {
                    result = -5;
                    this.pinVerified = false;
                    oldSafeData.incrementAttempts();
                    if (!this.writeSafeData(oldSafeData)) {
                        result = -6;
                        LogFacade.log(1, "write safe data into keycard fail(verify pin fail)", "GSiSafeService@verifyPin");
                    }
                } else {
                    // On a match the verify count advances and attempts resets. pinVerified turns
                    // true only after that record is written back; a failed write returns -6 and
                    // leaves pinVerified as it was.
                    oldSafeData.advanceVerifyCount();
                    oldSafeData.resetAttempts();
                    if (!this.writeSafeData(oldSafeData)) {
                        result = -6;                        
                        LogFacade.log(1, "write safe data into keycard fail(verified pin ok)", "GSiSafeService@verifyPin");
                    } else {                        
                        this.pinVerified = true;
                    }
                }
            }
        }

        return result;
    }        
    
    /**
     * pinCode를 변경한다.
     * 
     * @param oldPin the old pin
     * @param newPin the new pin
     * @return the int, 0 - 성공, -6 - 실패, -2 - input parameter is null, -3 - 키카드 에러, -4
     *         - pin fail 카운트가 3번 이상, -5 - 기존 pin 코드가 일치하지 않는 경우
     */
    public final int changePin(final byte[] oldPin, final byte[] newPin) {
        // Checks run in order: null or over-long input gives -2 before the card is touched. Then a
        // missing record gives -3, a locked counter -4, a wrong old PIN -5 with attempts
        // incremented, and a failed write -6.
        int result = 0;
        CounterState oldSafeData = null;
        byte[] oldPinBuf;
        byte[] newPinBuf;
        final int maxPinFailNumber = 3;

        if (oldPin == null) {
            result = -2;
            LogFacade.log(1, "input parameter isn't right", "GSiSafeService@changePin");
        } else if (newPin == null) {
            result = -2;
            LogFacade.log(1, "input parameter isn't right", "GSiSafeService@changePin");
        } else if (oldPin.length > this.pinLength) {
            result = -2;
            LogFacade.log(1, "input parameter isn't right", "GSiSafeService@changePin");
        } else if (newPin.length > this.pinLength) {
            result = -2;
            LogFacade.log(1, "input parameter isn't right", "GSiSafeService@changePin");
        } else {
        	// Any call that passes the argument checks drops the verified state, even when the
        	// change then fails. verifyPin must succeed again before encryptData or decryptData
        	// will run.
        	this.pinVerified = false;
        	
        	oldPinBuf = new byte[this.pinLength];
        	newPinBuf = new byte[this.pinLength];
            ByteArrays.wipe(oldPinBuf);
            ByteArrays.wipe(newPinBuf);
            System.arraycopy(oldPin, 0, oldPinBuf, 0, oldPin.length);
            System.arraycopy(newPin, 0, newPinBuf, 0, newPin.length);

            oldSafeData = this.readSafeData();

            if (oldSafeData == null) {
                result = -3;
                LogFacade.log(1, "read safe data from keycard fail", "GSiSafeService@changePin");
            } else if (oldSafeData.getAttempts() >= maxPinFailNumber) {
                result = -4;
                LogFacade.log(1, "verify pin fail count is over the limit", "GSiSafeService@changePin");
            } else if (!ByteArrays.equalsUpTo(oldPinBuf, oldSafeData.getPin(), this.pinLength)) {
                result = -5;
                oldSafeData.incrementAttempts();
                if (!this.writeSafeData(oldSafeData)){
                    result = -6;
                    LogFacade.log(1, "write safe data into keycard fail(verify pin fail)", "GSiSafeService@changePin");
                }
            } else {
                // Success rewrites the whole record in a single slot write: the verify count and
                // attempts are reset, and the new padded PIN replaces the old one.
                oldSafeData.resetVerifyCount();
                oldSafeData.resetAttempts();
                oldSafeData.setPin(newPinBuf);
                if (!this.writeSafeData(oldSafeData)) {
                    result = -6;
                    LogFacade.log(1, "write safe data into keycard fail(verify pin ok)", "GSiSafeService@changePin");
                }
            }
        }

        return result;
    }               
    
    /**
     * 복호화를 중지시킨다.
     */
    public final void stopDecryptionRequest() {
        // Only sets the flag. decryptData sees it at the top of its next chunk and returns 1.
        stopDecryption = true;                
    }

    /**
     * CounterState의 mode를 Set한다.
     * 
     * @param value the value
     * @return true, if successful
     */
    public final boolean setMode(int value) {
    	// Mode is limited to 0 through 127, and values outside that range return false without
    	// reading the card. Otherwise the record is read, changed and written back whole.
    	boolean result = false;

		if (value >= 0 && value <= 127) {
			CounterState state = this.readSafeData();
			if (state != null) {
				state.setMode(value);
				result = this.writeSafeData(state);
			}
		}
    	return result;
	}   
    
    /**
     * 파일을 Copy한다.
     * 
     * @param src 원본 파일의 full path
     * @param dest 대상 파일의 full path
     * @return true, if successful
     */
    public final boolean copyFile(String src, String dest) {
    	// Copies in 10 KB chunks and broadcasts progress. It returns true only on a full copy. A
    	// stop request returns false after the stopcopy broadcast and leaves the partial
    	// destination file. An IOException deletes that file, while a source or destination that
    	// cannot be opened only broadcasts copyfail.
    	FileInputStream inputStream = null;
    	FileOutputStream outputStream = null;
    	
    	boolean result = false;
    	copying = true;
    	// Clearing the stop flag here means a stopCopyRequest made before this call begins has no
    	// effect.
    	stopCopy = false;
    	
    	File file_src = null;
    	File file_dest = null;
    	
    	try{
    		file_src = new File(src);
    		file_dest = new File(dest);

			inputStream = new FileInputStream(file_src);
			outputStream = new FileOutputStream(file_dest);
    		byte[] readBytes = new byte[copyBufferSize];
    		
    		long total = 0, currentSize = 0;
    		while(!stopCopy){
    			// read returns -1 at end of file, which leaves the loop. A read of 0 is still
    			// written and broadcast, and then ends the loop through the break below.
    			if((currentSize = inputStream.read(readBytes)) >=0){    				    				    				    				               
    				outputStream.write(readBytes, 0, (int)currentSize);
    				
    				total += currentSize;
    				this.sendSizeBroadcast("com.beldarex.safe.android.copiedsize", total);
    				if(currentSize > 0){
    					continue;
    				}        				           			
    				break;
    			}else{
    				break;
    			}            			
    		}
    		
    		// stopCopy is still true only when the loop ended on a stop request. It is reset there
    		// so the next copy starts clean.
    		if(stopCopy == false){
    			copying = false;
    			this.sendStatusBroadcast("com.beldarex.safe.android.copyfilecomplete");
    			result = true;;
    		}else{
    			stopCopy = false;
    			copying = false;
    			this.sendStatusBroadcast("com.beldarex.safe.android.stopcopy");
    		}			
    		
    		
    	}catch (FileNotFoundException err) {
    		LogFacade.log(3, "FileNotFoundException : " + err.getMessage(), "GSiSafeService@copyFile");
    		copying = false;
    		this.sendStatusBroadcast("com.beldarex.safe.android.copyfail");
    	} catch (IOException e) {
    			if(file_dest != null){
    				file_dest.delete();
    			}
    			LogFacade.log(3, "IOException : " + e.getMessage(), "GSiSafeService@copyFile");
    			copying = false;
    			this.sendStatusBroadcast("com.beldarex.safe.android.copyfail");
    	} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException err) {
					LogFacade.log(3, "IOException : " + err.getMessage(), "GSiSafeService@copyFile");
				}
			}
			
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException err) {
					LogFacade.log(3, "IOException : " + err.getMessage(), "GSiSafeService@copyFile");
				}
			}
		}    	
    	
    	return result;
	} 
    
    /**
     * 암호화 된 파일을 복호화 한다.
     * 
     * @param srcfile the srcfile
     * @param output the output
     * @return the int, 0 - ok, 1 - 중지됨, -1 - 에러, -3 - 키 카드 에러, -5 - 다른 카드로 만들어진 파일,
     *         -6 - 파일 skip 실패, -7 - pin 미검증, -8 - 이미 복호화 중
     */
    public final int decryptData(final String srcfile, final String output) {
        // Runs entirely on the calling thread, so stopDecryptionRequest has to come from another
        // thread. The busy check and the PIN check both happen before any file is opened.
        int result = 0;

        if ((decryptInput != null) || (decryptOutput != null))
            return -8;

        if (!this.pinVerified) {
            result = -7;
            LogFacade.log(1, "unverified pin", "GSiSafeService@decryptData");
            return result;
        }

        this.decrypting = true;
        this.stopDecryption = false;
        try {
            File inputFile = new File(srcfile);
            decryptInput = new FileInputStream(inputFile);

            // The input stream is already open at this point. This early return relies on the
            // finally block below to close it and reset decryptInput to null. Returns from inside
            // the try skip the decryptfail broadcast at the end, which only exceptions reach.
            KeyHeader keyHeader = this.readCardInfo();
            if (keyHeader == null) {
                LogFacade.log(1, "read card info from keycard fail", "GSiSafeService@decryptData");
                this.decrypting = false;
                result = -3;
                return result;
            }

            // FileHeader consumes the header from the stream and leaves the stream at the stored
            // file name.
            FileHeader fileheader = new FileHeader(decryptInput);
            byte[] idBuf = fileheader.getKey();
            if (!ByteArrays.equalsUpTo(idBuf, keyHeader.getKey(),
            		keyHeader.keyLength)) {
                decryptInput.close();
                decryptInput = null;
                result = -5;
                LogFacade.log(1, "compare id fail", "GSiSafeService@decryptData");
                this.decrypting = false;
                return result;
            }

            // Skipping the name leaves the stream at the first cipher block.
            if (decryptInput.skip(fileheader.getNameLength()) < 0) {
                decryptInput.close();
                decryptInput = null;
                result = -6;
                LogFacade.log(1, "skip file fail", "GSiSafeService@decryptData");
                this.decrypting = false;
                return result;
            }

            Decryptor decryptor = CipherFactory.newDecryptor(keyHeader.getCipherKey());
            if (decryptor == null) {
                decryptInput.close();
                decryptInput = null;
                result = -3;
                this.decrypting = false;
                return result;
            }
            
            // fileTotalSize becomes the ciphertext length, the file length minus 39 and the name,
            // and must be a whole number of cipher blocks. With a block size of 8, 148 - (39 + 5)
            // = 104 is 13 blocks and passes, while 103 would return -1.
            long fileTotalSize = inputFile.length();
            //encrypted file must have at least file header
            if(fileTotalSize > 0){
            	fileTotalSize -= (39 + fileheader.getNameLength());
                
                if((fileTotalSize % decryptor.getBlockSize()) > 0){
                	decryptInput.close();
                	decryptInput = null;
                	LogFacade.log(1, "unsupported file, this file's length is less than header info size", "GSiSafeService@decryptData");
                	this.decrypting = false;
                	return -1;
                }
            }                                            

            // The output is created only after all checks pass, so a rejected input leaves no
            // output file.
            decryptOutput = new FileOutputStream(output);

            /* The padding length that the file header records is cut from the last block before it is written. */
            byte[] readBytes = new byte[bufferSize];
            int currentSize = 0;
            long total = 0;
            // The stop flag is checked once per 1 KB chunk, so a stop takes effect before the next
            // chunk. Stopping closes both streams, leaves the partial output and broadcasts
            // stopdecryption.
            while (true) {
                if (stopDecryption) {
                    this.stopDecryption = false;
                    decryptInput.close();
                    decryptOutput.close();
                    decryptInput = null;
                    decryptOutput = null;
                    this.decrypting = false;
                    this.sendStatusBroadcast("com.beldarex.safe.android.stopdecryption");
                    return 1;
                }

                currentSize = decryptInput.read(readBytes);
                if (currentSize >= 0) {                	                	
                	
                	total = total + currentSize;
                    // Decrypts in place. Once total reaches the ciphertext length, the chunk holds
                    // the last block, so the padding length from the header is cut before writing:
                    // 104 bytes decrypted in one chunk with padding 4 write 100.
                    decryptor.process(readBytes, currentSize, readBytes);
                    if (total >= fileTotalSize) {
                    	currentSize -= fileheader.getPaddingLength();
	    			}            			
                	
                	decryptOutput.write(readBytes, 0, currentSize);
                	this.sendSizeBroadcast("com.beldarex.safe.android.decryptedsize", total);
                	
                	// A read of -1 ends the loop, and so does a chunk that leaves zero bytes to
                	// write.
                	if(currentSize > 0){
                		continue;
                	}        
                    
                    break;
                }else{
                	break;
                }
            }
            
            // Normal completion closes and clears the streams here, so the finally block below
            // finds them null.
            decryptInput.close();
            decryptOutput.close();
            decryptInput = null;
            decryptOutput = null;
            this.decrypting = false;
            this.sendStatusBroadcast("com.beldarex.safe.android.decryptcomplete");
            
            Log.i("GSiSafeService", "Decrypt ok");
        } catch (CipherException err) {
            result = -1;
        } catch (FileNotFoundException err) {
            result = -1;
            LogFacade.log(3, "FileNotFoundException : " + err.getMessage(), "GSiSafeService@decryptData");
        } catch (IOException err) {
            result = -1;
            LogFacade.log(3, "IOException : " + err.getMessage(), "GSiSafeService@decryptData");
        } finally {
        	try {

    			if (decryptInput != null) {
    				decryptInput.close();
    				decryptInput = null;
    			}        	
    			if (decryptOutput != null) {
    				decryptOutput.close();
    				decryptOutput = null;
    			}       	                   	                   	                 	
    		} catch (IOException err) {
    			LogFacade.log(3, "IOException : " + err.getMessage(), "GSiSafeService@decryptData");
    		}
        }
        
        // Only the exception paths reach this point with a nonzero result, because the early
        // returns leave from inside the try.
        if(result != 0){
        	this.decrypting = false;
        	this.sendStatusBroadcast("com.beldarex.safe.android.decryptfail");
        }
        
        return result;
    }         
    
    /**
     * 현재 PIN이 유효한 pin 코드가 아닌지 검증한다.
     * 
     * @param pin the pin
     * @return the int, 0 - 현재 PIN은 유효한 pin 코드 , -2 - input parameter is null, -3 - 키 카드
     *         에러, -4 - pin fail 카운트가 3번 이상, -5 - 현재 PIN은 유효하지 않은 pin 코드(fail 카운트 증가),
     *         -6 - 카드에 쓰지 못하는 경우
     */
    public final int checkPin(final byte[] pin) {
        // Works like verifyPin but changes nothing on success: a correct PIN returns 0 without
        // resetting attempts, advancing the verify count or touching pinVerified. A wrong PIN
        // still counts toward the limit of 3.
        int result = 0;
        CounterState oldSafeData = null;
        final int maxPinFailNumber = 3;
        if (pin == null) {
            result = -2;
            LogFacade.log(1, "pin code length is too long", "GSiSafeService@checkPIN");
        } else if (pin.length > this.pinLength) {
            result = -2;
            LogFacade.log(1, "pin code length is too long", "GSiSafeService@checkPIN");
        } else {
            byte[] pinBuf = new byte[this.pinLength];
            ByteArrays.wipe(pinBuf);
            System.arraycopy(pin, 0, pinBuf, 0, pin.length);

            oldSafeData = this.readSafeData();
            if (oldSafeData == null) {
                result = -3;
            } else if (oldSafeData.getAttempts() >= maxPinFailNumber) {
                result = -4;
            } else {
                if (!ByteArrays.equalsUpTo(pinBuf, oldSafeData.getPin(), this.pinLength)) {
                	result = -5;
                	oldSafeData.incrementAttempts();
                	if (!this.writeSafeData(oldSafeData)) {
                		result = -6;
                	}
                }
            }
        }

        return result;
    }
    
    /**
     * unblock Pin 한다.
     * 
     * @param puk the puk
     * @param newPin the new pin
     * @return the int, 0 - 성공, -2 - input parameter is null, -3 - 키 카드 에러, -4 - unblock pin fail 횟수 초과,
     *         -5 - incorrect puk number, -6 - 카드에 쓰지 못하는 경우
     */
    public final int unBlockPin(final byte[] puk, final byte[] newPin) {
        // Uses the PUK error counter, which is separate from the PIN attempts counter and has its
        // own limit of 10. Reaching that limit returns -4 before the PUK is compared.
        int result = 0;
        CounterState oldSafeData = null;
        byte[] pukBuf;
        byte[] newPinBuf;
        final int maxPukFailNumber = 10;

        if (puk == null) {
            result = -2;
            LogFacade.log(1, "puk or newpin length is too long", "GSiSafeService@unBlockPin");
        } else if (newPin == null) {
            result = -2;
            LogFacade.log(1, "puk or newpin length is too long", "GSiSafeService@unBlockPin");
        } else if (puk.length > this.pinLength) {
            result = -2;
            LogFacade.log(1, "puk or newpin length is too long", "GSiSafeService@unBlockPin");
        } else if (newPin.length > this.pinLength) {
            result = -2;
            LogFacade.log(1, "puk or newpin length is too long", "GSiSafeService@unBlockPin");
        } else {
        	// The verified state is dropped as soon as the arguments pass, whatever the outcome.
        	this.pinVerified = false;
        	
        	pukBuf = new byte[this.pinLength];
        	newPinBuf = new byte[this.pinLength];
            ByteArrays.wipe(pukBuf);

            System.arraycopy(puk, 0, pukBuf, 0, puk.length);            

            oldSafeData = this.readSafeData();

            if (oldSafeData == null) {
                result = -3;
                LogFacade.log(1, "read safe data from keycard fail", "GSiSafeService@unBlockPin");
            } else if (oldSafeData.getErrors() >= maxPukFailNumber) {
                result = -4;
                LogFacade.log(1, "unblock pin fail count is over the limit", "GSiSafeService@unBlockPin");
            } else if (!ByteArrays.equalsUpTo(pukBuf, oldSafeData.getPuk(), this.pinLength)) {
                result = -5;
                oldSafeData.incrementErrors();                
                if (!this.writeSafeData(oldSafeData)) {
                    result = -6;
                    LogFacade.log(1, "write safe data into keycard fail(unblock pin fail)", "GSiSafeService@unBlockPin");
                }
            } else {
            	// Success installs the padded new PIN and resets PUK errors, PIN attempts and the
            	// verify count together. This is the only path here that lifts a lockout of 3 or
            	// more attempts, since the other PIN methods refuse before comparing.
            	ByteArrays.wipe(newPinBuf);
                System.arraycopy(newPin, 0, newPinBuf, 0, newPin.length);
                oldSafeData.setPin(newPinBuf);
            	
                oldSafeData.resetErrors();
                oldSafeData.resetAttempts();
                oldSafeData.resetVerifyCount();                               
                if (!this.writeSafeData(oldSafeData)) {
                	result = -6;
                	LogFacade.log(1, "write safe data into keycard fail(unblock pin ok)", "GSiSafeService@unBlockPin");
                }
            }
        }

        return result;
    }        
    
    /**
     * 복사를 중지한다.
     */
    public final void stopCopyRequest() {
        // Only sets the flag; copyFile checks it before each 10 KB chunk.
        stopCopy = true;        
    } 
    
    /**
     * 파일을 암호화 시킨다.
     * 
     * @param input the input
     * @param dest the dest
     * @return the int, 0 - ok, 1 - 중지됨, -1 - 에러, -3 - 키 카드 에러, -7 - pin 미검증,
     *         -8 - 이미 암호화 중
     */
    public final int encryptData(final String input, final String dest) {
        // Writes the header and the UTF-8 file name first, then the ciphertext, giving the layout
        // decryptData reads. The busy check and the PIN check come before anything is opened.
        int result = 0;

        if ((encryptInput != null) || (encryptOutput != null))
            return -8;

        if (!this.pinVerified) {
        	result = -7;
            LogFacade.log(1, "unverified pin", "GSiSafeService@encryptData");
            return result;
        }

        this.encrypting = true;
        this.stopEncryption = false;
        try {
            // Reading the card key before opening any file means a card error here leaves no
            // output file.
            KeyHeader keyHeader = this.readCardInfo();
            if (keyHeader == null) {
                result = -3;
                LogFacade.log(1, "read safe data from keycard fail", "GSiSafeService@encryptData");
                this.encrypting = false;
                return result;
            }

            File inputFile = new File(input);
            File outputFile = new File(dest);

            encryptInput = new FileInputStream(inputFile);
            encryptOutput = new FileOutputStream(outputFile);
            
            byte[] filenameBytes = null;
            long fileLength = 0;
            
            filenameBytes = inputFile.getName().getBytes("UTF-8");
            fileLength = inputFile.length();                        
            
            FileHeader fileheader = new FileHeader();
            
            // The header records the padding needed to bring the plaintext to a multiple of 8: a
            // 100-byte file records 4 and a 96-byte file records 0. decryptData and
            // getDecryptedFileSize trim by this value.
            int rest = (int) (fileLength%8);
            if(rest > 0){
            	fileheader.setPaddingLength(8 - rest);
            }else{
            	fileheader.setPaddingLength(0);
            }
            fileheader.setKey(keyHeader.getKey());
            fileheader.setNameLength(filenameBytes.length);
            encryptOutput.write(fileheader.toBytes());
            encryptOutput.write(filenameBytes);
            
            // The cipher is created only after the header and name were written, so on this -3
            // return the output file already exists holding just those bytes.
            Encryptor encrypt = CipherFactory.newEncryptor(keyHeader.getCipherKey());
            if (encrypt == null) {
                encryptInput.close();
                encryptOutput.close();
                encryptInput = null;
                encryptOutput = null;
                result = -3;
                LogFacade.log(1, "no cipher", "GSiSafeService@encryptData");
                this.encrypting = false;
                return result;
            }
            
            long total = 0, currentSize = 0;
            int blockSize = encrypt.getBlockSize(), read = 0;            
            int nEncryptBytes = 0;
            int nPaddingBytes = 0;

            byte[] readBytes = new byte[bufferSize];
            while (true) {
                // Checked once per 1 KB chunk. Stopping closes both streams, leaves a partial
                // output file and broadcasts stopencryption.
                if (stopEncryption) {
                    this.stopEncryption = false;
                    encryptInput.close();
                    encryptOutput.close();                    
                    encryptInput = null;
                    encryptOutput = null;
                    this.encrypting = false;
                    this.sendStatusBroadcast("com.beldarex.safe.android.stopencryption");
                    return 1;
                }
                
                nEncryptBytes = 0;
                nPaddingBytes = 0;
                read = encryptInput.read(readBytes);
                if (read > 0) {     
                	// Whole blocks are encrypted in place. A trailing partial block is copied into
                	// a fresh block, filled with PKCS7 padding whose bytes each hold the pad
                	// count, encrypted, and copied back over the tail. A 100-byte read with block
                	// size 8 encrypts 96 bytes, pads the last 4 with four bytes of value 4, and
                	// writes 104.
                	nPaddingBytes = read % blockSize;
                	encrypt.process(readBytes, read - nPaddingBytes, readBytes);
                	
                	if(nPaddingBytes > 0){
                		PKCS7Padding padUtils = new PKCS7Padding();
                		byte[] lastReadBytes = new byte[blockSize];                		
                		System.arraycopy(readBytes, read - nPaddingBytes, lastReadBytes, 0, nPaddingBytes);                	
                		padUtils.addPadding(lastReadBytes, nPaddingBytes);
                		nEncryptBytes = encrypt.process(lastReadBytes, blockSize, lastReadBytes);
        				System.arraycopy(lastReadBytes, 0, readBytes, read - nPaddingBytes, nEncryptBytes);        					
                	}
        			// The written length is the whole-block part plus, when there was a remainder,
        			// the one encrypted padded block.
        			encryptOutput.write(readBytes, 0, read - nPaddingBytes + nEncryptBytes);
        			currentSize = read - nPaddingBytes + nEncryptBytes;                                	                
                	
                	total += currentSize;
                	
                	this.sendSizeBroadcast("com.beldarex.safe.android.encryptedsize", total);                	                	                   
                	
                	// End of input (-1) or a zero-length read leaves the loop, so an empty input
                	// file produces only the header and the name.
                	if(currentSize > 0){
                		continue;
                	}                      
                	
                	break;
                }else{
                	break;
                }
            }
            
            encryptInput.close();
            encryptOutput.close();
            encryptInput = null;
            encryptOutput = null;
            this.encrypting = false;
            this.sendStatusBroadcast("com.beldarex.safe.android.encryptcomplete");
            
            Log.i("GSiSafeService", "Encryt ok");
        } catch (CipherException err) {
        	result = -1;
        	LogFacade.log(3, "CipherException : " + err.getMessage(), "GSiSafeService@encryptData");
        } catch (FileNotFoundException err) {
        	result = -1;
        	LogFacade.log(3, "FileNotFoundException : " + err.getMessage(), "GSiSafeService@encryptData");
        } catch (IOException err) {        	
        	result = -1;
        	LogFacade.log(3, "IOException : " + err.getMessage(), "GSiSafeService@encryptData");
        } finally {
        	try {

    			if (encryptInput != null) {
    				encryptInput.close();
    				encryptInput = null;
    			}        	
    			if (encryptOutput != null) {
    				encryptOutput.close();
    				encryptOutput = null;
    			}       	                   	                   	                 	
    		} catch (IOException err) {
    			LogFacade.log(3, "IOException : " + err.getMessage(), "GSiSafeService@encryptData");
    		}
        }
        
        // As in decryptData, only the exception paths arrive here with a nonzero code; the early
        // returns leave from inside the try.
        if(result != 0){
        	this.encrypting = false;
        	this.sendStatusBroadcast("com.beldarex.safe.android.encryptfail");
        }

        return result;
    }   
    
    /**
     * 입력된 PUK code를 검증한다.
     * 
     * @param puk the puk
     * @return the int, 0 - 성공, -2 - input parameter is null, -3 - 키 카드 에러, -4 - unblock pin fail 횟수 10번 이상, -5 -
     *         PUK 코드가 일치하지 않는 경우, -6 - 카드에 쓰지 못하는 경우
     */
    public final int checkPuk(final byte[] puk) {
        // Checks the PUK without changing the PIN. A match returns 0 and leaves the error count
        // untouched, while a mismatch adds one error toward the limit of 10.
        int result = 0;
        CounterState oldSafeData = null;
        byte[] pukBuf;
        final int maxPukFailNumber = 10;

        if (puk == null) {
            result = -2;
            LogFacade.log(1, "puk code length is too long", "GSiSafeService@checkPUK");
        } else if (puk.length > this.pinLength) {
            result = -2;
            LogFacade.log(1, "puk code length is too long", "GSiSafeService@checkPUK");
        } else {
        	pukBuf = new byte[this.pinLength];
            ByteArrays.wipe(pukBuf);

            System.arraycopy(puk, 0, pukBuf, 0, puk.length);            

            oldSafeData = this.readSafeData();

            if (oldSafeData == null) {
                result = -3;
            } else if (oldSafeData.getErrors() >= maxPukFailNumber) {
                result = -4;
                LogFacade.log(1, "unblock pin fail count is over than the limit", "GSiSafeService@checkPUK");
            } else if (!ByteArrays.equalsUpTo(pukBuf, oldSafeData.getPuk(), this.pinLength)) {
                result = -5;
                oldSafeData.incrementErrors();                 
                if (!this.writeSafeData(oldSafeData)) {
                	result = -6;
                }
            }
        }

        return result;
    }
    
    /**
     * 암호화를 중지시킨다.
     */
    public final void stopEncryptionRequest() {
        // Only sets the flag; encryptData checks it before each chunk.
        stopEncryption = true;        
    }   
    
    /**
     * pin 검증 성공 카운트를 Return 한다.
     * 
     * @return the int, -6 - file read error
     */
    public final int getVerifyCount() {
        // The verify count advances on each successful verifyPin and is reset by changePin and
        // unBlockPin. A read failure gives -6.
        int result = 0;
        CounterState oldSafeData = null;

        oldSafeData = this.readSafeData();
        if (oldSafeData == null) {
            result = -6; // file read error
        } else {
            result = oldSafeData.getVerifyCount();
        }

        return result;

    }  
    
    /**
     * CounterState의 mode를 Return 한다.
     * 
     * @return the int, -6 - file read error
     */
    public final int getMode() {
        // Returns the stored mode, which setMode only ever writes as a value from 0 to 127, or -6
        // when the record cannot be read.
        int result = 0;
        CounterState oldSafeData = null;

        oldSafeData = this.readSafeData();
        if (oldSafeData == null) {
            result = -6; // file read error
        } else {
            result = oldSafeData.getMode();
        }

        return result;

    }
    
    /**
     * Keycard 이름을 return 한다.
     * 
     * @return the string
     */
    public final String getKeycardName() {
        // With no card open, the result is an empty string rather than null.
        String keycardId = "";

        if (keycard != null) {
            keycardId = keycard.getName();
        }

        return keycardId;

    }
    
    /**
     * 카드 Key(Device key)를 Setting 한다.
     * 
     * @param path the path
     */
    public final void setKeycard(final String path) {
        // Replaces the card handle used by every later call. The result of KeyCardFactory.open is
        // stored even when it is null, and every card method checks for that.
        this.keycard = KeyCardFactory.open(path);
    }  
    
    /**
     * unblock fail 카운트를 return 한다.
     * 
     * @return the int, -6 - file read error
     */
    public final int getUnblockFailCount() {
        // Reports the PUK error count, which unBlockPin and checkPuk increase and unBlockPin
        // resets. A read failure gives -6.
        int result = 0;
        CounterState oldSafeData = null;

        oldSafeData = this.readSafeData();
        if (oldSafeData == null) {
            result = -6; // file read error
        } else {
            result = oldSafeData.getErrors();
        }

        return result;
    	
    }   
    
    /**
     * Key card 이름을 Setting 한다.
     * 
     * @param name the name
     * @return true, if successful
     */
    public final boolean setKeycardName(final String name) {
        // Returns false without a card; otherwise it returns the card's own result.
        if (this.keycard != null) {
            return this.keycard.setName(name);
        } else {
            return false;
        }
    }
    
    /**
     * 카드키의 ID를 return 한다.
     * 
     * @return the card id
     */
    public final byte[] getCardId() {
        // Returns the key from slot 0's key header, the same bytes encryptData stores in each file
        // header, or null when the card cannot be read.
        KeyHeader keyHeader = null;
        byte[] retBuf = null;
        keyHeader = this.readCardInfo();
        if (keyHeader != null)
            retBuf = keyHeader.getKey();
        return retBuf;
    }     
    
    /**
     * verify실패 카운트를 Return 한다.
     * 
     * @return the int, -3 - 키 카드 에러
     */
    public final int getVerifyFailCount() {
        // Returns the count of consecutive wrong PINs, which locks PIN use at 3. Unlike the other
        // getters, a read failure gives -3 here.
        int result = 0;
        CounterState oldSafeData = null;

        oldSafeData = this.readSafeData();
        if (oldSafeData == null) {
            result = -3;
        } else {
            result = oldSafeData.getAttempts();
        }

        return result;

    }         

    /**
     * 버전을 Return한다.
     * 
     * @return the version
     */
    public final byte[] getVersion() {
        // Returns the field itself rather than a copy, so a caller that modifies the array changes
        // what later calls return.
        return versionBytes;
    }  
    
    /**
     * Safe flag를 읽어 들인다.
     * 
     * @return the int, -3 - keycard 에러, 1 - on, 0 - off
     */
    public final int getSafeFlag() {
        // The flag is byte 34 of slot 3. Only the value 1 reports on, any other stored value
        // reports 0, and -3 means no card or no data.
        int result = -3;
        if (this.keycard != null) {
            byte data[] = keycard.readSlot(3);
            if (data != null) {
                result = data[34];
                if (result != 1) {
                    result = 0;
                }                
            }
        }
        return result;
    }      
    
    /**
     * Safe flag를 On한다.
     * 
     * @return true, if successful
     */
    public final boolean setSafeFlagOn() {
        boolean result = false;
        if (this.keycard != null) {
            byte[] data = keycard.readSlot(3);
            if (data != null) {
                // The read-modify-write keeps the other bytes of slot 3. Success requires the card
                // to accept the full slot length.
                data[34] = 1;
                int writeLen = keycard.writeSlot(3, data);
                if (writeLen == data.length)
                    result = true;
            }
        }
        return result;
    }
    
    /* (non-Javadoc)
     * @see android.app.Service#onBind(android.content.Intent)
     */
    @Override
    public IBinder onBind(final Intent intent) {		
		// binder is set by its field initializer when the service object is constructed, so it is
		// ready before any bind.
		return binder;
	}
	
	/** Adapter. */
	private final IBinder binder = new ServiceAdapter(this);

	private final int valueZero = 0;
	private final int valueOne = 1;		
	private final int valueMinusOne = -1;
	private final int valueMinusTwo = -2;
	private final int valueMinusThree = -3;
	private final int valueMinusFour = -4;
	private final int valueMinusFive = -5;
	private final int valueMinusSix = -6;
	private final int valueMinusSeven = -7;
	private final int valueMinusEight = -8;
	
	/* (non-Javadoc)
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		//initialize LogFacade		
        LogFacade.setSink(new JavaLogSink());
        // Logging is set up first because the card lookup below and every later method log through
        // LogFacade.
        LogFacade.init("safelog");
        
		// findMountedPath never returns null, so open is always called. When no card was found it
		// gets an empty path, and keycard may end up null, which every card method checks.
		String mountPath = findMountedPath(); 
		if(mountPath != null){			
			keycard = KeyCardFactory.open(mountPath);
		}
		
		super.onCreate();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {		
		// While an operation is running, each loop keeps setting its stop flag until that
		// operation clears its busy flag. A loop can only finish if the operation runs on another
		// thread and reaches its next chunk. Streams still open are then closed, and an
		// IOException from one close skips the closes after it.
		try {
			while(encrypting == true){
				stopEncryption = true;
			}
			
			while(copying == true){
				stopCopy = true;
			}
			
			while(decrypting == true){
				stopDecryption = true;
			}
			
			if (decryptInput != null) {
				decryptInput.close();
				decryptInput = null;
			}        	
			if (decryptOutput != null) {
				decryptOutput.close();
				decryptOutput = null;
			}
			if (encryptInput != null) {
				encryptInput.close();
				encryptInput = null;
			}        	
			if (encryptOutput != null) {
				encryptOutput.close();
				encryptOutput = null;
			}
			if (unusedInput != null) {
				unusedInput.close();
				unusedInput = null;
			}        	
			if (unusedOutput != null) {
				unusedOutput.close();
				unusedOutput = null;
			}           	      
		} catch (IOException err) {
		}
		
		super.onDestroy();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Service#onStart(android.content.Intent, int)
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Service#onUnbind(android.content.Intent)
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}       

}
