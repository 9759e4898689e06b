/*
 * Keeps the latest engine readings and the time any of them was last set. RPM and speed replace
 * the stored value only when the new one differs by more than 5%, measured as a ratio by relative.
 * Fuel level, consumption and coolant temperature are stored as given. Every setter stamps
 * lastRead, even when it keeps the old value, so lastReadEllapsedSeconds measures the time since
 * the last reading arrived.
 */
package com.sellevo.giaterm.data;

public class ObdData {
    int     rpm             = 0;
    int     speed           = 0;
    float   fuelLevel       = 0f;
    float   consumptionRate = 0f;
    float   coolant_temp    = 0f;

    long    lastRead = -1;

    public int getRpm() {
        return rpm;
    }
    public void setRPM(int rpm) {
        // Example: with 1000 stored, a new 1040 gives 1.04 and is dropped, while 1060 gives 1.06
        // and is stored. From a stored 0 the float division is infinite, so any nonzero value is
        // taken; 0 after 0 gives NaN, which compares false.
        if(relative(this.rpm, rpm) > 1.05) {
            this.rpm = rpm;
        }
        lastRead = System.currentTimeMillis();
    }

    public int getSpeed() {
        return speed;
    }
    public void setSpeed(int speed) {
        if(relative(this.speed, speed) > 1.05) {
            this.speed = speed;
        }
        lastRead = System.currentTimeMillis();
    }

    public float getFuelLevel() {
        return fuelLevel;
    }
    public void setFuelLevel(float fuelLevel) {
        this.fuelLevel = fuelLevel;
        lastRead = System.currentTimeMillis();
    }

    public float getConsumptionRate() {
        return consumptionRate;
    }
    public void setConsumptionRate(float consumptionRate) {
        this.consumptionRate = consumptionRate;
        lastRead = System.currentTimeMillis();
    }

    public float getCoolantTemp() {
        return coolant_temp;
    }
    public void setCoolantTemp(float coolant_temp) {
        this.coolant_temp = coolant_temp;
        lastRead = System.currentTimeMillis();
    }

    /**
     * Before any setter runs, lastRead is -1, so this returns the whole clock reading in seconds.
     */
    public float lastReadEllapsedSeconds() {
        return (System.currentTimeMillis() - lastRead) / 1000f;
    }

    public boolean isEngineOn() {
        // Reads the stored rpm, which can trail the last reading by up to 5%.
        return (rpm > 0);
    }

    private float relative(float a, float b) {
        if(a > b) return Math.abs(a / b); else return Math.abs(b / a);
    }
}
