/*
 * Checks GcPrinterHelper's default path on a device with the print service installed. Each
 * printText hands the drawn lines to the service, which keeps the bitmaps and JSON strings it
 * received for the assertions. Delivery is asynchronous, so each job is followed by idle() before
 * anything is checked. tearDown undoes the process-wide settings that tests change and stops the
 * service.
 */
package com.evsavex.gcprinter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.evsavex.administrator.generalprinter.GeneralPrinterService;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * GcPrinterHelper on a device with the print service installed and no printer selected: the
 * queued lines go through GcPrinterUtils to the service (its stand-in).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GcPrinterHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private GeneralPrinterService service;
    private GcPrinterHelper helper;

    @Before
    public void setUp() {
        service = ServicePathTest.installService(app);
        helper = new GcPrinterHelper();
    }

    @After
    public void tearDown() {
        // GcPrinterUtils' engine is shared by the whole process: put its settings back.
        helper.setLayoutMode(GcPrinterHelper.LAYOUT_TYPE_I);
        helper.setBarcodeType(GcPrinterHelper.barcodeCode93);
        helper.setBarcodeHeight(0);
        GcPrinterUtils.stopService();
    }

    private static void idle() {
        // Runs all tasks queued on the main looper, so delivery to the service finishes before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Ink printed(int index) {
        // Bitmaps are indexed in arrival order, one per printText in these tests.
        return Ink.of(service.bitmaps.get(index));
    }

    @Test
    public void receiptGoesToThePrintServiceAsOneBitmap() {
        LegacyPrinterTest.drawReceipt(helper);
        helper.printText(app);
        idle();

        assertEquals(1, service.bitmaps.size());
        Ink ink = printed(0);
        assertEquals(384, ink.width());
        assertTrue("inverse band", ink.filledRows() >= 20);
        assertTrue(ink.barcodeRows() >= 80 + 120);
        // isDeviceSupport is false on the default test device.
        assertFalse(helper.isDeviceSupport());
    }

    @Test
    public void printJsonReachesTheService() {
        helper.printJson(app, "{\"text\":\"hello\"}");
        idle();

        // The JSON string reaches the service exactly once and unchanged.
        assertEquals(List.of("{\"text\":\"hello\"}"), service.jsons);
    }

    @Test
    public void barcodeTypeAppliesToFormattedTextAndHeightToLaterBarcodes() {
        helper.setBarcodeType(GcPrinterHelper.barcodeCode128);
        // The trailing U+02FE makes the formatted text print as a barcode of the type set just
        // above.
        helper.drawFormatText("GC-0042\u02FE");
        helper.printText(app);
        idle();
        helper.setBarcodeHeight(150);
        helper.drawBarcode("GC-0042", GcPrinterHelper.alignCenter, GcPrinterHelper.barcodeCode128);
        helper.printText(app);
        idle();

        // The default height gives 80 barcode rows; the height set later applies only to the
        // second job, which gives 150.
        assertEquals(80, printed(0).barcodeRows());
        assertEquals(150, printed(1).barcodeRows());
    }

    @Test
    public void layoutModeChoosesTheRenderer() {
        for (int mode : new int[]{GcPrinterHelper.LAYOUT_TYPE_I, GcPrinterHelper.LAYOUT_TYPE_II}) {
            helper.setLayoutMode(mode);
            helper.drawText("Espresso macchiato", 0, "x2", 0, "7.00", 0);
            helper.printText(app);
            idle();
        }

        // The same line must render differently in the two modes, so the mode changes the bitmap.
        assertFalse(service.bitmaps.get(0).sameAs(service.bitmaps.get(1)));
    }

    @Test
    public void pdfListenerGetsTheFileTheServiceSends() throws Exception {
        File pdf = File.createTempFile("receipt", ".pdf");
        byte[] content = "%PDF-1.4 receipt".getBytes("US-ASCII");
        Files.write(pdf.toPath(), content);
        List<byte[]> received = new ArrayList<>();
        helper.setPdfListener(app, (err, data) -> received.add(data), pdf.getPath());
        idle();

        // The listener receives the file's bytes once and unchanged, after the looper has run.
        assertEquals(1, received.size());
        assertArrayEquals(content, received.get(0));
    }

    @Test
    public void anEmptyBluetoothAddressClearsTheSelection() {
        helper.selectBluetoothPrinter("00:11:22:33:44:55");
        // An empty string clears the earlier selection rather than being kept as an address, so
        // the receipt goes to the service.
        helper.selectBluetoothPrinter("");
        helper.drawText("Coffee", 0, null, 0, "3.50", 0);
        helper.printText(app);
        idle();

        assertEquals(1, service.bitmaps.size());
    }

    @Test
    public void aPrinterSelectedAgainAfterTheDefaultDeviceTakesTheReceiptFromTheService() {
        helper.selectBluetoothPrinter("00:11:22:33:44:55");
        helper.useDefaultDevice(true);
        // Selecting again after useDefaultDevice(true) takes precedence, so no receipt reaches the
        // service.
        helper.selectBluetoothPrinter("00:11:22:33:44:55");
        helper.drawText("Coffee", 0, null, 0, "3.50", 0);
        helper.printText(app);
        idle();

        assertTrue(service.bitmaps.isEmpty());
    }

    @Test
    public void emptyFormattedTextPrintsNothing() {
        // Empty formatted text draws no lines and returns 0, and printText then sends nothing.
        assertEquals(0, helper.drawFormatText(""));
        helper.printText(app);
        idle();

        assertTrue(service.bitmaps.isEmpty());
    }

    @Test
    public void everyBarcodeTypeIsDrawnAndUpcAHas95Modules() {
        String[] codes = {"03600029145", "123456", "9638507", "590123412345", "GC-0042", "GC42", "A1234B", "12345678", "GC-0042"};
        // codes is indexed by type, so this loop relies on barcodeUpca being 0 and on the nine
        // strings covering each type up to barcodeCode93. printed(type) likewise assumes one
        // bitmap per pass.
        for (int type = GcPrinterHelper.barcodeUpca; type <= GcPrinterHelper.barcodeCode93; type++) {
            helper.drawBarcode(codes[type], GcPrinterHelper.alignCenter, type);
            helper.printText(app);
            idle();
            // Each type draws 80 rows, the default barcode height.
            assertEquals("type " + type, 80, printed(type).inkedRows());
        }
        // UPC-A has 95 modules and begins and ends with a bar, so its dark span from the first bar
        // to the last is 190 dots.
        int[] upcA = printed(GcPrinterHelper.barcodeUpca).inkSpan();
        // 2 dots a module
        assertEquals(95 * 2, upcA[1] - upcA[0] + 1);
    }
}
