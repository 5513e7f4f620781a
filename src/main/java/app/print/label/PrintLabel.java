/*
 * Holds one label: order-level strings and indexes plus the list of LabelElement entries that
 * LineBuilder builds and reads. LabelElement carries the three text fields, a font size string
 * with one digit per field, and flags for footer, hide, inverse, barcode type and height. Both
 * classes are plain holders with no checks on the values set.
 */
package app.print.label;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class PrintLabel {
    /**
     * May stay null, in which case getElements hands out a fresh empty list.
     */
    private List<LabelElement> elements;
    private String orderName;
    private String orderLabel;
    private String orderHide;
    private int requestIndex;
    private String orderInfo;
    private String totalAmount;
    private int logoIndex;
    private String itemList;

    public String getOrderLabel() {
        return orderLabel;
    }

    public void setOrderLabel(String orderLabel) {
        this.orderLabel = orderLabel;
    }

    public String getOrderHide() {
        return orderHide;
    }

    public void setOrderHide(String orderHide) {
        this.orderHide = orderHide;
    }

    public String getOrderName() {
        return orderName;
    }

    public void setOrderName(String orderName) {
        this.orderName = orderName;
    }

    public int getRequestIndex() {
        return requestIndex;
    }

    public void setRequestIndex(int requestIndex) {
        this.requestIndex = requestIndex;
    }

    /**
     * Never returns null. When no list is set, the returned empty list is not stored, so adding to
     * it does not change this label.
     */
    public List<LabelElement> getElements() {
        if (elements == null) {
            return new ArrayList<>();
        }
        return elements;
    }

    /**
     * Keeps the caller's list itself, so later changes to it show through getElements.
     */
    public void setElements(List<LabelElement> printItems) {
        this.elements = printItems;
    }

    public String getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(String orderInfo) {
        this.orderInfo = orderInfo;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public int getLogoIndex() {
        return logoIndex;
    }

    public void setLogoIndex(int logoIndex) {
        this.logoIndex = logoIndex;
    }

    public String getItemList() {
        return itemList;
    }

    public void setItemList(String itemList) {
        this.itemList = itemList;
    }

    /**
     * Text fields start as "" rather than null, so a fresh element reads as empty to
     * TextUtils.isEmpty, but the setters accept null. The fields are public and can be set
     * directly as well as through the accessors.
     */
    public static class LabelElement {
        public String prefixText = "";
        public String bodyText = "";
        public String suffixText = "";
        public String keyword = "";
        public String valueText = "";
        /**
         * One size digit per field in the order prefix, body, suffix, for example "131". It stays
         * "" until set, and LineBuilder reads any string shorter than two chars as "111".
         */
        public String fontSizes = "";
        public String typeCode = "";
        public int hideFlag = 0;
        public int footerFlag = 0;
        /**
         * 0 means plain text. LineBuilder renders a barcode for any value above 0.
         */
        public int barcodeType = 0;
        /**
         * Target barcode height, compared with the rendered bitmap's pixel height. 0 or less keeps
         * the rendered height.
         */
        public int heightPx = 0;
        /**
         * Only the value 1 turns inversion on in LineBuilder.
         */
        public int inverseFlag = 0;

        public String getPrefixText() {
            return prefixText;
        }

        public void setPrefixText(String prefix) {
            this.prefixText = prefix;
        }

        public String getBodyText() {
            return bodyText;
        }

        public void setBodyText(String value) {
            this.bodyText = value;
        }

        public String getSuffixText() {
            return suffixText;
        }

        public void setSuffixText(String suffix) {
            this.suffixText = suffix;
        }

        public void setKeyword(String keyword) {
            this.keyword = keyword;
        }

        public String getKeyword() {
            return keyword;
        }

        public void setValueText(String value) {
            this.valueText = value;
        }

        public String getValueText() {
            return valueText;
        }

        public void setTypeCode(String type) {
            this.typeCode = type;
        }

        public String getTypeCode() {
            return typeCode;
        }

        /**
         * True only when typeCode is exactly "1"; null or empty give false.
         */
        public boolean isTypeOne() {
            if (TextUtils.isEmpty(typeCode)) return false;
            return "1".equals(typeCode);
        }

        public String getFontSizes() {
            return fontSizes;
        }

        public void setFontSizes(String fontSizes) {
            this.fontSizes = fontSizes;
        }

        public int getHideFlag() {
            return hideFlag;
        }

        public void setHideFlag(int hide) {
            this.hideFlag = hide;
        }

        public int getFooterFlag() {
            return footerFlag;
        }

        public void setFooterFlag(int isFooter) {
            this.footerFlag = isFooter;
        }

        public int getBarcodeType() {
            return barcodeType;
        }

        public void setBarcodeType(int barcodeType) {
            this.barcodeType = barcodeType;
        }

        public void setHeightPx(int height) {
            this.heightPx = height;
        }

        public int getHeightPx() {
            return heightPx;
        }

        public int getInverseFlag() {
            return inverseFlag;
        }

        public void setInverseFlag(int inverse) {
            this.inverseFlag = inverse;
        }
    }
}
