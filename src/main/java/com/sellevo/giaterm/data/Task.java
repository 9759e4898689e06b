/*
 * Task with a customer, a description and a destination Place, whose equality is decided by its
 * Id.
 */
package com.sellevo.giaterm.data;

import java.util.Objects;

public class Task extends BaseTask {
    public int      CustomerId;
    public String   Description;
    public Place    Address;
    public String   TypeString;
    public short    AddressId;

    /**
     * Address starts as an empty Place, so hashCode can read its fields before anything is
     * assigned.
     */
    public Task(){Address = new Place();}

    @Override
    public boolean equals(Object obj) {
        // Only an exact Task counts, so a subclass instance is never equal; after that the Id
        // strings decide, and two null Ids are equal.
        if(obj.getClass() != Task.class) {
            return false;
        } else {
            return Objects.equals(((Task)obj).Id, this.Id);
        }
    }

    @Override
    public int hashCode() {
        // Fields not yet assigned are null and hash as 0.
        return
                (
                    Objects.hashCode(Id) ^
                    Type ^
                    Objects.hashCode(VehicleId) ^
                    Objects.hashCode(Order) ^
                    Objects.hashCode(Comments) ^
                    Modifiers ^
                    Objects.hashCode(Address.Description) ^
                    Objects.hashCode(Address.Address) ^
                    Objects.hashCode(Address.City) ^
                    Objects.hashCode(Address.Province)
                );
    }
}
