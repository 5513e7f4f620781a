package androidx.core.app;

import androidx.core.content.ContextCompat;

/**
 * Stand-in for androidx.core's ActivityCompat, which the registries here do not serve; as in
 * androidx it extends ContextCompat, so checkSelfPermission is the same check.
 */
public class ActivityCompat extends ContextCompat {
    protected ActivityCompat() {}
}
