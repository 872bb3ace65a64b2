/*
 * Drives the PIN query screen on the card TestHost starts. Each test checks three things together:
 * the card's attempt and verify counts, the failure count and lockout deadline the screen keeps in
 * the GSiSafePref preferences, and what the screen shows. Each test builds GSiSafePinQuery with
 * Robolectric, types a PIN through login, and reads back TestHost.counters(), prefs() and the
 * screen's fields. Every step is followed by idle() so that work posted to the main looper has run
 * before anything is asserted. Lockout timers fire only when the looper clock is moved on with
 * idleFor.
 */
package com.beldarex.gsisafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.widget.TextView;

import com.beldarex.sa.keycard.incomm.commandio.android.IOStream.StandInCard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The PIN query, its counts on the card and in the preferences, its lockouts and notice. */
@RunWith(RobolectricTestRunner.class)
public class PinQueryJobTest {
    private GSiSafe app;

    @Before
    public void setUp() throws Exception {
        app = TestHost.start(StandInCard.TYPE_GSI);
        // The service is bound before every test, and idle() runs whatever the bind posted to the
        // main looper.
        app.connectService();
        idle();
    }

    @Test
    public void rightPinFromSelectorVerifiesOnCard() {
        ActivityController<GSiFunctionSelector> selector = Robolectric.buildActivity(GSiFunctionSelector.class).setup();
        idle();
        selector.pause().resume();
        // The selector's request for the PIN query is read back rather than launched, and the
        // query is built from that same intent so it sees the same extras.
        IntentForResult asked = shadowOf(selector.get()).getNextStartedActivityForResult();
        assertEquals(GSiSafePinQuery.class.getName(), asked.intent.getComponent().getClassName());
        GSiSafePinQuery query = Robolectric.buildActivity(GSiSafePinQuery.class, asked.intent).setup().get();
        // One wrong PIN, then the right one. The right PIN must finish the query and bring the
        // card's attempt count back to 0, and the verify count reads 1 after one miss and one
        // success.
        login(query, "1111", false);
        login(query, TestHost.PIN, false);
        assertTrue(query.isFinishing());
        assertTrue(app.isPinVerified());
        assertEquals(0, TestHost.counters().getAttempts());
        // The preference count is read with -1 as default, so a missing key fails the check
        // instead of passing as 0.
        assertEquals(0, prefs().getInt("GSiSafeErrCnt", -1));
        assertEquals(1, TestHost.counters().getVerifyCount());
        // A cancelled result handed to the selector while the PIN is verified must leave the
        // selector open.
        shadowOf(selector.get()).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        assertFalse(selector.get().isFinishing());
    }

    @Test
    public void wrongPinsShowMessagesThenThirdSendsToUnlock() {
        GSiSafePinQuery query = Robolectric.buildActivity(GSiSafePinQuery.class).setup().get();
        // The first miss goes in by Enter and the next two by the button, so both ways of
        // submitting are checked to count alike.
        login(query, "1111", true);
        assertEquals(text(R.string.TK_COMMON_ERRORSHOW_1TIMEPINERROR_FMW), query.pinErrorNote.getText().toString());
        assertEquals(text(R.string.TK_COMMON_ERRORSHOW_ATTENTION_FMW), query.pinErrorDetail.getText().toString());
        assertEquals(1, TestHost.counters().getAttempts());
        login(query, "2222", false);
        assertEquals(text(R.string.TK_COMMON_ERRORSHOW_2TIMEPINERROR_FMW), query.pinErrorNote.getText().toString());
        assertFalse(query.isFinishing());
        // The third miss fills the card's count of 3, so the query finishes and starts
        // GSiSafePinUnlock instead of showing a third note.
        login(query, "3333", false);
        assertEquals(3, TestHost.counters().getAttempts());
        assertTrue(query.isFinishing());
        assertEquals(GSiSafePinUnlock.class.getName(),
                shadowOf(query).getNextStartedActivity().getComponent().getClassName());
        assertFalse(app.isPinVerified());
    }

    @Test
    public void storedThirdAndFourthFailuresLockForOneAndFiveMinutes() {
        // Two stored failures make the next miss the third the screen counts, and the first that
        // locks. The card's own count starts from this test's misses, as the 2TIMEPINERROR note
        // after the second miss shows.
        prefs().edit().putInt("GSiSafeErrCnt", 2).commit();
        GSiSafePinQuery query = Robolectric.buildActivity(GSiSafePinQuery.class).setup().get();
        // Confirms the default-PIN notice the query shows when it opens in default-PIN mode.
        confirmLatestDialog();
        login(query, "1111", false);
        assertLockedFor(60000L);
        assertFalse(query.passwordEdit.isEnabled());
        assertFalse(query.loginButton.isEnabled());
        assertTrue(query.lockDialog.isShowing());
        String shown = query.pinErrorDetail.getText().toString();
        // The countdown may already have dropped a second when it is drawn, so 59 or 60 is
        // accepted.
        assertTrue(shown, shown.equals(query.getString(R.string.TK_SAFE_WAIT, 59)) || shown.equals(query.getString(R.string.TK_SAFE_WAIT, 60)));
        assertEquals(shown, ((TextView) query.lockDialog.findViewById(R.id.dMessage)).getText().toString());
        Spanned message = (Spanned) ((TextView) query.lockDialog.findViewById(R.id.dMessage)).getText();
        ForegroundColorSpan red = message.getSpans(0, message.length(), ForegroundColorSpan.class)[0];
        // The red span must cover exactly the digits: for 60 seconds, removing every non-digit
        // leaves 60, which must be the span's text. This holds only if TK_SAFE_WAIT has no other
        // digits.
        assertEquals(shown.replaceAll("\\D", ""), message.subSequence(message.getSpanStart(red), message.getSpanEnd(red)).toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(query.passwordEdit.isEnabled());
        assertTrue(query.loginButton.isEnabled());
        // The fourth stored failure locks for five minutes. The note follows the card's count,
        // which is only at its second miss here.
        login(query, "2222", false);
        assertLockedFor(300000L);
        assertFalse(query.passwordEdit.isEnabled());
        assertEquals(text(R.string.TK_COMMON_ERRORSHOW_2TIMEPINERROR_FMW), query.pinErrorNote.getText().toString());
    }

    @Test
    public void returningDuringLockoutKeepsInputLockedForTheRest() {
        // Three stored failures make the next miss the fourth, and confirming the lock dialog that
        // follows finishes the query.
        prefs().edit().putInt("GSiSafeErrCnt", 3).commit();
        GSiSafePinQuery query = Robolectric.buildActivity(GSiSafePinQuery.class).setup().get();
        confirmLatestDialog();
        login(query, "1111", false);
        confirmLatestDialog();
        assertTrue(query.isFinishing());
        // The deadline is rewritten to 200 seconds ahead, so the new query must keep input off
        // through 199 seconds and enable it at 200. This shows it reads the stored deadline
        // instead of starting a full lock.
        prefs().edit().putLong("GSiSafeNextAvailable", System.currentTimeMillis() + 200000L).commit();
        GSiSafePinQuery again = Robolectric.buildActivity(GSiSafePinQuery.class).setup().get();
        assertFalse(again.passwordEdit.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(199));
        assertFalse(again.passwordEdit.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(again.passwordEdit.isEnabled());
    }

    @Test
    public void defaultPinNoticeOnlyInDefaultPinMode() {
        Robolectric.buildActivity(GSiSafePinQuery.class).setup();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals(text(R.string.TK_SAFE_DEFAULT_PASSWD),
                ((TextView) notice.findViewById(R.id.dMessage)).getText().toString());
        confirmLatestDialog();
        assertFalse(notice.isShowing());
        // Ending default-PIN mode writes mode 1 to the card. A new query then opens no dialog, so
        // the latest dialog is still the old notice, and its input is enabled at once.
        app.endDefaultPinMode();
        assertEquals(1, TestHost.counters().getMode());
        GSiSafePinQuery query = Robolectric.buildActivity(GSiSafePinQuery.class).setup().get();
        assertSame(notice, ShadowDialog.getLatestDialog());
        assertTrue(query.passwordEdit.isEnabled());
    }

    private static void login(GSiSafePinQuery query, String pin, boolean byEnter) {
        query.passwordEdit.setText(pin);
        if (byEnter)
            query.passwordEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        else
            query.loginButton.performClick();
        idle();
    }

    private void assertLockedFor(long millis) {
        // The deadline is stored in epoch ms. The window (millis - 1000, millis] allows up to a
        // second to pass since it was stored: a 60000 lock checked 300 ms later leaves 59700 and
        // passes.
        long left = prefs().getLong("GSiSafeNextAvailable", 0) - System.currentTimeMillis();
        assertTrue(left + " ms", left <= millis && left > millis - 1000L);
    }

    private static void confirmLatestDialog() {
        // Serves both the default-PIN notice and the lock dialog, which share the dConfirm id.
        ShadowDialog.getLatestDialog().findViewById(R.id.dConfirm).performClick();
        idle();
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("GSiSafePref", Context.MODE_PRIVATE);
    }

    private String text(int id) {
        return app.getString(id);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
