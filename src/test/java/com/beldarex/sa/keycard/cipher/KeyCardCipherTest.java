/*
 * Checks KeyCardCipher directly, with a fixed random seed so the nonce and data repeat on every
 * run. A frame encrypted in place must read back unchanged only under its own nonce.
 */
package com.beldarex.sa.keycard.cipher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.Random;

/** The nonce-hiding of FileKeyCard's frames, which the stand-in card shares and so cannot check. */
public class KeyCardCipherTest {
    @Test
    public void frameComesBackOnlyWithItsNonce() {
        Random random = new Random(7);
        byte[] nonce = new byte[7], plain = new byte[512];
        random.nextBytes(nonce);
        random.nextBytes(plain);
        byte[] frame = plain.clone();
        assertTrue(KeyCardCipher.encrypt(nonce, frame));
        assertFalse(Arrays.equals(plain, frame));
        byte[] other = frame.clone();
        nonce[6] ^= 1;
        // decrypt still returns true when one nonce bit is wrong, so its result cannot show a
        // nonce mismatch; only the bytes can, checked below.
        assertTrue(KeyCardCipher.decrypt(nonce, other, 512));
        // an answer left from an earlier frame must not pass the magic check of the next one
        assertFalse(Arrays.equals(Arrays.copyOf(plain, 8), Arrays.copyOf(other, 8)));
        nonce[6] ^= 1;
        // With the bit flipped back, decrypting the original frame must restore every byte.
        assertTrue(KeyCardCipher.decrypt(nonce, frame, 512));
        assertArrayEquals(plain, frame);
    }
}
