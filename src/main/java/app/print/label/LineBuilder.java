/*
 * Converts label markup into print items in two stages. parseMarkup scans a char array line by
 * line, treating chars from 0x2EF to 0x2FF as control codes and all others as text. It fills
 * LabelElement objects with up to three text fields, a three-digit font size string, an inverse
 * flag and an optional barcode type. buildPrintItems then maps each element to PrintItem entries:
 * one barcode item rendered through BarcodeRenderer, or one text item per non-empty field, with
 * the first item of a line marked as a new line. applyText and applyFontCode route text and sizes
 * by the current field number 1, 2 or 3.
 */
package app.print.label;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.evsavex.drv.print;

import java.util.ArrayList;
import java.util.List;

import app.print.label.PrintLabel.LabelElement;

public class LineBuilder {
    /**
     * Field numbers 1 to 3 serve both as the item alignment and, minus one, as the index into the
     * font size string.
     */
    private static final int FIELD_FIRST = 1;
    private static final int FIELD_SECOND = 2;
    private static final int FIELD_THIRD = 3;

    /**
     * Returns an empty list for a null element list. Each size digit is read through
     * parseIntOrDefault with 0 as the fallback.
     */
    public static List<PrintItem> buildPrintItems(print printDrv, List<LabelElement> elements, int width) {
        List<PrintItem> printItems = new ArrayList<>();
        if (elements == null) {
            return printItems;
        }
        char[] fontBuf = new char[3];
        fontBuf[0] = '1';
        fontBuf[1] = '1';
        fontBuf[2] = '1';
        for (LabelElement element : elements) {
            char[] fontChars = element.getFontSizes().toCharArray();
            // Size strings shorter than two characters, such as the "" left on barcode elements,
            // fall back to size '1' for all three fields.
            if (fontChars == null || fontChars.length < 2) {
                fontChars = fontBuf;
            }
            // Only an inverse flag of exactly 1 turns inversion on. It is applied to text items,
            // not to barcode items.
            boolean isInverse = element.getInverseFlag() == 1;
            // A barcode element yields at most one item. Its text comes from the first non-empty
            // field in the order prefix, body, suffix, and that field's number becomes the
            // alignment. For example, an empty prefix and body "ABC" give text "ABC" with align 2.
            if (element.getBarcodeType() > 0) {
                PrintItem item = new PrintItem();
                item.setBarcodeType(element.getBarcodeType());
                String text = null;
                int fieldId = FIELD_FIRST;
                int barcodeHeight = element.getHeightPx();
                if (!TextUtils.isEmpty(element.getPrefixText())) {
                    text = element.getPrefixText();
                } else if (!TextUtils.isEmpty(element.getBodyText())) {
                    text = element.getBodyText();
                    fieldId = FIELD_SECOND;
                } else if (!TextUtils.isEmpty(element.getSuffixText())) {
                    text = element.getSuffixText();
                    fieldId = FIELD_THIRD;
                }
                item.setText(text);
                try {
                    // With a driver, the bitmap is rendered and print type 1 is set. Without one,
                    // print type 2 is set and no bitmap is attached. Either way the item takes its
                    // word size from the first digit, whichever field supplied the text.
                    if (printDrv != null) {
                        Bitmap barcodeBitmap = BarcodeRenderer.createBarcodeBitmap(printDrv, item.getText(), item.getBarcodeType(), width);
                        item.setBitmap(barcodeBitmap);
                        // Scaling happens only when a positive configured height exceeds the
                        // rendered height, for example 120 over an 80-row linear bitmap. A smaller
                        // configured height leaves the bitmap as rendered.
                        if (barcodeHeight > 0 && barcodeBitmap != null && barcodeHeight > barcodeBitmap.getHeight()) {
                            item.setBitmap(BitmapUtils.scaleToBounds(barcodeBitmap, width, barcodeHeight));
                        }
                        item.setPrintType(1);
                    } else {
                        item.setPrintType(2);
                    }
                    item.setAlign(fieldId);
                    item.setWordSize(CharArrayUtils.parseIntOrDefault(String.valueOf(fontChars[0]), 0));
                    item.setNewLine(true);
                    printItems.add(item);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            } else {
                // lineStart is true only for the first non-empty field, so that item starts a new
                // line and the element's later fields follow on it. An element whose fields are
                // all empty adds nothing.
                boolean lineStart = true;
                if (!TextUtils.isEmpty(element.getPrefixText())) {
                    PrintItem firstPrintItem;
                    (firstPrintItem = new PrintItem()).setText(element.getPrefixText());
                    // Text items use print type 0, and each field reads its own size digit at
                    // index 0, 1 or 2.
                    firstPrintItem.setWordSize(CharArrayUtils.parseIntOrDefault(String.valueOf(fontChars[0]), 0));
                    firstPrintItem.setAlign(FIELD_FIRST);
                    firstPrintItem.setPrintType(0);
                    firstPrintItem.setInverse(isInverse);
                    firstPrintItem.setNewLine(lineStart);
                    lineStart = false;
                    printItems.add(firstPrintItem);
                }
                if (!TextUtils.isEmpty(element.getBodyText())) {
                    PrintItem bodyPrintItem;
                    (bodyPrintItem = new PrintItem()).setText(element.getBodyText());
                    bodyPrintItem.setWordSize(CharArrayUtils.parseIntOrDefault(String.valueOf(fontChars[1]), 0));
                    bodyPrintItem.setAlign(FIELD_SECOND);
                    bodyPrintItem.setPrintType(0);
                    bodyPrintItem.setInverse(isInverse);
                    bodyPrintItem.setNewLine(lineStart);
                    lineStart = false;
                    printItems.add(bodyPrintItem);
                }
                if (!TextUtils.isEmpty(element.getSuffixText())) {
                    PrintItem suffixPrintItem;
                    (suffixPrintItem = new PrintItem()).setText(element.getSuffixText());
                    suffixPrintItem.setWordSize(CharArrayUtils.parseIntOrDefault(String.valueOf(fontChars[2]), 0));
                    suffixPrintItem.setAlign(FIELD_THIRD);
                    suffixPrintItem.setPrintType(0);
                    suffixPrintItem.setInverse(isInverse);
                    suffixPrintItem.setNewLine(lineStart);
                    printItems.add(suffixPrintItem);
                }
            }
        }
        return printItems;
    }

    /**
     * 解析富文本为详细打印项
     *
     * @param raw 原始打印内容
     * @return 详细打印项列表
     */
    public static List<LabelElement> parseMarkup(char[] raw, int footerFlag, int barcodeType, int barcodeHeight) {
        // Splits raw on \n, \r\n or \r and parses each non-empty line on its own; any element
        // still open at line end is added, so no element spans lines. Within a line, non-control
        // chars collect in text until a control code assigns them to the current field.
        // barcodeType can be changed by a 0x2F5 code, and the new value carries into later lines.
        List<LabelElement> elements = new ArrayList<>();
        char[] fontSizes = new char[3];
        // lastChar holds the previous char, text or control, and is not reset between lines. 0x2F5
        // reads it to pick the barcode type.
        char lastChar = 0;
        LabelElement element = null;
        fontSizes[0] = '1';
        fontSizes[1] = '1';
        fontSizes[2] = '1';
        String[] lines = String.valueOf(raw).split("\n|\r\n|\r");
        StringBuilder text = new StringBuilder();
        for (String line : lines) {
            if (line.length() > 0) {
                char[] chars = line.toCharArray();
                // 重置数据
                text.delete(0, text.length());
                // Field, size, inverse and extended state reset at the start of every line.
                // fontSizes resets only when a new element is created.
                int align = FIELD_FIRST;
                int wordSize = 1;
                int inverseFlag = 0;
                boolean extendedSize = false;

                for (int i = 0, count = chars.length; i < count; i += 1) {
                    char ch = chars[i];
                    // A 0 char stops the scan of this line, so anything after it is ignored.
                    if (ch < 0x2EF || ch > 0x2FF) {
                        lastChar = ch;
                        if (ch != 0) text.append(ch);
                        else break;
                        continue;
                    }
                    // The first control code on a line creates the element. A line of only text
                    // gets its element after the loop instead.
                    if (element == null) {
                        element = new LabelElement();
                        element.setFooterFlag(footerFlag);
                        fontSizes[0] = '1';
                        fontSizes[1] = '1';
                        fontSizes[2] = '1';
                    }
                    switch (ch) {
                        case 0x2FA: // 第三栏
                            extendedSize = false;
                            // Moving to the third field flushes pending text into the current
                            // field, unless the next char is the barcode code 0x2FE, which takes
                            // that text instead. For example, "AB" then 0x2FA stores "AB" as the
                            // prefix with its size.
                            if (align < FIELD_THIRD) {
                                if (text.length() > 0 && (i + 1 >= count || chars[i + 1] != 0x2FE)) {
                                    applyText(element, text.toString(), align);
                                    applyFontCode(fontSizes, align, wordSize);
                                    text.delete(0, text.length());
                                }
                            }
                            align = FIELD_THIRD;
                            break;
                        case 0x2F9: // 第二栏
                            extendedSize = false;
                            // Going back from field three closes the element: the third-field text
                            // is stored and the element is added, so following text starts a new
                            // element on the same line. The inverse flag carries over.
                            if (align == FIELD_THIRD) {
                                if (text.length() > 0) { // text status is third.
                                    applyText(element, text.toString(), align);
                                    applyFontCode(fontSizes, align, wordSize);
                                    element.setFontSizes(String.valueOf(fontSizes));
                                    element.setInverseFlag(inverseFlag);
                                    elements.add(element);
                                    text.delete(0, text.length());
                                    element = null;
                                    wordSize = 1;
                                }
                            } else {
                                // Same flush rule as for 0x2FA, applied only when coming from the
                                // first field.
                                if (align < FIELD_SECOND) {
                                    if (text.length() > 0 && (i + 1 >= count || chars[i + 1] != 0x2FE)) {
                                        applyText(element, text.toString(), align);
                                        applyFontCode(fontSizes, align, wordSize);
                                        text.delete(0, text.length());
                                    }
                                }
                            }
                            align = FIELD_SECOND;
                            break;
                        case 0x2F8: // 反显
                            // Inverse stays on for every element completed later on this line;
                            // only the next line resets it.
                            inverseFlag = 1;
                            extendedSize = false;
                            break;
                        case 0x2F0: // 字号
                        case 0x2F1:
                        case 0x2F2:
                        case 0x2F3:
                        case 0x2F4:
                            // Codes 0x2F0..0x2F4 give sizes 1..5. After a 0x2EF prefix, sizes 2..5
                            // become 6..9 and 1 stays 1. For example, 0x2EF then 0x2F2 gives 7.
                            wordSize = (ch - 0x2F0) + 1;
                            if (extendedSize) {
                                switch (wordSize) {
                                    case 1:
                                        break;
                                    case 2:
                                        wordSize = 6;
                                        break;
                                    case 3:
                                        wordSize = 7;
                                        break;
                                    case 4:
                                        wordSize = 8;
                                        break;
                                    case 5:
                                        wordSize = 9;
                                        break;
                                }
                            }
                            extendedSize = false;
                            break;
                        case 0x2EF: // 下一个字号取扩展值
                            // Size 0 lasts until the next size code, so text flushed before then
                            // is stored with size '0'.
                            wordSize = 0;
                            extendedSize = true;
                            break;
                        case 0x2FF: // 结束当前项
                            // Stores pending text with size 3, or 7 after 0x2EF, adds the element
                            // and resets to the first field. With no pending text nothing is
                            // stored and the element stays open.
                            if (extendedSize) wordSize = 0x7;
                            else wordSize = 0x3;
                            extendedSize = false;
                            if (text.length() > 0) {
                                applyText(element, text.toString(), align);
                                applyFontCode(fontSizes, align, wordSize);
                                text.delete(0, text.length());
                                element.setFontSizes(String.valueOf(fontSizes));
                                element.setInverseFlag(inverseFlag);
                                elements.add(element);
                                element = null;
                                align = FIELD_FIRST;
                                wordSize = 1;
                            }
                            break;
                        case 0x2FE: // 条码
                            extendedSize = false;
                            // Without a barcode type the text stays pending and is later stored as
                            // plain text. No font sizes are stored here, so LineBuilder sees "" and
                            // uses "111".
                            if (text.length() > 0 && barcodeType > 0) {
                                applyText(element, text.toString(), align);
                                applyFontCode(fontSizes, FIELD_FIRST, 1);
                                // The element takes the barcode type and height passed in or set
                                // by 0x2F5, and is closed at once, so later text starts a new
                                // element.
                                element.setBarcodeType(barcodeType);
                                element.setHeightPx(barcodeHeight);
                                text.delete(0, text.length());
                                element.setInverseFlag(inverseFlag);
                                elements.add(element);
                                element = null;
                                align = FIELD_FIRST;
                                wordSize = 1;
                            }
                            break;
                        case 0x2F5: //设置条码类型
                            // A preceding digit '0'..'8' sets barcodeType to the digit plus one,
                            // for example '3' gives 4; 0xB0 is also accepted. The pending text,
                            // which includes that digit, is discarded in every case.
                            if ((lastChar >= '0' && lastChar <= '8') || lastChar == 0xB0) {
                                barcodeType = (lastChar + 1 - '0');
                            }
                            text.delete(0, text.length());
                            break;
                        default:
                            break;
                    }
                    // Control codes update lastChar too, so a control code right before 0x2F5
                    // leaves the barcode type unchanged.
                    lastChar = ch;
                }
                // Text left at line end goes into the current field with the current size.
                if (text.length() > 0) {
                    if (element == null) {
                        element = new LabelElement();
                        element.setFooterFlag(footerFlag);
                        fontSizes[0] = '1';
                        fontSizes[1] = '1';
                        fontSizes[2] = '1';
                    }
                    applyText(element, text.toString(), align);
                    applyFontCode(fontSizes, align, wordSize);
                    text.delete(0, text.length());
                }
                // Any open element is added at line end, even one whose fields are all empty.
                if (element != null) {
                    element.setFontSizes(String.valueOf(fontSizes));
                    element.setInverseFlag(inverseFlag);
                    elements.add(element);
                    element = null;
                }
            }
        }
        return elements;
    }

    /**
     * Ignores a null element or text. An alignment outside 1..3 takes the default branch and
     * writes the prefix. A later call for the same field overwrites the earlier text.
     */
    private static void applyText(LabelElement element, String text, int align) {
        if (text == null) return;
        if (element == null) return;
        switch (align) {
            case FIELD_FIRST:
                default:
                element.setPrefixText(text);
                break;
            case FIELD_SECOND:
                element.setBodyText(text);
                break;
            case FIELD_THIRD:
                element.setSuffixText(text);
                break;
        }
    }

    /**
     * Writes the size digit into slot align - 1, with other alignments also going to slot 0.
     */
    private static void applyFontCode(char[] fonts, int align, int wordSize) {
        if (fonts == null) return;
        switch (align) {
            case FIELD_FIRST:
                default:
                fonts[0] = toDigit(wordSize);
                break;
            case FIELD_SECOND:
                fonts[1] = toDigit(wordSize);
                break;
            case FIELD_THIRD:
                fonts[2] = toDigit(wordSize);
                break;
        }
    }

    /**
     * Maps 0..9 to '0'..'9', and 10 or more to '0'. The parser only passes sizes 0..9.
     */
    private static char toDigit(int size) {
        if (size < 10) {
            return (char) (size + '0');
        } else {
            return '0';
        }
    }

}
