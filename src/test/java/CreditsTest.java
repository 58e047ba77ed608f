/*
 * Walks four entries down the title menu, opens the credits with fire and leaves them with the
 * right soft key (-7).
 */
import org.junit.Test;

public class CreditsTest {

    @Test
    public void creditsOpenAndTheRightSoftKeyGoesBack() {
        Phone.startToTitle();
        for (int i = 0; i < 4; i++) {
            Phone.press(-2);
        }
        Phone.pressUntil(-5, "the credits", () -> Phone.num("titleScreen", "screenState") == 3);
        Phone.pressUntil(-7, "the title menu", () -> Phone.num("titleScreen", "screenState") == 1);
    }
}
