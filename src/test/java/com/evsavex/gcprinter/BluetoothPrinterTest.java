package com.evsavex.gcprinter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.graphics.Color;

import app.printer3.BluetoothPrinter;
import app.printer3.BluetoothTransport;
import app.printer4.PrinterPrefs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothDevice;

/** BluetoothPrinter driven as GcPrinterHelper drives it, down to the bytes on the RFCOMM socket. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = BluetoothPrinterTest.PrinterDevice.class)
public class BluetoothPrinterTest {
    private static final String MAC = "00:11:22:33:44:55";
    private static final List<String> opened = new ArrayList<>();

    /** Hands out Robolectric's one socket for the insecure RFCOMM socket too, noting the address. */
    @Implements(BluetoothDevice.class)
    public static class PrinterDevice extends ShadowBluetoothDevice {
        @RealObject
        private BluetoothDevice device;

        @Implementation
        protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            opened.add(device.getAddress());
            return createRfcommSocketToServiceRecord(uuid);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final ByteArrayOutputStream sent = new ByteArrayOutputStream();
    private final List<Integer> statuses = new ArrayList<>();
    private final ServiceCallback callback = new ServiceCallback() {
        public void onServiceConnected() {
        }

        public void onServiceDisconnected() {
        }

        public void onSendFinish(boolean isNeedWait) {
        }

        public void onPrintStatus(int status) {
            statuses.add(status);
        }
    };
    private BluetoothSocket socket;

    @Before
    public void setUp() throws IOException {
        opened.clear();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(MAC);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        socket = device.createRfcommSocketToServiceRecord(BluetoothTransport.SPP_UUID);
        shadowOf(socket).setOutputStream(new PipedOutputStream() {
            @Override
            public void write(byte[] b, int off, int len) {
                sent.write(b, off, len);
            }
        });
    }

    private BluetoothPrinter connected(String address) {
        BluetoothPrinter printer = new BluetoothPrinter(address);
        printer.setStatusCommands(new byte[]{0x1b, 0x76, 0x01}, 0, null, 0, 0x04, 0x40);
        printer.setFontSize(4);
        assertEquals(1, printer.connect(app, callback));
        return printer;
    }

    @Test
    public void receiptArrivesAsResetThenRasterWithTextAndBarcodes() {
        BluetoothPrinter printer = new BluetoothPrinter(MAC);
        printer.printThreeColumns("Coffee", 0, null, 0, "3.50", 0);
        printer.printThreeColumnsBold("Total", 1, null, 0, "7.50", 1, true);
        printer.printTwoColumns("ORDER-0042", 1, 4, 80);
        printer.printTwoColumns("https://example.org/r/42", 1, 128, 80);
        printer.connect(app, callback);
        printer.setPrintEnabled(true);

        byte[] bytes = sent.toByteArray();
        assertArrayEquals(new byte[]{0x1b, 0x40, 0x1d, 'v', '0'}, Arrays.copyOf(bytes, 5));
        Ink ink = Ink.ofRaster(bytes);
        assertEquals(384, ink.width());
        assertTrue("Code 128 rows", ink.barcodeRows() >= 60);
        assertTrue("text, barcode and QR rows", ink.inkedRows() > 40 + 80 + 160);
    }

    @Test
    public void printBitmapAlignedSendsTheImage() {
        Bitmap logo = Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.BLACK);
        connected(MAC).printBitmapAligned(logo, 1, true);

        Ink ink = Ink.ofRaster(sent.toByteArray());
        assertEquals(40, ink.inkedRows());
        int[] span = ink.inkSpan();
        assertEquals(100, span[1] - span[0] + 1);
    }

    @Test
    public void isReadyKicksTheCashDrawer() {
        assertTrue(connected(MAC).isReady());
        assertArrayEquals(new byte[]{27, 112, 0, 32, 1}, sent.toByteArray());
    }

    @Test
    public void paperBitInTheReplyGivesStatus1() throws IOException {
        BluetoothPrinter printer = connected(MAC);
        shadowOf(socket).getInputStreamFeeder().write(0x04);

        assertEquals(1, printer.getStatus());
        assertEquals(Arrays.asList(1), statuses);
    }

    @Test
    public void withoutAnAddressTheSavedOneIsUsed() {
        PrinterPrefs.saveMacAddress(app, MAC);
        connected(null);
        assertEquals(Arrays.asList(MAC), opened);
    }
}
