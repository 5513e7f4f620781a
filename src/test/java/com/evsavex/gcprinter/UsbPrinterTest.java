/*
 * Runs GcPrinterHelper against a fake USB printer that has the PL2303 vendor and product ids. Two
 * shadows stand in for the platform: OutRequest copies every queued OUT transfer into the static
 * sent stream, and Connection completes requests at once or, while stalled is set, makes waits and
 * bulk OUT writes fail. attach resets that static state and rebuilds the device with one bulk OUT
 * and one bulk IN endpoint, and plugIn then adds it to the UsbManager shadow with or without
 * permission. Each test picks the printer from the getUsbDeviceList line and checks the bytes that
 * land in sent.
 */
package com.evsavex.gcprinter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeoutException;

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
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;

/** GcPrinterHelper with a USB printer selected: a PL2303 printer on the USB bus. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {UsbPrinterTest.OutRequest.class, UsbPrinterTest.Connection.class})
public class UsbPrinterTest {
    // getUsbDeviceList shows these ids in decimal: 0x067b is 1659 and 0x2303 is 8963.
    private static final int VID = 0x067b;
    private static final int PID = 0x2303;
    /** What was queued on the bulk OUT endpoint. */
    static final ByteArrayOutputStream sent = new ByteArrayOutputStream();

    private final Application app = RuntimeEnvironment.getApplication();
    private UsbDevice device;

    /** Robolectric's UsbRequest shadow reads every request as IN; this one keeps OUT data. */
    @Implements(UsbRequest.class)
    public static class OutRequest {
        /**
         * Kept from initialize so that queue can tell OUT data from IN reads.
         */
        private UsbEndpoint endpoint;

        @Implementation
        protected boolean initialize(UsbDeviceConnection connection, UsbEndpoint endpoint) {
            this.endpoint = endpoint;
            return true;
        }

        @Implementation
        protected boolean queue(ByteBuffer buffer, int length) {
            // Only OUT requests are recorded; length bytes are copied from the start of the
            // buffer's backing array.
            if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                sent.write(buffer.array(), 0, length);
            }
            return true;
        }

        @Implementation
        protected void close() {
        }
    }

    /** A stalled printer completes no write. */
    static boolean stalled;

    /** A queued OutRequest is complete at once; on a stalled printer no wait ends but at its time limit. */
    @Implements(UsbDeviceConnection.class)
    public static class Connection extends ShadowUsbDeviceConnection {
        /**
         * The wait with no time limit throws on a stalled printer instead of blocking, so a driver
         * that waits without a limit fails the test rather than hanging it; otherwise it returns
         * null at once.
         */
        @Implementation
        protected UsbRequest requestWait() {
            if (stalled) {
                throw new AssertionError("waits for ever");
            }
            return null;
        }

        /**
         * With a time limit, a stalled wait ends in TimeoutException, as a real wait that ran out
         * of time would.
         */
        @Implementation
        protected UsbRequest requestWait(long timeout) throws TimeoutException {
            if (stalled) {
                throw new TimeoutException();
            }
            return null;
        }

        /** Before API 26 a write is a bulk transfer; on a stalled printer it times out. */
        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            // IN transfers fall through to Robolectric's own shadow; only OUT writes are captured
            // here.
            if (endpoint.getDirection() != UsbConstants.USB_DIR_OUT) {
                return super.bulkTransfer(endpoint, buffer, length, timeout);
            }
            if (stalled) {
                // -1 is the failure result of bulkTransfer.
                return -1;
            }
            sent.write(buffer, 0, length);
            return length;
        }
    }

    @Before
    public void attach() {
        // sent and stalled are static and outlive each test, so they are cleared before the device
        // is rebuilt.
        sent.reset();
        stalled = false;
        UsbInterface bulk = new UsbInterface(0, 0, null, UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
        // The top bit of an endpoint address gives its direction: 0x02 & 0x80 is 0, USB_DIR_OUT,
        // and 0x83 & 0x80 is 0x80, USB_DIR_IN; both endpoints are bulk with 64 byte packets.
        bulk.setEndpoints(new UsbEndpoint[]{
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x83, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration config = new UsbConfiguration(1, null, 0, 0);
        config.setInterfaces(new UsbInterface[]{bulk});
        // The product name "printer" is what getUsbDeviceList shows first; the serial reader
        // answers "1" for any package.
        device = new UsbDevice.Builder("/dev/bus/usb/001/002", VID, PID, 0, 0, 0, "maker", "printer",
                "1.0", new UsbConfiguration[]{config}, "1", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "1";
                    }
                });
    }

    private void plugIn(boolean permitted) {
        // Calling it again with true turns an unpermitted device into a permitted one, as the
        // permission test does after the request is shown.
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, permitted);
    }

    /** A helper with the attached printer chosen from its getUsbDeviceList line. */
    private GcPrinterHelper selectListedPrinter() {
        // The list line is the product name, a space, a newline, then both ids in decimal; that
        // same string is passed to selectUsbPrinter to choose the device.
        GcPrinterHelper helper = new GcPrinterHelper();
        List<String> listed = helper.getUsbDeviceList(app);
        assertEquals(List.of("printer \nVENDOR_ID:" + VID + " PRODUCT_ID:" + PID), listed);
        helper.selectUsbPrinter(listed.get(0));
        return helper;
    }

    private static void assertReceiptSent() {
        byte[] data = sent.toByteArray();
        // The data must open with ESC @, the printer reset, followed by GS v 0, the start of a
        // raster bit image.
        assertArrayEquals(new byte[]{0x1b, '@', 0x1d, 'v', '0'}, Arrays.copyOf(data, 5));
        // The raster is decoded back into rows: 384 dots wide, with a filled band, barcode rows
        // and text rows above the thresholds that the shared receipt reaches.
        Ink ink = Ink.ofRaster(data);
        assertEquals(384, ink.width());
        assertTrue("inverse band", ink.filledRows() >= 20);
        assertTrue("barcode rows", ink.barcodeRows() >= 80 + 120);
        assertTrue("text rows", ink.inkedRows() > 80 + 120 + 100);
    }

    @Test
    public void listedPrinterPrintsTheReceiptAsRasterOnTheOutEndpoint() {
        plugIn(true);
        GcPrinterHelper helper = selectListedPrinter();
        // LegacyPrinterTest.drawReceipt draws the same receipt for the USB and WJT tests.
        LegacyPrinterTest.drawReceipt(helper);
        helper.printText(app);
        assertReceiptSent();
    }

    @Test
    public void withoutPermissionItIsRequestedAndTheReceiptWaitsForTheAnswer() {
        plugIn(false);
        GcPrinterHelper helper = selectListedPrinter();
        LegacyPrinterTest.drawReceipt(helper);
        // Without permission, printText holds the receipt and starts ShowRequestActivity with type
        // 1 and the device's ids; nothing reaches the endpoint yet.
        helper.printText(app);

        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(ShowRequestActivity.class.getName(), request.getComponent().getClassName());
        assertEquals(1, request.getIntExtra("type", 0));
        assertEquals(VID, request.getIntExtra("vid", 0));
        assertEquals(PID, request.getIntExtra("pid", 0));
        assertEquals(0, sent.size());

        // Permission is granted on the manager first; running the request screen through setup and
        // destroy then releases the held receipt, and it must arrive complete.
        plugIn(true);
        Robolectric.buildActivity(ShowRequestActivity.class, request).setup().destroy();
        assertReceiptSent();
    }

    @Test
    public void openCashBoxSendsTheDrawerKick() {
        plugIn(true);
        assertTrue(selectListedPrinter().openCashBox(app));
        // The drawer kick is ESC p followed by its three parameter bytes, and nothing else is
        // written.
        assertArrayEquals(new byte[]{27, 112, 0, 32, 1}, sent.toByteArray());
    }

    @Test
    public void aStalledPrinterFailsTheDrawerKick() {
        plugIn(true);
        stalled = true;
        // On the default path the stalled wait fails, so openCashBox returns false.
        assertFalse(selectListedPrinter().openCashBox(app));

        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT 25 takes the bulk transfer path, which must fail while stalled and, once stalled
        // is cleared, write the same five bytes; SDK_INT is static, so finally restores it for
        // later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        try {
            assertFalse(selectListedPrinter().openCashBox(app));
            stalled = false;
            sent.reset();
            assertTrue(selectListedPrinter().openCashBox(app));
            assertArrayEquals(new byte[]{27, 112, 0, 32, 1}, sent.toByteArray());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void aLayoutModeSetOnAnOpenPrinterLaysOutTheNextReceipt() {
        plugIn(true);
        GcPrinterHelper helper = selectListedPrinter();
        // Mode 1, set before the printer is opened, gives the reference bytes.
        helper.setLayoutMode(1);
        LegacyPrinterTest.drawReceipt(helper);
        helper.printText(app);
        byte[] modeOne = sent.toByteArray();

        helper = new GcPrinterHelper();
        // This helper is chosen by its ids and opened by openCashBox before the mode is set; sent
        // is cleared after the kick, so only the receipt is compared, and it must match byte for
        // byte.
        helper.selectUsbPrinter(VID, PID);
        assertTrue(helper.openCashBox(app));
        helper.setLayoutMode(1);
        sent.reset();
        LegacyPrinterTest.drawReceipt(helper);
        helper.printText(app);
        assertArrayEquals(modeOne, sent.toByteArray());
    }
}
