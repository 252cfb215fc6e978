package tools;

import android.content.Context;
import android.util.Log;

/**
 * Reports a runtime error of the app to the log.
 */
public class ErrorReporter {

    /**
     * Logs message under tag; flag marks an error (Log.e) rather than a warning (Log.w), and
     * className names the reporting class.
     */
    public static void report(Context context, String tag, String message, boolean flag, String className) {
        String text = className + ": " + message;
        if (flag) Log.e(tag, text);
        else Log.w(tag, text);
    }
}
