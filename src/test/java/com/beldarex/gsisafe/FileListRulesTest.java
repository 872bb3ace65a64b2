/*
 * Checks how GSiSafe builds a batch from a list of paths in the current mode. setFileList builds
 * the batch, getFileCount counts every listed path, and getTotalSize adds up only what the mode
 * can process. Each test binds the app with boundApp and sets the mode and output directory before
 * it sets the list. checkOutputExists and removeExistingFiles are then called in that order to
 * find entries whose output is already on disk and drop them.
 */
package com.beldarex.gsisafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.beldarex.gsisafe.security.android.GSiSafeService;
import com.beldarex.sa.keycard.incomm.commandio.android.IOStream.StandInCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** The batch the app keeps for a run: which files count towards the total, which outputs exist. */
@RunWith(RobolectricTestRunner.class)
public class FileListRulesTest {
    @Test
    public void totalCountsOnlyFilesTheModeCanProcess() throws Exception {
        GSiSafe app = boundApp();
        String dir = TestHost.sdCard().getPath() + "/";
        File readable = FileJobsTest.write(new File(dir + "a.txt"), 20);
        File locked = FileJobsTest.write(new File(dir + "locked.txt"), 30);
        // The locked file still counts towards the file count of 2, but it adds nothing to the
        // total, which equals a.txt's encrypted size alone.
        locked.setReadable(false);
        app.setEncryptMode(true);
        app.setFileList(list(readable.getPath(), locked.getPath()));
        assertEquals(2, app.getFileCount());
        assertEquals(GSiSafeService.getEncryptedFileSize(readable.getPath()), app.getTotalSize());

        FileJobsTest.encrypt(FileJobsTest.write(new File(dir + "b.txt"), 40), dir);
        StandInCard.create(dir, StandInCard.TYPE_GSI, TestHost.PIN, TestHost.PUK);
        FileJobsTest.encrypt(readable, dir);
        app.setEncryptMode(false);
        app.setFileList(list(dir + "a.txt.gsf", dir + "b.txt.gsf", readable.getPath()));
        assertEquals(3, app.getFileCount());
        assertEquals(20, app.getTotalSize());
    }

    @Test
    public void existingOutputsAreFoundAndLeftOut() throws Exception {
        GSiSafe app = boundApp();
        String dir = TestHost.sdCard().getPath() + "/";
        File a = FileJobsTest.write(new File(dir + "a.txt"), 20);
        File b = FileJobsTest.write(new File(dir + "b.txt"), 30);
        File out = new File(dir, "GSiSafe");
        out.mkdirs();
        app.setOutputDir(out.getPath());
        app.setEncryptMode(true);
        app.setFileList(list(a.getPath(), b.getPath()));
        assertFalse(app.checkOutputExists());
        FileJobsTest.encrypt(a, out.getPath() + "/");
        // The list is set again after the output is written, so the check runs on a batch built
        // while a.txt.gsf is already in out.
        app.setFileList(list(a.getPath(), b.getPath()));
        assertTrue(app.checkOutputExists());
        app.removeExistingFiles();
        assertEquals(1, app.getFileCount());
        assertEquals(b.getPath(), app.getCurrentFile());
        assertEquals(GSiSafeService.getEncryptedFileSize(b.getPath()), app.getTotalSize());

        FileJobsTest.encrypt(a, dir);
        FileJobsTest.encrypt(b, dir);
        // In decrypt mode the output of b.txt.gsf is b.txt in the output directory, so this
        // one-byte file makes b.txt.gsf the entry that is removed.
        FileJobsTest.write(new File(out, "b.txt"), 1);
        app.setEncryptMode(false);
        app.setFileList(list(dir + "a.txt.gsf", dir + "b.txt.gsf"));
        assertTrue(app.checkOutputExists());
        app.removeExistingFiles();
        assertEquals(1, app.getFileCount());
        assertEquals(dir + "a.txt.gsf", app.getCurrentFile());
        assertEquals(20, app.getTotalSize());
    }

    /** The app bound to the service with the card in the slot, as the explorer has it before a run. */
    private static GSiSafe boundApp() throws Exception {
        GSiSafe app = TestHost.start(StandInCard.TYPE_GSI);
        app.connectService();
        // Running the main looper lets the service connection complete before the card is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.isCardReady());
        return app;
    }

    private static ArrayList list(String... paths) {
        // The paths are copied into an ArrayList because Arrays.asList alone returns a fixed-size
        // list.
        return new ArrayList(Arrays.asList(paths));
    }
}
