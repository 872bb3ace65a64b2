package com.beldarex.gsisafe.security;

public final class CounterState {
	public final int slotCount;
	public final int maxErrors;
	public final int maxAttempts;
	
	private byte[] token;
	private byte[] seed;
	private int attempts;
	private int errors;
	private int slot;
	private int mode;
	
	public CounterState(byte[] data) {
		slotCount = 20;
		maxErrors = 10;
		maxAttempts = 3;

		token = new byte[8];
		seed = new byte[8];
		attempts = 0;
		errors = 0;
		slot = 0;
		mode = 0;

		try {
			if (data.length < this.token.length + this.seed.length + 4) {
				throw new Exception("input data's length is too short");
			}

			System.arraycopy(data, 0, this.token, 0, this.token.length);
			System.arraycopy(data, this.token.length, this.seed, 0, this.seed.length);
			attempts = data[this.token.length + this.seed.length];
			errors = data[this.token.length + this.seed.length + 1];
			slot = data[this.token.length + this.seed.length + 2];
			mode = data[this.token.length + this.seed.length + 3];
		} catch (Exception e) {
			throw sneakyThrow(e);
		}
	}
	
	public final void setMode(int mode) {
		this.mode = mode;
	}
	
	public final boolean setPin(byte[] pin) {
		boolean result = false;
		if (pin.length == 8) {
			System.arraycopy(pin, 0, this.token, 0, pin.length);
			result = true;
		}
		return result;
	}
	
	public final byte[] getPin() {
		return this.token;
	}

	public final byte[] getPuk() {
		return this.seed;
	}
	
	public final void incrementAttempts() {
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
	
	public final void advanceSlot() {
		if (this.slot >= this.slotCount) {
			this.slot = 1;
		} else {
			this.slot++;
		}
	}
	
	public final int getSlot() {
		return this.slot;
	}
	
	public final void resetSlot() {
		this.slot = 0;
	}
	
	public final int getMode() {
		return this.mode;
	}
	
	public final byte[] toBytes() {
		byte[] data = new byte[this.token.length + this.seed.length + 2 + 1 + 1];
		
		System.arraycopy(this.token, 0, data, 0, this.token.length);
		System.arraycopy(this.seed, 0, data, this.token.length, this.seed.length);
		data[this.token.length + this.seed.length] = (byte)this.attempts;
		data[this.token.length + this.seed.length + 1] = (byte)this.errors;
		data[this.token.length + this.seed.length + 2] = (byte)this.slot;
		data[this.token.length + this.seed.length + 3] = (byte)this.mode;
		
		return data;
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
}
