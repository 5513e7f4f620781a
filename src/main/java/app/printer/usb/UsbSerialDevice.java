/*
 * Wraps a SerialLineDriver and one PortConfig to talk to the USB device whose vendor and product
 * IDs the constructor receives. The device is looked up at construction, and checkPermission looks
 * again if it was not found. connect builds a UsbPort and activates the driver; disconnect and
 * close shut it down. submit and read each enable IO with 115200-baud settings through setTermios
 * and disable it with stopIo afterwards, so the driver reports ready only for the length of one
 * call.
 */
package app.printer.usb;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import app.callback.DataChannel;
import app.usb.PortConfig;
import app.usb.Termios;
import app.usb.UsbPort;

import java.util.HashMap;
import java.util.Iterator;

/**
 * DataChannel over one USB device, selected by vendor and product ID. Each submit or read
 * configures the line, transfers data, then disables IO again.
 */
public class UsbSerialDevice implements DataChannel {
    private final SerialLineDriver driver;
    private final PortConfig serialPort;
    private final Context context;
    private final String driverName = "updv";
    private UsbDevice usbDevice;
    /**
     * Size of each full block that submit writes, in bytes.
     */
    public int packetSize = 2048;
    private UsbManager usbManager = null;
    /**
     * Pause in ms after each block written by submit; 0 means no pause.
     */
    private long delayMillis = 0;
    /**
     * Timeout in ms for each block write.
     */
    private int timeoutMs = 8000;
    private int waitMs = 100;
    /**
     * Result of the last connect, cleared by disconnect.
     */
    private boolean connected = false;
    private int vendorId = 0;
    private int productId = 0;


    public UsbSerialDevice(Context context, int vendorId, int productId) {
        this.context = context;
        this.vendorId = vendorId;
        this.productId = productId;
        this.usbManager = (UsbManager) context.getApplicationContext().getSystemService(Context.USB_SERVICE);
        driver = new SerialLineDriver();
        // Starts with no UsbPort; openDevice attaches a new one on each open.
        serialPort = new PortConfig(null, null);
        findDevice();
    }

    /**
     * Picks the first entry that matches both IDs, or leaves usbDevice null. HashMap iteration
     * order is unspecified, so it is not defined which of two matching devices is chosen.
     */
    private void findDevice() {
        UsbDevice device = null;
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();

        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
        while (deviceIterator.hasNext()) {
            UsbDevice candidate = deviceIterator.next();
            if (candidate != null) {
                if (candidate.getVendorId() == vendorId && candidate.getProductId() == productId) {
                    device = candidate;
                    break;
                }
            }
        }
        this.usbDevice = device;
    }

    /**
     * The new settings become the port's current termios, and the old ones go to enableIo as the
     * base for applyLineSettings' change check.
     */
    private int setTermios(int baudRate, int parity) {
        Termios ttyTermios = new Termios(baudRate, 0, parity, 0, 8);
        Termios ttyOldTermios = serialPort.termios;
        serialPort.termios = ttyTermios;
        return driver.enableIo(serialPort, ttyOldTermios);
    }

    private void stopIo() {
        driver.disableIo(serialPort);
    }

    private void onConnected() {
    }


    private void onFailed() {
    }

    private void onClose() {
    }


    public long getDelayMillis() {
        return delayMillis;
    }

    public void setDelayMillis(long delayMillis) {
        this.delayMillis = delayMillis;
    }


    public int checkConnection() {
        if (isConnected()) {
            return 0;
        }
        return -1;
    }

    public boolean isConnected() {
        if (usbDevice == null) {
            return false;
        }
        return connected;
    }

    public int checkPermission() {
        if (this.usbManager == null) {
            this.usbManager = (UsbManager) this.context.getApplicationContext().
                    getSystemService(Context.USB_SERVICE);
            // A missing manager is fetched but this call still returns -1; the next call continues
            // with the lookup.
            return -1;
        }

        if (this.usbDevice == null) {
            findDevice();
        }

        if (this.usbDevice == null) {
            return -1;//"can't find device."
        }

        // Returns 1 when permission is granted, 0 when the device is found without permission, and
        // -1 when no device is found.
        if (this.usbManager.hasPermission(this.usbDevice)) {
            return 1; //"permission allowed."
        }

        return 0;
    }

    public String getDescription() {
        return " VendorID:" + this.vendorId + " ProductID:" + this.productId;
    }

    public boolean connect() {
        boolean isOpened = false;
        if (this.usbDevice == null) {
            return isOpened;
        }

        try {
            isOpened = this.openDevice(this.usbDevice, this.context);
        } catch (Exception usbDriverException) {
            isOpened = false;
        }
        // isConnected also needs usbDevice to be non-null.
        connected = isOpened;
        return isOpened;
    }

    public boolean openDevice(UsbDevice usbDevice, Context context) throws Exception {
        if (this.usbManager != null) {
            // activate claims this new port and sets the driver's opened flag.
            serialPort.port = new UsbPort(this.usbManager, context, usbDevice);
            if (driver.activate(serialPort) == 0) {
                this.onConnected();
                return true;
            }
            this.onFailed();
            return false;
        } else {
            // connect catches this exception and reports false.
            throw new Exception("the UsbManager has not been set,please invoke setUsbManager mothod to set UsbManager");
        }
    }

    public void disconnect() {
        this.connected = false;
        // stopIo clears the driver's initialized flag before shutdown releases and closes the
        // connection.
        this.stopIo();
        driver.shutdown(serialPort);
        this.onFailed();
    }

    public int startDriver() {
        if (this.driver == null) {
            return -1; //"can't find driver."
        }

        // Activates again on the existing port; returns 1 on success and -1 otherwise.
        if (driver.activate(serialPort) == 0) {
            return 1;
        }
        return -1;
    }

    @Override
    public boolean submit(byte[] byData, int len) {
        setTermios(115200, 0);

        // split block ...
        if (len > byData.length) {
            len = byData.length;
        }

        // For example, len 5000 with packetSize 2048 gives 2 full blocks and 904 remaining bytes
        // starting at offset 4096.
        int numBlocks = len / this.packetSize;
        int lastBlockSize = len % this.packetSize;
        int result = 0;

        for (int i = 0; i < numBlocks; i++) {

            byte[] block = new byte[this.packetSize];
            for (int b = 0; b < this.packetSize; b++) {
                block[b] = byData[i * this.packetSize + b];
            }

            result = this.writeBytes(block, 0, block.length, this.timeoutMs);
            // writeBytes returns 0 on success, so any negative code stops the loop and skips the
            // remainder.
            if (result < 0) {
                break;
            }
            // After each block it waits delayMillis when that is positive. An interrupt keeps its
            // flag and stops the transfer as failed.
            if (this.delayMillis > 0) {
                try {
                    Thread.sleep(this.delayMillis);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    result = -1;
                    break;
                }
            }

        }

        // write the remaining bytes
        if (result == 0) {
            // The remainder is written only if every full block returned 0.
            byte[] block = new byte[lastBlockSize];
            for (int b = 0; b < lastBlockSize; b++) {
                block[b] = byData[numBlocks * this.packetSize + b];
            }

            result = this.writeBytes(block, 0, block.length, this.timeoutMs);
            // An interrupt during this last pause keeps its flag but does not change the result.
            if (this.delayMillis > 0) {
                try {
                    Thread.sleep(this.delayMillis);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }

        // IO is disabled after every submit, whether it succeeded or not.
        stopIo();

        return (result == 0);
    }

    @Override
    public int read(byte[] readData, int len) {
        setTermios(115200, 0);

        // Reads up to readData.length bytes from offset 0 with a fixed 5000 ms timeout, and
        // returns the byte count or a negative code.
        int readResult = this.readBytes(readData, 0, readData.length, 5000);

        stopIo();
        return readResult;
    }

    public int readBytes(byte[] bytes, int index, int maxLen, int timeOut) {
        if (this.driver == null) {
            return -1001;//NULL_INSTANCE_ERROR;
        }
        // Returns -1006 unless setTermios has enabled IO on an opened driver.
        return driver.serialRead(serialPort, bytes, index, maxLen, timeOut);
    }

    public int writeBytes(byte[] srcData, int i, int byteCount, int timeOut) {
        if (this.driver == null) {
            return -1001;//NULL_INSTANCE_ERROR;
        }
        return driver.serialWrite(serialPort, srcData, i, byteCount, timeOut);
    }

    public void close() {
        disconnect();
    }
}
