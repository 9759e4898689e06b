/*
 * Postal location of a task: street, city, province and a free description.
 */
package com.sellevo.giaterm.data;

public class Place {
    public String Address;
    public String City;
    public String Description;
    public String Province;
}
