/*
 * Passes DataWriter output straight to a wrapped OutputStream, and closing the writer closes that
 * stream.
 */
package com.sellevo.giaterm.utils;

import java.io.IOException;
import java.io.OutputStream;

public class StreamWriter extends DataWriter {

    protected OutputStream stream;

    public StreamWriter(OutputStream stream) {
        super();
        this.stream = stream;
    }

    @Override
    protected int write(byte[] buffer, int offset, int byteCount) throws IOException {
        stream.write(buffer, offset, byteCount);
        // OutputStream.write either takes every byte or throws, so the full count is returned.
        return byteCount;
    }

    @Override
    public void close() throws IOException {
        stream.close();
    }
}
