package helpers;

import android.content.Context;

/**
 * Holds the application context for code that has no context of its own.
 */
public final class ContextHelper {
    private static Context appContext;

    private ContextHelper() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }
}
