/*
 * Each entry's command text is what OBDComm writes to the adapter, followed by a carriage return.
 * Entries with a parameter size get a hex parameter appended. Entries with scaling data feed
 * OBDCmdResult.getNumericValue, which computes (value + offset) * factor / divider + offsetPhys
 * from their fields. Most entries are PLACEHOLDER, which OBDComm's reader treats as non-numeric,
 * so they yield an empty payload.
 */
package com.sellevo.giaterm.obd;

import java.util.List;

/*
   OBD-II and ELM AT commands with their result type and conversion parameters.
 */
public enum OBDCommand {
    /**
     * The third argument is one of the OBDCmdResult RESULT_ constants, or PLACEHOLDER.
     */
    TROUBLE_CODES("Trouble Codes", "03", OBDCmdResult.RESULT_NUMERIC_MULTILINE),
    PENDING_TROUBLE_CODES("Pending Trouble Codes", "07", OBDCmdResult.PLACEHOLDER),
    PERMANENT_TROUBLE_CODES("Permanent Trouble Codes", "0A", OBDCmdResult.PLACEHOLDER),
    RESET_TROUBLE_CODES("Reset Trouble Codes", "04", OBDCmdResult.PLACEHOLDER),

    PIDS_01_20("Available PIDs 01-20", "0100", OBDCmdResult.RESULT_BITMAP),
    DTC_NUMBER("Number of  Diagnostic Trouble Codes", "0101", OBDCmdResult.RESULT_ENCODED),
    OBD_CODELIST("DTC Location", "0102", OBDCmdResult.PLACEHOLDER),
    FUEL_SYS_STATUS("Diagnostic Trouble Codes", "0103", OBDCmdResult.PLACEHOLDER),

    /**
     * Example: a reply byte of 0x80 (128) gives 128 * 100 / 255 ≈ 50.2 %.
     */
    ENGINE_LOAD("Engine Load", "0104", OBDCmdResult.RESULT_NUMERIC_PARAM, 1, 100, 255, 0, 0, "%"),
    /**
     * Example: 0x7B (123) gives (123 - 40) * 1 / 1 = 83.0 ºC.
     */
    ENGINE_COOLANT_TEMP("Engine Coolant Temperature", "0105", OBDCmdResult.RESULT_NUMERIC_PARAM, 1, 1, 1, -40, 0, "ºC"),

    SHORT_TERM_BANK_1("Short Term Fuel Trim Bank 1", "0106", OBDCmdResult.PLACEHOLDER),

    /**
     * Long Term Fuel Trim Bank 1
     * Bank means fuel bank (as with a V8 engine), not fuel tank.
     */
    LONG_TERM_BANK_1("Long Term Fuel Trim Bank 1", "0107", OBDCmdResult.PLACEHOLDER),

    SHORT_TERM_BANK_2("Short Term Fuel Trim Bank 2", "0108", OBDCmdResult.PLACEHOLDER),

    /**
     * Long Term Fuel Trim Bank 2
     */
    LONG_TERM_BANK_2("Long Term Fuel Trim Bank 2", "0109", OBDCmdResult.PLACEHOLDER),

    FUEL_PRESSURE("Fuel Pressure", "010A", OBDCmdResult.PLACEHOLDER),
    /**
     * Intake Manifold pressure
     */
    INTAKE_MANIFOLD_PRESSURE("Intake Manifold Pressure", "010B", OBDCmdResult.PLACEHOLDER),

    /**
     * Two reply bytes are read as one hex number: "1AF8" = 6904 gives 6904 / 4 = 1726.0 rpm.
     */
    ENGINE_RPM("Engine RPM", "010C", OBDCmdResult.RESULT_NUMERIC_PARAM, 2, 1, 4, 0, 0, "rpm"),
    /**
     * Example: "3C" = 60 gives 60.0 km/h.
     */
    SPEED("Vehicle Speed", "010D", OBDCmdResult.RESULT_NUMERIC_PARAM, 1, 1, 1, 0, 0, "km/h"),
    /**
     * Example: 0x90 (144) gives (144 - 128) / 2 = 8.0 º.
     */
    TIMING_ADVANCE("Timing Advance (Cylinder 1)", "010E", OBDCmdResult.RESULT_NUMERIC_PARAM, 1, 1, 2, -128, 0, "º"),

    AIR_INTAKE_TEMP("Air Intake Temperature", "010F", OBDCmdResult.RESULT_NUMERIC_PARAM, 1, 1, 1, -40, 0, "ºC"),
    /**
     * Example: "01F4" = 500 gives 500 / 100 = 5.0 g/s.
     */
    MASS_AIR_FLOW("Air Flow Rate (MAF sensor)", "0110", OBDCmdResult.RESULT_NUMERIC_PARAM, 2, 1, 100, 0, 0, "g/s"),
    /**
     * Same scaling as ENGINE_LOAD: 0xFF gives 100.0 %.
     */
    THROTTLE_POS("Throttle Position", "0111", OBDCmdResult.RESULT_NUMERIC_PARAM, 1, 100, 255, 0, 0, "%"),

    ENGINE_RUNTIME("Engine Runtime", "011F", OBDCmdResult.PLACEHOLDER),
    FUEL_LEVEL("Fuel Level", "012F", OBDCmdResult.PLACEHOLDER),
    PIDS_21_40("Available PIDs 21-40", "0120", OBDCmdResult.PLACEHOLDER),
    DISTANCE_TRAVELED_MIL_ON("Distance traveled with MIL on", "0121", OBDCmdResult.PLACEHOLDER),
    BAROMETRIC_PRESSURE("Barometric Pressure", "0133", OBDCmdResult.PLACEHOLDER),
    DIST_TRAV_AFTER_CODES_CLEARED("Distance since codes cleared", "0131", OBDCmdResult.PLACEHOLDER),
    PIDS_41_60("Available PIDs 41-60", "0140", OBDCmdResult.PLACEHOLDER),
    AMBIENT_AIR_TEMP("Ambient Air Temperature", "0146", OBDCmdResult.PLACEHOLDER),
    ETHANOL_LEVEL("Ethanol Level", "0152", OBDCmdResult.PLACEHOLDER),
    FUEL_TYPE("Fuel Type", "0151", OBDCmdResult.PLACEHOLDER),
    FUEL_CONSUMPTION_RATE("Fuel Consumption Rate", "015E", OBDCmdResult.PLACEHOLDER),
    EQUIV_RATIO("Command Equivalence Ratio", "0144", OBDCmdResult.PLACEHOLDER),
    CONTROL_MODULE_VOLTAGE("Control Module Power Supply", "0142", OBDCmdResult.PLACEHOLDER),
    FUEL_RAIL_PRESSURE("Fuel Rail Pressure", "0123", OBDCmdResult.PLACEHOLDER),
    TIME_TRAVELED_MIL_ON("Time run with MIL on", "014D", OBDCmdResult.PLACEHOLDER),
    TIME_SINCE_TC_CLEARED("Time since trouble codes cleared", "014E", OBDCmdResult.PLACEHOLDER),
    REL_THROTTLE_POS("Relative throttle position", "0145", OBDCmdResult.PLACEHOLDER),
    ABS_LOAD("Absolute load", "0143", OBDCmdResult.PLACEHOLDER),
    ENGINE_OIL_TEMP("Engine oil temperature", "015C", OBDCmdResult.PLACEHOLDER),
    AIR_FUEL_RATIO("Air/Fuel Ratio", "0144", OBDCmdResult.PLACEHOLDER),
    WIDEBAND_AIR_FUEL_RATIO("Wideband Air/Fuel Ratio", "0134", OBDCmdResult.PLACEHOLDER),
    VIN("Vehicle Identification Number (VIN)", "0902", OBDCmdResult.PLACEHOLDER),
    DESCRIBE_PROTOCOL("Describe protocol", "ATDP", OBDCmdResult.PLACEHOLDER),
    DESCRIBE_PROTOCOL_NUMBER("Describe protocol number", "ATDPN", OBDCmdResult.PLACEHOLDER),
    IGNITION_MONITOR("Ignition monitor", "ATIGN", OBDCmdResult.PLACEHOLDER),
    /**
     * The command text ends in a space, so the one-digit parameter follows it; for example, 1
     * sends "ATAT 1".
     */
    ADAPTIVE_TIMING("Adaptive Timing Control Off", "ATAT ", OBDCmdResult.PLACEHOLDER, 1),
    PROTOCOL_CLOSE("Protocol Close", "ATPC", OBDCmdResult.PLACEHOLDER),
    ECHO_OFF("Echo Off", "ATE0", OBDCmdResult.PLACEHOLDER),
    /**
     * With parameter 0 this sends "ATH0".
     */
    HEADERS("Headers disabled", "ATH", OBDCmdResult.PLACEHOLDER, 1),
    LINE_FEED_OFF("Line Feed Off", "ATL0", OBDCmdResult.PLACEHOLDER),
    SPACES_OFF("Spaces Off", "ATS0", OBDCmdResult.PLACEHOLDER),
    SPACES_ON("Spaces Off", "ATS1", OBDCmdResult.PLACEHOLDER),
    RESET_OBD("Reset OBD", "ATZ", OBDCmdResult.PLACEHOLDER),
    WARM_START("WarmStart OBD", "ATWS", OBDCmdResult.PLACEHOLDER),
    PRINT_PP("Print programmable parameters", "ATPPS", OBDCmdResult.PLACEHOLDER),
    SET_TIMEOUT("Set Timeout", "ATST", OBDCmdResult.PLACEHOLDER, 1),
    PROTOCOL("Set Protocol", "ATSP", OBDCmdResult.PLACEHOLDER, 1),
    /**
     * Empty command text, so sending it writes only the carriage return.
     */
    CUSTOM_COMMAND("Custom Command", "", OBDCmdResult.PLACEHOLDER);

    /**
     * Set true by every constructor, since all of them chain to the three-argument one.
     */
    private boolean isSupported;
    private final String description;
    private String cmdString;
    /**
     * Minimum number of hex digits for the appended parameter; 0 means the command takes none.
     */
    private int paramSize;
    private int resultType;
    /**
     * Passed to the formula as result_length; getNumericValue does not use it.
     */
    private int resultLength;
    private int factor;
    private float divider;
    private int offset;
    private int offsetPhys;
    private String unit;

    /**
     * hasCalculations and performCalculations test this for null.
     */
    private OBDParamCalculator formula;

    /**
     * Constructor
     *
     * @param description The description for the group of commands
     * @param cmd         Command to put out OBD-II socket.
     * @param resultType  Kind of result expected from the command
     */
    OBDCommand(String description, String cmd, int resultType) {
        this.resultType = resultType;
        this.description = description;
        this.cmdString = cmd;
        this.isSupported = true;
    }

    /**
     * Only this constructor sets the scaling fields and the linear formula; the others leave
     * factor, divider and offsets at 0, unit null and no formula.
     */
    OBDCommand(String description, String cmd, int resultType,
               int resultLength, int factor, float divider, int offset, int offsetPhys, String unit) {
        this(description, cmd, resultType);
        this.resultLength = resultLength;
        this.factor = factor;
        this.divider = divider;
        this.offset = offset;
        this.offsetPhys = offsetPhys;
        this.unit = unit;
        this.formula = OBDParamCalculator.LINEAR;
    }

    /**
     * For AT commands that take a parameter.
     */
    OBDCommand(String description, String cmd, int resultType, int paramSize) {
        this(description, cmd, resultType);
        this.paramSize = paramSize;
    }
    public final String getDescription() {
        return description;
    }

    /**
     * getCmd
     *
     * @return The command to place in the socket to get live reading
     */
    public final String getCmdString() {
        return cmdString;
    }

    /**
     * Formats the parameter as uppercase hex, zero-padded to paramSize digits. The width is a
     * minimum, so larger values are not cut: with paramSize 1, 0x3E gives "3E" and 0 gives "0".
     */
    public final String getParameterString(long parameter) {
        if (paramSize > 0) {
            String hexPredigit = "%0" + String.valueOf(paramSize) + "X";
            return String.format(hexPredigit, parameter);
        } else {
            return "";
        }
    }

    public int getResultType() {
        return this.resultType;
    }

    public final int getParamSize() {
        return paramSize;
    }

    public int getResultLength() {
        return resultLength;
    }

    public boolean hasCalculations() {
        return formula != null;
    }

    /**
     * Delegates to the linear formula with this entry's fields; entries without a formula return
     * 0.
     */
    public float performCalculations(List<Integer> input) {
        if (formula != null) return formula.calculate(input, resultLength, factor, divider, offset, offsetPhys);
        else return 0;
    }

    public int getFactor() {
        return factor;
    }

    public float getDivider() {
        return divider;
    }

    public int getOffset() {
        return offset;
    }

    public int getOffsetPhys() {
        return offsetPhys;
    }

    public String getUnit() {
        return unit;
    }

    /**
     * For example, "Engine RPM [010C]".
     */
    @Override
    public String toString() {
        return description + " [" + cmdString + "]";
    }
}
