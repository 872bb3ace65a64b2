/*
 * Opens GSiSafeMixedExplore on a prepared SD card and drives it as a user would: its bottom
 * buttons, row taps, the media category lists, and the eject and mount broadcasts. A row tap
 * either opens a file or marks it, depending on the touch point. open creates the card and empty
 * files, tap replays a touch and then an item click, and names reads back the adapter's rows.
 */
package com.beldarex.gsisafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.beldarex.sa.keycard.incomm.commandio.android.IOStream.StandInCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Explorer extras: its menu buttons, opening files, media lists, SD broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class ExplorerJobTest {
    /**
     * Set by open, so every test calls open before using it.
     */
    private GSiSafe app;

    /** The explorer as the selector starts it: KEY_OP 0 encrypts (media and folders), 1 decrypts (the GSiSafe folder). */
    private GSiSafeMixedExplore open(int op, String... files) throws Exception {
        app = TestHost.start(StandInCard.TYPE_GSI);
        for (String name : files) {
            File f = new File(TestHost.sdCard(), name);
            f.getParentFile().mkdirs();
            // Empty files are enough here, since the tests check listing, marking and opening,
            // never content.
            new FileOutputStream(f).close();
        }
        Intent intent = new Intent(app, GSiSafeMixedExplore.class).putExtra("KEY_OP", op);
        return Robolectric.buildActivity(GSiSafeMixedExplore.class, intent).setup().get();
    }

    private static List<String> names(GSiSafeMixedExplore explore) {
        List<String> names = new ArrayList<String>();
        // The adapter's items are bare displayed names, not paths, and the assertions compare
        // against those names.
        for (int i = 0; i < explore.adapter.getCount(); i++)
            names.add((String) explore.adapter.getItem(i));
        return names;
    }

    /** A tap on a row, at screen point (x, y) as the list's touch listener records it. */
    private static void tap(GSiSafeMixedExplore explore, int position, float x, float y) {
        ListView list = explore.getListView();
        // The ACTION_DOWN comes first so the touch listener has the point before the click is
        // handled; (0, 0) lands on the checkbox, and (5000, 5000) lands off it.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.performItemClick(explore.adapter.getView(position, null, list), position, position);
        // Idles so that work the click posts to the main looper has run before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** First_layer row 0 (media), then Second_layer row: 0 pictures, 1 video, 2 audio, 3 other files. */
    private static void openMedia(GSiSafeMixedExplore explore, int category) {
        tap(explore, 0, 0, 0);
        tap(explore, category, 0, 0);
    }

    @Test
    public void aboutShowsTheManifestVersion() throws Exception {
        GSiSafeMixedExplore explore = open(0);
        explore.findViewById(R.id.btn_about).performClick();
        Dialog about = ShadowDialog.getLatestDialog();
        String text = ((TextView) about.findViewById(R.id.dMessage)).getText().toString();
        assertTrue(text, text.startsWith(explore.getString(R.string.TK_COMMON_ABOUT_GSISAFEVERSION_FMW) + ":\n1.0 ( 1 )\n"));
        about.findViewById(R.id.dConfirm).performClick();
        assertFalse(about.isShowing());
    }

    @Test
    public void helpAndUpdateOpenABrowser() throws Exception {
        GSiSafeMixedExplore explore = open(0);
        // getNextStartedActivity removes the intent it returns, so each pass of the loop sees its
        // own button's intent.
        for (int id : new int[] {R.id.btn_help, R.id.btn_update}) {
            explore.findViewById(id).performClick();
            Intent browser = shadowOf(explore).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertTrue(browser.hasCategory(Intent.CATEGORY_BROWSABLE));
            assertEquals("http", browser.getData().getScheme());
        }
    }

    @Test
    public void refreshListsNewFiles() throws Exception {
        GSiSafeMixedExplore explore = open(1, "GSiSafe/a.txt.gsf");
        assertEquals(Arrays.asList("a.txt.gsf"), names(explore));
        // Created after the list was built, so it shows up only after refresh.
        new FileOutputStream(new File(TestHost.sdCard(), "GSiSafe/b.txt.gsf")).close();
        explore.findViewById(R.id.btn_refresh).performClick();
        assertEquals(Arrays.asList("a.txt.gsf", "b.txt.gsf"), names(explore));
    }

    /** Mark all marks the files of a folder, never its subfolders. */
    @Test
    public void markAllMarksOnlyFiles() throws Exception {
        GSiSafeMixedExplore explore = open(1, "GSiSafe/a.txt.gsf", "GSiSafe/old/b.txt.gsf");
        // The folder "old" comes before the file, so it is at position 0 and a.txt.gsf is at
        // position 1.
        assertEquals(Arrays.asList("old", "a.txt.gsf"), names(explore));
        // The click goes to the Relative_Button inside the mark-all view.
        explore.findViewById(R.id.btn_markall).findViewById(R.id.Relative_Button).performClick();
        SparseBooleanArray marked = explore.getListView().getCheckedItemPositions();
        assertFalse(marked.get(0));
        assertTrue(marked.get(1));
    }

    /** Exit ends the session: unbound, finished, and a later mount no longer binds again. */
    @Test
    public void exitEndsTheSession() throws Exception {
        GSiSafeMixedExplore explore = open(0);
        assertTrue(app.isServiceBound());
        explore.findViewById(R.id.btn_exit).performClick();
        assertTrue(explore.isFinishing());
        assertFalse(app.isServiceBound());
        // After exit, a mount broadcast must not bind the service again, unlike in
        // ejectAndMountBroadcasts.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(TestHost.sdCard())));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(app.isServiceBound());
    }

    /** A tap on a name opens the file with its MIME type and leaves it unmarked; a tap on the box marks it. */
    @Test
    public void picturesListThroughTheMediaProviderAndOpenByName() throws Exception {
        GSiSafeMixedExplore explore = open(0, "DCIM/pic.jpg", "Docs/doc.pdf", "Music/song.wav");
        // Only pic.jpg is listed; the PDF and WAV files on the same card are left out of the
        // pictures list.
        openMedia(explore, 0);
        assertEquals(Arrays.asList("pic.jpg"), names(explore));

        // A tap at (5000, 5000) falls outside the checkbox, so it counts as a tap on the name.
        tap(explore, 0, 5000, 5000);
        Intent view = shadowOf(explore).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(new File(TestHost.sdCard(), "DCIM/pic.jpg")), view.getData());
        assertEquals("image/jpeg", view.getType());
        assertFalse(explore.getListView().isItemChecked(0));

        tap(explore, 0, 0, 0);
        assertNull(shadowOf(explore).getNextStartedActivity());
        assertTrue(explore.getListView().isItemChecked(0));
    }

    @Test
    public void otherFilesLeaveOutMedia() throws Exception {
        GSiSafeMixedExplore explore = open(0, "DCIM/pic.jpg", "Docs/doc.pdf", "Music/song.wav");
        openMedia(explore, 3);
        List<String> names = names(explore);
        assertTrue(names.toString(), names.contains("doc.pdf"));
        assertFalse(names.contains("pic.jpg"));
        assertFalse(names.contains("song.wav"));
        // Back from a category list returns to the category level, which currentPath names
        // "Second_layer".
        explore.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("Second_layer", explore.currentPath);
    }

    /** Eject: the session ends and the explorer goes to the mount list; mount: the session is bound again. */
    @Test
    public void ejectAndMountBroadcasts() throws Exception {
        GSiSafeMixedExplore explore = open(1, "GSiSafe/a.txt.gsf");
        Uri card = Uri.fromFile(TestHost.sdCard());
        // Eject unbinds the service and sends the explorer back to "/", where the GSiSafe folder's
        // file no longer shows.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, card));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(app.isServiceBound());
        assertEquals("/", explore.currentPath);
        assertFalse(names(explore).contains("a.txt.gsf"));

        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, card));
        shadowOf(Looper.getMainLooper()).idle();
        // Unlike after exit, a mount here binds the service again.
        assertTrue(app.isServiceBound());
    }
}
