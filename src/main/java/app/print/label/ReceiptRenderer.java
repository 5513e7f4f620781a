/*
 * Renders a list of print items (text, separator lines, images and barcodes) into one white ARGB
 * bitmap that is as wide as the paper. calculateHeights runs first: it cleans each item's text,
 * marks separators, measures each item and stores its spacing and a LineInfo on it.
 * calculateTotalHeight replays the row-sharing rules on those stored values to get a total height,
 * which a caller can pass to setPaperHeight. renderBitmap then walks the same list, builds a paint
 * from the item's font size and hands each text item to the left, centered or right drawer. The
 * drawers share one Canvas whose accumulated translation carries the drawing position forward,
 * along with the shared fields layout and inverseDrawn. Each drawer returns a LineInfo whose start
 * x, height, width, align and line count decide where the next item goes.
 */
package app.print.label;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.os.Build;
import android.text.BidiFormatter;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.text.TextUtils;

import java.util.List;
import java.util.Locale;

public class ReceiptRenderer {
    /**
     * Fallback bitmap height, used by renderBitmap when paperHeight is below 1.
     */
    private static final int DEFAULT_HEIGHT = 8;
    /**
     * Bitmap width in pixels. Every fit, centering and wrapping test compares against it, and
     * renderBitmap replaces values below 1 with PrintParams.DOTS_PER_LINE.
     */
    private int paperWidth = PrintParams.DOTS_PER_LINE;
    private int paperHeight = 0;
    private int textColor = Color.BLACK;
    /**
     * Mode code read by the default branch of paintForFontSize (3 gives medium, 1 big, 2 bold
     * small, anything else small). createPaint also compares it with pixel text sizes when
     * choosing a typeface.
     */
    private int defaultFontSize = 0;
    /**
     * Text sizes in pixels, passed to TextPaint.setTextSize. createPaint matches a paint's size
     * against these values to pick a typeface, so two equal sizes resolve to whichever is tested
     * first there.
     */
    private int smallFontSize = 27;
    private int mediumFontSize = 35;
    private int bigFontSize = 40;
    private int doubleHeightFontSize = 50;
    private int doubleWidthFontSize = 27;
    /**
     * When true, the double-height and double-width paints keep a horizontal scale of 1 instead of
     * 0.4 or 2.
     */
    private boolean heightScaleDisabled = false;
    private boolean widthScaleDisabled = false;

    /**
     * Optional typefaces. While fontDefault is null, every paint uses Typeface.SANS_SERIF and the
     * other nine are ignored.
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
     * Released by recycle. Nothing shown here assigns it.
     */
    private Bitmap cachedBitmap = null;
    /**
     * Last StaticLayout built by a drawer. Each drawer replaces it before drawing, so its value
     * only matters inside a single call.
     */
    private StaticLayout layout;
    /**
     * True once the black background for an inverse item has been painted on the current row, so a
     * second inverse item on that row is not painted over it. A drawer that starts a new row, a
     * newline item and a bitmap all reset it.
     */
    private boolean inverseDrawn;

    /**
     * Moves the origin down by spaceHeight (the height of the row above), draws the bitmap, then
     * moves down by the bitmap's height. The origin ends just below the image, which is why
     * renderBitmap resets preHeight to 0 afterwards.
     */
    private void drawBitmapLine(Bitmap bitmap, Canvas canvas, TextPaint paint, int x, int y, int spaceHeight) {
        canvas.translate(0, spaceHeight);
        canvas.drawBitmap(bitmap, x, y, paint);
        canvas.translate(0, bitmap.getHeight());
    }

    /**
     * Draws a centered item and decides from the previous item (preAlignMode, preWidth, preLine,
     * preHeight) whether it shares that item's row, goes onto the last line of a multi-line item,
     * or starts a new row. x is the horizontal offset the previous drawer left on the canvas. The
     * returned LineInfo carries start x, row height, last line width, align 2 and line count.
     */
    private LineInfo drawCenteredLine(String stringText, Canvas canvas, TextPaint paint,
                                      float x, int preHeight, int preAlignMode,
                                      float preWidth, int preLine, boolean isNewLine, boolean isInverse) {
        // The layout spans the whole canvas width, so ALIGN_CENTER alone centers the text and no
        // horizontal offset of its own is needed.
        layout = new StaticLayout(stringText, paint, canvas.getWidth(), Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
        int currentLine;
        float currentWidth = paint.measureText(stringText);
        int currentHeight = layout.getHeight();
        currentLine = layout.getLineCount();
        boolean needRestore = true;
        int targetHeight;
        canvas.save();
        // A new position is needed when a previous left item reaches into the left margin of this
        // centered text, when the previous item wrapped, when it was centered or right, or on a
        // newline. Example: paper 384, this text 200 wide, so its margin is 92. A left item 100
        // wide forces the new position, while one 80 wide shares the row.
        if ((preAlignMode == 1 && preWidth >= ((float) paperWidth - currentWidth) / 2.0f) || preLine > 1 || preAlignMode >= 2 || isNewLine) {
            needRestore = false;
            // preWidth a multiple of the paper width, including 0, means the previous text ended
            // exactly at the right edge, so a full new row is used.
            if (preLine <= 1 || preAlignMode >= 2 || isNewLine || preWidth % ((float) this.paperWidth) == 0.0f) {
                targetHeight = currentHeight;
                canvas.translate(-x, preHeight);
                this.inverseDrawn = false;
            } else if (preWidth >= ((float) paperWidth - currentWidth) / 2.0f) {
                targetHeight = currentHeight;
                canvas.translate(-x, preHeight);
                this.inverseDrawn = false;
            } else {
                // Otherwise the item sits beside the last line of the previous wrapped item. The
                // row height is split evenly per line: preHeight 90 over 3 lines gives a 30 high
                // line, reached by moving down 60.
                targetHeight = preHeight / preLine;
                preHeight = (preLine - 1) * preHeight / preLine;
                canvas.translate(-x, preHeight);
            }
            if (targetHeight > currentHeight) {
                currentHeight = targetHeight;
            }
        } else {
            canvas.translate(-x, 0.0f);
        }
        // The rectangle uses the text paint with SRC_IN. Because createCanvas filled the canvas
        // opaque white, SRC_IN paints the source unchanged. The xfermode stays on the paint, and
        // the color is set back to white for the text drawn next.
        if (isInverse && !this.inverseDrawn) {
            paint.setColor(Color.BLACK);
            paint.setAntiAlias(true);
            paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
            canvas.drawRect(0.0f, 0.0f, (float) canvas.getWidth(), (float) currentHeight, paint);
            paint.setColor(Color.WHITE);
            this.inverseDrawn = true;
        }
        layout.draw(canvas);
        float startX = 0.0f;
        // On a shared row the translation is undone, so the canvas keeps the previous item's
        // offset x. The row height becomes the larger of the two items' heights.
        if (needRestore) {
            // Drawn on the same row as the previous item
            canvas.restore();
            if (currentHeight < preHeight) {
                currentHeight = preHeight;
            }
            startX = x;
        }
        // The width of the last line is returned as preWidth, so the next item tests against where
        // this text ends.
        currentWidth = layout.getLineWidth(currentLine - 1);
        return new LineInfo(startX, currentHeight, currentWidth, 2, currentLine);
    }

    /**
     * Draws a left item. It always moves down by preHeight, so it never shares the previous item's
     * row, and the preAlignMode, preWidth and preLine arguments are not read. For isArabic, a
     * single-line item or separator is pushed to the right edge instead. The returned start x is
     * the horizontal offset left on the canvas, which the next drawer undoes.
     */
    private LineInfo drawAlignedLine(String stringText, Canvas canvas, TextPaint paint,
                                     float x, int preHeight, int preAlignMode,
                                     float preWidth, int preLine,
                                     boolean isSeparator, boolean isArabic, boolean isInverse) {
        float currentWidth = paint.measureText(stringText);
        // Undoes the horizontal offset left by the previous item; an Arabic offset is added below.
        float translateX = 0.0f - x;
        float saveX = 0.0f;

        // Text narrower than the paper gets a layout exactly as wide as the text, rounded up.
        // Wider text wraps at the canvas width.
        if (currentWidth >= ((float) this.paperWidth)) {
            this.layout = new StaticLayout(stringText, paint, canvas.getWidth(), Alignment.ALIGN_NORMAL, 1f, 0.0f, false);
        } else {
            this.layout = new StaticLayout(stringText, paint, (int) Math.ceil(currentWidth), Alignment.ALIGN_NORMAL, 1f, 0.0f, false);
        }
        int currentLine = this.layout.getLineCount();
        int currentHeight = this.layout.getHeight();
        canvas.save();
        // The canvas has not been translated yet, so the band is drawn at preHeight, where this
        // item will start.
        if (isInverse) {
            paint.setColor(Color.BLACK);
            paint.setAntiAlias(true);
            paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
            canvas.drawRect(0.0f, (float) preHeight, (float) canvas.getWidth(), (float) (preHeight + currentHeight), paint);
            paint.setColor(Color.WHITE);
            this.inverseDrawn = true;
        }
        if (isSeparator) {
            // Stretch or trim the separator line to the paper width
            char[] chars = stringText.toCharArray();
            StringBuilder builder = new StringBuilder(stringText);
            int textLength;
            // stringText must be non-empty here because chars[0] is read. A one-line separator is
            // repeated until it first exceeds the paper, then one character is dropped. Example:
            // paper 384 with 12 pixel dashes stops at 33 (396), then keeps 32 (384).
            if (currentLine == 1) {
                do {
                    builder.append(chars[0]);
                    textLength = builder.toString().length();
                    currentWidth = paint.measureText(builder.toString());
                } while (currentWidth <= ((float) this.paperWidth));
                builder.delete(textLength - 1, textLength);
                currentWidth = paint.measureText(builder.toString());
            } else {
                // A wrapped separator loses characters from its end until it is strictly narrower
                // than the paper.
                do {
                    textLength = builder.toString().length();
                    builder.delete(textLength - 1, textLength);
                    currentWidth = paint.measureText(builder.toString());
                } while (currentWidth >= ((float) this.paperWidth));
            }
            stringText = builder.toString();
            this.layout = new StaticLayout(stringText, paint, canvas.getWidth(), Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
            // An Arabic separator is aligned to the right edge using its trimmed width.
            if (isArabic) {
                saveX = ((float) this.paperWidth) - currentWidth;
                translateX = saveX - x;
            }
        } else if (isArabic) {
            // A single Arabic line starts at paperWidth minus its width. A wrapped one fills the
            // paper from x 0.
            if (currentLine == 1) {
                saveX = ((float) this.paperWidth) - currentWidth;
                translateX = saveX - x;
            } else {
                saveX = 0.0f;
                translateX = 0.0f - x;
            }
        }
        // Horizontal offset and vertical step are applied together, and the canvas is not
        // restored, so the next drawer starts from this origin.
        canvas.translate(translateX, (float) preHeight);
        this.layout.draw(canvas);
        // currentLine still comes from the layout built before any separator rebuild.
        currentWidth = this.layout.getLineWidth(currentLine - 1);
        return new LineInfo(saveX, currentHeight, currentWidth, 1, currentLine);
    }

    /**
     * Draws a right item. It uses the same three outcomes as drawCenteredLine: share the previous
     * row, sit beside the last line of a wrapped item, or start a new row. The width fit is tested
     * against a previous left or centered item. x is the previous horizontal offset, and the
     * result carries align 3.
     */
    private LineInfo drawRightLine(String stringText, Canvas canvas, TextPaint paint,
                                   float x, int preHeight, int preAlignMode,
                                   float preWidth, int preLine, boolean isRTL, boolean isNewLine, boolean isInverse) {
        int currentLine;
        float layoutWidth;
        float currentWidth = paint.measureText(stringText);
        boolean needRestore = true;
        // The layout is capped at the paper width. Narrower text gets a layout exactly its own
        // width, rounded up.
        if (currentWidth >= ((float) this.paperWidth)) {
            this.layout = new StaticLayout(stringText, paint, this.paperWidth, Alignment.ALIGN_OPPOSITE, 1.0f, 0.0f, false);
        } else {
            this.layout = new StaticLayout(stringText, paint, (int) Math.ceil(currentWidth), Alignment.ALIGN_OPPOSITE, 1.0f, 0.0f, false);
        }
        int currentHeight = this.layout.getHeight();
        currentLine = this.layout.getLineCount();
        float translateX;
        float saveX;
        // For RTL the layout is rebuilt with ALIGN_NORMAL at the same width and placed at x 0 with
        // no right-edge offset.
        if (isRTL) {
            if (currentWidth < ((float) paperWidth)) {
                layoutWidth = currentWidth;
            } else {
                layoutWidth = (float) paperWidth;
            }
            this.layout = new StaticLayout(stringText, paint, (int) Math.ceil(layoutWidth), Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
            translateX = -x;
            saveX = 0.0f;
        } else if (currentLine == 1) {
            saveX = ((float) paperWidth) - currentWidth;
            translateX = saveX - x;
        } else {
            // Wrapped text fills the paper width and ALIGN_OPPOSITE aligns each line, so no offset
            // is needed.
            translateX = -x;
            saveX = 0.0f;
        }
        canvas.save();
        // A new position is needed when the item would overlap a previous left item, when the
        // previous item wrapped, when it does not fit in the right margin of a previous centered
        // item ((paper − preWidth) / 2), when the previous item was right, or on a newline.
        if ((preAlignMode == 1 && preWidth + currentWidth >= ((float) this.paperWidth)) || preLine > 1 || (preAlignMode == 2 && ((float) (this.paperWidth) - preWidth) / 2.0f <= currentWidth) || preAlignMode == 3 || isNewLine) {
            needRestore = false;
            int targetHeight = 0;
            // A full new row, as in drawCenteredLine. preWidth a multiple of the paper (including
            // 0) means the previous line filled the width.
            if (preLine <= 1 || preAlignMode >= 3 || isNewLine || preWidth % ((float) this.paperWidth) == 0.0f) {
                canvas.translate(translateX, (float) preHeight);
                this.inverseDrawn = false;
            } else if (preAlignMode == 1 && preWidth + currentWidth >= ((float) this.paperWidth)) {
                canvas.translate(translateX, (float) preHeight);
                this.inverseDrawn = false;
            } else if (preAlignMode != 2 || ((float) (this.paperWidth) - preWidth) / 2.0f > currentWidth) {
                targetHeight = preHeight / preLine;
                preHeight = (preLine - 1) * preHeight / preLine;
                canvas.translate(translateX, (float) preHeight);
            } else {
                canvas.translate(translateX, (float) preHeight);
                this.inverseDrawn = false;
            }
            // The layout is not rebuilt in this block, so these reread the same height and line
            // count before the split height is applied.
            currentHeight = this.layout.getHeight();
            currentLine = this.layout.getLineCount();
            if (targetHeight > currentHeight) {
                currentHeight = targetHeight;
            }
        } else {
            canvas.translate(translateX, 0.0f);
        }
        // Same inverse band as drawCenteredLine. It is skipped when this row already has one.
        if (isInverse && !this.inverseDrawn) {
            paint.setColor(Color.BLACK);
            paint.setAntiAlias(true);
            paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
            canvas.drawRect(0.0f, 0.0f, (float) canvas.getWidth(), (float) currentHeight, paint);
            paint.setColor(Color.WHITE);
            this.inverseDrawn = true;
        }
        layout.draw(canvas);
        // On a shared row the canvas keeps the previous offset x, so x is returned as start x, and
        // the row height is the larger of the two items.
        if (needRestore) {
            canvas.restore();
            if (currentHeight < preHeight) {
                saveX = x;
            } else {
                saveX = x;
                preHeight = currentHeight;
            }
        } else {
            preHeight = currentHeight;
        }
        // The last line's width becomes the next item's preWidth.
        currentWidth = this.layout.getLineWidth(currentLine - 1);
        return new LineInfo(saveX, preHeight, currentWidth, 3, currentLine);
    }

    /**
     * Sizes 6 to 9 set bold and fall through to 2 to 5 (medium, big, double height, double width).
     * Size 0, and any other size while defaultFontSize is 2, reach the last line and get the small
     * size in bold. For a single space the small size is halved and rounded down: 27 gives 13.
     */
    private TextPaint paintForFontSize(int wordSize, boolean singleSpace) {
        boolean isBold = false;
        switch (wordSize) {
            case 0:
                break;
            case 6:
                isBold = true;
            case 2:
                return createPaint(this.textColor, this.mediumFontSize, 1.0f, isBold);
            case 7:
                isBold = true;
            case 3:
                return createPaint(this.textColor, this.bigFontSize, 1.0f, isBold);
            case 8:
                isBold = true;
            case 4: {
                // 0.4 narrows the glyphs of the large double-height size, so the text is tall
                // rather than large.
                float scaleX = 0.4f;
                if (this.heightScaleDisabled) {
                    scaleX = 1.0f;
                }
                return createPaint(this.textColor, this.doubleHeightFontSize, scaleX, isBold);
            }
            case 9:
                isBold = true;
            case 5: {
                // 2 doubles the glyph width at the double-width size.
                float scaleX = 2.0f;
                if (this.widthScaleDisabled) {
                    scaleX = 1.0f;
                }
                return createPaint(this.textColor, this.doubleWidthFontSize, scaleX, isBold);
            }
            default:
                // A single space is checked before defaultFontSize, but only sizes outside 0 and 2
                // to 9 reach it.
                if (singleSpace) {
                    return createPaint(this.textColor, (this.smallFontSize - 1) / 2, 1.0f, false);
                }
                if (this.defaultFontSize == 3) {
                    return createPaint(this.textColor, this.mediumFontSize, 1.0f, false);
                }
                if (this.defaultFontSize == 1) {
                    return createPaint(this.textColor, this.bigFontSize, 1.0f, false);
                }
                if (this.defaultFontSize == 2) {
                    break;
                }
                return createPaint(this.textColor, this.smallFontSize, 1.0f, false);
        }
        return createPaint(this.textColor, this.smallFontSize, 1.0f, true);
    }

    /**
     * Builds a paint and, when fontDefault is set, chooses a typeface by matching textSize against
     * the configured sizes. Defaults give these examples. Size 27 at scale 1 uses fontDefault or
     * fontBold. Size 27 at scale 2, from double width, uses the double-width pair. The
     * single-space size 13 matches nothing and keeps the paint's default typeface.
     */
    private TextPaint createPaint(int textColor, int textSize, float textScaleX, boolean isBold) {
        TextPaint paint = new TextPaint(Paint.EMBEDDED_BITMAP_TEXT_FLAG);
        paint.setStrokeWidth(1.0F);
        paint.setTextSize((float) textSize);
        paint.setTextScaleX(textScaleX);
        paint.setColor(textColor);
        // setTextLocale exists only from API 17, so older systems keep the paint's default locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            paint.setTextLocale(Locale.getDefault());
        }
        paint.setFakeBoldText(isBold);
        if (this.fontDefault != null) {
            // A small or default size without horizontal stretching uses the base pair.
            if ((this.smallFontSize == textSize || this.defaultFontSize == textSize) && textScaleX <= 1) {
                if (isBold) {
                    paint.setTypeface(this.fontBold);
                } else {
                    paint.setTypeface(this.fontDefault);
                }
            } else if (this.smallFontSize != textSize && this.defaultFontSize != textSize) {
                if (this.mediumFontSize == textSize) {
                    if (isBold) {
                        paint.setTypeface(this.fontMediumBold);
                    } else {
                        paint.setTypeface(this.fontMedium);
                    }
                } else if (this.doubleHeightFontSize == textSize) {
                    if (isBold) {
                        paint.setTypeface(this.fontDoubleHeightBold);
                    } else {
                        paint.setTypeface(this.fontDoubleHeight);
                    }
                } else if (this.doubleWidthFontSize == textSize) {
                    if (isBold) {
                        paint.setTypeface(this.fontDoubleWidthBold);
                    } else {
                        paint.setTypeface(this.fontDoubleWidth);
                    }
                } else if (this.bigFontSize == textSize) {
                    if (isBold) {
                        paint.setTypeface(this.fontBigBold);
                    } else {
                        paint.setTypeface(this.fontBig);
                    }
                }
            } else if (isBold) {
                paint.setTypeface(this.fontDoubleWidthBold);
            } else {
                paint.setTypeface(this.fontDoubleWidth);
            }
        } else {
            paint.setTypeface(Typeface.SANS_SERIF);
        }
        return paint;
    }

    public void setFontSizes(int smallSize, int mediumSize, int bigSize, int doubleHeightSize, int doubleWidthSize) {
        this.smallFontSize = smallSize;
        this.mediumFontSize = mediumSize;
        this.bigFontSize = bigSize;
        this.doubleHeightFontSize = doubleHeightSize;
        this.doubleWidthFontSize = doubleWidthSize;
    }

    /**
     * Only the value 1 disables a scale; any other value enables it.
     */
    public void setScaleDisabled(int isDisableHeight, int isDisableWidth) {
        this.heightScaleDisabled = isDisableHeight == 1;
        this.widthScaleDisabled = isDisableWidth == 1;
    }

    /**
     * Values below 1 are replaced with PrintParams.DOTS_PER_LINE when rendering.
     */
    public void setPaperWidth(int bitmapWidth) {
        paperWidth = bitmapWidth;
    }

    /**
     * The bitmap is created at this height. Content drawn below it lies outside the bitmap. Values
     * below 1 become DEFAULT_HEIGHT.
     */
    public void setPaperHeight(int bitmapHeight) {
        paperHeight = bitmapHeight;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTypefaces(Typeface fontDefault, Typeface fontBold, Typeface fontMedium, Typeface fontMediumBold,
                             Typeface fontDoubleHeight, Typeface fontDoubleHeightBold, Typeface fontDoubleWidth,
                             Typeface fontDoubleWidthBold, Typeface fontBig, Typeface fontBigBold) {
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
     * Draws every item top to bottom into a new bitmap. It expects calculateHeights to have run on
     * the same list, because that pass cleans and wraps the text and sets isLine for separators.
     * Text items with printType other than 0 and 1 and no barcode are skipped. The pre* locals
     * carry the previous item's LineInfo into the next drawer call.
     */
    public Bitmap renderBitmap(List<PrintItem> printInfoList, boolean isArabic) throws InterruptedException {
        // 创建 Bitmap
        if (this.paperWidth < 1) {
            this.paperWidth = PrintParams.DOTS_PER_LINE;
        }
        if (this.paperHeight < 1) {
            this.paperHeight = DEFAULT_HEIGHT;
        }
        Bitmap bitmap = createBitmap(this.paperWidth, this.paperHeight);
        Canvas canvas = createCanvas(bitmap);
        // A color of 0 is fully transparent, so it is replaced before any paint is built.
        if (this.textColor == 0) {
            this.textColor = Color.BLACK;
        }

        int preHeight = 0;
        float preWidth = 0.0f;
        int preAlignMode = 1;
        int preLine = 1;
        float saveX = 0.0f;
        this.inverseDrawn = false;
        for (int i = 0; i < printInfoList.size(); i++) {
            PrintItem item = printInfoList.get(i);
            TextPaint paint = paintForFontSize(item.getWordSize(), item.isSingleSpace());
            // Barcodes and printType 1 go to the bitmap branch. Only printType 0 is drawn as text.
            if (item.getBarcodeType() <= 0 && item.getPrintType() != 1) {
                if (item.getPrintType() == 0) {
                    String textItem = item.getText();
                    if (item.isNewLine()) {
                        this.inverseDrawn = false;
                    }
                    boolean isLine = item.isLine();
                    // White text for inverse items; the drawer paints the black band behind it.
                    if (item.isInverse()) {
                        paint.setColor(Color.WHITE);
                    }
                    LineInfo lineInfo;
                    // The first item receives the same values the pre* locals start with.
                    if (i == 0) {
                        if (item.getAlign() == 2) {
                            lineInfo = drawCenteredLine(textItem, canvas, paint, saveX, 0, 1, 0.0f, 1, item.isNewLine(), item.isInverse());
                        } else if (item.getAlign() == 1) {
                            lineInfo = drawAlignedLine(textItem, canvas, paint, saveX, 0, 1, 0.0f, 1, isLine, isArabic, item.isInverse());
                        } else {
                            lineInfo = drawRightLine(textItem, canvas, paint, saveX, 0, 1, 0.0f, 1, isArabic, item.isNewLine(), item.isInverse());
                        }
                    } else if (item.getAlign() == 2) {
                        lineInfo = drawCenteredLine(textItem, canvas, paint, saveX, preHeight, preAlignMode, preWidth, preLine, item.isNewLine(), item.isInverse());
                    } else if (item.getAlign() == 1) {
                        lineInfo = drawAlignedLine(textItem, canvas, paint, saveX, preHeight, preAlignMode, preWidth, preLine, isLine, isArabic, item.isInverse());
                    } else {
                        lineInfo = drawRightLine(textItem, canvas, paint, saveX, preHeight, preAlignMode, preWidth, preLine, isArabic, item.isNewLine(), item.isInverse());
                    }
                    // The returned LineInfo becomes the previous-item state for the next text
                    // item.
                    preHeight = lineInfo.getHeight();
                    preWidth = lineInfo.getPreWidth();
                    preAlignMode = lineInfo.getAlign();
                    preLine = lineInfo.getLine();
                    saveX = lineInfo.getStartX();
                }
            } else {
                Bitmap printBitmap = item.getBitmap();
                if (printBitmap != null) {
                    int bitmapX = 0;
                    int bitmapWidth = printBitmap.getWidth();
                    // A bitmap that fits is placed by align (2 center, 3 right, otherwise left). A
                    // wider one is scaled to the paper width and drawn at x 0.
                    if (bitmapWidth <= this.paperWidth) {
                        int align = item.getAlign();
                        if (align == 2) {
                            bitmapX = (this.paperWidth - bitmapWidth) / 2;
                        } else if (align == 3) {
                            bitmapX = this.paperWidth - bitmapWidth;
                        }
                    } else {
                        printBitmap = BitmapUtils.fitWidth(printBitmap, 0, this.paperWidth, false);
                    }
                    // saveX is the offset a right item left on the canvas: undone, as text does.
                    drawBitmapLine(printBitmap, canvas, paint, bitmapX - (int) saveX, 0, preHeight);
                    // drawBitmapLine already moved the origin below the image, so the next item
                    // steps down by 0. inverseDrawn is reset because a new row follows.
                    preHeight = 0;
                    this.inverseDrawn = false;
                }
            }
        }
        return bitmap;
    }

    /**
     * Calling it again is harmless because the field is cleared after recycling.
     */
    public void recycle() {
        if (this.cachedBitmap != null) {
            this.cachedBitmap.recycle();
            this.cachedBitmap = null;
        }
    }

    /**
     * First pass: stores on each item its spacing (height in pixels) and, for text, a LineInfo for
     * calculateTotalHeight. Items that yield no bitmap get spacing 0. A null list does nothing.
     */
    public void calculateHeights(List<PrintItem> printInfoList, boolean isArabic) {
        if (printInfoList != null) {
            for (int i = 0; i < printInfoList.size(); i++) {
                PrintItem item = printInfoList.get(i);
                String textItem = item.getText();
                int wordSize = item.getWordSize();
                int maxSpacing = 0;
                if (item.getBarcodeType() > 0) {
                    Bitmap printBitmap = item.getBitmap();
                    if (printBitmap != null) {
                        // renderBitmap scales a barcode wider than the paper down to its width.
                        maxSpacing = printBitmap.getWidth() > this.paperWidth
                                ? (int) Math.ceil(printBitmap.getHeight() * (float) this.paperWidth / printBitmap.getWidth())
                                : printBitmap.getHeight();
                    }
                } else {
                    int alignmentMode = item.getAlign();
                    if (item.getPrintType() == 0) {
                        // Carriage returns become line breaks and the private-use character U+F8FF
                        // is removed before measuring.
                        textItem = item.getText().replace("\r", "\n").replaceAll("\uf8ff", "");
                        if (isArabic) {
                            textItem = BidiFormatter.getInstance().unicodeWrap(textItem, TextDirectionHeuristics.RTL);
                        }
                        // The cleaned, and for Arabic RTL-wrapped, text is written back so the
                        // drawn string matches the measured one.
                        item.setText(textItem);
                        TextPaint paint = paintForFontSize(wordSize, item.isSingleSpace());
                        float currentWidth;
                        if (alignmentMode == 1) {
                            // Separator detection applies only to left items. renderBitmap passes
                            // isLine only to drawAlignedLine.
                            boolean isLine = SeparatorUtil.isSeparatorLine(textItem);
                            if (isLine) {
                                item.setLine(isLine);
                                StringBuilder builder = new StringBuilder();
                                builder.append(textItem);
                                currentWidth = paint.measureText(textItem);
                                int textLength;
                                // A separator wider than the paper loses characters from its end
                                // until it fits, and the trimmed text is written back.
                                if (currentWidth > ((float) this.paperWidth)) {
                                    while (currentWidth > ((float) this.paperWidth)) {
                                        textLength = builder.toString().length();
                                        builder.delete(textLength - 1, textLength);
                                        currentWidth = paint.measureText(builder.toString());
                                    }
                                    textItem = builder.toString();
                                    item.setText(textItem);
                                } else if (currentWidth < ((float) this.paperWidth)) {
                                    char currentChar = textItem.charAt(0);
                                    do {
                                        builder.append(currentChar);
                                        textLength = builder.toString().length();
                                    } while (paint.measureText(builder.toString()) <= ((float) this.paperWidth));
                                    builder.delete(textLength - 1, textLength);
                                }
                            }
                        }
                        // The height measured here becomes the item's spacing. The LineInfo is
                        // what calculateTotalHeight later casts back from getObject.
                        LineInfo lineInfo = measureLayout(textItem, paint, alignmentMode);
                        maxSpacing = lineInfo.getHeight();
                        item.setObject(lineInfo);
                    } else {
                        // The text may hold an image file path
                        Bitmap printBitmap = null;
                        // For image items the text, when present, is treated as a file path. If
                        // decoding yields null, the bitmap already on the item is used.
                        if (!TextUtils.isEmpty(textItem)) {
                            printBitmap = BitmapFactory.decodeFile(textItem);
                        }
                        if (printBitmap == null) {
                            printBitmap = item.getBitmap();
                        } else {
                            // renderBitmap draws the item's bitmap, so the decoded one is stored.
                            item.setBitmap(printBitmap);
                        }
                        if (printBitmap != null) {
                            int spacing;
                            // A wider image is scaled to the paper width. Rounding plus the step
                            // up below gives the ceiling. Example: 77.3 rounds to 77, which is
                            // less, so 78.
                            if (printBitmap.getWidth() > this.paperWidth) {
                                float fitScale = ((float) this.paperWidth) / ((float) printBitmap.getWidth());
                                float scaledHeight = ((float) printBitmap.getHeight()) * fitScale;
                                spacing = Math.round(scaledHeight);
                                if (scaledHeight > spacing) {
                                    spacing++;
                                }
                            } else {
                                spacing = printBitmap.getHeight();
                            }
                            maxSpacing = spacing;
                        }
                    }
                }
                item.setSpacing(maxSpacing);
            }
        }
    }

    public LineInfo measureLayout(String textItem, TextPaint paint, int alignmentMode) {
        // Always laid out left-aligned at the full paper width, whatever the alignment, so the
        // height matches wrapping at paper width.
        StaticLayout layout = new StaticLayout(textItem, paint, paperWidth, Alignment.ALIGN_NORMAL, 1, 0, false);
        int textHeight = layout.getHeight();
        int lineCount = layout.getLineCount();
        float lineWidth = layout.getLineWidth(lineCount - 1);
        float textWidth = paint.measureText(textItem);
        return new LineInfo(textHeight, lineWidth, textWidth, 1, lineCount);
    }

    /**
     * Replays the row-sharing rules of drawCenteredLine and drawRightLine on stored spacings.
     * rowHeight holds the height of the open row: it is added when a new row begins and once
     * more at the end. Example: left items 30 and 40 high add 30 in the loop and return 70.
     */
    public int calculateTotalHeight(List<PrintItem> printInfoList) {

        int totalHeight = 0;
        int rowHeight = 0;
        float preWidth = 0;
        int preAlign = 0;
        int preLine = 1;
        int row = 0;
        while (row < printInfoList.size()) {
            PrintItem item = printInfoList.get(row);
            int align = item.getAlign();
            int line;
            float width;
            if (item.getBarcodeType() <= 0 && item.getPrintType() == 0) {
                boolean newLine = item.isNewLine();
                // A left item always starts a new row: the open row's height is added and this
                // item's spacing becomes the open row.
                if (align != 2) {
                    if (align != 3) {
                        totalHeight += rowHeight;
                        LineInfo lineInfo = (LineInfo) item.getObject();
                        line = lineInfo.getLine();
                        align = 1;
                        width = lineInfo.getPreWidth();
                        rowHeight = item.getSpacing();
                    } else {
                        boolean isCountHeight = true;
                        LineInfo lineInfo = (LineInfo) item.getObject();
                        float currentLineWidth = lineInfo.getCurrentWidth();
                        line = lineInfo.getLine();
                        // A right-aligned item may share the row of the previous item
                        if ((preAlign == 1 && preWidth + currentLineWidth >= ((float) paperWidth)) || preLine > 1 || (preAlign == 2 && ((float) (paperWidth) - preWidth) / 2.0f <= currentLineWidth) || preAlign == 3 || newLine) {
                            // The same branches as drawRightLine, which add the open row's full
                            // height when a new row starts.
                            if (preLine <= 1 || preAlign >= 3 || newLine || preWidth % ((float) this.paperWidth) == 0.0f) {
                                totalHeight += rowHeight;
                                isCountHeight = false;
                            } else if ((preAlign != 1 || preWidth + currentLineWidth < ((float) this.paperWidth))
                                    && (preAlign != 2 || ((float) (this.paperWidth) - preWidth) / 2.0f > currentLineWidth)) {
                                // The item sits beside the last line of a wrapped item. Example:
                                // rowHeight 90 over 3 lines adds 60 and leaves 30 as the open row,
                                // which then grows to this item's spacing if that is larger.
                                totalHeight += (rowHeight * (preLine - 1)) / preLine;
                                rowHeight /= preLine;
                            } else {
                                totalHeight += rowHeight;
                                isCountHeight = false;
                            }
                        }
                        if (!isCountHeight || rowHeight < item.getSpacing()) {
                            rowHeight = item.getSpacing();
                        }
                        width = lineInfo.getPreWidth();
                        align = 3;
                    }
                } else {
                    boolean isCountHeight = true;
                    LineInfo lineInfo = (LineInfo) item.getObject();
                    float currentLineWidth = lineInfo.getCurrentWidth();
                    line = lineInfo.getLine();
                    // A centered item may share the row of the previous item
                    if ((preAlign == 1 && preWidth >= ((float) (paperWidth) - currentLineWidth) / 2.0f) || preLine > 1 || preAlign >= 2 || newLine) {
                        // The same branches as drawCenteredLine. A full new row adds the open
                        // row's height, and this item's spacing replaces it.
                        if (preLine <= 1 || preAlign >= 2 || newLine || preWidth % ((float) this.paperWidth) == 0.0f) {
                            totalHeight += rowHeight;
                            isCountHeight = false;
                        } else if (preWidth >= ((float) this.paperWidth - currentLineWidth) / 2.0f) {
                            totalHeight += rowHeight;
                            isCountHeight = false;
                        } else {
                            totalHeight += (rowHeight * (preLine - 1)) / preLine;
                            rowHeight /= preLine;
                        }
                    }
                    // On a shared row the open row keeps the larger height. After a new row it is
                    // just this item's spacing.
                    if (!isCountHeight || rowHeight < item.getSpacing()) {
                        rowHeight = item.getSpacing();
                    }
                    align = 2;
                    width = lineInfo.getPreWidth();
                }
            } else {
                // Images and barcodes always close the row and record full width in mode 3, so a
                // following centered or right item starts a new row.
                totalHeight += rowHeight;
                rowHeight = item.getSpacing();
                width = (float) paperWidth;
                line = 1;
                align = 3;
            }
            row++;
            preLine = line;
            preWidth = width;
            preAlign = align;
        }
        return totalHeight + rowHeight;
    }

    /**
     * ARGB_8888 keeps full color and alpha for the white background and the inverse bands.
     */
    public Bitmap createBitmap(int bitmapWidth, int bitmapHeight) {
        return Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
    }

    public Canvas createCanvas(Bitmap bitmap) {
        Canvas canvas = new Canvas(bitmap);
        // The opaque white fill is what lets the SRC_IN inverse bands and text draw with their own
        // colors.
        canvas.drawColor(Color.WHITE);
        return canvas;
    }
}
