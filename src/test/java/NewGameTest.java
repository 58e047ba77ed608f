/*
 * Starts a game from the first title entry and waits through the intro (state 0) until play
 * begins. It then sets up an easy jump: every cloud is stopped, and the next cloud is centred
 * above the current one. One fire press must land the player on it, raising progress from 1 to 2,
 * keeping the energy at 25 and moving the active cloud on by one, modulo the six clouds.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.sun.jdi.ArrayReference;
import com.sun.jdi.ObjectReference;

public class NewGameTest {

    @Test
    public void newGameLeadsThroughTheIntroIntoPlayWhereTheFireKeyJumpsAndLands() {
        Phone.startToTitle();
        Phone.pressUntil(-5, "the game", () -> ScreenRunner.screenIndex == 2);
        Phone.await("the intro", () -> Phone.screen("gameScreen") != null);
        assertEquals(0, GameScreen2.screenState);
        assertTrue(GameScreen2.inGame);
        ObjectReference game = Phone.newGame();
        assertEquals(1, Phone.num(game, "progress"));

        // The clouds stand still, the next one right above the player's.
        ArrayReference speeds = (ArrayReference) Phone.value(game, "cloudSpeed");
        for (int i = 0; i < speeds.length(); i++) {
            Phone.setElement(speeds, i, 0);
        }
        int active = Phone.num(game, "activeCloud");
        ObjectReference from = cloud(game, active);
        ObjectReference to = cloud(game, (active + 1) % 6);
        // Centring offsets the next cloud by half the width difference; for example, a 30-wide
        // cloud over a 40-wide one at x 100 goes to x 105.
        Phone.set(to, "x", Phone.num(from, "x") + (Phone.num(from, "width") - Phone.num(to, "width")) / 2);

        Phone.press(-5);
        Phone.await("the landing", () -> Phone.num(game, "progress") == 2);
        Phone.await("the jump's end", () -> Phone.num(game, "animStep") < 3);
        assertEquals(25, Phone.num(game, "energy"));
        assertEquals((active + 1) % 6, Phone.num(game, "activeCloud"));
    }

    /**
     * Each cloud slot holds one sprite per kind, and the slot's entry in cloudKind picks the
     * sprite in use.
     */
    private static ObjectReference cloud(ObjectReference game, int index) {
        ArrayReference kinds = (ArrayReference) Phone.value(game, "cloudKind");
        ArrayReference sprites = (ArrayReference) ((ArrayReference) Phone.value(game, "clouds")).getValue(index);
        return (ObjectReference) sprites.getValue(((com.sun.jdi.PrimitiveValue) kinds.getValue(index)).intValue());
    }
}
