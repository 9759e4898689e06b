/*
 * Holds one command's reply as a hex payload string and turns it into a scaled number using the
 * conversion fields of its OBDCommand. The integer constants are the result kinds that OBDCommand
 * entries carry and that OBDComm.readResult compares against.
 */
package com.sellevo.giaterm.obd;

public class OBDCmdResult {

    static final int RESULT_ERROR = -1;
    static final int RESULT_NONE = 0;
    static final int RESULT_NUMERIC_PARAM = 1;
    static final int RESULT_NUMERIC_MULTILINE = 2;
    static final int RESULT_ASCII = 3;
    static final int RESULT_BITMAP = 4;
    static final int RESULT_HASHMAP = 5;
    static final int RESULT_ENCODED = 6;
    static final int PLACEHOLDER = 99;

    private int resultType = RESULT_NONE;
    String payload;

    OBDCommand command;


    OBDCmdResult() {
    }

    OBDCmdResult(OBDCommand cmd, String dataString) {
        this.command = cmd;
        this.payload = dataString;
        this.resultType = cmd.getResultType();

        checkForErrors();
    }

    private void checkForErrors() {
    }

    /**
     * Calculate value from report
     */
    public float getNumericValue() {
        // payload is hex. An empty payload, which readResult gives only to non-numeric commands,
        // makes parseInt throw NumberFormatException.
        int intValue = Integer.parseInt(payload, 16);
        // Example for ENGINE_RPM (offset 0, factor 1, divider 4, offsetPhys 0): payload "1AF8" is
        // 6904, so (6904 + 0) * 1 / 4 + 0 = 1726.0. The divider is a float, so the division keeps
        // fractions.
        return (float) (intValue + command.getOffset()) * command.getFactor() / command.getDivider() + command.getOffsetPhys();
    }

    /**
     * Get formatted string for data
     */
    public String getFormattedValue() {
        // For the same payload this gives "1726.0 rpm".
        return getNumericValue() +
                " " +
                command.getUnit();
    }

    public String getRawResult() {
        return rawResult;
    }

    public String getCleanResult() {
        return cleanResult;
    }

    String rawResult;
    String cleanResult;
    float numericValue;

}
