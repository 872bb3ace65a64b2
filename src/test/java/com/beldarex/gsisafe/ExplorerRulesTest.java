/*
 * Tests the explorer's helpers directly against the app's resources. It covers the MIME table
 * parsed from R.xml.mimetypes, FileRowAdapter's row inflation when views are recycled, and
 * MediaFileUtils' scale, sampled decode and image-type rules.
 */
package com.beldarex.gsisafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/** The rules beneath the explorer: MIME types, file rows, thumbnail sizes. */
@RunWith(RobolectricTestRunner.class)
public class ExplorerRulesTest {
    /**
     * The test application, used as context and for its resources and cache folder.
     */
    private final GSiSafe app = (GSiSafe) RuntimeEnvironment.getApplication();

    /** The platform's type comes before the app's list; a name no list knows, or without a dot, is any type. */
    @Test
    public void mimeTableAsksThePlatformFirstThenFallsBackToAnyType() throws Exception {
        MimeTypeTable table = new MimeTypeParser().parse(app.getResources().getXml(R.xml.mimetypes));
        assertEquals("application/x-font", table.getMimeType("BACKUP.GSF"));
        assertEquals("*/*", table.getMimeType("data.zzq"));
        assertEquals("*/*", table.getMimeType("README"));
    }

    /** A recycled row is inflated again when it is of the other kind: files have a checkbox, folders none. */
    @Test
    public void onlyFileRowsHaveACheckboxAlsoWhenRecycled() throws Exception {
        // Both exist on disk, so the adapter meets a real folder and a real file.
        File folder = new File(app.getCacheDir(), "Docs");
        folder.mkdirs();
        File file = new File(app.getCacheDir(), "a.txt.gsf");
        file.createNewFile();
        FileRowAdapter adapter = new FileRowAdapter(app, new ArrayList(Arrays.asList("Docs", "a.txt.gsf")),
                new ArrayList(Arrays.asList(folder.getPath(), file.getPath())));
        FrameLayout parent = new FrameLayout(app);
        View folderRow = adapter.getView(0, null, parent);
        // The folder row is passed as convertView for the file row, and the file row is then
        // passed back for the folder.
        View fileRow = adapter.getView(1, folderRow, parent);
        View folderAgain = adapter.getView(0, fileRow, parent);
        assertNull(folderRow.findViewById(R.id.checkbox));
        assertEquals(View.VISIBLE, fileRow.findViewById(R.id.checkbox).getVisibility());
        assertNull(folderAgain.findViewById(R.id.checkbox));
    }

    /** The smaller of the two ratios; 1 when a ratio is undefined (0 / 0). */
    @Test
    public void scaleIsTheSmallerRatio() {
        // 96 / 480 = 0.2 and 96 / 320 = 0.3; the smaller ratio, 0.2, is returned.
        assertEquals(0.2, MediaFileUtils.computeScale(480, 320, 96, 96), 1e-9);
        // 200 / 100 = 2 and 200 / 50 = 4, so the scale can also enlarge.
        assertEquals(2.0, MediaFileUtils.computeScale(100, 50, 200, 200), 1e-9);
        // 50 / 100 = 0.5 against 300 / 100 = 3.
        assertEquals(0.5, MediaFileUtils.computeScale(100, 100, 50, 300), 1e-9);
        assertEquals(1.0, MediaFileUtils.computeScale(0, 0, 0, 0), 1e-9);
    }

    /** 480 x 320 to 96 x 96: scale 0.2, sample size 3 squared = 9, lowered to 8: 60 x 40. */
    @Test
    public void sampledDecodeUsesAPowerOfTwo() throws Exception {
        File png = new File(app.getCacheDir(), "p.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Bitmap bitmap = MediaFileUtils.decodeSampledFile(png.getPath(), 96, 96);
        // 480 / 8 = 60 and 320 / 8 = 40.
        assertEquals(60, bitmap.getWidth());
        assertEquals(40, bitmap.getHeight());
        // A file that does not exist gives null rather than an exception.
        assertNull(MediaFileUtils.decodeSampledFile(new File(app.getCacheDir(), "none.png").getPath(), 96, 96));
    }

    @Test
    public void imageTypeByNameEnding() {
        // Upper-case JPG matches, so the ending is compared without regard to case.
        assertEquals("image/jpeg", MediaFileUtils.getMimeTypeFromName("/sd/PHOTO.JPG"));
        assertEquals("image/tiff", MediaFileUtils.getMimeTypeFromName("/sd/scan.tiff"));
        assertEquals("image/*", MediaFileUtils.getMimeTypeFromName("/sd/notes.txt"));
    }
}
