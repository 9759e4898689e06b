/*
 * Plain holder for the fields every task carries, all public and unchecked.
 */
package com.sellevo.giaterm.data;

class BaseTask {
    public String  Id;
    public short   Type;
    public short  Status;
    public String  VehicleId;
    public String  Order;
    public String  Comments;
    public long    Time;
    public short   Modifiers;
}
