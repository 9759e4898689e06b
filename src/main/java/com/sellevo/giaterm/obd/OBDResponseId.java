/*
 * Sorts a reply line into four kinds, tested in order: the SEARCHING prefix, the UNABLETOCONNECT
 * prefix, an all-hex body, then OTHER.
 */
package com.sellevo.giaterm.obd;

import java.util.regex.Pattern;

/**
 * Kind of one ELM327 reply line, given with its whitespace removed.
 */
public enum OBDResponseId {
    SEARCHING,
    UNABLE_TO_CONNECT,
    NUMERIC_DATA,
    OTHER;

    private static final Pattern HEX_PATTERN = Pattern.compile("[0-9A-Fa-f]+");

    public static OBDResponseId getFromResponse(String response) {
        if (response.startsWith("SEARCHING"))
            return SEARCHING;
        if (response.startsWith("UNABLETOCONNECT"))
            return UNABLE_TO_CONNECT;
        // An empty reply fails the + and falls through to OTHER.
        if (HEX_PATTERN.matcher(response).matches())
            return NUMERIC_DATA;
        return OTHER;
    }
}
