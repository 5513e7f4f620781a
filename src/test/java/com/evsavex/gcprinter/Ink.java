package com.evsavex.gcprinter;

import android.graphics.Bitmap;

/** Reads printed output back: bitmaps, and the ESC @ / GS v 0 raster that the engines send. */
final class Ink {
    final boolean[][] dots;

    Ink(boolean[][] dots) {
        this.dots = dots;
    }

    static Ink of(Bitmap bitmap) {
        boolean[][] dots = new boolean[bitmap.getHeight()][bitmap.getWidth()];
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int p = bitmap.getPixel(x, y);
                int grey = ((p >> 16 & 0xff) + (p >> 8 & 0xff) + (p & 0xff)) / 3;
                dots[y][x] = (p >>> 24) > 0x80 && grey < 0x80;
            }
        }
        return new Ink(dots);
    }

    /** The first GS v 0 image after ESC @ in the bytes a printer received. */
    static Ink ofRaster(byte[] data) {
        int i = 0;
        while (i + 8 <= data.length && !(data[i] == 0x1d && data[i + 1] == 'v' && data[i + 2] == '0')) {
            i++;
        }
        if (i + 8 > data.length) {
            throw new AssertionError("no GS v 0 raster in " + data.length + " bytes");
        }
        int rowBytes = (data[i + 4] & 0xff) | (data[i + 5] & 0xff) << 8;
        int rows = (data[i + 6] & 0xff) | (data[i + 7] & 0xff) << 8;
        boolean[][] dots = new boolean[rows][rowBytes * 8];
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < rowBytes * 8; x++) {
                dots[y][x] = (data[i + 8 + y * rowBytes + x / 8] & (0x80 >> (x % 8))) != 0;
            }
        }
        return new Ink(dots);
    }

    int width() {
        return dots.length == 0 ? 0 : dots[0].length;
    }

    int height() {
        return dots.length;
    }

    /** Rows with at least one dark dot. */
    int inkedRows() {
        int n = 0;
        for (boolean[] row : dots) {
            for (boolean d : row) {
                if (d) {
                    n++;
                    break;
                }
            }
        }
        return n;
    }

    /** Rows more than half dark: an inverse band or a solid image. */
    int filledRows() {
        int n = 0;
        for (boolean[] row : dots) {
            int dark = 0;
            for (boolean d : row) {
                dark += d ? 1 : 0;
            }
            if (dark * 2 > row.length) {
                n++;
            }
        }
        return n;
    }

    /** Rows that cross 20 or more bars: a barcode's rows. */
    int barcodeRows() {
        int n = 0;
        for (boolean[] row : dots) {
            int edges = 0;
            for (int x = 1; x < row.length; x++) {
                if (row[x] != row[x - 1]) {
                    edges++;
                }
            }
            if (edges >= 40) {
                n++;
            }
        }
        return n;
    }

    /** Leftmost and rightmost dark column over all rows, or {-1, -1}. */
    int[] inkSpan() {
        int min = -1;
        int max = -1;
        for (boolean[] row : dots) {
            for (int x = 0; x < row.length; x++) {
                if (row[x]) {
                    min = min < 0 ? x : Math.min(min, x);
                    max = Math.max(max, x);
                }
            }
        }
        return new int[]{min, max};
    }
}
