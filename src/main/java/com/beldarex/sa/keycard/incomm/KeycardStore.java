/*
 * Exchanges requests with a keycard through files in a directory. Each command is a 512-byte block
 * written to a backend-specific command file, and the reply is read from a response file named
 * after a rolling sequence number. getInstance keeps one shared store, chooses or switches the
 * backend by the static mode, and keeps it only after an identification command succeeds. readSlot
 * and writeSlot go through readPage and writePage to runWithRetry, which calls executeCommand and,
 * after a failure, probes page 0 against the backend serial before retrying. Every caller of
 * runWithRetry is synchronized on the instance, so one caller at a time changes the sequence
 * counter.
 */
package com.beldarex.sa.keycard.incomm;

import com.beldarex.sa.encoding.Utf8Check;
import com.beldarex.sa.keycard.KeyCard;
import com.beldarex.sa.keycard.incomm.backend.AlternateBackend;
import com.beldarex.sa.keycard.incomm.backend.CardBackend;
import com.beldarex.sa.keycard.incomm.backend.DefaultBackend;
import com.beldarex.sa.keycard.incomm.commandio.android.IOStream.NativeIOStream;
import com.beldarex.sa.util.ByteArrays;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Random;

public final class KeycardStore implements KeyCard {

  private static KeycardStore instance = null;
  /**
   * Chooses the backend in getInstance: 0 uses the alternate backend only, 1 the default only, and
   * 3 tries both and may switch on later calls. Any other value creates no instance, and
   * getInstance returns null.
   */
  private static int mode = 1;
  private final int maxAttempts = 10;
  /**
   * Highest sequence number; response file names use its hex digits, and 252 still fits in two.
   */
  private final int maxSequence = 252;
  /**
   * Highest page number accepted by readPage and writePage, inclusive, so pages 0 to 32 are
   * allowed.
   */
  private final int maxIndex = 32;
  /**
   * Full path of the command file; setDirectory rebuilds it from the current directory and
   * backend.
   */
  private String filePath = "";
  private String directory = "";
  /**
   * Next sequence number. executeCommand advances it by 1, or by 2 for READ, and wraps it to 1.
   * runWithRetry adds 30 before each probe.
   */
  private int sequenceNumber = 1;
  private CardBackend backend = null;
  /**
   * 0 for the alternate backend, 1 for the default; only mode 3 sets it, so otherwise it stays -1.
   */
  private int backendType = -1;

  private KeycardStore(CardBackend backend, String segadatDirectoryPath) {
    if (backend == null || segadatDirectoryPath == null) {
      throw new NullPointerException();
    } else {
      // Adds a trailing separator so the folder and file names can be appended directly; for
      // example "a/b" becomes "a/b/".
      if (!segadatDirectoryPath.endsWith(File.separator)) {
        directory = segadatDirectoryPath + File.separator;
      } else {
        directory = segadatDirectoryPath;
      }
      this.backend = backend;
      filePath = directory + this.backend.getFolderName() + this.backend.getCommandFileName();
    }
  }

  /**
   * Returns the number of bytes copied into data. A successful READ response is 510 bytes, so a
   * length of 510 copies it all and a smaller length truncates it. A failed command returns 0.
   */
  private synchronized int readPage(int page, byte[] data, int length) {
    if (data == null) {
      throw new NullPointerException();
    } else {
      // Rejects a negative length, a buffer shorter than length, and pages outside 0..maxIndex
      // before any card I/O.
      if (length < 0 || data.length < 0 + length || page < 0 || page > maxIndex) {
        throw new java.lang.IndexOutOfBoundsException();
      } else {
        CardCommand cmd = new CardCommand(this, page);
        if (runWithRetry(cmd)) {
          byte[] result = cmd.getResponse();
          if (result.length <= length) {
            length = result.length;
            System.arraycopy(result, 0, data, 0, result.length);
          } else {
            System.arraycopy(result, 0, data, 0, length);
          }
        } else {
          length = 0;
        }
      }
    }

    return length;
  }

  /**
   * Runs cmd once. On failure it reads page 0 up to maxAttempts times until the page starts with
   * the backend serial, then retries cmd up to maxAttempts more times. If no probe matches, or cmd
   * is null, it returns false.
   */
  private boolean runWithRetry(CardCommand cmd) {
    boolean complete = false;
    if (cmd != null) {
      complete = executeCommand(cmd);
      if (complete) {
        return complete;
      }
      boolean serialMatch = false;//serial number in card and backend do not match
      int connectionAttempts = 0;
      do {
        // Moves the sequence well past the numbers just used before each probe; executeCommand
        // wraps it back to 1 once it exceeds 252.
        sequenceNumber += 30;
        // probe the card by reading page 0 and comparing it with the backend's serial number
        CardCommand cc = new CardCommand(this, 0);
        if (executeCommand(cc)) {
          byte[] statusDataBytes = cc.getResponse();
          String backendSerialNumber = backend.getSerialNumber();
          if (backendSerialNumber != null) {
            // Only the first serial-length bytes of the page are compared. A null serial leaves
            // the match false, so all the probes run and cmd is not retried.
            serialMatch = ByteArrays.equalsUpTo(statusDataBytes, backendSerialNumber.getBytes(), backendSerialNumber.length());
          }
        }
        connectionAttempts++;
      } while (connectionAttempts < maxAttempts && !serialMatch);
      if (serialMatch) {
        for (int i = 0; i < maxAttempts && !complete; i++) {
          complete = executeCommand(cmd);
        }
      }
    }

    return complete;
  }

  private boolean writeRaw(byte[] data) {
    return NativeIOStream.write(data, filePath) == 0;
  }

  private synchronized int writePage(int page, byte[] data, int length) {
    if (data == null) {
      throw new NullPointerException();
    } else {
      if (length < 0 || data.length < 0 + length || page < 0 || page > maxIndex) {
        throw new java.lang.IndexOutOfBoundsException();
      } else {
        // Caps the payload at 510 bytes, the room left before the two checksum bytes of a 512-byte
        // block. The returned length is the capped count, so 600 requested gives 510.
        length = length <= 510 ? length : 510;
        byte[] newBytes = new byte[length];
        System.arraycopy(data, 0, newBytes, 0, length);
        CardCommand cmd = new CardCommand(this, page, newBytes);
        if (!runWithRetry(cmd)) {
          length = 0;
        }
      }
    }

    return length;
  }

  // returns the shared instance for the given directory, or null if the card does not respond
  public static synchronized KeycardStore getInstance(String segadatDirectoryPath) {
    KeycardStore result = null;
    // The first call builds the store for the current mode and keeps it only if initialize
    // succeeds. Mode 3 tries the alternate backend first, falls back to the default, and records
    // in backendType which one answered.
    if (instance == null) {
      try {
        if (mode == 0) {
          instance = new KeycardStore(new AlternateBackend(), segadatDirectoryPath);
          if (!instance.initialize()) {
            instance = null;
          }
        } else if (mode == 1) {
          instance = new KeycardStore(new DefaultBackend(), segadatDirectoryPath);
          if (!instance.initialize()) {
            instance = null;
          }
        } else if (mode == 3) {
          instance = new KeycardStore(new AlternateBackend(), segadatDirectoryPath);
          if (!instance.initialize()) {
            instance = null;
            instance = new KeycardStore(new DefaultBackend(), segadatDirectoryPath);
            if (!instance.initialize()) {
              instance = null;
            } else {
              instance.backendType = 1;
            }
          } else {
            instance.backendType = 0;
          }
        }
      } catch (Exception e) {
        // Any exception while building or probing, such as the NullPointerException for a null
        // path, leaves no instance, so the call returns null.
        instance = null;
      }
    } else {//instance not null
      synchronized (instance) {//the running command holds the instance lock
        if (mode == 3) {//auto mode
          // Later calls in auto mode probe the card again each time. If the current backend fails,
          // the other is tried in the new directory. If both fail, the previous backend, type and
          // directory are restored and null is returned, though the instance is kept.
          String savedPath = instance.directory;
          if (!instance.isSameDirectory(segadatDirectoryPath)) {
            instance.setDirectory(segadatDirectoryPath);
          }
          if (!instance.initialize()) {//current backend does not respond, try the other one
            CardBackend oldBackend = instance.backend;
            int oldBackendType = instance.backendType;
            if (oldBackend instanceof AlternateBackend) {
              instance.backend = new DefaultBackend();
              instance.backendType = 1;
            } else {
              instance.backend = new AlternateBackend();
              instance.backendType = 0;
            }
            instance.setDirectory(segadatDirectoryPath);
            if (!instance.initialize()) {
              instance.backendType = oldBackendType;
              instance.backend = oldBackend;
              instance.setDirectory(savedPath);//restore
              return result;
            }
          }
        } else {//not auto mode
          // Other modes keep the backend. A new directory is adopted only if the card answers
          // there; otherwise the old directory is restored.
          if (!instance.isSameDirectory(segadatDirectoryPath)) {
            String savedPath = instance.directory;//directory does NOT match
            instance.setDirectory(segadatDirectoryPath);
            if (!instance.initialize()) {
              instance.setDirectory(savedPath);
              return result;
            }
          } else if (!instance.initialize()) {
            return result;
          }
        }
      }
    }
    if (instance != null) {
      result = instance;
    }

    return result;
  }

  /**
   * Maps a sequence number to a file path. 0 gives the command file. For 1..15, '#' becomes '0'
   * and '?' becomes the single hex digit; for 16..252, they take the two hex digits. For example,
   * 10 fills "0a" into the pattern and 200 fills "c8". Any other value leaves only the folder
   * path.
   */
  private String getPagePath(int sequence) {
    String filename = "";
    if (sequence == 0) {
      filename = directory + backend.getFolderName() + backend.getCommandFileName();
    } else {
      String path = "";
      if (sequence <= 15 && sequence != 0) {
        path = backend.getResponseFilePattern().replace('#', '0').replace('?', Integer.toHexString(sequence).charAt(0));
      } else if (sequence > 15 && sequence <= 252) {
        path = backend.getResponseFilePattern().replace('#', Integer.toHexString(sequence).charAt(0)).replace('?', Integer.toHexString(sequence).charAt(1));
      }
      filename = directory + backend.getFolderName() + path;
    }

    return filename;
  }

  /**
   * Sends an identification command, including the serial-check retries, and reports whether the
   * card answered.
   */
  private synchronized boolean initialize() {
    return runWithRetry(new CardCommand(this));
  }

  /**
   * Sequence numbers cycle through 1..252. A READ takes two: its own and the next, which names the
   * file holding the page data, so a READ never starts at 252.
   */
  private boolean executeCommand(CardCommand cmd) {
    boolean complete = false;
    // For example, a READ at 251 uses 251 and 252 and leaves the counter at 253, which the next
    // call wraps to 1.
    if (sequenceNumber > maxSequence || sequenceNumber <= 0 || (cmd.getType() == CardCommand.READ && sequenceNumber == maxSequence)) {
      sequenceNumber = 1;
    }
    cmd.setSequence(sequenceNumber);
    if (cmd.getType() == CardCommand.READ) {
      cmd.setIndex((sequenceNumber + 1));
      sequenceNumber += 2;
    } else {
      sequenceNumber++;
    }
    // Positions not set below keep random values.
    byte[] commandArray = generateRandomBlock();
    // calculation comes from three random bytes of the block and is masked to 0..127. Header bytes
    // are offset by it, and the reply is checked the same way using its own bytes 37, 59 and 95.
    int calculation = (byte) (commandArray[37] + commandArray[59] + commandArray[95]) & 127;
    commandArray[0] = (byte) (8 + calculation);
    commandArray[1] = (byte) (14 + calculation);
    commandArray[2] = (byte) (cmd.getType() + calculation);
    // Bytes 3, 4 and 6 are offset from byte 2 rather than from calculation; with calculation 5 and
    // a READ, byte 2 is 13 and byte 4 is the sequence plus 13.
    commandArray[3] = (byte) (4 + commandArray[2]);
    commandArray[4] = (byte) (cmd.getSequence() + commandArray[2]);
    commandArray[6] = (byte) (1 + commandArray[2]);
    // The user name is copied raw at offset 256, and the backend command bytes, each offset by
    // calculation, are copied from offset 100.
    byte[] userNameArray = backend.getUserName().getBytes();
    if (userNameArray != null) {
      System.arraycopy(userNameArray, 0, commandArray, 256, userNameArray.length);
    }
    byte[] commandBytes = backend.getCommandBytes();
    int commandBytesIndex = 0;
    if (commandBytes != null) {
      for (int i = 0; i < commandBytes.length; i++) {
        commandArray[100 + (commandBytesIndex++)] = (byte) (commandBytes[i] + calculation);
      }
    }
    switch (cmd.getType()) {
      case CardCommand.READ:
        // READ replaces byte 6 with the data-file index, offset like byte 4, and puts the page
        // number in byte 7.
        commandArray[6] = (byte) (cmd.getIndex() + commandArray[2]);
        commandArray[7] = (byte) cmd.getPage();
        break;
      case CardCommand.WRITE:
        commandArray[7] = (byte) cmd.getSector();
        break;
      case 12:
      case 13:
      case 14:
      case 15:
        if (cmd.isFinished()) {
          commandArray[5] = 0;
        } else {
          commandArray[5] = (byte) ((0xFF));
        }
        break;
      default:
        break;
    }
    // After the command is written, the reply is read from the file named by this command's
    // sequence. It is accepted only if its first three bytes match the expected offsets from its
    // own calculation.
    if (writeRaw(commandArray)) {
      String filePath = getPagePath(cmd.getSequence());
      byte[] rawData = readBlockFromFile(filePath);
      if (rawData != null) {
        int responseCalculation = (byte) (rawData[37] + rawData[59] + rawData[95]) & 127;
        if (rawData[0] == (byte) (24 + responseCalculation)
                && rawData[1] == (byte) (41 + responseCalculation)
                && rawData[2] == (byte) (87 + responseCalculation)) {
          NativeIOStream.write(generateRandomBlock(), filePath);//do not care about result of write operation
          // Status is byte 3 minus the reply's calculation. Only 0 makes the command complete; any
          // other value returns false with no result set.
          int status = rawData[3] - responseCalculation;
          if (status == 0) {
            switch (cmd.getType()) {
              case CardCommand.BALANCE:
                cmd.setBalance((rawData[4] - responseCalculation));
                break;
              case 5:
                if (rawData.length >= 240 && rawData.length >= 256 && rawData.length >= 294) {
                  byte[] portionOfCreditOrPin = new byte[48];
                  System.arraycopy(rawData, 224, portionOfCreditOrPin, 0, 32);
                  System.arraycopy(rawData, 278, portionOfCreditOrPin, 32, 16);
                  cmd.setResponse(portionOfCreditOrPin);
                } else {
                  throw new IndexOutOfBoundsException();
                }
                break;
              case CardCommand.READ:
                // READ data counts only when byte 273 is zero. The page then comes from a second
                // file named by the index, whose first 16 bytes are XORed with reply bytes
                // 278..293 before the 510-byte checksum is checked.
                if (rawData[273] == 0) {
                  byte[] dumpFileData = readBlockFromFile(getPagePath(cmd.getIndex()));
                  if (dumpFileData != null) {
                    for (int i = 0; i < 16; i++) {
                      dumpFileData[i] = (byte) (dumpFileData[i] ^ rawData[i + 278]);
                    }
                    if (verifyChecksum(dumpFileData)) {
                      // Drops the two checksum bytes, so every READ response is exactly 510 bytes,
                      // which readSlot relies on.
                      byte[] dataRemovedCheckSum = new byte[510];
                      System.arraycopy(dumpFileData, 0, dataRemovedCheckSum, 0, dataRemovedCheckSum.length);
                      cmd.setResponse(dataRemovedCheckSum);
                    } else {
                      return complete;
                    }
                  } else {
                    return complete;
                  }
                } else {
                  return complete;
                }
                break;
              case CardCommand.FORCE_ACCEPT:
                // The limit is byte 5 of the reply minus calculation, in the same way that the
                // balance uses byte 4.
                cmd.setLimit((rawData[5] - responseCalculation));
                break;
              case 10:
                byte[] responseTail = new byte[17];
                System.arraycopy(rawData, 240, responseTail, 0, responseTail.length);
                cmd.setResponse(responseTail);
                break;
              case CardCommand.WRITE:
                // After a zero status, WRITE sends a second block: the payload at the start of a
                // random 512-byte block, with a checksum in its last two bytes. The block is
                // written to the command file. Any failure here makes the command fail even though
                // the status was 0.
                byte[] data = cmd.getData();
                if (data != null && data.length <= 510) {
                  byte[] sourceArray = generateRandomBlock();
                  System.arraycopy(data, 0, sourceArray, 0, data.length);
                  if (!appendChecksum(sourceArray)) {
                    return complete;
                  }
                  if (!writeRaw(sourceArray)) {
                    return complete;
                  }
                } else {
                  return complete;
                }
                break;
              default:
                break;
            }
          }
          if (status == 0) {
            complete = true;
          }
        }
      }
    }

    return complete;
  }

  /**
   * Sums the first 510 bytes as unsigned values and stores the low 16 bits in the last two bytes,
   * high byte first; a sum of 0x1234 gives 0x12 then 0x34. Unless the block is exactly 512 bytes,
   * it returns false and changes nothing.
   */
  private boolean appendChecksum(byte[] block) {
    boolean failed = false;
    if (block != null && block.length == 512) {
      int sum = 0;
      for (int i = 0; i < block.length - 2; i++) {
        sum += (block[i] & (0xFF));
      }
      for (int i = 2; i > 0; i--) {
        block[512 - i] = (byte) (sum >> (i * 8 - 8));
      }
    } else {
      failed = true;
    }

    return !failed;
  }

  /**
   * Recomputes the sum the same way as appendChecksum and passes only if both trailing bytes
   * match; a null or non-512-byte block fails.
   */
  private boolean verifyChecksum(byte[] block) {
    boolean passed = true;
    if (block != null && block.length == 512) {
      int sum = 0;
      for (int i = 0; i < 510; i++) {
        sum += (block[i] & (0xFF));
      }
      for (int i = 2; i > 0; i--) {
        if (!(((byte) (sum >> (i * 8 - 8)) == block[512 - i]))) {
          passed = false;
        }
      }
    } else {
      passed = false;
    }

    return passed;
  }

  /**
   * Seeds Random with the current millisecond time, so two calls within the same millisecond
   * return identical blocks.
   */
  private static byte[] generateRandomBlock() {
    byte[] result = new byte[512];
    Random rand = new Random();
    rand.setSeed(System.currentTimeMillis());
    for (int i = 0; i < 512; i++) {
      result[i] = (byte) rand.nextInt();
    }

    return result;
  }

  /**
   * Any read that does not deliver exactly 512 bytes yields null, which callers treat as no reply.
   */
  private byte[] readBlockFromFile(String filePath) {
    byte[] result = new byte[512];
    int readLength = NativeIOStream.read(result, filePath);
    return readLength != 512 ? null : result;
  }

  /**
   * Appends a separator before comparing, so paths that differ only by a trailing separator match.
   */
  private boolean isSameDirectory(String segadatDirectoryPath) {
    String myDirectory = segadatDirectoryPath;
    if (!segadatDirectoryPath.endsWith(File.separator)) {
      myDirectory += File.separator;
    }
    return directory.compareTo(myDirectory) == 0;
  }

  /**
   * Also rebuilds filePath from the current backend, so after a backend change it must be called,
   * as getInstance does.
   */
  private void setDirectory(String segadatDirectoryPath) {
    directory = segadatDirectoryPath;
    if (!directory.endsWith(File.separator)) {
      directory += File.separator;
    }
    filePath = directory + backend.getFolderName() + backend.getCommandFileName();
  }

  /**
   * Returns the byte count written, capped at 510, or 0 on failure; null data throws
   * NullPointerException at data.length.
   */
  @Override
  public final synchronized int writeSlot(int slotNumber, byte[] data) {
    return writePage(slotNumber, data, data.length);
  }

  /**
   * The name is the bytes of slot 2 up to the first zero, at most 41. Invalid UTF-8 is replaced by
   * writing the backend default name, which is returned, or "" if that write fails. An unreadable
   * slot gives "".
   */
  @Override
  public final synchronized String getName() {
    String result = "";
    byte[] array = readSlot(2);
    if (array != null) {
      int nameLength = 0;
      for (int i = 0; i < 41 && array[i] != 0; i++) {
        nameLength++;
      }
      byte[] rawBytes = new byte[nameLength];
      System.arraycopy(array, 0, rawBytes, 0, nameLength);
      if (!Utf8Check.isValidUtf8(rawBytes)) {
        result = setName(backend.getDefaultName()) ? backend.getDefaultName() : "";
      } else {
        try {
          result = new String(rawBytes, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
          ex.printStackTrace();
        }
      }
    }

    return result;
  }

  /**
   * Stores the name in slot 2 as 41 zero-padded bytes, so at most 40 bytes of UTF-8 keep a
   * terminating zero for getName. Longer names are refused with false.
   */
  @Override
  public final synchronized boolean setName(String value) {
    boolean success = false;
    try {
      byte[] bytes = value.getBytes("UTF-8");
      if (bytes.length <= 40) {
        byte[] paddedBytes = new byte[41];
        System.arraycopy(bytes, 0, paddedBytes, 0, bytes.length);
        if (writeSlot(2, paddedBytes) == paddedBytes.length) {
          success = true;
        }
      }
    } catch (UnsupportedEncodingException ex) {
      ex.printStackTrace();
    }

    return success;
  }

  /**
   * Returns a new buffer only when the read filled all 510 bytes, otherwise null.
   */
  @Override
  public final synchronized byte[] readSlot(int slotNumber) {
    byte[] buffer = new byte[510];
    return readPage(slotNumber, buffer, buffer.length) != buffer.length ? null : buffer;
  }
}
