// Stand-in for the vendor's InMobi ad SDK, which no registry serves: only the members the
// vendor classes carried in src/main/java call.
package com.inmobi.commons.core.utilities;

import android.util.Log;

public class Logger {
    public enum InternalLogLevel { DEBUG, ERROR }

    public static void log(InternalLogLevel level, String tag, String message) {
        if (level == InternalLogLevel.ERROR) Log.e(tag, message); else Log.d(tag, message);
    }
}
