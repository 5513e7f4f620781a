package com.evsavex.administrator.generalprinter;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the vendor's print service program (package
 * com.evsavex.administrator.generalprinter), a host program that is not rebuilt here. Its binder
 * implements IGcPrintInterface with a print service's plain work: it keeps what it is sent
 * (receipts, JSON, settings, customer display images) and counts cash drawer openings,
 * reports each finished job with onPrintResult(1, ...), and reports a condition that a caller sets
 * (1 paper out, 2 too hot) with onPrintException instead, until the condition is cleared.
 */
public class GeneralPrinterService extends Service {
    public static final int CONDITION_PAPER_OUT = 1;
    public static final int CONDITION_TOO_HOT = 2;

    public final List<Bitmap> bitmaps = new ArrayList<>();
    public final List<String> jsons = new ArrayList<>();
    public int speed = -1;
    public int density = -1;
    public int drawerKicks = 0;
    public final List<Bitmap> lcdBitmaps = new ArrayList<>();
    private ICallback listener;
    private int condition = 0;

    private final IGcPrintInterface.Stub binder = new IGcPrintInterface.Stub() {
        @Override
        public int registerListener(ICallback callback) {
            listener = callback;
            return 1;
        }

        @Override
        public void printBitmap(Bitmap bitmap, int align, boolean autoFeed) throws RemoteException {
            bitmaps.add(bitmap);
            finishJob();
        }

        @Override
        public void printJson(String json) throws RemoteException {
            jsons.add(json);
            finishJob();
        }

        @Override
        public void setPrintSpeed(int value) {
            speed = value;
        }

        @Override
        public void setPrintDensity(int value) {
            density = value;
        }

        @Override
        public void startFileTransfer(String fileName) throws RemoteException {
            byte[] data;
            try {
                data = Files.readAllBytes(Paths.get(fileName));
            } catch (IOException e) {
                listener.onCmdResult(10, -1, e.getMessage(), 0, fileName, null);
                return;
            }
            listener.onCmdResult(10, 0, "ok", data.length, fileName, data);
        }

        @Override
        public boolean openCashBox() {
            drawerKicks++;
            return true;
        }

        @Override
        public boolean showLcdBitmap(Bitmap bitmap) {
            lcdBitmaps.add(bitmap);
            return true;
        }
    };

    private void finishJob() throws RemoteException {
        if (listener == null) {
            return;
        }
        if (condition != 0) {
            listener.onPrintException(condition, condition == CONDITION_PAPER_OUT ? "paper out" : "too hot");
        } else {
            listener.onPrintResult(1, 0, "finished");
        }
    }

    /**
     * Sets the printer's condition (0 clears it) and reports it at once.
     */
    public void setCondition(int value) throws RemoteException {
        condition = value;
        if (listener != null && value != 0) {
            finishJob();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
