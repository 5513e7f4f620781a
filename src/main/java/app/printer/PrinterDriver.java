/*
 * Abstract printer driver contract covering connection setup and teardown, and status and device
 * support queries. It declares several output forms: three-column text with optional inverse,
 * barcodes, bitmaps, JSON and arbitrary objects. It also declares queued printing, layout
 * settings, and peripheral calls for a cash box and an LCD bitmap.
 */
package app.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.evsavex.gcprinter.ServiceCallback;

/**
 * Printer contract. connect reports an int result rather than a boolean.
 */
public abstract class PrinterDriver {


    public abstract int getStatus();

    public abstract boolean openCashBox();

    /**
     * connect receives a ServiceCallback, the same type that PrinterBase.registerCallback takes.
     */
    public abstract int connect(Context context, ServiceCallback callback);

    public abstract boolean isDeviceSupported();

    public abstract void printQueued(boolean autoFeed);

    public abstract void setHandler(Handler handler);

    public abstract void printJson(String json);

    /**
     * Each column is a text followed by its font size, the same pairing that
     * PrintStyle.setThreeParts stores.
     */
    public abstract void printThreeColumns(String left, int leftFontSize,
                                           String middle, int middleFontSize,
                                           String right, int rightFontSize);

    /**
     * The barcode is given as text plus alignment, type code and height, all as ints.
     */
    public abstract void drawBarcode(String text, int align, int type, int height);

    /**
     * Same column order as printThreeColumns, with one inverse flag at the end.
     */
    public abstract void printThreeColumnsInverse(String left, int leftFontSize,
                                                        String middle, int middleFontSize,
                                                        String right, int rightFontSize,
                                                        boolean isInverse);

    public abstract void setMaxWidth(int maxWidth, boolean force);


    public abstract void printObject(Object object);


    public abstract void setLayoutMode(int mode);

    public abstract void disconnect(boolean force);

    public abstract void printBitmap(Bitmap bitmap);

    public abstract void printBitmapAligned(Bitmap bitmap, int align, boolean autoFeed);

    public abstract void drawBitmap(Bitmap bitmap, int align, boolean autoFeed);

    public abstract boolean showLcdBitmap(Bitmap bitmap);

    public abstract Context getContext();
}
