/*
 * Turns a list of print items into one receipt bitmap in three passes that must run in order.
 * setPrintItems measures each text, image or barcode item at the paper width and stores the
 * measured LineInfo and height on the item. It then groups the items into LineLayout rows that
 * hold up to a left, a middle and a right slot. computeTotalHeight fits the slots of each row side
 * by side, re-measures items that overflow, records x offsets and row heights, and returns the sum
 * of the heights. render draws every row onto a white bitmap sized by width and by the height
 * given to setHeight, moving the canvas down one row at a time.
 */
package app.print.label;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.os.Build;
import android.text.BidiFormatter;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ReceiptRenderer2 {

    /**
     * Bitmap height that render falls back to when setHeight was never given a positive value.
     */
    private static final int DEFAULT_HEIGHT = 8;

    /**
     * Paper width in dots. Every measurement, wrap and split is made against it, and render resets
     * values below 1 to PrintParams.DOTS_PER_LINE.
     */
    private int width = PrintParams.DOTS_PER_LINE;
    private int height;

    /**
     * Text color for normal items. render treats 0 as unset and uses black instead.
     */
    private int color = Color.BLACK;

    /**
     * Text sizes in pixels chosen by selectPaint. createTextPaint also compares a paint's size
     * against these values to pick a typeface, so equal sizes resolve to the first matching branch
     * there.
     */
    private int smallFontSize = 27;
    private int mediumFontSize = 35;
    private int bigFontSize = 40;
    private int doubleHeightFontSize = 50;
    private int doubleWidthFontSize = 27;

    /**
     * Set by setDisableFlags. When true, word sizes 4/8 or 5/9 keep their larger font size but
     * lose the horizontal squeeze or stretch.
     */
    private boolean heightDisabled = false;
    private boolean widthDisabled = false;

    /**
     * createTextPaint uses this whole table only when fontDefault is non-null; otherwise every
     * paint uses sans serif.
     */
    private Typeface fontDefault = null;
    private Typeface fontBold = null;
    private Typeface fontMedium = null;
    private Typeface fontMediumBold = null;
    private Typeface fontDoubleHeight = null;
    private Typeface fontDoubleHeightBold = null;
    private Typeface fontDoubleWidth = null;
    private Typeface fontDoubleWidthBold = null;
    private Typeface fontBig = null;
    private Typeface fontBigBold = null;

    /**
     * A code, not a pixel size: 1 selects the big size, 2 small bold, 3 medium, and any other
     * value small. It applies to items whose word size has no case of its own.
     */
    private int defaultFontSize;

    private Bitmap cachedBitmap;

    /**
     * Row being filled by addPrintItem. setPrintItems clears it before walking the items and adds
     * it to lines afterwards.
     */
    public LineLayout currentLine = null;

    /**
     * Rows in print order, filled by setPrintItems and read by computeTotalHeight and render.
     */
    private final List<LineLayout> lines = new ArrayList<>();


    /**
     * Least width a right item keeps on a row that also has left and middle items. In the shown
     * code addPrintItem can only raise it.
     */
    private int splitWidth = 128;


    /**
     * Draws one slot's text at its x offset, using the width from the item's latest measurement.
     */
    private void drawLine(PrintItem printInfo, Canvas canvas, float startX, Layout.Alignment align, boolean hasInverse) {
        float currentWidth = ((LineInfo) printInfo.getObject()).getCurrentWidth();
        // Rounding up keeps the layout no narrower than the measured text. Example: 120.4 becomes
        // 121, while 120.0 stays 120.
        int layoutWidth = (int) currentWidth;

        // round the layout width up
        if (currentWidth > layoutWidth) {
            layoutWidth++;
        }
        TextPaint paint = selectPaint(printInfo.getWordSize(), printInfo.isSingleSpace());
        // In an inverse row, render has already filled the row black, so the text is drawn white
        // on it.
        if (hasInverse) {
            paint.setColor(Color.WHITE);
        }
        StaticLayout layout = new StaticLayout(printInfo.getText(), paint, layoutWidth, align, 1, 0, false);
        // restore undoes only this horizontal shift; the vertical position comes from render's
        // earlier translations.
        canvas.save();
        canvas.translate(startX, 0);
        layout.draw(canvas);
        canvas.restore();
    }

    /**
     * Groups items into LineLayouts with at most one left, one middle and one right slot. Align 2
     * fills the middle, 3 the right, and anything else the left; an occupied slot closes the
     * current line and opens a new one. Print type 1 and barcodes always get a line of their own,
     * closed before and after and marked type 1.
     */
    private void addPrintItem(PrintItem p, boolean isRtl) {
        // A new-line flag, a print type 1 item or a barcode closes any open row first, so such
        // items never share a row with earlier items.
        if ((p.isNewLine() || p.getPrintType() == 1 || p.getBarcodeType() > 0) && currentLine != null) {
            lines.add(currentLine);
            currentLine = null;
        }
        switch (p.getAlign()) {
            case 2:
                if (currentLine == null) {
                    currentLine = new LineLayout();
                } else if (currentLine.getMiddleItem() != null) {
                    lines.add(currentLine);
                    currentLine = new LineLayout();
                }
                currentLine.setMiddleItem(p, isRtl);
                break;
            case 3:
                if (currentLine == null) {
                    currentLine = new LineLayout();
                } else if (currentLine.getRightItem() != null) {
                    // In RTL a second right item does not open a new line; it goes to setDefaultRightItem
                    // on the same line. A right item that follows a left one does open a new line.
                    if (!isRtl) {
                        lines.add(currentLine);
                        currentLine = new LineLayout();
                    }
                } else if (currentLine.getLeftItem() != null && isRtl) {
                    lines.add(currentLine);
                    currentLine = new LineLayout();
                }
                currentLine.setDefaultRightItem(p, isRtl);
                // Only on a row that now holds all three slots, and only outside RTL, a right item
                // narrower than half the width but wider than splitWidth raises splitWidth.
                // Example: width 384 and right width 150 give 150 < 192 and 150 > 128, so
                // splitWidth becomes 150.
                if (!(currentLine.getLeftItem() == null || currentLine.getMiddleItem() == null)) {
                    int thrshd = (int) ((LineInfo) p.getObject()).getCurrentWidth();
                    if (thrshd < width / 2 && thrshd > splitWidth && !isRtl) {
                        this.splitWidth = thrshd;
                    }
                }
                break;
            default:
                if (currentLine == null) {
                    currentLine = new LineLayout();
                } else if (currentLine.getLeftItem() != null) {
                    // Outside RTL a second left item starts a new row; in RTL it is passed to
                    // setDefaultLeftItem on the same row.
                    if (!isRtl) {
                        lines.add(currentLine);
                        currentLine = new LineLayout();
                    }
                } else if (currentLine.getRightItem() != null && isRtl) {
                    lines.add(currentLine);
                    currentLine = new LineLayout();
                }
                currentLine.setDefaultLeftItem(p, isRtl);
                break;
        }
        // Closing the row straight after adding keeps later items off it, and render draws type 1
        // rows from the item's bitmap.
        if ((p.getPrintType() == 1 || p.getBarcodeType() > 0) && currentLine != null) {
            currentLine.setType(1);
            lines.add(currentLine);
            currentLine = null;

        }
    }

    /**
     * Lays out a line that has a right item and returns its height. rightX holds the x where the
     * right item starts and middleX the x of the middle item, as render passes them to drawLine.
     * Every measureItemHeight call replaces the item's LineInfo, so widths are read from the item
     * again afterwards.
     */
    private int placeRightItem(LineLayout printLineInfo, PrintItem right) {
        PrintItem left = printLineInfo.getLeftItem();
        PrintItem middle = printLineInfo.getMiddleItem();
        LineInfo rightInfo = (LineInfo) right.getObject();
        float rightWidth = rightInfo.getCurrentWidth();
        int rightHeight = rightInfo.getHeight();
        if (middle == null) {
            if (left == null) {
                // A right item alone sits flush against the right edge, and the row is as tall as
                // that item.
                printLineInfo.setRightX(((float) width) - rightWidth);
                printLineInfo.setHeight(rightHeight);
                return rightHeight;
            }
            LineInfo leftInfo = (LineInfo) left.getObject();
            float leftWidth = leftInfo.getCurrentWidth();
            int leftHeight = leftInfo.getHeight();
            // left and right overflow: the wider one gets re-measured into the remaining space
            if (leftWidth + rightWidth > ((float) width)) {
                float availableWidth;
                // Example: width 384 with left 300 and right 150 overflows at 450. The left is
                // wider and the right fits in half, so the left is re-measured at 384 - 150 = 234.
                // A right wider than 192 would first be squeezed to 192, and the left would get
                // the other half.
                if (leftWidth > rightWidth) {
                    if (rightWidth > width / 2.0f) {
                        rightHeight = measureItemHeight(right, width / 2);
                        rightWidth = (int) ((LineInfo) right.getObject()).getCurrentWidth();
                        availableWidth = width / 2.0f;
                    } else {
                        availableWidth = ((float) width) - rightWidth;
                    }
                    leftHeight = measureItemHeight(left, (int) availableWidth);
                } else {
                    if (leftWidth > width / 2.0f) {
                        leftHeight = measureItemHeight(left, width / 2);
                        availableWidth = width / 2.0f;
                    } else {
                        availableWidth = ((float) width) - leftWidth;
                    }
                    rightHeight = measureItemHeight(right, (int) availableWidth);
                    rightWidth = ((LineInfo) right.getObject()).getCurrentWidth();
                }
            }
            printLineInfo.setRightX(((float) width) - rightWidth);
            // Row height is the taller of the two items after any re-measure.
            printLineInfo.setHeight(Math.max(leftHeight, rightHeight));
            return printLineInfo.getHeight();
        }
        if (left == null) {
            // middle and right: the middle item stays centered between both sides
            LineInfo midleInfo = (LineInfo) middle.getObject();
            float midleWidth = midleInfo.getCurrentWidth();
            int midleHeight = midleInfo.getHeight();
            // The right is limited to a third of the width. The middle gets the width minus twice
            // the right width, so it stays centered without reaching the right item. Example:
            // width 384 and right 100 leave 184 for the middle, and a 150 wide middle gets middleX
            // 117.
            if (rightWidth > width / 3.0f) {
                rightHeight = measureItemHeight(right, width / 3);
                rightWidth = ((LineInfo) right.getObject()).getCurrentWidth();
            }
            float midleSpace = ((float) width) - rightWidth * 2.0f;
            if (midleWidth > midleSpace) {
                midleHeight = measureItemHeight(middle, (int) midleSpace);
                midleWidth = ((LineInfo) middle.getObject()).getCurrentWidth();
            }
            printLineInfo.setRightX(((float) width) - rightWidth);
            printLineInfo.setMiddleX((((float) width) - midleWidth) / 2.0f);
            printLineInfo.setHeight(Math.max(rightHeight, midleHeight));
            return printLineInfo.getHeight();
        }
        LineInfo leftInfo = (LineInfo) left.getObject();
        float leftWidth = leftInfo.getCurrentWidth();
        int leftHeight = leftInfo.getHeight();
        LineInfo midleInfo = (LineInfo) middle.getObject();
        float midleWidth = midleInfo.getCurrentWidth();
        int midleHeight = midleInfo.getHeight();
        float leftAndMiddle = leftWidth + midleWidth;
        // Everything fits: the middle starts where the left item ends, and the right item sits
        // against the right edge.
        if (leftAndMiddle + rightWidth <= ((float) width)) {
            printLineInfo.setRightX(((float) width) - rightWidth);
            printLineInfo.setMiddleX(leftWidth);
            printLineInfo.setHeight(Math.max(Math.max(leftHeight, midleHeight), rightHeight));
            return printLineInfo.getHeight();
        }
        float maxLeft;
        // Left and middle together may claim at most two thirds of the width, which is 256 for
        // width 384. The rest, 128 there, is rightSpace for the right item.
        if (leftAndMiddle > (((float) width) * 2.0f) / 3.0f) {
            maxLeft = (((float) width) * 2.0f) / 3.0f;
        } else {
            maxLeft = leftAndMiddle;
        }
        float rightSpace = ((float) width) - maxLeft;
        // the right item keeps at least splitWidth
        if (rightWidth > ((float) splitWidth)) {
            if (rightSpace < ((float) splitWidth)) {
                rightSpace = (float) splitWidth;
            }

            // A right item no wider than splitWidth is never squeezed here. Example: width 384,
            // left 200, middle 150, right 200 and splitWidth 128 give maxLeft 256 and rightSpace
            // 128, so the right is re-measured at 128.
            if (rightWidth > rightSpace) {
                rightHeight = measureItemHeight(right, (int) rightSpace);
                rightWidth = ((LineInfo) right.getObject()).getCurrentWidth();
            }
        }
        // Left and middle share what the right item leaves. In the example above that is 384 - 128
        // = 256 if the re-measured right is 128 wide.
        float restWidth = ((float) width) - rightWidth;
        printLineInfo.setRightX(restWidth);
        if (leftAndMiddle > restWidth) {
            int lHeight;
            int mHeight;
            // The narrower of left and middle keeps its width if it takes less than half of
            // restWidth, and the wider one is re-measured into the rest. Otherwise both are
            // re-measured at half. Continuing the example, the middle at 150 is at least 128, so
            // both get 128.
            if (leftWidth > midleWidth) {
                if (midleWidth >= restWidth / 2.0f) {
                    int halfWidth = (int) restWidth / 2;
                    mHeight = measureItemHeight(middle, halfWidth);
                    lHeight = measureItemHeight(left, halfWidth);
                    // middleX is read from the left's new LineInfo because measureItemHeight
                    // replaced it.
                    printLineInfo.setMiddleX(((LineInfo) left.getObject()).getCurrentWidth());
                    printLineInfo.setHeight(Math.max(Math.max(lHeight, mHeight), rightHeight));
                    return printLineInfo.getHeight();
                }
                lHeight = measureItemHeight(left, (int) (restWidth - midleWidth));
                printLineInfo.setMiddleX(((LineInfo) left.getObject()).getCurrentWidth());
                printLineInfo.setHeight(Math.max(Math.max(lHeight, midleHeight), rightHeight));
                return printLineInfo.getHeight();
            } else if (leftWidth >= restWidth / 2.0f) {
                int halfWidth = (int) restWidth / 2;
                mHeight = measureItemHeight(middle, halfWidth);
                lHeight = measureItemHeight(left, halfWidth);
                printLineInfo.setMiddleX(((LineInfo) left.getObject()).getCurrentWidth());
                printLineInfo.setHeight(Math.max(Math.max(lHeight, mHeight), rightHeight));
                return printLineInfo.getHeight();
            } else {
                mHeight = measureItemHeight(middle, (int) (restWidth - leftWidth));
                // The left was not re-measured on this path, so its original width still marks
                // where the middle starts.
                printLineInfo.setMiddleX(leftWidth);
                printLineInfo.setHeight(Math.max(Math.max(leftHeight, mHeight), rightHeight));
                return printLineInfo.getHeight();
            }
        }
        // Reached when left and middle fit beside the right item once the right has been squeezed.
        printLineInfo.setMiddleX(leftWidth);
        printLineInfo.setHeight(Math.max(Math.max(leftHeight, midleHeight), rightHeight));
        return printLineInfo.getHeight();
    }

    /**
     * Lays out a row that has no right item and returns its height. A lone left item is
     * re-measured at the full width only when it is wider than that. With a middle item, the left
     * is capped at a third of the width and the middle starts where the left ends, wrapped into
     * the remaining space. Example: width 384 and a 200 wide left mean the left is re-measured at
     * 128, and the middle gets 384 minus the left's new width.
     */
    private int layoutLeftAndMiddle(LineLayout printLineInfo, PrintItem left, PrintItem middle) {
        int leftHeight;
        LineInfo leftInfo = (LineInfo) left.getObject();
        float leftWidth = leftInfo.getCurrentWidth();
        leftHeight = leftInfo.getHeight();
        if (middle == null) {
            if (leftWidth > ((float) width)) {
                leftHeight = measureItemHeight(left, width);

            }
            printLineInfo.setHeight(leftHeight);
            return printLineInfo.getHeight();
        }
        LineInfo middleInfo = (LineInfo) middle.getObject();
        float middleWidth = middleInfo.getCurrentWidth();
        int middleHeight = middleInfo.getHeight();
        if (leftWidth > ((float) width) / 3.0f) {
            leftHeight = measureItemHeight(left, width / 3);
            leftWidth = ((LineInfo) left.getObject()).getCurrentWidth();
        }
        float secondaryOffset = leftWidth;
        float rightWidth = ((float) width) - leftWidth;
        if (middleWidth > rightWidth) {
            // Only the middle's height is used here; its x comes from the left width.
            middleHeight = measureItemHeight(middle, (int) rightWidth);
        }
        printLineInfo.setMiddleX(secondaryOffset);
        printLineInfo.setHeight(Math.max(leftHeight, middleHeight));
        return printLineInfo.getHeight();

    }

    /**
     * Centers a middle-only row and returns its height. A middle wider than the width is
     * re-measured at that width and centered in the space left over. If even the narrowed layout
     * is still wider, the middle starts at x 0. Example: width 384 and a 300 wide middle give x
     * 42.
     */
    private int layoutCentered(LineLayout printLineInfo, PrintItem middle) {
        int totalHeight;
        LineInfo middleInfo = (LineInfo) middle.getObject();
        float middleWidth = middleInfo.getCurrentWidth();
        int middleHeight = middleInfo.getHeight();
        if (middleWidth > ((float) width)) {
            int wrappedHeight = measureItemHeight(middle, width);
            float newWidth = ((LineInfo) middle.getObject()).getCurrentWidth();

            float spaceWidth = 0f;
            if (newWidth <= ((float) width)) {
                spaceWidth = (((float) width) - newWidth) / 2.0f;
            }
            printLineInfo.setMiddleX(spaceWidth);
            printLineInfo.setHeight(wrappedHeight);
            totalHeight = wrappedHeight;
        } else {
            printLineInfo.setMiddleX((((float) width) - middleWidth) / 2.0f);
            printLineInfo.setHeight(middleHeight);
            totalHeight = middleHeight;
        }
        return totalHeight;
    }


    /**
     * Draws a bitmap row, then moves the canvas down by addSpace plus the bitmap height so the
     * next row starts below it. The translation is not undone.
     */
    private void drawBitmapLine(Bitmap bitmap, Canvas canvas, TextPaint textPaint, int x, int y, int addSpace) {
        canvas.translate(0f, (float) addSpace);
        canvas.drawBitmap(bitmap, (float) x, (float) y, textPaint);
        canvas.translate(0f, (float) bitmap.getHeight());
    }

    /**
     * Maps a word size code to a paint: 0 small bold, 2 and 6 medium, 3 and 7 big, 4 and 8 the
     * double height size, 5 and 9 the double width size. The higher code of each pair is bold. Any
     * other code, including 1, takes the single space size or the defaultFontSize code.
     */
    private TextPaint selectPaint(int wordSize, boolean singleSpace) {
        switch (wordSize) {
            case 0:
                return createTextPaint(color, smallFontSize, 1f, true);

            /*************** font size ***************/
            case 2:
            case 6:
                return createTextPaint(color, mediumFontSize, 1f, wordSize == 6);
            case 3:
            case 7:
                return createTextPaint(color, bigFontSize, 1f, wordSize == 7);

            /*************** font height ***************/
            case 4:
            case 8:
                // Double height text keeps its large size but is squeezed to 0.4 of its width;
                // heightDisabled leaves it unscaled.
                float fontScale = 0.4f;
                if (heightDisabled) {
                    fontScale = 1f;
                }
                return createTextPaint(color, doubleHeightFontSize, fontScale, wordSize == 8);

            /*************** font width ***************/
            case 5:
            case 9:
                // Double width text is stretched to twice its width unless widthDisabled is set.
                fontScale = 2f;
                if (widthDisabled) {
                    fontScale = 1f;
                }
                return createTextPaint(color, doubleWidthFontSize, fontScale, wordSize == 9);

            default:
                if (singleSpace) {
                    // Single spacing uses a little under half the small size: 27 gives (27 - 1) /
                    // 2 = 13.
                    return createTextPaint(color,  ((smallFontSize-1)/2), 1f, false);
                } else {
                    if (defaultFontSize == 3) {
                        return createTextPaint(color, mediumFontSize, 1f, false);
                    } else if (defaultFontSize == 1) {
                        return createTextPaint(color, bigFontSize, 1f, false);
                    } else if (defaultFontSize == 2) {
                        return createTextPaint(color, smallFontSize, 1f, true);
                    } else {
                        return createTextPaint(color, smallFontSize, 1f, false);
                    }
                }
        }
    }

    /**
     * Builds a new paint on every call, so a caller can change its color or transfer mode without
     * affecting other items. The typeface is found by comparing textSize with the configured sizes
     * in order: the first equal size wins, and a size that matches none keeps the paint's default
     * typeface.
     */
    private TextPaint createTextPaint(int color, int textSize, float scaleX, boolean fakeBold) {
        TextPaint textPaint = new TextPaint(Paint.EMBEDDED_BITMAP_TEXT_FLAG);
        textPaint.setStrokeWidth(1f);
        textPaint.setTextSize((float) textSize);
        textPaint.setTextScaleX(scaleX);
        textPaint.setColor(color);

        // setTextLocale exists from API 17 on, so older devices keep the paint's own locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            textPaint.setTextLocale(Locale.getDefault());

        textPaint.setFakeBoldText(fakeBold);

        if (fontDefault != null) {
            // With the default sizes, small and double width are both 27, so double width paints
            // land here. A scale above 1 still picks the double width faces, while a disabled
            // stretch falls back to the plain or bold default face.
            if (smallFontSize == textSize || defaultFontSize == textSize) {
                if (scaleX > 1f) {
                    if (fakeBold) {
                        textPaint.setTypeface(fontDoubleWidthBold);
                    } else {
                        textPaint.setTypeface(fontDoubleWidth);
                    }
                } else {
                    if (fakeBold) {
                        textPaint.setTypeface(fontBold);
                    } else {
                        textPaint.setTypeface(fontDefault);
                    }
                }
            } else if (mediumFontSize == textSize) {
                if (fakeBold) {
                    textPaint.setTypeface(fontMediumBold);
                } else {
                    textPaint.setTypeface(fontMedium);
                }
            } else if (doubleHeightFontSize == textSize) {
                if (fakeBold) {
                    textPaint.setTypeface(fontDoubleHeightBold);
                } else {
                    textPaint.setTypeface(fontDoubleHeight);
                }
            } else if (doubleWidthFontSize == textSize) {
                if (fakeBold) {
                    textPaint.setTypeface(fontDoubleWidthBold);
                } else {
                    textPaint.setTypeface(fontDoubleWidth);
                }
            } else if (bigFontSize == textSize) {
                if (fakeBold) {
                    textPaint.setTypeface(fontBigBold);
                } else {
                    textPaint.setTypeface(fontBig);
                }
            }
        } else {
            // Without a default typeface, the per-size table is skipped entirely.
            textPaint.setTypeface(Typeface.SANS_SERIF);
        }
        return textPaint;
    }


    /**
     * Pixel sizes that selectPaint passes to TextPaint.setTextSize.
     */
    public void setFontSizes(int fontSizeSmall, int fontSizeMedium, int fontSizeBig, int fontSizeHeightDouble, int fontSizeWidthDouble) {
        smallFontSize = fontSizeSmall;
        mediumFontSize = fontSizeMedium;
        bigFontSize = fontSizeBig;
        doubleHeightFontSize = fontSizeHeightDouble;
        doubleWidthFontSize = fontSizeWidthDouble;
    }

    /**
     * Only the value 1 disables scaling; any other value turns it back on.
     */
    public void setDisableFlags(int disableHeight, int disableWidth) {
        heightDisabled = (disableHeight == 1);
        widthDisabled = (disableWidth == 1);
    }

    /**
     * render replaces values below 1 with PrintParams.DOTS_PER_LINE.
     */
    public void setWidth(int w) {
        this.width = w;
    }

    /**
     * render uses this as the bitmap height, or 8 when it is below 1.
     */
    public void setHeight(int h) {
        this.height = h;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * A non-null fontDefault switches on the typeface table in createTextPaint. The other faces
     * are applied as given, so a null entry leaves that size on the platform default typeface.
     */
    public void setTypefaces(
            Typeface fontDefault,
            Typeface fontBold,
            Typeface fontMedium,
            Typeface fontMediumBold,
            Typeface fontDoubleHeight,
            Typeface fontDoubleHeightBold,
            Typeface fontDoubleWidth,
            Typeface fontDoubleWidthBold,
            Typeface fontBig,
            Typeface fontBigBold) {
        this.fontDefault = fontDefault;
        this.fontBold = fontBold;
        this.fontMedium = fontMedium;
        this.fontMediumBold = fontMediumBold;
        this.fontDoubleHeight = fontDoubleHeight;
        this.fontDoubleHeightBold = fontDoubleHeightBold;
        this.fontDoubleWidth = fontDoubleWidth;
        this.fontDoubleWidthBold = fontDoubleWidthBold;
        this.fontBig = fontBig;
        this.fontBigBold = fontBigBold;
    }

    public void setDefaultFontSize(int defaultFontSize) {
        this.defaultFontSize = defaultFontSize;
    }

    /**
     * Draws the rows built by setPrintItems at the heights and x offsets set by
     * computeTotalHeight. Those positions are not set until that layout pass has run.
     */
    public Bitmap render(List<PrintItem> printInfo, boolean rtl) throws InterruptedException {
        if (width < 1) {
            width = PrintParams.DOTS_PER_LINE;
        }
        if (height < 1) {
            height = DEFAULT_HEIGHT;
        }

        final Bitmap bitmap = createBitmap(width, height);
        final Canvas canvas = createCanvas(bitmap);


        // Color 0 counts as unset, so black is used.
        if (color == 0) {
            color = Color.BLACK;
        }


        int i = 0;
        int linesCount = lines.size();
        for (i = 0; i < linesCount; i++) {
            LineLayout printLineInfo = lines.get(i);
            if (printLineInfo != null) {
                // Type 1 rows hold an image or barcode item, which is drawn from its bitmap
                // instead of as text.
                if (printLineInfo.getType() == 1) {
                    PrintItem item = printLineInfo.getFirstItem();
                    if (!(item == null)) {
                        Bitmap myBitmap = item.getBitmap();
                        if (!(myBitmap == null)) {
                            int w = myBitmap.getWidth();
                            int offsetX = 0;
                            // Example: width 384 and a 200 wide bitmap give offsetX 92 when
                            // centered or 184 when right aligned. A bitmap wider than the width is
                            // scaled down to it and drawn at x 0.
                            if (w > width) {
                                myBitmap = BitmapUtils.fitWidth(myBitmap, 0, width, false);
                            } else if (item.getAlign() == 2) {
                                offsetX = (width - w) / 2;
                            } else if (item.getAlign() == 3) {
                                offsetX = width - w;
                            }
                            // drawBitmapLine also advances the canvas, so the next row starts
                            // below the image.
                            drawBitmapLine(myBitmap, canvas, selectPaint(item.getWordSize(), item.isSingleSpace()), offsetX, 0, 0);
                        }
                    }
                } else {
                    PrintItem left = printLineInfo.getLeftItem();
                    int lineHeight = printLineInfo.getHeight();

                    // An inverse row is first filled black over its full height, and its slots are
                    // then drawn in white on top.
                    if (printLineInfo.hasInverseItem()) {
                        // the paint of the first present item fills the line background
                        PrintItem background = left;
                        if (background == null) {
                            background = printLineInfo.getMiddleItem();
                        }
                        if (background == null) {
                            background = printLineInfo.getRightItem();
                        }
                        if (background != null) {
                            TextPaint paint = selectPaint(background.getWordSize(), background.isSingleSpace());
                            paint.setColor(Color.BLACK);
                            paint.setAntiAlias(true);
                            // The canvas was filled with opaque white, so SRC_IN with black paint
                            // yields solid black across the row.
                            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                            canvas.drawRect(0, 0, canvas.getWidth(), lineHeight, paint);

                        }
                    }
                    if (left != null) {
                        drawLine(left, canvas, 0, printLineInfo.getLeftAlign(), printLineInfo.hasInverseItem());
                    }
                    PrintItem middle = printLineInfo.getMiddleItem();
                    if (middle != null) {
                        drawLine(middle, canvas, printLineInfo.getMiddleX(), printLineInfo.getMiddleAlign(), printLineInfo.hasInverseItem());
                    }
                    PrintItem right = printLineInfo.getRightItem();
                    if (right != null) {
                        drawLine(right, canvas, printLineInfo.getRightX(), printLineInfo.getRightAlign(), printLineInfo.hasInverseItem());
                    }

                    // Slots are drawn at the current origin; this shift moves the origin down to
                    // the next row.
                    canvas.translate(0, (float) lineHeight);
                }
            }
        }


        return bitmap;
    }

    /**
     * Recycles the held bitmap and clears the reference, so a second call does nothing.
     */
    public void recycle() {
        if (cachedBitmap != null) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
    }

    /**
     * Builds the rows for render. Each item is measured at the full width and its height stored
     * with setSpacing before addPrintItem places it, so every item carries a LineInfo or height
     * before layout runs.
     */
    public void setPrintItems(List<PrintItem> items, boolean rtl) {
        currentLine = null;
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {

                PrintItem itemInfo = items.get(i);
                // For non-text items this text is used as a file path further down.
                String path = itemInfo.getText();

                int wordSize = itemInfo.getWordSize();
                int height = 0;


                // Barcodes carry a ready bitmap, so only their printed height is needed. Example:
                // a 768 × 100 bitmap at width 384 scales to a height of 50.
                if (itemInfo.getBarcodeType() > 0) {
                    Bitmap bitmap = itemInfo.getBitmap();
                    if (!(bitmap == null)) {
                        // render scales a barcode wider than the width down to it.
                        height = bitmap.getWidth() > width
                                ? (int) Math.ceil(bitmap.getHeight() * (float) width / bitmap.getWidth())
                                : bitmap.getHeight();
                    }
                } else {

                    int align = itemInfo.getAlign();
                    if (itemInfo.getPrintType() == 0) {
                        // Carriage returns become line breaks so StaticLayout wraps there, and
                        // every occurrence of the character in the literal is removed before
                        // measuring.
                        String itemText = itemInfo.getText().replace("\r", "\n").replaceAll("\uf8ff", "");
                        if (rtl) {
                            BidiFormatter unicodeFormatter = BidiFormatter.getInstance();
                            // The RTL text is wrapped with bidi marks.
                            itemText = unicodeFormatter.unicodeWrap(itemText, TextDirectionHeuristics.RTL);
                        }
                        // The cleaned text is written back to the item, so later re-measuring and
                        // drawing use what was measured here.
                        itemInfo.setText(itemText);
                        TextPaint textPaint = selectPaint(wordSize, itemInfo.isSingleSpace());
                        // separator lines are trimmed or repeated to fill the full width
                        if (align == 1 && SeparatorUtil.isSeparatorLine(itemText)) {
                            itemInfo.setLine(true);
                            StringBuilder bld = new StringBuilder();
                            bld.append(itemText);
                            float itemSize = textPaint.measureText(itemText);
                            if (itemSize > width) {
                                // Too wide: characters are dropped from the end until the measured
                                // text fits.
                                while (itemSize > width) {
                                    bld.delete(bld.toString().length() - 1, bld.toString().length());
                                    itemSize = textPaint.measureText(bld.toString());
                                }
                                itemText = bld.toString();
                                itemInfo.setText(itemText);
                            } else if (itemSize < width) {
                                // Too narrow: the first character is appended until the text is
                                // wider than the width, then the last one is removed so it fits
                                // again. Example: if each dash measures 10 px at width 384, 39
                                // dashes measure 390, so 38 remain.
                                char c = itemText.charAt(0);
                                while (!(textPaint.measureText(bld.toString()) > ((float) width))) {
                                    bld.append(c);
                                }
                                bld.delete(bld.toString().length() - 1, bld.toString().length());
                                itemText = bld.toString();
                                itemInfo.setText(itemText);
                            }
                        }
                        // Measured at the full width. Target and width are equal here, so the
                        // narrowing retries in measureContent can apply.
                        LineInfo lineInfo = measureContent(itemText, textPaint, width, width);
                        height = lineInfo.getHeight();
                        itemInfo.setObject(lineInfo);
                    } else {

                        Bitmap itemBmp = null;

                        // Print types other than 0 treat the text as an image file path. When the
                        // path is empty or decoding fails, the bitmap already on the item is used.
                        if (!TextUtils.isEmpty(path)) {
                            itemBmp = BitmapFactory.decodeFile(path);
                        }
                        if (itemBmp == null) {
                            itemBmp = itemInfo.getBitmap();
                        } else {
                            // render draws the item's bitmap, so the decoded one is stored.
                            itemInfo.setBitmap(itemBmp);
                        }
                        if (!(itemBmp == null)) {
                            // A bitmap wider than the paper is scaled to the width and its height
                            // rounded up. Example: 500 × 200 at width 384 gives ratio 0.768, h
                            // 153.6 and a height of 154.
                            if (itemBmp.getWidth() > width) {
                                float ratio = ((float) width) / ((float) itemBmp.getWidth());
                                float h = ((float) itemBmp.getHeight()) * ratio;
                                if (h > ((float) ((int) h))) {
                                    height = ((int) h) + 1;
                                } else {
                                    height = (int) h;
                                }
                            } else {
                                height = itemBmp.getHeight();
                            }
                        }
                    }
                }
                // computeTotalHeight adds this stored height for type 1 rows.
                itemInfo.setSpacing(height);
                addPrintItem(itemInfo, rtl);
            }


            // Adds the row that was still open after the last item.
            if (currentLine != null) {
                lines.add(currentLine);
                currentLine = null;
            }
        }

    }

    /**
     * Wraps text at width and returns its height and line widths. minWidth is the width of the
     * last line and maxWidth the widest. When the widest line exceeds targetWidth, the text is
     * measured again 2 px narrower, down to 36 px below targetWidth.
     */
    public LineInfo measureContent(String text, TextPaint txtPaint, int targetWidth, int width) {
        StaticLayout layout = new StaticLayout(text, txtPaint, width, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);


        // The width of the last line is kept as minWidth.
        float minWidth = layout.getLineWidth(layout.getLineCount() - 1);
        float maxWidth = layout.getLineWidth(0);
        if (layout.getLineCount() > 1) {
            // Keeps the largest line width seen so far; equal or smaller widths leave maxWidth
            // unchanged.
            for (int i = 1; i < layout.getLineCount(); i++) {
                float curWidth = layout.getLineWidth(i);
                if (!(curWidth > maxWidth)) {
                    curWidth = maxWidth;
                }
                maxWidth = curWidth;
            }
        }

        // Example: targetWidth 384 tries widths 384, 382 and so on down to 348, which is at most
        // 19 layouts. At 348 the gap reaches 36, and that layout is returned even if it is still
        // too wide.
        if (maxWidth > (float) targetWidth && targetWidth - width < 36) {
            return measureContent(text, txtPaint, targetWidth, width - 2);
        }
        return new LineInfo(layout.getHeight(), minWidth, maxWidth, 1, layout.getLineCount());
    }

    /**
     * Re-measures an item at the given width and replaces its LineInfo, so callers must read the
     * item's width again afterwards. The same narrowing retries apply.
     */
    public int measureItemHeight(PrintItem item, int width) {
        TextPaint txtPaint = selectPaint(item.getWordSize(), item.isSingleSpace());
        LineInfo lineInfo = measureContent(item.getText(), txtPaint, width, width);
        item.setObject(lineInfo);
        return lineInfo.getHeight();
    }

    /**
     * Runs the layout pass over all rows and sums their heights; render relies on the x offsets
     * and heights set here. A row with a right item goes through placeRightItem. Otherwise a row
     * with a left item goes through layoutLeftAndMiddle, and a lone middle is centered. Type 1
     * rows add the height that setPrintItems stored.
     */
    public int computeTotalHeight(List<PrintItem> items) {
        int totalHeight = 0;
        int i = 0;
        int linesCount = lines.size();
        for (i = 0; i < linesCount; i++) {
            LineLayout printLineInfo = lines.get(i);
            if (printLineInfo != null) {
                if (printLineInfo.getType() == 1) {
                    PrintItem item = printLineInfo.getFirstItem();
                    if (item != null) {
                        totalHeight += item.getSpacing();
                    }
                } else {
                    PrintItem right = printLineInfo.getRightItem();
                    if (right != null) {
                        totalHeight += placeRightItem(printLineInfo, right);
                    } else {
                        PrintItem left = printLineInfo.getLeftItem();
                        if (left != null) {
                            totalHeight += layoutLeftAndMiddle(printLineInfo, left, printLineInfo.getMiddleItem());
                        } else {
                            PrintItem middle = printLineInfo.getMiddleItem();
                            if (middle != null) {
                                // A lone middle is centered both by its x offset and by the layout
                                // alignment that drawLine later uses.
                                printLineInfo.setMiddleAlign(Layout.Alignment.ALIGN_CENTER);

                                totalHeight += layoutCentered(printLineInfo, middle);
                            }
                        }
                    }
                }
            }
        }
        return totalHeight;
    }

    public Bitmap createBitmap(int width, int height) {
        // ARGB_8888 keeps full color and alpha for the drawn receipt.
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    public Canvas createCanvas(Bitmap bitmap) {
        final Canvas canvas = new Canvas(bitmap);

        // The white base keeps unprinted areas blank and lets inverse rows use SRC_IN.
        canvas.drawColor(Color.WHITE);

        return canvas;
    }

}
