/*
 * Collects up to three PrintItems for one printed row into left, middle and right slots, each with
 * its own Layout.Alignment. It also holds the row's height, a type code and the x offsets of the
 * middle and right columns. The setDefault methods route an item into the left or right slot by
 * text direction, so the item passed as left lands on the right in RTL. Any item marked inverse
 * sets a flag for the whole row. Callers read the row through getFirstItem or the per-slot
 * getters.
 */
package app.print.label;

import android.text.Layout;

public class LineLayout {
    private PrintItem leftItem;
    private PrintItem rightItem;
    private PrintItem middleItem;
    private int height;
    private int type = 0;
    private float middleX = 0;
    private float rightX = 0;
    private Layout.Alignment leftAlign = Layout.Alignment.ALIGN_NORMAL;
    private Layout.Alignment middleAlign = Layout.Alignment.ALIGN_NORMAL;
    private Layout.Alignment rightAlign = Layout.Alignment.ALIGN_OPPOSITE;
    /**
     * Sticky: once any added item is inverse it stays true, even if that item is later replaced in
     * its slot.
     */
    private boolean hasInverse = false;

    /**
     * A null item is ignored and leaves slots, alignments and the inverse flag unchanged.
     */
    public void setDefaultLeftItem(PrintItem item, boolean isRtl) {
        if (item == null) {
            return;
        }
        //判断反显
        if (item.isInverse()) {
            hasInverse = true;
        }
        //调整对齐方式
        if (isRtl) { //RTL
            rightItem = item;
            rightAlign = Layout.Alignment.ALIGN_OPPOSITE;
        } else { //LTR
            leftItem = item;
            leftAlign = Layout.Alignment.ALIGN_NORMAL;
        }
    }

    public void setMiddleItem(PrintItem item, boolean isRtl) {
        if (item == null) {
            return;
        }
        middleItem = item;
        //判断反显
        if (item.isInverse()) {
            hasInverse = true;
        }
        //调整对齐方式
        if (isRtl) { //RTL
            middleAlign = Layout.Alignment.ALIGN_OPPOSITE;
        } else { //LTR
            middleAlign = Layout.Alignment.ALIGN_NORMAL;
        }
    }

    public void setDefaultRightItem(PrintItem item, boolean isRtl) {
        if (item == null) {
            return;
        }
        //判断反显
        if (item.isInverse()) {
            hasInverse = true;
        }
        //调整对齐方式
        if (isRtl) { //RTL
            leftItem = item;
            leftAlign = Layout.Alignment.ALIGN_NORMAL;
        } else { //LTR
            rightItem = item;
            rightAlign = Layout.Alignment.ALIGN_OPPOSITE;
        }
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setMiddleX(float middleX) {
        this.middleX = middleX;
    }
    public void setRightX(float rightX) {
        this.rightX = rightX;
    }

    public void setLeftAlign(Layout.Alignment leftAlign) {
        this.leftAlign = leftAlign;
    }

    public void setMiddleAlign(Layout.Alignment middleAlign) {
        this.middleAlign = middleAlign;
    }

    public void setRightAlign(Layout.Alignment rightAlign) {
        this.rightAlign = rightAlign;
    }

    public PrintItem getLeftItem() {
        return leftItem;
    }

    /**
     * Returns the first filled slot in left, middle, right order, and returns null only when all
     * three are empty.
     */
    public PrintItem getFirstItem() {
        if (leftItem != null) {
            return leftItem;
        } else if (middleItem != null) {
            return middleItem;
        } else {
            return rightItem;
        }
    }

    public PrintItem getMiddleItem() {
        return middleItem;
    }

    public PrintItem getRightItem() {
        return rightItem;
    }

    public int getType() {
        return type;
    }

    public int getHeight() {
        return height;
    }

    public float getMiddleX() {
        return middleX;
    }

    public float getRightX() {
        return rightX;
    }


    public Layout.Alignment getLeftAlign() {
        return leftAlign;
    }
    public Layout.Alignment getMiddleAlign() {
        return middleAlign;
    }

    public Layout.Alignment getRightAlign() {
        return rightAlign;
    }

    public boolean hasInverseItem() {
        return hasInverse;
    }
}
