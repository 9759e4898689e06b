package com.sellevo.giaterm.log;

/**
 * Sink for leveled messages. GiaLogger forwards each logged message to every plugged
 * implementation.
 */
public interface ILogger {

    /**
     * Will log the input message into this outputter with the specified level. If no supported
     * it should not print anything.
     *
     *
     * @param type - The verbosity level of the message to be printed.
     * @param msg  - The message to be printed.
     */

    void log(int type, String msg);
}
