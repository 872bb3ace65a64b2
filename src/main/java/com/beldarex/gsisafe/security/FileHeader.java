/*
 * Encodes and decodes a fixed 39-byte header: three magic bytes, one version byte, a 32-byte key,
 * then one reserved byte, one state byte and one mode byte. The no-argument constructor builds a
 * blank header with the magic constant and a zero key, ready for writing. The stream constructor
 * reads exactly one header from the stream's current position. toBytes uses the same offsets, so
 * both paths share one layout.
 */
package com.beldarex.gsisafe.security;

import java.io.IOException;
import java.io.InputStream;

public final class FileHeader {
	final int reserved1;
	final int reserved2;
	
	final byte[] magic = { 0x47, 0x53, 0x49 };

	private final int reserved3;
	private final int magicLength;
	private final int keyOffset;
	private final int reservedOffset;
	private final int stateOffset;
	private final int modeOffset;
	private final int versionOffset;
	private final int keyLength;

	private byte[] magicBytes;
	private byte version;
	private byte[] key;
	private byte reserved;
	private byte state;
	private byte mode;

	public FileHeader() {
		reserved1 = 0;
		reserved2 = 0;
		reserved3 = 0;

		magicLength = 3;
		// With magicLength 3, these put the version at 3, the key at 4–35, reserved at 36, state
		// at 37 and mode at 38.
		keyOffset = magicLength + 1;
		reservedOffset = keyOffset + 32;
		stateOffset = reservedOffset + 1;
		modeOffset = stateOffset + 1;
		versionOffset = magicLength;
		keyLength = 32;

		magicBytes = new byte[magicLength];
		version = 0;
		key = new byte[keyLength];
		reserved = 0;
		state = 0;
		mode = 0;

		System.arraycopy(this.magic, 0, this.magicBytes, 0, this.magicLength);
		this.version = 0;
		this.reserved = 0;
	}

	public FileHeader(InputStream input) throws IOException {
		reserved1 = 0;
		reserved2 = 0;
		reserved3 = 0;

		magicLength = 3;
		keyOffset = magicLength + 1;
		reservedOffset = keyOffset + 32;
		stateOffset = reservedOffset + 1;
		modeOffset = stateOffset + 1;
		versionOffset = magicLength;
		keyLength = 32;

		magicBytes = new byte[magicLength];
		version = 0;
		key = new byte[keyLength];
		reserved = 0;
		state = 0;
		mode = 0;

		byte[] input_buf = new byte[magicLength + 1 + keyLength + 1 + 1 + 1];
		int readLength = 0, count;
		// read may return fewer bytes than asked for, so this loops; a return of 0 or -1 ends the
		// loop early.
		while (readLength < input_buf.length && (count = input.read(input_buf, readLength, input_buf.length - readLength)) > 0) {
			readLength += count;
		}
		// Only a short read is rejected here; the magic and version bytes are not checked.
		if (readLength != input_buf.length) {
			throw new IOException("read length is too short or end of file");
		}

		System.arraycopy(input_buf, 0, this.magicBytes, 0, this.magicLength);
		this.version = input_buf[this.versionOffset];
		System.arraycopy(input_buf, keyOffset, this.key, 0, keyLength);
		this.reserved = input_buf[reservedOffset];
		this.state = input_buf[stateOffset];
		this.mode = input_buf[modeOffset];
	}

	public final byte[] getMagic() {
		return magicBytes;
	}

	public final boolean setKey(byte[] key) {
		boolean result = false;
		// A key of any length other than 32 is ignored, and false is returned.
		if (key.length == keyLength) {
			System.arraycopy(key, 0, this.key, 0, keyLength);
			result = true;
		}
		return result;
	}

	public final byte[] getKey() {
		return this.key;
	}

	public final void setPaddingLength(int paddingLength) {
		// Only the low 8 bits are kept, and getPaddingLength does not mask them, so a padding over
		// 127 reads back negative.
		this.state = (byte) paddingLength;
	}

	public final int getPaddingLength() {
		return this.state;
	}

	public final void setNameLength(int nameLength) {
		this.mode = (byte) nameLength;
	}

	public final int getNameLength() {
		// Masked to 0–255, so a stored 0xC8 reads as 200.
		return this.mode & 0xFF;
	}

	public final byte[] toBytes() {
		byte[] output = new byte[magicLength + 1 + keyLength + 1 + 1 + 1];

		System.arraycopy(this.magicBytes, 0, output, 0, this.magicLength);
		output[this.versionOffset] = this.version;
		System.arraycopy(this.key, 0, output, this.keyOffset, keyLength);
		output[this.reservedOffset] = this.reserved;
		output[this.stateOffset] = this.state;
		output[this.modeOffset] = this.mode;

		return output;
	}

}
