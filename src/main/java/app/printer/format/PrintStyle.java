/*
 * Mutable holder for one formatted print entry: a type code (text, image or barcode) plus fields
 * for each kind. Those fields are text, bitmap, font size, alignment, barcode type, and a
 * three-column set of texts with their font sizes. Nothing checks that the filled fields match the
 * type.
 */
package app.printer.format;

import android.graphics.Bitmap;

public class PrintStyle {
    private String text;
    private Bitmap bitmap;
    /**
     * Defaults to 0, which is TYPE_TEXT, so a style given only a bitmap still reads as text until
     * setType(TYPE_IMAGE) is called.
     */
    private int type;
    private int fontSize;
    private int align;
    private int barCodeType;
    private String left;
    private String middle;
    private String right;
    private int leftFontSize;
    private int middleFontSize;
    private int rightFontSize;

    public void setType(int type) {
        this.type = type;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setBarCodeType(int barcodeType) {
        this.barCodeType = barcodeType;
    }

    public int getType() {
        return type;
    }

    public int getFontSize() {
        return fontSize;
    }

    public int getBarCodeType() {
        return barCodeType;
    }
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
    public void setAlign(int align) {
        this.align = align;
    }

    public int getAlign() {
        return align;
    }

    public static final int TYPE_TEXT = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_BARCODE = 2;

    /**
     * The only way to set the six column fields: they have getters but no individual setters, so
     * changing one means passing all six again.
     */
    public void setThreeParts(String left, int leftFontSize,
                             String middle, int middleFontSize,
                             String right, int rightFontSize) {
        this.left = left;
        this.middle = middle;
        this.right = right;
        this.leftFontSize = leftFontSize;
        this.middleFontSize = middleFontSize;
        this.rightFontSize = rightFontSize;
    }

    public String getLeft() {
        return left;
    }

    public String getMiddle() {
        return middle;
    }

    public String getRight() {
        return right;
    }

    public int getLeftFontSize() {
        return leftFontSize;
    }

    public int getMiddleFontSize() {
        return middleFontSize;
    }

    public int getRightFontSize() {
        return rightFontSize;
    }
}
