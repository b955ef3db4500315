// Stand-in for androidx.core, not served here.
package androidx.core.content;

import android.content.Context;
import android.content.Intent;

public class ContextCompat {
    /**
     * Always uses startForegroundService, unlike androidx, which falls back to startService below
     * API 26.
     */
    public static void startForegroundService(Context context, Intent intent) {
        context.startForegroundService(intent);
    }
}
