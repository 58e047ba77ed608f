/*
 * Checks the exit path from the title menu. Up wraps the selection to the last entry, and fire
 * asks whether to exit. The right soft key cancels, while the left soft key opens the more-games
 * panel, whose right soft key ends the MIDlet.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitTest {

    @Test
    public void exitAsksThenShowsTheMoreGamesPanelWhoseRightSoftKeyEndsTheMidlet() {
        Phone.startToTitle();
        Phone.press(-1);
        Phone.pressUntil(-5, "the exit question", () -> Phone.flag("titleScreen", "exitConfirm"));
        Phone.press(-7);
        assertFalse(Phone.flag("titleScreen", "exitConfirm"));
        assertFalse(Phone.ended());

        Phone.pressUntil(-5, "the exit question", () -> Phone.flag("titleScreen", "exitConfirm"));
        Phone.press(-6);
        assertTrue(Phone.flag("titleScreen", "moreGamesPanel"));
        assertFalse(Phone.ended());

        Phone.press(-7);
        Phone.await("the end of the MIDlet", Phone::ended);
        // Ending the MIDlet also drops the title music player.
        assertNull(TitleScreen.midiPlayer);
    }
}
