/*
 * Holds the terminal's settings: vehicle id and type, auth password, server address, database
 * user, odometer, last message id and the OBD2 flag. They live in fields and are stored in the
 * activity's private preferences. read loads every field, with defaults for missing keys. Every
 * setter assigns one field and then write saves all of them synchronously. getServerIp and
 * getServerPort split the stored "host:port" text.
 */
package com.sellevo.giaterm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class TerminalSetup {
    /**
     * Startup values used until read replaces them. read's default for the database user is an
     * empty string, not this value.
     */
    private String _vehicleId = "test", _vehicleType = "A1", _authPass = "test", _serverAddress = "", _dbUser = "gia";
    private int _odometer, _lastMessageId;
    private boolean _odbEnabled;
    private boolean _adminMode;
    private Activity activity;

    public TerminalSetup(Activity activity){
        this.activity = activity;
    }

    public String getVehicleId(){ return _vehicleId; }
    public String getDBUser(){ return  _dbUser; }
    public String getAuthPass(){ return  _authPass; }
    public String get_vehicleType(){ return  _vehicleType; }
    public boolean getODBEnabled(){return _odbEnabled; }

    /**
     * Every setter rewrites all keys and commits synchronously.
     */
    public void setVehicleId(String value){
        _vehicleId = value;
        write();
    }
    public void setAuthPass(String authPass){
        _authPass = authPass;
        write();
    }
    public void setDBUser(String value){
        _dbUser = value;
        write();
    }

    public void setVehicleType(String value){
        _vehicleType = value;
        write();
    }

    public void setServerAddress(String value){
        _serverAddress = value;
        write();
    }
    public int getLastMessageId(){ return _lastMessageId; }
    public void setLastMessageId(int value){
        _lastMessageId = value;
        write();
    }

    public void setODBEnabled(boolean value){
        _odbEnabled = value;
        write();
    }

    public int getOdometer(){
        return _odometer;
    }
    public void setOdometer(int value){
        _odometer = value;
        write();
    }



    public String getServerIp(){
        // Returns the part before the first colon. An empty address gives an empty string.
        return _serverAddress.split(":")[0];
    }

    public int getServerPort(){
        try{
            String[] arr = _serverAddress.split(":");
            // Falls back to 7373 unless there is exactly one colon followed by a number. For
            // example "srv:8080" gives 8080, while "srv" or "srv:abc" gives 7373.
            return arr.length == 2 ? Integer.parseInt(arr[1]): 7373;
        }catch(Exception e){
            return 7373;
        }

    }

    public boolean read(){
        // getPreferences is tied to the given activity, so only a TerminalSetup built with the
        // same activity sees these values.
        SharedPreferences sharedPref = activity.getPreferences(Context.MODE_PRIVATE);
        _vehicleId = sharedPref.getString("VehicleId", "test");
        _authPass = sharedPref.getString("AuthPass", "test");
        _vehicleType = sharedPref.getString("VehicleType", "A1");
        _odometer = sharedPref.getInt("Odometer", 0);
        _lastMessageId = sharedPref.getInt("LastMessageId", 0);
        _serverAddress = sharedPref.getString("ServerAddress","");
        _dbUser = sharedPref.getString("DBUser","");
        _odbEnabled = sharedPref.getBoolean("ODBEnabled", false);

        // Reports true unless the stored vehicle id is null; a missing key yields "test".
        return _vehicleId != null;
    }

    private void write(){
        SharedPreferences sharedPref = activity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("VehicleId", _vehicleId);
        editor.putString("AuthPass", _authPass);
        editor.putString("VehicleType", _vehicleType);
        editor.putInt("Odometer", _odometer);
        editor.putInt("LastMessageId", _lastMessageId);
        editor.putString("ServerAddress", _serverAddress);
        editor.putString("DBUser", _dbUser);
        editor.putBoolean("ODBEnabled" , _odbEnabled);
        // commit blocks until the values are written.
        editor.commit();
    }
}
