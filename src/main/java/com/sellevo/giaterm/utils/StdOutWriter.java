/*
 * Prints written bytes to standard output, decoded with the default charset, and reports every
 * byte as written; close does nothing.
 */
package com.sellevo.giaterm.utils;

import java.io.IOException;

public class StdOutWriter extends DataWriter {

    @Override
    public int write(byte[] buffer, int offset, int byteCount) {

        System.out.print(new String(buffer, offset, byteCount));

        return byteCount;
    }

    @Override
    public void close() throws IOException {

    }
}
