/*
 * Server side of a Binder interface: it unpacks each incoming transaction and passes it to the
 * abstract IGSiSafeService methods that a subclass implements. asInterface turns a binder into
 * either this object, when it is local, or a proxy that turns calls into transactions. Each
 * numbered case reads its arguments from the parcel in a fixed order. It then writes a
 * no-exception header before the result, so the proxy must write and read in the same order for
 * each code.
 */
package com.beldarex.gsisafe.security.android;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class GSiSafeServiceStub extends Binder implements IGSiSafeService {
    
	public GSiSafeServiceStub() {
		// Registers this object under the descriptor so that queryLocalInterface returns it; this
		// is what lets asInterface skip the proxy for a local binder.
		this.attachInterface(this, "com.beldarex.gsisafe.sa.android.IGSiSafeService");
	}

	/**
	 * A null binder gives null. A remote binder, or one whose local interface is of another type,
	 * is wrapped in a GSiSafeServiceProxy.
	 */
	public static IGSiSafeService asInterface(IBinder obj) {
		IGSiSafeService result;
		if (obj == null) {
			result = null;
		} else {
			IInterface iInterface = obj.queryLocalInterface("com.beldarex.gsisafe.sa.android.IGSiSafeService");
			if (iInterface == null || !(iInterface instanceof IGSiSafeService)) {
				result = new GSiSafeServiceProxy(obj);
			} else {
				result = (IGSiSafeService)iInterface;
			}
		}
		return result;
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		boolean result = true;
		switch (code) {
			// Replies with the descriptor string only and, unlike the other cases, checks no
			// interface token.
			case 1598968902: {
				reply.writeString("com.beldarex.gsisafe.sa.android.IGSiSafeService");
				break;
			}
			case 1: {
				// enforceInterface throws SecurityException, before any argument is read, if the
				// token the caller wrote does not match this descriptor.
				data.enforceInterface("com.beldarex.gsisafe.sa.android.IGSiSafeService");
				// createByteArray returns null when the caller sent a null array, and that null
				// goes straight to verifyPin.
				int verified = verifyPin(data.createByteArray());
				// The header must come before the result so the caller can check for a remote
				// exception first.
				reply.writeNoException();
				reply.writeInt(verified);
				break;
			}
			case 2: {
				data.enforceInterface("com.beldarex.gsisafe.sa.android.IGSiSafeService");
				// Java evaluates arguments left to right, so the first array read is the old PIN
				// and the second is the new one.
				int changed = changePin(data.createByteArray(), data.createByteArray());
				reply.writeNoException();
				reply.writeInt(changed);
				break;
			}
			case 3: {
				data.enforceInterface("com.beldarex.gsisafe.sa.android.IGSiSafeService");
				// Reads the PUK first, then the new PIN.
				int updated = unBlockPin(data.createByteArray(), data.createByteArray());
				reply.writeNoException();
				reply.writeInt(updated);
				break;
			}
			case 4: {
				data.enforceInterface("com.beldarex.gsisafe.sa.android.IGSiSafeService");
				int errorCount = getVerifyFailCount();
				reply.writeNoException();
				reply.writeInt(errorCount);
				break;
			}
			case 5: {
				data.enforceInterface("com.beldarex.gsisafe.sa.android.IGSiSafeService");
				int unblockFailCount = getUnblockFailCount();
				reply.writeNoException();
				reply.writeInt(unblockFailCount);
				break;
			}
			case 6: {
				data.enforceInterface("com.beldarex.gsisafe.sa.android.IGSiSafeService");
				int verifyCount = getVerifyCount();
				reply.writeNoException();
				reply.writeInt(verifyCount);
				break;
			}
			case 7: {
				data.enforceInterface("com.beldarex.gsisafe.sa.android.IGSiSafeService");
				boolean modeSet = setMode(data.readInt());
				reply.writeNoException();
				// Booleans cross the binder as ints, 1 for true and 0 for false, the same as in
				// codes 19, 23, 24 and 29.
				reply.writeInt(modeSet ? 1 : 0);
				break;
			}
			case 8: {
				data.enforceInterface("com.beldarex.gsisafe.sa.android.IGSiSafeService");
				int mode = getMode();
				reply.writeNoException();
				reply.writeInt(mode);
				break;
			}
			case 9: {
				data.enforceInterface("com.beldarex.gsisafe.sa.android.IGSiSafeService");
				// Reads two strings in order: the source path, then the destination path.
				int stored = encryptData(data.readString(), data.readString());
				reply.writeNoException();
				reply.writeInt(stored);
				break;
			}
			case 10: {
				data.enforceInterface("com.beldarex.gsisafe.sa.android.IGSiSafeService");
				int checked = decryptData(data.readString(), data.readString());
				reply.writeNoException();
				reply.writeInt(checked);
				break;
			}
			case 11: {
				data.enforceInterface("com.beldarex.gsisafe.sa.android.IGSiSafeService");
				// Void calls reply with the no-exception header only.
				stopDecryptionRequest();
				reply.writeNoException();
				break;
			}
			case 12: {
				data.enforceInterface("com.beldarex.gsisafe.sa.android.IGSiSafeService");
				stopEncryptionRequest();
				reply.writeNoException();
				break;
			}
			case 13: {
				data.enforceInterface("com.beldarex.gsisafe.sa.android.IGSiSafeService");
				stopCopyRequest();
				reply.writeNoException();
				break;
			}
			case 14: {
				data.enforceInterface("com.beldarex.gsisafe.sa.android.IGSiSafeService");
				int found = checkFileId(data.readString());
				reply.writeNoException();
				reply.writeInt(found);
				break;
			}
			case 15: {
				data.enforceInterface("com.beldarex.gsisafe.sa.android.IGSiSafeService");
				setKeycard(data.readString());
				reply.writeNoException();
				break;
			}
			case 16: {
				data.enforceInterface("com.beldarex.gsisafe.sa.android.IGSiSafeService");
				byte[] version = getVersion();
				reply.writeNoException();
				// writeByteArray also encodes null, so a null version reaches the caller as null.
				reply.writeByteArray(version);
				break;
			}
			case 17: {
				data.enforceInterface("com.beldarex.gsisafe.sa.android.IGSiSafeService");
				byte[] key = getCardId();
				reply.writeNoException();
				reply.writeByteArray(key);
				break;
			}
			case 18: {
				data.enforceInterface("com.beldarex.gsisafe.sa.android.IGSiSafeService");
				String valueRead = readHeaderString(data.readString());
				reply.writeNoException();
				reply.writeString(valueRead);
				break;
			}
			case 19: {
				data.enforceInterface("com.beldarex.gsisafe.sa.android.IGSiSafeService");
				boolean nameSet = setKeycardName(data.readString());
				reply.writeNoException();
				reply.writeInt(nameSet ? 1 : 0);
				break;
			}
			case 20: {
				data.enforceInterface("com.beldarex.gsisafe.sa.android.IGSiSafeService");
				String name = getKeycardName();
				reply.writeNoException();
				reply.writeString(name);
				break;
			}
			case 21: {
				data.enforceInterface("com.beldarex.gsisafe.sa.android.IGSiSafeService");
				// Sizes travel as longs, so the caller must read them with readLong.
				long encryptedSize = getEncryptedFileSize(data.readString());
				reply.writeNoException();
				reply.writeLong(encryptedSize);
				break;
			}
			case 22: {
				data.enforceInterface("com.beldarex.gsisafe.sa.android.IGSiSafeService");
				long decryptedSize = getDecryptedFileSize(data.readString());
				reply.writeNoException();
				reply.writeLong(decryptedSize);
				break;
			}
			case 23: {
				data.enforceInterface("com.beldarex.gsisafe.sa.android.IGSiSafeService");
				boolean copied = copyFile(data.readString(), data.readString());
				reply.writeNoException();
				reply.writeInt(copied ? 1 : 0);
				break;
			}
			case 24: {
				data.enforceInterface("com.beldarex.gsisafe.sa.android.IGSiSafeService");
				boolean valid = isGSISafeEncryptedFile(data.readString());
				reply.writeNoException();
				reply.writeInt(valid ? 1 : 0);
				break;
			}
			case 25: {
				data.enforceInterface("com.beldarex.gsisafe.sa.android.IGSiSafeService");
				int checked = checkPin(data.createByteArray());
				reply.writeNoException();
				reply.writeInt(checked);
				break;
			}
			case 26: {
				data.enforceInterface("com.beldarex.gsisafe.sa.android.IGSiSafeService");
				int checked = checkPuk(data.createByteArray());
				reply.writeNoException();
				reply.writeInt(checked);
				break;
			}
			case 27: {
				data.enforceInterface("com.beldarex.gsisafe.sa.android.IGSiSafeService");
				String mountedPath = findMountedPath();
				reply.writeNoException();
				reply.writeString(mountedPath);
				break;
			}
			case 28: {
				data.enforceInterface("com.beldarex.gsisafe.sa.android.IGSiSafeService");
				int state = getSafeFlag();
				reply.writeNoException();
				reply.writeInt(state);
				break;
			}
			case 29: {
				data.enforceInterface("com.beldarex.gsisafe.sa.android.IGSiSafeService");
				boolean flagSet = setSafeFlagOn();
				reply.writeNoException();
				reply.writeInt(flagSet ? 1 : 0);
				break;
			}
			default: {
				// Codes not listed here go to Binder, which handles its own system codes and
				// reports the rest as unhandled.
				result = super.onTransact(code, data, reply, flags);
				break;
			}
		}
		return result;
	}

}
