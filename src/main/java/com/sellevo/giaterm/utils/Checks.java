package com.sellevo.giaterm.utils;

public class Checks
{
    /**
     * Accepts min <= index < max; any other index throws IndexOutOfBoundsException.
     */
    public static void inRange(int min, int max, int index)
    {
        if (index < min || index >= max)
        {
            throw new IndexOutOfBoundsException("Index: " + index + ", Range: [" + min + ", " + max + ")");
        }
    }
}
