/*
 * Ties the print service's binding lifecycle to a PrinterConnector. On connect it stores the
 * service interface, registers a PrintCallbackListener and flushes queued items; on disconnect it
 * clears the service and resets the connector's flags.
 */
package app.printer2;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.evsavex.administrator.generalprinter.IGcPrintInterface;

public class PrinterServiceConnection implements ServiceConnection {
    public final PrinterConnector connector;

    public PrinterServiceConnection(PrinterConnector connector) {
        this.connector = connector;
    }

    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        PrinterConnector.setService(this.connector, IGcPrintInterface.Stub.asInterface(iBinder));
        // The connector's callback hears of the connection before the listener is registered.
        if (PrinterConnector.getCallback(this.connector) != null) {
            PrinterConnector.getCallback(this.connector).onServiceConnected();
        }
        try {
            // The value returned by registerListener becomes the connector's state.
            PrinterConnector.setState(this.connector, PrinterConnector.getService(this.connector).registerListener(new PrintCallbackListener(this)));
            // Clear the high flag bit, keeping the lower 16 bits
            if ((65536 & PrinterConnector.getState(this.connector)) > 0) {
                // For example a returned state of 65537 becomes 1, while values without that bit
                // stay as returned.
                PrinterConnector.setState(this.connector, PrinterConnector.getState(this.connector) & 65535);
            }
        } catch (RemoteException ex) {
            // On failure the state is left as it was, but the disconnected and finished updates below
            // still run.
            ex.printStackTrace();
        }
        PrinterConnector.setDisconnected(this.connector, false);
        // finished works as a guard, so only the first connect after a disconnect calls
        // flushItems(true).
        if (!PrinterConnector.isFinished(this.connector)) {
            PrinterConnector.setFinished(this.connector, true);
            this.connector.flushItems(true);
        }
    }

    public void onServiceDisconnected(ComponentName componentName) {
        PrinterConnector.setService(this.connector, null);
        PrinterConnector.setConnected(this.connector, false);
        PrinterConnector.setDisconnected(this.connector, true);
        // Resetting finished lets the next onServiceConnected flush again.
        PrinterConnector.setFinished(this.connector, false);
        if (PrinterConnector.getCallback(this.connector) != null) {
            PrinterConnector.getCallback(this.connector).onServiceDisconnected();
        }
    }
}
