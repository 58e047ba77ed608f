/*
 * Checks the sound question at start-up. It is drawn on black, and fire does not answer it. The
 * left soft key answers yes, which opens the title (screen 1) with the volume at 100 and the music
 * started.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class StartTest {

    @Test
    public void yesToTheSoundQuestionOpensTheTitleWithItsMusicOn() {
        Phone.start();
        Phone.pause(200);
        // The question text is drawn from y 160, half of 320, so the pixel at y 100 shows the
        // background.
        assertEquals("the question is asked on a black screen", 0, Phone.pixel(120, 100));
        Phone.press(-5);
        Phone.pause(200);
        assertEquals("only Yes or No answers the question", 0, ScreenRunner.screenIndex);
        assertFalse(TitleScreen.musicOn);

        Phone.press(-6);
        Phone.await("the title", () -> Phone.screen("titleScreen") != null);
        assertTrue(ScreenRunner.player.ready);
        assertEquals(1, ScreenRunner.screenIndex);
        assertEquals(100, GameScreen.getVolume());
        assertEquals(Player.STARTED, Phone.player(TitleScreen.midiPlayer).getState());
    }
}
