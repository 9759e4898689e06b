/*
 * Checks trouble-code decoding: a count byte ahead of codes of four hex digits, the system letter
 * and first digit taken from each code's first hex digit, the family that defines a code, its
 * description, and the MIL bit beside the code count.
 */
package com.sellevo.giaterm.obd.decoders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sellevo.giaterm.G;
import com.sellevo.giaterm.MainActivity;
import com.sellevo.giaterm.obd.OBDDiagnosticTroubleCode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TroubleCodesTest {
    @Before
    public void setUp() {
        G.activity = Robolectric.buildActivity(MainActivity.class).get();
    }

    private static TroubleCodesDecoder decode(String reply) {
        TroubleCodesDecoder decoder = new TroubleCodesDecoder();
        decoder.decode(reply);
        return decoder;
    }

    @Test
    public void namesACodeTellsWhoDefinesItAndReadsItsDescription() {
        // "01" counts one code; 0670 has a first digit of 0, giving P0670.
        TroubleCodesDecoder decoder = decode("010670");
        assertTrue(decoder.wellFormed);
        OBDDiagnosticTroubleCode code = decoder.codeList.get(0);
        assertEquals("P0670", code.toString());
        assertEquals("SAE", code.isDefinedBy());
        assertEquals("Circuito del módulo de control de las bujías de precalentamiento", code.getDescription());

        // Decoding again leaves only the new code, so the list is not added to across replies. A
        // first digit of 4 gives C0.
        decoder.decode("014123");
        assertEquals(1, decoder.codeList.size());
        assertEquals("C0123", decoder.codeList.get(0).toString());
    }

    @Test
    public void theCountByteMustMatchAndOddLengthsAreRefused() {
        // The count byte says 2, but only one code follows.
        assertFalse(decode("020670").wellFormed);
        // Five hex digits do not split into whole bytes, and no code is kept.
        TroubleCodesDecoder odd = decode("06701");
        assertFalse(odd.wellFormed);
        assertTrue(odd.codeList.isEmpty());
        TroubleCodesDecoder twelve = decode("0C" + "0670".repeat(12));
        assertTrue(twelve.wellFormed);
        assertEquals(12, twelve.codeList.size());
        // Eight digits make exactly two codes with no count byte ahead, and both are expected to
        // be read.
        TroubleCodesDecoder noCount = decode("06704123");
        assertTrue(noCount.wellFormed);
        assertEquals("C0123", noCount.codeList.get(1).toString());
    }

    @Test
    public void theFirstDigitGivesSystemAndFamily() {
        // The first hex digit holds the system in its top two bits (00 P, 01 C, 10 B, 11 U) and
        // the code's first digit in its low two bits. So 5 = 0101 gives C1, B = 1011 gives B3, and
        // D = 1101 gives U1.
        String[][] cases = {
                {"1123", "P1123", "Manufacturer"}, {"3ABC", "P3ABC", "Jointly"}, {"5000", "C1000", "Manufacturer"},
                {"9000", "B1000", "Manufacturer"}, {"B000", "B3000", "Reserved"}, {"D456", "U1456", "Manufacturer"}};
        for (String[] c : cases) {
            OBDDiagnosticTroubleCode code = OBDDiagnosticTroubleCode.parse(c[0]);
            assertEquals(c[1], code.toString());
            assertEquals(c[1], c[2], code.isDefinedBy());
        }
        assertEquals("Unknown", OBDDiagnosticTroubleCode.parse("4123").getDescription());
    }

    @Test
    public void theNumberOfCodesCarriesTheMilBit() {
        NumberTroubleCodesDecoder decoder = new NumberTroubleCodesDecoder();
        // 0x83 is 1000 0011: the top bit sets the MIL on, and the low seven bits count 3 codes. In
        // 0x0A the top bit is clear, and the count is 10.
        decoder.decode("83076504");
        assertTrue(decoder.milOn);
        assertEquals(3, decoder.numberDTC);
        decoder.decode("0A0765A4");
        assertFalse(decoder.milOn);
        assertEquals(10, decoder.numberDTC);
    }
}
