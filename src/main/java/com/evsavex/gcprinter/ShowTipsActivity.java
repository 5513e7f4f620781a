/*
 * Shows a tips message with one confirm button and reports RESULT_TIPS with null to
 * PrinterLauncher once, either on confirm or when the screen is left, then closes.
 */
package com.evsavex.gcprinter;

import app.callback.ResultCallback;
import app.printer4.PrinterLauncher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class ShowTipsActivity extends AppCompatActivity
{
    private static final String PARAM_TIPS = "tips";

    // Set once confirm has reported, so that onPause does not report again.
    private boolean reported = false;

    /**
     * The new-task flag lets this start from a non-activity context such as a service or
     * application context.
     */
    public static void start(Context context, String tips)
    {
        Intent intent = new Intent(context, ShowTipsActivity.class);
        intent.putExtra(PARAM_TIPS, tips);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        String tips = "";
        Intent intent = getIntent();

        // With no intent, tips stays empty; a missing extra gives null from getStringExtra.
        if( intent !=null )
        {
            tips = intent.getStringExtra(PARAM_TIPS);
        }

        setContentView(R.layout.gc_activity_show_tips);
        TextView tv_tips = findViewById(R.id.tv_gc_tips);
        Button btn_comfirm = findViewById(R.id.bt_gc_btn);

        tv_tips.setText(tips);

        btn_comfirm.setOnClickListener(view ->
        {
            reported = true;
            PrinterLauncher.notifyResult(ResultCallback.RESULT_TIPS, null);
            finish();
        });
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Leaving the screen is reported the same way as pressing confirm, unless confirm already
        // reported it.
        if( !reported )
        {
            PrinterLauncher.notifyResult(ResultCallback.RESULT_TIPS, null);
        }
        // Finishing on every pause keeps the screen from being returned to after it has reported.
        finish();
    }
}
