/*
 * Ties one polled OBD command to its last successful result, which OBDComm.run stores in result;
 * supported starts as Unknown.
 */
package com.sellevo.giaterm.obd;

public class ECURegister {
    OBDCmdResult result;
    OBDCommand OBDCommand;
    Supported supported;
    
    public ECURegister(OBDCommand cmd) {
        this.OBDCommand = cmd;
        this.supported = Supported.Unknown;
    }
    
    public OBDCmdResult getResult() {
        return result;
    }

    enum Supported {Yes, No, Unknown}
}
