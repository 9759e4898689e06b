/*
 * Parses a four-character trouble code into a system letter, a family digit and a three-character
 * remainder, and looks up a text for it. parse() splits the first hex digit into four systems of
 * four families each. toString() rebuilds the code, and getDescription() uses it as the key into a
 * property bundle that each instance loads in its constructor.
 */
package com.sellevo.giaterm.obd;

import com.sellevo.giaterm.obd.res.RawResourceControl;

import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

public class OBDDiagnosticTroubleCode {
    int familyId;
    String code;
    AffectedSystem affectedSystem;

    PropertyResourceBundle codeDescriptions;


    OBDDiagnosticTroubleCode() {
        codeDescriptions = (PropertyResourceBundle) ResourceBundle.getBundle("raw/codes.properties", new RawResourceControl());
    }

    /**
     * Example: "0133" gives PowerTrain family 0, "P0133"; "4123" gives Chassis family 0, "C0123";
     * "D456" gives 13, Undefined family 1, "U1456". Other lengths give null, and a non-hex first
     * character makes Byte.decode throw NumberFormatException.
     */
    public static OBDDiagnosticTroubleCode parse(String s) {
        if (s.length() != 4) {
            return null;
        }
        OBDDiagnosticTroubleCode dtc = new OBDDiagnosticTroubleCode();

        dtc.code = s.substring(1, 4);
        Byte firstNibble =  Byte.decode("0x0"+s.charAt(0));
        if (firstNibble < 4) {
            dtc.affectedSystem = AffectedSystem.PowerTrain;
            dtc.familyId = firstNibble;
        }
        else if (firstNibble < 8) {
            dtc.affectedSystem = AffectedSystem.Chassis;
            dtc.familyId = firstNibble - 4;
        }
        else if (firstNibble < 12) {
            dtc.affectedSystem = AffectedSystem.Body;
            dtc.familyId = firstNibble - 8 ;
        }
        else {
            dtc.affectedSystem = AffectedSystem.Undefined;
            dtc.familyId = firstNibble - 12;
        }

        return dtc;
    }

    /**
     * PowerTrain families 0 and 2 fall to "SAE"; for the other systems only 0 is "SAE".
     */
    public String isDefinedBy() {
        switch(affectedSystem) {
            case PowerTrain:
                if (familyId == 1)
                    return "Manufacturer";
                else if (familyId == 3)
                    return "Jointly";
                else
                    return "SAE";
            default:
                if (familyId == 0)
                    return "SAE";
                else if (familyId < 3)
                    return "Manufacturer";
                else
                    return "Reserved";
        }
    }

    /**
     * A key missing from the bundle, or a null bundle, yields "Unknown" instead of an exception.
     */
    public String getDescription() {
        String res;
        try {
            res = codeDescriptions.getString(this.toString());
        } catch (NullPointerException | MissingResourceException e) {
            return "Unknown";
        }
        if (res == null) {
                return "Unknown";
        }

        return res;
    }

    @Override
    public String toString() {
        return affectedSystem.header + familyId + code;
    }

    public enum AffectedSystem {
        PowerTrain("P"),
        Body("B"),
        Chassis("C"),
        Undefined("U");

        AffectedSystem(String header) {
            this.header = header;
        }

        String header;

    }
 }
