package com.evsavex.gcprinter;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The example: what an app does with GcPrinterHelper to print a receipt on a network printer.
 * The printer's host and port come from -Dprinter.host and -Dprinter.port (127.0.0.1 and 9100
 * unless set). Its name does not end in Test, so only the README's example command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrinterExample {

    @Test
    public void printReceipt() {
        Context context = RuntimeEnvironment.getApplication();
        String host = System.getProperty("printer.host", "127.0.0.1");
        int port = Integer.getInteger("printer.port", 9100);

        GcPrinterHelper printer = GcPrinterHelper.getInstance();
        assertTrue("not an IPv4 address: " + host, printer.selectNetworkPrinter(host, port));
        System.out.println("printer in use: network printer at " + host + ":" + port);

        printer.drawText("GC Coffee House", GcPrinterHelper.fontBig, null, 0, null, 0, true);
        printer.drawLeftRight("Espresso x2", GcPrinterHelper.fontDefault, "5.00", GcPrinterHelper.fontDefault);
        printer.drawLeftRight("Croissant", GcPrinterHelper.fontDefault, "2.50", GcPrinterHelper.fontDefault);
        printer.drawOneLine();
        printer.drawLeftRight("Total", GcPrinterHelper.fontBigBold, "7.50", GcPrinterHelper.fontBigBold);
        printer.drawBarcode("590123412345", GcPrinterHelper.alignCenter, GcPrinterHelper.barcodeEan13);
        printer.drawFormatText("Thank you!|See you soon", "|");
        printer.printText(context);

        assertTrue("no printer listening at " + host + ":" + port, printer.getPrintStatus() >= 0);
        printer.stopService();
        System.out.println("receipt sent; the printer draws it into the PNG file it was started with");
    }
}
