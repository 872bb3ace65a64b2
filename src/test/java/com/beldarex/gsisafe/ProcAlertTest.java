/*
 * Opens the post-run summary GSiSafeProcAlert with item, target and result extras and checks its
 * title and status color for an encryption. It then checks that the next button passes all three
 * extras to GSiSafeProcResult unchanged, finishes the summary, and leaves the app's file list
 * empty.
 */
package com.beldarex.gsisafe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The summary after a run. Nothing in the app starts GSiSafeProcAlert, so it is opened
 * with the extras GSiSafeProcessing.finishProcess gives the result screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ProcAlertTest {
    @Test
    public void nextButtonOpensResultWithTheSameExtras() {
        GSiSafe app = (GSiSafe) RuntimeEnvironment.getApplication();
        // Encrypt mode selects the encryption title. The output dir and the one-item file list are
        // set so the test can see what the next button does to them.
        app.setEncryptMode(true);
        app.setOutputDir("/sdcard/GSiSafe");
        app.setFileList(new ArrayList(Arrays.asList("/sdcard/a.txt")));
        // Two items with their .gsf targets, one succeeding and one failing. The title is still
        // the encryption success text with a failed result among them.
        Intent intent = new Intent()
                .putStringArrayListExtra("PROC_ITEM", new ArrayList<>(Arrays.asList("/sdcard/a.txt", "/sdcard/b.txt")))
                .putStringArrayListExtra("PROC_Target", new ArrayList<>(Arrays.asList("/sdcard/GSiSafe/a.txt.gsf", "/sdcard/GSiSafe/b.txt.gsf")))
                .putExtra("PROC_RESULT", new boolean[] {true, false});
        GSiSafeProcAlert alert = Robolectric.buildActivity(GSiSafeProcAlert.class, intent).setup().get();
        assertEquals(alert.getString(R.string.TK_COMMON_SUCCESS_ENCRYPT_FMW), ((TextView) alert.findViewById(R.id.Title)).getText().toString());
        assertEquals(alert.getColor(R.color.background), ((ColorDrawable) alert.findViewById(R.id.statusImg).getBackground()).getColor());

        alert.findViewById(R.id.Button_next).performClick();
        Intent next = shadowOf(alert).getNextStartedActivity();
        assertEquals(GSiSafeProcResult.class.getName(), next.getComponent().getClassName());
        for (String key : new String[] {"PROC_ITEM", "PROC_Target"})
            assertEquals(intent.getStringArrayListExtra(key), next.getStringArrayListExtra(key));
        assertArrayEquals(new boolean[] {true, false}, next.getBooleanArrayExtra("PROC_RESULT"));
        assertTrue(alert.isFinishing());
        // Pressing next empties the app's file list, and rootPath is then the output dir set
        // above.
        assertEquals(0, app.getFileCount());
        assertEquals("/sdcard/GSiSafe", app.rootPath);
    }
}
