package com.lorvoro.sdk.entry;

import android.content.Context;
import android.util.Log;

/**
 * The entry's log. info and debug lines are written only in debug mode (the dbg.cfg flag that
 * init reads); log lines are always written.
 */
class Logger {
    private static boolean debugMode = false;

    /**
     * context is not used; debug only gates info and debug lines.
     */
    static void setup(Context context, boolean debug) {
        debugMode = debug;
    }

    static void info(String tag, String message) {
        if (debugMode)
            Log.i(tag, message);
    }

    static void debug(String tag, String message) {
        if (debugMode)
            Log.d(tag, message);
    }

    static void log(String tag, String message) {
        // Written whatever the debug flag says.
        Log.i(tag, message);
    }
}
