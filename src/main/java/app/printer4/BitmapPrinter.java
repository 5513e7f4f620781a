/*
 * Builds printer byte streams from Android bitmaps and short parameter lists, and sends each one
 * through DataChannel.submit. Four image methods first ask GCAndroidPrint for packed raster rows
 * plus the size in bytes per row and rows. When it returns null they fall back to
 * printBitmapRaster, which scales the bitmap and encodes it through RasterPrinter. The raster
 * paths put an 8-byte GS v 0 header before each block of rows. They either send one buffer, or
 * reuse one buffer for groups of strips or runs, submitting and restarting at offset 0 after each
 * group, with optional pauses. The other methods send fixed or lightly parameterised command
 * bytes.
 */
package app.printer4;

import android.graphics.Bitmap;

import com.evsavex.gcprinter.GCAndroidPrint;

import app.callback.DataChannel;

import java.io.UnsupportedEncodingException;

public class BitmapPrinter {

    /**
     * Passed as the mode argument to every GcGetBitmapHComData call here, and never reassigned in
     * this class, so it stays 0.
     */
    private static int printMode = 0;

    /**
     * Sends the whole image in a single submit: init command, one header covering full width and
     * height, the raster, and, with addFeed, one line-feed block plus three more. Returns submit's
     * result, or the fallback's result when the converter gives null.
     */
    public static boolean printBitmap(DataChannel ioDriver, Bitmap original, int width, int align, int colorType, boolean addFeed) {
        GCAndroidPrint android_print = new GCAndroidPrint(1);
        int[] img_size = new int[2];
        byte[] raster = android_print.GcGetBitmapHComData(original, img_size, width, align, colorType, printMode, (int[]) null);
        if (raster != null) {
            // Default width is the pixel width rounded up to whole bytes, e.g. 380 px gives (380 +
            // 7) / 8 = 48 bytes per row; a positive size from the converter replaces it.
            int pixelRow = (original.getWidth() + 7) / 8;
            int pixelCol = original.getHeight();
            if (img_size[0] > 0) {
                pixelRow = img_size[0];
            }
            if (img_size[1] > 0) {
                pixelCol = img_size[1];
            }
            // copyBytes below reads this many bytes from raster, so the converter's array must
            // hold at least pixelRow * pixelCol bytes.
            int rasterLen = pixelRow * pixelCol;
            byte[] resetPosCmd = RasterPrinter.getInitCommand();
            int printBitmapLen = rasterLen + resetPosCmd.length;
            byte[] printBitmapCmd = new byte[headerLength];
            printBitmapCmd[0] = (byte) 29;
            printBitmapCmd[1] = (byte) 118;
            printBitmapCmd[2] = (byte) 48;
            printBitmapCmd[3] = (byte) 0;
            byte[] lineFeed = RasterPrinter.getLineFeedCrLf();
            byte[] walkPaer = null;
            if (addFeed) {
                walkPaer = RasterPrinter.getLineFeedCrLf();
                // Matches the copies below: one lineFeed block plus three walkPaer blocks.
                printBitmapLen += (walkPaer.length * 3) + lineFeed.length;
            }
            // Header plus init command, raster and optional feeds; every later copy lands inside
            // this exact size.
            byte[] loadBitmap = new byte[(printBitmapCmd.length + printBitmapLen)];
            // Width and height are little-endian 16-bit counts: 600 rows gives yL = 600 % 256 = 88
            // and yH = 600 / 256 = 2.
            printBitmapCmd[4] = (byte) (pixelRow % 256);
            printBitmapCmd[5] = (byte) (pixelRow / 256);
            printBitmapCmd[6] = (byte) (pixelCol % 256);
            printBitmapCmd[7] = (byte) (pixelCol / 256);
            // offset is advanced by each copyBytes return value, so every block starts where the
            // previous one ended.
            int offset = RasterPrinter.copyBytes(resetPosCmd, loadBitmap, 0, resetPosCmd.length);
            offset += RasterPrinter.copyBytes(printBitmapCmd, loadBitmap, offset, printBitmapCmd.length);
            offset += RasterPrinter.copyBytes(raster, loadBitmap, offset, rasterLen);
            if (walkPaer != null) {
                offset += RasterPrinter.copyBytes(lineFeed, loadBitmap, offset, lineFeed.length);
                offset += RasterPrinter.copyBytes(walkPaer, loadBitmap, offset, walkPaer.length);
                offset += RasterPrinter.copyBytes(walkPaer, loadBitmap, offset, walkPaer.length);
                // The return value of the last copy is not kept because submit sends
                // loadBitmap.length bytes, not offset.
                RasterPrinter.copyBytes(walkPaer, loadBitmap, offset, walkPaer.length);
            }
            return ioDriver.submit(loadBitmap, loadBitmap.length);
        } else if (printBitmapRaster(ioDriver, original, width, addFeed)) {
            return true;
        } else {
            return false;
        }
    }

    private static final int maxWidthDots = 384 + 192;
    private static final int maxStripRows = 240;
    private static final int speedStepRows = 24;
    private static final int densityStep = 1;
    private static final int walkPaperLength = 80;


    private static final int headerLength = 8; // raster header: GS v 0 m xL xH yL yH
    private static final int baseLevel = 1;
    private static final int levelStep = 2;
    private static final int minCount = 1;
    private static final int walkPaperBytes = 112;

    /**
     * Splits the raster into strips of (speed + 1) * 24 rows, capped at 240, each with its own
     * header. It submits after every maxStripsPerFlush strips and sleeps 100 ms after each of
     * those submits. The remainder and the optional feed go in one last submit, whose result is
     * returned.
     */
    public static boolean printBitmapWithSpeed(DataChannel ioDriver, Bitmap original, int width,
                                               int align, int colorType, boolean addFeed, int speed, int blocks) {
        GCAndroidPrint android_print = new GCAndroidPrint(1);
        int[] img_size = new int[2];
        byte[] raster = android_print.GcGetBitmapHComData(original, img_size, width, align, colorType, printMode, (int[]) null);
        if (raster != null) {

            // speed 2 gives 3 * 24 = 72 rows; speed 10 would give 264 and is cut to 240.
            int segHeight = (speed + 1) * speedStepRows;
            if (segHeight > maxStripRows) {
                segHeight = maxStripRows;
            }
            // A blocks value of 0 gives 2 strips per submit, and 1 gives 4.
            int maxStripsPerFlush = (blocks + 1) * levelStep;

            int pixelRow = (original.getWidth() + 7) / 8;
            int pixelCol = original.getHeight();
            if (img_size[0] > 0) {
                pixelRow = img_size[0];
            }
            if (img_size[1] > 0) {
                pixelCol = img_size[1];
            }

            // Ceiling of pixelCol / segHeight: 500 rows at 72 per strip leaves rc = 68 after 6
            // steps, so 7 strips.
            int rc = pixelCol, bitmapBlockCnt = 0;
            while (rc > segHeight) {
                bitmapBlockCnt++;
                rc -= segHeight;
            }
            if (rc > 0) {
                bitmapBlockCnt++;
            }

            // The buffer only has to hold one group, because offset restarts at 0 after each
            // flush, so the count is capped at the group size.
            if (bitmapBlockCnt > maxStripsPerFlush) {
                bitmapBlockCnt = maxStripsPerFlush;
            }
            int bytesPerStrip = segHeight * pixelRow;

            byte[] resetPosCmd = RasterPrinter.getInitCommand();
            byte widthLo = (byte) (pixelRow % 256);
            byte widthHi = (byte) (pixelRow / 256);

            int outLen = resetPosCmd.length + bitmapBlockCnt * segHeight * pixelRow;
            int headLen = headerLength;
            byte[] printBitmapCmd = new byte[headLen];
            printBitmapCmd[0] = (byte) 29;
            printBitmapCmd[1] = (byte) 118;
            printBitmapCmd[2] = (byte) 48;
            printBitmapCmd[3] = (byte) 0;
            printBitmapCmd[4] = (byte) widthLo;
            printBitmapCmd[5] = (byte) widthHi;
            printBitmapCmd[6] = (byte) 0;
            printBitmapCmd[7] = (byte) 0;
            byte[] walkPaer = null;
            if (addFeed) {
                walkPaer = new byte[walkPaperBytes];
                outLen += headLen;
                outLen += walkPaer.length;
            }
            // Adds one header per strip to outLen, which already covers init, strip data and the
            // feed header and bytes.
            byte[] loadBitmap = new byte[(outLen + headLen * bitmapBlockCnt)];

            int blockItem = 0;
            boolean ok = true;
            int offset = RasterPrinter.copyBytes(resetPosCmd, loadBitmap, 0, resetPosCmd.length);
            int offsetRaster = 0;

            // commit per group of strips
            while (pixelCol > segHeight && ok) {
                // Only yL is written and yH stays 0; segHeight is at most 240, so it fits in one
                // byte.
                printBitmapCmd[6] = (byte) segHeight;//heightLo
                offset += RasterPrinter.copyBytes(printBitmapCmd, loadBitmap, offset, printBitmapCmd.length);
                offset += RasterPrinter.copyBytes(raster, offsetRaster, loadBitmap, offset, bytesPerStrip);
                pixelCol -= segHeight;
                offsetRaster += bytesPerStrip;
                blockItem++;

                if (blockItem >= maxStripsPerFlush) {
                    ok = ioDriver.submit(loadBitmap, offset);
                    // After the first flush, later groups start at 0 and do not repeat the init
                    // command.
                    offset = 0;
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }
                    blockItem = 0;
                }

            }
            // A failed group submit ends the method without sending the remainder or the feed.
            if (!ok) {
                return false;
            }

            // At this point 0 to segHeight rows remain, at raster offset offsetRaster.
            if (pixelCol > 0) {
                printBitmapCmd[6] = (byte) pixelCol;//heightLo
                offset += RasterPrinter.copyBytes(printBitmapCmd, loadBitmap, offset, printBitmapCmd.length);
                offset += RasterPrinter.copyBytes(raster, offsetRaster, loadBitmap, offset, pixelCol * pixelRow);
            }

            if (walkPaer != null) {
                // The feed is sent as a raster block with xL set to 1 and walkPaperBytes zero
                // bytes as rows.
                printBitmapCmd[6] = (byte) walkPaperBytes;//heightLo
                printBitmapCmd[4] = 1;
                offset += RasterPrinter.copyBytes(printBitmapCmd, loadBitmap, offset, printBitmapCmd.length);
                offset += RasterPrinter.copyBytes(walkPaer, loadBitmap, offset, walkPaer.length);
            }

            return ioDriver.submit(loadBitmap, offset);
        } else if (printBitmapRaster(ioDriver, original, width, addFeed)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same strip scheme with strips of (oneBlockSizeLevel + 1) * 8 rows and groups of
     * oneTimeBlockNumLevel + 1 strips. With needSleep it pauses about 40 ms per KiB after submits.
     * It returns a row count rather than a status: pixelCol on the converter path, success or not,
     * and original's height, or 0 for null, on the fallback path.
     */
    public static int printBitmapPaced(DataChannel ioDriver, Bitmap original, int width, int align, int colorType, boolean addFeed, int oneBlockSizeLevel, int oneTimeBlockNumLevel, boolean needSleep) {
        GCAndroidPrint android_print = new GCAndroidPrint(1);
        int[] img_size = new int[2];
        byte[] raster = android_print.GcGetBitmapHComData(original, img_size, width, align, colorType, printMode, (int[]) null);

        if (raster != null) {
            // Level 2 gives 24 rows; level 29 or more gives 240 after the cap.
            int segHeight = (oneBlockSizeLevel + 1) * 8;
            if (segHeight > maxStripRows) {
                segHeight = maxStripRows;
            }
            // baseLevel is 1, so level 0 means a submit after every strip.
            int maxStripsPerFlush = (oneTimeBlockNumLevel + 1) * baseLevel;

            int pixelRow = (original.getWidth() + 7) / 8;
            int pixelCol = original.getHeight();
            if (img_size[0] > 0) {
                pixelRow = img_size[0];
            }
            if (img_size[1] > 0) {
                pixelCol = img_size[1];
            }
            int rc = pixelCol, bitmapBlockCnt = 0;
            while (rc > segHeight) {
                bitmapBlockCnt++;
                rc -= segHeight;
            }
            if (rc > 0) {
                bitmapBlockCnt++;
            }

            if (bitmapBlockCnt > maxStripsPerFlush) {
                bitmapBlockCnt = maxStripsPerFlush;
            }
            int bytesPerStrip = segHeight * pixelRow;

            byte[] resetPosCmd = RasterPrinter.getInitCommand();
            byte widthLo = (byte) (pixelRow % 256);
            byte widthHi = (byte) (pixelRow / 256);

            int outLen = resetPosCmd.length + bitmapBlockCnt * segHeight * pixelRow;
            int headLen = headerLength;
            byte[] printBitmapCmd = new byte[headLen];
            printBitmapCmd[0] = (byte) 29;
            printBitmapCmd[1] = (byte) 118;
            printBitmapCmd[2] = (byte) 48;
            printBitmapCmd[3] = (byte) 0;
            printBitmapCmd[4] = (byte) widthLo;
            printBitmapCmd[5] = (byte) widthHi;
            printBitmapCmd[6] = (byte) 0;
            printBitmapCmd[7] = (byte) 0;
            byte[] walkPaer = null;
            if (addFeed) {
                walkPaer = new byte[walkPaperLength];
                outLen += headLen;
                outLen += walkPaer.length;
            }
            byte[] loadBitmap = new byte[outLen + headLen * bitmapBlockCnt];

            int blockItem = 0, blockData = 0;
            boolean ok = true;
            int offset = RasterPrinter.copyBytes(resetPosCmd, loadBitmap, 0, resetPosCmd.length);
            int offsetRaster = 0;
            // The loop counts heightLeft down so that pixelCol is still the full height when it is
            // returned.
            int heightLeft = pixelCol;

            // commit per group of strips
            while (heightLeft > segHeight && ok) {
                printBitmapCmd[6] = (byte) segHeight;//heightLo
                offset += RasterPrinter.copyBytes(printBitmapCmd, loadBitmap, offset, printBitmapCmd.length);
                offset += RasterPrinter.copyBytes(raster, offsetRaster, loadBitmap, offset, bytesPerStrip);
                heightLeft -= segHeight;
                offsetRaster += bytesPerStrip;
                blockItem++;
                if (blockItem >= maxStripsPerFlush) {
                    ok = ioDriver.submit(loadBitmap, offset);
                    // Bytes submitted since the last pause; it keeps growing across groups until
                    // it reaches 1024.
                    blockData += offset;

                    // pause about 40 ms per KiB sent
                    if (blockData >= 1024) {
                        // For example, 3000 buffered bytes give 3000 * 40 / 1024 = 117 ms.
                        int time = blockData * 40 / 1024;
                        if (needSleep) {
                            try {
                                Thread.sleep(time);
                            } catch (InterruptedException e) {
                            }
                        }
                        // Reset even when needSleep is false, so a later pause only reflects bytes
                        // sent after this point.
                        blockData = 0;
                    }

                    blockItem = 0;
                    offset = 0;
                }

            }
            if (!ok) {
                // Same value as on success, so a caller cannot tell a failed group from the return
                // value.
                return pixelCol;
            }
            if (heightLeft > 0) {
                printBitmapCmd[6] = (byte) heightLeft;//heightLo
                offset += RasterPrinter.copyBytes(printBitmapCmd, loadBitmap, offset, printBitmapCmd.length);
                offset += RasterPrinter.copyBytes(raster, offsetRaster, loadBitmap, offset, heightLeft * pixelRow);
            }

            if (walkPaer != null) {
                printBitmapCmd[6] = (byte) walkPaperLength;//heightLo
                printBitmapCmd[4] = 1;
                offset += RasterPrinter.copyBytes(printBitmapCmd, loadBitmap, offset, printBitmapCmd.length);
                offset += RasterPrinter.copyBytes(walkPaer, loadBitmap, offset, walkPaer.length);

            }

            if (offset > 0) {
                ioDriver.submit(loadBitmap, offset);
                blockData += offset;
                // Uses the running total, so a small final block can still trigger a pause if
                // earlier groups left bytes below 1024.
                if (blockData >= 1024) {
                    int time = blockData * 40 / 1024;
                    if (needSleep) {
                        try {
                            Thread.sleep(time);
                        } catch (InterruptedException e) {
                        }
                    }
                }
            }

            return pixelCol;

        } else {
            int res = 0;
            if (original != null) {
                res = original.getHeight();
                printBitmapRaster(ioDriver, original, width, addFeed);
            }
            return res;
        }
    }

    /**
     * Uses a run table filled by the converter. Blank runs are sent as one-byte-wide zero rows,
     * and data runs as runRowBytes-wide rows copied from the raster. Runs are packed into a buffer
     * sized for one group of strips and submitted when the next run does not fit. A run that does
     * not fit is split: its table entry is rewritten and the loop reads it again. Returns
     * pixelCol; unless fastMode is set, it pauses about 40 ms per KiB.
     */
    public static int printBitmapSkippingBlanks(DataChannel ioDriver, Bitmap original, int width, int align, int colorType, boolean addFeed, int speed, int blocks, boolean fastMode) {
        GCAndroidPrint android_print = new GCAndroidPrint(1);
        byte[] raster;
        int[] img_size = new int[2];

        // run table, 5 ints per run: [1] first row, [2] bytes per row, [3] row count, [4] non-blank flag
        int runTable[] = new int[original.getHeight() * 5];
        raster = android_print.GcGetBitmapHComData(original, img_size, width, align, colorType, printMode, runTable);
        if (raster != null) {
            // Negative levels are clamped so that strip height and group size stay at least 8 rows
            // and 2 strips.
            if (speed < 0) speed = 0;
            if (blocks < 0) blocks = 0;
            int segHeight = (speed + 1) * 8;
            if (segHeight > maxStripRows) {
                segHeight = maxStripRows;
            }

            // max strips per flush
            int maxStripsPerFlush = (blocks + 1) * levelStep;

            int pixelRow = (original.getWidth() + 7) / 8;
            int pixelCol = original.getHeight();
            if (img_size[0] > 0) {
                pixelRow = img_size[0];
            }
            if (img_size[1] > 0) {
                pixelCol = img_size[1];
            }

            byte widthLo = (byte) (pixelRow % 256);
            byte widthHi = (byte) (pixelRow / 256);

            byte[] resetPosCmd = RasterPrinter.getInitCommand();
            // Capacity of one group, e.g. 24 rows * 2 strips * 48 bytes = 2304 bytes plus the init
            // command.
            int outLen = segHeight * maxStripsPerFlush * pixelRow + resetPosCmd.length;
            int headLen = headerLength;

            byte[] printBitmapCmd = new byte[headLen];
            printBitmapCmd[0] = (byte) 29;
            printBitmapCmd[1] = (byte) 118;
            printBitmapCmd[2] = (byte) 48;
            printBitmapCmd[3] = (byte) 0;
            printBitmapCmd[4] = (byte) widthLo;
            printBitmapCmd[5] = (byte) widthHi;
            printBitmapCmd[6] = (byte) 0;
            printBitmapCmd[7] = (byte) 0;

            byte[] walkPaer = null;
            if (addFeed) {
                walkPaer = new byte[104];
                outLen += headLen;
                outLen += walkPaer.length;
            }

            // One extra header of room beyond outLen.
            byte[] loadBitmap = new byte[outLen + headLen];
            int offset = RasterPrinter.copyBytes(resetPosCmd, loadBitmap, 0, resetPosCmd.length);
            boolean ok = true;
            int k = 0;
            int bytesSincePause = 0;

            while (ok) {

                int runStartRow = runTable[k + 1];
                int runRowBytes = runTable[k + 2];
                int runRows = runTable[k + 3];
                boolean runHasData = runTable[k + 4] > 0;
                // k now points past the current entry, so k - 4 is its first row and k - 2 its row
                // count.
                k += 5;

                if (runRows == 0) break; // end of image

                // Run heights are full 16-bit counts here, unlike the strip methods, which write
                // only yL.
                printBitmapCmd[6] = (byte) (runRows % 256);
                printBitmapCmd[7] = (byte) (runRows / 256);

                // blank run
                if (!runHasData) {
                    // Blank runs are one byte wide, so their data is one zero byte per row.
                    printBitmapCmd[4] = 1;
                    int blankRows = runRows;
                    // Flushes first if the blank run plus its header would overrun the buffer.
                    if ((offset + headLen + blankRows) > loadBitmap.length) {
                        ok = ioDriver.submit(loadBitmap, offset);
                        offset = 0;
                    }
                    // A run taller than the whole buffer goes out as many rows as fit, and the
                    // rest of it is processed again.
                    if ((headLen + blankRows) > loadBitmap.length) {
                        blankRows = loadBitmap.length - headLen;
                        printBitmapCmd[6] = (byte) (blankRows % 256);
                        printBitmapCmd[7] = (byte) (blankRows / 256);
                        // With a 2400-byte buffer, a 3000-row blank run sends 2392 rows now and
                        // leaves 608 in the entry for the next pass.
                        runTable[k - 2] = runRows - blankRows;
                        k -= 5;
                    }
                    offset += RasterPrinter.copyBytes(printBitmapCmd, loadBitmap, offset, printBitmapCmd.length);
                    offset += RasterPrinter.fillBytes(0x00, loadBitmap, offset, blankRows);
                } else {
                    // data bytes
                    int runOffs = runStartRow * pixelRow;
                    // The run starts at row runStartRow of raster, counted at pixelRow bytes per
                    // row; each row sent is runRowBytes bytes.
                    int datalength = runRows * runRowBytes;
                    printBitmapCmd[4] = (byte) (runRowBytes);
                    if ((offset + headLen + datalength) > loadBitmap.length) {
                        // send as many rows of the run as still fit
                        if (offset < loadBitmap.length) {
                            int remainingBuffer = loadBitmap.length - offset;
                            // Needs room for the header and at least one row: 500 bytes left, 8
                            // for the header and 48 per row give 492 / 48 = 10 rows.
                            if ((remainingBuffer > headLen) && ((remainingBuffer - headLen) / runRowBytes) > 0) {
                                // how many rows can fit
                                int rows = (remainingBuffer - headLen) / runRowBytes;
                                printBitmapCmd[6] = (byte) (rows % 256);
                                printBitmapCmd[7] = (byte) (rows / 256);
                                offset += RasterPrinter.copyBytes(printBitmapCmd, loadBitmap, offset, printBitmapCmd.length);
                                offset += RasterPrinter.copyRows(raster, runOffs, loadBitmap, offset, runRowBytes, rows, pixelRow);
                                // leave the rest of the run for the next pass
                                runTable[k - 2] = runRows - rows;
                                // Moves the entry's start row past the rows just sent, so the next
                                // pass continues from there.
                                runTable[k - 4] = runStartRow + rows;
                            }
                        }
                        // Submits whether or not part of the run was added, since the buffer
                        // cannot take the whole run.
                        ok = ioDriver.submit(loadBitmap, offset);

                        if (!fastMode) {
                            bytesSincePause += offset;
                            // pause about 40 ms per KiB sent
                            if (bytesSincePause >= 1024) {
                                int time = bytesSincePause * 40 / 1024;
                                try {
                                    Thread.sleep(time);
                                } catch (InterruptedException e) {
                                }
                                bytesSincePause = 0;
                            }
                        }
                        offset = 0;
                        // process the same run again
                        k -= 5;

                    } else {

                        offset += RasterPrinter.copyBytes(printBitmapCmd, loadBitmap, offset, printBitmapCmd.length);
                        offset += RasterPrinter.copyRows(raster, runOffs, loadBitmap, offset, runRowBytes, runRows, pixelRow);

                    }
                }
            }

            if (!ok) {
                // A failed submit stops the run loop and returns the height without sending the
                // feed.
                return pixelCol;
            }

            if (walkPaer != null) {

                // Flushes first so that the feed header and its 104 zero bytes fit into the
                // buffer.
                if ((offset + headLen + walkPaer.length) > loadBitmap.length) {
                    ioDriver.submit(loadBitmap, offset);
                    offset = 0;
                }

            }

            if (walkPaer != null) {
                // Resets all four size bytes, because the last run may have left other width and
                // height values in them.
                printBitmapCmd[6] = (byte) 104;//heightLo
                printBitmapCmd[7] = (byte) 0;
                printBitmapCmd[4] = 1;
                printBitmapCmd[5] = 0;
                offset += RasterPrinter.copyBytes(printBitmapCmd, loadBitmap, offset, printBitmapCmd.length);
                offset += RasterPrinter.copyBytes(walkPaer, loadBitmap, offset, walkPaer.length);
            }

            // Nothing buffered means nothing to send, and the pause is skipped as well.
            if (offset == 0) return pixelCol;

            ioDriver.submit(loadBitmap, offset);
            if (!fastMode) {
                bytesSincePause += offset;
                if (bytesSincePause >= 1024) {
                    int time = bytesSincePause * 40 / 1024;

                    try {
                        Thread.sleep(time);
                    } catch (InterruptedException e) {
                    }
                }
            }

            return pixelCol;

        } else {
            // The fallback path returns the bitmap's own height, not a size from the converter.
            int res = original.getHeight();
            printBitmapRaster(ioDriver, original, width, addFeed);
            return res;
        }
    }

    /**
     * Scales the bitmap down to width when it is wider and keeps the aspect ratio. It encodes the
     * bitmap with RasterPrinter.encodeBitmapWidth after the init command, and with addFeed appends
     * a line feed and the end commands. Returns false only when building the data throws;
     * otherwise it submits the whole array and returns true.
     */
    public static boolean printBitmapRaster(DataChannel ioDriver, Bitmap original, int width, boolean addFeed) {
        boolean ok = true;
        byte[] head = RasterPrinter.getInitCommand();
        byte[] walkPaer = null;
        byte[] printRasterEnd = null;
        if (addFeed) {
            walkPaer = RasterPrinter.getLineFeedCrLf();
            printRasterEnd = RasterPrinter.getPrintEndCommands();
        }
        byte[] printRasterData = null;
        int offset = 0;
        try {
            Bitmap fBmp = original;
            if (original.getWidth() > width) {
                // A 768 x 1000 bitmap with width 384 gives zx = 0.5 and a 384 x 500 result.
                float zx = (float) width / (float) original.getWidth();
                fBmp = Bitmap.createScaledBitmap(original, width, (int) (zx * original.getHeight()), false);
            }
            int bitw = fBmp.getWidth();
            int bith = fBmp.getHeight();

            // Bytes per row rounded up, e.g. a width of 384 gives (383 / 8 + 1) = 48, times the
            // height.
            int bLen = ((bitw - 1) / 8 + 1) * bith + head.length;
            if (walkPaer != null) {
                bLen += walkPaer.length;
            }
            if (printRasterEnd != null) {
                bLen += printRasterEnd.length;
            }
            // The array is 10 bytes larger than the computed length, and the whole array is
            // submitted, so any unused tail goes out as zero bytes.
            printRasterData = new byte[bLen + 10];

            offset += RasterPrinter.copyBytes(head, printRasterData, 0, head.length);
            offset += RasterPrinter.encodeBitmapWidth(printRasterData, offset, width, fBmp);
        } catch (Exception e) {
            e.printStackTrace();
            ok = false;
        }
        if (!ok) {
            return false;
        }

        if (walkPaer != null) {
            offset += RasterPrinter.copyBytes(walkPaer, printRasterData, offset, walkPaer.length);
        }
        if (printRasterEnd != null) {
            RasterPrinter.copyBytes(printRasterEnd, printRasterData, offset, printRasterEnd.length);
        }
        // send data to printer
        ioDriver.submit(printRasterData, printRasterData.length);
        return true;
    }

    /**
     * Prints the bitmap in 8-row strips built by bitmapStripBytes. Line spacing is set to 0 first
     * and reset to the default afterwards, with a sleep of nsleep ms after each strip. Returns
     * false only for a null bitmap.
     */
    public static boolean printBitmapStrips(DataChannel ioDriver, Bitmap original, int nsleep) {
        if (original == null) {
            return false;
        }

        byte[] bitData = new byte[10];
        int bith = original.getHeight();

        int y = 0;

        // line spacing 0
        bitData[0] = 0x1B;
        bitData[1] = 0x33;
        bitData[2] = 0;
        // Only the first 3 bytes of the 10-byte scratch array are sent.
        ioDriver.submit(bitData, 3);
        while (y < bith) {
            byte[] bs = bitmapStripBytes(original, y);
            if (bs == null) {
                break;
            }

            ioDriver.submit(bs, bs.length);
            y += 8; // 8 lines per strip

            try {
                Thread.sleep(nsleep);
            } catch (InterruptedException e) {
            }
        }

        // default line spacing
        bitData[0] = 0x1B;
        bitData[1] = 0x32;
        // Sends 2 bytes, so the 0 left in bitData[2] is not included.
        ioDriver.submit(bitData, 2);

        return true;
    }

    /**
     * Builds one strip: 5 header bytes with mode byte 1 and the pixel width as low/high bytes,
     * then one byte per pixel column and a trailing 0x0A. Returns null when startline is at or
     * past the bottom. The array holds 5 + bitw + 1 bytes.
     */
    public static byte[] bitmapStripBytes(Bitmap original, int startline) {
        int bitw = original.getWidth();
        int bith = original.getHeight();

        if (startline >= bith) {
            return null;
        }
        int endline = startline + 8;
        // The last strip may have fewer than 8 rows, and its unused low bits stay 0.
        if (endline > bith) {
            endline = bith;
        }

        // create byte array for printer
        byte[] printBitmapData = new byte[6 + bitw];
        for (int k = 0; k < 6 + bitw; k++) {
            printBitmapData[k] = 0;
        }
        printBitmapData[0] = 0x1B;
        printBitmapData[1] = 0x2A;
        printBitmapData[2] = 1;
        printBitmapData[3] = (byte) (bitw % 256);
        printBitmapData[4] = (byte) (bitw / 256);
        // one byte per pixel column, top pixel in the high bit
        int offset = 5;
        for (int x = 0; x < bitw; x++) {
            int shiftPix = 0;
            for (int y = startline; y < endline; y++) {
                // getPixel returns an ARGB int and alpha is not read, so a fully transparent black
                // pixel (all bits 0) has a mean of 0 and prints as a dot.
                int px = original.getPixel(x, y);
                shiftPix++;
                // A dot is printed where the mean of red, green and blue is below 128. Row
                // startline lands in bit 7, and startline + 7 in bit 0.
                if (((px >> 16 & 0xff) + (px >> 8 & 0xff) + (px & 0xff)) / 3 < 128) {
                    printBitmapData[offset] |= (1 << (8 - shiftPix));
                }
            }
            offset++;
        }
        printBitmapData[offset] = 0x0A; // new line at end of strip
        return printBitmapData;
    }

    /**
     * Sends nrows blank rows as one GS v 0 block, one byte wide, in a single submit and returns
     * its result.
     */
    public static boolean printRasterRows(DataChannel ioDriver, int nrows) {
        // GS v 0 with blank rows, one byte wide
        int nh = nrows & 0xFFFF;
        byte[] printBitmapCmd = new byte[headerLength];
        printBitmapCmd[0] = (byte) 29;
        printBitmapCmd[1] = (byte) 118;
        printBitmapCmd[2] = (byte) 48;
        printBitmapCmd[3] = (byte) 0;
        printBitmapCmd[4] = (byte) 0;
        printBitmapCmd[5] = (byte) 0;
        printBitmapCmd[6] = (byte) 0;
        printBitmapCmd[7] = (byte) 0;
        // blank raster data
        byte[] bitData = new byte[nh * 1];

        printBitmapCmd[6] = (byte) (nh % 256);
        printBitmapCmd[7] = (byte) (nh / 256);
        printBitmapCmd[4] = (byte) 1;
        byte[] loadBitmap = new byte[printBitmapCmd.length + bitData.length];
        int offset = RasterPrinter.copyBytes(printBitmapCmd, loadBitmap, 0, printBitmapCmd.length);
        offset += RasterPrinter.copyBytes(bitData, loadBitmap, offset, bitData.length);

        return ioDriver.submit(loadBitmap, offset);
    }


    /**
     * Sends bytes 29, 39 and nCount, then 2 * nCount values from nDatas, each as a low byte then a
     * high byte, so nDatas needs at least 2 * nCount entries. Returns false without sending when
     * nCount is outside 0..7.
     */
    public static boolean setIntArrayParams(DataChannel ioDriver, int nCount, int[] nDatas) {
        if (nCount < 0 || nCount >= 8)
            return false;

        // Two values per count at two bytes each, e.g. nCount 3 gives 3 + 12 = 15 bytes.
        byte[] cmd = new byte[3 + nCount * 4];
        cmd[0] = (byte) 29;
        cmd[1] = (byte) 39;
        cmd[2] = (byte) (nCount);

        int offset = 3;
        for (int ii = 0; ii < nCount * 2; ii++) {
            // The value 300 is written as 44 and 1.
            cmd[offset] = (byte) (nDatas[ii] % 256);
            offset++;
            cmd[offset] = (byte) (nDatas[ii] / 256);
            offset++;
        }

        return ioDriver.submit(cmd, cmd.length);
    }

    /**
     * Sends bytes 29, 34, nFlag, nPos as a low/high byte pair, the text bytes and a closing 0
     * byte.
     */
    public static boolean printFormattedText(DataChannel ioDriver, int nFlag, int nPos, String sText) {
        // getBytes() with no argument uses the platform default charset, so non-ASCII text depends
        // on the device setting.
        byte[] bytesText = sText.getBytes();
        byte[] cmd = new byte[5 + bytesText.length + 1];
        cmd[0] = (byte) 29;
        cmd[1] = (byte) 34;
        cmd[2] = (byte) (nFlag);
        cmd[3] = (byte) (nPos % 256);
        cmd[4] = (byte) (nPos / 256);

        int offset = 5;
        for (int ii = 0; ii < bytesText.length; ii++) {
            cmd[offset] = bytesText[ii];
            offset++;
        }
        cmd[cmd.length - 1] = 0;

        return ioDriver.submit(cmd, cmd.length);
    }

    /**
     * Sends 0x1B, 0x36 and two 9-bit values as low/high byte pairs, and returns submit's result.
     */
    public static boolean setPositionRange(DataChannel ioDriver, int nLeft, int nRight) throws UnsupportedEncodingException {
        byte[] cmd = new byte[6];
        cmd[0] = 0x1B;
        cmd[1] = 0x36;
        cmd[2] = (byte) (nLeft & 0xFF);
        // Only bit 8 goes into the high byte, so 300 becomes 44 and 1, but 600 becomes 88 and 0.
        cmd[3] = (byte) ((nLeft & 0x100) >>> 8);
        cmd[4] = (byte) (nRight & 0xFF);
        cmd[5] = (byte) ((nRight & 0x100) >>> 8);

        if (ioDriver.submit(cmd, cmd.length))
            return true;
        else
            return false;
    }

    /**
     * Sends RasterPrinter's drawer-kick command in a single submit and returns its result.
     */
    public static boolean openCashBox(DataChannel ioDriver) {
        byte[] cmd = RasterPrinter.getDrawerKickCommand();
        if (ioDriver.submit(cmd, cmd.length))
            return true;
        else
            return false;
    }

    /**
     * Sends the two bytes 0x1B, 0x37 and returns submit's result.
     */
    public static boolean setPrinterSettings(DataChannel ioDriver) {
        byte[] cmd = new byte[2];
        cmd[0] = 0x1B;
        cmd[1] = 0x37;

        if (ioDriver.submit(cmd, cmd.length))
            return true;
        else
            return false;
    }

    /**
     * Joins a line feed and the end commands into one array so that they go out in a single
     * submit.
     */
    public static boolean printTrailer(DataChannel ioDriver) {
        byte[] lineFeed = RasterPrinter.getLineFeedCrLf();
        byte[] printRasterEnd = RasterPrinter.getPrintEndCommands();
        byte[] cmd = new byte[lineFeed.length + printRasterEnd.length];
        System.arraycopy(lineFeed, 0, cmd, 0, lineFeed.length);
        System.arraycopy(printRasterEnd, 0, cmd, lineFeed.length, printRasterEnd.length);
        if (ioDriver.submit(cmd, cmd.length))
            return true;
        else
            return false;
    }
}
