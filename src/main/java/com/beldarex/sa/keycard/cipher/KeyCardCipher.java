/*
 * Enciphers and deciphers a byte buffer in place, eight bytes at a time, using a ten-round Feistel
 * network over two 32-bit halves and a 7-byte key. encrypt and decrypt rebuild the subkeys for
 * every block from a 7-byte seed. The seed starts as the key and is then replaced, partway through
 * each block, by the key XORed with that block's intermediate halves. Each block's subkeys
 * therefore depend on the block before it, and blocks must be handled in order from the first one.
 * roundFunction is shared by both directions, and decrypt undoes encrypt by running the rounds
 * backwards with subtraction.
 */
package com.beldarex.sa.keycard.cipher;

public final class KeyCardCipher {

    /**
     * Substitution table indexed by one byte, 0..255, in both roundFunction and the subkey
     * schedule; its entries all fit in a byte.
     */
    private static final short[] sBox = new short[]{(short)249, (short)199, (short)68, (short)230, (short)61, (short)212, (short)41, (short)209, (short)197, (short)112, (short)113, (short)107, (short)100, (short)128, (short)115, (short)103, (short)90, (short)243, (short)225, (short)157, (short)90, (short)2, (short)16, (short)82, (short)188, (short)104, (short)170, (short)61, (short)167, (short)82, (short)34, (short)204, (short)191, (short)141, (short)78, (short)8, (short)63, (short)53, (short)230, (short)137, (short)128, (short)200, (short)211, (short)97, (short)249, (short)1, (short)219, (short)164, (short)205, (short)46, (short)84, (short)36, (short)114, (short)42, (short)159, (short)46, (short)131, (short)107, (short)210, (short)141, (short)206, (short)126, (short)230, (short)74, (short)62, (short)138, (short)51, (short)96, (short)103, (short)182, (short)74, (short)177, (short)134, (short)205, (short)222, (short)204, (short)235, (short)231, (short)156, (short)184, (short)172, (short)199, (short)102, (short)164, (short)181, (short)106, (short)145, (short)143, (short)135, (short)141, (short)215, (short)109, (short)33, (short)146, (short)86, (short)240, (short)83, (short)180, (short)196, (short)207, (short)76, (short)212, (short)229, (short)227, (short)47, (short)47, (short)197, (short)231, (short)163, (short)128, (short)65, (short)102, (short)193, (short)82, (short)66, (short)255, (short)243, (short)47, (short)201, (short)60, (short)141, (short)38, (short)211, (short)244, (short)41, (short)55, (short)99, (short)140, (short)138, (short)185, (short)219, (short)102, (short)43, (short)228, (short)75, (short)67, (short)123, (short)224, (short)157, (short)150, (short)158, (short)225, (short)6, (short)199, (short)205, (short)129, (short)194, (short)58, (short)33, (short)209, (short)77, (short)76, (short)17, (short)222, (short)240, (short)76, (short)195, (short)64, (short)172, (short)251, (short)123, (short)245, (short)116, (short)159, (short)117, (short)53, (short)120, (short)186, (short)65, (short)244, (short)97, (short)137, (short)118, (short)77, (short)162, (short)251, (short)155, (short)110, (short)244, (short)12, (short)199, (short)85, (short)240, (short)240, (short)224, (short)137, (short)148, (short)137, (short)160, (short)84, (short)38, (short)144, (short)198, (short)179, (short)164, (short)201, (short)255, (short)60, (short)195, (short)41, (short)230, (short)181, (short)80, (short)177, (short)210, (short)44, (short)186, (short)149, (short)234, (short)34, (short)241, (short)233, (short)75, (short)136, (short)117, (short)94, (short)6, (short)1, (short)185, (short)184, (short)31, (short)56, (short)3, (short)208, (short)46, (short)84, (short)25, (short)57, (short)59, (short)188, (short)89, (short)198, (short)16, (short)147, (short)102, (short)25, (short)191, (short)186, (short)43, (short)218, (short)211, (short)11, (short)237, (short)197, (short)152, (short)243, (short)156, (short)159, (short)59, (short)59, (short)22, (short)101, (short)105, (short)131, (short)235, (short)36};

    /**
     * Only valid when l already fits in 32 bits and 0 < nBits < 32; the mask then drops the bits
     * shifted past bit 31, e.g. 0x80000001 rotated by 9 gives 0x00000300.
     */
    private static long rotateLeft32(long l, int nBits) {
        return (l << nBits | l >> (32 - nBits)) & 0xFFFFFFFFL;
    }

    /**
     * Mixes a 32-bit half with a subkey and returns a 32-bit value: the sum's low byte goes
     * through sBox, each higher byte is XORed with a rotated variant of that substituted byte, and
     * the word is then XORed with two rotations of itself.
     */
    private static long roundFunction(long inputData, long roundKey) {
        short[] tempBytes = new short[4];
        long tempResult;
        // The sum may carry past bit 31, or be negative, but only the low 32 bits are read by the
        // byte extraction below, so no mask is needed here.
        tempResult = (inputData + roundKey);

        //  Rip four 8-bit values out of the result.
        tempBytes[3] = (short)((tempResult >> 24) & 0xff);
        tempBytes[3] = (short)(tempBytes[3] & 0xff);
        tempBytes[2] = (short)((tempResult >> 16) & 0xff);
        tempBytes[2] = (short)(tempBytes[2] & 0xff);
        tempBytes[1] = (short)((tempResult >> 8) & 0xff);
        tempBytes[1] = (short)(tempBytes[1] & 0xff);
        // Only the low byte is substituted; the three upper bytes keep their summed values until
        // the mixing step.
        tempBytes[0] = sBox[(int)(tempResult & 0xFF)];
        tempBytes[0] = (short)(tempBytes[0] & 0xff);
        // Each upper byte is mixed with the substituted low byte, which itself stays unchanged.
        short mixed = (short)(tempBytes[0] ^ 0x65);
        tempBytes[1] = (short)(tempBytes[1] ^ rotateLeft8(mixed, 1));
        mixed = (short)(tempBytes[0] ^ 0x2b);
        tempBytes[2] = (short)(tempBytes[2] ^ rotateLeft8(mixed, 5));
        mixed = (short)(tempBytes[0] ^ 0xc9);
        tempBytes[3] = (short)(tempBytes[3] ^ rotateLeft8(mixed, 2));
        // Shorts widen to int here, so a top byte of 128 or more makes the int sum negative and
        // the widened long sign-extended.
        tempResult = (tempBytes[3] << 24) + (tempBytes[2] << 16) + (tempBytes[1] << 8) + tempBytes[0];
        // Strips that sign extension, restoring an unsigned 32-bit word before rotateLeft32, which
        // needs its input within 32 bits.
        tempResult &= 0xFFFFFFFFL;
        tempResult ^= (rotateLeft32(tempResult, 9) ^ rotateLeft32(tempResult, 22));
        return tempResult;
    }

    /**
     * Rotates an 8-bit value held in a short; bi must be 0..255, otherwise the high bits leak into
     * the result. For example, 0x81 rotated by 1 gives 0x03.
     */
    private static short rotateLeft8(short bi, int shift) {
        return (short)((short)(bi << shift | bi >> (8 - shift)) & 0xff);
    }

    /**
     * Enciphers the first 512 bytes of outputData in place, as 64 eight-byte blocks; the array
     * must hold at least 512 bytes. Returns false and leaves the data untouched when the key is
     * not exactly 7 bytes.
     */
    public static boolean encrypt(byte[] aKey, byte[] outputData) {
        if (aKey.length != 7) {
            return false;
        }

        long left, right, t;

        // Subkeys for the current block; only the first key_rounds entries are rewritten per
        // block.
        long[] myK = new long[10];

        // Working copy of the key so that aKey itself is never modified while the seed evolves.
        final byte[] seed = new byte[7];
        System.arraycopy(aKey, 0, seed, 0, 7);
        // The first block derives ten distinct subkeys; later blocks derive two, which r %
        // key_rounds then alternates.
        int key_rounds = 10;

        int pos = 0;

        for (int i = 0; i < 512; i += 8) {
            // Each byte is sign-extended when shifted, and the masks keep only its 8 bits at their
            // position, giving an unsigned big-endian word.
            left = (outputData[pos + 0] << 24 & 0xFFFFFFFFL) +
                           (outputData[pos + 1] << 16 & 0xFFFFFFL) +
                           (outputData[pos + 2] << 8 & 0xFFFFL) +
                           (outputData[pos + 3] & 0xFFL);

            right = (outputData[pos + 4] << 24 & 0xFFFFFFFFL) +
                           (outputData[pos + 5] << 16 & 0xFFFFFFL) +
                           (outputData[pos + 6] << 8 & 0xFFFFL) +
                           (outputData[pos + 7] & 0xFFL);
            long pat1, pat2, pat3;

            // pat1 takes seed bytes 0..2 as a 24-bit value, and pat2 takes bytes 3..6 as a 32-bit
            // value.
            pat1 = (seed[0] << 16 & 0xFFFFFFL) + (seed[1] << 8 & 0xFFFFL);
            pat1 = pat1 + (seed[2] &   0xFF);
            pat2 = (seed[3] << 24 & 0xFFFFFFFFL) + (seed[4] << 16 & 0xFFFFFFL);
            pat2 = pat2 + (seed[5] << 8 & 0xFFFFL) + (seed[6] & 0xFFL);

            // Initialise subkeys
            for (int r =0; r < key_rounds; r++) {
                pat3 = (pat1 & 0xFFFFFF);
                // The index XORs the low byte with r < 10, so it stays within 0..255. The table
                // entry shifted by 4 is added to pat2 and masked to 32 bits.
                myK[r] = (sBox[(int)((pat3 & 0xFF) ^ r)] << 4) + pat2;
                myK[r] &= 0xffffffffL;
                // Both words are rotated together by 17 bits across their combined width, using
                // only the low 24 bits of pat1, so the next subkey draws on different seed bits.
                pat1 = (pat3 << 17 | (pat2 >> 15 & 0xFFFFFFFFL)) & 0xFFFFFFFFL;
                pat2 = (pat2 << 17 | (pat3 >>  7 & 0xFFFFFFFFL)) & 0xFFFFFFFFL;
            }

            for (int r = 0; r < 10; r++) {
                // Halves are never masked between rounds; every later use reads only their low 32
                // bits.
                t = left + roundFunction(right, myK[r % key_rounds]);
                // After round 4, the next block's seed becomes the key XORed with the low 24 bits
                // of the round's input right half and all 32 bits of its output t; decrypt
                // rebuilds the same values at r == 5.
                if (r == 4) {
                    seed[0] = (byte)((aKey[0] ^ (right >> 16)));
                    seed[1] = (byte)((aKey[1] ^ (right >> 8)));
                    seed[2] = (byte)((aKey[2] ^ right));
                    seed[3] = (byte)((aKey[3] ^ (t >> 24)));
                    seed[4] = (byte)((aKey[4] ^ (t >> 16)));
                    seed[5] = (byte)((aKey[5] ^ (t >> 8)));
                    seed[6] = (byte)((aKey[6] ^ t));
                }
                left = right;
                right = t;
            }
            // The halves are written swapped, right first, so that decrypt reads them back in the
            // order its reversed rounds expect.
            outputData[pos + 0] = (byte)((right >> 24) & 0xFF);
            outputData[pos + 1] = (byte)((right >> 16) & 0xFF);
            outputData[pos + 2] = (byte)((right >> 8) & 0xFF);
            outputData[pos + 3] = (byte)(right & 0xFF);
            outputData[pos + 4] = (byte)((left >> 24) & 0xFF);
            outputData[pos + 5] = (byte)((left >> 16) & 0xFF);
            outputData[pos + 6] = (byte)((left >> 8) & 0xFF);
            outputData[pos + 7] = (byte)(left & 0xFF);
            pos += 8;
            key_rounds = 2;
        }
        return true;
    }

    /**
     * Reverses encrypt in place over inputDataLen bytes. The length rounded up to a multiple of 8
     * must fit in outputData, and a length of 0 leaves the data unchanged and returns true.
     */
    public static boolean decrypt(byte[] aKey, byte[] outputData, int inputDataLen) {
        if (aKey.length != 7) {
            return false;
        }

        long left, right, t;

        long[] myK = new long[10];

        final byte[] seed = new byte[7];
        System.arraycopy(aKey, 0, seed, 0, 7);
        int key_rounds = 10;

        int pos = 0;

        // Blocks must be processed from the first one, because each block's seed comes from the
        // block before it, exactly as in encrypt.
        for (int i = 0; i < inputDataLen; i += 8) {
            left = (outputData[pos + 0] << 24 & 0xFFFFFFFFL) +
                           (outputData[pos + 1] << 16 & 0xFFFFFFL) +
                           (outputData[pos + 2] << 8 & 0xFFFFL) +
                           (outputData[pos + 3] & 0xFFL);

            right = (outputData[pos + 4] << 24 & 0xFFFFFFFFL) +
                           (outputData[pos + 5] << 16 & 0xFFFFFFL) +
                           (outputData[pos + 6] << 8 & 0xFFFFL) +
                           (outputData[pos + 7] & 0xFFL);
            long pat1, pat2, pat3;

            pat1 = (seed[0] << 16 & 0xFFFFFFL) + (seed[1] << 8 & 0xFFFFL);
            pat1 = pat1 + (seed[2] & 0xFF);
            pat2 = (seed[3] << 24 & 0xFFFFFFFFL) + (seed[4] << 16 & 0xFFFFFFL);
            pat2 = pat2 + (seed[5] << 8 & 0xFFFFL) + (seed[6] & 0xFFL);

            for (int r =0; r < key_rounds; r++) {
                pat3 = (pat1 & 0xFFFFFF);
                myK[r] = (sBox[(int)((pat3 & 0xFF) ^ r)] << 4) + pat2;
                myK[r] &= 0xffffffffL;
                pat1 = (pat3 << 17 | (pat2 >> 15 & 0xFFFFFFFFL)) & 0xFFFFFFFFL;
                pat2 = (pat2 << 17 | (pat3 >>  7 & 0xFFFFFFFFL)) & 0xFFFFFFFFL;
            }

            // Rounds run from 9 down to 0 with the same subkey indices as encrypt. Each round
            // recovers the earlier half as left minus the round function of right.
            for (int r = 9; r >= 0; r--) {
                t = left - roundFunction(right, myK[r % key_rounds]);
                // At r == 5, t is the recovered right half that entered encrypt's round 4, and
                // right is that round's output, so this reproduces encrypt's seed update bit for
                // bit.
                if (r == 5) {
                    seed[0] = (byte)((aKey[0] ^ (t >> 16)));
                    seed[1] = (byte)((aKey[1] ^ (t >> 8)));
                    seed[2] = (byte)((aKey[2] ^ t));
                    seed[3] = (byte)((aKey[3] ^ (right >> 24)));
                    seed[4] = (byte)((aKey[4] ^ (right >> 16)));
                    seed[5] = (byte)((aKey[5] ^ (right >> 8)));
                    seed[6] = (byte)((aKey[6] ^ right));
                }
                left = right;
                right = t;
            }
            // Values may be negative after subtraction, but the byte extraction keeps only the low
            // 32 bits, which are correct modulo 2^32.
            outputData[pos + 0] = (byte)((right >> 24) & 0xFF);
            outputData[pos + 1] = (byte)((right >> 16) & 0xFF);
            outputData[pos + 2] = (byte)((right >> 8) & 0xFF);
            outputData[pos + 3] = (byte)(right & 0xFF);
            outputData[pos + 4] = (byte)((left >> 24) & 0xFF);
            outputData[pos + 5] = (byte)((left >> 16) & 0xFF);
            outputData[pos + 6] = (byte)((left >> 8) & 0xFF);
            outputData[pos + 7] = (byte)(left & 0xFF);
            pos += 8;
            // Matches encrypt's switch to two subkeys after the first block, so both sides derive
            // the same subkeys.
            key_rounds = 2;
        }
        return true;
    }
}
