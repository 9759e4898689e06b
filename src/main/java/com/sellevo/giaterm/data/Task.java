package com.sellevo.giaterm.data;

import java.util.Objects;

public class Task extends BaseTask {
    public int      CustomerId;
    public String   Description;
    public Place    Address;
    public String   TypeString;
    public short    AddressId;

    /**
     * Address is created up front so its fields can be assigned without a null check.
     */
    public Task(){Address = new Place();}

    @Override
    public boolean equals(Object obj) {
        // Exact class match, so subclasses never compare equal; identity is the Id alone, whatever
        // the other fields hold.
        if(obj.getClass() != Task.class) {
            return false;
        } else {
            return Objects.equals(((Task)obj).Id, this.Id);
        }
    }

    @Override
    public int hashCode() {
        return
                (
                    Id.hashCode() ^
                    Type ^
                    VehicleId.hashCode() ^
                    Order.hashCode() ^
                    Comments.hashCode() ^
                    Modifiers ^
                    Address.Description.hashCode() ^
                    Address.Address.hashCode() ^
                    Address.City.hashCode() ^
                    Address.Province.hashCode()
                );
    }
}
