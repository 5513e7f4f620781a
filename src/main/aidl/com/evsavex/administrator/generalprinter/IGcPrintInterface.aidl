package com.evsavex.administrator.generalprinter;

import android.graphics.Bitmap;
import com.evsavex.administrator.generalprinter.ICallback;

interface IGcPrintInterface {
    int registerListener(ICallback callback);
    void printBitmap(in Bitmap bitmap, int align, boolean autoFeed);
    void printJson(String json);
    void setPrintSpeed(int speed);
    void setPrintDensity(int density);
    void startFileTransfer(String fileName);
    boolean openCashBox();
    boolean showLcdBitmap(in Bitmap bitmap);
}
