/*
 * Runs GcPrinterHelper with the build's manufacturer set to WJT, so its work goes through
 * WjtPrinterDriver to the GeneralPrinterService that ServicePathTest.installService binds in
 * process. Each test idles the main looper before it checks what the service collected. Some tests
 * drive WjtPrinterDriver directly, to check what it does before connect and on a second
 * disconnect.
 */
package com.evsavex.gcprinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import app.printer5.WjtPrinterDriver;

import com.evsavex.administrator.generalprinter.GeneralPrinterService;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;

/** GcPrinterHelper on a WJT device: WjtPrinterDriver through PrinterEngine to the print service. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WjtPrinterTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private GeneralPrinterService service;
    private GcPrinterHelper helper;

    @Before
    public void setUp() {
        // The manufacturer is set before the helper is created, and the service is installed
        // before any call.
        ShadowBuild.setManufacturer("WJT");
        service = ServicePathTest.installService(app);
        helper = new GcPrinterHelper();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void receiptReachesTheServiceAt576Dots() {
        LegacyPrinterTest.drawReceipt(helper);
        helper.printText(app);
        idle();

        // The receipt arrives as one bitmap 576 dots wide, wider than the 384 of the USB and
        // service tests.
        assertEquals(1, service.bitmaps.size());
        Ink ink = Ink.of(service.bitmaps.get(0));
        assertEquals(576, ink.width());
        assertTrue(ink.barcodeRows() >= 80 + 120);
    }

    @Test
    public void drawerAndCustomerDisplayCommandsWaitForTheServiceOnce() {
        Bitmap screen = Bitmap.createBitmap(160, 80, Bitmap.Config.ARGB_8888);
        // Both calls return true before the looper is idled; afterwards the service holds exactly
        // one drawer kick and the very bitmap that was passed in.
        assertTrue(helper.openCashBox(app));
        assertTrue(helper.showLcdBitmap(app, screen));
        idle();

        assertEquals(1, service.drawerKicks);
        assertEquals(List.of(screen), service.lcdBitmaps);
    }

    @Test
    public void withoutAnEngineNothingIsSentAndTheItemsWait() {
        WjtPrinterDriver driver = new WjtPrinterDriver();
        Bitmap label = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        label.eraseColor(Color.BLACK);
        // Before connect, the drawer and display commands return false and are not kept, so the
        // drawer count stays 0 after connecting.
        assertFalse(driver.openCashBox());
        assertFalse(driver.showLcdBitmap(label));
        // The three 100 row bitmaps are queued, and printQueued before connect sends nothing.
        driver.printBitmap(label);
        driver.drawBitmap(label, 0, true);
        driver.printBitmapAligned(label, 0, true);
        driver.printQueued(true);
        driver.connect(app, null);
        // After connect, printBitmap(null) sends the queue as one bitmap: 3 × 100 = 300 inked
        // rows.
        driver.printBitmap(null);
        idle();

        assertEquals(1, service.bitmaps.size());
        assertEquals(300, Ink.of(service.bitmaps.get(0)).inkedRows());
        assertEquals(0, service.drawerKicks);
    }

    @Test
    public void setAutoCutTwiceClosesTheEngineOnce() {
        WjtPrinterDriver driver = new WjtPrinterDriver();
        driver.connect(app, null);
        idle();
        // A second disconnect must not unbind again, which leaves exactly one unbound connection.
        driver.disconnect(true);
        driver.disconnect(true);
        idle();

        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void printLabelSendsTheQueuedLines() {
        helper.drawText("Parcel 7", GcPrinterHelper.fontBig, null, 0, null, 0);
        // printLabel sends the queued text line as one bitmap with more than 20 inked rows.
        helper.printLabel(app);
        idle();

        assertEquals(1, service.bitmaps.size());
        assertTrue(Ink.of(service.bitmaps.get(0)).inkedRows() > 20);
    }

    @Test
    public void printLabelWithABitmapSendsIt() {
        Bitmap label = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        label.eraseColor(Color.BLACK);
        // A label bitmap passed directly arrives with its 100 black rows.
        helper.printLabel(app, label);
        idle();

        assertEquals(100, Ink.of(service.bitmaps.get(0)).inkedRows());
    }

    @Test
    public void drawBitmapSendsTheImage() {
        Bitmap logo = Bitmap.createBitmap(200, 60, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.BLACK);
        helper.drawBitmap(app, logo, GcPrinterHelper.alignRight, true);
        idle();

        // Right aligned, the 200 dot logo's last inked column is 575, the last dot of a 576 dot
        // line.
        assertEquals(575, Ink.of(service.bitmaps.get(0)).inkSpan()[1]);
    }
}
