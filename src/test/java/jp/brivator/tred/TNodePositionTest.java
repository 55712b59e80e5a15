/*
 * Checks that parse and toString round-trip a position, that stringify shifts every index, and
 * that parse refuses a string not starting at the root.
 */
package jp.brivator.tred;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TNodePositionTest {

    @Test
    public void roundTripsThroughTheTreeFileForm() {
        assertTrue(TNodePosition.parse("0").isEmpty());
        assertEquals("0", new TNodePosition().toString());
        TNodePosition pos = TNodePosition.parse("0.1.12.0");
        assertEquals(3, pos.size());
        assertEquals(12, pos.getElementInt(1));
        assertEquals("0.1.12.0", pos.toString());
        // Adding 1 to each of [1, 12, 0] gives "2.13.1".
        assertEquals("2.13.1", pos.stringify("", 1, "."));
    }

    @Test(expected = NumberFormatException.class)
    public void rejectsAPositionThatDoesNotStartAtTheRoot() {
        TNodePosition.parse("1.2");
    }
}
