/*
 * Prints through GcPrinterHelper to a network printer played by a loopback ServerSocket and checks
 * the bytes that arrive, decoded with Ink. The printed helper accepts one connection on a reader
 * thread and reads until it closes. Meanwhile the test thread selects the printer, runs the job
 * and calls stopService. Failure cases use a port with no listener or an address the helper
 * refuses.
 */
package com.evsavex.gcprinter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** GcPrinterHelper printing to a network printer: a ServerSocket on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NetPrinterTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Selects a local printer, runs the job, stops, and returns what arrived. */
    private byte[] printed(Consumer<GcPrinterHelper> job) throws Exception {
        ExecutorService reader = Executors.newSingleThreadExecutor();
        // Port 0 picks a free loopback port, and only one connection is accepted, so the whole job
        // must use a single connection.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // The 5-second timeouts keep accept and read from blocking forever if the helper never
            // connects or never closes.
            server.setSoTimeout(5000);
            Future<byte[]> received = reader.submit(() -> {
                try (Socket s = server.accept()) {
                    s.setSoTimeout(5000);
                    // readAllBytes returns only at end of stream, so the bytes are complete only
                    // once the helper's socket closes.
                    return s.getInputStream().readAllBytes();
                }
            });
            GcPrinterHelper helper = new GcPrinterHelper();
            assertTrue(helper.selectNetworkPrinter("127.0.0.1", server.getLocalPort()));
            job.accept(helper);
            helper.stopService();
            // Waits at most 10 seconds for the reader's bytes.
            return received.get(10, TimeUnit.SECONDS);
        } finally {
            // Interrupts the reader if the job failed before the bytes arrived.
            reader.shutdownNow();
        }
    }

    @Test
    public void receiptArrivesAsRaster() throws Exception {
        byte[] data = printed(helper -> {
            LegacyPrinterTest.drawReceipt(helper);
            helper.drawCustom("Total 7.50", GcPrinterHelper.fontBigBold, GcPrinterHelper.alignRight);
            helper.drawBarcode("12345678", GcPrinterHelper.alignCenter, GcPrinterHelper.barcodeItf);
            helper.printText(app);
        });

        assertArrayEquals(new byte[]{0x1b, 0x40, 0x1d, 'v', '0'}, Arrays.copyOf(data, 5));
        Ink ink = Ink.ofRaster(data);
        assertEquals(384, ink.width());
        assertTrue("inverse band", ink.filledRows() >= 20);
        // This receipt adds an ITF barcode at the default height, so three barcodes give at least
        // 80 + 120 + 80 rows.
        assertTrue("barcode rows", ink.barcodeRows() >= 80 + 120 + 80);
        // The right-aligned total puts ink within the last 24 of the 384 columns.
        assertTrue("right-aligned", ink.inkSpan()[1] > 384 - 24);
    }

    @Test
    public void printBitmapArrivesAligned() throws Exception {
        Bitmap logo = Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.BLACK);
        Ink ink = Ink.ofRaster(printed(helper -> helper.printBitmap(app, logo, GcPrinterHelper.alignCenter, true)));

        assertEquals(40, ink.inkedRows());
        // A centred 100-dot image starts at (384 - 100) / 2 = 142 and ends at 241, with 2 dots of
        // tolerance either way.
        assertEquals(142, ink.inkSpan()[0], 2);
        assertEquals(241, ink.inkSpan()[1], 2);
    }

    @Test
    public void openCashBoxSendsTheDrawerKick() throws Exception {
        byte[] data = printed(helper -> assertTrue(helper.openCashBox(app)));

        // Nothing but the drawer kick is sent.
        assertArrayEquals(new byte[]{27, 112, 0, 32, 1}, data);
    }

    @Test
    public void noListenerFailsTheJobQuietly() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // The socket is closed again, so nothing listens on this port.
            port = free.getLocalPort();
        }
        GcPrinterHelper helper = new GcPrinterHelper();
        helper.selectNetworkPrinter("127.0.0.1", port);
        helper.drawText("Coffee", 0, null, 0, "3.50", 0);
        helper.printText(app);

        // The failed connection is reported as false and as status -1, without an exception
        // reaching the test.
        assertFalse(helper.openCashBox(app));
        assertEquals(-1, helper.getPrintStatus());
    }

    @Test
    public void anInvalidAddressIsRefusedAndTheSelectionKept() throws Exception {
        byte[] data = printed(helper -> {
            // Both an out-of-range octet and a host name are rejected.
            assertFalse(helper.selectNetworkPrinter("127.0.0.256", 9100));
            assertFalse(helper.selectNetworkPrinter("printer.local", 9100));
            // The earlier loopback selection still stands, so the kick reaches the server.
            assertTrue(helper.openCashBox(app));
        });

        assertArrayEquals(new byte[]{27, 112, 0, 32, 1}, data);
    }
}
