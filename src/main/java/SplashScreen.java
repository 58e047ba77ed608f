import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class SplashScreen {

    /**
     *  Delay between frames in milliseconds.
     */
    private long            frameDelay;

    /**
     *  Game canvas which runs the animation.
     */
    GameScreen      canvas;

    /**
     * Graphics object used for drawing on the game canvas.
     */
    Graphics                graphics;

    /**
     *  Logo sprite.
     */
    private Sprite          logo;

    /**
     *  Flag for indicating that the loop is finished.
     */
    private boolean         finished;

    /**
     *  Frame counters.
     */
    private int             frameCount,elapsedFrames;


    /**
     *  A new splash screen.
     *  @param canvas Game canvas
     *  @param graphics Graphics onto which the screen paints itself
     */
    public SplashScreen(GameScreen canvas,
                        Graphics graphics) {
        if (!ScreenRunner.player.ready)
            GameScreen.volume = 0;

        // Set references to the passed parameters.
        this.canvas = canvas;
        this.graphics = graphics;
        canvas.setFullScreenMode(true);

        frameDelay = 33;
        frameCount = 0;

        loadLogo();

        layout();

    }

        private void loadLogo() {
        try {
            logo = new Sprite(Image.createImage("/e7play_china.png"));
        } catch (IOException e) {
            System.err.println("Failed loading images!");
        }

        logo.setPosition((canvas.getWidth() - logo.getWidth()) / 2,
                         (canvas.getHeight() -
                          logo.getHeight()) / 2);
    }

    private void layout() {

    }

    /**
     *  Runs the loop until the splash screen is finished.
     */
    public void run() {
        // Main loop.
        while (!finished) {
            paint(graphics);

            // Go to sleep for some time.
            try {
                Thread.sleep(frameDelay);
            }
            catch (InterruptedException ie) {
            }
        }
    }

    /**
     *  Clears the screen to white; after the first frame it switches
     *  to the title screen.
     *  @param g Graphics context for this frame.
     */
    private void paint(Graphics g) {
        // Draw all elements of the screen.
        g.setColor(0xffffff);
        g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
        if (elapsedFrames > 0) {
            finished = true;
            ScreenRunner.screenIndex = 1;
        }

        elapsedFrames++;

        canvas.flushGraphics();
    }
}
