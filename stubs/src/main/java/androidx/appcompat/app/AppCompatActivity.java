package androidx.appcompat.app;

/**
 * Stand-in for androidx.appcompat's AppCompatActivity, which the registries here do not serve:
 * the screens use only what android.app.Activity already gives.
 */
public class AppCompatActivity extends android.app.Activity {}
