/*
 * Base for one unit of work run over a connected Bluetooth socket. A job starts as NEW, and the
 * code that queues and runs it moves it through the JobState values around its call to run.
 */
package com.sellevo.giaterm.bluetooth;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;

public abstract class BluetoothJob {
    public enum JobState {
        NEW,
        RUNNING,
        FINISHED,
        EXECUTION_ERROR,
        BROKEN_PIPE,
        UNABLE_TO_CONNECT,
        QUEUE_ERROR,
        NOT_SUPPORTED
    }

    public JobState getState() {
        return state;
    }

    JobState state;

    public BluetoothJob() {
        state = JobState.NEW;
    }

    protected void setState(JobState state) {
        this.state = state;
    }

    public abstract void run(BluetoothSocket socket) throws IOException, InterruptedException;
}
