/*
 * Checks that down steps through the six title entries and wraps from the last to the first, and
 * that up from the first entry wraps to the last.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TitleMenuTest {

    @Test
    public void upAndDownMoveThroughTheSixEntriesAndWrap() {
        Phone.startToTitle();
        assertEquals(0, Phone.num("titleScreen", "selectedIndex"));
        for (int entry = 1; entry <= 6; entry++) {
            Phone.press(-2);
            assertEquals(entry % 6, Phone.num("titleScreen", "selectedIndex"));
        }
        Phone.press(-1);
        assertEquals(5, Phone.num("titleScreen", "selectedIndex"));
    }
}
