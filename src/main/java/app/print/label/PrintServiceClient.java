package app.print.label;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.RemoteException;

import com.evsavex.administrator.generalprinter.IGcPrintInterface;
import com.evsavex.gcprinter.ServiceCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The PrinterBase that talks to the system print service over IGcPrintInterface; the operations
 * that need no service stay NullPrinter's.
 * setEnabled(true) binds the service through PrinterServiceConnection; calls made before the
 * service is connected wait and are sent by initialize. The connection writes the fields below.
 */
public class PrintServiceClient extends NullPrinter {
    public static final String SERVICE_PACKAGE = "com.evsavex.administrator.generalprinter";

    /**
     * The intent that binds the print service.
     */
    public static Intent serviceIntent() {
        return new Intent(IGcPrintInterface.class.getName()).setPackage(SERVICE_PACKAGE);
    }

    private interface ServiceCall {
        void send(IGcPrintInterface service) throws RemoteException;
    }

    private final Context context;
    private final PrinterServiceConnection connection = new PrinterServiceConnection(this);
    private final List<ServiceCall> pending = new ArrayList<>();

    IGcPrintInterface printService = null;
    ServiceCallback callback = null;
    int registerResult = 0;
    boolean disconnected = true;
    boolean initialized = false;
    boolean bound = false;
    int mStatus = 0;
    DataCallback recListenerBLE = null;
    DataCallback sendListener = null;
    int iWorkMode = 0;
    int statusCode = 0;
    Handler handler = null;

    public PrintServiceClient(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Runs once per connection: sends what was asked while the service was not connected, all to
     * this connection's service even when a finished job releases the binding in between.
     */
    void initialize(boolean sendPending) {
        IGcPrintInterface service = printService;
        List<ServiceCall> calls;
        synchronized (pending) {
            calls = new ArrayList<>(pending);
            pending.clear();
        }
        if (sendPending) {
            for (ServiceCall call : calls) {
                send(service, call);
            }
        }
    }

    private boolean send(ServiceCall call) {
        return send(printService, call);
    }

    private boolean send(IGcPrintInterface service, ServiceCall call) {
        if (service == null) {
            synchronized (pending) {
                pending.add(call);
            }
            return true;
        }
        try {
            call.send(service);
            return true;
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * true binds the service, false releases the binding.
     */
    @Override
    public boolean setEnabled(boolean enabled) {
        if (enabled) {
            if (!bound) {
                bound = context.bindService(serviceIntent(), connection, Context.BIND_AUTO_CREATE);
            }
            return bound;
        }
        if (bound) {
            context.unbindService(connection);
            connection.onServiceDisconnected(null);
        }
        return true;
    }

    @Override
    public boolean registerCallback(ServiceCallback callback) {
        this.callback = callback;
        return true;
    }

    @Override
    public boolean printBitmapSimple(Bitmap bitmap, int align, int xPos, boolean jumpToNextLine) {
        return send(service -> service.printBitmap(bitmap, align, jumpToNextLine));
    }

    @Override
    public boolean printBitmapFull(Bitmap bitmap, int align, int xPos, boolean jumpToNextLine, boolean compress, int compressWidth) {
        return printBitmapSimple(bitmap, align, xPos, jumpToNextLine);
    }

    @Override
    public boolean printBitmapParams(Bitmap bitmap, int[] pixels) {
        return printBitmapSimple(bitmap, 0, 0, false);
    }

    @Override
    public boolean printJson(String items) {
        return send(service -> service.printJson(items));
    }

    @Override
    public void setSpeed(int speed) {
        send(service -> service.setPrintSpeed(speed));
    }

    @Override
    public void setDensity(int density) {
        send(service -> service.setPrintDensity(density));
    }

    /**
     * The service answers with the file's data through onCmdResult task 10.
     */
    @Override
    public boolean startFileTransfer(DataCallback listener, String fileFullName) {
        sendListener = listener;
        return send(service -> service.startFileTransfer(fileFullName));
    }

    @Override
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public boolean isConnected() {
        return printService != null;
    }

    @Override
    public boolean isReady() {
        return printService != null && mStatus == 0;
    }

    /**
     * The error code the service last reported, 0 after a finished job.
     */
    @Override
    public int getStatus() {
        return mStatus;
    }

    @Override
    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public int getState() {
        return iWorkMode;
    }
}
