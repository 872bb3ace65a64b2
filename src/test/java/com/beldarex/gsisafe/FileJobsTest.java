/*
 * Runs encryption and decryption end to end through the activities. The function selector opens
 * the explorer, marked files pass through the PIN query and GSiSafeProcessing, and
 * GSiSafeProcResult shows one result per file. The files on disk are then checked against the .gsf
 * header layout, the card id and the originals. encrypt and write are shared with the other tests;
 * run holds the screen sequence, and openExplorer starts it.
 */
package com.beldarex.gsisafe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.os.BackgroundThread;
import com.beldarex.async.ThumbnailHelper;
import com.beldarex.gsisafe.security.FileHeader;
import com.beldarex.sa.keycard.incomm.commandio.android.IOStream.StandInCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** Encrypt marked files from the function selector, and decrypt them back. */
@RunWith(RobolectricTestRunner.class)
public class FileJobsTest {
    @Test
    public void encryptWritesGsfFilesAndRemovesOriginals() throws Exception {
        GSiSafe app = TestHost.start(StandInCard.TYPE_GSI);
        File[] sources = {image("DCIM/photo.jpg", Bitmap.CompressFormat.JPEG), image("logo.png", Bitmap.CompressFormat.PNG)};
        // The lengths are taken now because encryption removes the originals.
        long[] sizes = {sources[0].length(), sources[1].length()};
        GSiSafeMixedExplore explore = openExplorer(R.id.bt_enc);
        ListView list = explore.getListView();
        list.performItemClick(null, 0, 0); // media
        list.performItemClick(null, 0, 0); // images, listed by the media provider
        // With nothing marked, the encrypt button only shows the please-select dialog.
        tap(explore, R.id.btn_enc);
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dMessage);
        assertEquals(explore.getString(R.string.TK_SAFE_PLZ_SELECT_FILE_PPI), message.getText().toString());
        tap(explore, R.id.btn_markall);
        GSiSafeProcResult result = run(explore, R.id.btn_enc, true);

        // One result per file, in list order, with true meaning success.
        assertArrayEquals(new boolean[] {true, true}, result.results);
        assertFalse(result.progressDialog.isShowing());
        for (int i = 0; i < 2; i++) {
            View row = result.getListAdapter().getView(i, null, result.getListView());
            // Each result row carries a decoded thumbnail bitmap.
            assertNotNull(((BitmapDrawable) ((ImageView) row.findViewById(R.id.icon)).getDrawable()).getBitmap());
        }
        // The card id is the key stored in each header.
        byte[] cardKey = TestHost.service.getCardId();
        for (int i = 0; i < 2; i++) {
            String name = sources[i].getName();
            File gsf = new File(app.getSdCardPath() + "/GSiSafe", name + ".gsf");
            try (FileInputStream in = new FileInputStream(gsf)) {
                FileHeader header = new FileHeader(in);
                byte[] stored = new byte[header.getNameLength()];
                // The name follows the header directly, as getNameLength() bytes of UTF-8.
                in.read(stored);
                assertArrayEquals("GSI".getBytes(), header.getMagic());
                assertArrayEquals(cardKey, header.getKey());
                assertEquals(name, new String(stored, "UTF-8"));
                // Padding fills up to the next multiple of 8: a 1234-byte file gets 6, and an
                // exact multiple gets (8 - 0) % 8 = 0.
                assertEquals((8 - sizes[i] % 8) % 8, header.getPaddingLength());
                // 39 bytes of fixed header, then the name, the data and the padding.
                assertEquals(39 + stored.length + sizes[i] + header.getPaddingLength(), gsf.length());
            }
            assertFalse(sources[i].exists());
        }
    }

    @Test
    public void decryptRestoresNamesAndBytesAndRefusesOtherCardsFiles() throws Exception {
        GSiSafe app = TestHost.start(StandInCard.TYPE_GSI);
        File plain = new File(TestHost.sdCard(), "plain");
        // 100, 104 and 101 bytes: 104 is a whole number of blocks, while 101 needs 3 bytes of
        // padding.
        File foreign = write(new File(plain, "foreign.txt"), 100);
        File even = write(new File(plain, "even.txt"), 104);
        File odd = write(new File(plain, "odd.txt"), 101);
        String out = app.getSdCardPath() + "/GSiSafe/";
        new File(out).mkdirs();
        encrypt(foreign, out);
        // another card in the slot: the file above was made with the one before
        StandInCard.create(TestHost.sdCard().getPath(), StandInCard.TYPE_GSI, TestHost.PIN, TestHost.PUK);
        encrypt(even, out);
        encrypt(odd, out);

        GSiSafeMixedExplore explore = openExplorer(R.id.bt_dec);
        tap(explore, R.id.btn_markall);
        GSiSafeProcResult result = run(explore, R.id.btn_dec, true);

        // In the listed order even, foreign, odd, only the file made with the earlier card fails.
        assertArrayEquals(new boolean[] {true, false, true}, result.results);
        for (File file : new File[] {even, odd}) {
            assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(new File(out, file.getName()).toPath()));
            // Each successful decryption removes its .gsf.
            assertFalse(new File(out, file.getName() + ".gsf").exists());
        }
        assertFalse(new File(out, "foreign.txt").exists());
        assertTrue(new File(out, "foreign.txt.gsf").exists());
    }

    /** Row thumbnails of images that do not decode: the image stays in the media provider and the lookup ends. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thumbnailOfUndecodableImageKeepsImage() throws Exception {
        // NATIVE graphics mode decodes bitmaps for real, so a file of letters named .jpg fails to
        // decode.
        GSiSafe app = TestHost.start(StandInCard.TYPE_GSI);
        File broken = write(new File(TestHost.sdCard(), "broken.jpg"), 100);
        // The URI is found but no thumbnail comes back, and the image's row is still there
        // afterwards.
        assertNull(ThumbnailHelper.findThumbnail(ThumbnailHelper.findImageUri(broken.getPath(), app), app));
        assertNotNull(ThumbnailHelper.findImageUri(broken.getPath(), app));

        // a thumbnail row whose file is gone, and its image no longer decodes
        File photo = image("photo.jpg", Bitmap.CompressFormat.JPEG);
        Uri uri = ThumbnailHelper.findImageUri(photo.getPath(), app);
        assertNotNull(ThumbnailHelper.findThumbnail(uri, app));
        // Looks up the micro thumbnail row for the image's id and deletes the thumbnail file that
        // row points to.
        try (Cursor row = MediaStore.Images.Thumbnails.queryMiniThumbnail(app.getContentResolver(),
                ContentUris.parseId(uri), MediaStore.Images.Thumbnails.MICRO_KIND, new String[] {MediaStore.Images.Thumbnails.DATA})) {
            row.moveToFirst();
            assertTrue(new File(row.getString(0)).delete());
        }
        // Overwriting the photo with letters means no new thumbnail can be made from it either.
        write(photo, 100);
        ThumbnailHelper.findThumbnail(uri, app); // ends without an exception
    }

    /** The service connects before the window has focus, and the run's only file is refused. */
    @Test
    public void runThatEndsBeforeFocusReachesResultScreen() throws Exception {
        GSiSafe app = TestHost.start(StandInCard.TYPE_GSI);
        String out = app.getSdCardPath() + "/GSiSafe/";
        new File(out).mkdirs();
        // foreign.txt is encrypted under the first card, and then a new card is created, so the
        // run's one file will be refused.
        encrypt(write(new File(TestHost.sdCard(), "foreign.txt"), 100), out);
        StandInCard.create(TestHost.sdCard().getPath(), StandInCard.TYPE_GSI, TestHost.PIN, TestHost.PUK);
        GSiSafeMixedExplore explore = openExplorer(R.id.bt_dec);
        tap(explore, R.id.btn_markall);
        // Focus is not given early here, so the run can end before the window has focus.
        assertArrayEquals(new boolean[] {false}, run(explore, R.id.btn_dec, false).results);
    }

    /** The selector's encrypt or decrypt button, then the explorer it opens. */
    private static GSiSafeMixedExplore openExplorer(int buttonId) throws Exception {
        GSiFunctionSelector selector = Robolectric.buildActivity(GSiFunctionSelector.class).setup().get();
        TestHost.settle(0);
        selector.findViewById(buttonId).performClick();
        // The explorer is built from the intent the button started, so it opens in that button's
        // mode.
        Intent next = shadowOf(selector).getNextStartedActivity();
        return Robolectric.buildActivity(GSiSafeMixedExplore.class, next).setup().get();
    }

    /** The explorer's button with the marked files, the PIN query, processing, then the result screen. */
    private static GSiSafeProcResult run(GSiSafeMixedExplore explore, int buttonId, boolean focusFirst) throws Exception {
        tap(explore, buttonId);
        // The button asks for the PIN through startActivityForResult.
        Intent query = shadowOf(explore).getNextStartedActivityForResult().intent;
        GSiSafePinQuery pin = Robolectric.buildActivity(GSiSafePinQuery.class, query).setup().get();
        pin.passwordEdit.setText(TestHost.PIN);
        pin.loginButton.performClick();
        // The explorer receives the query's result here, after which it starts processing.
        shadowOf(explore).receiveResult(query, Activity.RESULT_CANCELED, null);
        Intent next = shadowOf(explore).getNextStartedActivity();
        ActivityController<GSiSafeProcessing> controller = Robolectric.buildActivity(GSiSafeProcessing.class, next);
        // The lifecycle steps are taken one by one so that focus can be given before visible().
        GSiSafeProcessing processing = controller.create().start().postCreate(null).resume().get();
        if (focusFirst)
            processing.onWindowFocusChanged(true); // before the service connects and the first file is done
        controller.visible();
        // Waits up to 200 rounds of 20 ms for processing to finish.
        for (int i = 0; i < 200 && !processing.isFinishing(); i++)
            TestHost.settle(20);
        next = shadowOf(processing).getNextStartedActivity();
        GSiSafeProcResult result = Robolectric.buildActivity(GSiSafeProcResult.class, next).setup().get();
        for (int i = 0; i < 4; i++) {
            // Idles the background and main loopers in turn, four times, so that work passed
            // between them, such as row thumbnails, completes before the caller checks rows.
            shadowOf(BackgroundThread.getHandler().getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result;
    }

    /**
     * Clicks the inner mRelaButton of the GSiCustomButton, not the outer view.
     */
    private static void tap(GSiSafeMixedExplore explore, int buttonId) {
        ((GSiCustomButton) explore.findViewById(buttonId)).mRelaButton.performClick();
    }

    /** Encrypts through the service alone, as the card in the slot: OUTDIR/NAME.gsf. */
    static void encrypt(File source, String outDir) {
        // Points the service at the SD card's card folder and verifies the PIN first, since
        // encryptData otherwise refuses with -7.
        TestHost.service.setKeycard(TestHost.sdCard().getPath());
        assertEquals(0, TestHost.service.verifyPin(TestHost.PIN.getBytes()));
        // 0 means success for each call.
        assertEquals(0, TestHost.service.encryptData(source.getPath(), outDir + source.getName() + ".gsf"));
    }

    /** A file of SIZE letters. */
    static File write(File file, int size) throws Exception {
        // The letters cycle from a to z, so 28 bytes give a to z followed by a, b.
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++)
            data[i] = (byte) ('a' + i % 26);
        // Creates missing parent folders, so callers can pass nested paths.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        return file;
    }

    private static File image(String path, Bitmap.CompressFormat format) throws Exception {
        File file = new File(TestHost.sdCard(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 40 x 30 bitmap compressed at quality 90, giving a decodable image file.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(format, 90, out);
        }
        return file;
    }
}
