package com.beldarex.gsisafe.security;

public final class KeyHeader {
	public final int saltLength;
	public final int keyLength;
	
	private byte[] salt;
	private int version;
	private byte[] key;
	
	public KeyHeader(byte[] data) {
		saltLength = 8;
		keyLength = 32;
	
		salt = new byte[saltLength];
		version = 0;
		key = new byte[keyLength];

		try {
			if (data.length < saltLength + 1 + keyLength) {
				throw new Exception("input data's length is too short");
			}
			System.arraycopy(data, 0, salt, 0, saltLength);
			version = data[saltLength];
			System.arraycopy(data, saltLength + 1, key, 0, keyLength);
		} catch (Exception e) {
			throw sneakyThrow(e);
		}
	}
	
	public final byte[] getSalt() {
		return this.salt;
	}
	
	public final byte[] getKey() {
		return this.key;
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
