package com.evsavex.gcprinter;

import app.callback.ResultCallback;
import app.printer4.PrinterLauncher;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.util.List;

/**
 * Lists Bluetooth printers and reports the chosen address through notifyResult code 2; null means
 * nothing was chosen.
 */
public class ShowDeviceActivity extends AppCompatActivity
{
    // Set once a choice or confirm has reported, so that onPause does not report again.
    private boolean reported = false;

    public static void start(Context context)
    {
        Intent intent = new Intent(context, ShowDeviceActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Window and transition animations are zeroed on open and on finish so the screen appears
        // and closes without motion.
        getWindow().setWindowAnimations(0);
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        setContentView(R.layout.gc_activity_select_device);

        ListView lv_devices = findViewById(R.id.lv_gc_listDevices);
        Button btn_comfirm = findViewById(R.id.bt_gc_btn);

        // Without BLUETOOTH_CONNECT on Android 12 and later, the activity reports no selection and
        // closes before any device is listed; it never pauses, so onPause does not report it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED)
            {
                PrinterLauncher.notifyResult(ResultCallback.RESULT_DEVICE, null);
                finish();
                return;
            }
        }

        List<String> devices = PrinterLauncher.getBluetoothPrinters(this, true);
        lv_devices.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, devices));
        lv_devices.setOnItemClickListener((adapterView, view, i, l) ->
        {
            String pre_mac = ((TextView) view).getText().toString();
            // Each row is expected to end with a 17-character address such as 00:11:22:33:44:55.
            String after_mac = pre_mac.substring(pre_mac.length() - 17);

            // A tail without a colon is not taken as an address, and nothing is reported here.
            if (after_mac.contains(":"))
            {
                reported = true;
                PrinterLauncher.notifyResult(ResultCallback.RESULT_DEVICE, after_mac);
                finish();
            }
            else
            {
                finish();
            }
        });

        btn_comfirm.setOnClickListener(view ->
        {
            reported = true;
            PrinterLauncher.notifyResult(ResultCallback.RESULT_DEVICE, null);
            finish();
        });
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Leaving the screen counts as no selection: null is reported, unless a choice or confirm
        // already reported, and the activity closes.
        if (!reported)
        {
            PrinterLauncher.notifyResult(ResultCallback.RESULT_DEVICE, null);
        }
        finish();
    }

    @Override
    public void finish()
    {
        getWindow().setWindowAnimations(0);
        super.finish();
        overridePendingTransition(0, 0);
    }
}
