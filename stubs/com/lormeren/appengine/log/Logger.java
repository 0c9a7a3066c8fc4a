/*
 * Stand-in for the Lormeren appengine library's Logger: writes to android.util.Log under the given
 * tag, each message prefixed with the logger's name.
 */
package com.lormeren.appengine.log;

import android.util.Log;

public class Logger {

    private final String tag;
    private final String name;

    private Logger(String tag, String name) {
        this.tag = tag;
        this.name = name;
    }

    public static Logger getLogger(String tag, String name) {
        return new Logger(tag, name);
    }

    public void verbose(String fmt, Object... args) {
        Log.v(tag, message(fmt, args));
    }

    public void debug(String fmt, Object... args) {
        Log.d(tag, message(fmt, args));
    }

    public void warn(String fmt, Object... args) {
        Log.w(tag, message(fmt, args));
    }

    public void error(String fmt, Object... args) {
        Log.e(tag, message(fmt, args));
    }

    // Formatted only when args are given, so a plain message may hold '%' (URLs, JSON).
    private String message(String fmt, Object... args) {
        String text = (fmt == null || args == null || args.length == 0) ? String.valueOf(fmt) : String.format(fmt, args);
        return "[" + name + "] " + text;
    }
}
