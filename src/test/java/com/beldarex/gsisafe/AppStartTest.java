/*
 * Starts the app with a StandInCard.TYPE_GSI card and launches the splash through the launcher
 * intent. After the splash's wait, checks that the next started activity is GSiFunctionSelector,
 * then builds that activity and prints its title.
 */
package com.beldarex.gsisafe;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.beldarex.sa.keycard.incomm.commandio.android.IOStream.StandInCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The start: the launcher intent through the splash to the function selector. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launcherOpensFunctionSelector() throws Exception {
        TestHost.start(StandInCard.TYPE_GSI);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<GSiSafeLoading> loading = Robolectric.buildActivity(GSiSafeLoading.class, launch).setup();
        // Lets 1500 ms of settling pass, so that the splash has started the selector before the
        // check below.
        TestHost.settle(1500);
        Intent next = shadowOf(loading.get()).getNextStartedActivity();
        assertEquals(GSiFunctionSelector.class.getName(), next.getComponent().getClassName());
        GSiFunctionSelector selector = Robolectric.buildActivity(GSiFunctionSelector.class, next).setup().get();
        System.out.println("In front: " + selector.getClass().getSimpleName() + " \"" + selector.getTitle() + "\"");
    }
}
