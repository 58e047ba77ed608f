/*
 * Checks that hiding the canvas stops the title music and leaves its player prefetched. After the
 * canvas is shown again, the first key only clears the pending music flag and does not move the
 * menu selection. The screen then replaces the title player with a new one that is started.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class PauseTest {

    @Test
    public void hidingStopsTheMusicAndTheFirstKeyAfterwardsOnlyRestartsIt() {
        Phone.startToTitle();
        MidiPlayer music = TitleScreen.midiPlayer;
        Phone.canvas.hideNotify();
        assertEquals(Player.PREFETCHED, Phone.player(music).getState());

        Phone.canvas.showNotify();
        assertTrue(GameScreen.musicPending);        // the screen reads 按任意键返回
        Phone.press(-2);
        assertFalse(GameScreen.musicPending);
        assertEquals(0, Phone.num("titleScreen", "selectedIndex"));
        Phone.await("the music", () -> TitleScreen.midiPlayer != music && !GameScreen.wasPaused);
        assertEquals(Player.STARTED, Phone.player(TitleScreen.midiPlayer).getState());
    }
}
