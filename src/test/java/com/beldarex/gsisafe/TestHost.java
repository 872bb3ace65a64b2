/*
 * Builds the app state for Robolectric tests through start(), which clears static state with
 * freshProcess and then creates the card, the media provider and a bound GSiSafeService, all
 * before the application's onCreate runs. counters() and settle() only make sense after start(),
 * since the card they read and the app they wait for exist only then. Each start() overwrites the
 * static service field.
 */
package com.beldarex.gsisafe;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;

import com.beldarex.gsisafe.security.CounterState;
import com.beldarex.gsisafe.security.android.GSiSafeService;
import com.beldarex.sa.keycard.KeyCardFactory;
import com.beldarex.sa.keycard.cipher.FileKeyCard;
import com.beldarex.sa.keycard.incomm.KeycardStore;
import com.beldarex.sa.keycard.incomm.commandio.android.IOStream.StandInCard;
import com.beldarex.standin.MediaStoreProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Arrays;
import java.lang.reflect.Field;

/**
 * Does the host's part for the app under Robolectric: external storage mounted, a stand-in key
 * card inserted there, the stand-in media provider registered and GSiSafeService's binder handed
 * to bindService as Android would. The app then looks for its card as it does at start.
 */
final class TestHost {
    static final String PIN = "1234";
    static final String PUK = "87654321";

    /** Held as Android holds a bound service: its binder keeps only a weak reference. */
    static GSiSafeService service;

    private TestHost() {
    }

    /**
     * cardType is StandInCard.TYPE_GSI or TYPE_INCOMM, which decides whether the app later finds a
     * FileKeyCard or a KeycardStore.
     */
    static GSiSafe start(int cardType) throws Exception {
        freshProcess();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StandInCard.create(sdCard().getPath(), cardType, PIN, PUK);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        GSiSafe app = (GSiSafe) RuntimeEnvironment.getApplication();
        ComponentName name = new ComponentName(app, GSiSafeService.class);
        service = Robolectric.setupService(GSiSafeService.class);
        IBinder binder = service.onBind(new Intent().setComponent(name));
        // After this, a bindService call for this ComponentName receives the binder that onBind
        // returned.
        shadowOf(app).setComponentNameAndServiceForBindService(name, binder);
        // Robolectric has already run onCreate once, before any card existed; this second call
        // runs it with the card, the provider and the service in place.
        app.onCreate();
        return app;
    }

    /** As in a new app process: the key card singletons, the static receiver guards and the PIN query's open dialog are empty. */
    static void freshProcess() throws Exception {
        // Each pair is a class and the name of a static field. If one of these fields is renamed,
        // getDeclaredField throws NoSuchFieldException, so every test that calls start fails at
        // once.
        Object[][] statics = {{FileKeyCard.class, "instance"}, {KeycardStore.class, "instance"},
                {GSiSafe.class, "mountReceiver"}, {GSiBaseActivity.class, "receiver"}, {GSiBaseListActivity.class, "receiver"}};
        for (Object[] s : statics) {
            Field f = ((Class<?>) s[0]).getDeclaredField((String) s[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        GSiSafePinQuery.activeDialog = 0;
    }

    static File sdCard() {
        return Environment.getExternalStorageDirectory();
    }

    /** The PIN and PUK counters as the card holds them in slot 1. */
    static CounterState counters() {
        // Opens the card afresh under sdCard(); before start() there is no card there. The first
        // 20 bytes hold the 8-byte PIN and PUK, each padded with 0xFF, and the four bytes after
        // them.
        return new CounterState(Arrays.copyOf(KeyCardFactory.open(sdCard().getPath()).readSlot(1), 20));
    }

    /** Lets timers and background threads of the app post their work, then runs it. */
    static void settle(long millis) throws InterruptedException {
        Thread.sleep(millis);
        // idle runs only the work already queued on the main looper, so anything posted after this
        // call needs another settle.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
