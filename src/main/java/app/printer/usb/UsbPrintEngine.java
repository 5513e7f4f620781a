package app.printer.usb;

import android.content.Context;
import android.graphics.Bitmap;

import app.print.label.PrintItem;
import app.print.label.ReceiptImage;
import app.printer4.BitmapPrinter;
import app.printer4.PrinterLauncher;

import com.evsavex.gcprinter.ServiceCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Prints to a USB printer through a UsbSerialDevice: the items of a job are rendered into one
 * bitmap of the paper width and sent as ESC/POS raster by BitmapPrinter. Where the app lacks the
 * USB permission, connect asks for it and the jobs wait until the request is answered.
 */
public class UsbPrintEngine {
    private final Context context;
    private UsbSerialDevice device = null;
    private ServiceCallback callback = null;
    private int layoutMode = 0;
    private int maxWidth = 384;
    private int colorType = 4;
    private boolean waitingPermission = false;
    private final List<BooleanSupplier> pendingJobs = new ArrayList<>();

    public UsbPrintEngine(Context context) {
        this.context = context;
    }

    /**
     * Layout mode of the receipts: 0 lays them out with ReceiptRenderer, 1 with ReceiptRenderer2.
     */
    public void setLayoutMode(int mode) {
        this.layoutMode = mode;
    }

    /**
     * Paper width in dots, used as given whether forced or not.
     */
    public void setMaxWidth(int width, boolean force) {
        this.maxWidth = width;
    }

    /**
     * The printer reports no status here, so there is nothing for a handler to receive.
     */
    public void setHasHandler(boolean hasHandler) {
    }

    /**
     * The colorType that BitmapPrinter converts the bitmaps with.
     */
    public void setColorType(int colorType) {
        this.colorType = colorType;
    }

    /**
     * Opens the device with these ids. Without the permission for it, ShowRequestActivity asks
     * for it and this returns false; once the request is answered the device is opened and the
     * jobs printed meanwhile are sent.
     */
    public boolean connect(int vid, int pid, ServiceCallback serviceCallback) {
        this.callback = serviceCallback;
        this.device = new UsbSerialDevice(this.context, vid, pid);
        if (this.device.checkPermission() == 0) {
            this.waitingPermission = true;
            PrinterLauncher.launchUsbRequest(this.context, vid, pid, (code, message) -> onPermissionResult());
            return false;
        }
        return open();
    }

    private boolean open() {
        boolean opened = this.device.connect();
        if (opened && this.callback != null) {
            this.callback.onServiceConnected();
        }
        return opened;
    }

    /**
     * Sends the waiting jobs when the device opens; without the permission they are dropped.
     */
    private void onPermissionResult() {
        this.waitingPermission = false;
        List<BooleanSupplier> jobs = new ArrayList<>(this.pendingJobs);
        this.pendingJobs.clear();
        if (open()) {
            boolean sent = false;
            for (BooleanSupplier job : jobs) {
                sent |= job.getAsBoolean();
            }
            if (sent) {
                sendFinished();
            }
        }
    }

    public boolean isConnected() {
        return this.device.isConnected();
    }

    /**
     * Releases the device; the engine is done with either way, so this always returns true.
     */
    public boolean close(boolean force) {
        this.device.close();
        return true;
    }

    /**
     * Renders the items (barcodes made into bitmaps) into one bitmap and sends it, with a paper
     * feed after it when autoFeed is set.
     */
    public void print(List<PrintItem> items, boolean autoFeed) {
        Bitmap bitmap = ReceiptImage.render(null, items, this.maxWidth, this.layoutMode);
        if (bitmap == null) {
            return;
        }
        if (this.waitingPermission) {
            this.pendingJobs.add(() -> send(bitmap, autoFeed));
            return;
        }
        if (send(bitmap, autoFeed)) {
            sendFinished();
        }
    }

    public void print(List<PrintItem> items) {
        print(items, false);
    }

    private boolean send(Bitmap bitmap, boolean autoFeed) {
        return BitmapPrinter.printBitmap(this.device, bitmap, this.maxWidth, 0, this.colorType, autoFeed);
    }

    /**
     * Reports the finished job to the callback as the print service does.
     */
    private void sendFinished() {
        if (this.callback != null) {
            this.callback.onSendFinish(false);
        }
    }

    /**
     * Kicks the cash drawer; true when the command was sent.
     */
    public boolean openCashBox() {
        return BitmapPrinter.openCashBox(this.device);
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * Always 0 (ready): no status is read from a USB printer.
     */
    public int getStatus() {
        return 0;
    }
}
