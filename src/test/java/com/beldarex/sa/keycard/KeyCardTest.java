/*
 * Checks KeyCardFactory.open on cards that StandInCard writes into fresh temporary folders.
 * insert() clears both card singletons first, so each open starts with no cached card.
 * checkSlotsAndNames runs the same slot and name checks on both card types, which differ only in
 * the slot size they report. The other tests cover probing a folder that holds no card and a long
 * run of InComm reads.
 */
package com.beldarex.sa.keycard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.beldarex.sa.keycard.cipher.FileKeyCard;
import com.beldarex.sa.keycard.incomm.KeycardStore;
import com.beldarex.sa.keycard.incomm.commandio.android.IOStream.StandInCard;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;

/** Both card types through KeyCardFactory.open: slots and names as GSiSafeService uses them. */
@RunWith(RobolectricTestRunner.class)
public class KeyCardTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A card in a new folder, opened as by a new app process (no card singleton yet). */
    private KeyCard insert(int type) throws Exception {
        // These are the same two fields that TestHost.freshProcess clears.
        for (Class<?> c : new Class<?>[] {FileKeyCard.class, KeycardStore.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Every call makes a new folder, so the two cards in probeWithoutCardKeepsOpenCard never
        // share one.
        String dir = tmp.newFolder().getPath();
        StandInCard.create(dir, type, "1234", "87654321");
        return KeyCardFactory.open(dir);
    }

    @Test
    public void gsiCardKeepsSlotsAndNames() throws Exception {
        KeyCard card = insert(StandInCard.TYPE_GSI);
        assertTrue(card instanceof FileKeyCard);
        // A GSi card reports 504 bytes per slot, the data part of one frame; an InComm card
        // reports the full 510 bytes (below).
        checkSlotsAndNames(card, 504);
    }

    @Test
    public void inCommCardKeepsSlotsAndNames() throws Exception {
        KeyCard card = insert(StandInCard.TYPE_INCOMM);
        assertTrue(card instanceof KeycardStore);
        checkSlotsAndNames(card, 510);
    }

    private void checkSlotsAndNames(KeyCard card, int slotSize) throws Exception {
        byte[] counters = card.readSlot(1);
        assertEquals(slotSize, counters.length);
        // The PIN "1234" is padded to 8 bytes with 0xFF, which reads as -1 in a signed byte, and
        // the PUK starts at byte 8.
        assertArrayEquals(new byte[] {'1', '2', '3', '4', -1, -1, -1, -1, '8', '7'}, Arrays.copyOf(counters, 10));
        byte[] flags = card.readSlot(3);
        // Byte 34 of slot 3 is the safe flag. writeSlot returns the slot size, and reading the
        // slot back must give the changed copy.
        flags[34] = 1;
        assertEquals(slotSize, card.writeSlot(3, flags));
        assertArrayEquals(flags, card.readSlot(3));
        assertEquals("GSi Card", card.getName());
        assertTrue(card.setName("금고 카드"));
        assertEquals("금고 카드", card.getName());
        // 41 characters are refused and 40 are accepted in full. For ASCII the character count and
        // the byte count agree, so the limit of 40 holds in either count.
        char[] long41 = new char[41];
        Arrays.fill(long41, 'x');
        assertFalse(card.setName(new String(long41)));
        assertTrue(card.setName(new String(long41, 0, 40)));
        assertEquals(new String(long41, 0, 40), card.getName());
        // a name that is no UTF-8 (a wrong byte; a cut sequence as long as its replacement) reads
        // back as the default name, which is written back
        for (byte[] bad : new byte[][] {{'a', (byte) 0xc3, '(', 0}, {(byte) 0xf0, (byte) 0x9f, (byte) 0x98, 0}}) {
            card.writeSlot(2, bad);
            assertEquals("GSi Card", card.getName());
        }
        // Nine bytes: the name plus its terminating zero. This shows the default name was stored
        // back, not only returned.
        assertArrayEquals("GSi Card\0".getBytes("UTF-8"), Arrays.copyOf(card.readSlot(2), 9));
    }

    /** The app probes every mount point: a folder without a card must leave the open card as it was. */
    @Test
    public void probeWithoutCardKeepsOpenCard() throws Exception {
        for (int type : new int[] {StandInCard.TYPE_INCOMM, StandInCard.TYPE_GSI}) {
            KeyCard card = insert(type);
            // Opening a folder with no card gives null, and the card opened before must still
            // answer.
            assertNull(KeyCardFactory.open(tmp.newFolder().getPath()));
            assertEquals("GSi Card", card.getName());
        }
    }

    /** Sequence numbers wrap after 252 (a READ takes two); the page-0 serial probe recovers. */
    @Test
    public void inCommReadsGoOnPastSequenceWrap() throws Exception {
        KeyCard card = insert(StandInCard.TYPE_INCOMM);
        // A READ uses two sequence numbers, so 140 reads use 280 of them, which is past the wrap
        // at 252.
        for (int i = 0; i < 140; i++)
            assertNotNull("read " + i, card.readSlot(0));
    }
}
