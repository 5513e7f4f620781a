package com.evsavex.gcprinter;

import app.print.label.DataCallback;
import app.print.label.LineBuilder;
import app.print.label.NullPrinter;
import app.print.label.PrintItem;
import app.print.label.PrintParams;
import app.print.label.PrintServiceClient;
import app.print.label.PrinterBase;
import app.print.label.ReceiptImage;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;

import com.evsavex.drv.print;

import java.util.ArrayList;
import java.util.List;

/**
 * The system print service engine behind GcPrinterUtils. Draw calls collect the receipt as
 * PrintItems; GcPrintText renders them into one bitmap of the paper width and sends it to the
 * PrinterBase that GcStartService chose: the print service where its package is installed, else a
 * NullPrinter.
 */
public class GCAndroidPrint {

    /**
     * Handed to PrinterBase.registerListener.
     */
    public interface PrintListener {
    }

    /**
     * The inverse marker that GcPrinterUtils.drawText puts before the first non-empty column.
     */
    private static final char INVERSE_MARK = '\u02F8';

    private final print printDrv = new print();
    private PrinterBase printer = null;
    private Handler msgHandler = null;
    private List<PrintItem> items = new ArrayList<>();
    private int layoutMode = 0;
    private int barcodeType = GcPrinterUtils.barcodeCode93;
    private int barcodeHeight = 0;

    /**
     * Receipts are always printed as one rendered bitmap, so isSimplePrint needs no other path.
     */
    public GCAndroidPrint(boolean isSimplePrint) {
        printDrv.load(false, PrintParams.DOTS_PER_LINE);
    }

    /**
     * custDev 1 loads the native driver on any device, for its bitmap filter.
     */
    public GCAndroidPrint(int custDev) {
        printDrv.load(custDev == 1, PrintParams.DOTS_PER_LINE);
    }

    private print loadedDriver() {
        return printDrv.isLoadOk() ? printDrv : null;
    }

    public void GcStartService(Context context, ServiceCallback callback) {
        if (printer == null) {
            printer = isServiceInstalled(context) ? new PrintServiceClient(context) : new NullPrinter(context);
            printer.registerCallback(callback);
            printer.setHandler(msgHandler);
        }
        printer.setEnabled(true);
    }

    private boolean isServiceInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PrintServiceClient.SERVICE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Releases the binding; a forced stop also drops the printer, so the next start looks for the
     * service again.
     */
    public void GcStopService(boolean force) {
        if (printer != null) {
            printer.setEnabled(false);
            if (force) {
                printer = null;
            }
        }
    }

    /** Maps GcPrinterUtils' font codes to the renderers' word sizes, as the drivers do. */
    private int mapFontSize(int font) {
        switch (font) {
            case GcPrinterUtils.fontDefault:
                return 1;
            case GcPrinterUtils.fontSmallBold:
                return 0;
            case GcPrinterUtils.fontMediumBold:
            case GcPrinterUtils.fontBigBold:
            case GcPrinterUtils.fontDoubleHeightBold:
            case GcPrinterUtils.fontDoubleWidthBold:
                return font - 1;
            default:
                return font;
        }
    }

    /**
     * Each non-empty column becomes an item on one line, aligned left, centre and right. A column
     * that starts with the inverse marker prints the whole line inverted.
     */
    public void GcDrawText(String left, int fontLeft, String middle, int fontMiddle, String right, int fontRight) {
        String[] texts = {left, middle, right};
        int[] fonts = {fontLeft, fontMiddle, fontRight};
        boolean inverse = false;
        for (int i = 0; i < texts.length; i++) {
            if (!TextUtils.isEmpty(texts[i]) && texts[i].charAt(0) == INVERSE_MARK) {
                texts[i] = texts[i].substring(1);
                inverse = true;
            }
        }
        boolean newLine = true;
        for (int i = 0; i < texts.length; i++) {
            if (TextUtils.isEmpty(texts[i])) {
                continue;
            }
            PrintItem item = new PrintItem(texts[i], i + 1, mapFontSize(fonts[i]), 0);
            item.setInverse(inverse);
            item.setNewLine(newLine);
            newLine = false;
            items.add(item);
        }
    }

    /**
     * Returns the length of the text taken, 0 for an empty text.
     */
    public int GcDrawFormatText(String text, String newLine) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        List lines = LineBuilder.parseMarkup(GcFormatText(text, newLine).toCharArray(), 0, barcodeType + 1, barcodeHeight);
        items.addAll(LineBuilder.buildPrintItems(null, lines, PrintParams.DOTS_PER_LINE));
        return text.length();
    }

    /**
     * The markup that LineBuilder.parseMarkup reads: the caller's newline marker becomes a line
     * break; with none, the text's own line breaks count.
     */
    public static String GcFormatText(String text, String newLine) {
        if (text == null) {
            return "";
        }
        if (TextUtils.isEmpty(newLine)) {
            return text;
        }
        return text.replace(newLine, "\n");
    }

    public void GcSetBarcodeType(int type) {
        barcodeType = type;
    }

    public void GcSetBarcodeHeight(int height) {
        barcodeHeight = height;
    }

    public void GcDrawBarcode(char[] code, int align) {
        PrintItem item = new PrintItem(String.valueOf(code), align, barcodeHeight, 2);
        item.setBarcodeType(barcodeType);
        item.setLine(true);
        item.setNewLine(true);
        items.add(item);
    }

    public void GcSetLayoutMode(int mode) {
        layoutMode = mode;
    }

    /**
     * Renders the collected items into one bitmap and sends it; the list is then empty.
     */
    public void GcPrintText(boolean autoFeed) {
        List<PrintItem> receipt = items;
        items = new ArrayList<>();
        Bitmap bitmap = ReceiptImage.render(loadedDriver(), receipt, PrintParams.DOTS_PER_LINE, layoutMode);
        if (bitmap != null && printer != null) {
            printer.printBitmapSimple(bitmap, 0, 0, autoFeed);
        }
    }

    public void GcPrintBitmap(Bitmap bitmap, int align, boolean autoFeed) {
        if (bitmap != null && printer != null) {
            printer.printBitmapSimple(bitmap, align, 0, autoFeed);
        }
    }

    public void GcPrintJson(String json) {
        if (printer != null) {
            printer.printJson(json);
        }
    }

    public void GcSetSpeed(int speed) {
        if (printer != null) {
            printer.setSpeed(speed);
        }
    }

    public void GcSetDensity(int density) {
        if (printer != null) {
            printer.setDensity(density);
        }
    }

    public void GcSetMsgHandler(Handler handler) {
        msgHandler = handler;
        if (printer != null) {
            printer.setHandler(handler);
        }
    }

    public void GcSetPdfListener(DataCallback callback, String path) {
        if (printer != null) {
            printer.startFileTransfer(callback, path);
        }
    }

    public int GcGetPrnStatus() {
        return printer != null ? printer.getStatus() : 0;
    }

    public boolean isDeviceConnected() {
        return printer != null && printer.isConnected();
    }

    public boolean isDeviceSupportPrint() {
        return print.isEvsavexDev;
    }

    /**
     * The raster of the native driver's bitmap filter, which fills its int buffer: runs (the run
     * table) when given, else size (bytes per row, rows). Null where the driver did not load or the
     * filter failed.
     */
    public byte[] GcGetBitmapHComData(Bitmap bitmap, int[] size, int width, int align, int colorType, int mode, int[] runs) {
        if (bitmap == null || loadedDriver() == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] out = runs != null ? runs : size;
        byte[] raster = new byte[((Math.max(w, width) + 7) / 8) * h];
        if (printDrv.Drv_BmpHFilter(pixels, raster, out, colorType, out.length, mode) <= 0) {
            return null;
        }
        return raster;
    }
}
