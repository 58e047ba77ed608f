/*
 * Runs the game's MIDlet lifecycle: the first start builds the game canvas, and later resumes flag
 * music to restart instead. The flags depend on the title music setting and on the GameScreen2
 * state flags. Pausing stops whichever MIDI player those same flags say is playing.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {

    /** 
     *  Game canvas which runs the animation.
     */
    private GameScreen  gameCanvas;

    public static GameMidlet instance = null;

    public GameMidlet() {
        instance = this;
    }

    /** 
     *  This method is called when application is started.
     */
    public void startApp() {
        // startApp runs on first launch and again on every resume after pauseApp, so only the
        // first call builds the canvas.
        if (gameCanvas == null) {
            gameCanvas = new GameScreen(Display.getDisplay(this));
        } else {
            
            System.out.println("GameTitle.TitleMusic=====" + TitleScreen.musicOn);

            if (TitleScreen.musicOn) {
                // Title music is flagged only once startCount, bumped below on each resume, has
                // reached one.
                if(gameCanvas.startCount>=1){
                    gameCanvas.musicPending = true;
                }
            }

            if (GameScreen2.inGame || GameScreen2.gameOver
                    || GameScreen2.levelWon || GameScreen2.nextStage) {
                
                System.out.println("ddddddddddddddd11111111111");
                GameScreen.playMusic = true;
                gameCanvas.musicPending = true;
            }

            gameCanvas.startCount++;
        }
    }

    public void pauseApp() {
        if (gameCanvas != null) {
            if (TitleScreen.musicOn) {
                TitleScreen.midiPlayer.stop();
            }

            if (GameScreen2.inGame || GameScreen2.gameOver
               || GameScreen2.levelWon || GameScreen2.nextStage) {
                // Cleared here and set again by startApp when the app resumes in any of these
                // states.
                GameScreen.playMusic = false;
                GameScreen2.midi.stop();
            }
        }
    }

    public void destroyApp(boolean unconditional) {
    }

    public void exitApp() {
        // destroyApp is empty, so notifyDestroyed is what actually ends the MIDlet.
        destroyApp(true);
        notifyDestroyed();
    }
}
