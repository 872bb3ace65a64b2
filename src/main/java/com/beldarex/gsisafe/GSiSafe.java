/*
 * Holds app-wide state for the safe: the key card path found among mount points, the binding to
 * GSiSafeService, the PIN verification flag and the queue of files to encrypt or decrypt. Most
 * card operations first check that the service is bound. Many then select the card with
 * setKeycard(findSdCardPath()) before the remote call. They return -1, false or "" when unbound or
 * when the call throws RemoteException. onCreate finds the card path and creates the file lists
 * before any activity runs. The file queue is used as setEncryptMode, setFileList, optionally
 * checkOutputExists and removeExistingFiles, then getCurrentFile and nextIndex until isLastFile.
 */
package com.beldarex.gsisafe;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.RemoteException;
import android.util.Log;

import com.beldarex.gsisafe.security.android.GSiSafeService;
import com.beldarex.gsisafe.security.android.IGSiSafeService;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class GSiSafe extends Application {
    /**
     * Static, so one receiver is shared by all uses; null means not registered, which
     * registerMountReceiver and unregisterMountReceiver both check.
     */
    private static BroadcastReceiver mountReceiver = null;

    /**
     * Set to systemRoot, which is "/", in onCreate.
     */
    public String rootPath = "";
    private String outputDir = "";
    protected String systemRoot = "";
    protected String sdCardPath = "";
    private String initialSdPath = "";
    public boolean busy = false;

    // File encryption and decryption related.
    boolean encryptMode = false;
    /**
     * Set only by checkPin; cleared by disconnect and resetSession; read by getSafeState and
     * isPinVerified.
     */
    private boolean pinVerified;
    private ArrayList fileList;
    /**
     * Position of the current file: getCurrentFile reads fileList at index, nextIndex
     * pre-increments and isLastFile compares with the size. With three files, indexes 0 to 2 are
     * valid; after the third nextIndex index is 3 and isLastFile is true.
     */
    private int index;
    /**
     * Sum of the output sizes the service reports for the counted files; setFileList builds it and
     * removeExistingFiles lowers it.
     */
    private long totalSize;
    /**
       Whether the output of each file in the list already exists.
     */
    private ArrayList fileExistsFlags;
    
    // Safe related variables.
    IGSiSafeService service = null;
    /**
     * The same connection object must be passed to bindService and unbindService.
     */
    private ServiceConnection serviceConnection = new SafeServiceConnection(this);

    public static boolean isSdCardMounted(){
        boolean isMounted = false;

        String sdCardStatus = Environment.getExternalStorageState();
        Log.i("GSiSafe", "SDCard Status = " + sdCardStatus);
        // Only MEDIA_MOUNTED counts, so a read-only mounted card is treated as not mounted.
        isMounted = sdCardStatus.equals(Environment.MEDIA_MOUNTED);

        return isMounted;
    }

    /**
     * Returns the directory only when it exists and KeyCardFactory opens a key card in it. Any
     * other non-null input gives "".
     */
    private static String validateDirectory(String dir){
        String result = null;
        if(dir == null)
            result = null;//null represents unknown,while empty string means tried but failed
        else{
            File f = new File(dir);
            if (f.isDirectory() == true) {
                if(com.beldarex.sa.keycard.KeyCardFactory.open(dir) != null)
                    result = dir;
                else
                    result = "";
            }
            else
                result = "";
        }
        return result;
    }

    /**
     * Each /proc/mounts line is "device mountpoint type options ...". For "/dev/sda1 /mnt/ext vfat
     * rw 0 0", field 1 "/mnt/ext" is kept when it is readable and writable. Lines whose device is
     * tmpfs in any case are skipped.
     */
    public static ArrayList listMountPoints(){
        ArrayList list = new ArrayList();
        String path_mounts = "/proc/mounts";
        try {
            FileInputStream fis = new FileInputStream(path_mounts);
            DataInputStream dis = new DataInputStream(fis);
            BufferedReader in = new BufferedReader(new InputStreamReader(dis));
            StringBuilder sb_line = new StringBuilder();
            while(true){
                String line = in.readLine();
                if(line == null){
                    break;
                }
                sb_line.append(line);
                String[] sp = line.split(" ");
                // At least three space-separated fields are required before the mount point is
                // taken.
                if(sp.length > 2){
                    String strMntPoint = sp[1];
                    String strDevice = sp[0];
                    //skip tmpfs and keep only readable and writable mount points
                    if(strDevice.compareToIgnoreCase("tmpfs") != 0){
                        File f = new File(strMntPoint);
                        if(f.canRead() && f.canWrite()){
                            list.add(sp[1]);
                            Log.d("Tobin", sp[1]);
                        }

                    }
                }
            }
            // Closing the data stream closes the file stream beneath it. On an exception the
            // entries gathered so far are kept and the later steps still run.
            dis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }


        String androidExtStorage = Environment.getExternalStorageDirectory().getAbsolutePath();

            // Case-insensitive de-duplication that keeps the first spelling and the original
            // order; it takes quadratic time in the number of entries.
            ArrayList list2 = new ArrayList();
            //remove duplicates
            for(int i = 0; i < list.size(); ++i){
                boolean bFind = false;
                for(int j = 0; j < list2.size(); ++j){
                    if(((String)list2.get(j)).compareToIgnoreCase((String)list.get(i)) == 0){
                        bFind = true;
                        break;
                    }
                }
                if(!bFind)
                    list2.add(list.get(i));
            }
            //move the external storage folder to the top of the list
            for(int i = 0; i < list2.size(); ++i){
                if(((String)list2.get(i)).compareToIgnoreCase(androidExtStorage) == 0){
                    list2.remove(i);
                    list2.add(0, androidExtStorage);
                    break;
                }
            }
            return list2;
    }

    public final int nextIndex() {
        return ++index;
    }

    public final boolean isEncryptMode() {
        return encryptMode;
    }

    public final boolean isLastFile() {
        return index == fileList.size();
    }

    /**
     * Release resources held by safe service connection.
     */
    public final void release() {
        disconnect();
    }

    /**
     * Binds the safe service, resets the PIN verification and clears the
     * file list.
     */
    public final void resetSession() {
        // connectService binds only when the card is mounted, so the service may still be unbound
        // after this.
        connectService();
        pinVerified = false;
        clearFileList();
    }

    public final void registerMountReceiver(){
        // Media broadcasts carry a file URI as data, and a filter with no data scheme would not
        // match them; hence the "file" scheme.
        if(mountReceiver == null){
            mountReceiver = new MediaStateReceiver(this);
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            iFilter.addAction(Intent.ACTION_MEDIA_EJECT);
            iFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
            iFilter.addDataScheme("file");
            registerReceiver(mountReceiver, iFilter);
            Log.d("GSiSafe", "register receiver");
        }
    }

    public final void unregisterMountReceiver(){
        if(mountReceiver != null){
            unregisterReceiver(mountReceiver);
            // Reset to null so a later registerMountReceiver registers again.
            mountReceiver = null;
            Log.d("GSiSafe", "unregister receiver");
        }
    }
	/**
	 * Returns -1 when the service is unbound or the remote call fails. PINs are sent as bytes in
	 * the platform default charset, and unblockPin and checkPuk follow the same pattern.
	 */
	public final int changePin(final String oldPin,final String newPin){
		int res = -1;
        if (service != null) {
            try {
                res = service.changePin(oldPin.getBytes(), newPin.getBytes());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return res;
	}
	
	public final String getSystemRoot(){
		return systemRoot;
	}

    /**
     * The held list is cleared before its reference is replaced, so newFiles must not be the list
     * already held here. Every file stays in the list; files that fail the checks add nothing to
     * totalSize. The remote size calls need a bound service.
     */
    public final void setFileList(ArrayList newFiles) {
        int i;
        fileList.clear();
        fileList = newFiles;

        fileExistsFlags.clear();
        index = 0;
        totalSize = 0;
        for (i = 0; i < fileList.size(); ++i) {
            // For example, with three files of which one cannot be read, totalSize is the sum of
            // the encrypted sizes of the other two.
            if (encryptMode == true) {
                try {
                    boolean readable = new File((String) fileList.get(i)).canRead();
                    if (readable == false){
                        continue;
                    }
                    totalSize += service.getEncryptedFileSize((String) fileList
                            .get(i));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    boolean valid = true;
                    // In decrypt mode, a file is counted only when checkFileId returns 0 and
                    // isGSISafeEncryptedFile holds.
                    if (service.checkFileId((String) fileList.get(i)) != 0) {
                        valid = false;
                        Log.d("GSiSA", "file id not correct!");
                    }
                    if (!service.isGSISafeEncryptedFile((String) fileList.get(i))) {
                        valid = false;
                        Log.d("GSiSA", "file not encrypted by GSiSafe");
                    }
                    if (valid == false){
                        continue;
                    }
                    totalSize += service.getDecryptedFileSize((String) fileList
                            .get(i));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public final void setEncryptMode(boolean mode) {
        encryptMode = mode;
    }

    /**
     * Returns false when unbound or when the remote call fails.
     */
    public final boolean setCardName(final String name) {
        boolean result = false;
        if (service != null) {
            try {
                result = service.setKeycardName(name);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Returns the raw code of the remote checkPin and leaves pinVerified alone; checkPin, by
     * contrast, calls the remote verifyPin and updates the flag.
     */
    public final int verifyPin(final String pin) {
        int result = -1;
        if (service != null) {
            try {
                result = service.checkPin(pin.getBytes());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public final int unblockPin(final String puk, final String newPin) {
        int result = -1;
        if (service != null) {
            try {
                result = service.unBlockPin(puk.getBytes(), newPin.getBytes());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
    * Gets SD card path as a string.
    */
    public final String getSdCardPath() {
        return sdCardPath;
    }
    
    /**
    * Checks a PUK; 0 means it was accepted.
    * 
    * @param puk
    * the PUK entered.
    */
    public final int checkPuk(final String puk) {
        int result = -1;
        if (service != null) {
            try {
                result = service.checkPuk(puk.getBytes());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
    * Connects GSiSafe service.
    */
    public final void connectService() {
        // BIND_AUTO_CREATE starts the service if needed. Without a mounted card, an existing
        // binding is dropped instead.
        boolean isMounted = isSdCardMounted();
        if (isMounted) {
            if (service == null) {
                Log.d("GSiSA", "binding");
                Intent intent = new Intent
                        (this, GSiSafeService.class);
                bindService(intent, serviceConnection, BIND_AUTO_CREATE);
            } else
                Log.d("GSiSA", "already binded!");
        } else {
            Log.d("GSiSA", "Has no SDCard");
            if (service != null)
                disconnect();
        }
    }

    /**
     * A code of 0 from verifyPin means success. When unbound or when the call fails, the previous
     * pinVerified is returned unchanged.
     */
    public final boolean checkPin(final String pin) {
        if (service != null) {
            byte[] pinInByte = pin.getBytes();
            try {
                int code = service.verifyPin(pinInByte);
                if (code == 0) {
                    pinVerified = true;
                    Log.d("GSiSA", "verifyPin success");
                } else {
                    pinVerified = false;
                    Log.d("GSiSA", "verifyPin fail, error code = " + code);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return pinVerified;
    }

    /**
    * Disconnects GSiSafe service.
    */
    public final void disconnect() {
        // Clearing pinVerified makes any later binding start from an unverified PIN.
        if (service != null) {
            Log.d("GSiSA", "unbinding");
            unbindService(serviceConnection);
            service = null;
            pinVerified = false;
        } else {
            Log.d("GSiSA", "already unbinded!");
        }
    }

    public final void setOutputDir(final String outputPath) {
        outputDir = outputPath;
    }

    /**
     * Each call rescans /proc/mounts and probes every candidate with KeyCardFactory, and it also
     * stores the result in sdCardPath. The first mount point that yields a card wins. If none
     * does, including when the list is empty, the platform external storage directory is validated
     * instead.
     */
    public final String findSdCardPath(){
    	ArrayList list = listMountPoints();
        int i = 0;

    	String cardPath = "";
        for (i = 0; i < list.size(); ++i) {
            cardPath = validateDirectory((String) list.get(i));
            if(cardPath != ""){
                break;
            }
        }

    	if( cardPath == "" ){
    	    sdCardPath = validateDirectory(
    			    Environment.getExternalStorageDirectory().getPath());
    	}else{
    		sdCardPath = cardPath;
    	}

        return sdCardPath;
    }

    /**
    * Returns the name of the current key card.
    */
    public final String getCardName(){
        // Returns "" when unbound or when no card path is found. A failed setKeycard does not stop
        // the attempt to read the name.
        String retStr = "";
        if (service != null) {
            try {
                if(""==this.findSdCardPath())
                    return retStr;
                service.setKeycard(this.findSdCardPath());
            } catch (RemoteException e) {
                e.printStackTrace();
                Log.e("GSiSA", "set SD card driver fail!");
            }
            try {
                retStr = service.getKeycardName();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d("GSiSA", "there is no service");
        }
        return retStr;
    }

    /**
     * Unblock failure count from the service, or -1 when unbound or when the call fails.
     */
    public final int getErrorCount() {
        int errorCount = -1;
        if (service != null) {
            try {
                errorCount = service.getUnblockFailCount();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return errorCount;
    }

    public final boolean isServiceBound() {
        return service != null;
    }

    /**
    * Stores the serial of the current SD card and resets the stored error
    * count when the card has changed.
    */
    public final void recordSdSerial(){
        // Selects the card, reads its id and stores it as upper-case hex in the GSiSafePref
        // preferences.
        if (service != null) {
            byte[] uniqueID = null;
            try {
                service.setKeycard(this.findSdCardPath());
            } catch (RemoteException e) {
                e.printStackTrace();
                Log.e("GSiSA", "set SD card driver fail!");
            }

            try {
                uniqueID = service.getCardId();

                String strUniqueID = null;
                if(uniqueID != null){
                    char[] hexChars = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
                    char[] strChars = new char[uniqueID.length * 2];
                    for(int j = 0; j < uniqueID.length; ++j)
                    {
                        //convert byte to hex
                        int v = uniqueID[j] & 0xFF;
                        // Each byte becomes two hex digits; for example 0x1F gives v = 31, and 31
                        // / 16 = 1 with 31 % 16 = 15, so "1F".
                        strChars[j*2] = hexChars[v/16];
                        strChars[j*2+1] = hexChars[v%16];
                    }
                    strUniqueID = new String(strChars);
                }else{
                    // A null id is stored and compared as the empty string.
                    strUniqueID = new String("");
                }

                SharedPreferences preferences
                        = GSiSafe.this.getSharedPreferences("GSiSafePref",
                        MODE_PRIVATE);

                String storedSerial = preferences.getString("GSiSafeSDSerial", "");

                //remember the first serial seen
                if(storedSerial.compareTo("") == 0){
                    preferences.edit().putString("GSiSafeSDSerial", strUniqueID).commit();
                    storedSerial = strUniqueID;
                }

                // A serial that differs from the stored one replaces it and sets GSiSafeErrCnt
                // back to 0.
                if(strUniqueID.compareTo(storedSerial) != 0){
                    preferences.edit().putString("GSiSafeSDSerial", strUniqueID).commit();
                    //a different card: reset the error count
                    preferences.edit().putInt("GSiSafeErrCnt", 0).commit();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            Log.d("GSiSA", "getUniqueID=" + uniqueID);
        }
    }

    /**
     * True only when the service is bound, a card path is found and getCardId returns non-null. A
     * failed setKeycard does not stop the getCardId attempt.
     */
    public final boolean isCardReady() {
        boolean isReady = false;
        if (service != null) {
            byte[] uniqueID = null;
            try {
                String selectPath = this.findSdCardPath();
                if(""==selectPath)
                    return isReady;
                service.setKeycard(selectPath);
            } catch (RemoteException e) {
                e.printStackTrace();
                Log.e("GSiSA", "set SD card driver fail!");
            }
            try {
                uniqueID = service.getCardId();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            Log.d("GSiSA", "getUniqueID=" + uniqueID);
            if (uniqueID == null) {
                isReady = false;
            } else
                isReady = true;
        }
        return isReady;
    }

    /**
    * Returns 0 when the PUK lock is needed, 1 when the PIN unlock is needed,
    * 3 when the PIN is not verified yet and 2 otherwise.
    */
    public final int getSafeState() {
        int res = 2;
        // getAttemptCount reads service.getVerifyFailCount, getErrorCount service.getUnblockFailCount.
        // An unblock fail count above 9 gives 0 and takes priority over an attempt count above 2, which
        // gives 1. When unbound both are -1, so the result is 3 or 2 depending on pinVerified.
        int error_cnt = this.getAttemptCount();
        int error_slot_cnt = this.getErrorCount();

        if(error_slot_cnt > 9){
            return 0;
        }

        // For example, a verify fail count of 3 with an unblock fail count of 5 gives 1, while an
        // unblock fail count of 10 gives 0 whatever the verify count.
        if(error_cnt > 2){
            return 1;
        }
        if (!pinVerified)
            res = 3;
        return res;
    }

    /**
     * Verify count from the service, or -1 when unbound or when the call fails.
     */
    public final int getStatusCode(){
        int res = -1;
        if (service != null) {
            try {
                res = service.getVerifyCount();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    /**
     * Verify failure count from the service, or -1 when unbound or when the call fails;
     * getSafeState compares it with 2.
     */
    public final int getAttemptCount(){
    	
        int res = -1;
        if (service != null) {
            try {
                res = service.getVerifyFailCount();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    @Override
    public void onCreate() {
		findSdCardPath();	
  		Environment.getExternalStorageDirectory().getPath();
		systemRoot = "/";
		sdCardPath = findSdCardPath();
		Log.d("GSiSafe", "Java SD Root = "+sdCardPath);		

        // The output directory starts as the card path, so outputs go to the card root until
        // setOutputDir changes it.
        initialSdPath = sdCardPath;
        rootPath = systemRoot;
        outputDir = sdCardPath;
        // The file lists are created only here; setFileList, clearFileList and the other queue
        // methods rely on them existing.
        fileList = new ArrayList();
        fileExistsFlags = new ArrayList();
        super.onCreate();
    }

       @Override
    public void onTerminate() {
        disconnect();
        super.onTerminate();
    }

    public final boolean isPinVerified() {
        return pinVerified;
    }

    /**
     * With a bound service and a card path, true only when getMode returns 0. A failed call
     * leaves the mode at 0 and so gives true.
     */
    public final boolean isDefaultPinMode(){
        // Also true when unbound or when no card path is found, because of the early return and
        // the initial value.
        boolean isOk = true;
        int mode = 0;

        if (service != null) {
            try {
                if(""==this.findSdCardPath())
                    return isOk;
                service.setKeycard(this.findSdCardPath());
            } catch (RemoteException e) {
                e.printStackTrace();
                Log.e("GSiSA", "set SD card driver fail!");
            }
            try {
                mode = service.getMode();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            if (mode != 0) {
                isOk = false;
            } else
                isOk = true;
        }
        return isOk;
    }

    /**
     * Selects the card path, then calls setMode(1). Nothing happens when unbound or when no card
     * path is found.
     */
    public final void endDefaultPinMode() {
        if (service != null) {
            try {
                if(""==this.findSdCardPath())
                    return;
                service.setKeycard(this.findSdCardPath());
            } catch (RemoteException e) {
                e.printStackTrace();
                Log.e("GSiSA", "set SD card driver fail!");
            }
            try {
                // Selecting the card first makes the mode change apply to the card at the current
                // path.
                service.setMode(1);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Empties the held lists in place and resets the index and the total size.
     */
    public final void clearFileList() {
        fileList.clear();
        fileExistsFlags.clear();
        index = 0;
        totalSize = 0;
    }

    public final String getOutputDir() {
        return outputDir;
    }

	//records for each file whether its output already exists
    public final boolean checkOutputExists(){
        boolean result = false;
        int i = 0;
        String fullPath = "";
        String entryName = "";
        if(encryptMode){
            for(i = 0; i < fileList.size(); ++i){
                File f = new File((String)fileList.get(i));
                // For example, "/mnt/a/photo.jpg" with output directory "/mnt/b" is checked as
                // "/mnt/b/photo.jpg.gsf".
                fullPath = this.outputDir + "/" + f.getName() + ".gsf";
                if(new File(fullPath).exists()){
                    fileExistsFlags.add(true);
                    result = true;
                }else{
                    fileExistsFlags.add(false);
                }
            }
        }else{
            for(i = 0; i < fileList.size(); ++i){
                try {
                    // In decrypt mode the output name comes from the encrypted file's header as
                    // read by the service.
                    entryName = service.readHeaderString((String)fileList.get(i));
                } catch (RemoteException e) {
                    e.printStackTrace();
                    // A false flag is still added on failure so each flag keeps the index of its
                    // file.
                    fileExistsFlags.add(false);
                    continue;
                }

                fullPath = this.outputDir + "/" + entryName;
                if(new File(fullPath).exists()){
                    fileExistsFlags.add(true);
                    result = true;
                }else{
                    fileExistsFlags.add(false);
                }
            }
        }
        return result;
    }

    public final void removeExistingFiles() {
        int i;
        int plainFileSize = 0;
        // Walking backwards means removing entry i does not shift the lower indexes still to be
        // visited.
        for (i = fileExistsFlags.size() - 1; i >= 0; --i) {
            if ((Boolean) fileExistsFlags.get(i) == true) {
                Log.d("GSiSA", "removed item " + fileList.get(i));
                try {
                    if (encryptMode) {
                        plainFileSize += service.getEncryptedFileSize((String) fileList
                                .get(i));
                    } else {
                        plainFileSize += service.getDecryptedFileSize((String) fileList
                                .get(i));
                    }
                    fileList.remove(i);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    Log.d("GSiSA", "get processed file size exception");
                }
            }
        }
        totalSize -= plainFileSize;
    }

    public final long getTotalSize() {
        return totalSize;
    }

    /**
     * Once isLastFile is true, index equals the size and this call throws
     * IndexOutOfBoundsException.
     */
    public final String getCurrentFile() {
        return (String) fileList.get(index);
    }

    public final int getIndex() {
        return index;
    }

    public final int getFileCount() {
        return fileList.size();
    }

}
