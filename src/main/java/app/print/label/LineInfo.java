/*
 * Record of one laid-out line: its index, height, alignment, the width used before it, its own
 * width and its starting x. Only the width can change after construction. The constructor chosen
 * decides whether startX or currentWidth is filled, and the other stays 0.
 */
package app.print.label;

public class LineInfo {
    private int line;
    private int height;
    private int align;
    private float preWidth;
    private float currentWidth;
    private float startX;

    public LineInfo(float startX, int height, float preWidth, int align, int line) {
        this.height = height;
        this.preWidth = preWidth;
        this.align = align;
        this.line = line;
        this.startX = startX;
    }

    /**
     * Leaves startX at 0; currentWidth can still change later through setCurrentWidth.
     */
    public LineInfo(int height, float preWidth, float currentWidth, int align, int line) {
        this.height = height;
        this.preWidth = preWidth;
        this.align = align;
        this.line = line;
        this.currentWidth = currentWidth;
    }

    public float getStartX() {
        return startX;
    }

    public float getCurrentWidth() {
        return currentWidth;
    }

    public int getHeight() {
        return height;
    }

    public float getPreWidth() {
        return preWidth;
    }

    public int getAlign() {
        return align;
    }

    public int getLine() {
        return line;
    }

    public void setCurrentWidth(float currentWidth) {
        this.currentWidth = currentWidth;
    }
}
