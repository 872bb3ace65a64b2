/*
 * Binder endpoint that forwards each incoming call to a GSiSafeService instance. It holds that
 * service only through a weak reference, so the adapter does not keep the service alive. Instance
 * calls look up the reference on every call. A few lookups call static GSiSafeService methods
 * instead and need no instance.
 */
package com.beldarex.gsisafe.security.android;

import java.lang.ref.WeakReference;

final class ServiceAdapter extends GSiSafeServiceStub {
    
    /**
     * Raw type, so each use casts the result of get() back to GSiSafeService.
     */
    WeakReference serviceRef;

    /**
     * Only a weak reference is kept, so the object passed in must be held elsewhere for the
     * forwarded calls to keep working.
     */
    ServiceAdapter(GSiSafeService object) {
        this.serviceRef = new WeakReference(object);
    }

    @Override
    public final boolean copyFile(String src, String dest) {
        // If the service has been garbage-collected, get() returns null and this call throws
        // NullPointerException, as does every other instance call here.
        return ((GSiSafeService)this.serviceRef.get()).copyFile(src, dest);
    }

    @Override
    public final int checkPuk(byte[] puk) {
        return ((GSiSafeService)this.serviceRef.get()).checkPuk(puk);
    }

    @Override
    public final void stopEncryptionRequest() {
        ((GSiSafeService)this.serviceRef.get()).stopEncryptionRequest();
    }

    @Override
    public final boolean setKeycardName(String name) {
        return ((GSiSafeService)this.serviceRef.get()).setKeycardName(name);
    }

    @Override
    public final boolean setMode(int mode) {
        return ((GSiSafeService)this.serviceRef.get()).setMode(mode);
    }

    @Override
    public final boolean isGSISafeEncryptedFile(String file) {
        // Static call, so it works even after the referenced service is gone, as do the size,
        // mounted-path and header-string lookups.
        return GSiSafeService.isGSISafeEncryptedFile(file);
    }

    @Override
    public final void stopCopyRequest() {
        ((GSiSafeService)this.serviceRef.get()).stopCopyRequest();
    }

    @Override
    public final void setKeycard(String path) {
        ((GSiSafeService)this.serviceRef.get()).setKeycard(path);
    }

    @Override
    public final int getUnblockFailCount() {
        return ((GSiSafeService)this.serviceRef.get()).getUnblockFailCount();
    }

    @Override
    public final int checkPin(byte[] pin) {
        return ((GSiSafeService)this.serviceRef.get()).checkPin(pin);
    }

    @Override
    public final int getSafeFlag() {
        return ((GSiSafeService)this.serviceRef.get()).getSafeFlag();
    }

    @Override
    public final byte[] getVersion() {
        return ((GSiSafeService)this.serviceRef.get()).getVersion();
    }

    @Override
    public final int decryptData(String src, String dest) {
        return ((GSiSafeService)this.serviceRef.get()).decryptData(src, dest);
    }

    @Override
    public final long getDecryptedFileSize(String file) {
        return GSiSafeService.getDecryptedFileSize(file);
    }

    @Override
    public final int verifyPin(byte[] pin) {
        // Arguments and results are not checked or converted; the service's int result goes
        // straight back to the stub.
        return ((GSiSafeService)this.serviceRef.get()).verifyPin(pin);
    }

    @Override
    public final int changePin(byte[] oldPin, byte[] newPin) {
        // Arguments pass through unchanged, old PIN first, in the order the stub read them.
        return ((GSiSafeService)this.serviceRef.get()).changePin(oldPin, newPin); 
    }

    @Override
    public final long getEncryptedFileSize(String file) {
        return GSiSafeService.getEncryptedFileSize(file);
    }

    @Override
    public final int unBlockPin(byte[] puk, byte[] newPin) {
        // PUK first, then the new PIN, matching the order of the unblock transaction.
        return ((GSiSafeService)this.serviceRef.get()).unBlockPin(puk, newPin);
    }

    @Override
    public final byte[] getCardId() {
        return ((GSiSafeService)this.serviceRef.get()).getCardId();
    }

    @Override
    public final boolean setSafeFlagOn() {
        // Takes no arguments; whatever the service returns becomes the 1 or 0 that the stub
        // writes.
        return ((GSiSafeService)this.serviceRef.get()).setSafeFlagOn();
    }

    @Override
    public final String findMountedPath() {
        return GSiSafeService.findMountedPath();
    }

    @Override
    public final String readHeaderString(String file) {
        return GSiSafeService.readHeaderString(file);
    }

    @Override
    public final int getVerifyCount() {
        return ((GSiSafeService)this.serviceRef.get()).getVerifyCount();
    }

    @Override
    public final int encryptData(String src, String dest) {
        return ((GSiSafeService)this.serviceRef.get()).encryptData(src, dest);
    }

    @Override
    public final void stopDecryptionRequest() {
        ((GSiSafeService)this.serviceRef.get()).stopDecryptionRequest();
    }

    @Override
    public final int checkFileId(String file) {
        return ((GSiSafeService)this.serviceRef.get()).checkFileId(file);
    }

    @Override
    public final int getVerifyFailCount() {
        return ((GSiSafeService)this.serviceRef.get()).getVerifyFailCount();
    }

    @Override
    public final String getKeycardName() {
        return ((GSiSafeService)this.serviceRef.get()).getKeycardName();
    }

    @Override
    public final int getMode() {
        return ((GSiSafeService)this.serviceRef.get()).getMode();
    }

}
