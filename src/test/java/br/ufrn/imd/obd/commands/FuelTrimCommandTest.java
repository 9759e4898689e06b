/*
 * Feeds FuelTrimCommand a reply with one data byte and checks the percentage it computes at both
 * ends and the middle.
 */
package br.ufrn.imd.obd.commands;

import static org.junit.Assert.assertEquals;

import br.ufrn.imd.obd.commands.fuel.FuelTrimCommand;

import org.junit.Test;

import java.util.Arrays;

public class FuelTrimCommandTest {
    private static float trim(int thirdByte) {
        PercentageObdCommand command = new FuelTrimCommand();
        command.buffer.addAll(Arrays.asList(0x41, 0x06, thirdByte));
        command.performCalculations();
        return command.percentage;
    }

    @Test
    public void theThirdReplyByteBecomesAPercentageCentredOn128() {
        assertEquals(0f, trim(128), 0f);
        assertEquals(-100f, trim(0), 0f);
        // (255 - 128) * 100 / 128 = 99.21875, so the top byte stays just below +100.
        assertEquals(99.21875f, trim(255), 0f);
    }
}
