/*
 * Renders single PrintItems through ReceiptImage in both layout modes and checks the ink that
 * lands in the bitmap. It then checks the measuring, cropping and char array helpers that the
 * renderers use. Each rendering test loops over MODES, so a fault in either renderer fails it.
 */
package com.evsavex.gcprinter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import app.print.label.BitmapUtils;
import app.print.label.CharArrayUtils;
import app.print.label.PrintItem;
import app.print.label.ReceiptImage;
import app.print.label.ReceiptRenderer2;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** ReceiptImage's two renderers (layout modes 0 and 1) and their helpers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReceiptRenderingTest {
    private static final int[] MODES = {GcPrinterHelper.LAYOUT_TYPE_I, GcPrinterHelper.LAYOUT_TYPE_II};

    /**
     * Renders at 384 dots wide with a null context; List.of is immutable, so the items are copied
     * into an ArrayList first.
     */
    private static Bitmap render(int mode, PrintItem... items) {
        return ReceiptImage.render(null, new ArrayList<>(List.of(items)), 384, mode);
    }

    private static Bitmap black(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        return bitmap;
    }

    /**
     * The 100x60 black PNG in the temp file must come back as exactly 60 rows, every one inked, so
     * the path is loaded and drawn with no space added above or below.
     */
    @Test
    public void imageGivenByFilePathIsDrawn() throws Exception {
        File file = File.createTempFile("logo", ".png");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            black(100, 60).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        for (int mode : MODES) {
            Ink ink = Ink.of(render(mode, new PrintItem(file.getAbsolutePath(), 1, 1, 1)));

            assertEquals(60, ink.height());
            assertEquals(60, ink.inkedRows());
        }
    }

    /**
     * A barcode item with print type 0 that holds a 100x20 bitmap is drawn as that bitmap: 20
     * rows, all inked.
     */
    @Test
    public void barcodeItemOfPrintTypeZeroIsDrawnAsImage() {
        for (int mode : MODES) {
            PrintItem barcode = new PrintItem(black(100, 20), 1);
            barcode.setBarcodeType(1);
            barcode.setPrintType(0);

            Ink ink = Ink.of(render(mode, barcode));

            assertEquals(20, ink.height());
            assertEquals(20, ink.inkedRows());
        }
    }

    @Test
    public void privateUseCharacterIsLeftOutOfThePrintedText() {
        for (int mode : MODES) {
            Bitmap plain = render(mode, new PrintItem("Total 12"));
            assertTrue(render(mode, new PrintItem("Total\uf8ff 12")).sameAs(plain));
        }
    }

    @Test
    public void glyphWiderThanTheColumnIsMeasured() {
        // Double width "W" is about 50 dots, wider than a 40 dot column.
        assertTrue(new ReceiptRenderer2().measureItemHeight(new PrintItem("WW", 1, 5), 40) > 0);
    }

    /**
     * End bounds equal to the width and height (100, 60) keep the full 100x60 image, so the ends
     * act as exclusive limits.
     */
    @Test
    public void cropUpToTheLastPixelKeepsTheWholeBitmap() {
        Bitmap cropped = BitmapUtils.cropAndScale(black(100, 60), 0, 100, 0, 60);

        assertEquals(100, cropped.getWidth());
        assertEquals(60, cropped.getHeight());
    }

    @Test
    public void charArrayHelpersKeepTheirValues() {
        // The result for the nine ASCII digits is pinned to 0x31c3, so any change to how the
        // helper computes it fails here; fillInts is called so that it sets the first 2 entries to
        // -1.
        assertEquals(0x31c3, CharArrayUtils.crc16("123456789".toCharArray(), 0, 9));
        int[] ints = new int[2];
        CharArrayUtils.fillInts(ints, -1, 2);
        assertArrayEquals(new int[]{-1, -1}, ints);
    }
}
