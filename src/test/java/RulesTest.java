/*
 * Checks rules that need no running screen: the volume setter's range and its sound flag, plus how
 * MidiPlayer chooses the loop count and catches player failures.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RulesTest {

    @Test
    public void volumeStaysWithinZeroToHundredAndZeroTurnsTheSoundOff() {
        // Out-of-range values are rejected and leave the volume at 100.
        assertFalse(GameScreen.setVolume(101));
        assertFalse(GameScreen.setVolume(-1));
        assertEquals(100, GameScreen.getVolume());
        assertTrue(GameScreen.setVolume(0));
        assertFalse(GameScreen.soundOn);
        assertTrue(GameScreen.setVolume(100));
        assertTrue(GameScreen.soundOn);
    }

    @Test
    public void loopingMusicRepeatsUntilStoppedAndOtherwisePlaysTheGivenCount() {
        MidiPlayer looping = new MidiPlayer("/title.mid", "audio/midi");
        looping.setLooping(true);
        looping.play(1);
        // Looping replaces the given count with -1, which MMAPI takes as endless; iLoopCount is a
        // private field of the emulator's player.
        assertEquals(-1, Phone.privateField(Phone.player(looping), "iLoopCount"));

        MidiPlayer once = new MidiPlayer("/win.mid", "audio/midi");
        once.play(3);
        assertEquals(3, Phone.privateField(Phone.player(once), "iLoopCount"));
    }

    @Test
    public void musicThatCannotBePlayedIsReportedWithoutThrowing() {
        // The wrong content type makes creating the player fail, so every later call may only
        // print an error and must not throw.
        MidiPlayer missing = new MidiPlayer("/title.mid", "audio/amr");
        missing.setVolume(50);
        missing.play(1);
        missing.stop();
        missing.close();
    }
}
