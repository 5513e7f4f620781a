package com.evsavex.gcprinter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import app.printer.net.NetPrinter;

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

/** NetPrinter driven as GcPrinterHelper drives it, printing to a ServerSocket on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NetPrinterTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private boolean sent;

    /** GcPrinterHelper's callback: a finished send closes the driver's connection. */
    private ServiceCallback callback(NetPrinter printer) {
        return new ServiceCallback() {
            public void onServiceConnected() {
            }

            public void onServiceDisconnected() {
            }

            public void onSendFinish(boolean isNeedWait) {
                sent = true;
                printer.setAutoCut(false);
            }

            public void onPrintStatus(int status) {
            }
        };
    }

    /** Connects a NetPrinter to a local printer, runs the job, stops, and returns what arrived. */
    private byte[] printed(Consumer<NetPrinter> job) throws Exception {
        ExecutorService reader = Executors.newSingleThreadExecutor();
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            server.setSoTimeout(5000);
            Future<byte[]> received = reader.submit(() -> {
                try (Socket s = server.accept()) {
                    s.setSoTimeout(5000);
                    return s.getInputStream().readAllBytes();
                }
            });
            NetPrinter printer = new NetPrinter("127.0.0.1", server.getLocalPort());
            assertEquals(1, printer.connect(app, callback(printer)));
            job.accept(printer);
            printer.setAutoCut(true);
            return received.get(10, TimeUnit.SECONDS);
        } finally {
            reader.shutdownNow();
        }
    }

    @Test
    public void receiptArrivesAsRaster() throws Exception {
        byte[] data = printed(printer -> {
            printer.printThreeColumns("Coffee", 0, null, 0, "3.50", 0);
            printer.printThreeColumns("Cake", 3, null, 0, "4.00", 0);
            printer.printThreeColumns(null, 0, null, 0, "Total 7.50", 8);
            // ReceiptRenderer draws an image after a right column shifted by that column's offset
            printer.printThreeColumns("Thank you", 0, null, 0, null, 0);
            printer.printTwoColumns("12345678", 2, GcPrinterUtils.barcodeItf, 80);
            printer.setPrintEnabled(true);
        });

        assertArrayEquals(new byte[]{0x1b, 0x40, 0x1d, 'v', '0'}, Arrays.copyOf(data, 5));
        Ink ink = Ink.ofRaster(data);
        assertEquals(384, ink.width());
        assertTrue("text rows", ink.inkedRows() > 80 + 60);
        assertTrue("ITF rows", ink.barcodeRows() >= 60);
        assertTrue("right-aligned", ink.inkSpan()[1] > 384 - 24);
        assertTrue(sent);
    }

    @Test
    public void alignedBitmapArrives() throws Exception {
        Bitmap logo = Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.BLACK);
        Ink ink = Ink.ofRaster(printed(printer -> printer.printBitmapAligned(logo, 2, true)));

        assertEquals(40, ink.inkedRows());
        assertEquals(142, ink.inkSpan()[0], 2);
        assertEquals(241, ink.inkSpan()[1], 2);
    }

    @Test
    public void isReadySendsTheDrawerKick() throws Exception {
        byte[] data = printed(printer -> assertTrue(printer.isReady()));

        assertArrayEquals(new byte[]{27, 112, 0, 32, 1}, data);
    }

    @Test
    public void noListenerFailsTheJobQuietly() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = free.getLocalPort();
        }
        NetPrinter printer = new NetPrinter("127.0.0.1", port);

        assertEquals(0, printer.connect(app, callback(printer)));
        printer.printThreeColumns("Coffee", 0, null, 0, "3.50", 0);
        printer.setPrintEnabled(true);
        assertFalse(sent);
        assertEquals(-1, printer.getStatus());
    }
}
