package com.sellevo.giaterm.log;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Tagged logger that writes to the Android log and forwards every message to plugged echoes.
 */
public class GiaLogger implements ILogger {

    /**
     * One logger per tag. getLogger returns the same instance for repeated tags.
     */
    static Map<String, GiaLogger> loggers = new HashMap<String, GiaLogger>();

    /**
     * Verbosity levels and identifiers
     *
     */

    public final static int VERBOSE = 0;
    public final static int DEBUG   = 1;
    public final static int INFO    = 2;
    public final static int WARNING = 3;
    public final static int ERROR   = 4;
    public final static int FATAL   = 5;

    /**
     * Current verbosity level of the system, only messages that they have a verbosity level major that
     * this property will be showned to the user output.
     */

    int verbosity   = VERBOSE;
    String tag       = "";
    /**
     * The collection of all plugged echos that will receive a ping of each output.
     */

    ArrayList<ILogger> echoes = new ArrayList       <ILogger>();


    /**
     * Require at least a 'tag' to identify its data source identificator that will appear to
     * the user as a prefix text on the console application.
     *
     * @param tag - An identifier string.
     */

    GiaLogger(String tag) {
        this.tag = tag;
    }

    /**
     * Log a very unimportant message.
     * @param msg - The information to show into the system.
     */

    public void logV(String msg) { if(verbosity <= VERBOSE) log(VERBOSE, msg); }

    /**
     * Log a less-than-usual debug proccess message to the console output.
     * @param msg - The debug message to show into the system.
     */

    public void logD(String msg) { if(verbosity <= DEBUG)   log(DEBUG,   msg); }

    /**
     * Log an impontant message into the info.
     * @param msg - The relative important message to show.
     */

    public void logI(String msg) { if(verbosity <= INFO)    log(INFO,    msg); }

    /**
     * Log a message like a warning for the user, such like a little reason of a trouble in the proccess.
     *
     * @param msg - Message to show.
     */

    public void logW(String msg) { if(verbosity <= WARNING) log(WARNING, msg); }

    /**
     * Log a message for an unsolvable problem in the program.
     *
     * @param msg - Message to show.
     */

    public void logE(String msg) { if(verbosity <= ERROR)   log(ERROR,   msg); }

    /**
     * Logs a message at FATAL level.
     *
     * @param msg - Message to show.
     */
    public void logF(String msg) { if(verbosity <= FATAL)   log(FATAL,   msg); }

    /**
     * The generic log function, it will output the message depending of its level
     * of importance and forward it to every plugged echo.
     *
     * @param level The level version to log the information.
     * @param msg   The message to show.
     */

    @Override
    public void log(int level, String msg) {
        // The verbosity filter lives in the logX helpers, so direct calls here always print.
        // Unknown levels skip the Android log but still reach the echoes.
        switch(level) {
            case VERBOSE:
                Log.v(tag, msg);
                break;
            case DEBUG:
                Log.d(tag, msg);
                break;
            case INFO:
                Log.i(tag, msg);
                break;
            case WARNING:
                Log.w(tag, msg);
                break;
            case ERROR:
                Log.e(tag, msg);
                break;
            case FATAL:
                // Only the Android log gets the prefix; echoes receive the raw message.
                Log.e(tag, "FATAL: " + msg);
                break;
        }

        // An echo that plugs or unplugs from inside its own log call changes this list
        // mid-iteration and makes ArrayList throw.
        for(ILogger l : echoes)
            l.log(level, msg);
    }

    public static GiaLogger getLogger(String tag) {
        if (loggers.get(tag) != null)
            return loggers.get(tag);

        GiaLogger i = new GiaLogger(tag);
        loggers.put(tag, i);

        return i;
    }

    /**
     * Connects an ILogger echo in this console, ones connected, all follows logs will be
     * forwarded to it.
     *
     * @param logger - The requested logger to plug.
     */

    public void plug(ILogger logger) {
        // Plugging the same echo twice delivers each message twice.
        echoes.add(logger);
    }

    /**
     * Disconnects an attached ILogger echo in this console, ones disconnected, it will not
     * receive further logs.
     *
     * @param echo - The logger echo to be disconnected from this console.
     */

    public void unplug(ILogger echo) {
        // Removes one occurrence only.
        echoes.remove(echo);
    }
}
