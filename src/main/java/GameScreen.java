import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

/**
 * Full-screen canvas that keeps the last pressed key as one code. getKeyStates overrides the
 * bitmask method of GameCanvas and returns that code instead.
 */
public class GameScreen extends GameCanvas {

	Graphics graphics;
	private int pendingKeyCode;

	static int volume = 100;
	static boolean soundOn = true;
	public static boolean wasPaused = false;

	static String recordStoreName = "sh_RMS";
	public boolean settingFlag = false;
	private int keyMode = 0;
	public static int screenWidth = 240;
	public static int screenHeight = 320;
	public static boolean musicPending = false;
	public String[] menuItems = {"DEFAULT"};

	public static Display disp;

	public String[] aboutLines = {
		"游戏名称：齐天大圣",
		"发行商：示例游戏公司",
		"提供商：示例工作室",
		"客服电话：",
		"010-55501234",
		"客服信箱：",
		"support@mail.example",
		"公司网站：",
		"\nwap.publisher.example"
	};

	public static int startCount = 0;
	public static boolean playMusic = true;

	public GameScreen(Display display) {
		// Passing false keeps key events delivered, so keyPressed receives the game keys as well.
		super(false);
		this.disp = display;
		// Settings are read before the canvas is shown, so keyMode and the screen size are set
		// before any key or drawing.
		this.loadSettings();
		this.disp.setCurrent(this);
		this.setFullScreenMode(true);
		graphics = getGraphics();
		this.loadVolume();
		ScreenRunner runner = new ScreenRunner(this, graphics);
		runner.initPlayer();
	}

	public void loadSettings() {
		// Resource layout: boolean flag, int key mode, int width, int height, int count and that
		// many UTF menu strings, then int count and strings that are skipped. A missing resource
		// keeps the defaults. A read failure keeps the fields read so far, and menuItems may hold
		// null entries.
		InputStream is = this.getClass().getResourceAsStream("/set");
		if (is == null)
			return;
		DataInputStream dis = new DataInputStream(is);
		try {
			settingFlag = dis.readBoolean();
			keyMode = dis.readInt();
			screenWidth = dis.readInt();
			screenHeight = dis.readInt();
			int count = dis.readInt();
			menuItems = new String[count];
			for (int i = 0; i < count; i++) {
				menuItems[i] = dis.readUTF();
			}
			// The remaining strings are read and skipped.
			count = dis.readInt();
			for (int i = 0; i < count; i++) {
				dis.readUTF();
			}
			is.close();
			dis.close();

		} catch (IOException e) {
			System.err.println("read screen size error!!");
			e.printStackTrace();
		}
	}

	protected void showNotify() {
		System.out.println("GameTitle.TitleMusic=====" + TitleScreen.musicOn);
		if (TitleScreen.musicOn) {
			// From the second show on, music waits for the next key press, which keyPressed spends
			// on resuming.
			if (startCount >= 1) {
				musicPending = true;
			}
		}
		if (GameScreen2.inGame || GameScreen2.gameOver || GameScreen2.levelWon
				|| GameScreen2.nextStage) {
			System.out.println("ddddddddddddddd11111111111");
			playMusic = true;
			musicPending = true;
		}
		startCount++;
	}

	protected void hideNotify() {
		if (TitleScreen.musicOn) {
			TitleScreen.midiPlayer.stop();
		}
		if (GameScreen2.inGame || GameScreen2.gameOver || GameScreen2.levelWon
				|| GameScreen2.nextStage) {
			playMusic = false;
			GameScreen2.midi.stop();
		}
	}

	/**
	 *  Returns the last pressed key, mapped to a common key code
	 *  according to the key mode, and clears it.
	 *  @return Mapped key code.
	 */
	public int getKeyStates() {
		int state = pendingKeyCode;

		// Reset the temporary keystate variables.
		pendingKeyCode = 0;
		// The common codes are -1 up, -2 down, -3 left, -4 right and -5 fire. Modes 1 and 2 map
		// other device codes onto them, for example -20 to -5.
		if (keyMode == 0) {
			switch (state) {
			case -7:
				return -7;
			case -6:
				return -6;
			case -5:
				return -5;
			case -4:
				return -4;
			case -3:
				return -3;
			case -2:
				return -2;
			case -1:
				return -1;
			default:
				break;
			}
		} else if (keyMode == 1) {
			switch (state) {
			case -22:
				return -7;
			case -21:
				return -6;
			case -20:
				return -5;
			case -6:
				return -2;
			case -5:
				return -4;
			case -2:
				return -3;
			case -1:
				return -1;
			default:
				break;
			}
		} else if (keyMode == 2) {
			switch (state) {
			case -22:
				return -7;
			case -21:
				return -6;
			case -5:
				return -5;
			case -4:
				return -4;
			case -3:
				return -3;
			case -2:
				return -2;
			case -1:
				return -1;
			default:
				break;
			}
		} else if (keyMode == 3) {
			// Soft keys are swapped in this mode.
			switch (state) {
			case -7:
				return -6;
			case -6:
				return -7;
			case -5:
				return -5;
			case -4:
				return -4;
			case -3:
				return -3;
			case -2:
				return -2;
			case -1:
				return -1;
			default:
				break;
			}
		}
		// Number keys act as directions and fire.
		switch (state) {
		case '2':
			return -1;
		case '4':
			return -3;
		case '5':
			return -5;
		case '6':
			return -4;
		case '8':
			return -2;
		}

		// Codes matched by neither table pass through unchanged. 0 means no key since the last
		// call.
		return state;

	}

	protected void pointerPressed(int x, int y) {
		// The touch areas assume a 240x320 layout. Bottom corners 55 px wide below y 280 act as
		// soft keys -6 and -7. x of 0 or 55 hits neither.
		if (x > 0 && x < 55 && y > 280) {
			keyPressed(-6);
		} else if (x > 185 && x < 240 && y > 280) {
			keyPressed(-7);
		}
	}

	protected void pointerReleased(int x, int y) {
		if (x > 0 && x < 55 && y > 280) {
			keyReleased(-6);
		} else if (x > 185 && x < 240 && y > 280) {
			keyReleased(-7);
		}
	}

	protected void keyPressed(int keyCode) {
		// A key press after returning to the app only resumes the music.
		if (this.musicPending) {
			this.playMusic = true;
			wasPaused = true;
			this.musicPending = false;
			return;
		}

		this.pendingKeyCode = keyCode;

	}

	/**
	 * Repeats count as new presses, so a held key keeps feeding pendingKeyCode.
	 */
	protected void keyRepeated(int keyCode) {
		keyPressed(keyCode);
	}

	/**
	 *  Set the volume of the game. The volume has an integer value
	 *  in the range [0, 100].
	 *  @param newVolume New value for <code>volume</code>.
	 */
	public static boolean setVolume(int newVolume) {
		// Out-of-range values leave volume and soundOn unchanged. 0 turns sound off.
		if (newVolume <= 100 && newVolume >= 0) {
			volume = newVolume;
			if (newVolume == 0) {
				soundOn = false;
			}
			else {
				soundOn = true;
			}
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 *  Get the current volume of the game.
	 *  @return Volume.
	 */
	public static int getVolume() {
		return volume;
	}

	public void loadVolume() {
		// Record 1 holds an int volume followed by a boolean. A missing store or record is ignored
		// and the previous volume stays. This includes a null store, whose calls throw and are
		// caught.
		RecordStore store = openRecordStore(recordStoreName);

		try {
			// Read the saved volume settings.
			byte[] data = store.getRecord(1);
			ByteArrayInputStream bis = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bis);
			volume = dis.readInt();
			// A stored volume outside 0 to 100 falls back to 100.
			if (volume > 100 || volume < 0) {
				volume = 100;
			}
			soundOn = dis.readBoolean();
			soundOn = false;
			data = null;

			dis.close();
			bis.close();
		} catch (Exception e) {
		}
		try {
			store.closeRecordStore();
		} catch (Exception e) {
		}

	}

	public static RecordStore openRecordStore(String name) {
		RecordStore rs = null;
		// Check the name is not too long.
		if (name.length() > 32) {
			return null;
		}
		// Open the RecordStore, creating it if it does not exist.

		try {
			rs = RecordStore.openRecordStore(name, true);
		} catch (Exception e) {
			System.err.println("Open RMS error !");
		}
		return rs;
	}

	public static boolean recordStoreExists() {
		String[] recordStores = RecordStore.listRecordStores();

		if (recordStores == null) {
			// There are no RecordStores.
			return false;
		} else {
			// Loop through the RecordStore names checking if one
			// equals recordStoreName.
			for (int i = 0; i < recordStores.length; i++) {
				if (recordStores[i].equals(recordStoreName)) {
					return true;
				}
			}
			// There are other RecordStores but not one called recordStoreName.
			return false;
		}
	}
}
