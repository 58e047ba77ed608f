/*
 * Checks that the second title entry asks the platform to open a web page and then ends the
 * MIDlet. MicroEmulator reports that platform request as a message, which the listener collects.
 */
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.microemu.app.ui.Message;

public class MoreGamesTest {

    @Test
    public void moreGamesAsksThePlatformToOpenThePortalThenEndsTheMidlet() {
        List<String> messages = new CopyOnWriteArrayList<>();
        Message.addListener((level, title, text, throwable) -> messages.add(text));
        Phone.startToTitle();
        Phone.press(-2);
        Phone.pressUntil(-5, "the end of the MIDlet", Phone::ended);
        Phone.await("the platform request", () -> !messages.isEmpty());
        // The collected messages are printed if the check fails.
        assertTrue(messages.toString(), messages.get(0).endsWith("http://wap.portal.example/?from=game"));
    }
}
