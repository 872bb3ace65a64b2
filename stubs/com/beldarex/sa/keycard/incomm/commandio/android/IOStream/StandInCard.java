/*
 * Stand-in for a key card on the SD card, of either protocol the app speaks:
 * TYPE_GSI answers FileKeyCard's nonce-hidden frames in keycard/kicardXX.txt, TYPE_INCOMM answers
 * KeycardStore's command blocks in DefaultBackend's folder. Its four 510-byte slots live in the
 * file "standin.card" inside that folder, so they last like the card's memory; every answer is
 * computed from them. Make one with create(dir, type, pin, puk), then KeyCardFactory.open(dir).
 */
package com.beldarex.sa.keycard.incomm.commandio.android.IOStream;

import com.beldarex.sa.keycard.cipher.KeyCardCipher;
import com.beldarex.sa.keycard.incomm.backend.DefaultBackend;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public final class StandInCard {
	public static final int TYPE_GSI = 0;
	public static final int TYPE_INCOMM = 1;

	private static final String STATE = "standin.card";
	private static final String GSI_FOLDER = "keycard";
	private static final int SLOT = 510;
	private static final int SLOTS = 4;
	private static final DefaultBackend backend = new DefaultBackend();
	private static final SecureRandom random = new SecureRandom();
	// InComm: folder of a card whose next command-file block is the data of a WRITE -> its slot
	private static final Map<File, Integer> pendingWrites = new HashMap<File, Integer>();

	/*
	 * Slot 0: serial (8 bytes; DefaultBackend's for TYPE_INCOMM, else random) and the KeyHeader
	 * (8-byte DES key, version, 32-byte card key, all random). Slot 1: CounterState (PIN and PUK
	 * padded to 8 bytes with 0xFF, counters 0). Slot 2: the name "GSi Card". Slot 3: flags (byte 34
	 * is the safe flag, off).
	 */
	public static void create(String dir, int type, String pin, String puk) throws IOException {
		File folder = new File(dir, type == TYPE_GSI ? GSI_FOLDER : backend.getFolderName());
		folder.mkdirs();
		byte[] slots = new byte[SLOTS * SLOT];
		byte[] serial = type == TYPE_GSI ? randomBytes(8) : backend.getSerialNumber().getBytes();
		System.arraycopy(serial, 0, slots, 0, 8);
		System.arraycopy(randomBytes(41), 0, slots, 8, 41);
		Arrays.fill(slots, SLOT, SLOT + 16, (byte) 0xFF);
		System.arraycopy(pin.getBytes(), 0, slots, SLOT, pin.getBytes().length);
		System.arraycopy(puk.getBytes(), 0, slots, SLOT + 8, puk.getBytes().length);
		byte[] name = "GSi Card".getBytes("UTF-8");
		System.arraycopy(name, 0, slots, 2 * SLOT, name.length);
		try (FileOutputStream out = new FileOutputStream(new File(folder, STATE))) {
			out.write(slots);
		}
	}

	// a write to a card's command file: the InComm command file, or a 1024-byte GSi frame
	static boolean takes(File file, byte[] data) {
		return new File(file.getParentFile(), STATE).isFile()
				&& (file.getName().equals(backend.getCommandFileName())
						|| data.length == 1024 && file.getParentFile().getName().equals(GSI_FOLDER));
	}

	static int command(File file, byte[] data) throws IOException {
		return file.getParentFile().getName().equals(GSI_FOLDER) ? gsiFrame(file, data) : inCommBlock(file.getParentFile(), data);
	}

	/*
	 * GSi: bytes 0x64..0x6a of the 512-byte head are the nonce that hides the 512-byte frame after
	 * it: "GSiT", command, slot, 504 data bytes and their 16-bit sum. The answer, hidden with the
	 * same nonce, replaces the first 512 bytes of the file.
	 */
	private static int gsiFrame(File file, byte[] data) throws IOException {
		byte[] nonce = Arrays.copyOfRange(data, 0x64, 0x64 + 7);
		byte[] frame = Arrays.copyOfRange(data, 512, 1024);
		KeyCardCipher.decrypt(nonce, frame, frame.length);
		File folder = file.getParentFile();
		byte[] slots = load(folder);
		int slot = frame[5] & 0xFF;
		if (!new String(frame, 0, 4).equals("GSiT") || frame[4] != 0 && slot >= SLOTS) {
			return -1;
		}
		byte[] answer = randomBytes(512);
		System.arraycopy(frame, 0, answer, 0, 6);
		switch (frame[4]) {
			case (byte) 0xa0: // exchange key: the serial as key, then the number of slots
				System.arraycopy(slots, 0, answer, 16, 8);
				answer[31] = (byte) SLOTS;
				break;
			case (byte) 0xa1: // read slot
				System.arraycopy(slots, slot * SLOT, answer, 6, 504);
				setSum(answer, 6, 504);
				break;
			case (byte) 0xb0: // write slot
				if (sum(frame, 6, 504) != getSum(frame, 510)) {
					return -1;
				}
				store(folder, slot, frame, 6, 504);
				break;
			case 0: // reset
				break;
			default:
				return -1;
		}
		KeyCardCipher.encrypt(nonce, answer);
		return NativeIOStream.put(file, answer);
	}

	/*
	 * InComm: a 512-byte command block whose header fields are offset by the sum of bytes 37, 59
	 * and 95 (masked to 0..127), answered in the response file of its sequence number. A READ's
	 * page and checksum go to the file of the next number, first 16 bytes masked with answer
	 * bytes 278..293; a WRITE's data is the next block written to the command file.
	 */
	private static int inCommBlock(File folder, byte[] block) throws IOException {
		if (block.length != 512) {
			return -1;
		}
		Integer pending = pendingWrites.remove(folder);
		if (pending != null) {
			if (sum(block, 0, 510) != getSum(block, 510)) {
				return -1;
			}
			store(folder, pending, block, 0, SLOT);
			return 0;
		}
		int calculation = (byte) (block[37] + block[59] + block[95]) & 127;
		boolean ours = block[0] == (byte) (8 + calculation) && block[1] == (byte) (14 + calculation);
		byte[] user = backend.getUserName().getBytes();
		for (int i = 0; i < user.length; i++) {
			ours &= block[256 + i] == user[i];
		}
		byte[] commandBytes = backend.getCommandBytes();
		for (int i = 0; i < commandBytes.length; i++) {
			ours &= block[100 + i] == (byte) (commandBytes[i] + calculation);
		}
		if (!ours) {
			return 0; // not a command of this card: nothing answers
		}
		int type = (block[2] - calculation) & 0xFF;
		int sequence = (block[4] - block[2]) & 0xFF;
		int page = block[7] & 0xFF;
		boolean pageCommand = type == 8 || type == 11;
		int status = type == 0 || pageCommand && page < SLOTS ? 0 : 1;
		byte[] answer = randomBytes(512);
		int answerCalculation = (byte) (answer[37] + answer[59] + answer[95]) & 127;
		answer[0] = (byte) (24 + answerCalculation);
		answer[1] = (byte) (41 + answerCalculation);
		answer[2] = (byte) (87 + answerCalculation);
		answer[3] = (byte) (status + answerCalculation);
		if (status == 0 && type == 8) {
			answer[273] = 0;
			byte[] dump = new byte[512];
			System.arraycopy(load(folder), page * SLOT, dump, 0, SLOT);
			setSum(dump, 0, SLOT);
			for (int i = 0; i < 16; i++) {
				dump[i] ^= answer[278 + i];
			}
			NativeIOStream.put(responseFile(folder, (block[6] - block[2]) & 0xFF), dump);
		} else if (status == 0 && type == 11) {
			pendingWrites.put(folder, page);
		}
		return NativeIOStream.put(responseFile(folder, sequence), answer);
	}

	private static File responseFile(File folder, int sequence) {
		String hex = Integer.toHexString(0x100 + sequence);
		return new File(folder, backend.getResponseFilePattern().replace('#', hex.charAt(1)).replace('?', hex.charAt(2)));
	}

	private static byte[] load(File folder) throws IOException {
		return Files.readAllBytes(new File(folder, STATE).toPath());
	}

	private static void store(File folder, int slot, byte[] data, int offset, int length) throws IOException {
		try (RandomAccessFile state = new RandomAccessFile(new File(folder, STATE), "rw")) {
			state.seek(slot * SLOT);
			state.write(data, offset, length);
		}
	}

	// low 16 bits of the sum of the bytes
	private static int sum(byte[] data, int offset, int length) {
		int sum = 0;
		for (int i = offset; i < offset + length; i++) {
			sum += data[i] & 0xFF;
		}
		return sum & 0xFFFF;
	}

	private static int getSum(byte[] data, int at) {
		return (data[at] & 0xFF) << 8 | data[at + 1] & 0xFF;
	}

	// stores the sum of the bytes big-endian right after them
	private static void setSum(byte[] data, int offset, int length) {
		int sum = sum(data, offset, length);
		data[offset + length] = (byte) (sum >> 8);
		data[offset + length + 1] = (byte) sum;
	}

	private static byte[] randomBytes(int size) {
		byte[] bytes = new byte[size];
		random.nextBytes(bytes);
		return bytes;
	}
}
