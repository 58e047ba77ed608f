import javax.microedition.lcdui.Graphics;

/**
 * Handles displaying of the splash screens/logos as well as
 * the media player.
 */
public class ScreenRunner implements Runnable {

    /**
     *  Delay between frames in milliseconds.
     */
    private long            frameDelay;

     /**
     *  Game canvas which runs the animation.
     */
    GameScreen          canvas;

    /**
     * Graphics object used for drawing on the game canvas.
     */
    Graphics            graphics;

    /**
     *  Flag for indicating that the animation is stopped.
     */
    private boolean stopped;

    /**
     * Static, so the player is built only once across runner instances.
     */
    public static AudioPlayer    player = null;

    public static int screenIndex;


    /**
     *  A new ScreenRunner instance.
     *  @param canvas Game canvas
     *  @param graphics Graphics onto which the screens paint
     */
    public ScreenRunner(GameScreen canvas, Graphics graphics) {
        // Set references to the passed parameters.
        this.canvas = canvas;
        this.graphics = graphics;
    }

    public void initPlayer(){
        // The loop thread is handed to the audio player, which is created only once.
        stopped = false;
        // The thread is not started here. If a player already exists, the thread is dropped.
        Thread parent = new Thread(this);

        if (player == null){
                player = new AudioPlayer(GameMidlet.instance, canvas, parent, -6,
                        -7, canvas.getWidth(), canvas.getHeight(), "audio/amr");
        }
    }

    /**
     * Runs the screen loop.
     */
    public void run() {

        // Main loop.
        while(!stopped) {
            // Each screen runs its own loop and returns when done. screenIndex then picks the next
            // screen, and an index outside 0 to 2 does nothing.
            showCurrentScreen();
            // Go to sleep for some time.
            try {
                Thread.sleep(frameDelay);
            }
            catch (InterruptedException ie) {
            }
        }
    }

    public void showCurrentScreen(){
        switch (screenIndex){
            case 0:
                SplashScreen splash = new SplashScreen(canvas, graphics);
                splash.run();
                splash = null;
                break;
            case 1:
                TitleScreen titleScreen = new TitleScreen(canvas, graphics);
                titleScreen.runLoop();
                titleScreen = null;
                break;
            case 2:
                GameScreen2 gameScreen = new GameScreen2(canvas, graphics);
                gameScreen.runLoop();
                gameScreen = null;
                break;
            default:
                
                break;
        }
        // The finished screen is already unreferenced, so it can be collected before the next one
        // is built.
        System.gc();
    }
}
