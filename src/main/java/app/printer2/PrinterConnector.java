package app.printer2;

import app.print.label.PrintItem;
import app.print.label.PrintServiceClient;
import app.print.label.ReceiptImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.RemoteException;

import com.evsavex.administrator.generalprinter.IGcPrintInterface;
import com.evsavex.gcprinter.ServiceCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Prints PrintItems through the system print service. The items are rendered into one bitmap of
 * the paper width and handed to the service; items given before the service is connected wait as
 * the pending callback until PrinterServiceConnection calls flushItems, and so do the commands
 * given to runWhenConnected. The connection and its
 * listener write the state through the static accessors.
 */
public class PrinterConnector {
    private final Context context;
    private final PrinterServiceConnection connection = new PrinterServiceConnection(this);
    private final Object lock = new Object();
    private final List<PrintItem> queued = new ArrayList<>();
    private boolean queuedFeed = false;
    private Runnable pendingCallback = null;
    private int mode = 0;
    private int width = 384;
    private boolean handlerSet = false;

    private IGcPrintInterface service = null;
    private ServiceCallback callback = null;
    private int state = 0;
    /**
     * Written by the connection: false once the service is connected, true after it dropped.
     */
    private boolean disconnected = false;
    /**
     * True from a successful bindService until the binding is released or dropped.
     */
    private boolean connected = false;
    private boolean finished = false;
    private int resultCode = 0;
    private int statusCode = 0;
    private int errorCode = 0;

    public PrinterConnector(Context context) {
        this.context = context;
    }

    /**
     * The layout mode: 0 ReceiptRenderer, 1 ReceiptRenderer2.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * The paper width in dots, 384 until set.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    public void setHandlerSet(boolean handlerSet) {
        this.handlerSet = handlerSet;
    }

    public Context getContext() {
        return context;
    }

    /**
     * The error code the service last reported, 0 after a finished job.
     */
    public int getStatus() {
        return errorCode;
    }

    public boolean connect(ServiceCallback callback) {
        this.callback = callback;
        if (!connected) {
            connected = context.bindService(PrintServiceClient.serviceIntent(), connection, Context.BIND_AUTO_CREATE);
        }
        return connected;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Unbinds and returns true; without force it keeps the binding while items still wait and
     * returns false.
     */
    public boolean release(boolean force) {
        synchronized (lock) {
            if (!force && pendingCallback != null) {
                return false;
            }
            pendingCallback = null;
            queued.clear();
        }
        if (connected) {
            context.unbindService(connection);
            connection.onServiceDisconnected(null);
        }
        return true;
    }

    /**
     * Takes the items over and sends them at once when the service is connected; otherwise they
     * wait for flushItems.
     */
    public void printItems(List<PrintItem> items, boolean autoFeed) {
        synchronized (lock) {
            if (queued.isEmpty()) {
                addPending(this::sendQueued);
            }
            queued.addAll(items);
            queuedFeed = autoFeed;
        }
        if (service != null) {
            flushItems(true);
        }
    }

    /**
     * Runs the command at once when the service is connected; otherwise it waits after whatever
     * is already pending, for flushItems. True when it was sent or waits for a binding under way.
     */
    public boolean runWhenConnected(Runnable command) {
        synchronized (lock) {
            addPending(command);
        }
        if (service != null) {
            flushItems(true);
        }
        return connected;
    }

    /** Called under lock: the job runs after the pending one. */
    private void addPending(Runnable job) {
        Runnable previous = pendingCallback;
        pendingCallback = previous == null ? job : () -> {
            previous.run();
            job.run();
        };
    }

    /**
     * Runs the pending send; false drops it.
     */
    public void flushItems(boolean send) {
        Runnable job;
        synchronized (lock) {
            job = pendingCallback;
            pendingCallback = null;
        }
        if (job != null && send) {
            job.run();
        }
    }

    private void sendQueued() {
        List<PrintItem> items;
        boolean autoFeed;
        synchronized (lock) {
            items = new ArrayList<>(queued);
            autoFeed = queuedFeed;
            queued.clear();
        }
        Bitmap bitmap = ReceiptImage.render(null, items, width, mode);
        IGcPrintInterface current = service;
        if (bitmap == null || current == null) {
            return;
        }
        try {
            current.printBitmap(bitmap, 0, autoFeed);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public static void setService(PrinterConnector connector, IGcPrintInterface service) {
        connector.service = service;
    }

    public static IGcPrintInterface getService(PrinterConnector connector) {
        return connector.service;
    }

    public static ServiceCallback getCallback(PrinterConnector connector) {
        return connector.callback;
    }

    public static void setState(PrinterConnector connector, int state) {
        connector.state = state;
    }

    public static int getState(PrinterConnector connector) {
        return connector.state;
    }

    public static void setDisconnected(PrinterConnector connector, boolean disconnected) {
        connector.disconnected = disconnected;
    }

    public static void setConnected(PrinterConnector connector, boolean connected) {
        connector.connected = connected;
    }

    public static boolean isFinished(PrinterConnector connector) {
        return connector.finished;
    }

    public static void setFinished(PrinterConnector connector, boolean finished) {
        connector.finished = finished;
    }

    public static void setResultCode(PrinterConnector connector, int code) {
        connector.resultCode = code;
    }

    public static void setStatusCode(PrinterConnector connector, int code) {
        connector.statusCode = code;
    }

    /**
     * A paper-out (1) or too-hot (2) report also reaches the callback's onPrintStatus.
     */
    public static void setErrorCode(PrinterConnector connector, int code) {
        connector.errorCode = code;
        if (code != 0 && connector.callback != null) {
            connector.callback.onPrintStatus(code);
        }
    }

    public static Object getPendingCallback(PrinterConnector connector) {
        return connector.pendingCallback;
    }
}
