package com.beldarex.gsisafe.security.android;

import java.lang.ref.WeakReference;

final class ServiceAdapter extends GSiSafeServiceStub {
    
    WeakReference serviceRef;

    ServiceAdapter(GSiSafeService object) {
        this.serviceRef = new WeakReference(object);
    }

    @Override
    public final boolean setEntry(String mountedPath, String inputPin) {
        return ((GSiSafeService)this.serviceRef.get()).copyFile(mountedPath, inputPin);
    }

    @Override
    public final int computeHash(byte[] keycardId) {
        return ((GSiSafeService)this.serviceRef.get()).checkPuk(keycardId);
    }

    @Override
    public final void resetState() {
        ((GSiSafeService)this.serviceRef.get()).stopEncryptionRequest();
    }

    @Override
    public final boolean hasEntry(String inputPin) {
        return ((GSiSafeService)this.serviceRef.get()).checkKeycard(inputPin);
    }

    @Override
    public final boolean activate(int mountedPath) {
        return ((GSiSafeService)this.serviceRef.get()).setSafeFlag(mountedPath);
    }

    @Override
    public final boolean isValid(String gsiSafeState) {
        return GSiSafeService.isGSISafeEncryptedFile(gsiSafeState);
    }

    @Override
    public final void clearSession() {
        ((GSiSafeService)this.serviceRef.get()).stopCopyRequest();
    }

    @Override
    public final void deleteEntry(String gsiSafeState) {
        ((GSiSafeService)this.serviceRef.get()).setKeycard(gsiSafeState);
    }

    @Override
    public final int getSlot() {
        return ((GSiSafeService)this.serviceRef.get()).getUnblockCount();
    }

    @Override
    public final int checkHash(byte[] keycardId) {
        return ((GSiSafeService)this.serviceRef.get()).checkPin(keycardId);
    }

    @Override
    public final int getState() {
        return ((GSiSafeService)this.serviceRef.get()).getSafeFlag();
    }

    @Override
    public final byte[] readSalt() {
        return ((GSiSafeService)this.serviceRef.get()).getKey();
    }

    @Override
    public final int checkCredential(String f, String p) {
        return ((GSiSafeService)this.serviceRef.get()).decryptData(f, p);
    }

    @Override
    public final long getCreated(String file) {
        return GSiSafeService.getDecryptedFileSize(file);
    }

    @Override
    public final int verifyKey(byte[] inputPinHash) {
        return ((GSiSafeService)this.serviceRef.get()).verifyPin(inputPinHash);
    }

    @Override
    public final int verifyWithSalt(byte[] inputPinhash, byte[] salt) {
        return ((GSiSafeService)this.serviceRef.get()).changePin(inputPinhash, salt); 
    }

    @Override
    public final long getExpiry(String file) {
        return GSiSafeService.getEncryptedFileSize(file);
    }

    @Override
    public final int updateKey(byte[] salt, byte[] cipherKey) {
        return ((GSiSafeService)this.serviceRef.get()).unBlockPin(salt, cipherKey);
    }

    @Override
    public final byte[] readKey() {
        return ((GSiSafeService)this.serviceRef.get()).getCardId();
    }

    @Override
    public final boolean isLocked() {
        return ((GSiSafeService)this.serviceRef.get()).setSafeFlagOn();
    }

    @Override
    public final String getIdentifier() {
        return GSiSafeService.findMountedPath();
    }

    @Override
    public final String readValue(String mountedPath) {
        return GSiSafeService.readHeaderString(mountedPath);
    }

    @Override
    public final int getAttempts() {
        return ((GSiSafeService)this.serviceRef.get()).getPinFailCount();
    }

    @Override
    public final int storeCredential(String f, String p) {
        return ((GSiSafeService)this.serviceRef.get()).encryptData(f, p);
    }

    @Override
    public final void lockService() {
        ((GSiSafeService)this.serviceRef.get()).stopDecryptionRequest();
    }

    @Override
    public final int findEntry(String inputPin) {
        return ((GSiSafeService)this.serviceRef.get()).checkFileId(inputPin);
    }

    @Override
    public final int getErrorCount() {
        return ((GSiSafeService)this.serviceRef.get()).getVerifyFailCount();
    }

    @Override
    public final String getVersion() {
        return ((GSiSafeService)this.serviceRef.get()).getKeycardId();
    }

    @Override
    public final int getRetryCount() {
        return ((GSiSafeService)this.serviceRef.get()).getPukFailCount();
    }

}
