/*
 * Stand-in for the key card's native block-I/O library: reads and writes a file from offset 0.
 * A write that is a command to a stand-in card (see StandInCard) goes to that card instead.
 */
package com.beldarex.sa.keycard.incomm.commandio.android.IOStream;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class NativeIOStream {

	// bytes read into buf from offset 0, -1 when the file cannot be read
	public static int read(byte[] buf, String path) {
		try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
			int count = 0, n;
			while (count < buf.length && (n = file.read(buf, count, buf.length - count)) > 0) {
				count += n;
			}
			return count;
		} catch (IOException e) {
			return -1;
		}
	}

	// 0 when all of data was written from offset 0, -1 otherwise; makes no folder
	public static int write(byte[] data, String path) {
		File file = new File(path).getAbsoluteFile();
		try {
			return StandInCard.takes(file, data) ? StandInCard.command(file, data) : put(file, data);
		} catch (IOException e) {
			return -1;
		}
	}

	static int put(File file, byte[] data) throws IOException {
		try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
			out.write(data);
		}
		return 0;
	}
}
