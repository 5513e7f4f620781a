/*
 * Receives print-service callbacks over the binder and records them on the PrinterConnector of the
 * owning PrinterServiceConnection, through the connector's static accessors.
 */
package app.printer2;

import android.os.RemoteException;

import com.evsavex.administrator.generalprinter.ICallback;

public class PrintCallbackListener extends ICallback.Stub {
    public final PrinterServiceConnection serviceConnection;

    public PrintCallbackListener(PrinterServiceConnection connection) {
        this.serviceConnection = connection;
    }

    @Override
    public void onPrintResult(int msgType, int code, String msg) throws RemoteException {
        // msgType 1 clears the error code and calls onSendFinish(false) when a callback is set but
        // no pending callback is. Type 11 stores the code as the status, 12 as the result code,
        // and other types are ignored.
        if (msgType != 1) {
            if (msgType != 11) {
                if (msgType == 12) {
                    PrinterConnector.setResultCode(this.serviceConnection.connector, code);
                }
            } else {
                PrinterConnector.setStatusCode(this.serviceConnection.connector, code);
            }
        } else {
            PrinterConnector.setErrorCode(this.serviceConnection.connector, 0);
            if (PrinterConnector.getCallback(this.serviceConnection.connector) != null && PrinterConnector.getPendingCallback(this.serviceConnection.connector) == null) {
                PrinterConnector.getCallback(this.serviceConnection.connector).onSendFinish(false);
            }
        }
    }

    @Override
    public void onPrintException(int code, String msg) throws RemoteException {
        // Only the code is stored; msg is dropped.
        PrinterConnector.setErrorCode(this.serviceConnection.connector, code);
    }

    @Override
    public void onCmdResult(int type, int msgCode, String msg, int valCode, String value, byte[] byDate) throws RemoteException {
    }
}
