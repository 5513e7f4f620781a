/*
 * Drives GcPrinterHelper, and once PrinterCommands directly, against a bonded Bluetooth device
 * faked with Robolectric, and checks the exact bytes written to its RFCOMM socket. setUp builds
 * one bonded device and its socket, and copies the socket's output into sent. The PrinterDevice
 * shadow adds the device's address to the static opened list each time an insecure socket is
 * requested. Tests select the printer, draw and print, then decode sent with Ink or compare it
 * byte for byte. Some tests use the printer saved in PrinterPrefs or the ShowDeviceActivity picker
 * instead of a selection.
 */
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
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ListView;

import app.printer3.BluetoothTransport;
import app.printer3.PrinterCommands;
import app.printer4.PrinterPrefs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

/** GcPrinterHelper printing to a Bluetooth printer (BluetoothPrinter), down to the bytes on the RFCOMM socket. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = BluetoothPrinterTest.PrinterDevice.class)
public class BluetoothPrinterTest {
    private static final String MAC = "00:11:22:33:44:55";
    /**
     * Static because the shadow instance cannot reach the test object; setUp clears it, so each
     * test sees only its own socket requests.
     */
    private static final List<String> opened = new ArrayList<>();

    /** Hands out Robolectric's one socket for the insecure RFCOMM socket too, noting the address. */
    @Implements(BluetoothDevice.class)
    public static class PrinterDevice extends ShadowBluetoothDevice {
        @RealObject
        private BluetoothDevice device;

        /**
         * Records the address, then returns the device's secure RFCOMM socket, so writes through
         * the insecure socket reach the output stream setUp attached.
         */
        @Implementation
        protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            opened.add(device.getAddress());
            return createRfcommSocketToServiceRecord(uuid);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final ByteArrayOutputStream sent = new ByteArrayOutputStream();
    private final GcPrinterHelper helper = new GcPrinterHelper();
    private BluetoothSocket socket;

    @Before
    public void setUp() throws IOException {
        opened.clear();
        // Both permissions are granted up front; tests that need them missing deny them
        // afterwards.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(MAC);
        shadowOf(device).setName("MTP58-A");
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        // The bonded set holds only this device, so the device list and the picker show exactly
        // one entry: "MTP58-A", a newline, then the MAC.
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        // The socket whose streams the tests control: its output feeds sent and its input feeder
        // supplies the printer's replies.
        socket = device.createRfcommSocketToServiceRecord(BluetoothTransport.SPP_UUID);
        // Only the array form of write is redirected, copying each bulk write into sent; the pipe
        // is never connected.
        shadowOf(socket).setOutputStream(new PipedOutputStream() {
            @Override
            public void write(byte[] b, int off, int len) {
                sent.write(b, off, len);
            }
        });
    }

    @After
    public void tearDown() {
        // The paper-out status opened the status screen; its static state would hide the next one.
        ShowStatusActivity.stop();
    }

    private void selectPrinter() {
        // The selection string uses the device-list format: name, newline, address.
        helper.selectBluetoothPrinter("MTP58-A\n" + MAC);
    }

    @Test
    public void receiptArrivesAsResetThenRasterWithTextAndBarcodes() {
        selectPrinter();
        LegacyPrinterTest.drawReceipt(helper);
        helper.printText(app);

        byte[] bytes = sent.toByteArray();
        // The job starts with ESC @ (0x1b 0x40), then GS v 0, the raster image command; nothing
        // comes before the reset.
        assertArrayEquals(new byte[]{0x1b, 0x40, 0x1d, 'v', '0'}, Arrays.copyOf(bytes, 5));
        Ink ink = Ink.ofRaster(bytes);
        assertEquals(384, ink.width());
        // The thresholds follow drawReceipt: the inverse title band fills at least 20 rows, the
        // default-height barcode adds 80 barcode rows and the 120-dot barcode adds 120, and the
        // text lines push the inked total past 300.
        assertTrue("inverse band", ink.filledRows() >= 20);
        assertTrue("barcode rows", ink.barcodeRows() >= 80 + 120);
        assertTrue("text and barcode rows", ink.inkedRows() > 80 + 120 + 100);
        // Exactly one insecure socket was requested for the whole receipt, for the selected
        // address.
        assertEquals(Arrays.asList(MAC), opened);
    }

    @Test
    public void printBitmapSendsTheImage() {
        selectPrinter();
        Bitmap logo = Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.BLACK);
        helper.printBitmap(app, logo, GcPrinterHelper.alignCenter, true);

        Ink ink = Ink.ofRaster(sent.toByteArray());
        // A 100 by 40 all-black image comes back as 40 inked rows spanning 100 columns, so it is
        // neither scaled nor cropped.
        assertEquals(40, ink.inkedRows());
        int[] span = ink.inkSpan();
        assertEquals(100, span[1] - span[0] + 1);
    }

    @Test
    public void openCashBoxKicksTheDrawer() {
        selectPrinter();
        assertTrue(helper.openCashBox(app));
        // Only ESC p (27, 112) and its three parameter bytes are sent; opening the drawer writes
        // no ESC @ reset first.
        assertArrayEquals(new byte[]{27, 112, 0, 32, 1}, sent.toByteArray());
    }

    @Test
    public void withNoAddressTheSavedPrinterAnswersTheStatusCommands() throws IOException {
        // With nothing selected, the helper connects to this saved address.
        PrinterPrefs.saveMacAddress(app, MAC);
        byte[] paperSensor = {0x10, 0x04, 0x04};
        // Only the first query is set and the second is null, so a single query sequence is
        // written.
        helper.setBluetoothStatusCommand(paperSensor, 0, null, 0, 0x60, 0x40);
        helper.printText(app);
        // The reply byte is supplied only after printText has returned; getPrintStatus then
        // reports 1, the same code the legacy paper-out test gets.
        shadowOf(socket).getInputStreamFeeder().write(0x60);

        assertEquals(1, helper.getPrintStatus());
        // An empty job sends no raster; the only bytes written are the paper query.
        assertArrayEquals(paperSensor, sent.toByteArray());
        assertEquals(Arrays.asList(MAC), opened);
    }

    @Test
    public void statusBytesWithTheTopBitSetAreReadUnsigned() {
        // The printer answers the paper query with 0x80 (paper there) and the heat query with 0xc0.
        shadowOf(socket).setOutputStream(new PipedOutputStream() {
            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                // Answers each write on the socket's input, choosing the reply by byte 2 of the
                // written query, so this relies on each query arriving in a single write.
                // Replacing the stream also leaves sent empty in this test.
                shadowOf(socket).getInputStreamFeeder().write(b[off + 2] == 0x04 ? 0x80 : 0xc0);
            }
        });
        PrinterPrefs.saveMacAddress(app, MAC);
        helper.setBluetoothStatusCommand(new byte[]{0x10, 0x04, 0x04}, 0, new byte[]{0x10, 0x04, 0x05}, 0, 0x60, 0x40);
        helper.printText(app);

        // Expects 2 from these replies; read as signed bytes, 0x80 and 0xc0 would become -128 and
        // -64.
        assertEquals(2, helper.getPrintStatus());
    }

    @Test
    public void aPlainTextStyleResetsBold() {
        PrinterCommands commands = new PrinterCommands();
        commands.setBluetoothAddress(MAC);
        // isReady is called before connect, in that order; the assertion then requires connect to
        // succeed and the socket to report itself open.
        commands.isReady(app);
        assertTrue(commands.connect(app) && commands.isOpen());

        assertTrue(commands.setTextStyle(false, false, true, false, false));
        assertTrue(commands.setTextStyle(false, false, false, false, false));
        // ESC ! takes one mode byte: the bold style writes 0x08 and the all-false style writes
        // 0x00, so bold is cleared rather than left on. Connecting wrote nothing.
        assertArrayEquals(new byte[]{0x1b, 0x21, 0x08, 0x1b, 0x21, 0x00}, sent.toByteArray());
    }

    /** Refuses cancelDiscovery without BLUETOOTH_SCAN, as Android 12 and later do. */
    @Implements(BluetoothAdapter.class)
    public static class ScanGuardedAdapter extends ShadowBluetoothAdapter {
        @Implementation
        protected boolean cancelDiscovery() {
            // Throws whenever BLUETOOTH_SCAN is not granted, so any cancelDiscovery call on the
            // connect path surfaces as a SecurityException.
            if (RuntimeEnvironment.getApplication().checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("needs BLUETOOTH_SCAN");
            }
            return super.cancelDiscovery();
        }
    }

    @Test
    @Config(shadows = ScanGuardedAdapter.class)
    public void connectingNeedsNoScanPermission() {
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_SCAN);
        selectPrinter();
        // The drawer kick must still succeed and send its five bytes with the scan permission
        // denied.
        assertTrue(helper.openCashBox(app));
        assertArrayEquals(new byte[]{27, 112, 0, 32, 1}, sent.toByteArray());
    }

    @Test
    public void aLayoutModeSetAfterAReceiptLaysOutTheNext() {
        selectPrinter();
        // Mode 1 is set before anything is drawn; these bytes are the reference.
        helper.setLayoutMode(1);
        helper.drawText("Coffee", GcPrinterHelper.fontBig, "x2", 0, "3.50", GcPrinterHelper.fontBig);
        helper.printText(app);
        byte[] modeOne = sent.toByteArray();

        GcPrinterHelper next = new GcPrinterHelper();
        next.selectBluetoothPrinter("MTP58-A\n" + MAC);
        next.drawText("Tea", 0, null, 0, null, 0);
        next.printText(app);
        // Here mode 1 is set only after a default-mode receipt has printed. sent is cleared after
        // that call, so only the second receipt is compared with the reference.
        next.setLayoutMode(1);
        sent.reset();
        next.drawText("Coffee", GcPrinterHelper.fontBig, "x2", 0, "3.50", GcPrinterHelper.fontBig);
        next.printText(app);
        assertArrayEquals(modeOne, sent.toByteArray());
    }

    /** Opens the picker that printText started, then taps the listed printer or leaves it. */
    private void pick(boolean tapPrinter) {
        // printText started the picker; its intent is taken from the application's
        // started-activity queue, and the activity is built from it.
        Intent started = shadowOf(app).getNextStartedActivity();
        ShowDeviceActivity picker = Robolectric.buildActivity(ShowDeviceActivity.class, started).setup().get();
        if (tapPrinter) {
            ListView list = picker.findViewById(R.id.lv_gc_listDevices);
            // populateItems lays out the rows so that performItemClick(0) can tap the first one,
            // the single bonded printer.
            shadowOf(list).populateItems();
            shadowOf(list).performItemClick(0);
        } else {
            // Pressing this button closes the picker without choosing a device.
            picker.findViewById(R.id.bt_gc_btn).performClick();
        }
    }

    @Test
    public void withNoPrinterChosenTheReceiptWaitsForThePrinterPicked() {
        helper.drawText("Coffee", GcPrinterHelper.fontBig, null, 0, "3.50", GcPrinterHelper.fontBig);
        // Nothing is selected or saved, so printText opens the picker instead of connecting.
        helper.printText(app);
        pick(false);
        // Leaving the picker drops this receipt: nothing is written.
        assertEquals(0, sent.size());

        GcPrinterHelper next = new GcPrinterHelper();
        next.drawText("Coffee", GcPrinterHelper.fontBig, null, 0, "3.50", GcPrinterHelper.fontBig);
        next.drawBarcode("GC-0042", GcPrinterHelper.alignCenter, GcPrinterHelper.barcodeCode128);
        // A second helper asks again; tapping the printer sends this receipt, which the checks
        // below decode.
        next.printText(app);
        pick(true);

        byte[] bytes = sent.toByteArray();
        assertArrayEquals(new byte[]{0x1b, 0x40, 0x1d, 'v', '0'}, Arrays.copyOf(bytes, 5));
        Ink ink = Ink.ofRaster(bytes);
        assertTrue("barcode rows", ink.barcodeRows() >= 80);
        assertTrue("text and barcode rows", ink.inkedRows() > 80 + 20);
        // The dismissed picker opened no socket, and the tapped one opened exactly one.
        assertEquals(Arrays.asList(MAC), opened);
    }

    @Test
    public void deviceListNeedsTheBluetoothPermissions() {
        // Each entry is the device name and address joined by a newline.
        assertEquals(Arrays.asList("MTP58-A\n" + MAC), helper.getBluetoothDeviceList(app));
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);

        // Without the permissions the list is empty, and the helper starts ShowRequestActivity to
        // ask for them.
        assertTrue(helper.getBluetoothDeviceList(app).isEmpty());
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(ShowRequestActivity.class.getName(), request.getComponent().getClassName());
    }
}
