package app.print.label;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.evsavex.drv.print;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import app.barcode.CodabarWriter;
import app.barcode.Code128Writer;
import app.barcode.Code39Writer;
import app.barcode.Code93Encoder;
import app.barcode.Ean13Writer;
import app.barcode.Ean8Encoder;
import app.barcode.Interleaved2of5Encoder;
import app.barcode.UpcAWriter;
import app.barcode.UpcEWriter;

import java.util.List;

/**
 * The rendering step that GCAndroidPrint and the printer engines share: barcode items become
 * bitmaps, then the items are laid out into one bitmap of the paper width, by ReceiptRenderer in
 * layout mode 0 and by ReceiptRenderer2 in mode 1.
 */
public class ReceiptImage {
    /**
     * GcPrinterHelper's barcode type for a QR code; the other types run 0 (UPC-A) to 8 (Code 93).
     */
    public static final int BARCODE_QR = 128;
    private static final int BARCODE_HEIGHT = 80;
    private static final int QR_SIZE = 240;

    /**
     * Returns null for an empty list. The items' barcodes are replaced by their bitmaps.
     */
    public static Bitmap render(print printDrv, List<PrintItem> items, int width, int layoutMode) {
        if (items == null || items.isEmpty()) {
            return null;
        }
        for (PrintItem item : items) {
            if (item.getPrintType() == 2) {
                makeBarcode(printDrv, item, width);
            }
        }
        try {
            if (layoutMode == 1) {
                ReceiptRenderer2 renderer = new ReceiptRenderer2();
                renderer.setWidth(width);
                renderer.setPrintItems(items, false);
                renderer.setHeight(renderer.computeTotalHeight(items));
                return renderer.render(items, false);
            }
            ReceiptRenderer renderer = new ReceiptRenderer();
            renderer.setPaperWidth(width);
            renderer.calculateHeights(items, false);
            renderer.setPaperHeight(renderer.calculateTotalHeight(items));
            return renderer.renderBitmap(items, false);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    /**
     * drawBarcode's items carry the API type with the line flag set and the height as word size;
     * LineBuilder's carry type + 1 and the default height.
     */
    private static void makeBarcode(print printDrv, PrintItem item, int width) {
        int type = item.isLine() ? item.getBarcodeType() : item.getBarcodeType() - 1;
        int height = item.isLine() && item.getWordSize() > 0 ? item.getWordSize() : BARCODE_HEIGHT;
        item.setBitmap(createBarcode(printDrv, item.getText(), type, width, height));
        item.setPrintType(1);
    }

    /**
     * Draws through the native driver where it loaded, else through the app.barcode writer of the
     * type. Returns null for text the type cannot encode.
     */
    public static Bitmap createBarcode(print printDrv, String text, int type, int width, int height) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        if (printDrv != null && printDrv.isLoadOk()) {
            Bitmap bitmap = BarcodeRenderer.createBarcodeBitmap(printDrv, text, type + 1, width);
            if (bitmap != null && height > bitmap.getHeight()) {
                bitmap = BitmapUtils.scaleToBounds(bitmap, width, height);
            }
            return bitmap;
        }
        switch (type) {
            case 0:
                return UpcAWriter.encode(text, width, height);
            case 1:
                return UpcEWriter.encode(text, width, height);
            case 2:
                return Ean8Encoder.createBarcodeBitmap(text, width, height);
            case 3:
                return Ean13Writer.encodeBitmap(text, width, height);
            case 4:
                return Code128Writer.encode(text, width, height);
            case 5:
                return Code39Writer.encode(text, width, height);
            case 6:
                return CodabarWriter.createBarcode(text, width, height);
            case 7:
                return Interleaved2of5Encoder.createBarcodeBitmap(text, width, height);
            case 8:
                return Code93Encoder.encodeToBitmap(text, width, height);
            case BARCODE_QR:
                return createQrCode(text, Math.min(width, Math.max(height, QR_SIZE)));
            default:
                return null;
        }
    }

    private static Bitmap createQrCode(String text, int size) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
            int w = matrix.getWidth();
            int h = matrix.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            return null;
        }
    }
}
