/*
 * Bridges Android service binding to a PrintServiceClient. On connect it stores the AIDL
 * interface, registers a result listener and runs the client's one-time initialization; on
 * disconnect it clears the same fields. The nested listener turns service events into writes on
 * the owner's fields or into calls to its handler and data listeners.
 */
package app.print.label;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.evsavex.administrator.generalprinter.ICallback;
import com.evsavex.administrator.generalprinter.IGcPrintInterface;

public class PrinterServiceConnection implements ServiceConnection {
    private final PrintServiceClient owner;

    public PrinterServiceConnection(PrintServiceClient owner) {
        this.owner = owner;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The client callback fires before the listener is registered and before disconnected is
        // cleared.
        owner.printService = IGcPrintInterface.Stub.asInterface(service);
        if (owner.callback != null) {
            owner.callback.onServiceConnected();
        }

        // A RemoteException keeps the old registerResult, yet the connect steps still finish.
        // Example mask: 0x10005 becomes 0x0005.
        try {
            owner.registerResult = owner.printService.registerListener(new PrintCallbackListener(this));
            // keep only the low 16 bits when the flag bit above them is set
            if((owner.registerResult & 0x10000) > 0) {
                owner.registerResult &= 0xffff;
            }
        }
        catch(RemoteException e) {e.printStackTrace();}
        owner.disconnected = false;

        // Runs initialize(true) once per connection, since onServiceDisconnected resets
        // initialized.
        if(!owner.initialized) {
            owner.initialized = true;
            owner.initialize(true);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        owner.printService = null;
        owner.bound = false;
        owner.disconnected = true;
        owner.initialized = false;

        if (owner.callback != null) {
            owner.callback.onServiceDisconnected();
        }
        // Reset after the callback, so the callback still sees the last status.
        owner.mStatus = 0;
    }

    public class PrintCallbackListener extends ICallback.Stub {

        private final PrinterServiceConnection connection;

        public PrintCallbackListener(PrinterServiceConnection connection) {
            super();
            this.connection = connection;
        }

        @Override
        public void onPrintResult(int msgType, int code, String msg) throws RemoteException {
            // Type 1 resets mStatus and calls onSendFinish(false) only while recListenerBLE is
            // null; types 11 and 12 store code; other types are ignored.
            switch(msgType) {
                case 1:
                    connection.owner.mStatus = 0;
                    if (connection.owner.callback!=null&&connection.owner.recListenerBLE==null) {
                        connection.owner.callback.onSendFinish(false);
                    }
                    break;
                case 11:
                    connection.owner.iWorkMode = code;
                    break;
                case 12:
                    connection.owner.statusCode = code;
                    break;
            }
        }

        @Override
        public void onPrintException(int errorCode, String errorMsg) throws RemoteException {
            // The error code is also sent as the what of an empty handler message when a handler
            // is set.
            connection.owner.mStatus = errorCode;
            if (connection.owner.handler != null) {
                connection.owner.handler.sendEmptyMessage(errorCode);
            }
        }

        @Override
        public void onCmdResult(int taskNo, int resultCode, String resultMsg, int paramCode, String paramMsg, byte[] paramData) throws RemoteException {
            // Only paramData is forwarded: task 10 goes to sendListener with code 0, and task 61
            // goes to recListenerBLE with code 10; other tasks are dropped.
            switch (taskNo){
                case 10:
                    if(connection.owner.sendListener != null) {
                        connection.owner.sendListener.onData(0,paramData);
                    }
                    break;
                case 61:
                    if(connection.owner.recListenerBLE != null) {
                        connection.owner.recListenerBLE.onData(10,paramData);
                    }
                    break;
            }
        }
    }
}
