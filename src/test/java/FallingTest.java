/*
 * Drives the fire hazard by writing game fields through the debug interface. The fire is moved
 * next to the player, and the test waits for the energy to drop; then the energy is burnt out to
 * reach game over twice. The first game over spends a life through the continue panel and restarts
 * play with energy 25. The second goes to the main menu, which must store the progress as record 1
 * of the RMS store and hand it to the next game as its best score.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import com.sun.jdi.ObjectReference;

public class FallingTest {

    @Test
    public void theFireCostsEnergyUntilGameOverWhereContinueSpendsALifeAndMainMenuStoresTheBest() throws Exception {
        Phone.startToTitle();
        ObjectReference game = Phone.newGame();

        Phone.set(game, "fireCount", 8);          // the fire is one step below the player
        Phone.await("the fall", () -> Phone.num(game, "energy") == 21);
        assertEquals(1, GameScreen2.screenState);

        burnOut(game);
        assertEquals(9, Phone.num(game, "lives"));
        Phone.press(-5);                            // opens the continue panel
        Phone.pressUntil(-5, "a life spent", () -> Phone.num(game, "lives") == 8);
        Phone.await("play again", () -> GameScreen2.screenState == 1);
        assertTrue(GameScreen2.inGame);
        assertEquals(25, Phone.num(game, "energy"));

        burnOut(game);
        int progress = Phone.num(game, "progress");
        Phone.press(-5);
        Phone.press(-2);                            // main menu
        Phone.press(-5);
        Phone.await("the title", () -> Phone.screen("titleScreen") != null);
        RecordStore store = RecordStore.openRecordStore("RMS", false);
        // The score is stored as its decimal text.
        assertEquals(String.valueOf(progress), new String(store.getRecord(1)));
        store.closeRecordStore();

        ObjectReference next = Phone.newGame();
        assertEquals(progress, Phone.num(next, "bestScore"));
    }

    /** Falls with the last of the energy, until the game-over screen comes. */
    private static void burnOut(ObjectReference game) {
        Phone.set(game, "energy", 5);
        Phone.set(game, "fireCount", 8);
        Phone.await("game over", () -> GameScreen2.screenState == 2);
        assertTrue(GameScreen2.gameOver);
    }
}
