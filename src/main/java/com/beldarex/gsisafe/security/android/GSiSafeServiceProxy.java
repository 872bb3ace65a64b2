/*
 * Client side of a Binder interface: each IGSiSafeService method packs its arguments into a
 * Parcel, sends a blocking transaction with its own numeric code, and unpacks the reply. Every
 * call follows one order: interface token, then arguments, transact, readException and finally the
 * return value, and both Parcels are recycled in a finally block. The remote side sees only the
 * code and the bytes, so the argument order and the codes must match the receiving service
 * exactly; adding or reordering methods means changing both sides together.
 */
package com.beldarex.gsisafe.security.android;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class GSiSafeServiceProxy implements IGSiSafeService {

	/**
	 * The remote service's binder; every call goes through it, and asBinder returns it.
	 */
	private IBinder mRemote;

	GSiSafeServiceProxy(IBinder remote) {
		this.mRemote = remote;
	}

	@Override
	public IBinder asBinder() {
		// Returns the wrapped binder itself, so callers can compare it with another proxy's binder
		// or watch it with linkToDeath.
		return this.mRemote;
	}

	@Override
	public int verifyPin(byte[] pin) throws RemoteException {
		// Parcels come from a shared pool and must be recycled; the finally block below recycles
		// them even when transact or readException throws.
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		int result;
		try {
			// Written first in every call so the receiver can confirm which interface the parcel
			// is for before it reads any argument.
			data.writeInterfaceToken("com.beldarex.gsisafe.sa.android.IGSiSafeService");
			data.writeByteArray(pin);
			// Flag 0 makes this a two-way call, so the calling thread blocks until the reply
			// arrives.
			this.mRemote.transact(1, data, reply, 0);
			// Rethrows any exception the remote side wrote into the reply; the int is read only
			// when none was written.
			reply.readException();
			result = reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
		// The result is assigned inside try and returned after finally, so both parcels are freed
		// before the value leaves.
		return result;
	}

	@Override
	public int changePin(byte[] oldPin, byte[] newPin) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		int result;
		try {
			data.writeInterfaceToken("com.beldarex.gsisafe.sa.android.IGSiSafeService");
			// oldPin then newPin; a Parcel is read back in sequence, so swapping these writes
			// would swap the values on the receiving side.
			data.writeByteArray(oldPin);
			data.writeByteArray(newPin);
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
	public int unBlockPin(byte[] puk, byte[] newPin) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		int result;
		try {
			data.writeInterfaceToken("com.beldarex.gsisafe.sa.android.IGSiSafeService");
			// Same layout as changePin, with the PUK in place of the old PIN, under code 3.
			data.writeByteArray(puk);
			data.writeByteArray(newPin);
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
	public int getVerifyFailCount() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		int result;
		try {
			// No arguments here, so the parcel carries only the token.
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
	public int getUnblockFailCount() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		int result;
		try {
			data.writeInterfaceToken("com.beldarex.gsisafe.sa.android.IGSiSafeService");
			// Same shape as getVerifyFailCount; only the code differs.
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
	public int getVerifyCount() throws RemoteException {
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
	public boolean setMode(int mode) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		boolean result;
		try {
			data.writeInterfaceToken("com.beldarex.gsisafe.sa.android.IGSiSafeService");
			// The mode is passed through as given; this proxy checks no range.
			data.writeInt(mode);
			this.mRemote.transact(7, data, reply, 0);
			reply.readException();
			// A boolean travels as an int, and any nonzero value, such as 1 or -1, reads as true.
			result = reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public int getMode() throws RemoteException {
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
	public int encryptData(String src, String dest) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		int result;
		try {
			data.writeInterfaceToken("com.beldarex.gsisafe.sa.android.IGSiSafeService");
			// Source then destination, read back in this order; a null String is written as a null
			// marker and stays null on the other side.
			data.writeString(src);
			data.writeString(dest);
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
	public int decryptData(String src, String dest) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		int result;
		try {
			data.writeInterfaceToken("com.beldarex.gsisafe.sa.android.IGSiSafeService");
			// Same layout as encryptData, under code 10.
			data.writeString(src);
			data.writeString(dest);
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
	public void stopDecryptionRequest() throws RemoteException {
		// Parcels are still obtained and recycled even though no value comes back.
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.beldarex.gsisafe.sa.android.IGSiSafeService");
			this.mRemote.transact(11, data, reply, 0);
			// Nothing is read after this, but the call is still needed so that remote failures
			// surface as exceptions.
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void stopEncryptionRequest() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.beldarex.gsisafe.sa.android.IGSiSafeService");
			// Same as stopDecryptionRequest except for the code.
			this.mRemote.transact(12, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void stopCopyRequest() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.beldarex.gsisafe.sa.android.IGSiSafeService");
			// Like the other stop calls, this returns only after the remote side has replied.
			this.mRemote.transact(13, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public int checkFileId(String file) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		int result;
		try {
			data.writeInterfaceToken("com.beldarex.gsisafe.sa.android.IGSiSafeService");
			// The path string is the only argument, and the reply carries one int.
			data.writeString(file);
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
	public void setKeycard(String path) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.beldarex.gsisafe.sa.android.IGSiSafeService");
			// The path is sent as given; the proxy does not check it.
			data.writeString(path);
			this.mRemote.transact(15, data, reply, 0);
			// A void call still waits for the reply and checks it for an exception.
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public byte[] getVersion() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		byte[] result;
		try {
			data.writeInterfaceToken("com.beldarex.gsisafe.sa.android.IGSiSafeService");
			this.mRemote.transact(16, data, reply, 0);
			reply.readException();
			// createByteArray reads a length-prefixed array and returns null when the remote side
			// wrote a null array.
			result = reply.createByteArray();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public byte[] getCardId() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		byte[] result;
		try {
			data.writeInterfaceToken("com.beldarex.gsisafe.sa.android.IGSiSafeService");
			this.mRemote.transact(17, data, reply, 0);
			reply.readException();
			// Decoded the same way as getVersion, so a null result is possible here too.
			result = reply.createByteArray();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public String readHeaderString(String file) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		String result;
		try {
			data.writeInterfaceToken("com.beldarex.gsisafe.sa.android.IGSiSafeService");
			data.writeString(file);
			this.mRemote.transact(18, data, reply, 0);
			reply.readException();
			// readString returns null when the remote side wrote a null string, so callers must
			// allow for that.
			result = reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public boolean setKeycardName(String name) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		boolean result;
		try {
			data.writeInterfaceToken("com.beldarex.gsisafe.sa.android.IGSiSafeService");
			data.writeString(name);
			this.mRemote.transact(19, data, reply, 0);
			reply.readException();
			// A nonzero reply reads as true, as in setMode.
			result = reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public String getKeycardName() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		String result;
		try {
			data.writeInterfaceToken("com.beldarex.gsisafe.sa.android.IGSiSafeService");
			this.mRemote.transact(20, data, reply, 0);
			reply.readException();
			// May be null for the same reason as readHeaderString.
			result = reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public long getEncryptedFileSize(String file) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		long result;
		try {
			data.writeInterfaceToken("com.beldarex.gsisafe.sa.android.IGSiSafeService");
			data.writeString(file);
			this.mRemote.transact(21, data, reply, 0);
			reply.readException();
			// The reply holds a 64-bit value, so it is read with readLong to match its width.
			result = reply.readLong();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public long getDecryptedFileSize(String file) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		long result;
		try {
			data.writeInterfaceToken("com.beldarex.gsisafe.sa.android.IGSiSafeService");
			data.writeString(file);
			this.mRemote.transact(22, data, reply, 0);
			reply.readException();
			// Same layout as getEncryptedFileSize, under code 22.
			result = reply.readLong();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public boolean copyFile(String inFile, String outFile) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		boolean result;
		try {
			data.writeInterfaceToken("com.beldarex.gsisafe.sa.android.IGSiSafeService");
			data.writeString(inFile);
			data.writeString(outFile);
			// Written in the order inFile then outFile, which is the order the receiver reads
			// them.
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
	public boolean isGSISafeEncryptedFile(String file) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		boolean result;
		try {
			data.writeInterfaceToken("com.beldarex.gsisafe.sa.android.IGSiSafeService");
			data.writeString(file);
			this.mRemote.transact(24, data, reply, 0);
			reply.readException();
			// Decoded like copyFile, where nonzero means true.
			result = reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public int checkPin(byte[] pin) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		int result;
		try {
			data.writeInterfaceToken("com.beldarex.gsisafe.sa.android.IGSiSafeService");
			// Same layout as verifyPin, under code 25.
			data.writeByteArray(pin);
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
	public int checkPuk(byte[] puk) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		int result;
		try {
			data.writeInterfaceToken("com.beldarex.gsisafe.sa.android.IGSiSafeService");
			// One array argument, as in checkPin; the reply is a single int.
			data.writeByteArray(puk);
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
	public String findMountedPath() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		String result;
		try {
			data.writeInterfaceToken("com.beldarex.gsisafe.sa.android.IGSiSafeService");
			this.mRemote.transact(27, data, reply, 0);
			reply.readException();
			// No arguments; the reply is a String that may be null.
			result = reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public int getSafeFlag() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		int result;
		try {
			data.writeInterfaceToken("com.beldarex.gsisafe.sa.android.IGSiSafeService");
			this.mRemote.transact(28, data, reply, 0);
			reply.readException();
			// Returned raw; this proxy gives the int no meaning.
			result = reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public boolean setSafeFlagOn() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		boolean result;
		try {
			data.writeInterfaceToken("com.beldarex.gsisafe.sa.android.IGSiSafeService");
			this.mRemote.transact(29, data, reply, 0);
			reply.readException();
			// Code 29 is the highest code this proxy sends, so a new method needs a code not
			// already used here.
			result = reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

}
