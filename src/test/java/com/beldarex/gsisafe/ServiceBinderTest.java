/*
 * Checks that calls made through the GSiSafeServiceStub proxy reach the service and return its
 * answers. Every call on proxy is written into a Parcel, sent through transact to the binder
 * onBind returns, and its reply read back. The tests cover PIN checks, encrypting and decrypting a
 * file, reading the header, copying, and the refusals for a file too short to hold a header.
 */
package com.beldarex.gsisafe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.beldarex.gsisafe.security.android.GSiSafeServiceStub;
import com.beldarex.gsisafe.security.android.IGSiSafeService;
import com.beldarex.sa.keycard.incomm.commandio.android.IOStream.StandInCard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** Calls from another process: GSiSafeServiceProxy over a remote binder to the service's ServiceAdapter. */
@RunWith(RobolectricTestRunner.class)
public class ServiceBinderTest {
    private IGSiSafeService proxy;
    private File dir;

    @Before
    public void bindRemotely() throws Exception {
        TestHost.start(StandInCard.TYPE_GSI);
        dir = TestHost.sdCard();
        final IBinder local = TestHost.service.onBind(new Intent());
        // no local interface: asInterface gives the proxy, as for a binder of another process
        proxy = GSiSafeServiceStub.asInterface(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // The public transact dispatches into the service binder's onTransact with the
                // same code and parcels.
                return local.transact(code, data, reply, flags);
            }
        });
        // The card path is also set over the binder, before any PIN or file call.
        proxy.setKeycard(dir.getPath());
    }

    @Test
    public void callsReachTheServiceAndReturnItsAnswers() throws Exception {
        // The codes match those the service returns directly: -5 for a wrong PIN and 0 for the
        // right one.
        assertEquals(-5, proxy.checkPin("4321".getBytes()));
        assertEquals(0, proxy.checkPin(TestHost.PIN.getBytes()));
        assertEquals(0, proxy.verifyPin(TestHost.PIN.getBytes()));
        File plain = new File(dir, "a.txt"), enc = new File(dir, "a.txt.gsf");
        byte[] text = "hello, binder".getBytes();
        Files.write(plain.toPath(), text);
        // The estimate is the 13 bytes of text plus 5 + 39 + 3 more, and the encrypted file
        // written must be exactly that long.
        assertEquals(13 + 5 + 39 + 3, proxy.getEncryptedFileSize(plain.getPath()));
        assertEquals(0, proxy.encryptData(plain.getPath(), enc.getPath()));
        assertEquals(13 + 5 + 39 + 3, enc.length());
        assertTrue(proxy.isGSISafeEncryptedFile(enc.getPath()));
        // The header holds the plain file's name, and the decrypted size is the 13 bytes again.
        assertEquals("a.txt", proxy.readHeaderString(enc.getPath()));
        assertEquals(13, proxy.getDecryptedFileSize(enc.getPath()));
        File out = new File(dir, "out.txt"), copy = new File(dir, "copy.txt");
        assertEquals(0, proxy.decryptData(enc.getPath(), out.getPath()));
        assertArrayEquals(text, Files.readAllBytes(out.toPath()));
        assertTrue(proxy.copyFile(plain.getPath(), copy.getPath()));
        assertArrayEquals(text, Files.readAllBytes(copy.toPath()));
    }

    /** A file with the magic but shorter than FileHeader has no size, name or card: decrypting skips it. */
    @Test
    public void fileShorterThanHeaderIsRefused() throws Exception {
        File stub = new File(dir, "short.gsf");
        Files.write(stub.toPath(), "GSI too short".getBytes());
        // For this 13-byte file the size and the card id come back as -1 and the name as null.
        assertEquals(-1, proxy.getDecryptedFileSize(stub.getPath()));
        assertNull(proxy.readHeaderString(stub.getPath()));
        assertEquals(-1, proxy.checkFileId(stub.getPath()));
    }
}
