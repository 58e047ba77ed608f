/*
 * Checks that taps near the bottom corners of the 240 by 320 screen act as the soft keys. The
 * right corner answers no to the sound question, which mutes the game, and it also cancels the
 * exit question. The left corner confirms the exit question.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TouchTest {

    @Test
    public void tapsInTheBottomCornersActAsTheSoftKeys() {
        Phone.start();
        Phone.tap(220, 300);                        // 否: the game starts muted
        Phone.await("the title menu", () -> Phone.screen("titleScreen") != null);
        assertFalse(ScreenRunner.player.ready);
        assertEquals(0, GameScreen.getVolume());

        Phone.press(-1);
        Phone.pressUntil(-5, "the exit question", () -> Phone.flag("titleScreen", "exitConfirm"));
        Phone.tap(220, 300);
        assertFalse(Phone.flag("titleScreen", "exitConfirm"));
        Phone.pressUntil(-5, "the exit question", () -> Phone.flag("titleScreen", "exitConfirm"));
        Phone.tap(20, 300);
        assertTrue(Phone.flag("titleScreen", "moreGamesPanel"));
    }
}
