/*
 * Checks the cipher layer and GSiSafeService beneath the activities. It covers a known DES key and
 * block, the .gsf size as header plus name plus padded data, whole-block data that must not lose
 * bytes, and the service's negative codes for an unverified PIN, another card, no card and cut
 * files.
 */
package com.beldarex.gsisafe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.beldarex.gsisafe.security.android.GSiSafeService;
import com.beldarex.sa.cipher.CipherException;
import com.beldarex.sa.cipher.Encryptor;
import com.beldarex.sa.crypto.CipherFactory;
import com.beldarex.sa.keycard.incomm.commandio.android.IOStream.StandInCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.util.Arrays;

/** The rules beneath encrypt and decrypt: DES on Bouncy Castle, the .gsf layout, the service's refusals. */
@RunWith(RobolectricTestRunner.class)
public class FileCipherRulesTest {
    @Test
    public void desFollowsTheStandardVectorBlockByBlock() throws Exception {
        byte[] key = hex("133457799BBCDFF1");
        byte[] plain = hex("0123456789ABCDEF0123456789ABCDEF");
        // A clone, because process writes its output over its input array.
        byte[] data = plain.clone();
        Encryptor encryptor = CipherFactory.newEncryptor(key);
        assertEquals(16, encryptor.process(data, 16, data));
        // Both 8-byte halves encrypt to the same block, so each block is processed on its own,
        // with no chaining.
        assertArrayEquals(hex("85E813540F0AB40585E813540F0AB405"), data);
        CipherFactory.newDecryptor(key).process(data, 16, data);
        assertArrayEquals(plain, data);
        try {
            // 12 bytes is not a whole number of 8-byte blocks.
            encryptor.process(data, 12, data);
            fail("a partial block was taken");
        } catch (CipherException expected) {
        }
        // Keys of 7 and 16 bytes are both refused with null; only the 8-byte key above is
        // accepted.
        assertNull(CipherFactory.newEncryptor(new byte[7]));
        assertNull(CipherFactory.newDecryptor(new byte[16]));
    }

    /** Files longer than the service's 1024-byte buffer: padding only on the last block; a name of over 127 bytes. */
    @Test
    public void sizesAndPaddingHoldAcrossBuffers() throws Exception {
        TestHost.start(StandInCard.TYPE_GSI);
        String dir = TestHost.sdCard().getPath() + "/";
        for (int size : new int[] {2048, 1027}) {
            // For 1027, the name is "long" repeated 32 times plus ".bin", which is 132 characters.
            File source = FileJobsTest.write(new File(dir + (size == 1027 ? "long".repeat(32) : "big" + size) + ".bin"), size);
            FileJobsTest.encrypt(source, dir);
            String gsf = source.getPath() + ".gsf";
            long length = new File(gsf).length();
            // For 1027 bytes, (1027 + 7) / 8 * 8 = 1032, so 39 + 132 + 1032 = 1203; for 2048
            // bytes, 39 + 11 + 2048 = 2098.
            assertEquals(39 + source.getName().length() + (size + 7) / 8 * 8, length);
            // getEncryptedFileSize predicts the .gsf length from the source alone.
            assertEquals(length, GSiSafeService.getEncryptedFileSize(source.getPath()));
            assertEquals(size, GSiSafeService.getDecryptedFileSize(gsf));
            assertEquals(source.getName(), GSiSafeService.readHeaderString(gsf));
            File back = new File(dir, "back");
            assertEquals(0, TestHost.service.decryptData(gsf, back.getPath()));
            assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(back.toPath()));
        }
    }

    /** A whole-block file carries no pad block: bytes that look like padding stay. */
    @Test
    public void wholeBlockFilesEndingInPaddingLikeBytesRoundTrip() throws Exception {
        TestHost.start(StandInCard.TYPE_GSI);
        String dir = TestHost.sdCard().getPath() + "/";
        File back = new File(dir, "back");
        for (int pad = 1; pad <= 8; pad++) {
            // pad 1 uses 1024 bytes, a full service buffer; the others use 16 to 64 bytes, always
            // a multiple of 8.
            byte[] data = new byte[pad == 1 ? 1024 : 8 * pad];
            Arrays.fill(data, (byte) pad);
            File source = new File(dir + "block" + pad);
            Files.write(source.toPath(), data);
            FileJobsTest.encrypt(source, dir);
            assertEquals(0, TestHost.service.decryptData(source.getPath() + ".gsf", back.getPath()));
            assertArrayEquals(data, Files.readAllBytes(back.toPath()));
        }
    }

    @Test
    public void serviceRefusesUnverifiedPinOtherCardsAndCutFiles() throws Exception {
        TestHost.start(StandInCard.TYPE_GSI);
        GSiSafeService service = TestHost.service;
        String dir = TestHost.sdCard().getPath() + "/";
        File source = FileJobsTest.write(new File(dir + "a.txt"), 20);
        File out = new File(dir, "out");
        service.setKeycard(dir);
        // -7: encryption is refused because no PIN was verified after setKeycard.
        assertEquals(-7, service.encryptData(source.getPath(), dir + "a.txt.gsf"));
        FileJobsTest.encrypt(source, dir);
        // 0 from checkFileId: the file matches the card in the slot.
        assertEquals(0, service.checkFileId(dir + "a.txt.gsf"));

        byte[] gsf = Files.readAllBytes(new File(dir, "a.txt.gsf").toPath());
        File cut = new File(dir, "cut.gsf");
        // The 68-byte file (39 + 5 + 24) is cut to 65 bytes, and decryption returns -1.
        Files.write(cut.toPath(), Arrays.copyOf(gsf, gsf.length - 3));
        assertEquals(-1, service.decryptData(cut.getPath(), out.getPath()));
        // 20 bytes is shorter than the 39-byte fixed part, so every header read fails.
        Files.write(cut.toPath(), Arrays.copyOf(gsf, 20));
        assertEquals(-1, service.checkFileId(cut.getPath()));
        assertEquals(-1, GSiSafeService.getDecryptedFileSize(cut.getPath()));
        assertNull(GSiSafeService.readHeaderString(cut.getPath()));
        // Recognition still succeeds on these 20 bytes, so it reads only the leading bytes; the
        // plain source is rejected.
        assertTrue(GSiSafeService.isGSISafeEncryptedFile(cut.getPath()));
        assertFalse(GSiSafeService.isGSISafeEncryptedFile(source.getPath()));

        // A new card in the same folder: the earlier file no longer matches (-5), and decryption
        // creates no output.
        StandInCard.create(dir, StandInCard.TYPE_GSI, TestHost.PIN, TestHost.PUK);
        assertEquals(-5, service.checkFileId(dir + "a.txt.gsf"));
        assertEquals(-5, service.decryptData(dir + "a.txt.gsf", out.getPath()));
        assertFalse(out.exists());

        service.setKeycard(dir + "nocard"); // the card taken out
        // Both calls return -3 once the keycard folder holds no card.
        assertEquals(-3, service.encryptData(source.getPath(), dir + "b.gsf"));
        assertEquals(-3, service.checkFileId(dir + "a.txt.gsf"));
    }

    private static byte[] hex(String digits) {
        // The "10" prefix keeps leading zero digits and makes the top byte positive, so no sign
        // byte is added; for example "0123" gives {0x10, 0x01, 0x23}, and dropping the first byte
        // leaves {0x01, 0x23}.
        byte[] bytes = new BigInteger("10" + digits, 16).toByteArray();
        return Arrays.copyOfRange(bytes, 1, bytes.length);
    }
}
