/*
 * Routes receipt and label printing on Android to one of three outputs: a PrinterDriver
 * (Bluetooth, network, USB or device-specific), the static GcPrinterUtils calls, or a local queue
 * of PrintStyle rows. Each draw method checks them in the same order: a driver if one is set, then
 * GcPrinterUtils if useSystemPrinter is true, and otherwise the queue. Output methods such as
 * printText first call initDriver to settle the choice and replay the queue, then connect and send
 * while holding printLock. The select methods swap drivers and record the chosen address or ids,
 * and the ServiceCallback feeds connection state and printer status back into the same instance.
 */
package com.evsavex.gcprinter;

import app.printer3.BluetoothPrinter;
import app.printer2.GeneralPrinter;
import app.printer2.Gt81ezPrinter;
import app.print.label.CharArrayUtils;
import app.print.label.DataCallback;
import app.print.label.Flags;
import app.print.label.LineBuilder;
import app.print.label.PrintItem;
import app.printer4.PrinterLauncher;
import app.printer.PrinterDriver;
import app.printer.format.PrintStyle;
import app.printer.net.NetPrinter;
import app.printer.usb.UsbPrinter;
import app.printer5.WjtPrinterDriver;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Instances come from getInstance or the public constructor. Each keeps its own driver, queue,
 * addresses and settings, while the GcPrinterUtils path is static and so is common to all of them.
 */
public class GcPrinterHelper {

    /**
     * 打印机布局 I型
     */
    public static final int LAYOUT_TYPE_I = 0;

    /**
     * 打印机布局 II型
     */
    public static final int LAYOUT_TYPE_II = 1;

    /**
     * 默认字体
     */
    public static final int fontDefault = 0;

    /**
     * 小倍宽
     */
    public static final int fontSmall = 1;

    /**
     * 中倍宽
     */
    public static final int fontMedium = 2;

    /**
     * 大倍宽
     */
    public static final int fontBig = 3;

    /**
     * 二（高倍）
     */
    public static final int fontDoubleHeight = 4;

    /**
     * 二（宽倍）
     */
    public static final int fontDoubleWidth = 5;

    /**
     * 加粗小号字体
     */
    public static final int fontSmallBold = 6;

    /**
     * 加粗中号字体
     */
    public static final int fontMediumBold = 7;

    /**
     * 加粗大号字体
     */
    public static final int fontBigBold = 8;

    /**
     * 二（高加粗倍）
     */
    public static final int fontDoubleHeightBold = 9;

    /**
     * 二（宽加粗倍）
     */
    public static final int fontDoubleWidthBold = 10;

    /**
     * 左对齐
     */
    public static final int alignLeft = 1;

    /**
     * 居中对齐
     */
    public static final int alignCenter = 2;

    /**
     * 右对齐
     */
    public static final int alignRight = 3;

    /**
     * UPCA
     */
    public static final int barcodeUpca = 0;

    /**
     * UPCE
     */
    public static final int barcodeUpce = 1;

    /**
     * EAN8
     */
    public static final int barcodeEan8 = 2;

    /**
     * EAN13
     */
    public static final int barcodeEan13 = 3;

    /**
     * CODE128
     */
    public static final int barcodeCode128 = 4;

    /**
     * CODE39
     */
    public static final int barcodeCode39 = 5;

    /**
     * 库德巴条码
     */
    public static final int barcodeCodeBar = 6;

    /**
     * ITF
     */
    public static final int barcodeItf = 7;

    /**
     * CODE93
     */
    public static final int barcodeCode93 = 8;

    /**
     * 二维码
     */
    public static final int barcodeQrCode = 128;

    /**
     * 打印宽度(58mm)
     */
    public static final int paperSize_58mm = 0;

    /**
     * 打印宽度(80mm)
     */
    public static final int paperSize_80mm = 1;

    /**
     * Built when the class loads, so the constructor's device checks run once for the default
     * instance before any call.
     */
    private static final GcPrinterHelper defaultInstance = new GcPrinterHelper();

    /**
     * Grown on demand by getInstance(int); index i holds the instance for id i and stays null
     * until that id is first requested.
     */
    private static GcPrinterHelper[] instances = null;
    /**
     * 打印机正常
     */
    private static final int statusOk = 0;
    /**
     * 打印机缺纸
     */
    private static final int statusNoPaper = 1;
    /**
     * 表示打印机超温情况
     */
    private static final int statusOverheat = 2;
    /**
     * Has no case of its own in handleStatus, so like statusOk and any unknown value it closes the
     * status screen.
     */
    private static final int statusBusy = 3;
    /**
     * 打印机驱动
     */
    private PrinterDriver printerDriver = null;
    /**
     * 是否连接了打印机
     */
    private boolean serviceConnected = false;
    /**
     * 消息接收的队列
     */
    private Handler msgHandler;
    /**
     * 打印的线程锁
     */
    private final Object printLock = new Object();

    /**
     * Used only by formatTextLines, which passes barcodeType + 1 to the markup parser;
     * setBarcodeType keeps it current even when a driver is set.
     */
    private int barcodeType = barcodeCode93;
    private int barcodeHeight = 0;
    /**
     * Also set to true once a Bluetooth, network or USB driver is chosen. initDriver returns at
     * once when it is true, so it marks the output choice as settled, and when no driver is set it
     * sends draw calls to GcPrinterUtils.
     */
    private boolean useSystemPrinter = false;
    /**
     * Holds rows drawn while neither a driver nor useSystemPrinter is set; flushPendingLines
     * replays and clears them during printText.
     */
    private final List<PrintStyle> pendingLines = new ArrayList<>();
    /**
     * Set by selectBluetoothPrinter and cleared by the network and USB selection methods;
     * initDriver builds a BluetoothPrinter from it.
     */
    private String bluetoothAddress = null;
    /**
     * Set by selectNetworkPrinter once isValidIp accepts the address; both initDriver and
     * selectNetworkPrinter build a NetPrinter from it together with networkPort.
     */
    private String networkAddress = null;
    /**
     * Zero means no USB printer; selectUsbPrinter builds a UsbPrinter only when both ids are
     * non-zero.
     */
    private int usbVendorId = 0;
    private int usbProductId = 0;
    /**
     * Default port, used until selectNetworkPrinter stores another.
     */
    private int networkPort = 9100;
    /**
     * Printable width in dots: setPaperSize gives 384 for 58 mm paper and 576 for 80 mm paper.
     * formatTextLines lays text out within this width.
     */
    private int maxWidth = 384;
    /**
     * These six status settings are handed to each BluetoothPrinter through setStatusCommands.
     * setBluetoothStatusCommand replaces all of them, and selecting a Bluetooth or USB printer
     * nulls the two command arrays.
     */
    private int paperMask = 0x04;
    private int temperatureMask = 0x40;
    private int paperIndex = 0;
    private int temperatureIndex = 0;
    /**
     * The default paper-status query, passed on as given to the Bluetooth drivers that initDriver
     * builds.
     */
    private byte[] paperCommand = new byte[]{0x1b, 0x76, 0x01};
    private byte[] temperatureCommand = null;
    /**
     * Passed to setColorType on the BluetoothPrinter drivers that initDriver builds.
     */
    private int bitmapColorType = 4;

    /**
     * Handed to every driver connect call; it only forwards into this instance through the static
     * accessors below.
     */
    private final ServiceCallback serviceCallback = new ServiceCallback() {
        @Override
        public void onServiceConnected() {
            GcPrinterHelper.setServiceConnected(GcPrinterHelper.this, true);
        }

        @Override
        public void onServiceDisconnected() {
            GcPrinterHelper.setServiceConnected(GcPrinterHelper.this, false);
        }

        @Override
        public void onSendFinish(boolean isNeedWait) {
            // Disconnects with false only when the service reports connected and no wait is
            // requested. Taking printLock stops this from running while another thread is inside a
            // locked connect-and-print section.
            if (GcPrinterHelper.isServiceConnected(GcPrinterHelper.this) && !isNeedWait) {
                synchronized (GcPrinterHelper.getPrintLock(GcPrinterHelper.this)) {
                    // The driver is read again here because other methods may have replaced or
                    // cleared it meanwhile.
                    if (GcPrinterHelper.getPrinterDriver(GcPrinterHelper.this) != null) {
                        GcPrinterHelper.getPrinterDriver(GcPrinterHelper.this).disconnect(false);
                    }
                }
            }
        }

        @Override
        public void onPrintStatus(int status) {
            // Routed to handleStatus, which either posts the code to the message handler or opens
            // or closes the status screen.
            GcPrinterHelper.dispatchStatus(GcPrinterHelper.this, status);
        }
    };

    /**
     * 构造函数
     * 根据厂商和型号不同，自动选择不同的打印机驱动
     */
    public GcPrinterHelper() {
        // On these vendor devices all output goes through GcPrinterUtils; the result of the
        // isDeviceSupport call is not used here.
        if (isVendorDevice()) {
            useSystemPrinter = true;
            GcPrinterUtils.isDeviceSupport();
            return;
        }
        // With logging on, a legacy model gets a fixed driver. That is Gt81ezPrinter at 80 mm
        // width when the manufacturer contains a fixed token, and otherwise GeneralPrinter at the
        // default 384-dot width.
        if (Flags.loggingEnabled && isLegacyModel()) {
            if (Build.MANUFACTURER.contains("LESS")) {
                printerDriver = new Gt81ezPrinter();
                // Called after the driver is assigned so that setMaxWidth reaches the new driver.
                setPaperSize(paperSize_80mm);
            } else {
                printerDriver = new GeneralPrinter();
            }
            return;
        }
        // Reached only when the legacy branch did not apply. With debug on and a matching
        // manufacturer that lacks one excluded token, WjtPrinterDriver is used at 80 mm. If no
        // branch matches, no driver is set and useSystemPrinter stays false, which leaves the
        // choice to initDriver.
        if (Flags.debugEnabled && !Build.MANUFACTURER.contains("ckchi") && isWjtDevice()) {
            printerDriver = new WjtPrinterDriver();
            setPaperSize(paperSize_80mm);
        }
    }

    /**
     * 判断是不是使用系统打印库的厂商设备
     *
     * @return 是不是厂商设备
     */
    private boolean isVendorDevice() {
        String manufacturer = Build.MANUFACTURER;
        boolean matched = false;
        // Compares a fixed seven-letter manufacturer name letter by letter, accepting either case;
        // a null manufacturer or any other length fails.
        if (manufacturer != null && manufacturer.length() == 7) {
            char[] letters = manufacturer.toCharArray();
            if ((letters[0] == 'G' || letters[0] == 'g') &&
                    (letters[1] == 'O' || letters[1] == 'o') &&
                    (letters[2] == 'O' || letters[2] == 'o') &&
                    (letters[3] == 'D' || letters[3] == 'd') &&
                    (letters[4] == 'C' || letters[4] == 'c') &&
                    (letters[5] == 'O' || letters[5] == 'o') &&
                    (letters[6] == 'M' || letters[6] == 'm')) {
                matched = true;
            }
        }
        // Even for a matching manufacturer, four model families are excluded by substring on the
        // lower-cased model. They return false, which sends them on to the constructor's other
        // branches.
        if (matched) {
            // GT81-EZ不用系统库
            String model = Build.MODEL;
            if (model.toLowerCase().contains("gt81ez")) {
                return false;
            }
            // H10不用系统库
            if (model.toLowerCase().contains("h10")) {
                return false;
            }
            // H5不用系统库
            if (model.toLowerCase().contains("h5")) {
                return false;
            }
            // GT90-EZ不用系统库
            return !model.toLowerCase().contains("gt90ez");
        }
        // matched is false here, so every non-matching manufacturer returns false.
        return matched;
    }

    private boolean isLegacyModel() {
        // True for models containing gt81ez or equal to z93; any other model counts as legacy only
        // when Flags.debugEnabled is false.
        String model = Build.MODEL.toLowerCase();
        if (model.contains("gt81ez")) {
            return true;
        }
        if (model.equals("z93")) {
            return true;
        }
        return !Flags.debugEnabled;
    }

    private boolean isWjtDevice() {
        return Build.MANUFACTURER.toLowerCase().contains("wjt");
    }

    /**
     * Runs before each output call and settles where output goes. After it returns, either
     * printerDriver is set or useSystemPrinter is true, and flushPendingLines relies on that.
     */
    private void initDriver(Context context) {
        if (useSystemPrinter) {
            return;
        }
        // An existing driver is kept unless an address was stored. In that case the old driver
        // first gets the same disconnect(true) call that stopService makes, and is then replaced.
        if (printerDriver != null) {
            if (bluetoothAddress != null) {
                printerDriver.disconnect(true);
                BluetoothPrinter bluetoothPrinter = new BluetoothPrinter(bluetoothAddress);
                bluetoothPrinter.setStatusCommands(paperCommand, paperIndex, temperatureCommand, temperatureIndex, paperMask, temperatureMask);
                bluetoothPrinter.setColorType(bitmapColorType);
                printerDriver = bluetoothPrinter;
            } else if (networkAddress != null) {
                printerDriver.disconnect(true);
                printerDriver = new NetPrinter(networkAddress, networkPort);
            }
            // Marking the choice settled makes later initDriver calls return at the first check,
            // so a stored address is turned into a driver here only once.
            useSystemPrinter = true;
            return;
        }
        if (bluetoothAddress != null) {
            useSystemPrinter = true;
            BluetoothPrinter bluetoothPrinter = new BluetoothPrinter(bluetoothAddress);
            bluetoothPrinter.setStatusCommands(paperCommand, paperIndex, temperatureCommand, temperatureIndex, paperMask, temperatureMask);
            bluetoothPrinter.setColorType(bitmapColorType);
            printerDriver = bluetoothPrinter;
            return;
        }
        if (networkAddress != null) {
            printerDriver = new NetPrinter(networkAddress, networkPort);
            useSystemPrinter = true;
            return;
        }
        // With no driver and no address, the presence of a fixed helper app package selects the
        // GcPrinterUtils route.
        if (isPackageInstalled(context, "com.evsavex.administrator.generalprinter")) {
            useSystemPrinter = true;
            return;
        }
        // Last fallback: a BluetoothPrinter with no address, configured with the stored status
        // commands and color type. useSystemPrinter stays false here, so the next initDriver call
        // takes the existing-driver branch above, keeps this driver and only then marks the choice
        // settled.
        BluetoothPrinter bluetoothPrinter = new BluetoothPrinter(null);
        bluetoothPrinter.setStatusCommands(paperCommand, paperIndex, temperatureCommand, temperatureIndex, paperMask, temperatureMask);
        bluetoothPrinter.setColorType(bitmapColorType);
        printerDriver = bluetoothPrinter;
    }

    private boolean isPackageInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // that maps to false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException ignore) {
            return false;
        }
    }

    /**
     * With a message handler, the raw status code goes to it as msg.what and no screen is shown.
     * Otherwise the driver's context is used to show or hide ShowStatusActivity. With no driver,
     * or a driver without a context, the status is dropped.
     */
    private void handleStatus(int status) {
        if (msgHandler != null) {
            Message msg = msgHandler.obtainMessage();
            msg.what = status;
            msgHandler.sendMessage(msg);
        } else if (printerDriver != null) {
            Context context = printerDriver.getContext();
            if (context == null) {
                return;
            }
            switch (status) {
                case statusNoPaper: {
                    ShowStatusActivity.start(context, ShowStatusActivity.PRINT_STATUS_SHORT_OF_PAPER, "Short of paper");
                    break;
                }
                case statusOverheat: {
                    ShowStatusActivity.start(context, ShowStatusActivity.PRINT_STATUS_TOO_HOT, "Too Hot,please wait");
                    break;
                }
                // statusOk, statusBusy and any unknown code all close the status screen.
                case statusOk:
                default:
                    ShowStatusActivity.stop();
                    break;
            }
        }
    }

    /**
     * Converts the text with GCAndroidPrint.GcFormatText, parses the markup with barcodeType + 1
     * and barcodeHeight, then wraps the result into PrintItem rows within maxWidth. With the
     * default barcodeType of barcodeCode93 (8), the parser receives 9.
     */
    private List<PrintItem> formatTextLines(String text, String newLine) {
        String rich = GCAndroidPrint.GcFormatText(text, newLine);
        List lines = LineBuilder.parseMarkup(rich.toCharArray(), 0, barcodeType + 1, barcodeHeight);
        return new ArrayList<>(LineBuilder.buildPrintItems(null, lines, maxWidth));
    }

    /**
     * Queued text rows reuse PrintStyle's align slot for the inverse flag (1 for inverse, 0
     * otherwise) and use type 0. flushPendingLines replays them through the seven-argument
     * drawText.
     */
    private void addTextItem(String left, int leftFontSize, String middle, int middleFontSize,
                             String right, int rightFontSize, boolean isInverse) {
        PrintStyle printStyle = new PrintStyle();
        printStyle.setThreeParts(left, leftFontSize, middle, middleFontSize, right, rightFontSize);
        printStyle.setAlign(isInverse ? 1 : 0);
        printStyle.setType(0);
        pendingLines.add(printStyle);
    }

    /**
     * A type 1 row puts the text in the left slot and the newline string in the middle slot,
     * matching what flushPendingLines reads back for drawFormatText.
     */
    private void addFormattedLine(String text, String newLine) {
        PrintStyle printStyle = new PrintStyle();
        printStyle.setThreeParts(text, fontDefault, newLine, fontDefault, null, fontDefault);
        printStyle.setType(1);
        pendingLines.add(printStyle);
    }

    /**
     * Barcode rows reuse the text slots: data in left, alignment in leftFontSize, barcode type in
     * middleFontSize and height in align. Type is 2 for the three-argument drawBarcode and 3 for
     * the height variant. For example, drawBarcode("123", alignCenter, barcodeEan13, 60) queues
     * left "123", leftFontSize 2, middleFontSize 3, align 60 and type 3.
     */
    private void addBarcodeItem(int type, String data, int alignment, int printType, int height) {
        PrintStyle printStyle = new PrintStyle();
        printStyle.setThreeParts(data, alignment, null, printType, null, fontDefault);
        printStyle.setAlign(height);
        printStyle.setType(type);
        pendingLines.add(printStyle);
    }

    /**
     * Called by printText after initDriver, so each replayed draw call reaches the driver or
     * GcPrinterUtils rather than the queue being read.
     */
    private void flushPendingLines() {
        if (pendingLines.size() < 1) {
            return;
        }

        for (int i = 0, len = pendingLines.size(); i < len; i++) {
            PrintStyle printStyle = pendingLines.get(i);
            // Rows of type 3, 2 and 1 go to their own draw call. Type 0 and any other value fall
            // through to the seven-argument drawText, so rows from the six-argument drawText
            // replay with isInverse false.
            switch (printStyle.getType()) {
                case 3:
                    drawBarcode(printStyle.getLeft(), printStyle.getLeftFontSize(), printStyle.getMiddleFontSize(), printStyle.getAlign());
                    continue;
                case 2:
                    drawBarcode(printStyle.getLeft(), printStyle.getLeftFontSize(), printStyle.getMiddleFontSize());
                    continue;
                case 1:
                    drawFormatText(printStyle.getLeft(), printStyle.getMiddle());
                    continue;
            }
            drawText(printStyle.getLeft(), printStyle.getLeftFontSize(), printStyle.getMiddle(), printStyle.getMiddleFontSize(),
                    printStyle.getRight(), printStyle.getRightFontSize(), printStyle.getAlign() == 1);
        }
        // Clearing after the replay means a second printText does not print the same rows again.
        pendingLines.clear();
    }

    /**
     * 校验IPv4地址格式
     *
     * @param ip 地址
     * @return 是否为合法地址
     */
    private boolean isValidIp(String ip) {
        if (ip != null && !ip.isEmpty()) {
            String[] parts = ip.split("\\.");
            if (parts.length != 4) {
                return false;
            }
            for (String part : parts) {
                if (!part.matches("\\d+")) {
                    return false;
                }
                int value = Integer.parseInt(part);
                if (value < 0 || value > 255) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * 实例的外部获取
     *
     * @return 默认实例
     */
    public static GcPrinterHelper getInstance() {
        return defaultInstance;
    }

    /**
     * Negative ids return the default instance. A larger id grows the array to id + 1 and copies
     * the existing entries: with no array, getInstance(2) makes length 3 and creates index 2, and
     * a later getInstance(1) fills index 1 without growing. Each id keeps its instance once
     * created.
     */
    public static GcPrinterHelper getInstance(int id) {
        if (id < 0) {
            return getInstance();
        }
        if (null == instances || id >= instances.length) {
            GcPrinterHelper[] tmp = new GcPrinterHelper[id + 1];
            if (null != instances) {
                System.arraycopy(instances, 0, tmp, 0, instances.length);
            }
            instances = tmp;
        }
        if (instances[id] == null) {
            instances[id] = new GcPrinterHelper();
        }
        return instances[id];
    }

    /**
     * 将外部无法访问的变量进行赋值
     *
     * @param isConnected 设置连接状态
     * @return 返回当前设置结果
     */
    public static boolean setServiceConnected(GcPrinterHelper that, boolean isConnected) {
        // Returns the value just assigned, which is isConnected.
        return that.serviceConnected = isConnected;
    }

    /**
     * 获取外部无法访问的变量
     *
     * @return 返回当前连接状态
     */
    public static boolean isServiceConnected(GcPrinterHelper that) {
        return that.serviceConnected;
    }

    /**
     * These static accessors let the anonymous ServiceCallback reach this instance's private state
     * by passing GcPrinterHelper.this.
     */
    public static Object getPrintLock(GcPrinterHelper that) {
        return that.printLock;
    }

    public static PrinterDriver getPrinterDriver(GcPrinterHelper that) {
        return that.printerDriver;
    }

    public static void dispatchStatus(GcPrinterHelper that, int status) {
        that.handleStatus(status);
    }

    /**
     * 根据不同打印方式打印三栏文本
     *
     * @param strLeft   左边文字
     * @param fontLeft  左边文字大小
     * @param strMid    中间文字
     * @param fontMid   中间文字大小
     * @param strRight  右边文字
     * @param fontRight 右边文字大小
     */
    public void drawText(String strLeft, int fontLeft, String strMid, int fontMid,
                         String strRight, int fontRight) {
        // Every draw method routes the same way. A set driver prints at once, GcPrinterUtils is
        // used when useSystemPrinter is true, and otherwise the row waits in pendingLines until
        // printText.
        if (printerDriver != null) {
            this.printerDriver.printThreeColumns(strLeft, fontLeft, strMid, fontMid, strRight, fontRight);
        } else if (useSystemPrinter) {
            GcPrinterUtils.drawText(strLeft, fontLeft, strMid, fontMid, strRight, fontRight);
        } else {
            addTextItem(strLeft, fontLeft, strMid, fontMid, strRight, fontRight, false);
        }
    }

    /**
     * 根据不同方式打印三栏文本
     *
     * @param strLeft   左边文字
     * @param fontLeft  左边文字大小
     * @param strMid    中间文字
     * @param fontMid   中间文字大小
     * @param strRight  右边文字
     * @param fontRight 右边文字大小
     * @param isInverse 是否反白打印
     */
    public void drawText(String strLeft, int fontLeft, String strMid, int fontMid,
                         String strRight, int fontRight, boolean isInverse) {
        if (printerDriver != null) {
            this.printerDriver.printThreeColumnsInverse(strLeft, fontLeft, strMid, fontMid, strRight, fontRight, isInverse);
        } else if (useSystemPrinter) {
            GcPrinterUtils.drawText(strLeft, fontLeft, strMid, fontMid, strRight, fontRight, isInverse);
        } else {
            addTextItem(strLeft, fontLeft, strMid, fontMid, strRight, fontRight, isInverse);
        }
    }

    /**
     * 打印格式化文本
     *
     * @param str     打印文本内容
     * @param newLine 换行符
     * @return 打印出来的长度
     */
    public int drawFormatText(String str, String newLine) {
        // The returned count is str.length(), the character count of the input, not a printed
        // width. With a driver, empty or null text prints nothing and returns 0.
        if (printerDriver != null) {
            if (TextUtils.isEmpty(str)) {
                return 0;
            }
            printerDriver.printObject(formatTextLines(str, newLine));
            return str.length();
        }
        if (useSystemPrinter) {
            return GcPrinterUtils.drawFormatText(str, newLine);
        }
        addFormattedLine(str, newLine);
        return str.length();
    }

    /**
     * 打印格式化文本--使用默认换行符
     *
     * @param str 打印文本内容
     * @return 打印出来的长度
     */
    public int drawFormatText(String str) {
        return drawFormatText(str, null);
    }

    /**
     * 打印条形码
     *
     * @param str   条码数据
     * @param align 对齐方式
     * @param type  条码类型
     */
    public void drawBarcode(String str, int align, int type) {
        if (printerDriver != null) {
            // The driver path uses a fixed height of 80 for this overload, while the queue records
            // height 0 with row type 2.
            printerDriver.drawBarcode(str, align, type, 80);
        } else if (useSystemPrinter) {
            GcPrinterUtils.drawBarcode(str, align, type);
        } else {
            addBarcodeItem(2, str, align, type, 0);
        }
    }

    /**
     * 打印指定高度的条形码
     *
     * @param str    条码数据
     * @param align  对齐方式
     * @param type   条码类型
     * @param height 条码高度
     */
    public void drawBarcode(String str, int align, int type, int height) {
        if (printerDriver != null) {
            printerDriver.drawBarcode(str, align, type, height);
        } else if (useSystemPrinter) {
            GcPrinterUtils.drawBarcode(str, align, type, height);
        } else {
            addBarcodeItem(3, str, align, type, height);
        }
    }

    /**
     * 打印并自动走纸
     *
     * @param context 上下文
     */
    public void printText(Context context) {
        printText(context, true);
    }

    /**
     * @param context    上下文
     * @param isAutoFeed 是否自动走纸
     */
    public void printText(Context context, boolean isAutoFeed) {
        // initDriver comes before flushPendingLines so that queued rows are replayed to the chosen
        // output. Then the status screen is closed, and connect and printQueued run together under
        // printLock.
        initDriver(context);
        flushPendingLines();
        if (printerDriver != null) {
            ShowStatusActivity.stop();
            synchronized (printLock) {
                printerDriver.connect(context, serviceCallback);
                printerDriver.printQueued(isAutoFeed);
            }
            return;
        }
        // With no driver, useSystemPrinter is true at this point and GcPrinterUtils does the
        // printing.
        GcPrinterUtils.printText(context, isAutoFeed);
    }

    /**
     * 打印标签
     *
     * @param context 上下文
     */
    public void printLabel(Context context) {
        // Without a driver this does nothing; unlike printText, there is no GcPrinterUtils route.
        initDriver(context);
        if (printerDriver != null) {
            ShowStatusActivity.stop();
            synchronized (printLock) {
                printerDriver.connect(context, serviceCallback);
                printerDriver.printBitmap(null);
            }
        }
    }

    /**
     * 打印标签图片
     *
     * @param context 上下文
     * @param bitmap  打印的图片
     */
    public void printLabel(Context context, Bitmap bitmap) {
        initDriver(context);
        if (printerDriver != null) {
            ShowStatusActivity.stop();
            synchronized (printLock) {
                printerDriver.connect(context, serviceCallback);
                printerDriver.printBitmap(bitmap);
            }
        }
    }

    /**
     * 判断当前设备是否支持打印
     *
     * @return isDeviceSupport 是否支持打印
     */
    public boolean isDeviceSupport() {
        if (printerDriver != null) {
            return this.printerDriver.isDeviceSupported();
        }
        return GcPrinterUtils.isDeviceSupport();
    }

    /**
     * 打印图片
     *
     * @param context    上下文
     * @param bitmap     打印的图片
     * @param align      对齐方式
     * @param isAutoFeed 是否自动走纸
     */
    public void printBitmap(Context context, Bitmap bitmap, int align, boolean isAutoFeed) {
        // Uses the same connect-then-send sequence under printLock as printText; without a driver
        // the image goes to GcPrinterUtils.printBitmap.
        initDriver(context);
        if (printerDriver != null) {
            ShowStatusActivity.stop();
            synchronized (printLock) {
                printerDriver.connect(context, serviceCallback);
                printerDriver.printBitmapAligned(bitmap, align, isAutoFeed);
            }
            return;
        }
        GcPrinterUtils.printBitmap(context, bitmap, align, isAutoFeed);
    }

    /**
     * 绘制图片
     *
     * @param context    上下文
     * @param bitmap     位图
     * @param align      对齐方式
     * @param isAutoFeed 是否自动走纸
     */
    public void drawBitmap(Context context, Bitmap bitmap, int align, boolean isAutoFeed) {
        initDriver(context);
        if (printerDriver != null) {
            ShowStatusActivity.stop();
            synchronized (printLock) {
                printerDriver.connect(context, serviceCallback);
                printerDriver.drawBitmap(bitmap, align, isAutoFeed);
            }
            return;
        }
        // Without a driver this falls back to the same GcPrinterUtils.printBitmap call as
        // printBitmap.
        GcPrinterUtils.printBitmap(context, bitmap, align, isAutoFeed);
    }

    /**
     * 打开钱箱
     *
     * @param context 上下文
     * @return 是否操作成功
     */
    public boolean openCashBox(Context context) {
        // Returns the driver's result. With no driver after initDriver it returns false without
        // any GcPrinterUtils call. Returning inside the synchronized block releases the lock on
        // exit.
        initDriver(context);
        if (printerDriver != null) {
            ShowStatusActivity.stop();
            synchronized (printLock) {
                printerDriver.connect(context, serviceCallback);
                return printerDriver.openCashBox();
            }
        }
        return false;
    }

    /**
     * LCD显示函数
     *
     * @param context 上下文
     * @param bitmap  显示的图片
     * @return 是否操作成功
     */
    public boolean showLcdBitmap(Context context, Bitmap bitmap) {
        // Like openCashBox, this returns false when no driver is set.
        initDriver(context);
        if (printerDriver != null) {
            ShowStatusActivity.stop();
            synchronized (printLock) {
                printerDriver.connect(context, serviceCallback);
                return printerDriver.showLcdBitmap(bitmap);
            }
        }
        return false;
    }

    /**
     * 设置当前打印纸大小
     *
     * @param paperSize 打印纸大小
     */
    public void setPaperSize(int paperSize) {
        // paperSize_80mm gives 576 dots and any other value gives 384. The width is stored even
        // without a driver, so formatTextLines uses it. The driver receives it with false as the
        // second argument, while setMaxWidth passes true.
        maxWidth = paperSize == paperSize_80mm ? 576 : 384;
        if (printerDriver != null) {
            printerDriver.setMaxWidth(maxWidth, false);
        }
    }

    /**
     * 设置打印宽度
     *
     * @param millimeter 打印宽度(毫米)
     */
    public void setMaxWidth(int millimeter) {
        // Acts only when a driver is set; without one the call is ignored and maxWidth keeps its
        // value.
        if (printerDriver != null) {
            // Shifting by 3 multiplies by 8 dots per millimetre, and the result is then clamped.
            // For example, 48 mm gives 384 and 58 gives 464; 80 gives 640, which is cut to 576; 0
            // or a negative input gives 384.
            maxWidth = millimeter << 3;
            maxWidth = maxWidth > 576 ? 576 : maxWidth;
            maxWidth = maxWidth <= 0 ? 384 : maxWidth;
            printerDriver.setMaxWidth(maxWidth, true);
        }
    }

    /**
     * 设置图片打印色彩类型
     *
     * @param type 色彩类型
     */
    public void setBitmapColorType(int type) {
        // Only stored; it reaches BluetoothPrinter drivers when initDriver builds one, not a
        // driver that already exists.
        this.bitmapColorType = type;
    }

    /**
     * 直接打印json字符串
     *
     * @param context 上下文
     * @param json    打印的json字符串
     */
    public void printJson(Context context, String json) {
        // Unlike the print methods above, no connect call or printLock is used before handing the
        // JSON to the driver.
        initDriver(context);
        if (printerDriver != null) {
            printerDriver.printJson(json);
        } else {
            GcPrinterUtils.printJson(context, json);
        }
    }

    /**
     * 重置打印排版模式
     *
     * @param mode 排版模式
     */
    public void setLayoutMode(int mode) {
        if (printerDriver != null) {
            printerDriver.setLayoutMode(mode);
        } else {
            GcPrinterUtils.setLayoutMode(mode);
        }
    }

    /**
     * 设置PDF监听程序
     *
     * @param context  上下文
     * @param callback 监听接口
     * @param filePath 文件路径
     */
    public void setPdfListener(Context context, DataCallback callback, String filePath) {
        // Only the GcPrinterUtils route takes a PDF listener; with a driver set the call has no
        // effect.
        if (printerDriver == null) {
            GcPrinterUtils.setPdfListener(context, callback, filePath);
        }
    }

    /**
     * 设置条形码类型
     *
     * @param type 条码类型
     */
    public void setBarcodeType(int type) {
        // Stored in every case for formatTextLines, and forwarded to GcPrinterUtils only when
        // there is no driver.
        this.barcodeType = type;
        if (printerDriver == null) {
            GcPrinterUtils.setBarcodeType(type);
        }
    }

    /**
     * 设置条形码高度
     *
     * @param height 条形码高度
     */
    public void setBarcodeHeight(int height) {
        // Likewise used by formatTextLines and forwarded only when there is no driver.
        this.barcodeHeight = height;
        if (printerDriver == null) {
            GcPrinterUtils.setBarcodeHeight(height);
        }
    }

    /**
     * 添加一个消息队列到打印驱动中
     *
     * @param handler 消息队列
     */
    public void setMsgHandler(Handler handler) {
        // With a driver, the handler is also kept here, so handleStatus posts status codes to it
        // instead of showing the status screen.
        if (printerDriver != null) {
            msgHandler = handler;
            printerDriver.setHandler(handler);
        } else {
            GcPrinterUtils.setMsgHandler(handler);
        }
    }

    /**
     * 打印机当前的状态
     *
     * @return 打印机的当前状态
     */
    public int getPrintStatus() {
        if (printerDriver != null) {
            return printerDriver.getStatus();
        }
        return GcPrinterUtils.getPrintStatus();
    }

    /**
     * 停止当前连接服务
     */
    public void stopService() {
        // Holding printLock makes the disconnect wait for a locked print section on another thread
        // to finish.
        if (printerDriver != null) {
            synchronized (printLock) {
                printerDriver.disconnect(true);
            }
        } else {
            GcPrinterUtils.stopService();
        }
    }

    /**
     * 是否改用默认设备
     *
     * @param isDefaultDevice 为true时清除当前打印驱动
     */
    public void useDefaultDevice(boolean isDefaultDevice) {
        // The selection goes with the driver, so that selecting the same printer again builds its
        // driver anew.
        if (isDefaultDevice) {
            // Passing false changes nothing.
            printerDriver = null;
            bluetoothAddress = null;
            networkAddress = null;
            usbVendorId = 0;
            usbProductId = 0;
        }
    }

    /**
     * 同一行中，文字左右对齐
     *
     * @param strLeft   左边打印的文字
     * @param fontLeft  左边文字大小
     * @param strRight  右边打印的文字
     * @param fontRight 右边文字大小
     */
    public void drawLeftRight(String strLeft, int fontLeft, String strRight, int fontRight) {
        drawText(strLeft, fontLeft, null, fontDefault, strRight, fontRight);
    }

    /**
     * 同一行中，文字灵活对齐显示
     *
     * @param string   打印的文字
     * @param fontSize 打印文字大小
     * @param align    位置左右中
     */
    public void drawCustom(String string, int fontSize, int align) {
        // alignCenter uses the middle column and alignRight the right column; alignLeft and any
        // other value use the left column. The unused columns get null with fontDefault.
        switch (align) {
            case alignCenter: {
                drawText(null, fontDefault, string, fontSize, null, fontDefault);
                break;
            }
            case alignRight: {
                drawText(null, fontDefault, null, fontDefault, string, fontSize);
                break;
            }
            default: {
                drawText(string, fontSize, null, fontDefault, null, fontDefault);
                break;
            }
        }
    }

    /**
     * 选择网络打印机
     *
     * @param ipAddress 网络地址
     * @param port      端口号
     * @return 地址是否有效
     */
    public boolean selectNetworkPrinter(String ipAddress, int port) {
        if (!isValidIp(ipAddress)) {
            return false;
        }
        if (!(TextUtils.isEmpty(networkAddress) || !networkAddress.equals(ipAddress) || networkPort != port || !(printerDriver instanceof NetPrinter))) {
            return true;
        }
        bluetoothAddress = null;
        usbVendorId = 0;
        networkAddress = ipAddress;
        networkPort = port;
        if (printerDriver != null) {
            // The replaced driver gets the same disconnect(true) call that stopService makes.
            printerDriver.disconnect(true);
        }
        printerDriver = new NetPrinter(ipAddress, port);
        // Marks the output settled so that initDriver keeps this NetPrinter.
        useSystemPrinter = true;
        return true;
    }

    /**
     * 设置蓝牙地址
     *
     * @param btMacAddress 蓝牙地址
     */
    public void setBluetoothAddress(String btMacAddress) {
        selectBluetoothPrinter(btMacAddress);
    }

    /**
     * 选择蓝牙连接
     *
     * @param macAddress 蓝牙地址
     */
    public void selectBluetoothPrinter(String macAddress) {
        if (!TextUtils.isEmpty(macAddress)) {
            // 多行输入时取第一个形如MAC地址的行
            if (macAddress.contains("\r") || macAddress.contains("\n")) {
                // Splits on any line-break style and takes the first line with six or more
                // colon-separated parts. For example, "Printer\nAA:BB:CC:DD:EE:FF" yields the
                // second line; if no line qualifies, the whole text is kept.
                String[] parts = macAddress.split("\\n|\\r\\n|\\r");
                for (String part : parts) {
                    if (part.contains(":")) {
                        String[] pair = part.split(":");
                        if (pair.length > 5) {
                            macAddress = part;
                            break;
                        }
                    }
                }
            }
            // Reselecting the stored address changes nothing and keeps the connected driver.
            if (macAddress.equals(bluetoothAddress)) {
                return;
            }
        }
        // Null or empty input clears the Bluetooth selection.
        bluetoothAddress = TextUtils.isEmpty(macAddress) ? null : macAddress;
        networkAddress = null;
        usbVendorId = 0;
        if (printerDriver != null) {
            // Dropping the driver also resets useSystemPrinter, so initDriver's early return no
            // longer applies.
            printerDriver.disconnect(true);
            printerDriver = null;
            useSystemPrinter = false;
        }
        // Status query commands are set to null here, while the indexes and masks are kept. A null
        // or empty address leaves no driver, so the next initDriver chooses the output again.
        if (bluetoothAddress != null) {
            BluetoothPrinter bluetoothPrinter = new BluetoothPrinter(macAddress);
            paperCommand = null;
            temperatureCommand = null;
            bluetoothPrinter.setStatusCommands(null, paperIndex, null, temperatureIndex, paperMask, temperatureMask);
            printerDriver = bluetoothPrinter;
            useSystemPrinter = true;
        }
    }

    /**
     * 根据设备信息中的vendor_id和product_id选择USB打印机
     *
     * @param deviceInfo 设备信息
     */
    public void selectUsbPrinter(String deviceInfo) {
        int vendorId = 0;
        int productId = 0;
        if (deviceInfo == null) {
            selectUsbPrinter(vendorId, productId);
            return;
        }
        // Only text containing a line break is parsed; a single line keeps both ids at 0. The
        // first line holding both "vendor_id:" and "product_id:" is used. The text after each key
        // (10 and 11 characters long) is read with CharArrayUtils.parseIntOrDefault, which
        // defaults to 0.
        if (deviceInfo.contains("\r") || deviceInfo.contains("\n")) {
            String[] parts = deviceInfo.split("\\n|\\r\\n|\\r");
            for (String part : parts) {
                String lower = part.toLowerCase();
                int vendorPos = lower.indexOf("vendor_id:");
                int productPos = lower.indexOf("product_id:");
                if (vendorPos >= 0 && productPos >= 0) {
                    vendorId = CharArrayUtils.parseIntOrDefault(lower.substring(vendorPos + 10), 0);
                    productId = CharArrayUtils.parseIntOrDefault(lower.substring(productPos + 11), 0);
                    break;
                }
            }
        }
        selectUsbPrinter(vendorId, productId);
    }

    /**
     * 选择USB打印机
     *
     * @param vid 厂商ID
     * @param pid 产品ID
     */
    public void selectUsbPrinter(int vid, int pid) {
        // Ids equal to the stored ones mean no change, so (0, 0) on a fresh instance does nothing.
        if (usbVendorId == vid && usbProductId == pid) {
            return;
        }
        usbVendorId = vid;
        usbProductId = pid;
        bluetoothAddress = null;
        networkAddress = null;
        if (printerDriver != null) {
            printerDriver.disconnect(true);
            printerDriver = null;
            useSystemPrinter = false;
        }
        // A driver is built only when both ids are non-zero; otherwise the selection ends up
        // cleared and initDriver chooses later.
        if (usbVendorId != 0 && usbProductId != 0) {
            UsbPrinter usbPrinter = new UsbPrinter(usbVendorId, usbProductId);
            paperCommand = null;
            temperatureCommand = null;
            printerDriver = usbPrinter;
            useSystemPrinter = true;
        }
    }

    /**
     * 获取蓝牙打印机列表，无权限时发起请求并返回空列表
     *
     * @param context 上下文
     * @return 蓝牙设备列表
     */
    public List<String> getBluetoothDeviceList(Context context) {
        // Without Bluetooth permission, a request is launched and an empty list is returned, so
        // another call is needed once permission is granted.
        if (!PrinterLauncher.hasBluetoothPermission(context)) {
            PrinterLauncher.launchRequest(context, null);
            return new ArrayList<>();
        }
        return PrinterLauncher.getBluetoothPrinters(context, false);
    }

    /**
     * 获取USB打印机列表
     *
     * @param context 上下文
     * @return USB设备列表
     */
    public List<String> getUsbDeviceList(Context context) {
        return PrinterLauncher.getUsbPrinters(context);
    }

    /**
     * 设置蓝牙打印机的状态查询指令
     *
     * @param paperCmd        纸张状态查询指令
     * @param paperIdx        纸张状态所在字节位置
     * @param temperatureCmd  温度状态查询指令
     * @param temperatureIdx  温度状态所在字节位置
     * @param paperMask       纸张状态掩码
     * @param temperatureMask 温度状态掩码
     */
    public void setBluetoothStatusCommand(byte[] paperCmd, int paperIdx, byte[] temperatureCmd, int temperatureIdx, int paperMask, int temperatureMask) {
        // Only stores the values. They reach a BluetoothPrinter when initDriver builds one, and a
        // driver that already exists keeps its old commands.
        this.paperMask = paperMask;
        this.temperatureMask = temperatureMask;
        this.paperCommand = paperCmd;
        this.paperIndex = paperIdx;
        this.temperatureCommand = temperatureCmd;
        this.temperatureIndex = temperatureIdx;
    }

    /**
     * 换行
     */
    public void drawNewLine() {
        // Prints a row holding a single space in small font through drawText, so it follows the
        // same routing and queueing.
        drawText(" ", fontSmall, null, fontSmall, null, fontSmall);
    }

    /**
     * 画一条指定字体大小的直线
     *
     * @param fontSize 字体大小
     */
    public void drawOneLine(int fontSize) {
        // Draws a fixed run of underscores in the left column at the given font size; the
        // no-argument form uses fontSmall.
        drawText("______________________________", fontSize, null, fontDefault, null, fontDefault);
    }

    /**
     * 画一条直线
     */
    public void drawOneLine() {
        drawText("______________________________", fontSmall, null, fontDefault, null, fontDefault);
    }
}
