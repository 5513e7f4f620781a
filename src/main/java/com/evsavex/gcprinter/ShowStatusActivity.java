/*
 * Shows one printer status dialog at a time, for paper out or overheating, tracked through the
 * static instance and the id of the status on show. start skips an id that is already shown, stop
 * closes the current dialog and resets the id, and onDestroy resets both when the dialog closes by
 * itself, so the same status can be shown again. The dialog closes on confirm or as soon as it is
 * paused.
 */
package com.evsavex.gcprinter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class ShowStatusActivity extends AppCompatActivity
{
    /**
     * Set in onCreate and cleared by stop or onDestroy; stop reads it to close the dialog from
     * outside.
     */
    public static ShowStatusActivity instance;

    // const status
    public static final int PRINT_STATUS_SHORT_OF_PAPER = 0;  // 缺纸
    public static final int PRINT_STATUS_TOO_HOT = 1; // 过热

    private static final String PARAM_ID = "id";
    private static final String PARAM_TIPS = "tips";

    private final static Object sLock = new Object();

    /**
     * -1 means no status is on show; start checks and sets it, while stop and onDestroy reset it.
     */
    private static int mId = -1;

    public static void start(Context context, int id, String tips)
    {
        // The same status is not shown twice. The id also goes in the intent, so onCreate shows it
        // even if stop has reset mId meanwhile.
        if( mId == id )
        {
            return;
        }

        mId = id;
        Intent intent = new Intent(context, ShowStatusActivity.class);
        intent.putExtra(PARAM_ID, id);
        intent.putExtra(PARAM_TIPS, tips);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    public static void stop()
    {
        synchronized (sLock)
        {
            ShowStatusActivity activity = instance;

            if(activity != null)
            {
                activity.finish();
                instance = null;
            }

            // Reset even when no dialog is open, so stop also clears an id whose dialog has not
            // been created yet.
            mId = -1;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        getWindow().setWindowAnimations(0);
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        instance = this;
        String tips = "";
        int id = -1;
        Intent intent = getIntent();

        if( intent !=null )
        {
            tips = intent.getStringExtra(PARAM_TIPS);
            id = intent.getIntExtra(PARAM_ID, -1);
        }

        setContentView(R.layout.gc_activity_show_status);
        TextView tv_dialog_tips = findViewById(R.id.tv_gc_dialog_txt_content);
        Button tv_yes_button = findViewById(R.id.tv_gc_dialog_btn_comfirm);

        // Only the overheating id swaps the paper image for the heat image; any other id keeps the
        // images as the layout sets them.
        if( id == PRINT_STATUS_TOO_HOT )
        {
            ImageView iv_hot = findViewById(R.id.iv_gc_img_hot);
            ImageView iv_paper = findViewById(R.id.iv_gc_img_paper);

            iv_paper.setVisibility(View.GONE);
            iv_hot.setVisibility(View.VISIBLE);
        }

        tv_dialog_tips.setText(tips);

        tv_yes_button.setOnClickListener(v -> finish());
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        synchronized (sLock)
        {
            // Cleared only if no newer dialog has replaced this one; the reset lets the same
            // status open a new dialog next time.
            if( instance == this )
            {
                instance = null;
                mId = -1;
            }
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Any pause, such as the user leaving, closes the dialog, and onDestroy then frees the id.
        finish();
    }

    @Override
    public void finish()
    {
        super.finish();
        overridePendingTransition(0, 0);
    }
}
