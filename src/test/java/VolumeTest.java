/*
 * Swaps the title music's volume control for one that records the level, then opens the volume
 * screen from the settings, the third title entry. It checks that left and right step the volume
 * by 20 between 0 and 100, that the drawn bars follow, and that the music receives each new level.
 * Fire then returns to the settings.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.lang.reflect.Field;

import javax.microedition.media.control.VolumeControl;

import org.junit.Test;

public class VolumeTest {

    /** Stands in for the music player's volume control and keeps the level set. */
    static class Level implements VolumeControl {
        /**
         * -1 marks that no level has been set yet.
         */
        int level = -1;

        public int setLevel(int level) {
            return this.level = level;
        }

        public int getLevel() {
            return level;
        }

        public void setMute(boolean mute) {
        }

        public boolean isMuted() {
            return false;
        }
    }

    @Test
    public void settingsVolumeStepsByTwentyWithinBoundsAndTheMusicFollows() throws Exception {
        Phone.startToTitle();
        Level music = new Level();
        Field control = MidiPlayer.class.getDeclaredField("volumeControl");
        control.setAccessible(true);
        control.set(TitleScreen.midiPlayer, music);

        Phone.press(-2);
        Phone.press(-2);
        Phone.pressUntil(-5, "the settings", () -> Phone.num("titleScreen", "screenState") == 2);
        Phone.pressUntil(-5, "the volume screen", () -> Phone.flag("titleScreen", "finished"));
        // Right at 100 stays at 100, the upper bound.
        Phone.press(-4);
        assertEquals(100, GameScreen.getVolume());
        // The pixel is read at full volume so that the next step can be compared against it.
        int topBar = Phone.pixel(183, 158);     // the sixth bar, right of the centred speaker
        Phone.press(-3);
        assertEquals(80, GameScreen.getVolume());
        assertNotEquals("the bar of the higher level is cleared", topBar, Phone.pixel(183, 158));
        assertEquals(80, music.level);
        // Five more steps from 80 give 60, 40, 20 and 0, and the lower bound holds the last step
        // at 0.
        for (int i = 0; i < 5; i++) {
            Phone.press(-3);
        }
        assertEquals(0, GameScreen.getVolume());
        assertEquals(0, music.level);
        Phone.press(-4);
        assertEquals(20, GameScreen.getVolume());
        assertEquals(20, music.level);

        Phone.press(-5);
        Phone.await("the settings", () -> !Phone.flag("titleScreen", "finished"));
        assertEquals(2, Phone.num("titleScreen", "screenState"));
    }
}
