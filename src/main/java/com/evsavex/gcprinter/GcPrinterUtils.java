/*
 * Exposes one shared GCAndroidPrint, built with isSimplePrint true, through static methods, so
 * callers never hold a printer object. Draw calls and plain setters pass content and settings
 * straight to that printer. Print, speed, density and PDF calls first start its service with the
 * shared callback and then act, all under one lock. The callback tracks whether the service is
 * connected, and once a send finishes without needing to wait it stops the service under the same
 * lock, so starting, printing and stopping never interleave across threads.
 */
package com.evsavex.gcprinter;

import app.print.label.DataCallback;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;

public class GcPrinterUtils
{
    /**
     * Font codes taken by each column of drawText and passed to the printer unchanged.
     */
    public static final int fontDefault = 0;
    public static final int fontSmall = 1;
    public static final int fontMedium = 2;
    public static final int fontBig = 3;
    public static final int fontDoubleHeight = 4;
    public static final int fontDoubleWidth = 5;
    public static final int fontSmallBold = 6;
    public static final int fontMediumBold = 7;
    public static final int fontBigBold = 8;
    public static final int fontDoubleHeightBold = 9;
    public static final int fontDoubleWidthBold = 10;

    /**
     * drawCustom maps alignRight and alignCenter to the right or middle column, and treats any
     * other value, alignLeft included, as the left column; drawBarcode passes the value on
     * unchanged.
     */
    public static final int alignLeft = 1;
    public static final int alignCenter = 2;
    public static final int alignRight = 3;

    /**
     * Barcode type codes handed to GcSetBarcodeType; the QR code value is 128 rather than
     * continuing the 0 to 8 run.
     */
    public static final int barcodeUpca = 0;
    public static final int barcodeUpce = 1;
    public static final int barcodeEan8 = 2;
    public static final int barcodeEan13 = 3;
    public static final int barcodeCode128 = 4;
    public static final int barcodeCode39 = 5;
    public static final int barcodeCodeBar = 6;
    public static final int barcodeItf = 7;
    public static final int barcodeCode93 = 8;
    public static final int barcodeQrCode = 128;

    /**
     * Held while the service is started together with the print or setting that follows, and
     * around every service stop, including the stop the callback makes.
     */
    private final static Object sLock = new Object();
    /**
     * Created when the class loads; every static method works on this instance, never on ones made
     * through the public constructor.
     */
    private final static GcPrinterUtils sInstance = new GcPrinterUtils(true);
    private final GCAndroidPrint printer;
    /**
     * Written only by the callback and read in onSendFinish; it starts false, so a send finishing
     * before the connect callback does not stop the service.
     */
    private boolean serviceConnected = false;

    public GcPrinterUtils(boolean isSimplePrint)
    {
        printer = new GCAndroidPrint(isSimplePrint);
    }

    private final ServiceCallback callback = new ServiceCallback()
    {
        @Override
        public void onServiceConnected()
        {
            serviceConnected = true;
        }

        @Override
        public void onServiceDisconnected()
        {
            serviceConnected = false;
        }

        // Stops the service only when it is connected and the send needs no wait: connected with
        // isNeedWait false stops it, while isNeedWait true leaves it running.
        @Override
        public void onSendFinish(boolean isNeedWait)
        {
            if ( serviceConnected && !isNeedWait )
            {
                // Taking sLock means this stop cannot fall between the service start and the print
                // that another thread is running in printText or printBitmap.
                synchronized (sLock)
                {
                    printer.GcStopService(false);
                }
            }
        }

        // Status reports reach this callback but are ignored.
        @Override
        public void onPrintStatus(int status)
        {
        }
    };

    // 打印文本
    public static void drawLeftRight(String strLeft, int fontLeft, String strRight, int fontRight)
    {
        // Fills only the left and right columns and leaves the middle null, so one row carries two
        // strings with an empty middle.
        drawText(strLeft, fontLeft, null, fontDefault, strRight, fontRight);
    }

    // 打印文本
    public static void drawCustom(String string, int fontType, int alignment)
    {
        // Picks a column from the alignment; drawCustom("Total", fontBig, alignCenter) becomes
        // drawText(null, fontDefault, "Total", fontBig, null, fontDefault), and an unknown
        // alignment such as 0 falls to the left column.
        switch (alignment)
        {
            case alignRight:
                drawText(null, fontDefault, null, fontDefault, string, fontType);
                break;

            case alignCenter:
                drawText(null, fontDefault, string, fontType, null, fontDefault);
                break;

            default:
                drawText(string, fontType, null, fontDefault, null, fontDefault);
                break;
        }
    }

    // 打印新空行
    public static void drawNewLine()
    {
        // A single space is sent rather than an empty string, so the left column is not empty.
        drawText(" ", fontSmall, null, fontSmall, null, fontSmall);
    }

    public static void drawOneLine(int fontType)
    {
        drawText("______________________________", fontType, null, fontDefault, null, fontDefault);
    }

    public static void drawOneLine()
    {
        drawText("______________________________", fontSmall, null, fontDefault, null, fontDefault);
    }

    public static void drawText(String strLeft, int fontLeft, String strMid, int fontMid, String strRight, int fontRight, boolean isInverse)
    {
        // With strLeft "" and strMid "Qty", TextUtils.isEmpty skips the left column and only the
        // middle gets the marker; with all three empty or null nothing is marked and the row is
        // drawn as given.
        if (isInverse)
        {
            // only the first non-empty column gets the U+02F8 inverse marker
            if (!TextUtils.isEmpty(strLeft)) strLeft = "\u02F8" + strLeft;

            else if (!TextUtils.isEmpty(strMid)) strMid = "\u02F8" + strMid;

            else if (!TextUtils.isEmpty(strRight)) strRight = "\u02F8" + strRight;
        }

        drawText(strLeft, fontLeft, strMid, fontMid, strRight, fontRight);
    }

    public static void drawText(String strLeft, int fontLeft, String strMid, int fontMid, String strRight, int fontRight)
    {
        sInstance.printer.GcDrawText(strLeft, fontLeft, strMid, fontMid, strRight, fontRight);
    }

    public static int drawFormatText(String strMulti, String splitter)
    {
        return sInstance.printer.GcDrawFormatText(strMulti, splitter);
    }

    public static void drawBarcode(String strCode, int align, int type)
    {
        // The type is set before the empty check, so a null or empty strCode still changes the
        // printer's barcode type but draws nothing.
        sInstance.printer.GcSetBarcodeType(type);

        if( strCode != null && strCode.length() > 0 )
        {
            sInstance.printer.GcDrawBarcode(strCode.toCharArray(), align);
        }
    }

    public static void drawBarcode(String strCode, int align, int type, int height)
    {
        sInstance.printer.GcSetBarcodeType(type);
        // Height is set on the shared printer before the empty check as well, just like the type.
        sInstance.printer.GcSetBarcodeHeight(height);

        if( strCode != null && strCode.length() > 0 )
        {
            sInstance.printer.GcDrawBarcode(strCode.toCharArray(), align);
        }
    }

    public static void printText(Context context)
    {
        printText(context, true);
    }

    public static void printText(Context context, boolean isAutoFeed)
    {
        // Starting the service and printing run under sLock, so onSendFinish or stopService cannot
        // stop the service between the two calls.
        synchronized ( sLock )
        {
            sInstance.printer.GcStartService(context, sInstance.callback);
            sInstance.printer.GcPrintText(isAutoFeed);
        }
    }

    public static boolean isDeviceSupport()
    {
        return sInstance.printer.isDeviceSupportPrint();
    }

    public static void printBitmap(Context context, Bitmap bitmap, int align, boolean isAutoFeed)
    {
        synchronized ( sLock )
        {
            sInstance.printer.GcStartService(context, sInstance.callback);
            sInstance.printer.GcPrintBitmap(bitmap, align, isAutoFeed);
        }
    }

    public static void printBitmap(Context context, Bitmap bitmap, boolean isAutoFeed)
    {
        synchronized ( sLock )
        {
            sInstance.printer.GcStartService(context, sInstance.callback);
            sInstance.printer.GcPrintBitmap(bitmap, 0, isAutoFeed);
        }
    }

    public static void printJson(Context context, String data)
    {
        synchronized ( sLock )
        {
            sInstance.printer.GcStartService(context, sInstance.callback);
            sInstance.printer.GcPrintJson(data);
        }
    }

    /**
     * Passed to the printer without locking or starting the service, like setBarcodeType,
     * setBarcodeHeight and setMsgHandler.
     */
    public static void setLayoutMode(int mode)
    {
        sInstance.printer.GcSetLayoutMode(mode);
    }

    public static void setPrintSpeed(Context context, int speed)
    {
        // Speed and density go through the service, so each starts it under sLock before applying
        // the value.
        synchronized ( sLock )
        {
            sInstance.printer.GcStartService(context, sInstance.callback);
            sInstance.printer.GcSetSpeed(speed);
        }
    }

    public static void setPrintDensity(Context context, int density)
    {
        synchronized ( sLock )
        {
            sInstance.printer.GcStartService(context, sInstance.callback);
            sInstance.printer.GcSetDensity(density);
        }
    }

    public static void setBarcodeType(int type)
    {
        sInstance.printer.GcSetBarcodeType(type);
    }

    public static void setBarcodeHeight(int height)
    {
        sInstance.printer.GcSetBarcodeHeight(height);
    }

    public static void setMsgHandler(Handler printStatusHandler)
    {
        sInstance.printer.GcSetMsgHandler(printStatusHandler);
    }

    public static void setPdfListener(Context context, DataCallback dataCallback, String path)
    {
        // The listener is set only after the service has been started, under the same lock as a
        // print.
        synchronized ( sLock )
        {
            sInstance.printer.GcStartService(context, sInstance.callback);
            sInstance.printer.GcSetPdfListener(dataCallback, path);
        }
    }

    public static int getPrintStatus()
    {
        return sInstance.printer.GcGetPrnStatus();
    }

    public static boolean isDeviceOn()
    {
        return sInstance.printer.isDeviceConnected();
    }

    public static void stopService()
    {
        synchronized ( sLock )
        {
            // Passes true to GcStopService, where the callback's automatic stop passes false.
            sInstance.printer.GcStopService(true);
        }
    }
}
