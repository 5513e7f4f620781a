package app.printer4;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class RasterPrinter {
    // 16x16 有序抖动阈值矩阵
    private static int[][] DITHER_MATRIX = new int[][]{
            {0, 128, 32, 160, 8, 136, 40, 168, 2, 130, 34, 162, 10, 138, 42, 170},
            {192, 64, 224, 96, 200, 72, 232, 104, 194, 66, 226, 98, 202, 74, 234, 106},
            {48, 176, 16, 144, 56, 184, 24, 152, 50, 178, 18, 146, 58, 186, 26, 154},
            {240, 112, 208, 80, 248, 120, 216, 88, 242, 114, 210, 82, 250, 122, 218, 90},
            {12, 140, 44, 172, 4, 132, 36, 164, 14, 142, 46, 174, 6, 134, 38, 166},
            {204, 76, 236, 108, 196, 68, 228, 100, 206, 78, 238, 110, 198, 70, 230, 102},
            {60, 188, 28, 156, 52, 180, 20, 148, 62, 190, 30, 158, 54, 182, 22, 150},
            {252, 124, 220, 92, 244, 116, 212, 84, 254, 126, 222, 94, 246, 118, 214, 86},
            {3, 131, 35, 163, 11, 139, 43, 171, 1, 129, 33, 161, 9, 137, 41, 169},
            {195, 67, 227, 99, 203, 75, 235, 107, 193, 65, 225, 97, 201, 73, 233, 105},
            {51, 179, 19, 147, 59, 187, 27, 155, 49, 177, 17, 145, 57, 185, 25, 153},
            {243, 115, 211, 83, 251, 123, 219, 91, 241, 113, 209, 81, 249, 121, 217, 89},
            {15, 143, 47, 175, 7, 135, 39, 167, 13, 141, 45, 173, 5, 133, 37, 165},
            {207, 79, 239, 111, 199, 71, 231, 103, 205, 77, 237, 109, 197, 69, 229, 101},
            {63, 191, 31, 159, 55, 183, 23, 151, 61, 189, 29, 157, 53, 181, 21, 149},
            {254, 127, 223, 95, 247, 119, 215, 87, 253, 125, 221, 93, 245, 117, 213, 85}
    };

    private static final byte[] STATUS_QUERY = new byte[]{0x12, 0x54};
    private static final byte[] RESET_CMD = new byte[]{0x1b, 0x40};
    private static final byte[] LF_CMD = new byte[]{0x0a};
    private static final byte[] CR_CMD = new byte[]{0x0d};
    private static final byte[] LF_CR_CMD = new byte[]{0x0a, 0x0d};

    private static final byte[] RASTER_HEADER_NORMAL = new byte[]{3, -1, 96, 0, 0, 0, 0, 0, 16, 0, -116, 94, 0, 0, 37, -128, -6, 0, 0, 1, 0, 0, 0, 0, -56, 0, -56, 0};
    private static final byte[] RASTER_HEADER_ALT = new byte[]{3, -1, 96, 0, 0, 0, 0, 0, 16, 0, -116, 95, 0, 0, 37, -128, -6, 0, 1, 1, 0, 0, 0, 0, -56, 0, -56, 0};
    private static final byte[] RASTER_HEADER_ALT2 = new byte[]{3, -1, 96, 0, 0, 0, 0, 0, 16, 0, -116, 92, 0, 0, 37, -128, -6, 0, 2, 1, 0, 0, 0, 0, -56, 0, -56, 0};
    private static final byte[] RASTER_HEADER_ALT3 = new byte[]{3, -1, 96, 0, 0, 0, 0, 0, 16, 0, -116, 93, 0, 0, 37, -128, -6, 0, 3, 1, 0, 0, 0, 0, -56, 0, -56, 0};


    public static int copyBytes(byte[] source, byte[] dest, int base, int bytesToCopy) {
        if (bytesToCopy >= 0) {
            System.arraycopy(source, 0, dest, base, bytesToCopy);
        }
        return bytesToCopy;
    }

    public static int copyBytes(byte[] source, int sourcePos, byte[] dest, int destPos, int length) {
        if (length >= 0) {
            System.arraycopy(source, sourcePos, dest, destPos, length);
        }
        return length;
    }

    public static int copyRows(byte[] source,
                               int sourceStartPosition, byte[] dest,
                               int destStartPosition,
                               int length,
                               int rows,
                               int nextrowSubStep) {
        if (length == nextrowSubStep) {
            return copyBytes(source, sourceStartPosition, dest, destStartPosition, rows * length);
        }
        if (rows < 1) {
            return 0;
        }
        int bytesCopied = 0;
        for (int i = 0; i < rows; i++) {
            System.arraycopy(source, sourceStartPosition, dest, destStartPosition + bytesCopied, length);
            bytesCopied += length;
            sourceStartPosition += nextrowSubStep;
        }
        return bytesCopied;
    }

    public static int fillBytes(int value, byte[] dest, int destPos, int bytesToFill) {
        if (bytesToFill > 0) {
            int i = 0;
            int pos = destPos;
            while (i < bytesToFill) {
                dest[pos] = (byte) value;
                i++;
                pos++;
            }
        }
        return bytesToFill;
    }

    // 最大打印宽度（像素）
    private static final int TARGET_PRINT_WIDTH_PX = 880;

    /**
     * 将一张位图编码为光栅打印命令并写入 result。
     * printerWidth 为 0 时使用位图宽度，且不超过最大打印宽度。
     *
     * @param result        目标缓冲区。
     * @param init          写入起始位置。
     * @param printerWidth  打印宽度。
     * @param bitmap        位图。
     * @return 写入的字节数。
     */
    public static int encodeBitmapWidth(byte[] result,
                                        int init,
                                        int printerWidth,
                                        Bitmap bitmap) {
        if (printerWidth == 0) {
            printerWidth = bitmap.getWidth();
        }
        // 宽度上限
        if (printerWidth > TARGET_PRINT_WIDTH_PX) {
            printerWidth = TARGET_PRINT_WIDTH_PX;
        }
        return encodeRaster(result, init, bitmap, printerWidth);
    }

    /**
     * Encode a bitmap as a raster image command: header + dithered data + line feed.
     */
    public static int encodeRaster(byte[] result,
                                   int init,
                                   Bitmap bitmap,
                                   int printerWidth) {

        // 按最大宽度缩放
        if (bitmap.getWidth() > printerWidth) {
            int newHeight = (int) ((float) printerWidth / bitmap.getWidth() * bitmap.getHeight());
            bitmap = Bitmap.createScaledBitmap(bitmap, printerWidth, newHeight, false);
        }

        byte hL = (byte) (((bitmap.getWidth() + 7) / 8) % 256);
        byte hH = (byte) (((bitmap.getWidth() + 7) / 8) / 256);
        byte vL = (byte) (bitmap.getHeight() % 256);
        byte vH = (byte) (bitmap.getHeight() / 256);

        int offset = 0;
        offset += copyBytes(
                new byte[]{0x1D, 'v', '0', '\u0000', hL, hH, vL, vH},
                result, init + offset, 8
        );
        offset += ditherInto(bitmap, result, init + offset);
        byte[] lineFeed = getLineFeedCrLf();
        offset += copyBytes(lineFeed, result, init + offset, lineFeed.length);
        return offset;
    }

    // --- ArrayList-based convenience methods ---
    public static void appendRaster(ArrayList<Byte> buffer, Bitmap bitmap, int maxWidth) {
        if (bitmap.getWidth() > maxWidth) {
            int newHeight = (int) ((float) maxWidth / bitmap.getWidth() * bitmap.getHeight());
            bitmap = Bitmap.createScaledBitmap(bitmap, maxWidth, newHeight, false);
        }
        byte hL = (byte) (((bitmap.getWidth() + 7) / 8) % 256);
        byte hH = (byte) (((bitmap.getWidth() + 7) / 8) / 256);
        byte vL = (byte) (bitmap.getHeight() % 256);
        byte vH = (byte) (bitmap.getHeight() / 256);
        byte[] data = ditherBitmap(bitmap);
        appendBytes(new byte[]{0x1D, 'v', '0', '\u0000', hL, hH, vL, vH}, buffer);
        appendBytes(data, buffer);
        appendBytes(getLineFeedCrLf(), buffer);
    }

    public static byte[] ditherBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int bytesPerRow = (width - 1) / 8 + 1;
        byte[] result = new byte[height * bytesPerRow];
        for (int y = 0; y < height; y++) {
            int pixelOffset = y * width;
            int rowOffset = y * bytesPerRow;
            int matrixRow = y & 15;
            for (int x = 0; x < width; x++) {
                int pixelIndex = pixelOffset + x;
                int byteIndex = rowOffset + x / 8;
                int bitPosition = 7 - x % 8;
                if ((pixels[pixelIndex] & 255) < DITHER_MATRIX[matrixRow][x & 15]) {
                    result[byteIndex] = (byte) (result[byteIndex] | (1 << bitPosition));
                }
            }
        }
        return result;
    }

    public static void appendBytes(byte[] src, ArrayList<Byte> destination) {
        for (int i = 0; i < src.length; i++) {
            destination.add(src[i]);
        }
    }

    public static byte[] toByteArray(ArrayList<Byte> list) {
        byte[] array = new byte[list.size()];
        for (int i = 0; i < list.size(); i++) {
            array[i] = list.get(i);
        }
        return array;
    }

    public static int ditherInto(Bitmap bitmap, byte[] dest, int dstOffset) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int bytesPerRow = (width - 1) / 8 + 1;
        for (int y = 0; y < height; y++) {
            int pixelOffset = y * width;
            int rowOffset = dstOffset + y * bytesPerRow;
            int matrixRow = y & 15;
            for (int x = 0; x < width; x++) {
                int pixelIndex = pixelOffset + x;
                int byteIndex = rowOffset + x / 8;
                int bitPosition = 7 - x % 8;
                if ((pixels[pixelIndex] & 255) < DITHER_MATRIX[matrixRow][x & 15]) {
                    dest[byteIndex] = (byte) (dest[byteIndex] | (1 << bitPosition));
                }
            }
        }
        return bytesPerRow * height;
    }

    public static byte[] getLineFeedCrLf() {
        return LF_CR_CMD;
    }
    public static byte[] getInitCommand() {
        return RESET_CMD;
    }

    public static byte[] getPrintEndCommands() {
        return new byte[]{29, 83, 13, 29, 86, 66, 0, 29, 84, 0};
    }


    public static byte[] getDrawerKickCommand() {
        return new byte[]{27, 112, 0, 32, 1};
    }

}
