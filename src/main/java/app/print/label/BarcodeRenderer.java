/*
 * Renders barcode text into an Android bitmap through the print driver. createBarcodeBitmap packs
 * the text into a char buffer and has the driver fill a buffer with one bit per dot. For linear
 * codes it crops every row to the byte columns found on the first non-empty row. unpackBits and
 * expandBits then turn each bit into one pixel for an RGB_565 bitmap. All methods are static and
 * share no state.
 */
package app.print.label;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.evsavex.drv.print;

public class BarcodeRenderer {
    /**
     * Row count used for linear barcodes. It is both the height passed to the driver and the
     * number of rows read back.
     */
    private static final int DEFAULT_HEIGHT = 80;

    /**
     * Returns null when barcodeType is below 1, when text is null or empty, or when unpacking
     * yields nothing. barcodeType is 1-based, so the driver gets barcodeType - 1. width is in
     * dots, and width >> 3 is the byte stride of each row.
     */
    public static Bitmap createBarcodeBitmap(final print printDrv, final String text, int barcodeType, final int width) {
        if (barcodeType < 1 || TextUtils.isEmpty(text)) return null;
        char[] paramStr = new char[64];
        int barcodeMode = barcodeType - 1;
        int len = text.length();
        // At most 63 characters are copied so the terminating 0 still fits in the 64-slot buffer.
        // For example, a 100-character text keeps its first 63.
        if (len >= 64) {
            len = 63;
        }
        int i = 0;
        while (i < len) {
            char c = text.charAt(i);
            // Masking with 0x7F keeps only the low seven bits of each char.
            int code = c & 0x7F;
            paramStr[i] = (char) code;
            i++;
        }
        // i equals len here, so the 0 lands right after the copied text.
        paramStr[i] = 0x0;
        // offset goes to the driver: the full width for linear codes, 1 for QR.
        int offset = width;
        int height = DEFAULT_HEIGHT;
        int widthBytes = width >> 3;
        // QR replaces the masked, truncated buffer with the full unmasked text and asks for 240
        // rows. The extra trailing slot stays 0 from array initialisation.
        if (barcodeMode == ReceiptImage.BARCODE_QR) {
            height = 240;
            offset = 1;
            int paramStrCnt = text.length();
            char[] curParamStr = new char[paramStrCnt + 1];
            CharArrayUtils.copyCharsAt(curParamStr, 0, text.toCharArray(), 0, paramStrCnt);
            paramStr = curParamStr;
        }
        int result = 0;
        // The buffer holds width * height / 8 bytes. For example, width 384 and height 80 give
        // 3840.
        char[] codeBits = new char[width * height / 8];
        result = printDrv.Drv_Alg_BarCode(paramStr, codeBits, offset, height, barcodeMode);
        int rowIndex = 0;
        int minOffset = 0;
        int maxOffset = 0;
        int dataWidth = width;
        int rowCount = DEFAULT_HEIGHT;
        if (barcodeMode == ReceiptImage.BARCODE_QR) {
            // high word: width in dots, low word: number of rows
            int widthDots = (0xFFFF & (result >> 16));
            rowCount = (0xFFFF & result);
            // Rounds the dot width up to whole bytes. For example, 100 dots give 12 bytes plus 1
            // for the 4 leftover dots, 13 in all, so dataWidth becomes 104.
            int lineBytes = widthDots >> 3;
            if ((widthDots & 0x07) > 0) lineBytes++;
            widthBytes = lineBytes;
            dataWidth = (lineBytes << 3);
        }
        // find the horizontal extent of the first row with set bits
        for (rowIndex = 0; rowIndex < rowCount; rowIndex++) {
            int off = rowIndex * widthBytes;
            for (minOffset = 0; minOffset < widthBytes; minOffset++) {
                if (codeBits[off + minOffset] > 0x00) {
                    break;
                }
            }
            // A row counts only if some byte is non-zero. The right-hand scan stops at index 1, so
            // a row whose only set byte is byte 0 does not end the search.
            if (minOffset < widthBytes) {
                for (maxOffset = widthBytes - 1; maxOffset > 0; maxOffset--) {
                    if (codeBits[off + maxOffset] > 0x00) {
                        break;
                    }
                }
                if (maxOffset > 0) {
                    break;
                }
            }
        }
        // Linear codes are cropped to bytes minOffset..maxOffset of every row, read with the
        // original stride width >> 3. For example, minOffset 4 and maxOffset 43 give 40 bytes,
        // which is 320 pixels. QR output is never cropped.
        if ((maxOffset > minOffset) && (barcodeMode != ReceiptImage.BARCODE_QR)) {
            dataWidth = maxOffset - minOffset + 1;
            widthBytes = dataWidth;
            dataWidth <<= 3;
            char[] pCodeBmp = new char[widthBytes * rowCount];
            for (rowIndex = 0; rowIndex < rowCount; rowIndex++) {
                int newOffset = rowIndex * widthBytes;
                int oldOffset = rowIndex * (width >> 3) + minOffset;
                CharArrayUtils.copyCharsAt(pCodeBmp, newOffset, codeBits, oldOffset, widthBytes);
            }
            codeBits = pCodeBmp;
        }
        // unpackBits rounds dataWidth up to whole bytes per row.
        int[] rgbCode = unpackBits(codeBits, dataWidth, rowCount);
        if (rgbCode != null) {
            // createBitmap reads dataWidth * rowCount ints from the array, using dataWidth as the
            // stride.
            return Bitmap.createBitmap(rgbCode, 0, dataWidth, dataWidth, rowCount, Bitmap.Config.RGB_565);
        }
        return null;
    }

    /**
     * For each clear bit of b, writes white (0x00FFFFFF) into eight consecutive slots from
     * pixelIndex, most significant bit first. Set bits leave their slot at 0, which is black. For
     * example, b = 0xF0 makes slots 4 to 7 white. The array needs pixelIndex + 8 slots.
     */
    public static void expandBits(char b, int[] rgbCode, int pixelIndex) {
        if ((b & 0x80) == 0) {
            rgbCode[pixelIndex] = 0x00FFFFFF;
        }
        if ((b & 0x40) == 0) {
            rgbCode[pixelIndex + 1] = 0x00FFFFFF;
        }
        if ((b & 0x20) == 0) {
            rgbCode[pixelIndex + 2] = 0x00FFFFFF;
        }
        if ((b & 0x10) == 0) {
            rgbCode[pixelIndex + 3] = 0x00FFFFFF;
        }
        if ((b & 0x08) == 0) {
            rgbCode[pixelIndex + 4] = 0x00FFFFFF;
        }
        if ((b & 0x04) == 0) {
            rgbCode[pixelIndex + 5] = 0x00FFFFFF;
        }
        if ((b & 0x02) == 0) {
            rgbCode[pixelIndex + 6] = 0x00FFFFFF;
        }
        if ((b & 0x01) == 0) {
            rgbCode[pixelIndex + 7] = 0x00FFFFFF;
        }
    }

    /**
     * Returns null for an empty array. Otherwise each row is width rounded up to whole bytes, the
     * total is capped at code.length bytes, and each byte becomes 8 ints. For example, width 20
     * and height 3 give 3 bytes per row, 9 bytes and 72 ints.
     */
    public static int[] unpackBits(char[] code, int width, int height) {
        int[] rgbCodes = null;
        int byteCount = 0;
        if (code.length == 0) {
            return null;
        }
        int iWidthBytes = width >> 3;
        if ((width & 0x07) > 0) iWidthBytes++;
        byteCount = iWidthBytes * height;
        if (byteCount > code.length) byteCount = code.length;
        rgbCodes = new int[byteCount * 8];
        char b;
        int index = 0;
        for (int i = 0; i < byteCount; i++) {
            b = code[i];
            index = i * 8;
            expandBits(b, rgbCodes, index);
        }
        return rgbCodes;
    }

}
