/*
 * Queues print items (text columns, barcodes, bitmaps and caller-built lists) in one shared
 * pending list and hands that list to a ServicePrinter when a print or flush method runs. Settings
 * such as layout mode, maximum width, the handler flag, status commands and color type are kept in
 * fields. createPrinter applies them when connect builds the printer, and most setters also pass
 * them straight to an existing printer. The printer reference and the pending list are guarded by
 * one lock object. Sending methods that find no printer still drop the queued items, so connect
 * has to succeed before items are queued.
 */
package app.printer3;

import app.print.label.PrintItem;
import app.printer.PrinterDriver;
import app.printer4.PrinterLauncher;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;

import com.evsavex.gcprinter.ServiceCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Printer driver that collects print items and hands them to a service printer.
 */
public class BluetoothPrinter extends PrinterDriver {
    /**
     * Created only by connect and dropped by disconnect once ServicePrinter.disconnect succeeds. While it is
     * null, settings are kept in the fields below.
     */
    private ServicePrinter printer = null;
    /**
     * createPrinter only applies this when it is above 0, so 0 leaves a new printer at its own
     * width.
     */
    private int pendingMaxWidth = 0;
    private boolean forceWidth = false;
    /**
     * Records only whether setHandler received a non-null Handler; the Handler itself is never
     * kept.
     */
    private boolean handleAttached = false;
    private int layoutMode = 0;
    /**
     * After each send this is replaced with a new list rather than cleared, so this class never
     * changes a list it has already handed to the printer.
     */
    private List<PrintItem> pendingItems = new ArrayList();
    /**
     * Guards printer and pendingItems. Some settings fields are written outside it before the
     * locked block runs.
     */
    private final Object lock = new Object();
    private String btAddress = null;
    /**
     * Computed once in the constructor. disconnect may later fill btAddress, but this flag is not
     * updated.
     */
    private boolean hasAddress = false;
    /**
     * These defaults stay in effect until setStatusCommands replaces them, and they reach a
     * printer only through createPrinter.
     */
    private int colorType = 4;
    private int paperMask = 4;
    private int temperatureMask = 64;
    private int paperIdx = 0;
    private int temperatureIdx = 0;
    private byte[] paperCmd = null;
    private byte[] temperatureCmd = null;

    /**
     * A null or empty address leaves hasAddress false; connect passes that flag to the printer
     * after connecting.
     */
    public BluetoothPrinter(String address) {
        this.btAddress = address;
        this.hasAddress = !TextUtils.isEmpty(address);
    }

    /** Creates the printer and applies the settings stored so far. */
    private void createPrinter(Context context) {
        this.printer = new ServicePrinter(context);
        this.printer.setLayoutMode(this.layoutMode);
        // A width of 0 or less sends nothing, and forceWidth is only sent together with a positive
        // width.
        if (this.pendingMaxWidth > 0) {
            this.printer.setMaxWidth(this.pendingMaxWidth, this.forceWidth);
        }
        this.printer.setHandlerAttached(this.handleAttached);
        this.printer.setStatusCommands(this.paperCmd, this.paperIdx, this.temperatureCmd, this.temperatureIdx, this.paperMask, this.temperatureMask);
        this.printer.setColorType(this.colorType);
    }

    /** Maps a driver font size to the font size of a print item. */
    private int mapFontSize(int uiFontSize) {
        // Values 7 to 10 move down by one, for example 8 becomes 7. 0 becomes 1 and 6 becomes 0.
        // Any other value, such as 3 or 12, passes through unchanged.
        switch (uiFontSize) {
            case 0:
                return 1;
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
                return uiFontSize;
        }
    }

    /**
     * Only stores the values and does not forward them to an existing printer. They take effect at
     * the next createPrinter, that is, after a successful disconnect followed by connect.
     */
    public void setStatusCommands(byte[] sCmdPaperOut, int nIdxPaperOut, byte[] sCmdOverTemp, int nIdxOverTemp, int nStatusMaskPaperOut, int nStatusMaskOverTemp) {
        this.paperMask = nStatusMaskPaperOut;
        this.temperatureMask = nStatusMaskOverTemp;
        this.paperCmd = sCmdPaperOut;
        this.paperIdx = nIdxPaperOut;
        this.temperatureCmd = sCmdOverTemp;
        this.temperatureIdx = nIdxOverTemp;
    }

    public void setColorType(int colorType) {
        // The color type is stored even without a printer, so createPrinter applies it later.
        this.colorType = colorType;
        synchronized (this.lock) {
            if (this.printer != null) {
                this.printer.setColorType(this.colorType);
            }
        }
    }

    @Override  // app.printer.PrinterDriver
    public int connect(Context context, ServiceCallback callback) {
        if (context == null) {
            return 0;
        }
        boolean connected;
        synchronized (this.lock) {
            ServicePrinter current = this.printer;
            if (current != null) {
                if (current.isConnected()) {
                    return 1;
                }
                return 0;
            }
            // The printer is stored before the connection attempt, so a failed attempt still
            // leaves it in place and later connect calls return 0 from the branch above.
            createPrinter(context);
            connected = this.printer.connect(this.btAddress, callback);
            this.printer.setHasAddress(this.hasAddress);
        }
        if (connected) {
            return 1;
        }
        return 0;
    }

    @Override  // app.printer.PrinterDriver
    public void disconnect(boolean isForce) {
        // The listener is cleared before the lock is taken, even when there is no printer.
        PrinterLauncher.clearListener();
        synchronized (this.lock) {
            if (this.printer != null) {
                // An empty address is filled from the printer, so a later connect can reuse it.
                // hasAddress keeps the value it got in the constructor.
                if (TextUtils.isEmpty(this.btAddress)) {
                    this.btAddress = this.printer.getAddress();
                }
                // If the printer's disconnect fails, the reference stays, and connect keeps
                // reporting its state instead of creating a new one.
                if (this.printer.disconnect(isForce)) {
                    this.printer = null;
                }
            }
        }
    }

    @Override  // app.printer.PrinterDriver
    public boolean isDeviceSupported() {
        return true;
    }

    @Override  // app.printer.PrinterDriver
    public void printThreeColumnsInverse(String strLeft, int nLeftFontSize, String strMiddle, int nMiddleFontSize, String strRight, int nRightFontSize, boolean isInverse) {
        boolean isFirstItem = true;
        if (!TextUtils.isEmpty(strLeft)) {
            PrintItem item = new PrintItem();
            item.setText(strLeft);
            item.setWordSize(mapFontSize(nLeftFontSize));
            item.setAlign(1);
            item.setPrintType(0);
            item.setInverse(isInverse);
            item.setNewLine(true);
            isFirstItem = false;
            synchronized (this.lock) {
                this.pendingItems.add(item);
            }
        }
        if (!TextUtils.isEmpty(strMiddle)) {
            PrintItem item2 = new PrintItem();
            // In layout mode 1 a leading space keeps the middle text apart from the left
            // column. charAt(0) is safe because the string is non-empty.
            if (this.layoutMode == 1 && strMiddle.charAt(0) != ' ') {
                item2.setText(" " + strMiddle);
            } else {
                item2.setText(strMiddle);
            }
            item2.setWordSize(mapFontSize(nMiddleFontSize));
            item2.setAlign(2);
            item2.setPrintType(0);
            item2.setInverse(isInverse);
            item2.setNewLine(isFirstItem);
            isFirstItem = false;
            synchronized (this.lock) {
                this.pendingItems.add(item2);
            }
        }
        if (!TextUtils.isEmpty(strRight)) {
            PrintItem item3 = new PrintItem();
            item3.setText(strRight);
            item3.setWordSize(mapFontSize(nRightFontSize));
            item3.setAlign(3);
            item3.setPrintType(0);
            item3.setInverse(isInverse);
            item3.setNewLine(isFirstItem);
            synchronized (this.lock) {
                this.pendingItems.add(item3);
            }
        }
    }

    @Override  // app.printer.PrinterDriver
    public void printThreeColumns(String strLeft, int nLeftFontSize, String strMiddle, int nMiddleFontSize, String strRight, int nRightFontSize) {
        printThreeColumnsInverse(strLeft, nLeftFontSize, strMiddle, nMiddleFontSize, strRight, nRightFontSize, false);
    }

    @Override  // app.printer.PrinterDriver
    public void drawBarcode(String str, int align, int type, int height) {
        PrintItem item = new PrintItem();
        item.setBarcodeType(type);
        item.setText(str);
        item.setAlign(align);
        item.setWordSize(height);
        item.setLine(true);
        item.setPrintType(2);
        synchronized (this.lock) {
            this.pendingItems.add(item);
        }
    }

    @Override  // app.printer.PrinterDriver
    public void printObject(Object obj) {
        // The cast is unchecked. An argument that is not a List throws ClassCastException, a null
        // or empty list is ignored, and elements are not checked until the printer uses them.
        List<PrintItem> objs = (List) obj;
        if (objs == null || objs.size() < 1) {
            return;
        }
        synchronized (this.lock) {
            this.pendingItems.addAll(objs);
        }
    }

    @Override  // app.printer.PrinterDriver
    public void printQueued(boolean bAutoWalkingPaper) {
        // An empty queue does nothing. Otherwise the list is sent if a printer exists and is
        // replaced either way, so without a printer the items are lost.
        synchronized (this.lock) {
            if (!this.pendingItems.isEmpty()) {
                if (this.printer != null) {
                    this.printer.print(this.pendingItems, bAutoWalkingPaper);
                }
                this.pendingItems = new ArrayList();
            }
        }
    }

    @Override  // app.printer.PrinterDriver
    public void printBitmap(Bitmap bmp) {
        if (bmp != null) {
            PrintItem item = new PrintItem();
            item.setBitmap(bmp);
            item.setAlign(0);
            item.setWordSize(0);
            item.setPrintType(1);
            item.setNewLine(true);
            synchronized (this.lock) {
                this.pendingItems.add(item);
                if (this.printer != null) {
                    this.printer.flush(this.pendingItems);
                }
                this.pendingItems = new ArrayList();
            }
            return;
        }
        synchronized (this.lock) {
            if (!this.pendingItems.isEmpty()) {
                if (this.printer != null) {
                    this.printer.flush(this.pendingItems);
                }
                this.pendingItems = new ArrayList();
            }
        }
    }

    @Override  // app.printer.PrinterDriver
    public void drawBitmap(Bitmap bmp, int nAlign, boolean bAutoWalkingPaper) {
        PrintItem item = new PrintItem();
        item.setBitmap(bmp);
        item.setAlign(nAlign);
        item.setWordSize(0);
        item.setPrintType(1);
        item.setNewLine(true);
        synchronized (this.lock) {
            this.pendingItems.add(item);
            if (bAutoWalkingPaper) {
                if (this.printer != null) {
                    this.printer.print(this.pendingItems, bAutoWalkingPaper);
                }
                this.pendingItems = new ArrayList();
            }
        }
    }

    @Override  // app.printer.PrinterDriver
    public boolean openCashBox() {
        boolean opened = false;
        synchronized (this.lock) {
            if (this.printer != null) {
                opened = this.printer.openCashBox();
            }
        }
        return opened;
    }

    @Override  // app.printer.PrinterDriver
    public boolean showLcdBitmap(Bitmap bmp) {
        return false;
    }

    @Override  // app.printer.PrinterDriver
    public Context getContext() {
        ServicePrinter current = this.printer;
        if (current != null) {
            return current.getContext();
        }
        return null;
    }

    @Override  // app.printer.PrinterDriver
    public void setMaxWidth(int maxWidth, boolean isForce) {
        // The force flag and the width are always recorded, so a printer created later gets them.
        this.forceWidth = isForce;
        synchronized (this.lock) {
            this.pendingMaxWidth = maxWidth;
            if (this.printer != null) {
                this.printer.setMaxWidth(maxWidth, this.forceWidth);
            }
        }
    }

    @Override  // app.printer.PrinterDriver
    public void setHandler(Handler handler) {
        this.handleAttached = handler != null;
        synchronized (this.lock) {
            if (this.printer != null) {
                this.printer.setHandlerAttached(this.handleAttached);
            }
        }
    }

    @Override  // app.printer.PrinterDriver
    public void printJson(String json) {
    }

    @Override  // app.printer.PrinterDriver
    public int getStatus() {
        int printerStatus = 0;
        synchronized (this.lock) {
            if (this.printer != null) {
                printerStatus = this.printer.getStatus();
            }
        }
        return printerStatus;
    }

    @Override  // app.printer.PrinterDriver
    public void setLayoutMode(int mode) {
        // Stored for a printer created later and passed to the current one. It also affects
        // middle-column spacing in printThreeColumnsInverse.
        this.layoutMode = mode;
        synchronized (this.lock) {
            if (this.printer != null) {
                this.printer.setLayoutMode(this.layoutMode);
            }
        }
    }

    @Override  // app.printer.PrinterDriver
    public void printBitmapAligned(Bitmap bmp, int nAlign, boolean bAutoWalkingPaper) {
        PrintItem item = new PrintItem();
        item.setBitmap(bmp);
        item.setAlign(nAlign);
        item.setWordSize(0);
        item.setPrintType(1);
        item.setNewLine(true);
        synchronized (this.lock) {
            this.pendingItems.add(item);
            // Unlike drawBitmap, this always sends the list. The items are dropped if
            // there is no printer.
            if (this.printer != null) {
                this.printer.print(this.pendingItems, bAutoWalkingPaper);
            }
            this.pendingItems = new ArrayList();
        }
    }
}
