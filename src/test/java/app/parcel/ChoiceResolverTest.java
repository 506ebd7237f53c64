/*
 * Checks that resolveChoice maps index 0 to 1 and 2 to 3, and falls back to 1 for the out-of-range
 * indexes 3 and -1.
 */
package app.parcel;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ChoiceResolverTest {
    @Test
    public void mapsIndexToChoiceAndFallsBackToFirst() {
        assertEquals(1, ChoiceResolver.resolveChoice(0));
        assertEquals(3, ChoiceResolver.resolveChoice(2));
        assertEquals(1, ChoiceResolver.resolveChoice(3));
        assertEquals(1, ChoiceResolver.resolveChoice(-1));
    }
}
