/*
 * Implements PrinterBase with no output at all: every void method has an empty body, and each
 * query returns a fixed constant without touching any device or the Context passed in. The fixed
 * answers differ from method to method. registerCallback, registerListener, startFileTransfer,
 * isConnected, printBitmapParams, printJson and feedForce report true. printChars,
 * printBitmapSimple, printBitmapFull, feedLines, setEnabled and isReady report false. Callers that
 * branch on these results therefore take different paths per method, even though nothing is
 * printed.
 */
package app.print.label;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.evsavex.gcprinter.GCAndroidPrint;
import com.evsavex.gcprinter.ServiceCallback;

public class NullPrinter extends PrinterBase {

    /**
     * The Context argument is discarded, so getContext still returns null.
     */
    public NullPrinter(Context context) {
    }

    @Override
    public boolean registerCallback(ServiceCallback callback) {
        return true;
    }

    @Override
    public boolean registerListener(GCAndroidPrint.PrintListener callback) {
        return true;
    }

    @Override
    public boolean startFileTransfer(DataCallback listener, String fileFullName) {
        return true;
    }

    /**
     * Reports connected even though isReady below reports false, so code that checks both sees a
     * printer that is connected but not ready.
     */
    @Override
    public boolean isConnected() {
        return true;
    }

    @Override
    public Context getContext() {
        return null;
    }

    @Override
    public void setDensity(int density) {

    }

    @Override
    public void setPrintHeight(int height) {

    }

    @Override
    public void setSpeed(int speed) {

    }

    @Override
    public void setDensityLevel(int i) {

    }

    @Override
    public void setPrinterParam(int nId, int param) {

    }

    @Override
    public void setLineSpacing(int n) {

    }

    @Override
    public void setBarcodeParams(int nLevel, int Version, int bAutoExtent, int nMaskingNo) {

    }

    @Override
    public void setBold(int mode) {

    }

    @Override
    public void setUnderline(int mode) {

    }

    @Override
    public void setPrintMode(int mode) {

    }

    @Override
    public void setFont(int mode) {

    }

    @Override
    public void setFontSizes(int smallNumSize, int mediumNumSize, int smallCharSize, int mediumCharSize) {

    }

    @Override
    public void setAlignment(int mode) {

    }

    @Override
    public void setDisplayFlags(boolean showDialog, boolean playSound) {

    }

    @Override
    public void setRotation(int mode) {

    }

    @Override
    public void setHandler(Handler handler) {

    }

    @Override
    public boolean printChars(char[] data, int align, boolean bAutoLineBreaks) {
        return false;
    }

    /**
     * Returns true while the other bitmap methods return false, so only this bitmap path looks
     * successful to callers.
     */
    @Override
    public boolean printBitmapParams(Bitmap bitmap, int[] jumpDots) {
        return true;
    }

    @Override
    public boolean printBitmapSimple(Bitmap bitmap, int align, int xWalkPaperDots, boolean jumpToNextLine) {
        return false;
    }

    @Override
    public boolean feedLines(int lineCount) {
        return false;
    }

    @Override
    public boolean printBitmapFull(Bitmap bitmap,
                                   int align, int xPos, boolean jumpToNextLine,
                                   boolean compress,
                                   int compressWidth) {
        return false;
    }

    @Override
    public boolean printJson(String items) {
        return true;
    }

    /**
     * All three status queries return 0, the same value as StateCode.STATE_IDLE and ResultCode.OK.
     */
    @Override
    public int getStatus() {
        return 0;
    }

    @Override
    public int getStatusCode() {
        return 0;
    }

    @Override
    public int getState() {
        return 0;
    }

    @Override
    public boolean feedForce(boolean jumpOut) {
        return true;
    }

    @Override
    public void setRegistered(boolean registered) {

    }

    @Override
    public void printText(String data) {

    }

    /**
     * Enabling always fails here, whatever flag is passed.
     */
    @Override
    public boolean setEnabled(boolean enabled) {
        return false;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void sendCommand(byte[] data) {

    }

    @Override
    public void sendData(byte[] data) {

    }
}
