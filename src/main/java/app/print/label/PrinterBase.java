/*
 * Abstract contract for a printer backend. It covers readiness and state queries and listener
 * registration. It covers output calls for characters, bitmaps, JSON and text, plus paper feed,
 * file transfer, and sending raw data and commands. It also covers setters for layout, font,
 * density, speed and rotation. NullPrinter is one implementation. Only argument order is fixed
 * here, and implementations may name parameters differently.
 */
package app.print.label;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.evsavex.gcprinter.GCAndroidPrint;
import com.evsavex.gcprinter.ServiceCallback;

public abstract class PrinterBase {

    public abstract boolean isReady();

    public abstract boolean feedForce(boolean printEnd);

    public abstract Context getContext();

    public abstract int getState();

    public abstract boolean registerCallback(ServiceCallback callback);

    public abstract boolean registerListener(GCAndroidPrint.PrintListener listener);

    public abstract boolean printChars(char[] chars, int align, boolean alpha);

    public abstract boolean printBitmapParams(Bitmap bitmap, int[] pixels);

    public abstract boolean printBitmapSimple(Bitmap bitmap, int align, int xPos, boolean jumpToNextLine);

    public abstract boolean feedLines(int lineCount);

    public abstract boolean startFileTransfer(DataCallback listener, String fileFullName);

    public abstract boolean isConnected();

    /**
     * The widest bitmap call: alignment, x position, line jump and an optional compression width,
     * beyond the four arguments of printBitmapSimple.
     */
    public abstract boolean printBitmapFull(Bitmap bitmap,
                                            int align, int xPos, boolean jumpToNextLine,
                                            boolean compress,
                                            int compressWidth);

    public abstract boolean printJson(String items);

    public abstract int getStatus();

    public abstract int getStatusCode();


    public abstract void setRegistered(boolean registed);

    public abstract void printText(String data);

    public abstract void setLineSpacing(int n);

    public abstract void setPrinterParam(int nId, int param);

    public abstract void setPrintHeight(int height);

    public abstract boolean setEnabled(boolean enabled);

    public abstract void setBold(int mode);

    public abstract void setUnderline(int mode);

    public abstract void setPrintMode(int mode);

    public abstract void setFont(int mode);

    public abstract void setFontSizes(int nSize1, int nSize2, int nSize3, int nSize4);

    public abstract void setAlignment(int mode);

    public abstract void setDisplayFlags(boolean isPrint, boolean isPlayTone);

    public abstract void setRotation(int mode);

    public abstract void sendData(byte[] data);

    public abstract void sendCommand(byte[] data);

    public abstract void setHandler(Handler handler);

    public abstract void setDensity(int density);

    /**
     * NullPrinter names these four ints nLevel, Version, bAutoExtent and nMaskingNo, so rely on
     * position, not name.
     */
    public abstract void setBarcodeParams(int cols, int rows, int height, int cut);

    public abstract void setSpeed(int speed);

    public abstract void setDensityLevel(int i);
}
