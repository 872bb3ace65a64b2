/*
 * Tests the PIN unlock screen that follows three wrong PINs. A right PUK with a valid new PIN
 * resets the card, and wrong PUKs count up with a note each until the tenth opens GSiSafePukLock.
 * A bad new PIN changes nothing. setUp reaches the unlock screen through the PIN query and builds
 * it from the intent the query started, so every test begins with the card's PIN count full.
 * submit fills the three fields and sends them by the button or by Enter.
 */
package com.beldarex.gsisafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.beldarex.gsisafe.security.CounterState;
import com.beldarex.sa.keycard.incomm.commandio.android.IOStream.StandInCard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The PIN unlock with the PUK after three wrong PINs, and the PUK lock after ten wrong PUKs. */
@RunWith(RobolectricTestRunner.class)
public class PinUnlockJobTest {
    /**
     * Entry i is the note after the (i+1)th wrong PUK. There are nine entries because the tenth
     * miss opens the PUK lock instead of a note.
     */
    private static final int[] PUK_MESSAGES = {R.string.TK_COMMON_ERRORSHOW_1TIMEPUKERROR_FMW,
            R.string.TK_COMMON_ERRORSHOW_2TIMEPUKERROR_FMW, R.string.TK_COMMON_ERRORSHOW_3TIMEPUKERROR_FMW,
            R.string.TK_COMMON_ERRORSHOW_4TIMEPUKERROR_FMW, R.string.TK_COMMON_ERRORSHOW_5TIMEPUKERROR_FMW,
            R.string.TK_COMMON_ERRORSHOW_6TIMEPUKERROR_FMW, R.string.TK_COMMON_ERRORSHOW_7TIMEPUKERROR_FMW,
            R.string.TK_COMMON_ERRORSHOW_8TIMEPUKERROR_FMW, R.string.TK_COMMON_ERRORSHOW_9TIMEPUKERROR_FMW};
    private GSiSafe app;
    private GSiSafePinUnlock unlock;

    /** Three wrong PINs on the PIN query send to the PIN unlock screen. */
    @Before
    public void setUp() throws Exception {
        app = TestHost.start(StandInCard.TYPE_GSI);
        app.connectService();
        idle();
        GSiSafePinQuery query = Robolectric.buildActivity(GSiSafePinQuery.class).setup().get();
        // The three misses are clicked without idling between them, and one idle() afterwards is
        // enough for the third miss to start the unlock screen.
        for (String pin : new String[] {"1111", "2222", "3333"}) {
            query.passwordEdit.setText(pin);
            query.loginButton.performClick();
        }
        idle();
        Intent next = shadowOf(query).getNextStartedActivity();
        unlock = Robolectric.buildActivity(GSiSafePinUnlock.class, next).setup().get();
    }

    @Test
    public void rightPukSetsNewPinAndClearsCounts() {
        // A wrong PUK comes first, so the right PUK afterwards must clear the PUK error count as
        // well as the PIN count.
        submit("87654320", "4321", "4321", false);
        assertEquals(1, TestHost.counters().getErrors());
        submit(TestHost.PUK, "4321", "4321", false);
        assertTrue(unlock.isFinishing());
        assertTrue(app.isPinVerified());
        CounterState counters = TestHost.counters();
        assertEquals(0, counters.getAttempts());
        assertEquals(0, counters.getErrors());
        // The new PIN is now the card's PIN: it checks as 0, and the old PIN gets -5.
        assertEquals(0, TestHost.service.checkPin("4321".getBytes()));
        assertEquals(-5, TestHost.service.checkPin(TestHost.PIN.getBytes()));
        assertEquals(2, app.getSafeState());
    }

    @Test
    public void wrongPuksShowMessagesThenTenthOpensPukLock() {
        for (int i = 0; i < 9; i++) {
            // PUKs 11110 to 11118 are sent, even rounds by Enter and odd rounds by the button.
            // Each adds one error and shows PUK_MESSAGES[i] with the attention detail while the
            // screen stays open.
            submit("1111" + i, "4321", "4321", i % 2 == 0);
            assertEquals(app.getString(PUK_MESSAGES[i]), unlock.pinErrorNote.getText().toString());
            assertEquals(app.getString(R.string.TK_COMMON_ERRORSHOW_PUKATTENTION_FMW), unlock.pinErrorDetail.getText().toString());
            assertEquals(i + 1, TestHost.counters().getErrors());
            assertFalse(unlock.isFinishing());
        }
        // The tenth miss fills the count. The unlock screen finishes and starts GSiSafePukLock,
        // the safe state drops to 0, and even the right PUK gets -4.
        submit("11119", "4321", "4321", false);
        assertTrue(unlock.isFinishing());
        Intent next = shadowOf(unlock).getNextStartedActivity();
        assertEquals(GSiSafePukLock.class.getName(), next.getComponent().getClassName());
        assertEquals(0, app.getSafeState());
        assertEquals(-4, app.checkPuk(TestHost.PUK));
        ActivityController<GSiSafePukLock> lock = Robolectric.buildActivity(GSiSafePukLock.class, next).setup();
        assertFalse(lock.get().isFinishing());
        // The PUK lock stays open after setup and finishes when Back is pressed.
        lock.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(lock.get().isFinishing());
    }

    @Test
    public void rightPukWithBadNewPinKeepsCardBlocked() {
        // The right PUK with a mismatched confirmation, then with a three-digit PIN, each gets its
        // own note. Neither changes the stored PIN, the attempt count of 3 or the safe state of 1.
        submit(TestHost.PUK, "4321", "4322", true);
        assertEquals(app.getString(R.string.TK_SAFE_NEWKEY_NOT_THESAME_PPI), unlock.pinErrorNote.getText().toString());
        submit(TestHost.PUK, "432", "432", false);
        assertEquals(app.getString(R.string.TK_SAFE_NEWKEY_SIZE_ERROR_PPI), unlock.pinErrorNote.getText().toString());
        assertFalse(unlock.isFinishing());
        assertEquals(3, TestHost.counters().getAttempts());
        // Only the first four bytes of the stored PIN are compared with TestHost.PIN.
        assertEquals(TestHost.PIN, new String(TestHost.counters().getPin(), 0, 4));
        assertEquals(1, app.getSafeState());
    }

    private void submit(String puk, String newPin, String confirm, boolean byEnter) {
        unlock.pukEdit.setText(puk);
        unlock.newPinEdit.setText(newPin);
        unlock.confirmPinEdit.setText(confirm);
        if (byEnter)
            unlock.confirmPinEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        else
            unlock.findViewById(R.id.Button_ok).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
