/*
 * Sends work through the static methods of GcPrinterUtils and checks what arrives at a
 * GeneralPrinterService bound in process. installService makes the service package look installed
 * and routes its bind to the service's binder. idle then runs the main looper work before the
 * asserts. GcPrinterUtils is used only through static calls, so tearDown stops the service after
 * each test and its binding does not carry into the next one.
 */
package com.evsavex.gcprinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import app.print.label.PrintServiceClient;

import com.evsavex.administrator.generalprinter.GeneralPrinterService;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** GcPrinterUtils through GCAndroidPrint to the print service program (its stand-in). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServicePathTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private GeneralPrinterService service;

    /**
     * Also used by WjtPrinterTest. The package must be installed, because without it nothing is
     * sent (see the last test); the binder handed to Robolectric is the one the service returns
     * from onBind.
     */
    static GeneralPrinterService installService(Application app) {
        PackageInfo info = new PackageInfo();
        info.packageName = PrintServiceClient.SERVICE_PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(info);
        GeneralPrinterService service = Robolectric.setupService(GeneralPrinterService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(PrintServiceClient.SERVICE_PACKAGE, GeneralPrinterService.class.getName()), service.onBind(null));
        return service;
    }

    @Before
    public void setUp() {
        service = installService(app);
    }

    @After
    public void tearDown() {
        GcPrinterUtils.stopService();
    }

    /**
     * Runs every message queued on the main looper, so that queued bind and delivery work is done
     * before the asserts.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Five drawn lines, some in big fonts, plus an EAN-13 and a QR code must reach the service as
     * a single 384 dot wide bitmap, not as one call per line.
     */
    @Test
    public void receiptArrivesAsOneBitmapWithTextAndBarcodes() {
        GcPrinterUtils.drawText("Coffee", GcPrinterUtils.fontDefault, null, 0, "3.50", GcPrinterUtils.fontDefault);
        GcPrinterUtils.drawText("Cake", GcPrinterUtils.fontBig, null, 0, "4.00", GcPrinterUtils.fontDefault);
        GcPrinterUtils.drawLeftRight("Total", GcPrinterUtils.fontBigBold, "7.50", GcPrinterUtils.fontBigBold);
        GcPrinterUtils.drawBarcode("590123412345", GcPrinterUtils.alignCenter, GcPrinterUtils.barcodeEan13);
        GcPrinterUtils.drawBarcode("https://example.org/r/42", GcPrinterUtils.alignCenter, GcPrinterUtils.barcodeQrCode);
        GcPrinterUtils.printText(app);
        idle();

        assertEquals(1, service.bitmaps.size());
        Bitmap receipt = service.bitmaps.get(0);
        Ink ink = Ink.of(receipt);
        assertEquals(384, ink.width());
        assertTrue("text rows", ink.inkedRows() > 80 + 60);
        assertTrue("EAN-13 rows", ink.barcodeRows() >= 60);
    }

    @Test
    public void bitmapArrives() {
        Bitmap logo = Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.BLACK);
        // A printed bitmap keeps its own 100 dot width; it is not widened to the paper width on
        // the way.
        GcPrinterUtils.printBitmap(app, logo, GcPrinterUtils.alignCenter, true);
        idle();

        assertEquals(1, service.bitmaps.size());
        assertEquals(100, service.bitmaps.get(0).getWidth());
    }

    @Test
    public void speedAndDensityArrive() {
        GcPrinterUtils.setPrintSpeed(app, 3);
        GcPrinterUtils.setPrintDensity(app, 2);
        idle();

        assertEquals(3, service.speed);
        assertEquals(2, service.density);
    }

    @Test
    public void statusReportReachesGetPrintStatusAndTheMsgHandler() throws Exception {
        List<Integer> messages = new ArrayList<>();
        GcPrinterUtils.setMsgHandler(new Handler(Looper.getMainLooper(), msg -> messages.add(msg.what)));
        // The speed call makes the first connection, and the status reads 0 after it.
        GcPrinterUtils.setPrintSpeed(app, 1);
        idle();
        assertEquals(0, GcPrinterUtils.getPrintStatus());

        // Raising the too hot condition on the service must reach getPrintStatus as 2 and the
        // handler as one message with what 2; the handler is removed before the checks, and it
        // must have received no other message.
        service.setCondition(GeneralPrinterService.CONDITION_TOO_HOT);
        idle();
        GcPrinterUtils.setMsgHandler(null);
        assertEquals(2, GcPrinterUtils.getPrintStatus());
        assertEquals(List.of(2), messages);
    }

    @Test
    public void stopServiceReleasesTheBinding() {
        GcPrinterUtils.setPrintSpeed(app, 1);
        idle();
        // Once bound, isDeviceOn is true and exactly one connection is bound; stopService must
        // unbind that one connection and make isDeviceOn false.
        assertTrue(GcPrinterUtils.isDeviceOn());
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());

        GcPrinterUtils.stopService();
        assertFalse(GcPrinterUtils.isDeviceOn());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void withoutTheServicePackageNothingIsSentAndNothingThrows() {
        // With the package gone, drawText, printText and printJson must all return without
        // throwing, send nothing and not even bind.
        shadowOf(app.getPackageManager()).deletePackage(PrintServiceClient.SERVICE_PACKAGE);
        GcPrinterUtils.drawText("Coffee", 0, null, 0, "3.50", 0);
        GcPrinterUtils.printText(app);
        GcPrinterUtils.printJson(app, "{}");
        idle();

        assertTrue(service.bitmaps.isEmpty());
        assertTrue(service.jsons.isEmpty());
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }
}
