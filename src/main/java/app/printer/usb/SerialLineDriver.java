/*
 * Drives a USB-to-serial adapter over the connection that UsbTransport claims. activate claims the
 * device, then uses the vendor and product IDs to choose a legacy or non-legacy path. On the
 * non-legacy path it runs a vendor init sequence, which also sets chipType. enableIo then applies
 * line settings through configure and applyLineSettings: these read the 7-byte line state, rewrite
 * the baud rate, stop bits, parity and data bits, write it back and set flow control. The opened
 * and initialized flags gate serialWrite and serialRead through isReady, so calls go activate,
 * then enableIo, then transfers; disableIo and shutdown clear those flags again.
 */
package app.printer.usb;

import android.hardware.usb.UsbConstants;

import app.usb.PortConfig;
import app.usb.Termios;
import app.usb.UsbPort;

public class SerialLineDriver extends SerialDriverBase {
    /**
     * Set by initialize to 0, 1 or 2. Type 2 changes the last init write, the extra writes in
     * configure, the baud-rate cap and the flow-control value.
     */
    public int chipType = 2;
    /**
     * True only after activate's claim and init both return 0. enableIo refuses with -1005 while
     * it is false.
     */
    private boolean opened = false;
    /**
     * Carries configure's outcome from enableIo. disableIo clears it, and isReady needs it.
     */
    private boolean initialized = false;
    /**
     * Only the primary ID pair clears this flag. A device that matches none of the IDs keeps the
     * value left by an earlier activate, which starts as true.
     */
    private boolean isLegacy = true;

    //------------------------------
    private boolean settingsChanged(Termios old, Termios termios) {
        // All five fields are compared, so a flow-control change alone still makes
        // applyLineSettings send the line state again.
        return old.baudRate != termios.baudRate
                || old.dataBits != termios.dataBits
                || old.flowControl != termios.flowControl
                || old.parity != termios.parity
                || old.stopBits != termios.stopBits;
    }

    public int vendorRead(PortConfig usbSerialPort, int value, int inIndex, byte[] buffer) {
        // Vendor-type IN request 0x01 (bmRequestType 0xC0) that reads one byte into buffer with a
        // 100 ms timeout. Returns -1003 without a PortConfig, otherwise the raw controlTransfer
        // result.
        int result = -1003; // initialise result

        if (usbSerialPort != null) {
            result = controlTransfer(usbSerialPort.port
                    , 0xC0
                    , 0x01
                    , value
                    , inIndex
                    , buffer
                    , 0x01
                    , 100);
        }
        return result;
    }

    //
    public int vendorWrite(PortConfig usbSerialPort, int value, int index) {
        // OUT counterpart of vendorRead (bmRequestType 0x40) with no data stage; value and index
        // carry the whole payload.
        int result = -1003; // initialise result
        if (usbSerialPort != null) {
            byte[] buffer = null;
            result = controlTransfer(
                    usbSerialPort.port,
                    0x40,
                    0x01,
                    value,
                    index,
                    buffer,
                    0,
                    100);
        }
        return result;
    }

    //
    public int setControl(PortConfig usbSerialPort, int control) {
        // Class request 0x22 to the interface (bmRequestType 0x21) with control in the value field
        // and no data stage.
        int result = -1003; // initialise result
        if (usbSerialPort != null) {
            byte[] buffer = null;
            result = controlTransfer(usbSerialPort.port
                    , 0x21
                    , 0x22
                    , control
                    , 0x00
                    , buffer
                    , 0x00
                    , 100);
        }
        return result;
    }

    //--
    @Override
    public int claimDevice(UsbPort usbPort) {
        return super.claimDevice(usbPort);
    }

    @Override
    public int initialize(PortConfig usbSerialPort) {
        // sanity check
        if (usbSerialPort == null) {
            return -1003;
        }

        // Reset first, so a device that matches none of the branches below ends up as type 0.
        chipType = 0;

        byte[] buffer = new byte[256];

        // determine the chip type from the device class and the packet size
        if (usbSerialPort.port.getDevice().getDeviceClass() == UsbConstants.USB_CLASS_COMM) {
            chipType = 0;
        } else {
            // A device that is not communications class is type 2 when its bulk OUT endpoint uses
            // 64-byte packets. Otherwise a vendor-specific or per-interface class makes it type 1,
            // and any other class leaves it at 0.
            if (usbSerialPort.port.getWriteEndpoint().getMaxPacketSize() == 0x40) {
                chipType = 2;
            } else if (usbSerialPort.port.getDevice().getDeviceClass() == UsbConstants.USB_CLASS_VENDOR_SPEC
                    || usbSerialPort.port.getDevice().getDeviceClass() == UsbConstants.USB_CLASS_PER_INTERFACE) {
                chipType = 1;
            }
        }

        // vendor-specific initialisation sequence
        vendorRead(usbSerialPort, 0x8484, 0x0000, buffer);
        // The steps run in this fixed order and none of their results is checked, so initialize
        // returns 0 for any non-null port. The one-byte reads all share buffer.
        vendorWrite(usbSerialPort, 0x0404, 0x0000);
        vendorRead(usbSerialPort, 0x8484, 0x0000, buffer);
        vendorRead(usbSerialPort, 0x8383, 0x0000, buffer);
        vendorRead(usbSerialPort, 0x8484, 0x0000, buffer);
        vendorWrite(usbSerialPort, 0x0404, 0x0001);
        vendorRead(usbSerialPort, 0x8484, 0x0000, buffer);
        vendorRead(usbSerialPort, 0x8383, 0x0000, buffer);
        vendorWrite(usbSerialPort, 0, 1);
        vendorWrite(usbSerialPort, 1, 0);


        // The last init write is the only step that depends on chipType.
        if (chipType == 2) {
            vendorWrite(usbSerialPort, 2, 0x44);
        } else {
            vendorWrite(usbSerialPort, 2, 0x24);
        }

        return 0;
    }

    @Override
    public int open(PortConfig usbSerialPort) {
        // sanity check
        if (usbSerialPort == null) {
            return -1003;
        }

        return 0;
    }

    @Override
    public int configure(PortConfig usbSerialPort, Termios ttyTermios) {
        // sanity check
        if (usbSerialPort == null) {
            return -1003;
        }

        // Type 2 gets two extra vendor writes before the line settings. applyLineSettings' status
        // is not passed on, so configure returns 0 for any non-null port.
        if (chipType == 2) {
            vendorWrite(usbSerialPort, 0x08, 0);
            vendorWrite(usbSerialPort, 0x09, 0);
        }
        applyLineSettings(usbSerialPort, ttyTermios);

        return 0;
    }

    @Override
    public int release(PortConfig usbSerialPort) {
        // sanity check
        if (usbSerialPort == null) {
            return -1003;
        }

        return 0;
    }

    @Override
    public int applyLineSettings(PortConfig usbSerialPort, Termios ttyTermios) {
        // valid baud rates
        int[] validBaudRates = {
                75, 150, 300, 600, 1200, 1800, 2400, 3600, 4800, 7200, 9600,
                14400, 19200, 28800, 38400, 57600, 115200, 230400, 460800,
                614400, 921600, 1228800, 2457600, 3000000, 6000000};

        // sanity check
        if (usbSerialPort == null) {
            return -1003;
        }

        // tio is the port's current termios, and the settings are taken from it.
        // UsbSerialDevice.setTermios stores the wanted settings there before this call and passes
        // the previous ones in as ttyTermios.
        Termios tio = usbSerialPort.termios;
        if (tio == null) {
            return -1003;
        }

        if (ttyTermios == null) {
            return -1003;
        }


        // check parameters for change, if no change then do nothing
        if (!settingsChanged(tio, ttyTermios)) {
            return 0;
        }

        byte[] buffer7 = new byte[7];

        // get line state
        {
            // The current 7-byte line state is read first, so stop-bit or parity values that match
            // no case below keep the device's own bytes. The code lays the bytes out as 0-3 baud
            // rate, 4 stop bits, 5 parity and 6 data bits.
            int request_type = 0xA1;
            int request = 0x21;
            int value = 0;
            int inIndex = 0;
            byte[] buffer = buffer7;
            int length = 7;
            int timeoutMills = 100;

            controlTransfer(
                    usbSerialPort.port,
                    request_type,
                    request,
                    value,
                    inIndex,
                    buffer,
                    length,
                    timeoutMills);
        }

        // set data bits
        {
            // Data bits of 5, 6 or 7 are copied; any other value becomes 8.
            switch (tio.dataBits) {
                case 5:
                    buffer7[6] = 5;
                    break;
                case 6:
                    buffer7[6] = 6;
                    break;
                case 7:
                    buffer7[6] = 7;
                    break;
                default:
                    buffer7[6] = 8;
                    break;
            }
        }

        // set baud rate
        {
            int i, arrayLength;
            long value, value2;

            // A rate not in the list is replaced by 9600 in tio itself, so the stored termios
            // changes as well. For example, 10000 becomes 9600.
            arrayLength = validBaudRates.length;
            // check if baud rate is valid
            for (i = 0; i < arrayLength; i++) {
                if (validBaudRates[i] == tio.baudRate) break;
            }
            if (i == arrayLength) {
                tio.baudRate = 9600;
            }

            int baudrate = tio.baudRate;

            // Rates above 1228800 are capped at 1228800 unless chipType is 2. For example, 3000000
            // on a type 1 chip is sent as 1228800.
            if (baudrate > 1228800) {
                if (chipType != 2) {
                    tio.baudRate = 1228800;
                } else if (baudrate > 6000000) {
                    tio.baudRate = baudrate;
                }
            }

            // save baud rate ...
            baudrate = tio.baudRate;
            // Rates up to 115200 are stored little-endian: 9600 = 0x2580 gives bytes 0x80, 0x25,
            // 0x00, 0x00.
            if (baudrate <= 115200) {
                buffer7[0] = (byte) (baudrate & 0xFF);
                buffer7[1] = (byte) ((baudrate >> 8) & 0xFF);
                buffer7[2] = (byte) ((baudrate >> 16) & 0xFF);
                buffer7[3] = (byte) ((baudrate >> 24) & 0xFF);
            } else {
                // higher rates are encoded as a divisor of the base clock
                value = 384000000 / baudrate;

                // Higher rates use the divisor 384000000 / baud. Byte 3 is set to 0x80, byte 2 to
                // 0, and byte 1 starts at 1 when the divisor is at least 256.
                buffer7[3] = (byte) 0x80;
                buffer7[2] = 0x0;
                buffer7[1] = (byte) (((value >= (0x01 << 8)) ? 1L : 0L) & 0xFF);

                // shift the divisor down until it fits into one byte
                while (true) {
                    // While the divisor is at least 256, it is divided by 4 and byte 1 is doubled.
                    // For 230400: 1666 gives byte 1 = 1, then 416 gives 2, then 104 gives 4 and
                    // the loop stops, so bytes 0-3 are 104, 4, 0, 0x80.
                    if (value < 256) value2 = -1L;
                    else if (value == 256) value2 = 0L;
                    else value2 = 1L;

                    if (value2 < 0) {
                        break;
                    } else {
                        value = value >> 0x02;
                        buffer7[1] = (byte) ((buffer7[1] & 0xFF) << 1);
                    }
                }

                if (value2 > 0) {
                    value = value % 256L;
                }

                // By now the divisor is below 256 and fits byte 0.
                buffer7[0] = (byte) ((int) value & 0xFF);
            }
        }

        // set stop bits
        {
            // Stop bits 0 to 2 are copied; any other value keeps the byte read from the device.
            switch (tio.stopBits) {
                case 0:
                    buffer7[4] = 0;
                    break;
                case 1:
                    buffer7[4] = 1;
                    break;
                case 2:
                    buffer7[4] = 2;
                    break;
                default:
                    break;
            }
        }

        // set parity
        {
            // Parity 0 to 2 is copied as is, while 3 and 4 are sent swapped as 4 and 3. Any other
            // value keeps the device's byte.
            switch (tio.parity) {
                case 0:
                    buffer7[5] = 0;
                    break;
                case 1:
                    buffer7[5] = 1;
                    break;
                case 2:
                    buffer7[5] = 2;
                    break;
                case 3:
                    buffer7[5] = 4;
                    break;
                case 4:
                    buffer7[5] = 3;
                    break;
                default:
                    break;
            }
        }

        // set line state
        {
            // Class OUT request 0x20 writes the edited 7 bytes back. It has to follow the read
            // above so that the untouched bytes are the device's own.
            int request_type = 0x21;
            int request = 0x20;
            int value = 0;
            int inIndex = 0;
            byte[] buffer = buffer7;
            int length = 7;
            int timeoutMills = 100;

            controlTransfer(usbSerialPort.port
                    , request_type
                    , request
                    , value
                    , inIndex
                    , buffer
                    , length
                    , timeoutMills);
        }

        // update baud rate and line settings
        {
            int control = 0;
            // setControl(3) is sent only when the previous termios had baud rate 0 and the new one
            // does not.
            if (tio.baudRate == 0) {
                control = 0;
            } else if (ttyTermios.baudRate == 0) {
                control = 3;
            }

            if (control != 0) {
                setControl(usbSerialPort, control);
            }

            byte[] buffer = new byte[7];
            buffer[0] = buffer[1] = buffer[2] = buffer[3] = buffer[4] = buffer[5] = buffer[6] = 0;

            // get line state
            int request_type = 0xA1;
            int request = 0x21;
            int value = 0;
            int inIndex = 0;
            int length = 7;
            int timeoutMills = 100;

            controlTransfer(usbSerialPort.port
                    , request_type
                    , request
                    , value
                    , inIndex
                    , buffer
                    , length
                    , timeoutMills);
        }

        // set hardware flow control
        {
            // Flow control 1 sends a vendor write of value 0 with index 0x61 on a type 2 chip, or
            // 0x41 on other chips. Any other flowControl writes index 0.
            if (tio.flowControl == 1) {
                if (chipType == 2) {
                    vendorWrite(usbSerialPort, 0x0, 0x61);
                } else {
                    vendorWrite(usbSerialPort, 0x0, 0x41);
                }
            } else {
                vendorWrite(usbSerialPort, 0x0, 0);
            }
        }

        // Reached once the line state has been sent; none of the transfer results above is
        // checked.
        return 0;
    }
    //------------------------------

    //
    public int activate(PortConfig usbSerialPort) {
        // sanity check
        if (usbSerialPort == null) {
            return -1003;
        }

        //
        int openResult = 0;

        // claim device
        openResult = claimDevice(usbSerialPort.port);

        // configuration and initialisation checks
        if (openResult == 0) {
            // test for second chip identification
            if (usbSerialPort.port.getDevice().getVendorId() == UsbTransport.DEVICE_ID_SECONDARY.getVid()
                    || (usbSerialPort.port.getDevice().getVendorId() == UsbTransport.DEVICE_ID_TERTIARY.getVid()
                    && usbSerialPort.port.getDevice().getProductId() == UsbTransport.DEVICE_ID_TERTIARY.getPid())) {
                // The secondary vendor with any product, or the exact tertiary pair, is treated as
                // legacy: initialize is skipped here and configure is skipped in enableIo.
                this.isLegacy = true;
            }
            // test for first chip identification
            else if (usbSerialPort.port.getDevice().getVendorId() == UsbTransport.DEVICE_ID_PRIMARY.getVid()
                    && usbSerialPort.port.getDevice().getProductId() == UsbTransport.DEVICE_ID_PRIMARY.getPid()) {
                this.isLegacy = false;
            }
            // Only the non-legacy chip gets the vendor init sequence, so its result decides
            // openResult.
            if (!this.isLegacy) {
                openResult = initialize(usbSerialPort);// initialise device
            }
        }


        // A failed claim leaves opened false, and enableIo then returns -1005.
        this.opened = openResult == 0;
        return openResult;

    }

    //
    public int enableIo(PortConfig usbSerialPort, Termios ttyTermios) {
        // sanity check
        if (usbSerialPort == null) {
            return -1003;
        }

        // sanity check
        if (!this.opened) {
            // initialized is cleared too, so isReady stays false until activate succeeds.
            this.initialized = false;
            return -1005;
        }

        //
        int enableIoResult = 0;

        // Legacy chips skip configure, so no line settings are sent to them and they count as
        // initialized straight away.
        if (!this.isLegacy) {
            enableIoResult = configure(usbSerialPort, ttyTermios);
        }


        this.initialized = enableIoResult == 0;
        // Returns 0 whenever the driver is opened; callers see a configure failure only through
        // isReady.
        return 0;
    }

    public int disableIo(PortConfig usbSerialPort) {
        // Cleared before the null check, so even a null port leaves serialRead and serialWrite
        // returning -1006.
        this.initialized = false;
        // sanity check
        if (usbSerialPort == null) {
            return -1003;
        }

        release(usbSerialPort);
        return 0;
    }

    public void shutdown(PortConfig usbSerialPort) {
        disableIo(usbSerialPort); // shutdown IO operations if still on
        // enableIo answers -1005 from here until activate runs again.
        this.opened = false;

        if (usbSerialPort != null) {
            open(usbSerialPort);
            // closeDevice also clears UsbTransport's portOpen, after which controlTransfer,
            // bulkWrite and bulkRead return -1005.
            closeDevice(usbSerialPort.port);
        }
    }

    public boolean isReady(PortConfig serialPort) {
        // The connection is null when the claim failed, which keeps transfers off a port that
        // activate could not open.
        return (this.opened && this.initialized
                && serialPort != null && serialPort.port != null
                && serialPort.port.getConnection() != null);
    }

    //-----------------------------------------
    public int serialWrite(PortConfig usbSerialPort, byte[] srcData, int srcIndex, int length, int timeOut) {
        // Starts at -1004, so an exception thrown by bulkWrite is reported as -1004. Other results
        // are bulkWrite's own codes.
        int result = -1004;

        // sanity check
        if (usbSerialPort == null) {
            return -1003;
        }

        if (!isReady(usbSerialPort)) {
            return -1006;
        }

        try {
            result = bulkWrite(usbSerialPort.port, srcData, srcIndex, length, timeOut);
        } catch (Exception e) {

        }

        return result;
    }


    public int serialRead(PortConfig usbSerialPort, byte[] bytes, int index, int maxLen, int timeOut) {
        // Returns the byte count from bulkRead, its negative codes, or -1004 if bulkRead throws.
        int result = -1004;

        // sanity check
        if (usbSerialPort == null) {
            return -1003;
        }

        if (!isReady(usbSerialPort)) {
            return -1006;
        }

        try {
            result = bulkRead(usbSerialPort.port, bytes, index, maxLen, timeOut);
        } catch (Exception e) {

        }

        return result;
    }
}
