import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays one music resource of the game through MMAPI.
 */
public class MidiPlayer {

    /**
     *  The MMAPI player for the resource.
     */
    private Player          player;

    /**
     *  Volume control of the player.
     */
    private javax.microedition.media.control.VolumeControl volumeControl;

    /**
     *  Flag for repeating the playback until it is stopped.
     */
    private boolean         looping;

    /**
     *  A new player for a resource.
     *  @param resource Name of the resource, such as /title.mid
     *  @param contentType Content type of the resource
     */
    public MidiPlayer(String resource, String contentType) {
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream(resource), contentType);
            player.realize();
            volumeControl = (javax.microedition.media.control.VolumeControl)
                    player.getControl("VolumeControl");
        } catch (Exception e) {
            System.err.println("Failed creating player for " + resource + "!");
        }
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    /**
     *  Starts the playback.
     *  @param loopCount Times to play when not looping
     */
    public void play(int loopCount) {
        try {
            player.setLoopCount(looping ? -1 : loopCount);
            player.start();
        } catch (Exception e) {
            System.err.println("Failed starting player!");
        }
    }

    /**
     *  Sets the volume of the playback.
     *  @param volume Volume in the range [0, 100]
     */
    public void setVolume(int volume) {
        try {
            volumeControl.setLevel(volume);
        } catch (Exception e) {
            System.err.println("Failed setting volume!");
        }
    }

    public void stop() {
        try {
            player.stop();
        } catch (Exception e) {
            System.err.println("Failed stopping player!");
        }
    }

    public void close() {
        try {
            player.close();
        } catch (Exception e) {
            System.err.println("Failed closing player!");
        }
    }
}
