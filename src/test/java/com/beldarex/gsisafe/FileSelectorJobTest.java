/*
 * Drives the file selector and the screens after it under Robolectric. GSiSafeFileSelector puts
 * marked files into the app's batch and GSiSafePinQuery takes the PIN. GSiSafeFileExplore asks
 * about outputs that already exist, then starts GSiSafeProcessing, whose end gives a
 * GSiSafeProcResult intent carrying PROC_RESULT and PROC_Target. The screens are chained by taking
 * each started intent from the previous activity's shadow and building the next activity from it.
 * Some tests set the batch directly on the app and open the explorer without the selector.
 */
package com.beldarex.gsisafe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.beldarex.gsisafe.security.android.GSiSafeService;
import com.beldarex.sa.keycard.incomm.commandio.android.IOStream.StandInCard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The file selector. Nothing in the app starts GSiSafeFileSelector (its own
 * openFileExplorer starts GSiSafeFileExplore, which nothing else starts either), so it is opened
 * as GSiFunctionSelector opens its screens: over a folder in app.rootPath, with KEY_STATE (and
 * KEY_URIS for a shared file).
 */
@RunWith(RobolectricTestRunner.class)
public class FileSelectorJobTest {
    private GSiSafe app;
    private String sd;
    /**
     * docs is the listed folder; a and b are its 100-byte and 203-byte files, which appear as list
     * items 0 and 1.
     */
    private File docs, a, b;

    @Before
    public void setUp() throws Exception {
        app = TestHost.start(StandInCard.TYPE_GSI);
        app.connectService();
        shadowOf(Looper.getMainLooper()).idle();
        sd = app.getSdCardPath();
        docs = new File(sd, "docs");
        // The sub folder exists so the tests can check that folders are left out:
        // selectorListsPlainFilesAndMarks expects only the two files in the list.
        new File(docs, "sub").mkdirs();
        a = FileJobsTest.write(new File(docs, "a.txt"), 100);
        b = FileJobsTest.write(new File(docs, "b.txt"), 203);
        app.rootPath = docs.getPath();
    }

    private ActivityController<GSiSafeFileSelector> selector(Intent intent) {
        // setup runs create, start, postCreate, resume and visible, so the list is filled before
        // the test touches it.
        return Robolectric.buildActivity(GSiSafeFileSelector.class, intent).setup();
    }

    private static Intent state(int state) {
        return new Intent().putExtra("KEY_STATE", state);
    }

    private static String dialogMessage() {
        // Reads the app's own dialog layout, whose text is in the dMessage view, not an
        // AlertDialog message.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dMessage)).getText().toString();
    }

    /** GSiSafeProcessing from the intent that started it, to its end; gives the result screen's intent. */
    private static Intent process(Intent intent) throws Exception {
        assertEquals(GSiSafeProcessing.class.getName(), intent.getComponent().getClassName());
        ActivityController<GSiSafeProcessing> controller = Robolectric.buildActivity(GSiSafeProcessing.class, intent).create();
        GSiSafeProcessing processing = controller.get();
        processing.onWindowFocusChanged(true);
        controller.start().postCreate(null).resume().visible();
        // The loop runs at most 250 settle rounds, so a run that never finishes ends the loop
        // instead of hanging the test. The last started intent is returned either way and may be
        // null.
        for (int i = 0; i < 250 && !processing.isFinishing(); i++)
            TestHost.settle(20);
        return shadowOf(processing).getNextStartedActivity();
    }

    @Test
    public void markedFilesAreEncryptedThroughExploreAndProcessing() throws Exception {
        ActivityController<GSiSafeFileSelector> controller = selector(state(1));
        GSiSafeFileSelector selector = controller.get();
        ListView list = selector.getListView();
        // Items 0 and 1 are a.txt and b.txt, so both get marked.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 0);
        selector.findViewById(R.id.btn_enc).performClick();
        Intent query = shadowOf(selector).getNextStartedActivity();
        GSiSafePinQuery pin = Robolectric.buildActivity(GSiSafePinQuery.class, query).setup().get();
        pin.passwordEdit.setText(TestHost.PIN);
        pin.loginButton.performClick();
        assertTrue(pin.isFinishing());
        // The selector is paused and resumed to stand for returning from the PIN screen; the
        // explorer's intent is taken only after that.
        controller.pause().resume();

        Intent explore = shadowOf(selector).getNextStartedActivity();
        assertEquals(1, explore.getIntExtra("KEY_STATE", -1));
        GSiSafeFileExplore fileExplore = Robolectric.buildActivity(GSiSafeFileExplore.class, explore).setup().get();
        // With no output already on disk the explorer asks nothing, finishes during setup and has
        // already started the processing screen.
        assertTrue(fileExplore.isFinishing());
        Intent result = process(shadowOf(fileExplore).getNextStartedActivity());

        assertEquals(GSiSafeProcResult.class.getName(), result.getComponent().getClassName());
        assertArrayEquals(new boolean[] {true, true}, result.getBooleanArrayExtra("PROC_RESULT"));
        // The targets are written to the sd card root, not to docs, so each .gsf lands next to the
        // docs folder rather than inside it.
        assertEquals(Arrays.asList(sd + "/a.txt.gsf", sd + "/b.txt.gsf"), result.getStringArrayListExtra("PROC_Target"));
        for (File source : new File[] {a, b})
            assertEquals(GSiSafeService.getEncryptedFileSize(source.getPath()), new File(sd, source.getName() + ".gsf").length());
    }

    @Test
    public void existingOutputsAreSkippedOrOverwritten() throws Exception {
        assertTrue(app.isCardReady() && app.checkPin(TestHost.PIN));
        File old = FileJobsTest.write(new File(sd, "a.txt.gsf"), 5);
        app.setEncryptMode(true);
        app.setOutputDir(sd);
        // The negative button is tried first, then the positive one. The list is set again on each
        // pass because skipping leaves only b.txt in the batch.
        for (int which : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            app.setFileList(new ArrayList(Arrays.asList(a.getPath(), b.getPath())));
            GSiSafeFileExplore explore = Robolectric.buildActivity(GSiSafeFileExplore.class, state(1)).setup().get();
            // The explorer raises the overwrite question during setup because sd/a.txt.gsf already
            // exists, and it stays open until a button is pressed.
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(app.getString(R.string.TK_SAFE_ENCRYPT_FILE_EXIST_ISCOVER_PPI), shadowOf(dialog).getMessage().toString());
            assertFalse(explore.isFinishing());
            dialog.getButton(which).performClick();
            // Idling runs the work posted by the button click before the test checks whether the
            // explorer is finishing.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(explore.isFinishing());
            Intent processing = shadowOf(explore).getNextStartedActivity();
            // Skipping drops a.txt from the batch. What remains is one file, b.txt as the current
            // file, and a total equal to b.txt's encrypted size.
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                assertEquals(GSiSafeProcessing.class.getName(), processing.getComponent().getClassName());
                assertEquals(1, app.getFileCount());
                assertEquals(b.getPath(), app.getCurrentFile());
                assertEquals(GSiSafeService.getEncryptedFileSize(b.getPath()), app.getTotalSize());
            } else {
                assertArrayEquals(new boolean[] {true, true}, process(processing).getBooleanArrayExtra("PROC_RESULT"));
                // Overwriting replaces the 5-byte file with the fully encrypted a.txt, so its
                // length equals getEncryptedFileSize of the source.
                assertEquals(GSiSafeService.getEncryptedFileSize(a.getPath()), old.length());
            }
        }
        // Decrypting: an output is found by the original name the .gsf file holds.
        assertEquals(0, TestHost.service.encryptData(a.getPath(), sd + "/x.gsf"));
        app.setEncryptMode(false);
        // docs already holds a.txt, the name stored in x.gsf, so the decrypt form of the question
        // is the one expected.
        app.setOutputDir(docs.getPath());
        app.setFileList(new ArrayList(Arrays.asList(sd + "/x.gsf")));
        Robolectric.buildActivity(GSiSafeFileExplore.class, state(1)).setup();
        assertEquals(app.getString(R.string.TK_SAFE_DECRYPT_FILE_EXIST_ISCOVER_PPI),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** The user chose to overwrite, but the unreadable source is refused, so the file at its target stays. */
    @Test
    public void refusedFileLeavesTheFileAtItsTarget() throws Exception {
        assertTrue(app.isCardReady() && app.checkPin(TestHost.PIN));
        File old = FileJobsTest.write(new File(sd, "a.txt.gsf"), 5);
        // The true return is asserted, since the test would prove nothing if the permission change
        // did not take effect.
        assertTrue(a.setReadable(false));
        app.setEncryptMode(true);
        app.setOutputDir(sd);
        app.setFileList(new ArrayList(Arrays.asList(a.getPath())));
        GSiSafeFileExplore explore = Robolectric.buildActivity(GSiSafeFileExplore.class, state(1)).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The batch's single entry reports false.
        assertArrayEquals(new boolean[] {false}, process(shadowOf(explore).getNextStartedActivity()).getBooleanArrayExtra("PROC_RESULT"));
        assertEquals(5, old.length());
    }

    @Test
    public void selectorListsPlainFilesAndMarks() throws Exception {
        app.rootPath = "/";
        // With rootPath at the filesystem root the decrypt button is hidden; with docs as the root
        // it is visible.
        assertEquals(View.GONE, selector(state(1)).get().findViewById(R.id.btn_dec).getVisibility());
        app.rootPath = docs.getPath();
        GSiSafeFileSelector selector = selector(state(1)).get();
        assertEquals(View.VISIBLE, selector.findViewById(R.id.btn_dec).getVisibility());
        ListView list = selector.getListView();
        // The list has two items, not three, because the sub folder is not listed; a.txt comes
        // before b.txt.
        assertEquals(2, list.getCount());
        assertEquals("a.txt", list.getItemAtPosition(0));
        assertEquals("b.txt", list.getItemAtPosition(1));

        // Pressing encrypt with nothing marked only shows the select-a-file message and starts no
        // screen.
        selector.findViewById(R.id.btn_enc).performClick();
        assertEquals(app.getString(R.string.TK_SAFE_PLZ_SELECT_FILE_PPI), dialogMessage());
        assertNull(shadowOf(selector).getNextStartedActivity());
        selector.findViewById(R.id.btn_markall).performClick();
        assertEquals(2, list.getCheckedItemCount());
        selector.findViewById(R.id.btn_marknone).performClick();
        assertEquals(0, list.getCheckedItemCount());
    }

    /** A root folder that is gone lists its nearest existing parent, and marked files are taken from there. */
    @Test
    public void missingRootFolderGivesFilesOfTheListedParent() throws Exception {
        app.rootPath = docs.getPath() + "/gone";
        GSiSafeFileSelector selector = selector(state(1)).get();
        // Item 1 of the docs listing is b.txt, so pressing encrypt puts its full path inside docs
        // into the batch.
        selector.getListView().performItemClick(null, 1, 0);
        selector.findViewById(R.id.btn_enc).performClick();
        assertEquals(b.getPath(), app.getCurrentFile());
    }

    @Test
    public void filesOfTheOtherKindAreLeftOut() throws Exception {
        // The test expects this upper-case extension to be taken as an encrypted file, so the
        // encrypt and decrypt buttons each leave out one of the two marked files.
        FileJobsTest.write(new File(docs, "c.GSF"), 64);
        GSiSafeFileSelector selector = selector(state(1)).get();
        assertTrue(app.isCardReady() && app.checkPin(TestHost.PIN));
        ListView list = selector.getListView();
        list.performItemClick(null, 0, 0); // a.txt
        list.performItemClick(null, 2, 0); // c.GSF
        selector.findViewById(R.id.btn_enc).performClick();
        assertEquals(app.getString(R.string.TK_SAFE_ENCRYPT_FILE_NOTHANDLE_PPI), dialogMessage());
        // Encrypt keeps a.txt only and shows a warning about c.GSF.
        assertEquals(1, app.getFileCount());
        assertEquals(a.getPath(), app.getCurrentFile());
        selector.findViewById(R.id.btn_dec).performClick();
        assertEquals(app.getString(R.string.TK_SAFE_DECRYPT_FILE_NOTHANDLE_PPI), dialogMessage());
        // Decrypt keeps c.GSF only, and the output directory is then "/".
        assertEquals(docs.getPath() + "/c.GSF", app.getCurrentFile());
        assertEquals("/", app.getOutputDir());
        // Clicking item 0 again unmarks a.txt, leaving only c.GSF. Encrypt then has nothing it can
        // take: the batch is empty and a different message asks for files to encrypt.
        list.performItemClick(null, 0, 0);
        selector.findViewById(R.id.btn_enc).performClick();
        assertEquals(app.getString(R.string.TK_SAFE_PLZ_ENCRYPT_PPI), dialogMessage());
        assertEquals(0, app.getFileCount());
        // getNextStartedActivity takes intents from a queue, so null here means none of the three
        // presses started a screen.
        assertNull(shadowOf(selector).getNextStartedActivity());
    }

    @Test
    public void sharedFileIsMarkedAndGoesToDecryption() throws Exception {
        FileJobsTest.write(new File(docs, "c.gsf"), 64);
        app.setEncryptMode(true);
        // The shared URI names C.GSF while the file on disk is c.gsf, so the match is made
        // regardless of case.
        Intent shared = state(0).putParcelableArrayListExtra("KEY_URIS",
                new ArrayList<>(Arrays.asList(Uri.fromFile(new File(docs, "C.GSF")))));
        GSiSafeFileSelector selector = selector(shared).get();
        ListView list = selector.getListView();
        assertEquals(1, list.getCheckedItemCount());
        // Item 2 is c.gsf, which comes after a.txt and b.txt.
        assertTrue(list.isItemChecked(2));
        // A shared encrypted file turns encrypt mode off even though the test turned it on.
        assertFalse(app.isEncryptMode());
        assertEquals(docs.getPath() + "/c.gsf", app.getCurrentFile());
        // The PIN query starts at once, without any button press.
        assertEquals(GSiSafePinQuery.class.getName(), shadowOf(selector).getNextStartedActivity().getComponent().getClassName());
        // The extra is removed from the selector's intent once it has been used.
        assertFalse(selector.getIntent().hasExtra("KEY_URIS"));
    }
}
