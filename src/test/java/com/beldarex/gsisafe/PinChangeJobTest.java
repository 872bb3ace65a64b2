package com.beldarex.gsisafe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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

import java.io.File;

/** The PIN change from the selector's set-key button and the explorer's change-PIN button. */
@RunWith(RobolectricTestRunner.class)
public class PinChangeJobTest {
    /**
     * setUp does not bind the service; pinChange does that for the tests that need it.
     */
    private GSiSafe app;

    @Before
    public void setUp() throws Exception {
        app = TestHost.start(StandInCard.TYPE_GSI);
    }

    @Test
    public void setKeyButtonChangesPinOnCard() {
        ActivityController<GSiFunctionSelector> selector = Robolectric.buildActivity(GSiFunctionSelector.class).setup();
        // The looper is idled so the selector's start-up work is done before the button is
        // pressed.
        idle();
        selector.get().findViewById(R.id.bt_setkey).performClick();
        IntentForResult asked = shadowOf(selector.get()).getNextStartedActivityForResult();
        assertEquals(GSiSafePinChange.class.getName(), asked.intent.getComponent().getClassName());
        GSiSafePinChange change = Robolectric.buildActivity(GSiSafePinChange.class, asked.intent).setup().get();
        assertEquals(app.getString(R.string.TK_SAFE_DEFAULT_PASSWD_BEFORE_CHANGEPIN), latestMessage());
        confirmLatestDialog();
        // There are two dialogs, one before and one after the change, and both must be confirmed;
        // the finish is checked after the second.
        submit(change, TestHost.PIN, "5678", "5678", false);
        assertEquals(app.getString(R.string.TK_SAFE_DEFAULT_PASSWD_AFTER_CHANGEPIN), latestMessage());
        confirmLatestDialog();
        assertTrue(change.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        assertPinOnCard("5678");
        assertEquals(1, TestHost.counters().getMode());
        // Handing the OK result back to the selector makes it finish as well.
        shadowOf(selector.get()).receiveResult(asked.intent, Activity.RESULT_OK, null);
        assertTrue(selector.get().isFinishing());
    }

    @Test
    public void explorerChangePinButtonChangesPinOnCard() {
        GSiSafeMixedExplore explore = explorer();
        explore.findViewById(R.id.btn_changepin).performClick();
        Intent next = shadowOf(explore).getNextStartedActivity();
        assertEquals(GSiSafePinChange.class.getName(), next.getComponent().getClassName());
        GSiSafePinChange change = Robolectric.buildActivity(GSiSafePinChange.class, next).setup().get();
        // This change is submitted with Enter on the confirm field; in this path no dialog is
        // closed before the fields are filled, only one after.
        submit(change, TestHost.PIN, "24680", "24680", true);
        confirmLatestDialog();
        assertTrue(change.isFinishing());
        assertPinOnCard("24680");
    }

    @Test
    public void pinButtonsFollowSafeState() {
        GSiSafeMixedExplore explore = explorer();
        // The card is read as ready first, as the other tests do before a PIN check.
        app.isCardReady();
        for (int i = 0; i < 3; i++)
            app.checkPin("0000");
        // After three wrong PINs, the change-PIN button leads to GSiSafePinUnlock instead of the
        // PIN change.
        explore.findViewById(R.id.btn_changepin).performClick();
        assertEquals(GSiSafePinUnlock.class.getName(), shadowOf(explore).getNextStartedActivity().getComponent().getClassName());
        for (int i = 0; i < 10; i++)
            app.checkPuk("00000000");
        // Ten wrong PUKs on top of that make the set-key button lead to GSiSafePukLock; a new
        // selector is built after the failures.
        GSiFunctionSelector selector = Robolectric.buildActivity(GSiFunctionSelector.class).setup().get();
        selector.findViewById(R.id.bt_setkey).performClick();
        assertEquals(GSiSafePukLock.class.getName(),
                shadowOf(selector).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void mismatchAndShortNewPinShowDialogsAndKeepPin() {
        GSiSafePinChange change = pinChange();
        // A snapshot of the card counters. Both refusals below must leave them unchanged byte for
        // byte, so neither may reach the card.
        byte[] before = TestHost.counters().toBytes();
        submit(change, TestHost.PIN, "5678", "5679", false);
        // A mismatch sets the inline error text and shows the same text in a dialog.
        assertEquals(app.getString(R.string.TK_SAFE_NEWKEY_NOT_THESAME_PPI), change.errorText.getText().toString());
        assertEquals(app.getString(R.string.TK_SAFE_NEWKEY_NOT_THESAME_PPI), latestMessage());
        confirmLatestDialog();
        // A three-digit new PIN is refused for its size.
        submit(change, TestHost.PIN, "567", "567", false);
        assertEquals(app.getString(R.string.TK_SAFE_NEWKEY_SIZE_ERROR_PPI), change.errorText.getText().toString());
        assertEquals(app.getString(R.string.TK_SAFE_NEWKEY_SIZE_ERROR_PPI), latestMessage());
        confirmLatestDialog();
        assertFalse(change.isFinishing());
        assertArrayEquals(before, TestHost.counters().toBytes());
        assertPinOnCard(TestHost.PIN);
    }

    @Test
    public void wrongOldPinCountsOnCardAndThirdStoredFailureLocks() {
        // One failure is already stored in preferences, so the two wrong PINs below make the third
        // stored failure, while the card's own count only goes from 1 to 2.
        app.getSharedPreferences("GSiSafePref", 0).edit().putInt("GSiSafeErrCnt", 1).commit();
        GSiSafePinChange change = pinChange();
        submit(change, "1111", "5678", "5678", false);
        assertEquals(1, TestHost.counters().getAttempts());
        assertTrue(change.oldPinEdit.isEnabled());
        submit(change, "2222", "5678", "5678", false);
        assertEquals(2, TestHost.counters().getAttempts());
        assertPinOnCard(TestHost.PIN);
        // After the second wrong PIN the fields are disabled and a wait dialog shows; the PIN on
        // the card is unchanged.
        assertFalse(change.confirmButton.isEnabled());
        assertFalse(change.oldPinEdit.isEnabled());
        assertTrue(change.dialog.isShowing());
        // After one second of clock time the message shows 58 or 59, and the test accepts either
        // value.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        String shown = ((TextView) change.dialog.findViewById(R.id.dMessage)).getText().toString();
        assertTrue(shown, shown.equals(change.getString(R.string.TK_SAFE_WAIT, 58)) || shown.equals(change.getString(R.string.TK_SAFE_WAIT, 59)));
        Spanned message = (Spanned) ((TextView) change.dialog.findViewById(R.id.dMessage)).getText();
        ForegroundColorSpan red = message.getSpans(0, message.length(), ForegroundColorSpan.class)[0];
        // The red span must cover exactly the digits in the message, so a message showing 58 gives
        // the span text 58.
        assertEquals(shown.replaceAll("\\D", ""), message.subSequence(message.getSpanStart(red), message.getSpanEnd(red)).toString());
        // Confirming the wait dialog finishes the screen with RESULT_CANCELED.
        change.dialog.findViewById(R.id.dConfirm).performClick();
        assertTrue(change.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(change).getResultCode());
    }

    private GSiSafePinChange pinChange() {
        app.connectService();
        idle();
        // MODE_KEY 0 is the only extra passed. The dialog shown on opening is confirmed, so each
        // test starts at the fields.
        GSiSafePinChange change = Robolectric.buildActivity(GSiSafePinChange.class, new Intent().putExtra("MODE_KEY", 0)).setup().get();
        confirmLatestDialog();
        return change;
    }

    private GSiSafeMixedExplore explorer() {
        // The GSiSafe folder is made on the sd card before the explorer opens.
        new File(TestHost.sdCard(), "GSiSafe").mkdirs();
        GSiSafeMixedExplore explore = Robolectric.buildActivity(GSiSafeMixedExplore.class, new Intent().putExtra("KEY_OP", 1)).setup().get();
        idle();
        return explore;
    }

    private static void submit(GSiSafePinChange change, String oldPin, String newPin, String confirm, boolean byEnter) {
        change.oldPinEdit.setText(oldPin);
        change.newPinEdit.setText(newPin);
        change.confirmPinEdit.setText(confirm);
        // With byEnter, a key-down Enter event is sent to the confirm field; otherwise the confirm
        // button is clicked.
        if (byEnter)
            change.confirmPinEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        else
            change.confirmButton.performClick();
        // Idling runs the work posted by the press, so the card and dialogs are settled when the
        // caller checks them.
        idle();
    }

    /** The card answers the PIN it holds and refuses the first PIN unless that is the one. */
    private static void assertPinOnCard(String pin) {
        assertEquals(0, TestHost.service.checkPin(pin.getBytes()));
        // For example, after a change to 5678 the new PIN must give 0 and TestHost.PIN must give
        // -5; with no change, both checks give 0.
        assertEquals(pin.equals(TestHost.PIN) ? 0 : -5, TestHost.service.checkPin(TestHost.PIN.getBytes()));
    }

    private static String latestMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails if the latest dialog is already closed, so a stale message is never read.
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.dMessage)).getText().toString();
    }

    private static void confirmLatestDialog() {
        // Clicks the confirm button in the app's own dialog, then idles so the click's effects
        // run.
        ShadowDialog.getLatestDialog().findViewById(R.id.dConfirm).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
