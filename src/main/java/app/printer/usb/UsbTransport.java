/*
 * Provides the USB plumbing the serial driver builds on. claimDevice finds an interface with bulk
 * endpoints, opens and claims it, and sets the portOpen flag that bulkWrite, bulkRead and
 * controlTransfer check first. Writes go through queueRequest, which uses a timed bulk transfer
 * below API 26 and a queued UsbRequest otherwise. Reads are synchronous bulk transfers copied into
 * the caller's array. closeDevice clears the flag, then releases the interface and closes the
 * connection.
 */
package app.printer.usb;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbRequest;
import android.os.Build;

import app.usb.UsbIdPair;
import app.usb.UsbPort;
import app.printer4.ArrayUtils;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeoutException;

public class UsbTransport {
    // USB device, vendor and product IDs
    public static final UsbIdPair DEVICE_ID_PRIMARY = new UsbIdPair(0x067b, 0x2303);
    /**
     * activate and claimDevice compare only this pair's vendor ID, so every product from that
     * vendor takes the legacy path and may lack a bulk IN endpoint.
     */
    public static final UsbIdPair DEVICE_ID_SECONDARY = new UsbIdPair(0x0fe6, 0x811e);
    public static final UsbIdPair DEVICE_ID_TERTIARY = new UsbIdPair(0x1fc9, 0x2012);

    /**
     * Per-instance flag: set only by a successful claimDevice and cleared by closeDevice.
     */
    private boolean portOpen = false;

    //-----------------
    private int queueRequest(UsbPort usbPort, byte[] dstData, int timeOut) {
        // Returns 0 once the write completes, -1009 if the queue is refused, and -1008 on an
        // exception, a timed-out wait or transfer included. The request is closed in every case.
        int result = 0;

        ByteBuffer byteBuffer = ByteBuffer.wrap(dstData);
        UsbRequest usbRequest = new UsbRequest();
        try {
            usbRequest.initialize(usbPort.getConnection(), usbPort.getWriteEndpoint());
            if (Build.VERSION.SDK_INT < 26) {
                // Before API 26 requestWait takes no time limit, so the write goes as a bulk
                // transfer that gives up after timeOut ms.
                result = usbPort.getConnection().bulkTransfer(usbPort.getWriteEndpoint(),
                        dstData, dstData.length, timeOut) < 0 ? -1008 : 0;
            } else if (usbRequest.queue(byteBuffer, dstData.length)) {
                result = 0;
                // Waits for a queued request on the connection to complete, at most timeOut ms.
                usbPort.getConnection().requestWait(timeOut);
            } else {
                result = -1009;
            }
        } catch (TimeoutException e) {
            // The write that did not complete in time is taken off the queue before the close.
            usbRequest.cancel();
            result = -1008;
        } catch (Exception e) {
            result = -1008;
        } finally {
            usbRequest.close();
        }
        return result;
    }

    public int claimDevice(UsbPort usbPort) {
        // Each missing manager, context or device returns -1001 before anything is opened.
        if (usbPort == null || usbPort.getManager() == null) {
            return -1001;
        }

        //sanity check
        if (usbPort.getContext() == null) {
            return -1001;
        }

        //sanity check
        if (usbPort.getDevice() == null) {
            return -1001;
        }

        UsbEndpoint endPoint;
        UsbDevice usbDevice = usbPort.getDevice();

        int i;

        // look for an interface with bulk out and bulk in endpoints
        int k = 0;
        while (k < usbDevice.getInterfaceCount()) {
            usbPort.setUsbInterface(usbDevice.getInterface(k));
            // The endpoints are reset for each interface, so endpoints from different interfaces
            // are never combined.
            usbPort.setWriteEndpoint(null);
            usbPort.setReadEndpoint(null);

            for (i = 0; i < usbPort.getUsbInterface().getEndpointCount(); i++) {
                endPoint = usbPort.getUsbInterface().getEndpoint(i);

                // Direction 0x00 is OUT (host to device) and 0x80 is IN; only bulk endpoints are
                // taken.
                if (endPoint.getDirection() == 0x00
                        && endPoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    usbPort.setWriteEndpoint(endPoint);
                } else if (endPoint.getDirection() == 0x80
                        && endPoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    usbPort.setReadEndpoint(endPoint);
                }

                if (usbPort.getWriteEndpoint() != null
                        && usbPort.getReadEndpoint() != null) {
                    break;
                }

            }
            // If no interface has both endpoints, the loop ends with the last interface and
            // whatever endpoints it had.
            if (usbPort.getWriteEndpoint() != null
                    && usbPort.getReadEndpoint() != null) {
                break;
            } else {
                ++k;
            }
        }

        //sanity check
        if (usbPort.getUsbInterface() == null) {
            return -1001;
        }

        //sanity check
        if (usbPort.getWriteEndpoint() == null) {
            return -1001;
        }

        //sanity check
        if (usbPort.getReadEndpoint() == null) {
            // A missing read endpoint is accepted only for the secondary vendor; bulkRead then
            // returns -1001.
            if (usbPort.getDevice().getVendorId() != DEVICE_ID_SECONDARY.getVid()) {
                return -1001; // not necessary for chip secondary ID 0x0fe6 0x811e
            }
        }

        // open device
        usbPort.setConnection(usbPort.getManager().openDevice(usbPort.getDevice()));
        if (usbPort.getConnection() == null) {
            return -1001;
        }

        //---
        boolean claimedInterface = usbPort.getConnection().claimInterface(usbPort.getUsbInterface(), true);
        // The claim passes force=true, which lets Android detach a kernel driver holding the
        // interface. On failure the connection is closed and cleared, so isReady in the driver
        // stays false.
        if (!claimedInterface) {
            usbPort.getConnection().close();
            usbPort.setConnection(null);
            return -1001;
        }

        portOpen = true;
        return 0;
    }

    //
    public void closeDevice(UsbPort usbPort) {
        // Cleared first, so transfers are refused even when the method returns early below.
        portOpen = false;
        if (usbPort == null || usbPort.getUsbInterface() == null
                || usbPort.getConnection() == null) {
            return;
        }

        // close ports
        usbPort.getConnection().controlTransfer(0x21, 0xff, 0, 0, null, 0, 1000);
        // The control request goes out before the interface is released, and the connection is
        // closed last.
        usbPort.getConnection().releaseInterface(usbPort.getUsbInterface());
        usbPort.getConnection().close();
    }

    //----------------------
    public int bulkWrite(UsbPort usbPort, byte[] data, int srcIndex, int length, int timeOut) {
        int result;

        if (!portOpen) {
            return -1005;
        }
        if (usbPort == null || data == null) {
            return -1001;
        }

        if (usbPort.getWriteEndpoint() == null) {
            return -1001;
        }

        if (usbPort.getConnection() == null) {
            return -1001;
        }

        // A zero or negative timeout is rejected here with -1003.
        if (length < 0 || srcIndex < 0 || timeOut <= 0) {
            return -1003;
        }

        byte[] commandBuffer = data;
        // Only a longer array is copied, starting at srcIndex. For example, 10 bytes with srcIndex
        // 2 and length 5 send bytes 2 to 6; otherwise the whole array is sent as is.
        if (data.length > length) {
            commandBuffer = new byte[length];
            ArrayUtils.copy(data, srcIndex, commandBuffer, 0, length);
        }

        try {
            result = queueRequest(usbPort, commandBuffer, timeOut);
        } catch (Exception e) {
            e.printStackTrace();
            result = -1004;
        }
        return result;
    }


    public int bulkRead(UsbPort usbPort, byte[] bytes, int dstIndex, int maxLen, int timeOut) {
        int result;
        if (!portOpen) {
            return -1005;
        }

        if (usbPort == null || bytes == null) {
            return -1001;
        }

        if (usbPort.getReadEndpoint() == null) {
            return -1001;
        }

        if (usbPort.getConnection() == null) {
            return -1001;
        }

        if (maxLen < 0 || dstIndex < 0 || timeOut <= 0) {
            return -1003;
        }

        // The transfer lands in a temporary buffer of maxLen bytes, and then the received count is
        // copied to dstIndex in the caller's array.
        byte[] commandBuffer = new byte[maxLen];

        try {
            result = usbPort.getConnection().bulkTransfer(usbPort.getReadEndpoint(),
                    commandBuffer, maxLen, timeOut);
            ArrayUtils.copy(commandBuffer, 0, bytes, dstIndex, result);
        } catch (Exception e) {
            e.printStackTrace();
            result = -1004;
        }
        return result;
    }

    // Control Transfer
    public int controlTransfer(UsbPort usbPort
            , int requestType
            , int request
            , int value
            , int inIndex
            , byte[] buffer
            , int length
            , int timeoutMills) {
        int result;

        // sanity checks
        if (!portOpen) {
            return -1005;
        }
        if (usbPort == null) {
            return -1003;
        }
        if (usbPort.getConnection() == null) {
            return -1003;
        }

        try {
            // Returns Android's result, the number of bytes transferred or a negative value. An
            // exception becomes -1004.
            result = usbPort.getConnection().controlTransfer(requestType
                    , request
                    , value
                    , inIndex
                    , buffer
                    , length
                    , timeoutMills);
        } catch (Exception e) {
            result = -1004;
        }

        return result;
    }
};
