/*
 * Checks that the digit keys double the direction and fire keys. 8 and 2 move down and up the
 * title menu, and 5 opens the instructions. 6 and 4 then turn its pages right and left.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NumberKeysTest {

    @Test
    public void numberKeysActAsUpLeftFireRightAndDown() {
        Phone.startToTitle();
        Phone.press('8');
        assertEquals(1, Phone.num("titleScreen", "selectedIndex"));
        Phone.press('2');
        assertEquals(0, Phone.num("titleScreen", "selectedIndex"));
        for (int i = 0; i < 3; i++) {
            Phone.press('8');
        }
        Phone.pressUntil('5', "the instructions", () -> Phone.num("titleScreen", "screenState") == 4);
        Phone.press('6');
        assertEquals(1, Phone.num("titleScreen", "selectedIndex"));
        Phone.press('4');
        assertEquals(0, Phone.num("titleScreen", "selectedIndex"));
    }
}
