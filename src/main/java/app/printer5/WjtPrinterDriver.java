/*
 * Turns column text, barcodes and bitmaps into PrintItem records with print type 0, 2 or 1, and
 * gathers them in pendingItems. printQueued, printBitmap, printBitmapAligned and drawBitmap with
 * auto-walk send the whole list to PrinterEngine.printItems, then swap in a fresh list. connect
 * builds the engine only when Flags.debugEnabled is set. disconnect closes the engine later on the
 * main thread. The fields textMode, pendingWidth, forceWidth and hasHandler keep settings for the
 * next engine. The width comes from device properties unless a forced value is given.
 */
package app.printer5;

import app.printer.PrinterDriver;
import app.print.label.Flags;
import app.print.label.PrintItem;
import app.printer4.SystemProps;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evsavex.gcprinter.ServiceCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Buffers print items in pendingItems under lock and hands them to PrinterEngine in batches; while
 * no engine exists they stay buffered. Settings made before an engine exists are stored and
 * applied by initPrinter.
 */
public class WjtPrinterDriver extends PrinterDriver {
    /**
     * These are the align values for the left, middle and right column items.
     */
    private static final int SEGMENT_LEFT = 1;
    private static final int SEGMENT_MID = 2;
    private static final int SEGMENT_RIGHT = 3;

    private Handler mainHandler;
    /**
     * Held while pendingItems is changed or swapped, and while the engine is created, used for
     * cash box or LCD, or closed.
     */
    private final Object lock;
    private int textMode;
    private PrinterEngine printer;
    /**
     * A value of 0 means setMaxWidth has not stored a width, and initPrinter then leaves the
     * engine width unset.
     */
    private int pendingWidth;
    private boolean forceWidth;
    private boolean hasHandler;
    private List<PrintItem> pendingItems;

    public WjtPrinterDriver() {
        printer = null;
        pendingWidth = 0;
        forceWidth = false;
        hasHandler = false;
        textMode = 0;
        pendingItems = new ArrayList<>();
        lock = new Object();
        // disconnect posts its close onto this main-thread handler.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Always builds a new engine, replacing any earlier one. The stored width is applied only when
     * setMaxWidth has set a positive value.
     */
    private void initPrinter(Context context) {
        printer = new PrinterEngine(context);
        printer.setTextMode(textMode);
        if (pendingWidth > 0) {
            printer.setWidth(pendingWidth, forceWidth);
        }

        printer.setHandlerEnabled(hasHandler);
    }

    @Override
    public int connect(Context context, ServiceCallback callback) {
        if (!Flags.debugEnabled) {
            return 0;
        }

        if (context == null) {
            return 0;
        }

        if (printer != null && printer.isOpen()) {
            return 1;
        }

        synchronized (lock) {
            initPrinter(context);
            if (printer.connect(callback) == true) {
                return 1;
            }
        }

        return 0;
    }

    @Override
    public boolean isDeviceSupported() {
        return true;
    }

    @Override
    public void disconnect(final boolean isForce) {
        synchronized (lock) {
            if (printer != null) {
                mainHandler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                // A second posted close finds the engine already gone.
                                synchronized (lock) {
                                    if (printer != null && printer.close(isForce) == true) {
                                        printer = null;
                                    }
                                }
                            }
                        });
            }
        }
    }

    @Override
    public void printJson(String json) {
    }

    @Override
    public void printThreeColumnsInverse(String strLeft, int fontLeft, String strMid, int fontMid, String strRight, int fontRight, boolean isInverse) {
        PrintItem item = null;
        // only the first printed column starts a new line
        boolean newline = true;

        if (!TextUtils.isEmpty(strLeft))
        {
            item = new PrintItem();
            item.setText(strLeft);
            item.setWordSize(mapFont(fontLeft));
            item.setAlign(SEGMENT_LEFT);
            item.setPrintType(0);
            item.setInverse(isInverse);
            item.setNewLine(true);
            newline = false;
            synchronized (lock) {
                pendingItems.add(item);
            }
        }

        if (!TextUtils.isEmpty(strMid)) {
            item = new PrintItem();
            // in text mode 1 the middle column is prefixed with a space
            if ((textMode == 1) && (strMid.charAt(0) != ' ')) {
                strMid = " " + strMid;
            }
            item.setText(strMid);
            item.setWordSize(mapFont(fontMid));
            item.setAlign(SEGMENT_MID);
            item.setPrintType(0);
            item.setInverse(isInverse);
            item.setNewLine(newline);
            newline = false;
            synchronized (lock) {
                pendingItems.add(item);
            }
        }

        if (!TextUtils.isEmpty(strRight)) {
            item = new PrintItem();

            item.setText(strRight);
            item.setWordSize(mapFont(fontRight));
            item.setAlign(SEGMENT_RIGHT);
            item.setPrintType(0);
            item.setInverse(isInverse);
            item.setNewLine(newline);
            synchronized (lock) {
                pendingItems.add(item);
            }
        }
    }

    @Override
    public void printThreeColumns(String strLeft, int fontLeft, String strMid, int fontMid, String strRight, int fontRight) {
        // This is the same as the inverse form, with inverse printing off.
        printThreeColumnsInverse(strLeft, fontLeft, strMid, fontMid, strRight, fontRight, false);
    }

    @Override
    public void drawBarcode(String str, int align, int type, int height) {
        // The height travels in the word size field, and the type is passed through unchanged.
        PrintItem item = new PrintItem();
        item.setBarcodeType(type);
        item.setText(str);
        item.setAlign(align);
        item.setWordSize(height);
        item.setLine(true);
        item.setPrintType(2);
        synchronized (lock) {
            pendingItems.add(item);
        }
    }

    @Override
    public void printObject(Object info) {
        // The cast is unchecked, so an object that is not a list fails here. Null and empty lists
        // are ignored. The items are appended themselves, not copied.
        List<PrintItem> items = (List<PrintItem>) info;

        if (items == null) {
            return;
        }

        if (items.size() < 1) {
            return;
        }

        synchronized (lock) {
            pendingItems.addAll(items);
        }
    }

    @Override
    public void printQueued(boolean bAutoWalkingPaper) {
        synchronized (lock) {
            if (pendingItems.size() > 0 && printer != null) {
                printer.printItems(pendingItems, bAutoWalkingPaper);
                pendingItems = new ArrayList<>();
            }
        }
    }

    @Override
    public void printBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            PrintItem item = new PrintItem();
            item.setBitmap(bitmap);
            item.setAlign(0);
            item.setWordSize(0);
            item.setPrintType(1);
            item.setNewLine(true);
            synchronized (lock) {
                pendingItems.add(item);
                if (printer != null) {
                    printer.printItems(pendingItems);
                    pendingItems = new ArrayList<>();
                }
            }
            return;
        }
        synchronized (lock) {
            if (pendingItems.size() > 0 && printer != null) {
                printer.printItems(pendingItems);
                pendingItems = new ArrayList<PrintItem>();
            }
        }
    }

    @Override
    public void drawBitmap(Bitmap bitmap, int align, boolean bAutoWalkingPaper) {
        PrintItem item = new PrintItem();
        item.setBitmap(bitmap);
        item.setAlign(align);
        item.setWordSize(0);
        item.setPrintType(1);
        item.setNewLine(true);
        synchronized (lock) {
            pendingItems.add(item);
            if (bAutoWalkingPaper && printer != null) {
                printer.printItems(pendingItems, bAutoWalkingPaper);
                pendingItems = new ArrayList<>();
            }
        }
    }

    @Override
    public boolean openCashBox() {
        boolean status = false;
        synchronized (lock) {
            status = printer != null && printer.openCashBox();
        }
        return status;
    }

    @Override
    public boolean showLcdBitmap(Bitmap bitmap) {
        boolean status = false;
        synchronized (lock) {
            status = printer != null && printer.showLcdBitmap(bitmap);
        }
        return status;
    }

    @Override
    public Context getContext() {
        Context context = null;

        if (printer != null) {
            context = printer.getContext();
        }

        return context;
    }

    @Override
    public void setLayoutMode(int type) {
        // Only printThreeColumnsInverse and the next initPrinter read this. An engine that already
        // exists is not updated.
        textMode = type;
    }

    // Map caller font sizes to the printer's word size values
    private int mapFont(int font) {
        switch (font) {
            case 10:
                font = 9;
                break;
            case 9:
                font = 8;
                break;
            case 8:
                font = 7;
                break;
            case 7:
                font = 6;
                break;
            case 6:
                font = 0;
                break;
            case 0:
                font = 1;
                break;
            default:
                break;
        }

        return font;
    }

    // Unless forced, the paper width is derived from the device serial or model
    @Override
    public void setMaxWidth(int width, boolean isForce) {
        // forceWidth is stored in every case. With isForce false and a non-empty serial, the
        // caller's width is replaced by 576 or 384. An "unknown" serial on a WJT model without
        // GT90EZ becomes GT90EZ2, giving 576. On a WJT model that names GT90EZ, the serial stays
        // "unknown", giving 384. On "ryo", an lcdsize containing "60" gives GT90EZ1, which is 384.
        // A serial containing 11R2 gives 576.
        String lcdSize = "65";
        String serial = SystemProps.get("ro.boot.serialno", "unknown");
        forceWidth = isForce;

        if (!TextUtils.isEmpty(serial) && (isForce == false)) {
            if (serial.contains("unknown")) {
                if (Build.MANUFACTURER.contains("WJT")) {
                    if (!Build.MODEL.contains("GT90EZ")) {
                        serial = "GT90EZ2";
                    }
                } else if (Build.MANUFACTURER.contains("ryo")) {
                    lcdSize = SystemProps.get("ro.nyx.platform.lcdsize", "65");

                    if (lcdSize.contains("60")) {
                        serial = "GT90EZ1";
                    } else {
                        serial = "GT90EZ2";
                    }
                } else {
                    serial = "GT90EZ2";
                }
            }

            if (serial.contains("GT90EZ2") || serial.contains("11R2")) {
                width = 576;
            } else {
                width = 384;
            }
        }

        // Without an engine the width is kept for initPrinter, which applies it only when it is
        // positive.
        if (printer != null) {
            printer.setWidth(width, forceWidth);
        } else {
            pendingWidth = width;
        }
    }

    @Override
    public void setHandler(Handler handler) {
        // Only whether a handler exists is recorded. The handler object itself is not kept.
        hasHandler = (handler != null) ? true : false;

        if (printer != null) {
            printer.setHandlerEnabled(hasHandler);
        }
    }

    @Override
    public int getStatus() {
        int error = 0;

        if (printer != null) {
            error = printer.getStatus();
        }

        return error;
    }

    @Override
    public void printBitmapAligned(Bitmap bitmap, int align, boolean bAutoWalkingPaper) {
        PrintItem item = new PrintItem();
        item.setBitmap(bitmap);
        item.setAlign(align);
        item.setWordSize(0);
        item.setPrintType(1);
        item.setNewLine(true);
        // Unlike drawBitmap, this always sends the queue, whatever the value of
        // bAutoWalkingPaper.
        synchronized (lock) {
            pendingItems.add(item);
            if (printer != null) {
                printer.printItems(pendingItems, bAutoWalkingPaper);
                pendingItems = new ArrayList<>();
            }
        }
    }
}
