/*
 * Declares the remote operations of the service: PIN and PUK checks and changes, counter and mode
 * queries, file encryption and decryption with stop requests, and keycard and file-header queries.
 * The stub numbers these as transaction codes 1 through 29.
 */
package com.beldarex.gsisafe.security.android;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Every method can throw RemoteException when it is called through the proxy from another process.
 */
public interface IGSiSafeService extends IInterface {
       
    String readHeaderString(String file) throws RemoteException;
    
    byte[] getCardId() throws RemoteException;

    byte[] getVersion() throws RemoteException;

    String findMountedPath() throws RemoteException;

    String getKeycardName() throws RemoteException;
        
    long getDecryptedFileSize(String file) throws RemoteException;
    
    long getEncryptedFileSize(String file) throws RemoteException;
        
    /**
     * Transaction code 23; true crosses the binder as 1.
     */
    boolean copyFile(String inFile, String outFile) throws RemoteException;

    boolean setKeycardName(String name) throws RemoteException;

    boolean setSafeFlagOn() throws RemoteException;

    boolean setMode(int mode) throws RemoteException;

    void stopDecryptionRequest() throws RemoteException;
    
    void stopEncryptionRequest() throws RemoteException;
        
    void stopCopyRequest() throws RemoteException;

    void setKeycard(String path) throws RemoteException;

    int getVerifyCount() throws RemoteException;

    int checkFileId(String file) throws RemoteException;

    int getVerifyFailCount() throws RemoteException;

    int getSafeFlag() throws RemoteException;
        
    int getUnblockFailCount() throws RemoteException;

    int getMode() throws RemoteException;
    
    boolean isGSISafeEncryptedFile(String file) throws RemoteException;

    int checkPuk(byte[] puk) throws RemoteException;
    
    int checkPin(byte[] pin) throws RemoteException;

    /**
     * Transaction code 1; the next two methods are codes 2 and 3, and their arguments are read in
     * the order declared.
     */
    int verifyPin(byte[] pin) throws RemoteException;

    int changePin(byte[] oldPin, byte[] newPin) throws RemoteException;

    int unBlockPin(byte[] puk, byte[] newPin) throws RemoteException;

    int encryptData(String src, String dest) throws RemoteException;
    
    int decryptData(String src, String dest) throws RemoteException;
    
}
