package com.beldarex.gsisafe.security.android;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class GSiSafeServiceProxy implements IGSiSafeService {

	private IBinder mRemote;

	GSiSafeServiceProxy(IBinder remote) {
		this.mRemote = remote;
	}

	@Override
	public IBinder asBinder() {
		return this.mRemote;
	}

	@Override
	public int verifyKey(byte[] h) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		int result;
		try {
			data.writeInterfaceToken("com.beldarex.gsisafe.sa.android.IGSiSafeService");
			data.writeByteArray(h);
			this.mRemote.transact(1, data, reply, 0);
			reply.readException();
			result = reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public int verifyWithSalt(byte[] pin_hash, byte[] salt) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		int result;
		try {
			data.writeInterfaceToken("com.beldarex.gsisafe.sa.android.IGSiSafeService");
			data.writeByteArray(pin_hash);
			data.writeByteArray(salt);
			this.mRemote.transact(2, data, reply, 0);
			reply.readException();
			result = reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public int updateKey(byte[] salt, byte[] cipherText) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		int result;
		try {
			data.writeInterfaceToken("com.beldarex.gsisafe.sa.android.IGSiSafeService");
			data.writeByteArray(salt);
			data.writeByteArray(cipherText);
			this.mRemote.transact(3, data, reply, 0);
			reply.readException();
			result = reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public int getErrorCount() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		int result;
		try {
			data.writeInterfaceToken("com.beldarex.gsisafe.sa.android.IGSiSafeService");
			this.mRemote.transact(4, data, reply, 0);
			reply.readException();
			result = reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public int getSlot() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		int result;
		try {
			data.writeInterfaceToken("com.beldarex.gsisafe.sa.android.IGSiSafeService");
			this.mRemote.transact(5, data, reply, 0);
			reply.readException();
			result = reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public int getAttempts() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		int result;
		try {
			data.writeInterfaceToken("com.beldarex.gsisafe.sa.android.IGSiSafeService");
			this.mRemote.transact(6, data, reply, 0);
			reply.readException();
			result = reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public boolean activate(int size) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		boolean result;
		try {
			data.writeInterfaceToken("com.beldarex.gsisafe.sa.android.IGSiSafeService");
			data.writeInt(size);
			this.mRemote.transact(7, data, reply, 0);
			reply.readException();
			result = reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public int getRetryCount() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		int result;
		try {
			data.writeInterfaceToken("com.beldarex.gsisafe.sa.android.IGSiSafeService");
			this.mRemote.transact(8, data, reply, 0);
			reply.readException();
			result = reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public int storeCredential(String f, String text) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		int result;
		try {
			data.writeInterfaceToken("com.beldarex.gsisafe.sa.android.IGSiSafeService");
			data.writeString(f);
			data.writeString(text);
			this.mRemote.transact(9, data, reply, 0);
			reply.readException();
			result = reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public int checkCredential(String f, String text) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		int result;
		try {
			data.writeInterfaceToken("com.beldarex.gsisafe.sa.android.IGSiSafeService");
			data.writeString(f);
			data.writeString(text);
			this.mRemote.transact(10, data, reply, 0);
			reply.readException();
			result = reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public void lockService() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.beldarex.gsisafe.sa.android.IGSiSafeService");
			this.mRemote.transact(11, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void resetState() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.beldarex.gsisafe.sa.android.IGSiSafeService");
			this.mRemote.transact(12, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void clearSession() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.beldarex.gsisafe.sa.android.IGSiSafeService");
			this.mRemote.transact(13, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public int findEntry(String size) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		int result;
		try {
			data.writeInterfaceToken("com.beldarex.gsisafe.sa.android.IGSiSafeService");
			data.writeString(size);
			this.mRemote.transact(14, data, reply, 0);
			reply.readException();
			result = reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public void deleteEntry(String f) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.beldarex.gsisafe.sa.android.IGSiSafeService");
			data.writeString(f);
			this.mRemote.transact(15, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public byte[] readSalt() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		byte[] result;
		try {
			data.writeInterfaceToken("com.beldarex.gsisafe.sa.android.IGSiSafeService");
			this.mRemote.transact(16, data, reply, 0);
			reply.readException();
			result = reply.createByteArray();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public byte[] readKey() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		byte[] result;
		try {
			data.writeInterfaceToken("com.beldarex.gsisafe.sa.android.IGSiSafeService");
			this.mRemote.transact(17, data, reply, 0);
			reply.readException();
			result = reply.createByteArray();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public String readValue(String file) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		String result;
		try {
			data.writeInterfaceToken("com.beldarex.gsisafe.sa.android.IGSiSafeService");
			data.writeString(file);
			this.mRemote.transact(18, data, reply, 0);
			reply.readException();
			result = reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public boolean hasEntry(String size) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		boolean result;
		try {
			data.writeInterfaceToken("com.beldarex.gsisafe.sa.android.IGSiSafeService");
			data.writeString(size);
			this.mRemote.transact(19, data, reply, 0);
			reply.readException();
			result = reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public String getVersion() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		String result;
		try {
			data.writeInterfaceToken("com.beldarex.gsisafe.sa.android.IGSiSafeService");
			this.mRemote.transact(20, data, reply, 0);
			reply.readException();
			result = reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public long getExpiry(String file) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		long result;
		try {
			data.writeInterfaceToken("com.beldarex.gsisafe.sa.android.IGSiSafeService");
			data.writeString(file);
			this.mRemote.transact(21, data, reply, 0);
			reply.readException();
			result = reply.readLong();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public long getCreated(String file) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		long result;
		try {
			data.writeInterfaceToken("com.beldarex.gsisafe.sa.android.IGSiSafeService");
			data.writeString(file);
			this.mRemote.transact(22, data, reply, 0);
			reply.readException();
			result = reply.readLong();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public boolean setEntry(String inFile, String outFile) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		boolean result;
		try {
			data.writeInterfaceToken("com.beldarex.gsisafe.sa.android.IGSiSafeService");
			data.writeString(inFile);
			data.writeString(outFile);
			this.mRemote.transact(23, data, reply, 0);
			reply.readException();
			result = reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public boolean isValid(String f) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		boolean result;
		try {
			data.writeInterfaceToken("com.beldarex.gsisafe.sa.android.IGSiSafeService");
			data.writeString(f);
			this.mRemote.transact(24, data, reply, 0);
			reply.readException();
			result = reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public int checkHash(byte[] size) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		int result;
		try {
			data.writeInterfaceToken("com.beldarex.gsisafe.sa.android.IGSiSafeService");
			data.writeByteArray(size);
			this.mRemote.transact(25, data, reply, 0);
			reply.readException();
			result = reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public int computeHash(byte[] size) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		int result;
		try {
			data.writeInterfaceToken("com.beldarex.gsisafe.sa.android.IGSiSafeService");
			data.writeByteArray(size);
			this.mRemote.transact(26, data, reply, 0);
			reply.readException();
			result = reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public String getIdentifier() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		String result;
		try {
			data.writeInterfaceToken("com.beldarex.gsisafe.sa.android.IGSiSafeService");
			this.mRemote.transact(27, data, reply, 0);
			reply.readException();
			result = reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public int getState() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		int result;
		try {
			data.writeInterfaceToken("com.beldarex.gsisafe.sa.android.IGSiSafeService");
			this.mRemote.transact(28, data, reply, 0);
			reply.readException();
			result = reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public boolean isLocked() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		boolean result;
		try {
			data.writeInterfaceToken("com.beldarex.gsisafe.sa.android.IGSiSafeService");
			this.mRemote.transact(29, data, reply, 0);
			reply.readException();
			result = reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

}
