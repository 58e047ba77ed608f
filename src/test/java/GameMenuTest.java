/*
 * Walks the in-game menu that the left soft key opens. Fire on the first entry resumes, and the
 * second entry opens the volume screen, where left lowers the volume from 100 to 80. The third
 * entry shows help, whose pages turn with left and right. The fourth asks before leaving to the
 * title.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameMenuTest {

    @Test
    public void theInGameMenuResumesSetsTheVolumeShowsHelpAndAsksBeforeLeaving() {
        Phone.startToTitle();
        Phone.newGame();
        Phone.press(-6);
        assertTrue(Phone.flag("gameScreen", "rollerOpen"));
        Phone.pressUntil(-5, "resume", () -> !Phone.flag("gameScreen", "rollerOpen"));

        Phone.press(-6);
        Phone.press(-2);
        Phone.pressUntil(-5, "the volume screen", () -> Phone.flag("gameScreen", "stopped"));
        Phone.press(-3);
        assertEquals(80, GameScreen.getVolume());
        Phone.press(-5);
        Phone.await("the menu", () -> !Phone.flag("gameScreen", "stopped"));

        Phone.press(-2);
        Phone.press(-5);
        assertTrue(Phone.flag("gameScreen", "helpShown"));
        Phone.press(-4);
        assertEquals(1, Phone.num("gameScreen", "helpPage"));
        // Left from page 1 goes to 0 and then wraps to the last page, 4.
        Phone.press(-3);
        Phone.press(-3);
        assertEquals(4, Phone.num("gameScreen", "helpPage"));
        Phone.press(-7);
        assertFalse(Phone.flag("gameScreen", "helpShown"));

        Phone.press(-2);
        Phone.press(-5);
        assertTrue(Phone.flag("gameScreen", "exitDialogOpen"));
        Phone.press(-7);
        assertFalse(Phone.flag("gameScreen", "exitDialogOpen"));
        // Cancelling keeps the game running, so the screen loop stays on screen 2.
        assertEquals(2, ScreenRunner.screenIndex);
        // Fire opens the question again, and the left soft key answers yes, which leads back to
        // the title.
        Phone.press(-5);
        Phone.press(-6);
        Phone.await("the title", () -> Phone.screen("titleScreen") != null);
    }
}
