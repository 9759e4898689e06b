/*
 * Objects that G saves to and restores from JSON text files.
 */
package com.sellevo.giaterm;

public interface ISerializable {
    String toJSON();
    void fromJSON( String json );
}
