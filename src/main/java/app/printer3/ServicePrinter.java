package app.printer3;

import app.print.label.PrintItem;
import app.print.label.ReceiptImage;
import app.printer4.PrinterLauncher;
import app.printer4.PrinterPrefs;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.evsavex.gcprinter.ServiceCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The engine behind BluetoothPrinter: it renders print items into one bitmap of the paper width
 * and sends it as ESC/POS raster through PrinterCommands over a Bluetooth socket.
 */
public class ServicePrinter {
    /** The code ShowDeviceActivity reports a chosen address with. */
    private static final int RESULT_DEVICE = 2;
    /** Strips of 24 rows when the native raster converter is present. */
    private static final int STRIP_SIZE_LEVEL = 2;
    /** Four strips per submit when the native raster converter is present. */
    private static final int STRIPS_PER_SEND_LEVEL = 3;

    private final Context context;
    private final PrinterCommands commands = new PrinterCommands();
    private ServiceCallback callback = null;
    private String address = null;
    private boolean connected = false;
    private int layoutMode = 0;
    private int maxWidth = 384;
    private int colorType = 4;
    private int paperMask = 4;
    private int temperatureMask = 64;
    /** The sends that wait while the printer picker is open; null while it is not. */
    private List<Runnable> pickerJobs = null;

    public ServicePrinter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return this.context;
    }

    /** Layout mode 0 renders with ReceiptRenderer, 1 with ReceiptRenderer2. */
    public void setLayoutMode(int mode) {
        this.layoutMode = mode;
    }

    /**
     * The paper width in dots. Forced or not, the width is used as given.
     */
    public void setMaxWidth(int maxWidth, boolean force) {
        this.maxWidth = maxWidth;
    }

    /**
     * Status reaches the app through the ServiceCallback, whose owner chooses between its handler
     * and the status screen, so nothing here depends on a handler.
     */
    public void setHandlerAttached(boolean attached) {
    }

    /** Carries the color type that BitmapPrinter converts bitmaps with. */
    public void setColorType(int colorType) {
        this.colorType = colorType;
    }

    /**
     * A null command skips that query. Each index is the byte of the reply to its command that the
     * mask is applied to.
     */
    public void setStatusCommands(byte[] paperCmd, int paperIdx, byte[] temperatureCmd, int temperatureIdx, int paperMask, int temperatureMask) {
        this.commands.setStatusCommands(paperCmd, paperIdx, temperatureCmd, temperatureIdx);
        this.paperMask = paperMask;
        this.temperatureMask = temperatureMask;
    }

    /**
     * Connects to the address, else to the one saved with PrinterPrefs. With neither it shows the
     * paired printers and returns false; the address the user picks is saved and connected to,
     * and what was printed meanwhile is sent to it. Leaving the picker drops that.
     */
    public boolean connect(String address, ServiceCallback callback) {
        this.callback = callback;
        if (TextUtils.isEmpty(address)) {
            address = PrinterPrefs.getSavedMacAddress(this.context);
        }
        if (TextUtils.isEmpty(address)) {
            this.pickerJobs = new ArrayList<>();
            PrinterLauncher.showDevices(this.context, (code, mac) -> {
                List<Runnable> jobs = this.pickerJobs;
                this.pickerJobs = null;
                if (code == RESULT_DEVICE && !TextUtils.isEmpty(mac)) {
                    PrinterPrefs.saveMacAddress(this.context, mac);
                    if (open(mac)) {
                        jobs.forEach(Runnable::run);
                    }
                }
            });
            return false;
        }
        return open(address);
    }

    /** Opens the socket and its streams, and tells the callback once connected. */
    private boolean open(String address) {
        this.address = address;
        this.commands.setBluetoothAddress(address);
        // isReady switches Bluetooth on and fetches the adapter that connect needs. No socket is
        // open yet, so its result says nothing here.
        this.commands.isReady(this.context);
        this.connected = this.commands.connect(this.context) && this.commands.isOpen();
        if (this.connected) {
            this.callback.onServiceConnected();
        }
        return this.connected;
    }

    public boolean isConnected() {
        return this.connected;
    }

    /**
     * connect has already taken the address it was given, or found one itself, so whether the
     * caller had one changes nothing here.
     */
    public void setHasAddress(boolean hasAddress) {
    }

    /** The address connect used: the given, saved or picked one, or null before any. */
    public String getAddress() {
        return this.address;
    }

    /**
     * Closes the socket. Forced or not, the link is closed, so the printer can always be dropped.
     */
    public boolean disconnect(boolean force) {
        this.commands.close();
        if (this.connected) {
            this.connected = false;
            this.callback.onServiceDisconnected();
        }
        return true;
    }

    /**
     * Renders the items, barcodes included, and sends the bitmap, feeding paper when asked; while
     * the picker is open the send waits for the printer picked.
     */
    public void print(List<PrintItem> items, boolean autoFeed) {
        Bitmap bitmap = ReceiptImage.render(null, items, this.maxWidth, this.layoutMode);
        if (bitmap == null) {
            return;
        }
        int width = this.maxWidth;
        Runnable send = () -> this.commands.printBitmap(bitmap, width, 0, this.colorType, autoFeed, STRIP_SIZE_LEVEL, STRIPS_PER_SEND_LEVEL);
        if (this.pickerJobs != null) {
            this.pickerJobs.add(send);
        } else {
            send.run();
        }
    }

    /** Sends the items like print, without the feed. */
    public void flush(List<PrintItem> items) {
        print(items, false);
    }

    /** Kicks the cash drawer; true when the command was sent. */
    public boolean openCashBox() {
        return this.commands.openCashBox();
    }

    /**
     * Queries the status commands and maps the reply through the masks to 0 ok, 1 no paper or
     * 2 too hot, which also goes to the callback. A failed query counts as ok.
     */
    public int getStatus() {
        int reply = this.commands.getStatus();
        int status = 0;
        if (reply > 0) {
            if ((reply & this.paperMask) != 0) {
                status = 1;
            } else if (((reply >> 8) & this.temperatureMask) != 0) {
                status = 2;
            }
        }
        this.callback.onPrintStatus(status);
        return status;
    }
}
