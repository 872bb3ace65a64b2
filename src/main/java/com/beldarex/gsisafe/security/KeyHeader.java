/*
 * Splits a byte record into an 8-byte cipher key, one version byte and a 32-byte key, in that
 * order.
 */
package com.beldarex.gsisafe.security;

public final class KeyHeader {
	public final int cipherKeyLength;
	public final int keyLength;
	
	private byte[] cipherKey;
	private int version;
	private byte[] key;
	
	public KeyHeader(byte[] data) {
		cipherKeyLength = 8;
		keyLength = 32;
	
		cipherKey = new byte[cipherKeyLength];
		version = 0;
		key = new byte[keyLength];

		try {
			// Needs at least 41 bytes and ignores any trailing bytes; a shorter array raises an
			// undeclared checked Exception through sneakyThrow.
			if (data.length < cipherKeyLength + 1 + keyLength) {
				throw new Exception("input data's length is too short");
			}
			System.arraycopy(data, 0, cipherKey, 0, cipherKeyLength);
			version = data[cipherKeyLength];
			System.arraycopy(data, cipherKeyLength + 1, key, 0, keyLength);
		} catch (Exception e) {
			throw sneakyThrow(e);
		}
	}
	
	/**
	 * Both getters return the internal arrays, not copies.
	 */
	public final byte[] getCipherKey() {
		return this.cipherKey;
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
