/*
 * Holds a PIN, a PUK and four small counters, and encodes them as a fixed 20-byte record. The
 * constructor reads bytes 0–7 as the PIN, 8–15 as the PUK, and bytes 16–19 as attempts, errors,
 * verify count and mode. toBytes writes back that same layout. The counters change only in memory,
 * so a caller must call toBytes again to keep the changes.
 */
package com.beldarex.gsisafe.security;

public final class CounterState {
	public final int maxVerifyCount;
	public final int maxErrors;
	public final int maxAttempts;
	
	private byte[] pin;
	private byte[] puk;
	private int attempts;
	private int errors;
	private int verifyCount;
	private int mode;
	
	public CounterState(byte[] data) {
		maxVerifyCount = 20;
		maxErrors = 10;
		maxAttempts = 3;

		pin = new byte[8];
		puk = new byte[8];
		attempts = 0;
		errors = 0;
		verifyCount = 0;
		mode = 0;

		try {
			// Needs at least 20 bytes and ignores any extra bytes; a null array fails here with
			// NullPointerException.
			if (data.length < this.pin.length + this.puk.length + 4) {
				throw new Exception("input data's length is too short");
			}

			System.arraycopy(data, 0, this.pin, 0, this.pin.length);
			System.arraycopy(data, this.pin.length, this.puk, 0, this.puk.length);
			// Counters are read as signed bytes, so a stored 0xFF becomes -1 rather than 255.
			attempts = data[this.pin.length + this.puk.length];
			errors = data[this.pin.length + this.puk.length + 1];
			verifyCount = data[this.pin.length + this.puk.length + 2];
			mode = data[this.pin.length + this.puk.length + 3];
		} catch (Exception e) {
			throw sneakyThrow(e);
		}
	}
	
	public final void setMode(int mode) {
		this.mode = mode;
	}
	
	public final boolean setPin(byte[] pin) {
		boolean result = false;
		// Any length other than 8 leaves the stored PIN unchanged and returns false.
		if (pin.length == 8) {
			System.arraycopy(pin, 0, this.pin, 0, pin.length);
			result = true;
		}
		return result;
	}
	
	public final byte[] getPin() {
		// Returns the live array, so writing into it changes what toBytes later encodes.
		return this.pin;
	}

	public final byte[] getPuk() {
		return this.puk;
	}
	
	public final void incrementAttempts() {
		// Because the check is <=, the count can reach maxAttempts + 1: from 3 it steps to 4, then
		// stays there.
		if (this.attempts <= this.maxAttempts) {
			this.attempts++;
		}
	}
	
	public final int getAttempts() {
		return this.attempts;
	}
	
	public final void resetAttempts() {
		this.attempts = 0;
	}
	
	public final void incrementErrors() {
		if (this.errors <= this.maxErrors) {
			this.errors++;
		}
	}
	
	public final int getErrors() {
		return this.errors;
	}
	
	public final void resetErrors() {
		this.errors = 0;
	}
	
	public final void advanceVerifyCount() {
		// Wraps instead of capping: after 20 the next call gives 1, so the count returns to 0 only
		// through resetVerifyCount.
		if (this.verifyCount >= this.maxVerifyCount) {
			this.verifyCount = 1;
		} else {
			this.verifyCount++;
		}
	}
	
	public final int getVerifyCount() {
		return this.verifyCount;
	}
	
	public final void resetVerifyCount() {
		this.verifyCount = 0;
	}
	
	public final int getMode() {
		return this.mode;
	}
	
	public final byte[] toBytes() {
		byte[] data = new byte[this.pin.length + this.puk.length + 2 + 1 + 1];
		
		System.arraycopy(this.pin, 0, data, 0, this.pin.length);
		System.arraycopy(this.puk, 0, data, this.pin.length, this.puk.length);
		data[this.pin.length + this.puk.length] = (byte)this.attempts;
		data[this.pin.length + this.puk.length + 1] = (byte)this.errors;
		data[this.pin.length + this.puk.length + 2] = (byte)this.verifyCount;
		data[this.pin.length + this.puk.length + 3] = (byte)this.mode;
		
		return data;
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
}
