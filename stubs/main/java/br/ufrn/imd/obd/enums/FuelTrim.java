package br.ufrn.imd.obd.enums;

/**
 * Stand-in for the OBD library's fuel trim banks, which are not served here; each value is the
 * mode 01 command of its bank.
 */
public enum FuelTrim {
    SHORT_TERM_BANK_1("0106"),
    LONG_TERM_BANK_1("0107"),
    SHORT_TERM_BANK_2("0108"),
    LONG_TERM_BANK_2("0109");

    private final String value;

    FuelTrim(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
