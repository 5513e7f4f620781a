package app.printer.net;

import app.print.label.PrintItem;
import app.print.label.ReceiptImage;
import app.printer4.BitmapPrinter;

import android.content.Context;
import android.graphics.Bitmap;

import com.evsavex.gcprinter.ServiceCallback;

import java.util.List;

/**
 * Prints for NetPrinter over a SocketConnection: each job is rendered to one bitmap of the paper
 * width and sent as ESC/POS raster by BitmapPrinter.
 */
public class NetPrintEngine {
    private final Context context;

    private SocketConnection connection;

    private ServiceCallback callback;

    private int layoutMode = 0;

    private int maxWidth = 384;

    private int colorType = 4;

    public NetPrintEngine(Context context) {
        this.context = context;
    }

    /**
     * The layout mode: 0 lays receipts out with ReceiptRenderer, 1 with ReceiptRenderer2.
     */
    public void setLayoutMode(int mode) {
        this.layoutMode = mode;
    }

    /**
     * The paper width in dots. A network printer has no width of its own to fall back on, so the
     * width is used as given whether forced or not.
     */
    public void setMaxWidth(int maxWidth, boolean force) {
        this.maxWidth = maxWidth;
    }

    /**
     * Nothing to do: the socket reads no printer status back, so there is none to report to a
     * handler.
     */
    public void setHasHandler(boolean hasHandler) {
    }

    /**
     * The colorType handed to BitmapPrinter.printBitmap.
     */
    public void setColorType(int colorType) {
        this.colorType = colorType;
    }

    /**
     * Opens a socket to the printer and reports onServiceConnected when it is open. Returns false
     * when nothing listens there; a later print tries the address again.
     */
    public boolean connect(String ip, int port, ServiceCallback callback) {
        this.callback = callback;
        this.connection = new SocketConnection(ip, port);
        if (!this.connection.connect())
            return false;
        if (callback != null)
            callback.onServiceConnected();
        return true;
    }

    public boolean isConnected() {
        return this.connection.isConnected();
    }

    /**
     * Closes the socket. A socket closes the same way forced or not, so this always succeeds.
     */
    public boolean close(boolean force) {
        this.connection.closeQuietly();
        return true;
    }

    /**
     * Renders the items into one bitmap and sends it as raster, with a paper feed when autoFeed is
     * set. A job that went out is reported with onSendFinish(false); a failed write closes the
     * connection, so a failed job is not.
     */
    public void print(List<PrintItem> items, boolean autoFeed) {
        Bitmap bitmap = ReceiptImage.render(null, items, this.maxWidth, this.layoutMode);
        if (bitmap == null)
            return;
        BitmapPrinter.printBitmap(this.connection, bitmap, this.maxWidth, 0, this.colorType, autoFeed);
        if (this.callback != null && this.connection.isConnected())
            this.callback.onSendFinish(false);
    }

    /**
     * Prints without a paper feed, as labels need.
     */
    public void print(List<PrintItem> items) {
        print(items, false);
    }

    /**
     * Sends the cash drawer kick; false when it could not be sent.
     */
    public boolean openCashBox() {
        return BitmapPrinter.openCashBox(this.connection);
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * 0 while the socket is open, -1 otherwise.
     */
    public int getStatus() {
        return this.connection.getState();
    }
}
