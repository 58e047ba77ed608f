import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Asks at start-up whether to turn the sound on, then starts
 * the screen loop.
 */
public class AudioPlayer {

    /**
     *  Flag for indicating that the sound was turned on.
     */
    public boolean          ready;

    /**
     *  Game canvas on which the question is shown.
     */
    private GameScreen      canvas;

    /**
     *  Loop thread that is started once the question is answered.
     */
    private Thread          parent;

    private int             yesKey, noKey, width, height;

    /**
     *  Shows the sound question on a thread of its own.
     *  @param midlet The MIDlet
     *  @param canvas Game canvas
     *  @param parent Loop thread to start after the answer
     *  @param yesKey Key that turns the sound on
     *  @param noKey Key that turns the sound off
     *  @param width Screen width
     *  @param height Screen height
     *  @param contentType Content type of the sound
     */
    public AudioPlayer(MIDlet midlet, GameScreen canvas, Thread parent, int yesKey,
            int noKey, int width, int height, String contentType) {
        this.canvas = canvas;
        this.parent = parent;
        this.yesKey = yesKey;
        this.noKey = noKey;
        this.width = width;
        this.height = height;

        new Thread() {
            public void run() {
                ask();
            }
        }.start();
    }

    /**
     *  Shows the question until the yes or no key is pressed,
     *  then starts the loop thread.
     */
    private void ask() {
        int keyState = 0;
        while (keyState != yesKey && keyState != noKey) {
            paint(canvas.graphics);

            // Go to sleep for some time.
            try {
                Thread.sleep(33);
            }
            catch (InterruptedException ie) {
            }
            keyState = canvas.getKeyStates();
        }
        ready = (keyState == yesKey);
        parent.start();
    }

    private void paint(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, width, height);
        g.setColor(0xffffff);
        g.drawString("开启声音?", (width - g.getFont().stringWidth("开启声音?")) / 2,
                height / 2, 0);
        g.drawString("是", 0, height - 22, 0);
        g.drawString("否", width - g.getFont().stringWidth("否") - 3, height - 22, 0);
        canvas.flushGraphics();
    }
}
