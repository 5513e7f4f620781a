/*
 * Each test encodes text with one writer at 384 dots wide and 80 rows high, then checks what ZXing
 * reads back or that the writer returns null. The read helper pads the bitmap with white on both
 * sides and lets the reader try only the expected format, so a barcode that decodes only as some
 * other symbology still fails.
 */
package com.evsavex.gcprinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import app.barcode.CodabarWriter;
import app.barcode.Code128Writer;
import app.barcode.Code39Writer;
import app.barcode.Ean13Writer;
import app.barcode.Ean8Encoder;
import app.barcode.UpcAWriter;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The app.barcode writers that ReceiptImage draws with when no native driver is loaded, read back with ZXing. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BarcodeTest {
    private static final int WIDTH = 384;

    /** The text a scanner reads from the barcode, set on white with a quiet zone either side. */
    private static String read(Bitmap barcode, BarcodeFormat format) throws NotFoundException {
        // The 40-pixel white bands give the scanner a quiet zone, so w grows by 80 for the two
        // sides.
        int margin = 40;
        int w = barcode.getWidth() + 2 * margin;
        int h = barcode.getHeight();
        int[] pixels = new int[w * h];
        Arrays.fill(pixels, 0xffffffff);
        for (int y = 0; y < h; y++) {
            // With stride w, each barcode row lands at offset margin in its padded row, which
            // leaves a white band on either side.
            barcode.getPixels(pixels, y * w + margin, w, 0, y, barcode.getWidth(), 1);
        }
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
        return new MultiFormatReader().decode(image, Map.of(DecodeHintType.POSSIBLE_FORMATS, List.of(format))).getText();
    }

    @Test
    public void code39KeepsAGapBetweenTheTwoPatternsOfACharacter() throws Exception {
        // Lowercase letters become Code 39 full-ASCII pairs such as +G, and ZXing reports them as
        // drawn because no extended-mode hint is given.
        assertEquals("+G+C42", read(Code39Writer.encode("gc42", WIDTH, 80), BarcodeFormat.CODE_39));
        // a character Code 39 cannot hold is drawn as one '0', like the other writers do
        assertEquals("A0", read(Code39Writer.encode("A\u00e9", WIDTH, 80), BarcodeFormat.CODE_39));
    }

    @Test
    public void code128ShiftsControlCharactersAndCountsThemInTheChecksum() throws Exception {
        assertEquals("a\tb\u007f", read(Code128Writer.encode("a\tb\u007f", WIDTH, 80), BarcodeFormat.CODE_128));
        // The é that Code 128 cannot hold comes back as a space.
        assertEquals("caf ", read(Code128Writer.encode("caf\u00e9", WIDTH, 80), BarcodeFormat.CODE_128));
    }

    @Test
    public void eanAndUpcTakeALeadingZeroAndDrawOtherCharactersAsZero() throws Exception {
        // Twelve digits get a check digit: 0+2+4+6+8+0=20, plus 3×(1+3+5+7+9+1)=78, makes 98, so
        // the check digit is 2.
        assertEquals("0123456789012", read(Ean13Writer.encodeBitmap("012345678901", WIDTH, 80), BarcodeFormat.EAN_13));
        assertEquals("5901234023450", read(Ean13Writer.encodeBitmap("5901234A2345", WIDTH, 80), BarcodeFormat.EAN_13));
        // A and B print as 0, and 3×(9+3+5+7)+(0+8+0)=80 gives check digit 0.
        assertEquals("90385070", read(Ean8Encoder.createBarcodeBitmap("9A385B7", WIDTH, 80), BarcodeFormat.EAN_8));
        assertEquals("036000291407", read(UpcAWriter.encode("0360002914A", WIDTH, 80), BarcodeFormat.UPC_A));
        // A six-digit input gives null.
        assertNull(Ean8Encoder.createBarcodeBitmap("123456", WIDTH, 80));
    }

    @Test
    public void codabarTakesAnyCharacterAndGivesNullPastTheWidth() {
        assertNotNull(CodabarWriter.createBarcode("A12 KB", WIDTH, 80));
        // Twenty-two characters are too wide for 384 dots, so the writer returns null.
        assertNull(CodabarWriter.createBarcode("A12345678901234567890B", WIDTH, 80));
    }
}
