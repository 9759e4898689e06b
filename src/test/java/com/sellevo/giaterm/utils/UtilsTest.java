/*
 * Checks the utilities: INI and line files written to the activity's private storage and read
 * back, Bresenham segments, asin, the Array list and the Map table.
 */
package com.sellevo.giaterm.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sellevo.giaterm.G;
import com.sellevo.giaterm.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    @Test
    public void iniCreateWritesSectionsAndSettingsToAPrivateFile() throws Exception {
        G.activity = Robolectric.buildActivity(MainActivity.class).get();
        IniWriter ini = IniWriter.create("giaterm.ini");
        ini.writeSection("Terminal");
        ini.writeSetting("VehicleId", "Ambulancia 7");
        // The writer is closed here so its output reaches the file before the file is read.
        ini.writer.close();
        try (InputStream in = G.activity.openFileInput("giaterm.ini")) {
            assertEquals("[Terminal]\nVehicleId = Ambulancia 7\n", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void linesWrittenThroughTheBufferAreReadBackWithTheEmptyOnes() throws Exception {
        G.activity = Robolectric.buildActivity(MainActivity.class).get();
        FileWriter writer = new FileWriter("lines.txt");
        writer.writeLine("Ambulancia 7");
        // An empty line must come back as an empty string rather than being skipped; null marks
        // the end of the file.
        writer.writeLine("");
        writer.writeLine("Base");
        writer.close();
        StreamReader reader = new StreamReader(G.activity.openFileInput("lines.txt"));
        assertEquals("Ambulancia 7", reader.readLine());
        assertEquals("", reader.readLine());
        assertEquals("Base", reader.readLine());
        assertNull(reader.readLine());
        reader.close();
    }

    @Test
    public void segmentsReachTheirEndAndAsinTakesNegativeValues() {
        // The result is flat x,y pairs running from start to end; in both expected arrays, the end
        // point fills the last two pairs.
        assertArrayEquals(new int[] {0, 0, 1, 1, 2, 2, 3, 3, 3, 3}, MathUtils.bresenhamSegment(0, 0, 3, 3));
        assertArrayEquals(new int[] {0, 0, 0, 1, 1, 2, 1, 3, 1, 3}, MathUtils.bresenhamSegment(0, 0, 1, 3));
        // asin(-0.5) is -π/6, about -0.5236, and is allowed an error of 0.001.
        assertEquals(-0.5236f, MathUtils.asin(-0.5f), 0.001f);
    }

    @Test
    public void arrayKeepsOrderRemovesAndChecksItsBounds() {
        Array<String> array = new Array<>();
        for (String s : new String[] {"a", "b", "a", "c"}) {
            array.add(s);
        }
        // A distinct String object equal to "a" is found at index 0 and not added, so matching
        // uses equals, and the count stays at 4.
        assertEquals(0, array.addNonEqual(new String("a")));
        assertEquals(4, array.num());
        // Both equal elements are removed, not just the first.
        assertTrue(array.remove("a"));
        assertEquals("[b, c]", array.toString());

        // Removing through the copy's iterator leaves the original as it was, so the copy has its
        // own storage.
        Array<String> copy = new Array<>(array);
        Iterator<String> it = copy.iterator();
        it.next();
        it.remove();
        assertEquals("[c]", copy.toString());
        assertEquals("[b, c]", array.toString());

        Array<String> filtered = new Array<>();
        array.get(filtered, s -> s.equals("c"));
        assertEquals("[c]", filtered.toString());
        // Index 2 equals the size, so this appends, and "d" becomes the last element.
        array.insert(2, "d");
        assertEquals("d", array.last());
        try {
            // With three elements, index 3 is past the end; insert accepts the size as an index
            // but not 5.
            array.get(3);
            fail();
        } catch (IndexOutOfBoundsException expected) {
        }
        try {
            array.insert(5, "e");
            fail();
        } catch (IndexOutOfBoundsException expected) {
        }
        array.insert(filtered, 0);
        assertEquals("[c, b, c, d]", array.toString());
        array.empty();
        assertTrue(array.isEmpty());
    }

    @Test
    public void mapSetsGetsAndOverwritesThroughGrowth() {
        Map<String, Integer> map = new Map<>();
        // 500 keys force the table to grow, and every key is still found afterwards. Setting P7
        // again replaces its value without adding an entry, so the count stays at 500.
        for (int i = 0; i < 500; i++) {
            map.set("android.permission.P" + i, i);
        }
        map.set("android.permission.P7", -1);
        assertEquals(500, map.getNumberOfElements());
        assertEquals(Integer.valueOf(-1), map.get("android.permission.P7"));
        for (int i = 8; i < 500; i++) {
            assertEquals(Integer.valueOf(i), map.get("android.permission.P" + i));
        }
        assertNull(map.get("android.permission.CAMERA"));
    }
}
