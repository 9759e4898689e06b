/*
 * Checks that rpm and speed keep their value unless a new one differs by more than five percent.
 */
package com.sellevo.giaterm.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ObdDataTest {
    @Test
    public void keepsOnlyChangesOfMoreThanFivePercent() {
        ObdData data = new ObdData();
        data.setRPM(1000);
        data.setRPM(1040);
        assertEquals(1000, data.getRpm());
        // 1060 is measured against the kept 1000 (6%), not against the refused 1040, from which it
        // differs by under 2%.
        data.setRPM(1060);
        assertEquals(1060, data.getRpm());
        data.setSpeed(100);
        data.setSpeed(96);
        assertEquals(100, data.getSpeed());
        data.setSpeed(90);
        assertEquals(90, data.getSpeed());
    }
}
