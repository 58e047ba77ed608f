/*
 * Opens the instructions, the fourth title entry. Right turns the five pages from 0 to 4 and stops
 * there, and left stops at page 0. The right soft key returns to the menu with the instructions
 * entry still selected.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class InstructionsTest {

    @Test
    public void leftAndRightTurnTheFivePagesAndStopAtTheEnds() {
        Phone.startToTitle();
        for (int i = 0; i < 3; i++) {
            Phone.press(-2);
        }
        Phone.pressUntil(-5, "the instructions", () -> Phone.num("titleScreen", "screenState") == 4);
        Phone.press(-3);
        assertEquals(0, Phone.num("titleScreen", "selectedIndex"));
        for (int page = 1; page <= 5; page++) {
            Phone.press(-4);
            assertEquals(Math.min(page, 4), Phone.num("titleScreen", "selectedIndex"));
        }
        Phone.press(-7);
        assertEquals(1, Phone.num("titleScreen", "screenState"));
        assertEquals(3, Phone.num("titleScreen", "selectedIndex"));
    }
}
