/*
 * Tests how shared content travels from the launching intent to GSiFunctionSelector. The splash
 * GSiSafeLoading takes the stream URIs out of SEND, SEND_MULTIPLE and VIEW intents and hands them
 * on as KEY_URIS with the clear-top and single-top flags. GSiFunctionSelector.getStreamUris
 * applies the same choice to an intent directly, and the same cases run through both so the two
 * stay in step. One test lets the splash timer open the next screen, and the others call
 * openNextScreen themselves.
 */
package com.beldarex.gsisafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.beldarex.sa.keycard.incomm.commandio.android.IOStream.StandInCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Streams shared with the app reach the function selector as KEY_URIS. */
@RunWith(RobolectricTestRunner.class)
public class ShareIntentTest {
    private static final Uri A = Uri.parse("file:///sdcard/a.jpg"), B = Uri.parse("file:///sdcard/b.txt");
    /**
     * Both flags together. Masking an intent's flags with this must give either both or neither,
     * never one.
     */
    private static final int TO_TOP = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;

    private static Intent send(Uri stream) {
        return new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, stream);
    }

    private static Intent sendMultiple() {
        return new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(A, B)));
    }

    /** What the splash hands the selector for an intent it received, as its timer's message has it do. */
    private static void assertPasses(List<Uri> uris, Intent received) {
        // Only create() runs and openNextScreen is called by hand, so no timer has to fire.
        GSiSafeLoading loading = Robolectric.buildActivity(GSiSafeLoading.class, received).create().get();
        loading.openNextScreen();
        Intent next = shadowOf(loading).getNextStartedActivityForResult().intent;
        assertEquals(uris, next.getParcelableArrayListExtra("KEY_URIS"));
        // The flags go with the URIs: both are set when there are URIs, and neither when there are
        // none.
        assertEquals(uris == null ? 0 : TO_TOP, next.getFlags() & TO_TOP);
    }

    @Test
    public void sendStreamReachesSelectorAsKeyUris() throws Exception {
        TestHost.start(StandInCard.TYPE_GSI);
        GSiSafeLoading loading = Robolectric.buildActivity(GSiSafeLoading.class, send(A)).setup().get();
        // Lets 1500 ms pass so the splash's own timer opens the selector.
        TestHost.settle(1500);
        Intent next = shadowOf(loading).getNextStartedActivityForResult().intent;
        assertEquals(GSiFunctionSelector.class.getName(), next.getComponent().getClassName());
        assertEquals(Arrays.asList(A), next.getParcelableArrayListExtra("KEY_URIS"));
        assertEquals(TO_TOP, next.getFlags() & TO_TOP);
    }

    @Test
    public void splashTakesTheStreamOfEachSharedAction() {
        // SEND with the URI only as data uses the data, and SEND_MULTIPLE gives both streams in
        // order. VIEW uses its data next to an unrelated extra, but VIEW with EXTRA_STREAM takes
        // the extra over the data. MAIN gives no URIs even with a stream extra.
        assertPasses(Arrays.asList(A), new Intent(Intent.ACTION_SEND, A));
        assertPasses(Arrays.asList(A, B), sendMultiple());
        assertPasses(Arrays.asList(A), new Intent(Intent.ACTION_VIEW, A).putExtra("other", 1));
        assertPasses(Arrays.asList(B), new Intent(Intent.ACTION_VIEW, A).putExtra(Intent.EXTRA_STREAM, B));
        assertPasses(null, new Intent(Intent.ACTION_MAIN).putExtra(Intent.EXTRA_STREAM, A));
    }

    @Test
    public void selectorFindsTheStreamOfEachSharedAction() {
        // The same cases give the same answers, plus send(A), a SEND with a MIME type.
        assertEquals(Arrays.asList(A), GSiFunctionSelector.getStreamUris(send(A)));
        assertEquals(Arrays.asList(A), GSiFunctionSelector.getStreamUris(new Intent(Intent.ACTION_SEND, A)));
        assertEquals(Arrays.asList(A, B), GSiFunctionSelector.getStreamUris(sendMultiple()));
        assertEquals(Arrays.asList(A), GSiFunctionSelector.getStreamUris(new Intent(Intent.ACTION_VIEW, A).putExtra("other", 1)));
        assertEquals(Arrays.asList(B), GSiFunctionSelector.getStreamUris(new Intent(Intent.ACTION_VIEW, A).putExtra(Intent.EXTRA_STREAM, B)));
        assertNull(GSiFunctionSelector.getStreamUris(new Intent(Intent.ACTION_MAIN).putExtra(Intent.EXTRA_STREAM, A)));
    }

    @Test
    public void splashBroughtToFrontFinishesAtOnce() {
        Intent again = new Intent(Intent.ACTION_MAIN).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // A splash started with FLAG_ACTIVITY_BROUGHT_TO_FRONT is already finishing after
        // create().
        assertTrue(Robolectric.buildActivity(GSiSafeLoading.class, again).create().get().isFinishing());
    }
}
