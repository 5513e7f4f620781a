/*
 * Owns one BluetoothTransport and forwards connection, discovery and pairing calls to it. It also
 * builds command byte sequences and submits them in order. Most setting methods get their bytes
 * from EscPosCommands.buildCommand, which writes the byte count into a one-element buffer that is
 * then passed to submit as the length. Bitmap, paper-feed and cash drawer calls delegate to
 * BitmapPrinter with the same transport. getStatus sends the command bytes stored by
 * setStatusCommands and reads the replies. Multi-step methods return false at the first failed
 * submit, so the later parts of the sequence are not sent.
 */
package app.printer3;

import app.printer4.BitmapPrinter;
import app.printer4.EscPosCommands;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

/**
 * Builds printer commands and sends them over a Bluetooth connection.
 */
public class PrinterCommands {
    public static final int ALIGN_CENTER = 1;

    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_RIGHT = 2;
    public static final int BARCODE_CODABAR = 71;
    public static final int BARCODE_CODE128 = 73;
    public static final int BARCODE_CODE39 = 69;
    public static final int BARCODE_CODE93 = 72;
    public static final int BARCODE_EAN13 = 67;
    public static final int BARCODE_EAN8 = 68;
    public static final int BARCODE_ITF = 70;
    public static final int BARCODE_UPC_A = 65;
    public static final int BARCODE_UPC_E = 66;
    public static final String CHARSET_GB2312 = "gb2312";
    public static final String CHARSET_UTF8 = "utf-8";
    public static final int FONT_DEFAULT = 0;
    public static final int MODE_ALT_1 = 1;
    public static final int MODE_ALT_2 = 2;
    public static final int MODE_DEFAULT = 0;
    public static final int PAPER_MARGIN = 5;
    public static final int PAPER_NONE = 0;
    public static final int PAPER_WIDTH = 3;
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    public static final String VERSION_STRING = "GC.1.2.1";
    /**
     * Created with this object and never replaced, so every method on one instance shares the same
     * connection.
     */
    private final BluetoothTransport connection = new BluetoothTransport();
    private int brightness = 0;
    private int paperIdx = 0;
    private int temperatureIdx = 0;
    private byte[] paperCmd = null;
    private byte[] temperatureCmd = null;


    public boolean feedRows(int rows) {
        return BitmapPrinter.printRasterRows(this.connection, rows);
    }

    /**
     * Returns BitmapPrinter's result as is and always passes true as its final argument.
     */
    public int printBitmap(Bitmap bitmap, int maxWidth, int align, int colorType, boolean bAutoWalkingPaper, int oneBlockSizeLevel, int oneTimeBlockNumLevel) {
        return BitmapPrinter.printBitmapPaced(this.connection, bitmap, maxWidth, align, colorType, bAutoWalkingPaper, oneBlockSizeLevel, oneTimeBlockNumLevel, true);
    }

    public boolean openCashBox() {
        return BitmapPrinter.openCashBox(this.connection);
    }

    /**
     * A null command makes getStatus skip that query. The index picks which reply byte is used.
     */
    public void setStatusCommands(byte[] sCmdSoltOpen, int nIdxSoltOpen, byte[] sCmdHeatMod, int nIdxHeatMod) {
        this.paperCmd = sCmdSoltOpen;
        this.paperIdx = nIdxSoltOpen;
        this.temperatureCmd = sCmdHeatMod;
        this.temperatureIdx = nIdxHeatMod;
    }

    /**
     * Queries the printer; the paper status byte goes to the low byte and the
     * temperature status byte to the next one. Returns -1 on a send or read
     * failure and -2 when no answer arrives in time.
     */
    public int getStatus() {
        // The result packs the paper byte in bits 0 to 7 and the temperature byte in bits 8 to 15.
        // For example, replies of 0x04 and 0x40 at the set indices give 0x4004, which is 16388.
        // With both commands null, the result is 0.
        int nStatus = 0;
        // The same buffer is reused for both replies. An index at or beyond the number of bytes
        // read leaves that part of the status at 0.
        byte[] status = new byte[1024];
        if (this.paperCmd != null) {
            if (!this.connection.submit(this.paperCmd, this.paperCmd.length)) {
                return -1;
            }
            // Waits with a limit of 1000L. If nothing arrives it returns -2 before reading, and
            // the temperature query is then not sent.
            if (!this.connection.waitForData(1000L)) {
                return -2;
            }
            int nRead = this.connection.read(status, status.length);
            if (nRead < 0) {
                return -1;
            }
            if (this.paperIdx < nRead) {
                // Masking with 0xff makes the byte unsigned, so a byte of -128 gives 128 and
                // cannot be mistaken for the -1 or -2 error results.
                nStatus = status[this.paperIdx] & 0xff;
            }
        }
        if (this.temperatureCmd != null) {
            if (!this.connection.submit(this.temperatureCmd, this.temperatureCmd.length)) {
                return -1;
            }
            if (!this.connection.waitForData(1000L)) {
                return -2;
            }
            int nRead2 = this.connection.read(status, status.length);
            if (nRead2 < 0) {
                return -1;
            }
            if (this.temperatureIdx < nRead2) {
                nStatus |= (status[this.temperatureIdx] & 0xff) << 8;
            }
        }
        return nStatus;
    }

    public boolean connect(Context c) {
        // Any exception from the transport is printed and reported as false.
        boolean bRet = false;
        try {
            bRet = this.connection.connect(c);
            return bRet;
        } catch (Exception e) {
            e.printStackTrace();
            return bRet;
        }
    }

    public void setBluetoothAddress(String address) {
        this.connection.setAddress(address);
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public boolean isReady(Context c) {
        // Short-circuits, so the streams are only opened when enableBluetooth returns true.
        return this.connection.enableBluetooth(c) && this.connection.openStreams();
    }

    public boolean isOpen() {
        return this.connection.openStreams();
    }

    public void close() {
        this.connection.close();
    }

    public Set<BluetoothDevice> getDevices(Context context) {
        return this.connection.getBondedDevices(context);
    }

    public String getDeviceName(Context context, BluetoothDevice device) {
        return this.connection.getDeviceName(context, device);
    }

    public String getDeviceAddress(BluetoothDevice device) {
        return this.connection.getDeviceAddress(device);
    }

    public void stopDiscovery(Context context, boolean release) {
        this.connection.stopDiscovery(context, release);
    }

    public void startDiscovery(Context context) {
        this.connection.startDiscovery(context);
    }

    public BluetoothDevice findDevice(String deviceAddress) {
        return this.connection.getRemoteDevice(deviceAddress);
    }

    public int getBondState(Context context, BluetoothDevice device) {
        return this.connection.getBondState(context, device);
    }

    /**
     * Returns "name\naddress" of the first paired device whose description
     * contains "print", or an empty string.
     */
    public String findPrinterName(Context context) {
        // The match is case-insensitive and also checks the address part. With several matching
        // devices, which one wins depends on the set's iteration order.
        String printerName = "";
        Set<BluetoothDevice> pairedDevices = getDevices(context);
        if (pairedDevices != null && pairedDevices.size() > 0) {
            Iterator<BluetoothDevice> it = pairedDevices.iterator();
            while (it.hasNext()) {
                BluetoothDevice device = it.next();
                String str = getDeviceName(context, device) + "\n" + getDeviceAddress(device);
                if (str.toLowerCase().contains("print")) {
                    printerName = str;
                    break;
                }
            }
        }
        return printerName;
    }

    /**
     * The left margin command (type 2) is sent first. If it fails, the width command (type 3) is
     * not sent.
     */
    public boolean setMargins(int iLeftMargin, int iWidth) {
        byte[] buffer = new byte[1];
        if (!this.connection.submit(EscPosCommands.buildCommand(2, iLeftMargin, 0, buffer), buffer[0])) {
            return false;
        }
        byte[] buffer2 = new byte[1];
        return this.connection.submit(EscPosCommands.buildCommand(3, iWidth, 0, buffer2), buffer2[0]);
    }

    public boolean setUpsideDown(boolean bOpposite) {
        byte[] buffer = new byte[1];
        return this.connection.submit(EscPosCommands.buildCommand(4, bOpposite ? 1 : 0, 0, buffer), buffer[0]);
    }

    public boolean setLines(int iLines) {
        // -1 selects buildCommand(5, 0, 1). Any other value, negatives included, is passed as the
        // count with 0 as the third argument.
        if (-1 == iLines) {
            byte[] buffer = new byte[1];
            if (this.connection.submit(EscPosCommands.buildCommand(5, 0, 1, buffer), buffer[0])) {
                return true;
            }
        } else {
            byte[] buffer2 = new byte[1];
            if (this.connection.submit(EscPosCommands.buildCommand(5, iLines, 0, buffer2), buffer2[0])) {
                return true;
            }
        }
        return false;
    }

    public boolean setAlign(int alignType) {
        byte[] buffer = new byte[1];
        return this.connection.submit(EscPosCommands.buildCommand(6, alignType, 0, buffer), buffer[0]);
    }

    public boolean setTextStyle(boolean bBigWight, boolean bBigHeight, boolean bBold, boolean bUnderLine, boolean bFontType) {
        // With every flag false the mode byte is 0, which resets a style set earlier.
        byte[] buffer = new byte[1];
        return this.connection.submit(EscPosCommands.buildCommand(13, EscPosCommands.getTextStyle(bBigWight, bBigHeight, bBold, bUnderLine, bFontType), 0, buffer), buffer[0]);
    }

    /**
     * Uses the same style command as setTextStyle with only the first flag set, so it replaces any
     * bold, underline or other style set before it.
     */
    public boolean setBigFont(boolean bBigFont) {
        byte[] buffer = new byte[1];
        return this.connection.submit(EscPosCommands.buildCommand(13, EscPosCommands.getTextStyle(bBigFont, false, false, false, false), 0, buffer), buffer[0]);
    }

    public boolean setDoubleWidth(boolean bDouble) {
        byte[] buffer = new byte[1];
        return this.connection.submit(EscPosCommands.buildCommand(7, bDouble ? 1 : 0, 0, buffer), buffer[0]);
    }

    /**
     * Out-of-range values are replaced: a width outside 1 to 4 becomes 2, a height of 0 or less
     * becomes 36, and a text position outside 0 to 2 becomes 2. For example, width 5, height 0 and
     * position -1 send 2, 36 and 2. The data header carries barcode.length(), and the data itself
     * follows as getBytes().
     */
    public boolean printBarcode(int iBarcodeType, int iWidth, int iHeight, int iHRIPosition, String barcode) {
        int iHRIPosition2;
        int iHeight2;
        int iWidth2;
        if (iWidth <= 0 || iWidth > 4) {
            iWidth2 = 2;
        } else {
            iWidth2 = iWidth;
        }
        byte[] buffer = new byte[1];
        byte[] pszCmd = EscPosCommands.buildCommand(10, iWidth2, 0, buffer);
        if (!this.connection.submit(pszCmd, buffer[0])) {
            return false;
        }
        if (iHeight <= 0) {
            iHeight2 = 36;
        } else {
            iHeight2 = iHeight;
        }
        byte[] buffer2 = new byte[1];
        byte[] pszCmd2 = EscPosCommands.buildCommand(11, iHeight2, 0, buffer2);
        if (!this.connection.submit(pszCmd2, buffer2[0])) {
            return false;
        }
        if (iHRIPosition < 0 || iHRIPosition > 2) {
            iHRIPosition2 = 2;
        } else {
            iHRIPosition2 = iHRIPosition;
        }
        byte[] buffer3 = new byte[1];
        byte[] pszCmd3 = EscPosCommands.buildCommand(12, iHRIPosition2, 0, buffer3);
        if (!this.connection.submit(pszCmd3, buffer3[0])) {
            return false;
        }
        byte[] buffer4 = new byte[1];
        byte[] pszCmd4 = EscPosCommands.buildCommand(8, iBarcodeType, barcode.length(), buffer4);
        if (!this.connection.submit(pszCmd4, buffer4[0])) {
            return false;
        }
        byte[] pszBarcode = barcode.getBytes();
        if (!this.connection.submit(pszBarcode, pszBarcode.length)) {
            return false;
        }
        return true;
    }

    /**
     * Sends, in order: a fixed 3-byte command, width, height, a rotation command only for 0, 90,
     * 180 or 270 (any other value sends none), a fixed 5-byte header, the data bytes and a zero
     * terminator. Any exception returns false. ver and size are not sent.
     */
    public boolean printImage(double x, double y, int ver, int size, int rotate, String pData) throws UnsupportedEncodingException {
        try {
            byte[] pszCmd = {27, 87, 1};
            if (!this.connection.submit(pszCmd, pszCmd.length)) {
                return false;
            }
            // Both coordinates are scaled by 8 and sent low byte first.
            short sWidth = (short) ((int) Math.ceil(8.0d * x));
            // For example, x = 2.5 gives ceil(20.0) = 20, sent as 20 then 0. x = 40 gives 320,
            // sent as 64 then 1.
            short sHeight = (short) ((int) Math.ceil(8.0d * y));
            byte[] pszWidth = {(byte) (sWidth & 255), (byte) ((sWidth >> 8) & 255)};
            if (!this.connection.submit(pszWidth, pszWidth.length)) {
                return false;
            }
            byte[] pszHeight = {(byte) (sHeight & 255), (byte) ((sHeight >> 8) & 255)};
            if (!this.connection.submit(pszHeight, pszHeight.length)) {
                return false;
            }
            if (rotate == 0) {
                byte[] pszCmd2 = {27, 84, 0};
                if (!this.connection.submit(pszCmd2, pszCmd2.length)) {
                    return false;
                }
            } else if (rotate == 90) {
                byte[] pszCmd3 = {27, 84, 1};
                if (!this.connection.submit(pszCmd3, pszCmd3.length)) {
                    return false;
                }
            } else if (rotate == 180) {
                byte[] pszCmd4 = {27, 84, 2};
                if (!this.connection.submit(pszCmd4, pszCmd4.length)) {
                    return false;
                }
            } else if (rotate == 270) {
                byte[] pszCmd5 = {27, 84, 3};
                if (!this.connection.submit(pszCmd5, pszCmd5.length)) {
                    return false;
                }
            }
            byte[] pszFile = {29, 107, 32, 1, 1};
            if (!this.connection.submit(pszFile, pszFile.length)) {
                return false;
            }
            // Uses the platform default charset. A failure partway through leaves the earlier
            // parts of the sequence already sent.
            byte[] bs = pData.getBytes();
            if (!this.connection.submit(bs, bs.length)) {
                return false;
            }
            byte[] pszEndLine = {0};
            if (!this.connection.submit(pszEndLine, pszEndLine.length)) {
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
