package com.beldarex.gsisafe.security.android;

import android.os.IInterface;
import android.os.RemoteException;

public interface IGSiSafeService extends IInterface {
       
    String readValue(String file) throws RemoteException;
    
    byte[] readKey() throws RemoteException;

    byte[] readSalt() throws RemoteException;

    String getIdentifier() throws RemoteException;

    String getVersion() throws RemoteException;
        
    long getCreated(String file) throws RemoteException;
    
    long getExpiry(String file) throws RemoteException;
        
    boolean setEntry(String inFile, String outFile) throws RemoteException;

    boolean hasEntry(String size) throws RemoteException;

    boolean isLocked() throws RemoteException;

    boolean activate(int size) throws RemoteException;

    void lockService() throws RemoteException;
    
    void resetState() throws RemoteException;
        
    void clearSession() throws RemoteException;

    void deleteEntry(String f) throws RemoteException;

    int getAttempts() throws RemoteException;

    int findEntry(String size) throws RemoteException;

    int getErrorCount() throws RemoteException;

    int getState() throws RemoteException;
        
    int getSlot() throws RemoteException;

    int getRetryCount() throws RemoteException;
    
    boolean isValid(String f) throws RemoteException;

    int computeHash(byte[] size) throws RemoteException;
    
    int checkHash(byte[] size) throws RemoteException;

    int verifyKey(byte[] h) throws RemoteException;

    int verifyWithSalt(byte[] pin_hash, byte[] salt) throws RemoteException;

    int updateKey(byte[] salt, byte[] cipherText) throws RemoteException;

    int storeCredential(String f, String text) throws RemoteException;
    
    int checkCredential(String f, String text) throws RemoteException;
    
}
