/*
 * Checks two byte-level outputs of the raster printer code: the fixed-length commands that
 * EscPosCommands builds, trimmed to the length it reports, and one 8-dot strip byte that
 * BitmapPrinter makes from a grey column.
 */
package com.evsavex.gcprinter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import app.printer4.BitmapPrinter;
import app.printer4.EscPosCommands;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The ESC/POS commands that BitmapPrinter and EscPosCommands build. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RasterCommandsTest {

    /**
     * buildCommand writes the used length into length[0]; copying to that length drops the unused
     * tail of the returned array.
     */
    private static byte[] command(int type, int param) {
        byte[] length = new byte[1];
        byte[] command = EscPosCommands.buildCommand(type, param, 0, length);
        return Arrays.copyOf(command, length[0]);
    }

    @Test
    public void marginAndWidthGoLowByteFirst() {
        // 300 is 1*256+44 and 384 is 1*256+128, so each parameter follows its two command bytes as
        // low byte, then high byte.
        assertArrayEquals(new byte[]{0x1d, 0x4c, 44, 1}, command(EscPosCommands.CMD_LEFT_MARGIN, 300));
        assertArrayEquals(new byte[]{0x1d, 0x57, (byte) 0x80, 1}, command(EscPosCommands.CMD_PRINT_WIDTH, 384));
    }

    @Test
    public void stripDotsFollowTheGreyLevel() {
        Bitmap column = Bitmap.createBitmap(1, 8, Bitmap.Config.ARGB_8888);
        column.eraseColor(Color.WHITE);
        column.setPixel(0, 0, 0xFFC0C0C0);
        column.setPixel(0, 1, 0xFF303030);
        column.setPixel(0, 3, Color.BLACK);

        // Read with row 0 in the high bit, 0x50 is 0101 0000: the dark grey row 1 and the black
        // row 3 get dots, and the light grey row 0 does not.
        assertEquals(0x50, BitmapPrinter.bitmapStripBytes(column, 0)[5]);
    }
}
