package app.printer5;

import app.print.label.PrintItem;
import app.printer2.PrinterConnector;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.RemoteException;

import java.util.List;

/**
 * The WJT devices' engine: they print through the system print service, as PrinterConnector does,
 * which also opens their cash drawer and drives their customer display.
 */
public class PrinterEngine extends PrinterConnector {

    public PrinterEngine(Context context) {
        super(context);
    }

    /**
     * The layout mode: 0 ReceiptRenderer, 1 ReceiptRenderer2.
     */
    public void setTextMode(int mode) {
        setMode(mode);
    }

    /**
     * WjtPrinterDriver has already chosen the width, forced or not.
     */
    public void setWidth(int width, boolean force) {
        setWidth(width);
    }

    public void setHandlerEnabled(boolean enabled) {
        setHandlerSet(enabled);
    }

    public boolean isOpen() {
        return isConnected();
    }

    public boolean close(boolean force) {
        return release(force);
    }

    public void printItems(List<PrintItem> items) {
        printItems(items, true);
    }

    /**
     * Opens the cash drawer, at once or once the service is connected.
     */
    public boolean openCashBox() {
        return runWhenConnected(() -> {
            try {
                getService(this).openCashBox();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Shows the bitmap on the customer display, at once or once the service is connected.
     */
    public boolean showLcdBitmap(Bitmap bitmap) {
        return runWhenConnected(() -> {
            try {
                getService(this).showLcdBitmap(bitmap);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        });
    }
}
