/*
 * Events the printer service reports back: connect, disconnect, send finish and print status.
 */
package com.evsavex.gcprinter;

public interface ServiceCallback
{
    void onServiceConnected();

    void onServiceDisconnected();

    void onSendFinish(boolean isNeedWait);

    void onPrintStatus(int status);
}
