/*
 * Drives GSiSafeProcessing over two files and taps its cancel button from a broadcast receiver
 * once the second file's output appears. It then checks the cancel dialog, checks that every
 * output is deleted while the inputs remain, and checks where each dialog button leads. setUp
 * binds the service and verifies the PIN, and runAndCancel holds the shared sequence; the two
 * tests differ only in mode, size broadcast and output folder.
 */
package com.beldarex.gsisafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.TextView;

import com.beldarex.sa.keycard.incomm.commandio.android.IOStream.StandInCard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The cancel button during a run. The user taps it while the progress of the large second
 * file shows (a receiver of the service's size broadcast does so on the main thread), so the
 * service is still inside that file and the first file's output is complete.
 */
@RunWith(RobolectricTestRunner.class)
public class CancelJobTest {
    private GSiSafe app;
    private File small, big;
    private GSiSafeProcessing processing;

    @Before
    public void setUp() throws Exception {
        app = TestHost.start(StandInCard.TYPE_GSI);
        // The binding completes only once the main looper is idled on the next line.
        app.connectService();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.isCardReady() && app.checkPin(TestHost.PIN));
        small = FileJobsTest.write(new File(TestHost.sdCard(), "small.txt"), 100);
        // 4 << 20 is 4,194,304 bytes; the cancel tap has to land while this file is still being
        // written.
        big = FileJobsTest.write(new File(TestHost.sdCard(), "big.bin"), 4 << 20);
    }

    /** The app's state as the explorer leaves it, processing, and the tap while bigOut grows. */
    private Dialog runAndCancel(boolean encrypt, String sizeAction, String[] paths, File bigOut, File doneBefore) throws Exception {
        app.setEncryptMode(encrypt);
        app.setFileList(new ArrayList(Arrays.asList(paths)));
        // Only built here, not created, so the receiver is registered before the run can start.
        ActivityController<GSiSafeProcessing> controller = Robolectric.buildActivity(GSiSafeProcessing.class, new Intent());
        // A one-element array, so the anonymous receiver can set the flag; it limits the tap to
        // the first matching broadcast.
        boolean[] tapped = {false};
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!tapped[0] && bigOut.exists()) {
                    // By the time bigOut first exists, the first file's output must be complete,
                    // which gives weight to the later check that it was deleted.
                    assertTrue(doneBefore.exists());
                    tapped[0] = true;
                    processing.findViewById(R.id.Pro_CancelBtn).performClick();
                }
            }
        }, new IntentFilter(sizeAction));
        // Taken before setup, so the receiver can reach the activity while setup starts the run.
        processing = controller.get();
        controller.setup();
        // Waits up to 500 rounds of 20 ms for the cancel dialog.
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog() == null; i++)
            TestHost.settle(20);
        // Fails if the run ended without the receiver ever tapping.
        assertTrue(tapped[0]);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void cancelStopsRunDeletesOutputsAndLeadsBack() throws Exception {
        File smallOut = new File(app.getSdCardPath(), "small.txt.gsf"), bigOut = new File(app.getSdCardPath(), "big.bin.gsf");
        app.setOutputDir(app.getSdCardPath());
        // Set away from "/" so that the confirm button's reset to "/" can be seen.
        app.rootPath = app.getSdCardPath();
        Dialog dialog = runAndCancel(true, "com.beldarex.safe.android.encryptedsize",
                new String[] {small.getPath(), big.getPath()}, bigOut, smallOut);
        assertEquals(app.getString(R.string.TK_SAFE_ENCRYPT_CANCEL_PPI), ((TextView) dialog.findViewById(R.id.dMessage)).getText().toString());
        // Even smallOut, which was complete before the tap, is removed.
        assertFalse(smallOut.exists() || bigOut.exists());
        assertTrue(small.exists() && big.exists());
        dialog.findViewById(R.id.dConfirm).performClick();
        Intent next = shadowOf(processing).getNextStartedActivity();
        assertEquals(GSiFunctionSelector.class.getName(), next.getComponent().getClassName());
        assertTrue(processing.isFinishing());
        assertEquals("/", app.rootPath);
    }

    @Test
    public void cancelOfDecryptionStopsItAndItsDialogsOtherButtonStaysInTheOutputFolder() throws Exception {
        String sd = app.getSdCardPath();
        // The service returns 0 on success; these calls write the .gsf inputs for the decryption
        // run.
        assertEquals(0, TestHost.service.encryptData(small.getPath(), sd + "/small.gsf"));
        assertEquals(0, TestHost.service.encryptData(big.getPath(), sd + "/big.gsf"));
        // The outputs are expected as small.txt and big.bin although the inputs are small.gsf and
        // big.gsf, so the decrypted names come from inside the files.
        File restored = new File(sd, "restored"), smallOut = new File(restored, "small.txt"), bigOut = new File(restored, "big.bin");
        restored.mkdir();
        app.setOutputDir(restored.getPath());
        Dialog dialog = runAndCancel(false, "com.beldarex.safe.android.decryptedsize",
                new String[] {sd + "/small.gsf", sd + "/big.gsf"}, bigOut, smallOut);
        assertEquals(app.getString(R.string.TK_SAFE_DECRYPT_CANCEL_PPI), ((TextView) dialog.findViewById(R.id.dMessage)).getText().toString());
        assertFalse(smallOut.exists() || bigOut.exists());
        // The dialog's other button starts no activity and leaves rootPath at the output folder.
        dialog.findViewById(R.id.dCancel).performClick();
        assertNull(shadowOf(processing).getNextStartedActivity());
        assertTrue(processing.isFinishing());
        assertEquals(restored.getPath(), app.rootPath);
    }
}
