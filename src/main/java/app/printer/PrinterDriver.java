package app.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.evsavex.gcprinter.ServiceCallback;

/**
 * Printer contract. connect reports an int result rather than a boolean, and isConnected and
 * isReady are separate checks.
 */
public abstract class PrinterDriver {


    public abstract int getStatus();

    public abstract boolean isReady();

    public abstract int connect(Context context, ServiceCallback callback);

    public abstract boolean isConnected();

    public abstract void printQueued(boolean autoFeed);

    public abstract void setHandler(Handler handler);

    public abstract void printText(String text);

    /**
     * Arguments go left, middle, right, each followed by its own font size.
     */
    public abstract void printThreeColumns(String left, int leftFontSize,
                                           String middle, int middleFontSize,
                                           String right, int rightFontSize);

    public abstract void drawBarcode(String text, int align, int type, int height);

    /**
     * Same column order as printThreeColumns, with one bold flag at the end.
     */
    public abstract void printThreeColumnsBold(String left, int leftFontSize,
                                                        String middle, int middleFontSize,
                                                        String right, int rightFontSize,
                                                        boolean isBold);

    public abstract void setMaxWidth(int maxWidth, boolean force);


    public abstract void printObject(Object object);


    public abstract void setAlignment(int align);

    public abstract void disconnect(boolean force);

    public abstract void printBitmap(Bitmap bitmap);

    public abstract void printBitmapAligned(Bitmap bitmap, int density, boolean enabled);

    public abstract void printBitmapWithMode(Bitmap bitmap, int mode, boolean enabled);

    public abstract boolean checkBitmap(Bitmap bitmap);

    public abstract Context getContext();
}
