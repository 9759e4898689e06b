/*
 * Adapts an InputStream to DataReader, forwarding read, available and close to the wrapped stream.
 */
package com.sellevo.giaterm.utils;

import java.io.IOException;
import java.io.InputStream;

public class StreamReader extends DataReader {

    protected InputStream stream;

    public StreamReader(InputStream stream) {
        super();
        this.stream = stream;
    }

    @Override
    public int read(byte[] buffer, int offset, int byteCount) throws IOException {

        // A zero count returns 0 without touching the stream. A single byte uses the no-argument
        // read, so end of stream maps to -1.
        if (byteCount == 0) return 0;
        else if (byteCount == 1) {
            int data = stream.read();
            if (data < 0) return -1;
            buffer[offset] = (byte) data;
            return 1;
        } else {
            return stream.read(buffer, offset, byteCount);
        }
    }

    @Override
    public int available() throws IOException {
        return stream.available();
    }

    public void close() throws IOException {
        stream.close();
    }
}
