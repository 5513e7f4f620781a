/*
 * Runs a short-lived screen that asks for the permissions a printer connection needs, chosen by
 * the type extra, which defaults to Bluetooth. For USB it looks up the device whose vendor and
 * product ids match the vid and pid extras and asks UsbManager for access, closing when the
 * permission broadcast arrives. For Bluetooth it requests whichever location permission and, on
 * Android 12 and later, Bluetooth permissions are missing, closing when the result comes back.
 * When there is nothing to ask, it closes at once, and every time it is destroyed it reports
 * RESULT_PERMISSION with "0" to PrinterLauncher.
 */
package com.evsavex.gcprinter;

import app.callback.ResultCallback;
import app.printer4.PrinterLauncher;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShowRequestActivity extends Activity
{
    public static final String PARAM_TYPE = "type";
    public static final String PARAM_VID = "vid";
    public static final String PARAM_PID = "pid";
    public static final int TYPE_BLUETOOTH = 0;
    public static final int TYPE_USB = 1;
    /**
     * Action shared by the PendingIntent and the receiver's filter; the two must match for the
     * permission result to close the activity.
     */
    private static final String ACTION_USB_PERMISSION = "com.example.app.USB_PERMISSION";
    private final String[] androidBlePermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
    private final String[] android12permission_ble = new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN};
    /**
     * Both default to 0 when the extras are missing, so then only a device reporting vendor 0 and
     * product 0 would match.
     */
    private int mVid = 0;
    private int mPid = 0;
    private BroadcastReceiver usbPermissionReceiver = null;
    /**
     * Request code for requestPermissions; onRequestPermissionsResult does not check it.
     */
    private static final int REQ = 20001;

    private PendingIntent createUsbPermissionIntent(Context context)
    {
        Intent intent = new Intent(ACTION_USB_PERMISSION);
        // Naming our own package makes the broadcast explicit, so it reaches the receiver
        // registered in onCreate, which on Android 13 and later is registered as not exported.
        intent.setPackage(context.getPackageName());

        // mutable so the system can attach the permission result
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;

        return PendingIntent.getBroadcast(context, 0, intent, flags);
    }

    private boolean isTargetPrinter(UsbDevice device)
    {
        // Both ids must match: with vid 1234 and pid 5, a device reporting 1234 and 6 is skipped.
        return device.getVendorId() == mVid && device.getProductId() == mPid;
    }

    private void addMissingBluetoothPermissions(List<String> list)
    {
        for (String s : androidBlePermissions)
        {
            if (ContextCompat.checkSelfPermission(this, s) != PackageManager.PERMISSION_GRANTED) list.add(s);
        }

        // SDK above R means Android 12 or later, where BLUETOOTH_CONNECT and BLUETOOTH_SCAN are
        // runtime permissions; earlier versions check only fine location.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R)
        {
            for (String permission : android12permission_ble)
            {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                {
                    list.add(permission);
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle bundle)
    {
        super.onCreate(bundle);

        Intent intent = getIntent();
        // A null intent or a missing extra falls back to Bluetooth, so the USB branch always has a
        // non-null intent.
        int type = intent != null ? intent.getIntExtra(PARAM_TYPE, TYPE_BLUETOOTH) : TYPE_BLUETOOTH;

        if (type == TYPE_USB)
        {
            mVid = intent.getIntExtra(PARAM_VID, 0);
            mPid = intent.getIntExtra(PARAM_PID, 0);

            UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
            PendingIntent permissionIntent = createUsbPermissionIntent(this);
            UsbDevice targetDevice = null;

            HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();

            // Takes the first matching device; if none matches, the branch ends and the activity
            // finishes without asking.
            for (UsbDevice device : deviceList.values())
            {
                if (isTargetPrinter(device))
                {
                    targetDevice = device;
                    break;
                }
            }

            if (targetDevice != null)
            {
                usbPermissionReceiver = new BroadcastReceiver()
                {
                    @Override
                    public void onReceive(Context context, Intent intent)
                    {
                        // Finishes on the broadcast whether access was granted or refused; the
                        // grant itself is not read here.
                        if (ACTION_USB_PERMISSION.equals(intent.getAction()))
                        {
                            finish();
                        }
                    }
                };

                // The receiver is registered before requestPermission so the result broadcast
                // cannot arrive before anything listens for it.
                try
                {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    {
                        registerReceiver(usbPermissionReceiver, new IntentFilter(ACTION_USB_PERMISSION), Context.RECEIVER_NOT_EXPORTED);
                    }
                    else
                    {
                        registerReceiver(usbPermissionReceiver, new IntentFilter(ACTION_USB_PERMISSION));
                    }
                }
                catch (Exception ignored)
                {
                }

                usbManager.requestPermission(targetDevice, permissionIntent);
                // Returning keeps the activity open until the receiver finishes it.
                return;
            }
        }
        else
        {
            List<String> requestList = new ArrayList<>();
            addMissingBluetoothPermissions(requestList);

            // With everything already granted there is nothing to ask, and control falls through
            // to finish.
            if (!requestList.isEmpty())
            {
                requestPermissions(requestList.toArray(new String[0]), REQ);
                return;
            }
        }

        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // Closes however the request went; the permissions and grant results are not inspected.
        finish();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // The receiver exists only on the USB path when a matching device was found.
        if (usbPermissionReceiver != null)
        {
            try
            {
                unregisterReceiver(usbPermissionReceiver);
            }
            catch (Exception ignored)
            {
            }
        }

        // Sent on every destruction, after a USB request, a Bluetooth request or none at all,
        // always with "0" whatever the outcome.
        PrinterLauncher.notifyResult(ResultCallback.RESULT_PERMISSION, "0");
    }

    @Override
    public void onPause()
    {
        super.onPause();

        if (isFinishing())
        {
            return;
        }
    }
}
