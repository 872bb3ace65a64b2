/*
 * Tests the PIN and PUK rules in GSiSafeService and GSiSafe without the PIN screens. It covers the
 * return codes for wrong, blocked and over-long codes, where the counts lie on the card, how the
 * app's safe state follows them, and when a decryption asks for a PIN change. setUp points the
 * service at the card TestHost made in its SD directory. Tests that read through the app call
 * connect() first.
 */
package com.beldarex.gsisafe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.beldarex.gsisafe.security.android.GSiSafeService;
import com.beldarex.sa.keycard.KeyCardFactory;
import com.beldarex.sa.keycard.incomm.commandio.android.IOStream.StandInCard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** The rules beneath the PIN screens: the card's counters, the safe state and the PIN-change request. */
@RunWith(RobolectricTestRunner.class)
public class PinRulesTest {
    private GSiSafe app;
    private GSiSafeService service;

    @Before
    public void setUp() throws Exception {
        app = TestHost.start(StandInCard.TYPE_GSI);
        service = TestHost.service;
        // Every service call below acts on the card file at this path.
        service.setKeycard(TestHost.sdCard().getPath());
    }

    @Test
    public void countersLieInCardSlotAndReachTheApp() {
        // Three right PINs first. Then the wrong verify, changePin and checkPin each return -5 and
        // together fill the count of three misses, so the right PIN next gets -4.
        for (int i = 0; i < 3; i++)
            service.verifyPin(TestHost.PIN.getBytes());
        assertEquals(-5, service.verifyPin("1111".getBytes()));
        assertEquals(-5, service.changePin("1111".getBytes(), "5678".getBytes()));
        assertEquals(-5, service.checkPin("1111".getBytes()));
        assertEquals(-4, service.checkPin(TestHost.PIN.getBytes()));
        // A nine-digit PIN returns -2, not the blocked code.
        assertEquals(-2, service.verifyPin("123456789".getBytes()));
        // A wrong PUK still gets -5 while the PIN is blocked, and it raises the error count to 1.
        assertEquals(-5, service.checkPuk("11111111".getBytes()));
        assertTrue(service.setMode(1));
        byte[] expected = {'1', '2', '3', '4', -1, -1, -1, -1, '8', '7', '6', '5', '4', '3', '2', '1', 3, 1, 3, 1};
        // The counts and mode are checked where they lie: the first 20 bytes of card slot 1,
        // reopened through KeyCardFactory, must equal the expected array.
        assertArrayEquals(expected, Arrays.copyOf(KeyCardFactory.open(TestHost.sdCard().getPath()).readSlot(1), 20));
        // After connect() the app's attempt count, error count, status and default-PIN flag are
        // read and compared with what the service was made to do.
        connect();
        assertEquals(3, app.getAttemptCount());
        assertEquals(1, app.getErrorCount());
        assertEquals(3, app.getStatusCode());
        assertFalse(app.isDefaultPinMode());
    }

    @Test
    public void fullCountsBlockEvenTheRightCodes() {
        for (int i = 0; i < 3; i++)
            service.verifyPin("1111".getBytes());
        // With three misses stored, both the right PIN and a change made with it get -4, and the
        // count stays at 3 instead of growing.
        assertEquals(-4, service.verifyPin(TestHost.PIN.getBytes()));
        assertEquals(-4, service.changePin(TestHost.PIN.getBytes(), "5678".getBytes()));
        assertEquals(3, TestHost.counters().getAttempts());
        // Ten wrong PUKs fill the PUK count in the same way: the right PUK then gets -4 and the
        // error count stops at 10.
        for (int i = 0; i < 10; i++)
            service.checkPuk("11111111".getBytes());
        assertEquals(-4, service.checkPuk(TestHost.PUK.getBytes()));
        assertEquals(10, TestHost.counters().getErrors());
    }

    @Test
    public void safeStateFollowsCardCounts() {
        // State 3 before connect(); a right PIN then gives 2, three misses give 1, and ten wrong
        // PUKs give 0.
        assertEquals(3, app.getSafeState());
        connect();
        assertTrue(app.checkPin(TestHost.PIN));
        assertEquals(2, app.getSafeState());
        for (int i = 0; i < 3; i++)
            app.checkPin("1111");
        assertEquals(1, app.getSafeState());
        for (int i = 0; i < 10; i++)
            app.checkPuk("11111111");
        assertEquals(0, app.getSafeState());
    }

    @Test
    public void nineteenthLoginSinceChangeAsksForPinChange() throws Exception {
        // One encrypted file in the GSiSafe folder gives the explorer, opened with KEY_OP 1, an
        // item to check and decrypt.
        File folder = new File(TestHost.sdCard(), "GSiSafe");
        folder.mkdirs();
        new FileOutputStream(new File(folder, "a.txt.gsf")).close();
        GSiSafeMixedExplore explore = Robolectric.buildActivity(GSiSafeMixedExplore.class, new Intent().putExtra("KEY_OP", 1)).setup().get();
        idle();
        explore.getListView().setItemChecked(0, true);
        // Each round records one right login on the card and presses decrypt. Only round i == 18,
        // the nineteenth login, must ask for GSiSafePinChange with MODE_KEY 1. Every other round
        // asks for a screen whose MODE_KEY is 0 or absent.
        for (int i = 0; i < 21; i++) {
            service.verifyPin(TestHost.PIN.getBytes());
            explore.findViewById(R.id.btn_dec).findViewById(R.id.Relative_Button).performClick();
            Intent asked = shadowOf(explore).getNextStartedActivityForResult().intent;
            boolean change = asked.getComponent().getClassName().equals(GSiSafePinChange.class.getName());
            assertEquals("login " + (i + 1), i == 18, change);
            assertEquals(change ? 1 : 0, asked.getIntExtra("MODE_KEY", 0));
        }
        // After 21 logins the status reads 1, and changing the PIN brings it to 0.
        assertEquals(1, app.getStatusCode());
        service.changePin(TestHost.PIN.getBytes(), "5678".getBytes());
        assertEquals(0, app.getStatusCode());
    }

    @Test
    public void findDigitRangeSpansTheWaitSeconds() {
        connect();
        GSiSafePinQuery query = Robolectric.buildActivity(GSiSafePinQuery.class).setup().get();
        String wait = query.getString(R.string.TK_SAFE_WAIT, 300);
        // The start must be where 300 begins, and the end must lie after it but before the text's
        // end, so the wait format has text after the number. Text with no digits gives -1.
        query.findDigitRange(wait);
        assertEquals(wait.indexOf("300"), query.digitStart);
        assertTrue(query.digitEnd > query.digitStart && query.digitEnd < wait.length());
        query.findDigitRange("no digits");
        assertEquals(-1, query.digitStart);
        GSiSafePinChange change = Robolectric.buildActivity(GSiSafePinChange.class, new Intent().putExtra("MODE_KEY", 0)).setup().get();
        // GSiSafePinChange runs its own search into firstDigitIndex and lastDigitIndex and must
        // find the same start.
        change.findDigitRange(wait);
        assertEquals(wait.indexOf("300"), change.firstDigitIndex);
        assertTrue(change.lastDigitIndex > change.firstDigitIndex && change.lastDigitIndex < wait.length());
    }

    private void connect() {
        app.connectService();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
