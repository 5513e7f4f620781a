/*
 * Describes one printable element, either text or a bitmap. It carries alignment, word size,
 * spacing and flags for new line, inverse and line, plus an arbitrary attached object. Text
 * constructors chain down to the five-argument one, and bitmap constructors set printType to 1.
 * getTypeName turns printType into the STRING_TYPE or IMAGE_TYPE label. Every field has a setter,
 * so constructors only choose starting values.
 */
package app.print.label;

import android.graphics.Bitmap;

public class PrintItem {

    private int wordSize = 1;
    private String text;
    /**
     * These defaults survive only in part: text constructors overwrite wordSize, align, spacing
     * and printType, and bitmap constructors overwrite align and printType.
     */
    private int align = 1; //默认居中
    private int spacing = 50;
    private Bitmap bitmap;
    private int barcodeType = 0;
    private int printType;
    private boolean newLine = false;
    private boolean inverse = false; //是否反显
    private boolean line = false;
    private Object object;

    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_RIGHT = 2;

    public static final String STRING_TYPE = "string";

    public static final String IMAGE_TYPE = "image";

    public PrintItem () {

    }

    /**
     * Chains to the five-argument form with align 1, wordSize 1, print type 0 and spacing 0, so
     * new PrintItem("a") gets spacing 0 while new PrintItem() keeps 50.
     */
    public PrintItem (String text) {
        this(text, 1);
    }

    public PrintItem (String text, int align) {
        this(text, align, 1);
    }

    public PrintItem (String text, int align, int wordSize) {
        this(text, align, wordSize, 0);
    }

    public PrintItem (String text, int align, int wordSize, int print_type) {
        this(text, align, wordSize, print_type, 0);
    }

    public PrintItem(String text, int align, int wordSize, int print_type, int spacing) {
        this.wordSize = wordSize;
        this.text = text;
        this.align = align;
        this.spacing = spacing;
        this.printType = print_type;
    }

    public PrintItem(Bitmap bitmap) {
        this(bitmap, 1);
    }

    /**
     * Leaves text null and spacing at 50, and fixes printType at 1 so getTypeName reports image.
     */
    public PrintItem(Bitmap bitmap, int align) {
        this.bitmap = bitmap;
        this.align = align;
        this.printType = 1;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getSpacing() {
        return spacing;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public int getWordSize() {
        return wordSize;
    }

    public void setWordSize(int wordSize) {
        this.wordSize = wordSize;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getAlign() {
        return align;
    }

    public void setAlign(int align) {
        this.align = align;
    }

    /**
     * Only printType 0 counts as text; any other value, such as 2, is labelled image.
     */
    public String getTypeName() {
        if (printType == 0) {
            return STRING_TYPE;
        } else {
            return IMAGE_TYPE;
        }
    }

    public int getPrintType() {
        return printType;
    }

    public void setPrintType(int print_type) {
        this.printType = print_type;
    }

    public int getBarcodeType() {
        return barcodeType;
    }

    public void setBarcodeType(int barcodeType) {
        this.barcodeType = barcodeType;
    }

    public boolean isNewLine() {
        return newLine;
    }

    public void setNewLine(boolean newLine) {
        this.newLine = newLine;
    }

    public void setLine(boolean line) {
        this.line = line;
    }

    public boolean isLine() {
        return line;
    }

    /**
     * True only for a text of exactly one space character; null, empty or longer text returns
     * false.
     */
    public boolean isSingleSpace() {
        if (text != null && text.length() == 1) {
            return text.charAt(0) == ' ';
        } else {
            return false;
        }
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }

    public boolean isInverse() {
        return inverse;
    }

    public void setInverse(boolean inverse) {
        this.inverse = inverse;
    }
}
