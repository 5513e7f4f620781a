package com.evsavex.gcprinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import app.print.label.LineBuilder;
import app.printer.PrinterDriver;
import app.printer2.GeneralPrinter;
import app.printer2.Gt81ezPrinter;

import com.evsavex.administrator.generalprinter.GeneralPrinterService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** GeneralPrinter and Gt81ezPrinter through PrinterConnector to the print service (its stand-in). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LegacyPrinterTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Integer> statuses = new ArrayList<>();
    private final ServiceCallback callback = new ServiceCallback() {
        @Override public void onServiceConnected() {}
        @Override public void onServiceDisconnected() {}
        @Override public void onSendFinish(boolean isNeedWait) {}
        @Override public void onPrintStatus(int status) { statuses.add(status); }
    };
    private GeneralPrinterService service;

    @Before
    public void setUp() {
        service = ServicePathTest.installService(app);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** As GcPrinterHelper.printText does after the draw calls. */
    private void printReceipt(PrinterDriver driver) {
        driver.printThreeColumns("Coffee", 0, null, 0, "3.50", 0);
        driver.printThreeColumnsBold("Total", 8, null, 0, "3.50", 8, true);
        driver.printTwoColumns("GC-0042", 2, 4, 80);
        driver.printObject(LineBuilder.buildPrintItems(null, LineBuilder.parseMarkup("Thank you".toCharArray(), 0, 9, 0), 384));
        driver.connect(app, callback);
        driver.setPrintEnabled(true);
        idle();
    }

    @Test
    public void generalPrinterSendsOneReceiptBitmap() {
        printReceipt(new GeneralPrinter());

        assertEquals(1, service.bitmaps.size());
        Ink ink = Ink.of(service.bitmaps.get(0));
        assertEquals(384, ink.width());
        assertTrue(ink.inkedRows() > 80);
        assertTrue(ink.barcodeRows() >= 60);
    }

    @Test
    public void gt81ezPrintsAt576DotsAfterFeedPaper() {
        Gt81ezPrinter printer = new Gt81ezPrinter();
        printer.feedPaper(576, false);
        printReceipt(printer);

        assertEquals(1, service.bitmaps.size());
        assertEquals(576, service.bitmaps.get(0).getWidth());
    }

    @Test
    public void printBitmapAlignedSendsTheImage() {
        GeneralPrinter printer = new GeneralPrinter();
        Bitmap logo = Bitmap.createBitmap(120, 50, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.BLACK);
        printer.connect(app, callback);
        printer.printBitmapAligned(logo, 2, true);
        idle();

        assertEquals(1, service.bitmaps.size());
        int[] span = Ink.of(service.bitmaps.get(0)).inkSpan();
        assertEquals(132, span[0]);
        assertEquals(251, span[1]);
    }

    @Test
    public void setAutoCutReleasesTheBinding() {
        GeneralPrinter printer = new GeneralPrinter();
        printer.connect(app, callback);
        idle();
        printer.setAutoCut(true);
        idle();

        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void paperOutReachesOnPrintStatus() throws Exception {
        GeneralPrinter printer = new GeneralPrinter();
        printer.connect(app, callback);
        idle();
        service.setCondition(GeneralPrinterService.CONDITION_PAPER_OUT);

        assertEquals(List.of(1), statuses);
        assertEquals(1, printer.getStatus());
    }
}
