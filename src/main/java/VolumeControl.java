import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Volume screen showing a speaker icon and a six-frame bar. Levels 0 to 5 step the volume by 20.
 */
public class VolumeControl {

    /**
     *  Delay between frames in milliseconds.
     */
    private long            frameDelay;

    private short           level;

    /**
     *  Game canvas which runs the animation.
     */
    GameScreen      canvas;

    /**
     * Graphics object used for drawing on the game canvas.
     */
    Graphics                graphics;

    MidiPlayer listener;
    /**
     *  Speaker icon and the strip of volume bar frames.
     */
    private Sprite          speakerIcon;
    private Sprite  volumeBar;

    /**
     *  Flag for indicating that the loop is finished.
     */
    private boolean         finished;

    /**
     *  Frame counter.
     */
    private int             frameCount;

    /**
     *  A new volume control screen.
     *  @param canvas Game canvas
     *  @param graphics Graphics onto which the screen paints itself
     *  @param listener Player that receives the new volume
     */
    public VolumeControl(GameScreen canvas, Graphics graphics, MidiPlayer listener) {
        // Set references to the passed parameters.
        this.canvas = canvas;
        this.graphics = graphics;
        this.listener = listener;
        canvas.setFullScreenMode(true);

        // Set the clip for the graphics object. The clip is valid
        // for the time the screen is running.
        graphics.setClip(0, 0, canvas.getWidth(),
                canvas.getHeight());

        frameDelay = 33;
        frameCount = 0;

        loadImages();

        layout();
    }

    private void loadImages() {
        try {
            speakerIcon = new Sprite(Image.createImage("/volume.png"));
            Image image = Image.createImage("/volume_bar.png");
            // volume_bar.png is a horizontal strip of six equal frames. A 120 px wide strip gives
            // 20 px frames.
            volumeBar = new Sprite(image, image.getWidth()/6, image.getHeight());
            System.gc();
        } catch (IOException e) {
            System.err.println("Failed loading images!");
        }
    }

    private void layout() {
        // Derive the bar level from the current volume and center the speaker icon.
        level = (short)(canvas.getVolume()/20);
        if(level>5||level<0)
            level = 2;
        
        speakerIcon.setPosition((canvas.getWidth() - speakerIcon.getWidth()) / 2,
                (canvas.getHeight() - speakerIcon.getHeight()) / 2);
    }

    /** 
     *  Runs the loop until the user leaves the screen.
     */
    public void run() {
	// Main loop.
	while (!finished) {
	    // First read the keys, then redraw.
	    handleKeys();
	    paint(graphics);

	    // Go to sleep for some time.
	    try {
		    Thread.sleep(frameDelay);
	    }
	    catch (InterruptedException ie) {
	    }
	}
    }

    // Right soft key and fire leave the screen, right/left change the volume.
    private void handleKeys() {
	// getKeyStates clears the pending key, so each press acts once.
	int keyState = canvas.getKeyStates();
	switch (keyState) {
	case -7:
	case -5:
	    finished = true;
	    break;
	case -4:
	    level++;
	    if(level>5)
			level = 5;
	    // level*20 stays within 0 to 100, so setVolume always accepts it.
	    canvas.setVolume(level*20);
            listener.setVolume(canvas.getVolume());

	    break;
	case -3:
            level--;
	    if(level<0)
			level = 0;
	    canvas.setVolume(level*20);
	    listener.setVolume(canvas.getVolume());
	    break;
	}
    }

    /** 
     *  Draws the speaker icon and one bar frame per volume level.
     *  @param g Graphics context for this frame.
     */
    private void paint(Graphics g) {	
	// Draw all elements of the screen.
	speakerIcon.paint(g);
        
        // Clear the bar strip, so that no bar of a higher level stays.
        g.setColor(0x000000);
        // The cleared strip spans all six frames, 40 px right of the icon's x and 2 px below its
        // top.
        g.fillRect(speakerIcon.getX() + 40, speakerIcon.getY() + 2,
                volumeBar.getRawFrameCount() * volumeBar.getWidth(), volumeBar.getHeight());
        // The loop is inclusive, so level 0 still draws one bar frame.
        for(int i=0; i<=level; i++){      
            volumeBar.setFrame(i);
            volumeBar.setPosition(speakerIcon.getX() + 40 + i*volumeBar.getWidth(),
                    speakerIcon.getY()+2);
            volumeBar.paint(g);
        }
	canvas.flushGraphics();
    }
}
