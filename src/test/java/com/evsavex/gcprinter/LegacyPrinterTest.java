/*
 * Runs GcPrinterHelper and the legacy PrinterDriver classes with the print service installed and
 * checks what they produce. Assertions cover the bitmaps the service receives, how often it is
 * unbound, and how printer conditions are reported. The model is z93 unless a test switches the
 * build to GT81EZ from LESS. drawReceipt is shared with the Bluetooth and network tests, so all
 * three paths render the same receipt. Delivery runs only when idle() drains the main looper, and
 * tearDown closes any status screen that a condition opened.
 */
package com.evsavex.gcprinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import app.printer.PrinterDriver;
import app.printer2.GeneralPrinter;
import app.printer2.Gt81ezPrinter;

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
import org.robolectric.shadows.ShadowBuild;

/**
 * GcPrinterHelper on legacy models: GeneralPrinter (z93) and Gt81ezPrinter (GT81EZ made by "LESS")
 * through PrinterConnector to the print service (its stand-in).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LegacyPrinterTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private GeneralPrinterService service;

    @Before
    public void setUp() {
        service = ServicePathTest.installService(app);
        // Tests that need the GT81EZ driver change the build fields again before creating their
        // helper.
        ShadowBuild.setModel("z93");
    }

    @After
    public void tearDown() {
        ShowStatusActivity.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds the shared receipt: a big title whose trailing true gives the inverse band, a
     * left-right line, centred small text, a blank line, a rule, and two lines split on "|". It
     * ends with a Code128 barcode at the default 80 rows and another 120 dots tall, which set the
     * callers' row thresholds.
     */
    static void drawReceipt(GcPrinterHelper helper) {
        helper.drawText("Receipt", GcPrinterHelper.fontBig, null, 0, null, 0, true);
        helper.drawLeftRight("Coffee", GcPrinterHelper.fontDefault, "3.50", GcPrinterHelper.fontDefault);
        helper.drawCustom("Table 4", GcPrinterHelper.fontSmall, GcPrinterHelper.alignCenter);
        helper.drawNewLine();
        helper.drawOneLine();
        helper.drawFormatText("Thank you|See you soon", "|");
        helper.drawBarcode("GC-0042", GcPrinterHelper.alignCenter, GcPrinterHelper.barcodeCode128);
        helper.drawBarcode("12345678", GcPrinterHelper.alignLeft, GcPrinterHelper.barcodeCode128, 120);
    }

    @Test
    public void generalPrinterSendsOneReceiptBitmap() {
        GcPrinterHelper helper = new GcPrinterHelper();
        drawReceipt(helper);
        helper.printText(app);
        idle();

        assertEquals(1, service.bitmaps.size());
        Ink ink = Ink.of(service.bitmaps.get(0));
        assertEquals(384, ink.width());
        // At least 200 barcode rows come from the 80- and 120-row barcodes; the text takes the
        // inked total past 300.
        assertTrue(ink.barcodeRows() >= 80 + 120);
        assertTrue(ink.inkedRows() > 80 + 120 + 100);
    }

    @Test
    public void gt81ezPrintsOn80mmPaperUntilSetMaxWidth() {
        ShadowBuild.setManufacturer("LESS");
        ShadowBuild.setModel("GT81EZ");
        GcPrinterHelper helper = new GcPrinterHelper();
        helper.drawText("Tea", 0, null, 0, "2.00", 0);
        helper.printText(app);
        idle();
        helper.setMaxWidth(48);
        helper.drawText("Tea", 0, null, 0, "2.00", 0);
        helper.printText(app);
        idle();

        // GT81EZ renders 576 dots wide until setMaxWidth(48) switches later jobs to 384 dots.
        assertEquals(576, service.bitmaps.get(0).getWidth());
        assertEquals(384, service.bitmaps.get(1).getWidth());
    }

    @Test
    public void printBitmapSendsTheImageAligned() {
        GcPrinterHelper helper = new GcPrinterHelper();
        Bitmap logo = Bitmap.createBitmap(120, 50, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.BLACK);
        helper.printBitmap(app, logo, GcPrinterHelper.alignCenter, true);
        idle();

        int[] span = Ink.of(service.bitmaps.get(0)).inkSpan();
        // Centred on 384 dots: (384 - 120) / 2 = 132 is the first dark column and 132 + 120 - 1 =
        // 251 the last.
        assertEquals(132, span[0]);
        assertEquals(251, span[1]);
    }

    @Test
    public void driversKeepWhatIsPrintedBeforeConnectUntilTheNextSend() {
        Bitmap logo = Bitmap.createBitmap(120, 50, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.BLACK);
        for (PrinterDriver driver : new PrinterDriver[]{new GeneralPrinter(), new Gt81ezPrinter()}) {
            // Each driver queues text and prints before connect, then adds two images, connects
            // and prints again.
            driver.printThreeColumns("Tea", 0, null, 0, "2.00", 0);
            driver.printQueued(true);
            driver.drawBitmap(logo, 0, true);
            driver.printBitmapAligned(logo, 0, true);
            driver.connect(app, null);
            driver.printQueued(true);
        }
        idle();

        // There is one bitmap per driver, and the first has more than 100 inked rows. So the
        // pre-connect print sent nothing on its own and arrived together with both 50-row images.
        assertEquals(2, service.bitmaps.size());
        assertTrue(Ink.of(service.bitmaps.get(0)).inkedRows() > 2 * 50);
    }

    @Test
    public void setAutoCutTwiceReleasesOnce() {
        for (PrinterDriver driver : new PrinterDriver[]{new GeneralPrinter(), new Gt81ezPrinter()}) {
            driver.connect(app, null);
            idle();
            // A second disconnect must not unbind again; two drivers give two unbinds.
            driver.disconnect(true);
            driver.disconnect(true);
            idle();
        }

        assertEquals(2, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void stopServiceReleasesTheBinding() {
        GcPrinterHelper helper = new GcPrinterHelper();
        helper.printText(app);
        idle();
        // A job with nothing drawn still binds the service; stopService releases that binding
        // once.
        helper.stopService();
        idle();

        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void paperOutArrivesAtTheMsgHandler() throws Exception {
        GcPrinterHelper helper = new GcPrinterHelper();
        List<Integer> messages = new ArrayList<>();
        // Messages go to this main-looper handler, which keeps only their what codes.
        helper.setMsgHandler(new Handler(Looper.getMainLooper(), msg -> messages.add(msg.what)));
        helper.printText(app);
        idle();
        service.setCondition(GeneralPrinterService.CONDITION_PAPER_OUT);
        idle();

        // Paper-out arrives as what 1, the same code getPrintStatus reports.
        assertEquals(List.of(1), messages);
        assertEquals(1, helper.getPrintStatus());
    }

    @Test
    public void withoutAHandlerTooHotOpensTheStatusScreenUntilTheNextJob() throws Exception {
        GcPrinterHelper helper = new GcPrinterHelper();
        helper.printText(app);
        idle();
        service.setCondition(GeneralPrinterService.CONDITION_TOO_HOT);
        // With no handler set, the condition starts ShowStatusActivity right away with the tip in
        // the tips extra; the intent is read without idling.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("Too Hot,please wait", started.getStringExtra("tips"));
        Robolectric.buildActivity(ShowStatusActivity.class, started).setup();
        assertNotNull(ShowStatusActivity.instance);

        // Starting the next job closes the status screen and clears its static instance.
        helper.printText(app);
        assertNull(ShowStatusActivity.instance);
    }

    @Test
    public void useDefaultDeviceDropsTheModelsDriver() {
        ShadowBuild.setManufacturer("LESS");
        ShadowBuild.setModel("GT81EZ");
        GcPrinterHelper helper = new GcPrinterHelper();
        // GT81EZ from LESS is a supported model.
        assertTrue(helper.isDeviceSupport());
        helper.useDefaultDevice(true);
        helper.drawText("Tea", 0, null, 0, "2.00", 0);
        helper.printText(app);
        idle();

        // useDefaultDevice(true) bypasses the GT81EZ driver, so the bitmap is 384 dots wide, not
        // 576.
        assertEquals(384, service.bitmaps.get(0).getWidth());
        // Stops GcPrinterUtils' process-wide service, as GcPrinterHelperTest does after each test,
        // so its state does not carry into later tests.
        GcPrinterUtils.stopService();
    }
}
