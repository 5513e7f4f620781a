package com.evsavex.gcprinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;

import app.printer5.WjtPrinterDriver;

import com.evsavex.administrator.generalprinter.GeneralPrinterService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;

/** WjtPrinterDriver through PrinterEngine to the print service (its stand-in) on a WJT device. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WjtPrinterTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ServiceCallback callback = new ServiceCallback() {
        @Override public void onServiceConnected() {}
        @Override public void onServiceDisconnected() {}
        @Override public void onSendFinish(boolean isNeedWait) {}
        @Override public void onPrintStatus(int status) {}
    };
    private GeneralPrinterService service;
    private WjtPrinterDriver driver;

    @Before
    public void setUp() {
        ShadowBuild.setManufacturer("WJT");
        service = ServicePathTest.installService(app);
        driver = new WjtPrinterDriver();
        // GcPrinterHelper sets 80 mm paper for these devices.
        driver.feedPaper(576, false);
        driver.connect(app, callback);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void receiptReachesTheServiceAt576Dots() {
        driver.printThreeColumns("Tea", 0, null, 0, "2.00", 0);
        driver.printTwoColumns("1234567890", 2, 4, 80);
        driver.setPrintEnabled(true);

        assertEquals(1, service.bitmaps.size());
        Ink ink = Ink.of(service.bitmaps.get(0));
        assertEquals(576, ink.width());
        assertTrue(ink.barcodeRows() >= 60);
    }

    @Test
    public void cashDrawerAndCustomerDisplayReachTheService() {
        Bitmap screen = Bitmap.createBitmap(160, 80, Bitmap.Config.ARGB_8888);

        assertTrue(driver.isReady());
        assertTrue(driver.checkBitmap(screen));
        assertEquals(1, service.drawerKicks);
        assertEquals(screen, service.lcdBitmaps.get(0));
    }

    @Test
    public void closeReleasesTheBinding() {
        driver.setAutoCut(true);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }
}
