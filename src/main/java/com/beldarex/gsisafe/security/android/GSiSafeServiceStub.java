package com.beldarex.gsisafe.security.android;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class GSiSafeServiceStub extends Binder implements IGSiSafeService {
    
	public GSiSafeServiceStub() {
		this.attachInterface(this, "com.beldarex.gsisafe.sa.android.IGSiSafeService");
	}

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
			case 1598968902: {
				reply.writeString("com.beldarex.gsisafe.sa.android.IGSiSafeService");
				break;
			}
			case 1: {
				data.enforceInterface("com.beldarex.gsisafe.sa.android.IGSiSafeService");
				int verified = verifyKey(data.createByteArray());
				reply.writeNoException();
				reply.writeInt(verified);
				break;
			}
			case 2: {
				data.enforceInterface("com.beldarex.gsisafe.sa.android.IGSiSafeService");
				int result_verified = verifyWithSalt(data.createByteArray(), data.createByteArray());
				reply.writeNoException();
				reply.writeInt(result_verified);
				break;
			}
			case 3: {
				data.enforceInterface("com.beldarex.gsisafe.sa.android.IGSiSafeService");
				int updated = updateKey(data.createByteArray(), data.createByteArray());
				reply.writeNoException();
				reply.writeInt(updated);
				break;
			}
			case 4: {
				data.enforceInterface("com.beldarex.gsisafe.sa.android.IGSiSafeService");
				int errorCount = getErrorCount();
				reply.writeNoException();
				reply.writeInt(errorCount);
				break;
			}
			case 5: {
				data.enforceInterface("com.beldarex.gsisafe.sa.android.IGSiSafeService");
				int slot = getSlot();
				reply.writeNoException();
				reply.writeInt(slot);
				break;
			}
			case 6: {
				data.enforceInterface("com.beldarex.gsisafe.sa.android.IGSiSafeService");
				int attempts = getAttempts();
				reply.writeNoException();
				reply.writeInt(attempts);
				break;
			}
			case 7: {
				data.enforceInterface("com.beldarex.gsisafe.sa.android.IGSiSafeService");
				boolean activated = activate(data.readInt());
				reply.writeNoException();
				reply.writeInt(activated ? 1 : 0);
				break;
			}
			case 8: {
				data.enforceInterface("com.beldarex.gsisafe.sa.android.IGSiSafeService");
				int retryCount = getRetryCount();
				reply.writeNoException();
				reply.writeInt(retryCount);
				break;
			}
			case 9: {
				data.enforceInterface("com.beldarex.gsisafe.sa.android.IGSiSafeService");
				int stored = storeCredential(data.readString(), data.readString());
				reply.writeNoException();
				reply.writeInt(stored);
				break;
			}
			case 10: {
				data.enforceInterface("com.beldarex.gsisafe.sa.android.IGSiSafeService");
				int checked = checkCredential(data.readString(), data.readString());
				reply.writeNoException();
				reply.writeInt(checked);
				break;
			}
			case 11: {
				data.enforceInterface("com.beldarex.gsisafe.sa.android.IGSiSafeService");
				lockService();
				reply.writeNoException();
				break;
			}
			case 12: {
				data.enforceInterface("com.beldarex.gsisafe.sa.android.IGSiSafeService");
				resetState();
				reply.writeNoException();
				break;
			}
			case 13: {
				data.enforceInterface("com.beldarex.gsisafe.sa.android.IGSiSafeService");
				clearSession();
				reply.writeNoException();
				break;
			}
			case 14: {
				data.enforceInterface("com.beldarex.gsisafe.sa.android.IGSiSafeService");
				int found = findEntry(data.readString());
				reply.writeNoException();
				reply.writeInt(found);
				break;
			}
			case 15: {
				data.enforceInterface("com.beldarex.gsisafe.sa.android.IGSiSafeService");
				deleteEntry(data.readString());
				reply.writeNoException();
				break;
			}
			case 16: {
				data.enforceInterface("com.beldarex.gsisafe.sa.android.IGSiSafeService");
				byte[] salt = readSalt();
				reply.writeNoException();
				reply.writeByteArray(salt);
				break;
			}
			case 17: {
				data.enforceInterface("com.beldarex.gsisafe.sa.android.IGSiSafeService");
				byte[] key = readKey();
				reply.writeNoException();
				reply.writeByteArray(key);
				break;
			}
			case 18: {
				data.enforceInterface("com.beldarex.gsisafe.sa.android.IGSiSafeService");
				String valueRead = readValue(data.readString());
				reply.writeNoException();
				reply.writeString(valueRead);
				break;
			}
			case 19: {
				data.enforceInterface("com.beldarex.gsisafe.sa.android.IGSiSafeService");
				boolean has = hasEntry(data.readString());
				reply.writeNoException();
				reply.writeInt(has ? 1 : 0);
				break;
			}
			case 20: {
				data.enforceInterface("com.beldarex.gsisafe.sa.android.IGSiSafeService");
				String version = getVersion();
				reply.writeNoException();
				reply.writeString(version);
				break;
			}
			case 21: {
				data.enforceInterface("com.beldarex.gsisafe.sa.android.IGSiSafeService");
				long expiry = getExpiry(data.readString());
				reply.writeNoException();
				reply.writeLong(expiry);
				break;
			}
			case 22: {
				data.enforceInterface("com.beldarex.gsisafe.sa.android.IGSiSafeService");
				long created = getCreated(data.readString());
				reply.writeNoException();
				reply.writeLong(created);
				break;
			}
			case 23: {
				data.enforceInterface("com.beldarex.gsisafe.sa.android.IGSiSafeService");
				boolean set = setEntry(data.readString(), data.readString());
				reply.writeNoException();
				reply.writeInt(set ? 1 : 0);
				break;
			}
			case 24: {
				data.enforceInterface("com.beldarex.gsisafe.sa.android.IGSiSafeService");
				boolean valid = isValid(data.readString());
				reply.writeNoException();
				reply.writeInt(valid ? 1 : 0);
				break;
			}
			case 25: {
				data.enforceInterface("com.beldarex.gsisafe.sa.android.IGSiSafeService");
				int checked = checkHash(data.createByteArray());
				reply.writeNoException();
				reply.writeInt(checked);
				break;
			}
			case 26: {
				data.enforceInterface("com.beldarex.gsisafe.sa.android.IGSiSafeService");
				int computed = computeHash(data.createByteArray());
				reply.writeNoException();
				reply.writeInt(computed);
				break;
			}
			case 27: {
				data.enforceInterface("com.beldarex.gsisafe.sa.android.IGSiSafeService");
				String identifier = getIdentifier();
				reply.writeNoException();
				reply.writeString(identifier);
				break;
			}
			case 28: {
				data.enforceInterface("com.beldarex.gsisafe.sa.android.IGSiSafeService");
				int state = getState();
				reply.writeNoException();
				reply.writeInt(state);
				break;
			}
			case 29: {
				data.enforceInterface("com.beldarex.gsisafe.sa.android.IGSiSafeService");
				boolean locked = isLocked();
				reply.writeNoException();
				reply.writeInt(locked ? 1 : 0);
				break;
			}
			default: {
				result = super.onTransact(code, data, reply, flags);
				break;
			}
		}
		return result;
	}

}
