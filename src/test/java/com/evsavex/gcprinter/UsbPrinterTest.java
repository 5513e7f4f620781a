package com.evsavex.gcprinter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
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

import app.printer.usb.UsbPrinter;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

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

/** UsbPrinter, driven as GcPrinterHelper drives it, to a PL2303 printer on the USB bus. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {UsbPrinterTest.OutRequest.class, UsbPrinterTest.Connection.class})
public class UsbPrinterTest {
    private static final int VID = 0x067b;
    private static final int PID = 0x2303;
    /** What was queued on the bulk OUT endpoint. */
    static final ByteArrayOutputStream sent = new ByteArrayOutputStream();

    private final Application app = RuntimeEnvironment.getApplication();
    private UsbDevice device;

    /** Robolectric's UsbRequest shadow reads every request as IN; this one keeps OUT data. */
    @Implements(UsbRequest.class)
    public static class OutRequest {
        private UsbEndpoint endpoint;

        @Implementation
        protected boolean initialize(UsbDeviceConnection connection, UsbEndpoint endpoint) {
            this.endpoint = endpoint;
            return true;
        }

        @Implementation
        protected boolean queue(ByteBuffer buffer, int length) {
            if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                sent.write(buffer.array(), 0, length);
            }
            return true;
        }

        @Implementation
        protected void close() {
        }
    }

    /** A queued OutRequest is complete at once. */
    @Implements(UsbDeviceConnection.class)
    public static class Connection extends ShadowUsbDeviceConnection {
        @Implementation
        protected UsbRequest requestWait() {
            return null;
        }
    }

    @Before
    public void attach() {
        sent.reset();
        UsbInterface bulk = new UsbInterface(0, 0, null, UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
        bulk.setEndpoints(new UsbEndpoint[]{
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x83, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration config = new UsbConfiguration(1, null, 0, 0);
        config.setInterfaces(new UsbInterface[]{bulk});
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
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, permitted);
    }

    /** GcPrinterHelper's drawText, drawBarcode (EAN-13, height 80) and printText. */
    private void printReceipt(UsbPrinter printer) {
        printer.printThreeColumns("Coffee", 0, null, 0, "3.50", 0);
        printer.printThreeColumnsBold("Total", 8, null, 0, "3.50", 8, false);
        printer.printTwoColumns("590123412345", 2, 3, 80);
        printer.connect(app, null);
        printer.setPrintEnabled(true);
    }

    private static void assertReceiptSent() {
        byte[] data = sent.toByteArray();
        assertArrayEquals(new byte[]{0x1b, '@', 0x1d, 'v', '0'}, Arrays.copyOf(data, 5));
        Ink ink = Ink.ofRaster(data);
        assertEquals(384, ink.width());
        assertTrue("text rows", ink.inkedRows() - ink.barcodeRows() > 30);
        assertTrue("EAN-13 rows", ink.barcodeRows() >= 60);
    }

    @Test
    public void receiptLeavesThroughTheOutEndpointAsRaster() {
        plugIn(true);
        printReceipt(new UsbPrinter(VID, PID));
        assertReceiptSent();
    }

    @Test
    public void withoutPermissionItIsRequestedAndTheJobGoesOnOnceGranted() {
        plugIn(false);
        printReceipt(new UsbPrinter(VID, PID));

        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(ShowRequestActivity.class.getName(), request.getComponent().getClassName());
        assertEquals(1, request.getIntExtra("type", 0));
        assertEquals(VID, request.getIntExtra("vid", 0));
        assertEquals(PID, request.getIntExtra("pid", 0));
        assertEquals(0, sent.size());

        plugIn(true);
        Robolectric.buildActivity(ShowRequestActivity.class, request).setup().destroy();
        assertReceiptSent();
    }
}
