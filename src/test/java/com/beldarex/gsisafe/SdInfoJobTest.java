/*
 * Tests the SD info screen: the card name, the total, used and free sizes, the volume bar, and
 * renaming the card through a dialog by its button or by Enter. Sizes come from ShadowStatFs stats
 * registered for the SD directory before the screen is built. Renames are checked by reopening the
 * card with KeyCardFactory, so they must reach the card and not only the label.
 */
package com.beldarex.gsisafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beldarex.sa.keycard.KeyCardFactory;
import com.beldarex.sa.keycard.incomm.commandio.android.IOStream.StandInCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

/** SD info: the card's name and sizes, and renaming the card. */
@RunWith(RobolectricTestRunner.class)
public class SdInfoJobTest {
    /** From the explorer's SD card button: 2560 blocks of 4 KB with 640 free. */
    private GSiSafeSDInfo openFromExplorer() throws Exception {
        GSiSafe app = TestHost.start(StandInCard.TYPE_GSI);
        // 2560 blocks of 4096 bytes make 10.00 MB in total. The 640 free blocks make 2.50 MB, and
        // the 1920 used blocks 7.50 MB.
        ShadowStatFs.registerStats(TestHost.sdCard(), 2560, 640, 640);
        Intent op = new Intent(app, GSiSafeMixedExplore.class).putExtra("KEY_OP", 0);
        GSiSafeMixedExplore explore = Robolectric.buildActivity(GSiSafeMixedExplore.class, op).setup().get();
        // The info screen is built from the intent the explorer's SD info button started.
        explore.findViewById(R.id.btn_sdinfo).performClick();
        Intent next = shadowOf(explore).getNextStartedActivity();
        return Robolectric.buildActivity(GSiSafeSDInfo.class, next).setup().get();
    }

    private static String text(GSiSafeSDInfo info, int id) {
        return ((TextView) info.findViewById(id)).getText().toString();
    }

    private static String cardName() {
        // Reopens the card each time, so the name comes from the card and not from the screen.
        return KeyCardFactory.open(TestHost.sdCard().getPath()).getName();
    }

    private static AlertDialog openRename(GSiSafeSDInfo info) {
        info.findViewById(R.id.btn_edit).performClick();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void showsCardAndRenamesItThroughTheDialog() throws Exception {
        GSiSafeSDInfo info = openFromExplorer();
        assertEquals("GSi Card", text(info, R.id.nameValue));
        assertEquals(info.getString(R.string.TK_COMMON_SDINFO_SDNAME_FWM), text(info, R.id.nameLabel));
        assertEquals("10.00 MB", text(info, R.id.totalValue));
        assertEquals("7.50 MB", text(info, R.id.usedValue));
        assertEquals("2.50 MB", text(info, R.id.freeValue));
        ProgressBar bar = info.findViewById(R.id.volumeBar);
        // The bar counts whole MB: its max is 10, and 7.50 MB used shows as 7.
        assertEquals(10, bar.getMax());
        assertEquals(7, bar.getProgress());

        AlertDialog dialog = openRename(info);
        EditText edit = dialog.findViewById(R.id.edit);
        // The rename field starts with the current name.
        assertEquals("GSi Card", edit.getText().toString());
        edit.setText("Travel");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Travel", cardName());
        assertEquals("Travel", text(info, R.id.nameValue));
    }

    @Test
    public void enterRenamesOnlyWithANonEmptyName() throws Exception {
        GSiSafeSDInfo info = openFromExplorer();
        KeyEvent enter = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
        AlertDialog dialog = openRename(info);
        // Enter on an empty name is still consumed, since dispatchKeyEvent returns true, but the
        // dialog stays open and the card keeps its name.
        info.nameEdit.setText("");
        assertTrue(info.nameEdit.dispatchKeyEvent(enter));
        assertTrue(dialog.isShowing());
        assertEquals("GSi Card", cardName());

        info.nameEdit.setText("Holiday");
        // A non-empty name sent by Enter closes the dialog and renames the card and the label
        // without any looper idle.
        assertTrue(info.nameEdit.dispatchKeyEvent(enter));
        assertFalse(dialog.isShowing());
        assertEquals("Holiday", cardName());
        assertEquals("Holiday", text(info, R.id.nameValue));
    }

    /** No card: no rename, the not-a-key-card label, the sizes of external storage. */
    @Test
    public void withoutCardOffersNoRename() throws Exception {
        TestHost.freshProcess();
        // Without a card from TestHost.start: 256 blocks with none free give 1.00 MB used, the
        // rename button is gone, and the name is empty.
        ShadowStatFs.registerStats(TestHost.sdCard(), 256, 0, 0);
        GSiSafeSDInfo info = Robolectric.buildActivity(GSiSafeSDInfo.class).setup().get();
        assertEquals(View.GONE, info.findViewById(R.id.btn_edit).getVisibility());
        assertEquals(info.getString(R.string.TK_COMMON_SDINFO_NOTGSISDCARD_FMW), text(info, R.id.nameLabel));
        assertEquals("", text(info, R.id.nameValue));
        assertEquals("1.00 MB", text(info, R.id.usedValue));
    }
}
