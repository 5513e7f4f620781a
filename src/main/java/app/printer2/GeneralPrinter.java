/*
 * Adapts PrinterDriver calls to a PrinterConnector by turning text columns, barcodes, bitmaps and
 * caller-built lists into PrintItems and appending them to the shared items buffer, which every
 * method here touches only while holding lock. A send hands the whole buffer to the connector and
 * swaps in a fresh list. Sends attempted before connect leave everything queued. Layout mode and
 * whether a handler was given are kept in fields so that each connector built by createPrinter
 * starts with them. disconnect defers the release to the main thread.
 */
package app.printer2;

import app.print.label.Flags;
import app.print.label.PrintItem;
import app.printer.PrinterDriver;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evsavex.gcprinter.ServiceCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Buffers PrintItems in items under lock and sends them to PrinterConnector as one batch only when
 * printQueued, drawBitmap with walking, or printBitmapAligned runs with a connector;
 * without one they stay buffered for the next send.
 */
public class GeneralPrinter extends PrinterDriver {
    /**
     * Column alignment codes used by printThreeColumnsInverse; drawBarcode and the bitmap methods
     * pass the caller's align value straight through instead.
     */
    private static final int ALIGN_LEFT = 1;
    private static final int ALIGN_MID = 2;
    private static final int ALIGN_RIGHT = 3;
    /**
     * Null until connect builds one, and null again after a posted release succeeds; methods
     * reading it outside the lock copy it into a local first.
     */
    private PrinterConnector printer = null;
    /**
     * Layout mode; a value of 1 makes printThreeColumnsInverse prefix a space to the middle
     * column.
     */
    private int mode = 0;
    private boolean handlerSet = false;
    /**
     * Pending items; after each send the list is replaced rather than cleared, so the list passed
     * to printItems is not touched again by this class.
     */
    private List<PrintItem> items = new ArrayList<>();
    private final Object lock = new Object();
    /**
     * Main-thread handler, used only by disconnect to post the release.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Width requests have no effect in this driver.
     */
    @Override
    public void setMaxWidth(int maxWidth, boolean isForce) {
    }

    /**
     * Mode and handlerSet may be set before connect, so they are copied into every new
     * PrinterConnector.
     */
    private void createPrinter(Context context) {
        PrinterConnector printerConnector = new PrinterConnector(context);
        this.printer = printerConnector;
        printerConnector.setMode(this.mode);
        this.printer.setHandlerSet(this.handlerSet);
    }

    // Maps a caller font size code to the printer's word size
    private int mapFont(int size) {
        // For example 8 gives 7, 10 gives 9, 6 gives 0 and 0 gives 1, while any other value such
        // as 12 passes through unchanged.
        switch (size) {
            case 6:
                return 0;
            case 7:
                return 6;
            case 8:
                return 7;
            case 9:
                return 8;
            case 10:
                return 9;
            default:
                return size == 0 ? 1 : size;
        }
    }

    @Override
    public int connect(final Context context, final ServiceCallback serviceCallback) {
        // Returns 0 without building a connector while Flags.loggingEnabled is false.
        if (!Flags.loggingEnabled) {
            return 0;
        }
        if (context == null) {
            return 0;
        }
        // A live connector is reused; this check is made before taking the lock.
        if (this.printer != null && this.printer.isConnected()) {
            return 1;
        }
        boolean bOpen = false;
        // Every call that gets past the connected check builds a fresh PrinterConnector and replaces
        // the field.
        synchronized (this.lock) {
            createPrinter(context);
            bOpen = printer.connect(serviceCallback);
        }
        // 1 when the new connector's connect call returned true, otherwise 0.
        return (bOpen ? 1 : 0);
    }

    @Override
    public void disconnect(final boolean isForce) {
        synchronized (this.lock) {
            if (this.printer != null) {
                // The release runs later on the main thread and the printer field stays set until
                // then, so sends made in between still reach the old connector.
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A second posted release finds the connector already gone.
                        synchronized (GeneralPrinter.this.lock) {
                            // The field is cleared only when release reports success, so after a
                            // failed release the connector stays in place for another attempt.
                            if (GeneralPrinter.this.printer != null && GeneralPrinter.this.printer.release(isForce)) {
                                GeneralPrinter.this.printer = null;
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public boolean isDeviceSupported() {
        // Reported as supported on every device model, unlike Gt81ezPrinter.
        return true;
    }

    @Override
    public void printThreeColumnsInverse(String strLeft, int fontLeft, String strMid, int fontMid, String strRight, int fontRight, boolean isInverse) {
        // Whether the next column added starts a new line; it stays true until the first non-empty
        // column is queued. With left empty, mid "A" and right "B", mid gets newLine true and
        // right gets false.
        boolean bNewLine = true;
        if (!TextUtils.isEmpty(strLeft)) {
            PrintItem printItem = new PrintItem();
            printItem.setText(strLeft);
            printItem.setWordSize(mapFont(fontLeft));
            printItem.setAlign(ALIGN_LEFT);
            printItem.setPrintType(0);
            printItem.setInverse(isInverse);
            printItem.setNewLine(true);
            synchronized (this.lock) {
                this.items.add(printItem);
            }
            bNewLine = false;
        }
        if (!TextUtils.isEmpty(strMid)) {
            PrintItem printItem2 = new PrintItem();
            // In mode 1 a middle text not starting with a space gets one prepended, so "x" becomes
            // " x". The isEmpty check above guarantees that charAt(0) exists.
            if (this.mode != 1 || strMid.charAt(0) == ' ') {
                printItem2.setText(strMid);
            } else {
                printItem2.setText(" " + strMid);
            }
            printItem2.setWordSize(mapFont(fontMid));
            printItem2.setAlign(ALIGN_MID);
            printItem2.setPrintType(0);
            printItem2.setInverse(isInverse);
            printItem2.setNewLine(bNewLine);
            bNewLine = false;
            synchronized (this.lock) {
                this.items.add(printItem2);
            }
        }
        if (!TextUtils.isEmpty(strRight)) {
            PrintItem printItem3 = new PrintItem();
            printItem3.setText(strRight);
            printItem3.setWordSize(mapFont(fontRight));
            printItem3.setAlign(ALIGN_RIGHT);
            printItem3.setPrintType(0);
            printItem3.setInverse(isInverse);
            printItem3.setNewLine(bNewLine);
            synchronized (this.lock) {
                this.items.add(printItem3);
            }
        }
    }

    @Override
    public void printThreeColumns(String strLeft, int fontLeft, String strMid, int fontMid, String strRight, int fontRight) {
        printThreeColumnsInverse(strLeft, fontLeft, strMid, fontMid, strRight, fontRight, false);
    }

    @Override
    public void drawBarcode(String str, int align, int type, int height) {
        PrintItem printItem = new PrintItem();
        printItem.setBarcodeType(type);
        printItem.setText(str);
        printItem.setAlign(align);
        // The barcode height travels in the word-size slot. Print type 2 marks a barcode, against
        // 0 for text and 1 for bitmaps.
        printItem.setWordSize(height);
        printItem.setLine(true);
        printItem.setPrintType(2);
        synchronized (this.lock) {
            this.items.add(printItem);
        }
    }

    @Override
    public void printObject(Object info) {
        // The object must be a List, or the cast throws ClassCastException. Null and empty lists
        // add nothing, and elements are appended without being checked.
        List uiItems = (List) info;
        if (uiItems == null) {
            return;
        }
        if (uiItems.size() >= 1) {
            synchronized (this.lock) {
                this.items.addAll(uiItems);
            }
        }
    }

    @Override
    public void printQueued(boolean bAutoWalkingPaper) {
        synchronized (this.lock) {
            // An empty buffer or a missing connector skips the send, and the items stay queued for
            // a later one.
            if (this.items.size() > 0 && this.printer != null) {
                this.printer.printItems(this.items, bAutoWalkingPaper);
                this.items = new ArrayList<>();
            }
        }
    }

    @Override
    public void printBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            // A non-null bitmap is queued with align 0 and sends the whole buffer, while null just
            // flushes whatever is queued.
            drawBitmap(bitmap, 0, true);
        } else {
            printQueued(true);
        }
    }

    @Override
    public void drawBitmap(Bitmap bitmap, int align, boolean bAutoWalkingPaper) {
        PrintItem printItem = new PrintItem();
        printItem.setBitmap(bitmap);
        printItem.setAlign(align);
        printItem.setWordSize(0);
        printItem.setPrintType(1);
        printItem.setNewLine(true);
        synchronized (this.lock) {
            this.items.add(printItem);
            // Without walking the bitmap only joins the buffer. With walking the whole buffer goes
            // out, and walking is passed to printItems as true.
            if (bAutoWalkingPaper && this.printer != null) {
                this.printer.printItems(this.items, true);
                this.items = new ArrayList<>();
            }
        }
    }

    @Override
    public void printBitmapAligned(Bitmap bitmap, int align, boolean bAutoWalkingPaper) {
        PrintItem printItem = new PrintItem();
        printItem.setBitmap(bitmap);
        printItem.setAlign(align);
        printItem.setWordSize(0);
        printItem.setPrintType(1);
        printItem.setNewLine(true);
        synchronized (this.lock) {
            this.items.add(printItem);
            // Sends whenever a connector exists and passes the caller's walking flag, whereas
            // drawBitmap sends only when walking is requested.
            if (this.printer != null) {
                this.printer.printItems(this.items, bAutoWalkingPaper);
                this.items = new ArrayList<>();
            }
        }
    }

    @Override
    public boolean openCashBox() {
        return false;
    }

    @Override
    public boolean showLcdBitmap(Bitmap bitmap) {
        return false;
    }

    @Override
    public Context getContext() {
        // Copied to a local so that a posted release nulling the field cannot land between the
        // check and the call.
        PrinterConnector printerConnector = this.printer;
        return printerConnector != null ? printerConnector.getContext() : null;
    }

    @Override
    public void printJson(String json) {
    }

    @Override
    public void setHandler(Handler handler) {
        // Only whether a handler was given is recorded; the Handler object itself is not kept.
        boolean hasHandler = true;
        if (handler == null) {
            hasHandler = false;
        }
        // Stored for connectors created later and pushed to the current one if there is one.
        this.handlerSet = hasHandler;
        PrinterConnector printerConnector = this.printer;
        if (printerConnector != null) {
            printerConnector.setHandlerSet(hasHandler);
        }
    }

    @Override
    public void setLayoutMode(int type) {
        // Not pushed to an existing connector; it reaches the printer through createPrinter on the
        // next connect, but affects column formatting immediately.
        this.mode = type;
    }

    @Override
    public int getStatus() {
        PrinterConnector printerConnector = this.printer;
        // 0 when no connector exists.
        return printerConnector != null ? printerConnector.getStatus() : 0;
    }
}
