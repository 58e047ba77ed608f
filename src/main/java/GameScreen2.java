/*
 * Runs the whole in-game screen of a cloud-jumping game, driving a canvas with sprites, music and
 * a stored best score. runLoop repeats updateState, handleKeys (skipped on the intro) and
 * paintFrame, then sleeps frameDelay ms. The static screenState picks the phase: 0 intro slide, 1
 * play, 2 game-over panel, 3 cleared panel, 4 next-stage panel. In play, two stacked background
 * tiles carry six clouds that scroll down while the player steps through animFrames to jump from
 * cloud to cloud. Each landing raises progress, which sets the cloud mix, hearts, NPCs and stage
 * ends; sprites for each phase load on first use.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

public class GameScreen2 {
	/**
	 * Track flags set by the play*Music methods; paintFrame reads them after a pause to decide
	 * which track to restart.
	 */
	public static boolean inGame = false;
	public static boolean gameOver = false;
	public static boolean levelWon = false;
	public static boolean nextStage = false;

	public Font font;

	private Sprite[] pointerSprites;
	public static Sprite info1;
	public static Sprite info2;
	public static Sprite info3;
	public static Sprite info4;
	public static Sprite info5;

	public static Sprite helpPanel;
	public boolean exitDialogOpen = false;
	public int helpPage = 0;
	public boolean helpShown = false;
	/**
	 * Extra downward shift for help pages, 25 when the help panel is taller than 160 px, else 0.
	 */
	private int infoOffset;

	/**
	 * Milliseconds runLoop sleeps after each frame, so one frame takes at least 33 ms.
	 */
	private long frameDelay;
	/**
	 * When true, runLoop exits after the current frame; set when leaving for the menu, and briefly
	 * around the volume screen.
	 */
	private boolean stopped;
	/**
	 * Counts handleKeys calls; keys are read only once it exceeds 2, and an accepted key in normal
	 * play resets it to 0, so input is taken at most every third frame.
	 */
	private int keyRepeatCounter;

	GameScreen canvas;
	Graphics graphics;

	private boolean canResetEnergy = false;
	private Sprite[] backgrounds;
	private Sprite logo;
	private Sprite fire;
	/**
	 * Frames played while GameScreen.playMusic is set; paces the fire stack and must exceed 3
	 * before a jump is allowed after a restart or menu close.
	 */
	private short playFrames;
	/**
	 * Highest index of the fire sprites drawn above groundEdge; fireCount 0 still draws one
	 * sprite.
	 */
	private int fireCount = 0;
	private Sprite ground;
	private Sprite groundEdge;
	private Sprite overPanel;
	private Sprite wordBanner;
	private Sprite faceIcon;
	private Sprite smoke;
	private Sprite againButton;
	private Sprite againSelect;
	private Sprite clearPanel;
	private Sprite clearBar;
	private Sprite nextPanel;
	private Sprite nextWord;
	private Sprite energyIcon;
	private Sprite shieldIcon;
	private Sprite effect;
	private Sprite heart;
	private Sprite player;
	private Sprite npc1;
	private Sprite npc2;
	private Sprite npc3;
	private Sprite npcIcon;
	private Sprite bulletIcon;
	private Sprite progressDigits;
	private Sprite bestDigitIcon;
	private Sprite rollerMid;

	/**
	 * Set by placeBanner once the banner has reached the middle; from then on bannerTimer counts
	 * frames.
	 */
	boolean bannerShown = false;
	/**
	 * Frames the centred banner has been shown; updateState and the progress-900 check wait for it
	 * to exceed 20.
	 */
	private short bannerTimer;
	/**
	 * Game-over panel cursor: 0 spends a life and continues, 1 leaves to the menu.
	 */
	private short menuCursor;
	/**
	 * Continues left, also drawn as a digit frame on the again button; game over turns 0 into -1,
	 * which advanceAfterKey treats as no continue left.
	 */
	private int lives = 9;
	/**
	 * 0 when idle; handleFireKey sets it to 1 and paintFrame then counts it up each frame,
	 * restarting play once it passes 20.
	 */
	private short lifeUsed;
	/**
	 * Whether the game-over panel shows the again button; opened by the first key press in state
	 * 2.
	 */
	private boolean resultOpened = false;
	/**
	 * slideY and wipeHeight are the moving edges of the black bars used by fadeOut and fadeIn;
	 * wipeHeight below 0 means the opening bars are gone, which several key checks require.
	 */
	private int slideY;
	private int wipeHeight;
	private boolean slideDone = false;
	private short wordTimer;
	/**
	 * Indexed [slot][kind]: slots 0-2 ride backgrounds[0], slots 3-5 ride backgrounds[1], and
	 * cloudKind[slot] chooses which of the three images that slot shows.
	 */
	private Sprite[][] clouds;
	private short[] cloudKind;
	/**
	 * One-shot flags so each replacement cloud image set is loaded only once per tile group.
	 */
	private boolean cloud6Loaded = false;
	private boolean cloud5Loaded = false;
	private boolean cloud4Loaded = false;
	private boolean secondCloud6Loaded = false;
	private boolean secondCloud5Loaded = false;
	private boolean secondCloud4Loaded = false;

	/**
	 * Horizontal offset of each slot inside its background tile; cloudX is that offset added to
	 * the tile's x.
	 */
	private short[] cloudOffsetX;
	private short[] cloudX;
	private short[] cloudY;

	private short activeCloud = 0;
	private short previousCloud = 0;
	private short nextCloud = 0;
	/**
	 * Starts at 1 and rises by one per successful landing; 300 and 600 end a stage, 900 clears the
	 * game, and the value feeds the cloud mix and event triggers.
	 */
	private int progress = 1;
	/**
	 * Horizontal direction of each slot, always -1 or +1 once spawned; updateState flips it at the
	 * tile edges.
	 */
	private short[] cloudDir;
	private short[] cloudSpeed;
	/**
	 * Multiplies horizontal cloud and player drift; set to 0 while the world scrolls so clouds
	 * only move down, and back to 1 afterwards.
	 */
	private short scrollFactor = 1;

	/**
	 * Player energy, full at 25; each fall costs 4 and the bar draws energy - 4 icons.
	 */
	private short energy = 25;

	private short wordCounter = 0;

	private boolean effectActive = false;

	private short effectTimer = 0;

	/**
	 * Cloud slot carrying the heart and each NPC; 0 means that item is hidden.
	 */
	private short heartCloud;
	private short npc1Cloud;
	private short npc2Cloud;
	private short npc3Cloud;
	/**
	 * 0 to 3, raised when each NPC milestone is reached; 3 blocks jumping and fire growth until
	 * the stage transition.
	 */
	private short stage = 0;

	/**
	 * Set when an NPC milestone is reached; keeps the effect sprite animating and drawn until its
	 * last frame.
	 */
	private boolean effectPending = false;
	// Player frame for each animation step
	private short[] animFrames = { 0, 1, 2, 3, 4, 5, 5, 5, 6, 7, 8, 3 };
	/**
	 * Index into animFrames; 0-2 is the idle loop, 3-11 a jump, and a frame value of 9 marks a
	 * fall.
	 */
	private short animStep;
	/**
	 * Last step of the current sequence: 2 idle, 3 after resetLevel, 11 for a jump.
	 */
	private short animEnd = 2;

	/**
	 * scrollY is the per-frame downward move of backgrounds and clouds; verticalSpeed is the
	 * player's own vertical move, 8 while scrolling and 15 while falling.
	 */
	private short scrollY;
	private short verticalSpeed;

	/**
	 * Vertical offset above the cloud for jump step i, used when animStep equals i + 3; the arc
	 * peaks at -100 on step 8.
	 */
	private short[] jumpHeights;
	/**
	 * y at which the active cloud counts as scrolled down into place; equals the y of the lowest
	 * cloud row.
	 */
	private short groundLimit;
	/**
	 * Milliseconds between animation steps: 100 when idle, 0 during a jump so a step happens as
	 * often as hasIntervalElapsed allows.
	 */
	private short stepDelay = 100;
	/**
	 * Pixels added per jump step to steer toward the next cloud: -3, 0 or +3.
	 */
	private int horizontalDir = 0;
	/**
	 * How many arc steps the generic positioning loop applies; 7 normally, 5 after a landing so
	 * steps 8 and 9 use the landing positioning instead.
	 */
	private short stepLimit = 7;

	private long lastTime = 0;
	private long currentTime = 0;

	/**
	 * Separate generators for direction, speed, kind and each kind's x offset.
	 */
	private Random randomDirection;
	private Random randomCount;
	private Random randomPercent;
	private Random randomX0;
	private Random randomX1;
	private Random randomX2;

	/**
	 * Three digit frames for the progress counter and the best score, filled by setProgressDigits
	 * and setBestDigits.
	 */
	private short[] progressDigitFrames;
	private short[] bestDigitFrames;

	public static MidiPlayer midi;

	/**
	 * Result of GameScreen.recordStoreExists at start; saving is skipped when false.
	 */
	private boolean recordsAvailable = false;
	private int bestScore;
	/**
	 * Pause menu choice: 0 resume, 1 volume screen, 2 help, 3 exit dialog.
	 */
	private short menuChoice;

	private Sprite[] optionIcons;
	private Sprite[] selector;
	/**
	 * One-element holder for the y the two selector sprites glide toward.
	 */
	private int[] targetY;
	/**
	 * Selector placement around the option icons, and the 16 px distance between option rows.
	 */
	private int selectorOffsetX = 28;
	private int selectorOffsetY = 8;
	private int itemSpacing = 16;
	/**
	 * Two roller ends that slide apart to open the pause menu; rollerSpeed is their step in pixels
	 * per frame.
	 */
	private Sprite[] rollers;
	private short rollerSpeed = 5;
	/**
	 * Both managers hold the same option icons and middle strip; paintRollers reveals them through
	 * view windows that widen outward from the centre.
	 */
	private LayerManager layerLeft;
	private LayerManager layerRight;
	private int rollerMoves;
	private boolean rollerOpen;

	/**
	 * Current phase, shared statically: 0 intro, 1 play, 2 game over, 3 cleared, 4 next stage.
	 */
	public static short screenState = 0;
	private short idleCounter = 0;

	/**
	 * Frames counted after a pause before the current track is restarted.
	 */
	int musicRestartTimer = 0;

	/**
	 * Sizes the clip to the full-screen canvas, loads the shared sprites, then starts music and
	 * the intro; frames only run once runLoop is called.
	 */
	public GameScreen2(GameScreen canvas, Graphics g) {
		this.canvas = canvas;
		this.graphics = g;
		canvas.setFullScreenMode(true);
		g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
		this.frameDelay = 33;
		this.keyRepeatCounter = 0;
		this.initSprites();
		this.startGame();
		this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		g.setFont(this.font);
	}

	/**
	 * Loads the sprites used from the intro on and lays them out around a centred background tile;
	 * play sprites load later in loadGameSprites.
	 */
	private void initSprites() {
		this.randomDirection = new Random();
		this.randomCount = new Random();
		this.randomPercent = new Random();
		this.randomX0 = new Random();
		this.randomX1 = new Random();
		this.randomX2 = new Random();
		// Six slots by three kinds, each its own Sprite so every slot can move and animate on its
		// own.
		this.clouds = new Sprite[6][3];
		this.backgrounds = new Sprite[2];
		this.cloudOffsetX = new short[6];
		this.cloudX = new short[6];
		this.cloudY = new short[6];
		this.cloudKind = new short[6];
		this.cloudDir = new short[6];
		this.cloudSpeed = new short[6];
		this.progressDigitFrames = new short[3];
		this.jumpHeights = new short[7];
		this.bestDigitFrames = new short[3];

		try {
			Image backgroundImage = Image.createImage("/back1.png");

			// Both tiles share one image; they are stacked so scrolling shows a continuous column.
			for (int i = 0; i < 2; ++i) {
				this.backgrounds[i] = new Sprite(backgroundImage);
			}

			this.ground = new Sprite(Image.createImage("/game08.png"));
			this.groundEdge = new Sprite(Image.createImage("/game08_2.png"));
			this.logo = new Sprite(Image.createImage("/game_info_6.png"));
			Image cloudImage1 = Image.createImage("/clound1.png");

			for (int i = 0; i < 6; ++i) {
				// Each cloud image holds three frames stacked vertically, hence the height divided
				// by 3.
				this.clouds[i][0] = new Sprite(cloudImage1, cloudImage1.getWidth(), cloudImage1.getHeight() / 3);
			}

			Image cloudImage2 = Image.createImage("/clound2.png");

			for (int i = 0; i < 6; ++i) {
				this.clouds[i][1] = new Sprite(cloudImage2, cloudImage2.getWidth(), cloudImage2.getHeight() / 3);
			}

			Image cloudImage3 = Image.createImage("/clound3.png");

			for (int i = 0; i < 6; ++i) {
				this.clouds[i][2] = new Sprite(cloudImage3, cloudImage3.getWidth(), cloudImage3.getHeight() / 3);
			}

			this.npc1 = new Sprite(Image.createImage("/npc1.png"));
			this.npc2 = new Sprite(Image.createImage("/npc2.png"));
			this.npc3 = new Sprite(Image.createImage("/npc3.png"));
			this.nextWord = new Sprite(Image.createImage("/nextword.png"));
			System.gc();
		} catch (IOException e) {
			System.err.println("Failed loading images!");
		}

		// Ground's top lines up with the top of the centred tile; with a 320 px canvas and a 200
		// px tile it sits at y 60.
		this.ground.setPosition((this.canvas.getWidth() - this.ground.getWidth()) / 2,
				(this.canvas.getHeight() - this.backgrounds[0].getHeight()) / 2);
		// groundEdge's bottom lines up with the tile's bottom, so ground and edge frame the play
		// area.
		this.groundEdge.setPosition((this.canvas.getWidth() - this.groundEdge.getWidth()) / 2,
				this.ground.getY() + this.backgrounds[0].getHeight() - this.groundEdge.getHeight());
		this.backgrounds[0].setPosition((this.canvas.getWidth() - this.backgrounds[0].getWidth()) / 2,
				(this.canvas.getHeight() - this.backgrounds[0].getHeight()) / 2);
		// The second tile starts one tile height above the first so the two join without a gap.
		this.backgrounds[1].setPosition((this.canvas.getWidth() - this.backgrounds[1].getWidth()) / 2,
				(this.canvas.getHeight() - this.backgrounds[1].getHeight()) / 2 - this.backgrounds[1].getHeight());
		// The logo starts just below groundEdge and rises 1 px per frame during the intro.
		this.logo.setPosition((this.canvas.getWidth() - this.logo.getWidth()) / 2,
				this.groundEdge.getY() + this.groundEdge.getHeight());
		// nextWord waits just above the ground until a stage ends and paintFrame slides it down.
		this.nextWord.setPosition((this.canvas.getWidth() - this.nextWord.getWidth()) / 2,
				this.ground.getY() - this.nextWord.getHeight());
		// Jump arc offsets: rising from 0 to -100 at index 5, then settling to -90.
		this.jumpHeights[0] = 0;
		this.jumpHeights[1] = -5;
		this.jumpHeights[2] = -20;
		this.jumpHeights[3] = -40;
		this.jumpHeights[4] = -70;
		this.jumpHeights[5] = -100;
		this.jumpHeights[6] = -90;
		this.loadInfoSprites();
	}

	/**
	 * Resets the bar edges to fully closed so fadeOut starts from the top and bottom, and begins
	 * the game music.
	 */
	private void startGame() {
		this.loadBestScoreOnStart();
		slideY = 0;
		wipeHeight = this.canvas.getHeight();
		screenState = 0;
		this.playGameMusic();
	}

	/**
	 * With no store present, the best score becomes 9 and the best digits stay at their initial 0
	 * frames.
	 */
	private void loadBestScoreOnStart() {
		this.recordsAvailable = GameScreen.recordStoreExists();
		if (this.recordsAvailable) {
			this.loadBestScoreRecord();
			this.setBestDigits(this.bestScore);
		} else {
			this.bestScore = 9;
		}

	}

	/**
	 * nextInt() % 2 is -1, 0 or 1, so the absolute value is 0 or 1.
	 */
	private int randomDirection() {
		return Math.abs(this.randomDirection.nextInt() % 2);
	}

	/**
	 * Absolute remainder by 3, giving 0, 1 or 2.
	 */
	private int randomThird() {
		return Math.abs(this.randomCount.nextInt() % 3);
	}

	/**
	 * Absolute remainder by 100, used as a percentage roll from 0 to 99.
	 */
	private int randomPercent() {
		return Math.abs(this.randomPercent.nextInt() % 100);
	}

	/**
	 * The modulus is the tile's right edge minus the cloud width; with a tile at x 0, 240 wide,
	 * and a 60 px cloud the offset is 0 to 179, keeping the cloud inside.
	 */
	private int randomCloudX0() {
		return Math.abs(this.randomX0.nextInt() % (this.backgrounds[0].getX() + this.backgrounds[0].getWidth()
				- this.clouds[0][0].getWidth()));
	}

	private int randomCloudX1() {
		return Math.abs(this.randomX1.nextInt() % (this.backgrounds[0].getX() + this.backgrounds[0].getWidth()
				- this.clouds[0][1].getWidth()));
	}

	private int randomCloudX2() {
		return Math.abs(this.randomX2.nextInt() % (this.backgrounds[0].getX() + this.backgrounds[0].getWidth()
				- this.clouds[0][2].getWidth()));
	}

	/**
	 * Respawns slots 0-2 on backgrounds[0]: first swaps in newer cloud images once progress passes
	 * a threshold, then rolls a kind, offset, direction and speed for each slot and places it.
	 */
	private void spawnFirstClouds() {
		// At 361 kinds 0 and 2 get new images, at 541 kind 1, and at 721 kind 0 again, so the look
		// changes as progress grows.
		if (!this.cloud6Loaded && this.progress >= 361) {
			this.loadCloudSet1();
		}

		if (!this.cloud5Loaded && this.progress >= 541) {
			this.loadCloudSet2();
		}

		if (!this.cloud4Loaded && this.progress >= 721) {
			this.loadCloudSet3();
		}

		// Each progress band maps a 0-99 roll to a kind; for example with progress 400 a roll of
		// 35 falls in 20-59 and gives kind 0.
		for (int i = 2; i > -1; --i) {
			this.cloudKind[i] = (short) this.randomPercent();
			if (this.progress < 181) {
				if (this.cloudKind[i] < 75) {
					this.cloudKind[i] = 0;
				} else if (this.cloudKind[i] >= 75 && this.cloudKind[i] < 100) {
					this.cloudKind[i] = 2;
				}
			} else if (this.progress >= 181 && this.progress < 361) {
				if (this.cloudKind[i] < 50) {
					this.cloudKind[i] = 1;
				} else if (this.cloudKind[i] >= 50 && this.cloudKind[i] < 100) {
					this.cloudKind[i] = 2;
				}
			} else if (this.progress >= 361 && this.progress < 541) {
				if (this.cloudKind[i] < 20) {
					this.cloudKind[i] = 1;
				} else if (this.cloudKind[i] >= 20 && this.cloudKind[i] < 60) {
					this.cloudKind[i] = 0;
				} else if (this.cloudKind[i] >= 60 && this.cloudKind[i] < 100) {
					this.cloudKind[i] = 2;
				}
			} else if (this.progress >= 541 && this.progress < 721) {
				if (this.cloudKind[i] < 20) {
					this.cloudKind[i] = 0;
				} else if (this.cloudKind[i] >= 20 && this.cloudKind[i] < 45) {
					this.cloudKind[i] = 2;
				} else if (this.cloudKind[i] >= 45 && this.cloudKind[i] < 100) {
					this.cloudKind[i] = 1;
				}
			} else if (this.progress >= 721) {
				if (this.cloudKind[i] < 20) {
					this.cloudKind[i] = 1;
				} else if (this.cloudKind[i] >= 20 && this.cloudKind[i] < 40) {
					this.cloudKind[i] = 2;
				} else if (this.cloudKind[i] >= 40 && this.cloudKind[i] < 100) {
					this.cloudKind[i] = 0;
				}
			}

			// The offset range depends on the chosen kind's width, so each kind uses its own
			// generator and width.
			if (this.cloudKind[i] == 0) {
				this.cloudOffsetX[i] = (short) this.randomCloudX0();
			} else if (this.cloudKind[i] == 1) {
				this.cloudOffsetX[i] = (short) this.randomCloudX1();
			} else if (this.cloudKind[i] == 2) {
				this.cloudOffsetX[i] = (short) this.randomCloudX2();
			}

			// Maps the 0 or 1 roll to -1 or +1 so every cloud moves.
			this.cloudDir[i] = (short) this.randomDirection();
			if (this.cloudDir[i] == 0) {
				this.cloudDir[i] = -1;
			}

			// Speed is 1-3 px per frame up to progress 100 and 2-4 afterwards.
			if (this.progress > 100) {
				this.cloudSpeed[i] = (short) ( this.randomThird() + 2 );
			} else {
				this.cloudSpeed[i] = (short) ( this.randomThird() + 1 );
			}
		}

		// Rows split the band between ground and edge: slot 2 sits with its bottom at one fifth,
		// slot 1 is centred at one half, slot 0's top is at four fifths. With tile y 60, ground
		// 20, tile 200 and edge 30 the band is 150, so slot 0 sits at 200.
		this.cloudY[2] = (short) ( this.backgrounds[0].getY() + this.ground.getHeight() + ( this.backgrounds[0]
				.getHeight() - this.ground.getHeight() - this.groundEdge.getHeight() ) / 5
				- this.clouds[0][this.cloudKind[0]].getHeight() );
		this.cloudY[1] = (short) ( this.backgrounds[0].getY() + this.ground.getHeight() + ( this.backgrounds[0]
				.getHeight() - this.ground.getHeight() - this.groundEdge.getHeight() ) / 2
				- this.clouds[0][this.cloudKind[1]].getHeight() / 2 );
		this.cloudY[0] = (short) ( this.backgrounds[0].getY() + this.ground.getHeight() + ( this.backgrounds[0]
				.getHeight() - this.ground.getHeight() - this.groundEdge.getHeight() ) / 5 * 4 );

		// x is relative to the tile, so clouds follow the tile when it has been moved to the top.
		for (int i = 2; i > -1; --i) {
			this.cloudX[i] = (short) ( this.backgrounds[0].getX() + this.cloudOffsetX[i] );
			this.clouds[i][this.cloudKind[i]].setPosition(this.cloudX[i], this.cloudY[i]);
		}

	}

	/**
	 * Same respawn as spawnFirstClouds for slots 3-5, measured against backgrounds[1] and using
	 * its own one-shot image flags.
	 */
	private void spawnSecondClouds() {
		if (!this.secondCloud6Loaded && this.progress >= 361) {
			this.loadSecondCloudSet1();
		}

		if (!this.secondCloud5Loaded && this.progress >= 541) {
			this.loadSecondCloudSet2();
		}

		if (!this.secondCloud4Loaded && this.progress >= 721) {
			this.loadSecondCloudSet3();
		}

		for (int i = 5; i > 2; --i) {
			this.cloudKind[i] = (short) this.randomPercent();
			if (this.progress < 181) {
				if (this.cloudKind[i] < 75) {
					this.cloudKind[i] = 0;
				} else if (this.cloudKind[i] >= 75 && this.cloudKind[i] < 100) {
					this.cloudKind[i] = 2;
				}
			} else if (this.progress >= 181 && this.progress < 361) {
				if (this.cloudKind[i] < 50) {
					this.cloudKind[i] = 1;
				} else if (this.cloudKind[i] >= 50 && this.cloudKind[i] < 100) {
					this.cloudKind[i] = 2;
				}
			} else if (this.progress >= 361 && this.progress < 541) {
				if (this.cloudKind[i] < 20) {
					this.cloudKind[i] = 1;
				} else if (this.cloudKind[i] >= 20 && this.cloudKind[i] < 60) {
					this.cloudKind[i] = 0;
				} else if (this.cloudKind[i] >= 60 && this.cloudKind[i] < 100) {
					this.cloudKind[i] = 2;
				}
			} else if (this.progress >= 541 && this.progress < 721) {
				if (this.cloudKind[i] < 20) {
					this.cloudKind[i] = 0;
				} else if (this.cloudKind[i] >= 20 && this.cloudKind[i] < 45) {
					this.cloudKind[i] = 2;
				} else if (this.cloudKind[i] >= 45 && this.cloudKind[i] < 100) {
					this.cloudKind[i] = 1;
				}
			} else if (this.progress >= 721) {
				if (this.cloudKind[i] < 20) {
					this.cloudKind[i] = 1;
				} else if (this.cloudKind[i] >= 20 && this.cloudKind[i] < 40) {
					this.cloudKind[i] = 2;
				} else if (this.cloudKind[i] >= 40 && this.cloudKind[i] < 100) {
					this.cloudKind[i] = 0;
				}
			}

			if (this.cloudKind[i] == 0) {
				this.cloudOffsetX[i] = (short) this.randomCloudX0();
			} else if (this.cloudKind[i] == 1) {
				this.cloudOffsetX[i] = (short) this.randomCloudX1();
			} else if (this.cloudKind[i] == 2) {
				this.cloudOffsetX[i] = (short) this.randomCloudX2();
			}

			this.cloudDir[i] = (short) this.randomDirection();
			if (this.cloudDir[i] == 0) {
				this.cloudDir[i] = -1;
			}

			if (this.progress > 100) {
				this.cloudSpeed[i] = (short) ( this.randomThird() + 2 );
			} else {
				this.cloudSpeed[i] = (short) ( this.randomThird() + 1 );
			}
		}

		this.cloudY[5] = (short) ( this.backgrounds[1].getY() + this.ground.getHeight() + ( this.backgrounds[1]
				.getHeight() - this.ground.getHeight() - this.groundEdge.getHeight() ) / 5
				- this.clouds[0][this.cloudKind[5]].getHeight() );
		this.cloudY[4] = (short) ( this.backgrounds[1].getY() + this.ground.getHeight() + ( this.backgrounds[1]
				.getHeight() - this.ground.getHeight() - this.groundEdge.getHeight() ) / 2
				- this.clouds[0][this.cloudKind[4]].getHeight() / 2 );
		this.cloudY[3] = (short) ( this.backgrounds[1].getY() + this.ground.getHeight() + ( this.backgrounds[1]
				.getHeight() - this.ground.getHeight() - this.groundEdge.getHeight() ) / 5 * 4 );

		for (int i = 5; i > 2; --i) {
			this.cloudX[i] = (short) ( this.backgrounds[1].getX() + this.cloudOffsetX[i] );
			this.clouds[i][this.cloudKind[i]].setPosition(this.cloudX[i], this.cloudY[i]);
		}

	}

	/**
	 * Sets its flag before loading so it runs once even if an image fails; only slots 0-2 change,
	 * and slots 3-5 switch when their own tile respawns.
	 */
	private void loadCloudSet1() {
		this.cloud6Loaded = true;

		try {
			Image cloudImage = Image.createImage("/clound6.png");

			for (int i = 0; i < 3; ++i) {
				this.clouds[i][0] = new Sprite(cloudImage, cloudImage.getWidth(), cloudImage.getHeight() / 3);
			}

			cloudImage = Image.createImage("/clound7.png");

			for (int i = 0; i < 3; ++i) {
				this.clouds[i][2] = new Sprite(cloudImage, cloudImage.getWidth(), cloudImage.getHeight() / 3);
			}

			System.gc();
		} catch (IOException e) {
			System.err.println("Failed loading images!");
		}

	}

	/**
	 * Replaces kind 1 of slots 0-2 with the clound5 image.
	 */
	private void loadCloudSet2() {
		this.cloud5Loaded = true;

		try {
			Image cloudImage = Image.createImage("/clound5.png");

			for (int i = 0; i < 3; ++i) {
				this.clouds[i][1] = new Sprite(cloudImage, cloudImage.getWidth(), cloudImage.getHeight() / 3);
			}

			System.gc();
		} catch (IOException e) {
			System.err.println("Failed loading images!");
		}

	}

	/**
	 * Replaces kind 0 of slots 0-2 again, this time with the clound4 image.
	 */
	private void loadCloudSet3() {
		this.cloud4Loaded = true;

		try {
			Image cloudImage = Image.createImage("/clound4.png");

			for (int i = 0; i < 3; ++i) {
				this.clouds[i][0] = new Sprite(cloudImage, cloudImage.getWidth(), cloudImage.getHeight() / 3);
			}

			System.gc();
		} catch (IOException e) {
			System.err.println("Failed loading images!");
		}

	}

	/**
	 * Mirror of loadCloudSet1 for slots 3-5.
	 */
	private void loadSecondCloudSet1() {
		this.secondCloud6Loaded = true;

		try {
			Image cloudImage = Image.createImage("/clound6.png");

			for (int i = 3; i < 6; ++i) {
				this.clouds[i][0] = new Sprite(cloudImage, cloudImage.getWidth(), cloudImage.getHeight() / 3);
			}

			cloudImage = Image.createImage("/clound7.png");

			for (int i = 3; i < 6; ++i) {
				this.clouds[i][2] = new Sprite(cloudImage, cloudImage.getWidth(), cloudImage.getHeight() / 3);
			}

			System.gc();
		} catch (IOException e) {
			System.err.println("Failed loading images!");
		}

	}

	/**
	 * Mirror of loadCloudSet2 for slots 3-5.
	 */
	private void loadSecondCloudSet2() {
		this.secondCloud5Loaded = true;

		try {
			Image cloudImage = Image.createImage("/clound5.png");

			for (int i = 3; i < 6; ++i) {
				this.clouds[i][1] = new Sprite(cloudImage, cloudImage.getWidth(), cloudImage.getHeight() / 3);
			}

			System.gc();
		} catch (IOException e) {
			System.err.println("Failed loading images!");
		}

	}

	/**
	 * Mirror of loadCloudSet3 for slots 3-5.
	 */
	private void loadSecondCloudSet3() {
		this.secondCloud4Loaded = true;

		try {
			Image cloudImage = Image.createImage("/clound4.png");

			for (int i = 3; i < 6; ++i) {
				this.clouds[i][0] = new Sprite(cloudImage, cloudImage.getWidth(), cloudImage.getHeight() / 3);
			}

			System.gc();
		} catch (IOException e) {
			System.err.println("Failed loading images!");
		}

	}

	/**
	 * Marks the play track as current and starts it at the canvas volume; callers switching tracks
	 * run stopMusic first so midi holds one player at a time.
	 */
	private void playGameMusic() {
		inGame = true;
		TitleScreen.musicOn = false;
		midi = new MidiPlayer("/game.mid", "audio/midi");
		midi.setLooping(true);
		midi.setVolume(this.canvas.getVolume());
		midi.play(1);
	}

	/**
	 * Marks the game-over track as current and starts it; paintFrame uses the flags to restart it
	 * after a pause.
	 */
	private void playOverMusic() {
		gameOver = true;
		inGame = false;
		TitleScreen.musicOn = false;
		midi = new MidiPlayer("/over.mid", "audio/midi");
		midi.setLooping(true);
		midi.setVolume(this.canvas.getVolume());
		midi.play(-1);
	}

	/**
	 * Marks the win track as current, clearing gameOver and inGame, and starts it.
	 */
	private void playWinMusic() {
		levelWon = true;
		gameOver = false;
		inGame = false;
		TitleScreen.musicOn = false;
		midi = new MidiPlayer("/win.mid", "audio/midi");
		midi.setLooping(true);
		midi.setVolume(this.canvas.getVolume());
		midi.play(1);
	}

	/**
	 * Marks the next-stage track as current, clearing the other three flags, and starts it.
	 */
	private void playNextMusic() {
		nextStage = true;
		levelWon = false;
		gameOver = false;
		inGame = false;
		TitleScreen.musicOn = false;
		midi = new MidiPlayer("/next.mid", "audio/midi");
		midi.setLooping(true);
		midi.setVolume(this.canvas.getVolume());
		midi.play(1);
	}

	/**
	 * Loads the play sprites once, from fadeOut when the intro ends; the divisors give frame
	 * counts, such as 10 player frames, 21 energy frames and 7 effect frames.
	 */
	private void loadGameSprites() {
		try {
			Image playerImage = Image.createImage("/game10.png");
			this.player = new Sprite(playerImage, playerImage.getWidth() / 10,
					playerImage.getHeight());
			Image bulletIconImage = Image.createImage("/game11.png");
			this.bulletIcon = new Sprite(bulletIconImage, bulletIconImage.getWidth() / 2, bulletIconImage.getHeight());
			Image progressDigitsImage = Image.createImage("/game110.png");
			this.progressDigits = new Sprite(progressDigitsImage, progressDigitsImage.getWidth() / 10,
					progressDigitsImage.getHeight());
			Image energyIconImage = Image.createImage("/game09.png");
			this.energyIcon = new Sprite(energyIconImage, energyIconImage.getWidth() / 21, energyIconImage.getHeight());
			Image shieldIconImage = Image.createImage("/game12.png");
			this.shieldIcon = new Sprite(shieldIconImage, shieldIconImage.getWidth(), shieldIconImage.getHeight() / 2);
			Image bestDigitIconImage = Image.createImage("/game15.png");
			this.bestDigitIcon = new Sprite(bestDigitIconImage, bestDigitIconImage.getWidth() / 10, bestDigitIconImage.getHeight());
			Image fireImage = Image.createImage("/fire.png");
			this.fire = new Sprite(fireImage, fireImage.getWidth() / 3, fireImage.getHeight());
			Image npcImage = Image.createImage("/npcicon.png");
			this.npcIcon = new Sprite(npcImage, npcImage.getWidth() / 3, npcImage.getHeight() / 2);
			Image wordBannerImage = Image.createImage("/word.png");
			this.wordBanner = new Sprite(wordBannerImage, wordBannerImage.getWidth(), wordBannerImage.getHeight() / 2);
			Image heartImage = Image.createImage("/heart.png");
			this.heart = new Sprite(heartImage, heartImage.getWidth() / 6, heartImage.getHeight());
			Image effectImage = Image.createImage("/aniamtion001.png");
			this.effect = new Sprite(effectImage, effectImage.getWidth() / 7, effectImage.getHeight());
			System.gc();
		} catch (IOException e) {
			System.err.println("Failed loading images!");
		}

		// Home position of the shield icon, three quarters across the ground and just below it;
		// several resets move it back here.
		this.shieldIcon.setPosition(this.ground.getX() + this.ground.getWidth() / 4 * 3,
				this.ground.getY() + this.ground.getHeight());
		this.wordBanner.setPosition((this.canvas.getWidth() - this.wordBanner.getWidth()) / 2, this.ground.getY());
	}

	/**
	 * Loaded on the first game over; the face sits 34, 12 inside the centred panel.
	 */
	private void loadAgainSprites() {
		try {
			this.overPanel = new Sprite(Image.createImage("/game13.png"));
			this.faceIcon = new Sprite(Image.createImage("/face.png"));
			this.againButton = new Sprite(Image.createImage("/again.png"));
			Image againSelectImage = Image.createImage("/againselect.png");
			this.againSelect = new Sprite(againSelectImage, againSelectImage.getWidth(), againSelectImage.getHeight() / 2);
			System.gc();
		} catch (IOException e) {
			System.err.println("Failed loading images!");
		}

		this.overPanel.setPosition((this.canvas.getWidth() - this.overPanel.getWidth()) / 2,
				(this.canvas.getHeight() - this.overPanel.getHeight()) / 2);
		this.faceIcon.setPosition(this.overPanel.getX() + 34, this.overPanel.getY() + 12);
		this.againButton.setPosition((this.canvas.getWidth() - this.againButton.getWidth()) / 2,
				(this.canvas.getHeight() - this.againButton.getHeight()) / 2);
	}

	/**
	 * Loaded on the first clear; the bar has three frames animated every 100 ms.
	 */
	private void loadClearSprites() {
		try {
			this.clearPanel = new Sprite(Image.createImage("/game14.png"));
			Image clearBarImage = Image.createImage("/game142.png");
			this.clearBar = new Sprite(clearBarImage, clearBarImage.getWidth() / 3, clearBarImage.getHeight());
			System.gc();
		} catch (IOException e) {
			System.err.println("Failed loading images!");
		}

		this.clearPanel.setPosition((this.canvas.getWidth() - this.clearPanel.getWidth()) / 2,
				(this.canvas.getHeight() - this.clearPanel.getHeight()) / 2);
		this.clearBar.setPosition(this.clearPanel.getX(), this.clearPanel.getY() + 12);
	}

	private void loadSmokeSprite() {
		try {
			Image smokeImage = Image.createImage("/smoke.png");
			this.smoke = new Sprite(smokeImage, smokeImage.getWidth() / 3, smokeImage.getHeight());
			System.gc();
		} catch (IOException e) {
			System.err.println("Failed loading images!");
		}

	}

	/**
	 * Loaded when a stage ends and the next-stage panel is about to show.
	 */
	private void loadNextSprite() {
		try {
			this.nextPanel = new Sprite(Image.createImage("/next.png"));
			System.gc();
		} catch (IOException e) {
			System.err.println("Failed loading images!");
		}

		this.nextPanel.setPosition((this.canvas.getWidth() - this.nextPanel.getWidth()) / 2,
				(this.canvas.getHeight() - this.nextPanel.getHeight()) / 2);
	}

	/**
	 * Gives the second stage its own tile image and restacks the two tiles like initSprites.
	 */
	private void loadBackground2() {
		this.backgrounds = new Sprite[2];

		try {
			Image backgroundImage = Image.createImage("/back2.png");

			for (int i = 0; i < 2; ++i) {
				this.backgrounds[i] = new Sprite(backgroundImage);
			}

			System.gc();
		} catch (IOException e) {
			System.err.println("Failed loading images!");
		}

		this.backgrounds[0].setPosition((this.canvas.getWidth() - this.backgrounds[0].getWidth()) / 2,
				(this.canvas.getHeight() - this.backgrounds[0].getHeight()) / 2);
		this.backgrounds[1].setPosition((this.canvas.getWidth() - this.backgrounds[1].getWidth()) / 2,
				(this.canvas.getHeight() - this.backgrounds[1].getHeight()) / 2 - this.backgrounds[1].getHeight());
	}

	/**
	 * Third-stage tiles reuse the array whose entries nextLevel has just cleared.
	 */
	private void loadBackground3() {
		try {
			Image backgroundImage = Image.createImage("/back3.png");

			for (int i = 0; i < 2; ++i) {
				this.backgrounds[i] = new Sprite(backgroundImage);
			}

			System.gc();
		} catch (IOException e) {
			System.err.println("Failed loading images!");
		}

		this.backgrounds[0].setPosition((this.canvas.getWidth() - this.backgrounds[0].getWidth()) / 2,
				(this.canvas.getHeight() - this.backgrounds[0].getHeight()) / 2);
		this.backgrounds[1].setPosition((this.canvas.getWidth() - this.backgrounds[1].getWidth()) / 2,
				(this.canvas.getHeight() - this.backgrounds[1].getHeight()) / 2 - this.backgrounds[1].getHeight());
	}

	/**
	 * Builds the pause menu on first use: 8 option frames (2 columns by 4 rows), 4 selector frames
	 * with the right one mirrored, 3 roller frames, and one middle strip.
	 */
	private void loadRollerSprites() {
		this.optionIcons = new Sprite[4];
		this.selector = new Sprite[2];
		this.targetY = new int[1];
		this.rollers = new Sprite[2];
		this.layerLeft = new LayerManager();
		this.layerRight = new LayerManager();

		try {
			Image menuOptionsImage = Image.createImage("/midoptions.png");

			for (int i = 0; i < 4; ++i) {
				this.optionIcons[i] = new Sprite(menuOptionsImage, menuOptionsImage.getWidth() / 2,
						menuOptionsImage.getHeight() / 4);
			}

			Image selectorImage = Image.createImage("/state.png");

			for (int i = 0; i < 2; ++i) {
				this.selector[i] = new Sprite(selectorImage, selectorImage.getWidth() / 4,
						selectorImage.getHeight());
			}

			Image rollerImage = Image.createImage("/roller.png");

			for (int i = 0; i < 2; ++i) {
				this.rollers[i] = new Sprite(rollerImage, rollerImage.getWidth() / 3, rollerImage.getHeight());
			}

			Image rollerMidImage = Image.createImage("/rollermid_s.png");
			this.rollerMid = new Sprite(rollerMidImage, rollerMidImage.getWidth(), rollerMidImage.getHeight());
		} catch (IOException e) {
			System.err.println("Failed loading images!");
		}

		// Starting frames mark option 0 as highlighted; layoutOptionIcons keeps them in step with
		// menuChoice.
		this.optionIcons[0].setFrame(1);
		this.optionIcons[1].setFrame(2);
		this.optionIcons[2].setFrame(4);
		this.optionIcons[3].setFrame(6);
		this.selector[1].setTransform(Sprite.TRANS_MIRROR);
		this.layoutOptionIcons();
		this.selector[0].setPosition(this.optionIcons[0].getX() - this.selectorOffsetX,
				this.optionIcons[0].getY() - this.selectorOffsetY);
		this.selector[1].setPosition(
				this.optionIcons[0].getX() + this.optionIcons[0].getWidth(),
				this.optionIcons[0].getY() - this.selectorOffsetY);
		this.targetY[0] = this.optionIcons[0].getY() - this.selectorOffsetY;
		this.rollers[0].setFrame(1);
		this.rollers[0].setPosition(this.canvas.getWidth() / 2 - this.rollers[0].getWidth(),
				this.optionIcons[0].getY() - 10);
		this.rollers[1].setFrame(1);
		this.rollers[1].setTransform(Sprite.TRANS_MIRROR);
		this.rollers[1].setPosition(this.canvas.getWidth() / 2, this.optionIcons[0].getY() - 10);
		this.rollerMid.setPosition((this.canvas.getWidth() - this.rollerMid.getWidth()) / 2,
				this.rollers[0].getY() + 4);

		// Icons go into both managers so each half of the opening reveal can draw them.
		for (int i = 0; i < 4; ++i) {
			this.layerLeft.append(this.optionIcons[i]);
			this.layerRight.append(this.optionIcons[i]);
		}

		this.layerLeft.append(this.selector[0]);
		this.layerRight.append(this.selector[1]);
		this.layerLeft.append(this.rollerMid);
		this.layerRight.append(this.rollerMid);
	}

	/**
	 * Blocks the calling thread until stopped is set; the intro ignores keys because handleKeys is
	 * skipped while screenState is 0.
	 */
	public void runLoop() {
		while (!this.stopped) {
			this.updateState();
			if (screenState != 0) {
				this.handleKeys();
			}

			this.paintFrame(this.graphics);

			try {
				Thread.sleep(this.frameDelay);
			} catch (InterruptedException e) {
			}
		}

	}

	/**
	 * Handles world logic that needs no drawing: background tile recycling in the intro and in
	 * play, cloud bouncing, and in play the fall, scroll and landing checks.
	 */
	private void updateState() {
		if (screenState == 0) {
			// When a tile has scrolled fully below the play area it is moved directly above the
			// other tile, so two tiles cover endless scrolling.
			if (this.backgrounds[0].getY() >= this.ground.getY() + this.backgrounds[0].getHeight()) {
				this.backgrounds[0].setPosition( (this.canvas.getWidth() - this.backgrounds[0].getWidth()) / 2,
						 this.backgrounds[1].getY() - this.backgrounds[0].getHeight() );
			}

			if (this.backgrounds[1].getY() >= this.ground.getY() + this.backgrounds[1].getHeight()) {
				this.backgrounds[1].setPosition( (this.canvas.getWidth() - this.backgrounds[1].getWidth()) / 2,
						 this.backgrounds[0].getY() - this.backgrounds[1].getHeight() );
			}

			// The intro ends once the rising logo clears the ground's top edge.
			if (this.logo.getY() + this.logo.getHeight() <= this.ground.getY()) {
				slideDone = true;
			}
		} else if (screenState == 1) {
			// In play, recycling a tile also respawns that tile's three clouds at new positions.
			if ( this.backgrounds[0].getY() >= this.ground.getY() + this.backgrounds[0].getHeight() ) {
				this.backgrounds[0].setPosition( (this.canvas.getWidth() - this.backgrounds[0].getWidth()) / 2,
						 this.backgrounds[1].getY() - this.backgrounds[0].getHeight() );
				this.spawnFirstClouds();
			}

			if ( this.backgrounds[1].getY() >= this.ground.getY() + this.backgrounds[1].getHeight() ) {
				this.backgrounds[1].setPosition( (this.canvas.getWidth() - this.backgrounds[1].getWidth()) / 2,
						 this.backgrounds[0].getY() - this.backgrounds[1].getHeight() );
				this.spawnSecondClouds();
			}

			// Clouds bounce between the tile's left edge and its right edge minus their own width.
			for (int i = 5; i > -1; --i) {
				if ( this.clouds[i][this.cloudKind[i]].getX() <= this.backgrounds[0].getX() ) {
					this.cloudDir[i] = 1;
				}

				if ( this.clouds[i][this.cloudKind[i]].getX() >= 
						this.backgrounds[0].getX() + this.backgrounds[0].getWidth()
						- this.clouds[i][this.cloudKind[i]].getWidth() ) {
					this.cloudDir[i] = -1;
				}
			}

			// Past the jump sequence or on a fall frame: the player stops scrolling when the
			// active cloud reaches groundLimit and is checked for a fall.
			if ( this.animStep >= 12 || animFrames[this.animStep] == 9 ) {
				if ( this.clouds[this.activeCloud][this.cloudKind[this.activeCloud]].getY() >= this.groundLimit ) {
					this.scrollY = 0;
				}

				// A fall counts once the player is below groundEdge's top and scrolling has
				// stopped; energy drops by 4, for example 25 to 21.
				if ( this.player.getY() > this.groundEdge.getY() && this.scrollY == 0 ) {
					this.energy -= 4;
					// Once energy is 1 or less resetLevel is skipped, so this branch repeats each
					// frame and energy keeps falling until the banner has shown for over 20
					// frames.
					if ( this.energy <= 1 && this.bannerTimer > 20 ) {
						if ( this.overPanel == null ) {
							this.loadAgainSprites();
						}

						if (this.smoke == null) {
							this.loadSmokeSprite();
						}

						this.stopMusic();
						this.playOverMusic();
						this.animStep = 0;
						this.lifeUsed = 0;
						// A game over with 0 continues left turns lives into -1, which hides the
						// again button and lets the next key leave to the menu.
						if (this.lives == 0) {
							--this.lives;
						}

						screenState = 2;
					}

					// With energy left, the player is put back on the active cloud to try again.
					if (this.energy > 1) {
						this.resetLevel();
					}
				}
			} else {
				// Reaching the ground's bottom edge, mid-jump or idle, starts scrolling everything
				// down 8 px per frame with horizontal drift off.
				if ( this.player.getY() <= this.ground.getY() + this.ground.getHeight() ) {
					this.verticalSpeed = this.scrollY = 8;
					this.scrollFactor = 0;
				}

				// Scrolling stops when the active cloud reaches its bottom row; the shield icon
				// goes home unless the effect is playing.
				if ( this.clouds[this.activeCloud][this.cloudKind[this.activeCloud]].getY() >= this.groundLimit ) {
					this.verticalSpeed = this.scrollY = 0;
					this.scrollFactor = 1;
					if ( this.effect != null && this.effect.getFrame() == 0) {
						this.shieldIcon.setPosition( this.ground.getX() + this.ground.getWidth() / 4 * 3,
								this.ground.getY() + this.ground.getHeight() );
					}
				}

				// On the last step of a normal jump the player is snapped to stand on the active
				// cloud: centred, feet at its middle.
				if ( this.animStep == 11 && animFrames[11] == 3) {
					this.player.setPosition( this.clouds[this.activeCloud][this.cloudKind[this.activeCloud]].getX() + 
							( this.clouds[this.activeCloud][this.cloudKind[this.activeCloud]].getWidth() -
									this.player.getWidth() ) / 2,
							 this.clouds[this.activeCloud][this.cloudKind[this.activeCloud]].getY() + 
							 this.clouds[this.activeCloud][this.cloudKind[this.activeCloud]].getHeight() / 2 -
							 this.player.getHeight() );
				}
			}
		}

	}

	/**
	 * Puts the player back on the active cloud after a fall and plays a short recovery run, frames
	 * 5, 6, 7 then 3; it restores steps 6-11 so no fall marker 9 is left, and the fire stack
	 * starts over at 0.
	 */
	private void resetLevel() {
		animStep = 0;
		animEnd = 3;
		animFrames[0] = 5;
		animFrames[1] = 6;
		animFrames[2] = 7;
		animFrames[3] = 3;
		animFrames[6] = 5;
		animFrames[7] = 5;
		animFrames[8] = 6;
		animFrames[9] = 7;
		animFrames[10] = 8;
		animFrames[11] = 3;
		this.player.setFrame(animFrames[animStep]);
		this.verticalSpeed = 0;
		this.player.setPosition( this.clouds[this.activeCloud][this.cloudKind[this.activeCloud]].getX() + 
				( this.clouds[this.activeCloud][this.cloudKind[this.activeCloud]].getWidth() - this.player.getWidth() ) / 2,
				 this.clouds[this.activeCloud][this.cloudKind[this.activeCloud]].getY() +
				 this.clouds[this.activeCloud][this.cloudKind[this.activeCloud]].getHeight() / 2 - this.player.getHeight() );
		this.fireCount = 0;
		this.shieldIcon.setPosition( this.ground.getX() + this.ground.getWidth() / 4 * 3,
				 this.ground.getY() + this.ground.getHeight() );
		this.keyRepeatCounter = 0;
	}

	/**
	 * Reads keys at most once every third frame. An open exit dialog takes priority, then help,
	 * then normal play. In the dialog and help branches the counter is not reset, so once it is
	 * past 2 those keys are read every frame.
	 */
	private void handleKeys() {
		++this.keyRepeatCounter;
		if (this.keyRepeatCounter > 2) {
			if (this.exitDialogOpen) {
				switch (this.canvas.getKeyStates()) {
				case -7:
					this.exitDialogOpen = false;
					break;
				case -6:
					// Leaving from the exit dialog stores progress first if it beats the best
					// score.
					if (this.progress > this.bestScore) {
						this.saveBestScore();
					}

					this.stopMusic();
					this.stopped = true;
					ScreenRunner.screenIndex = 1;
					break;
				default:
					break;
				}
			} else if (this.helpShown) {
				switch (this.canvas.getKeyStates()) {
				case -7:
					this.helpShown = false;
					break;
				case -4:
					this.nextHelpPage();
					break;
				case -3:
					this.previousHelpPage();
					break;
				default:
					break;
				}

			} else {
				switch (this.canvas.getKeyStates()) {
				case -7:
					this.advanceAfterKey();
					// Energy refills to 25 only when canResetEnergy is set.
					if ( screenState == 1    &&    this.canResetEnergy ) {
						this.energy = 25;
					}
					break;
				case -6:
					// The pause rollers open only in play, when not already open, not scrolling,
					// not in a stage end, and after the opening bars have gone.
					if (screenState == 1 && !this.rollerOpen && this.verticalSpeed == 0 && this.stage != 3
							&& wipeHeight < 0) {
						if (this.rollerMid == null) {
							this.loadRollerSprites();
						}

						this.setupRollers();
						this.rollerMoves = 0;
						this.rollerOpen = true;
					}

					this.advanceAfterKey();
					break;
				case -5:
					this.handleFireKey();
					this.advanceAfterKey();
					break;
				default:
					break;
				case -4:
					this.advanceAfterKey();
					break;
				case -3:
					this.advanceAfterKey();
					break;
				case -2:
					this.handleDownKey();
					this.advanceAfterKey();
					break;
				case -1:
					this.handleUpKey();
					this.advanceAfterKey();
				}

				this.keyRepeatCounter = 0;
			}
		}
	}

	/**
	 * Help pages wrap from 0 back to 4.
	 */
	private void previousHelpPage() {
		--this.helpPage;
		if (this.helpPage < 0) {
			this.helpPage = 4;
		}

	}

	/**
	 * Help pages wrap from 4 back to 0.
	 */
	private void nextHelpPage() {
		++this.helpPage;
		if (this.helpPage > 4) {
			this.helpPage = 0;
		}

	}

	/**
	 * Picks the horizontal step toward the next slot, 5 wrapping to 0, by comparing the player's
	 * centre with that cloud. For a cloud at x 100 and 80 wide: centre past 170 gives -3, before
	 * 110 gives +3, and 110-160 gives 0. Between 160 and 170 no branch matches and horizontalDir
	 * keeps its value.
	 */
	private void chooseJumpDirection() {
		this.nextCloud = (short) ( this.activeCloud + 1 );
		if (this.activeCloud >= 5) {
			this.nextCloud = 0;
		}

		if ( this.player.getX() + this.player.getWidth() / 2 > 
		this.clouds[this.nextCloud][this.cloudKind[this.nextCloud]].getX() + 
		this.clouds[this.nextCloud][this.cloudKind[this.nextCloud]].getWidth() / 8 * 7 ) {
			this.horizontalDir = -3;
		} else if ( this.player.getX() + this.player.getWidth() / 2 < 
		this.clouds[this.nextCloud][this.cloudKind[this.nextCloud]].getX() + 
		this.clouds[this.nextCloud][this.cloudKind[this.nextCloud]].getWidth() / 8 ) {
			this.horizontalDir = 3;
		} else if ( ( this.player.getX() + this.player.getWidth() / 2 >= 
		this.clouds[this.nextCloud][this.cloudKind[this.nextCloud]].getX() +
		this.clouds[this.nextCloud][this.cloudKind[this.nextCloud]].getWidth() / 8 ) && 
				( this.player.getX() + this.player.getWidth() / 2 <= 
				this.clouds[this.nextCloud][this.cloudKind[this.nextCloud]].getX() + 
				this.clouds[this.nextCloud][this.cloudKind[this.nextCloud]].getWidth() / 8 * 6 ) ) {
			this.horizontalDir = 0;
		}

	}

	/**
	 * Fire has three roles by state: jump in play, pick an option in the open pause menu, or act
	 * on the game-over panel.
	 */
	private void handleFireKey() {
		if (screenState == 1 && !this.rollerOpen && wipeHeight < 0) {
			// A jump needs no scrolling, an idle pose, no effect running, no stage end and a few
			// played frames; progress <= 998 keeps the counter within three digits.
			if ( this.scrollY == 0 && this.progress <= 998 && this.animStep < 3 && !this.effectActive
					&& this.stage != 3 && this.playFrames > 3 ) {
				this.animEnd = 11;
				this.stepDelay = 0;
				this.animStep = 3;
				this.chooseJumpDirection();
				this.keyRepeatCounter = 0;
			}
		} else if (screenState == 1 && this.rollerOpen
				&& this.rollers[0].getX() <= this.selector[0].getX() + 2) {
			if (this.menuChoice == 0) {
				this.rollerOpen = false;
				this.playFrames = 0;
				this.keyRepeatCounter = 0;
			} else if (this.menuChoice == 1) {
				// The volume screen runs on this thread inside runLoop; stopped is cleared
				// afterwards so the loop keeps going.
				this.stopped = true;
				new VolumeControl(this.canvas, this.graphics, midi).run();
				this.stopped = false;
				screenState = 1;
			} else if (this.menuChoice == 2) {
				this.helpShown = true;
			} else if (this.menuChoice == 3) {
				this.exitDialogOpen = true;
			}
		} else if (screenState == 2 && this.lives >= 1 && this.resultOpened) {
			// Spending a life needs the again cursor, no pending restart, and animStep above 0;
			// the restart then happens in paintFrame once lifeUsed passes 20.
			if (this.menuCursor == 0 && this.lifeUsed == 0 && this.animStep > 0) {
				--this.lives;
				this.lifeUsed = 1;
				this.keyRepeatCounter = 0;
			} else if (this.menuCursor == 1) {
				this.stopMusic();
				this.stopped = true;
				ScreenRunner.screenIndex = 1;
				if (this.progress > this.bestScore) {
					this.saveBestScore();
				}
			}
		}

	}

	/**
	 * Loads the help panel, its five pages and two arrow pointers; the left pointer is mirrored.
	 */
	private void loadInfoSprites() {
		this.pointerSprites = new Sprite[2];

		try {
			helpPanel = new Sprite(Image.createImage("/GameHelp.png"));
			info1 = new Sprite(Image.createImage("/game_info_1.png"));
			info2 = new Sprite(Image.createImage("/game_info_2.png"));
			info3 = new Sprite(Image.createImage("/game_info_3.png"));
			info4 = new Sprite(Image.createImage("/game_info_4.png"));
			info5 = new Sprite(Image.createImage("/game_info_5.png"));
			Image uiPointerImage = Image.createImage("/point.png");

			for (int i = 0; i < 2; ++i) {
				this.pointerSprites[i] = new Sprite(uiPointerImage);
			}

			System.gc();
		} catch (IOException e) {
			System.err.println("Failed loading images!");
		}

		this.pointerSprites[0].setTransform(Sprite.TRANS_MIRROR);
	}

	/**
	 * Centres the help panel on a fixed 240x320 area and draws the current page; every page is
	 * placed using info1's size.
	 */
	private void paintHelp() {
		if (helpPanel.getHeight() > 160) {
			this.infoOffset = 25;
		} else if (helpPanel.getHeight() <= 160) {
			this.infoOffset = 0;
		}

		helpPanel.setPosition((240 - helpPanel.getWidth()) / 2, (320 - helpPanel.getHeight()) / 2);
		helpPanel.paint(this.graphics);
		if (this.helpPage == 0) {
			info1.setPosition(helpPanel.getX() + (helpPanel.getWidth() - info1.getWidth()) / 2,
					helpPanel.getY() + (helpPanel.getHeight() - info1.getHeight()) / 2 + this.infoOffset);
			info1.paint(this.graphics);
		} else if (this.helpPage == 1) {
			info2.setPosition(helpPanel.getX() + (helpPanel.getWidth() - info1.getWidth()) / 2,
					helpPanel.getY() + (helpPanel.getHeight() - info1.getHeight()) / 2 + this.infoOffset);
			info2.paint(this.graphics);
		} else if (this.helpPage == 2) {
			info3.setPosition(helpPanel.getX() + (helpPanel.getWidth() - info1.getWidth()) / 2,
					helpPanel.getY() + (helpPanel.getHeight() - info1.getHeight()) / 2 + this.infoOffset);
			info3.paint(this.graphics);
		} else if (this.helpPage == 3) {
			info4.setPosition(helpPanel.getX() + (helpPanel.getWidth() - info1.getWidth()) / 2,
					helpPanel.getY() + (helpPanel.getHeight() - info1.getHeight()) / 2 + this.infoOffset);
			info4.paint(this.graphics);
		} else if (this.helpPage == 4) {
			info5.setPosition(helpPanel.getX() + (helpPanel.getWidth() - info1.getWidth()) / 2,
					helpPanel.getY() + (helpPanel.getHeight() - info1.getHeight()) / 2 + this.infoOffset);
			info5.paint(this.graphics);
		}

		// Arrows are placed relative to info1's last position: the left one is hidden on the first
		// page, the right one on the last.
		if (this.helpPage != 0) {
			this.pointerSprites[0].setPosition(info1.getX() + 40, info1.getY() + 110);
			this.pointerSprites[0].paint(this.graphics);
		}

		if (this.helpPage != 4) {
			this.pointerSprites[1].setPosition(info1.getX() + 85, info1.getY() + 110);
			this.pointerSprites[1].paint(this.graphics);
		}

	}

	/**
	 * In the pause menu, moves the choice up with wrap from 0 to 3 and sets the selector's target
	 * row; with icon 0 at y 120, offset 8 and choice 2 the target is 144. On the game-over panel
	 * it toggles the cursor between 0 and 1.
	 */
	private void handleUpKey() {
		if (this.rollerOpen) {
			--this.menuChoice;
			if (this.menuChoice < 0) {
				this.menuChoice = 3;
			}

			this.targetY[0] = this.optionIcons[0].getY() - this.selectorOffsetY + this.menuChoice * this.itemSpacing;
		}

		if (screenState == 2 && this.lives >= 1) {
			--this.menuCursor;
			if (this.menuCursor < 0) {
				this.menuCursor = 1;
			}
		}

	}

	/**
	 * Same as handleUpKey in the other direction, wrapping from 3 to 0 and from 1 to 0.
	 */
	private void handleDownKey() {
		if (this.rollerOpen) {
			++this.menuChoice;
			if (this.menuChoice > 3) {
				this.menuChoice = 0;
			}

			this.targetY[0] = this.optionIcons[0].getY() - this.selectorOffsetY + this.menuChoice * this.itemSpacing;
		}

		if (screenState == 2 && this.lives >= 1) {
			++this.menuCursor;
			if (this.menuCursor > 1) {
				this.menuCursor = 0;
			}
		}

	}

	/**
	 * Common reaction to any key. In the intro or next-stage panel it ends the slide once more
	 * than two frames have passed. On the game-over panel it opens the again button. After the
	 * clear, or on game over with no continues, it leaves to the menu and saves a higher score.
	 */
	private void advanceAfterKey() {
		if (screenState == 0 && this.animStep > 2) {
			slideDone = true;
		} else if (screenState == 4) {
			if (this.animStep > 2) {
				slideDone = true;
			}
		} else if ( ( this.animStep <= 0 || screenState != 2 || this.lives >= 0 ) && screenState != 3 ) {
			if (screenState == 2 && this.lives >= 1 && !this.resultOpened) {
				this.resultOpened = true;
			}
		} else {
			this.stopMusic();
			this.stopped = true;
			ScreenRunner.screenIndex = 1;
			if (this.progress > this.bestScore) {
				this.saveBestScore();
			}
		}

	}

	/**
	 * Starts the first level: restacks the tiles, sets groundLimit to the lowest cloud row, spawns
	 * all six clouds, and stands the player on slot 0.
	 */
	private void initPlayingLevel() {
		this.backgrounds[0].setPosition((this.canvas.getWidth() - this.backgrounds[0].getWidth()) / 2,
				(this.canvas.getHeight() - this.backgrounds[0].getHeight()) / 2);
		this.backgrounds[1].setPosition((this.canvas.getWidth() - this.backgrounds[1].getWidth()) / 2,
				(this.canvas.getHeight() - this.backgrounds[1].getHeight()) / 2 - this.backgrounds[1].getHeight());
		this.groundLimit = (short) ( this.backgrounds[0].getY() + this.ground.getHeight() +
				( this.backgrounds[0].getHeight() - this.ground.getHeight() - 
						this.groundEdge.getHeight() ) / 5 * 4 );
		this.spawnFirstClouds();
		this.spawnSecondClouds();
		this.player.setPosition(this.clouds[this.activeCloud][this.cloudKind[this.activeCloud]].getX() +
				( this.clouds[this.activeCloud][this.cloudKind[this.activeCloud]].getWidth() - 
						this.player.getWidth() ) / 2,
				this.clouds[this.activeCloud][this.cloudKind[this.activeCloud]].getY() + 
				this.clouds[this.activeCloud][this.cloudKind[this.activeCloud]].getHeight() / 2 -
				this.player.getHeight() );
	}

	/**
	 * Resets the pause menu to its closed state for each opening: selectors jump straight to the
	 * current row and both rollers sit together at the centre.
	 */
	private void setupRollers() {
		this.selector[0].setPosition(this.optionIcons[0].getX() - this.selectorOffsetX,
				this.optionIcons[0].getY() - this.selectorOffsetY + this.menuChoice * this.itemSpacing);
		this.selector[1].setPosition(
				this.optionIcons[0].getX() + this.optionIcons[0].getWidth(),
				this.optionIcons[0].getY() - this.selectorOffsetY + this.menuChoice * this.itemSpacing);
		this.targetY[0] = this.optionIcons[0].getY() - this.selectorOffsetY + this.menuChoice * this.itemSpacing;
		this.rollers[0].setFrame(1);
		this.rollers[0].setPosition(this.canvas.getWidth() / 2 - this.rollers[0].getWidth(),
				this.optionIcons[0].getY() - 10);
		this.rollers[1].setFrame(1);
		this.rollers[1].setTransform(Sprite.TRANS_MIRROR);
		this.rollers[1].setPosition(this.canvas.getWidth() / 2, this.optionIcons[0].getY() - 10);
	}

	/**
	 * Draws one frame for the current screenState and also advances most timed play logic, so
	 * drawing and game rules are tied together here. It ends with overlays and one flushGraphics.
	 */
	private void paintFrame( Graphics graphics) {
		// After a pause, waits over 20 frames and then restarts whichever track the flags say was
		// playing.
		if (GameScreen.wasPaused) {
			if (inGame) {
				++this.musicRestartTimer;
				if (this.musicRestartTimer > 20) {
					this.playGameMusic();
					GameScreen.wasPaused = false;
					this.musicRestartTimer = 0;
				}
			} else if (gameOver) {
				++this.musicRestartTimer;
				if (this.musicRestartTimer > 20) {
					this.playOverMusic();
					GameScreen.wasPaused = false;
					this.musicRestartTimer = 0;
				}
			} else if (levelWon) {
				++this.musicRestartTimer;
				if (this.musicRestartTimer > 20) {
					this.playWinMusic();
					GameScreen.wasPaused = false;
					this.musicRestartTimer = 0;
				}
			} else if (nextStage) {
				++this.musicRestartTimer;
				if (this.musicRestartTimer > 20) {
					this.playNextMusic();
					GameScreen.wasPaused = false;
					this.musicRestartTimer = 0;
				}
			}
		}

		graphics.setColor( 0, 0, 0);
		graphics.fillRect( 0, 0, this.canvas.getWidth(), this.canvas.getHeight() );
		if (screenState == 0) {
			// Intro: tiles scroll down 1 px and the logo rises 1 px per frame; animStep only
			// counts frames here for advanceAfterKey.
			this.backgrounds[0].move( 0, 1 );
			this.backgrounds[0].paint( graphics );
			this.backgrounds[1].move( 0, 1 );
			this.backgrounds[1].paint( graphics );
			this.logo.move( 0, -1 );
			this.logo.paint( graphics );
			if (slideDone) {
				this.fadeOut();
			}

			++this.animStep;
			graphics.setColor( 0, 0, 0 );
			// Black bands above the ground and below the play area hide anything that scrolls
			// outside it.
			graphics.fillRect( 0, 0, this.canvas.getWidth(), this.ground.getY() );
			graphics.setColor( 0, 0, 0 );
			graphics.fillRect( 0, this.ground.getY() + this.backgrounds[0].getHeight(), this.canvas.getWidth(),
					this.canvas.getHeight() - this.ground.getY() + this.backgrounds[0].getHeight() );
		} else if (screenState == 1) {
			// playFrames stands still while music is held, for example while the musicPending
			// screen is showing.
			if (GameScreen.playMusic) {
				++this.playFrames;
			}

			this.backgrounds[0].move( 0, this.scrollY );
			this.backgrounds[0].paint( graphics );
			this.backgrounds[1].move( 0, this.scrollY );
			this.backgrounds[1].paint( graphics );
			this.paintNpcIcons();

			// Clouds drift sideways by direction times speed, except while scrolling, and move
			// down by scrollY.
			for (int i = 5; i > -1; --i) {
				this.clouds[i][this.cloudKind[i]].move( this.cloudDir[i] * this.cloudSpeed[i] * this.scrollFactor,
						this.scrollY );
				this.clouds[i][this.cloudKind[i]].paint( graphics );
			}

			// One animation step per elapsed interval: cloud frames advance and the player takes
			// the frame for this step.
			if (this.hasIntervalElapsed( this.stepDelay )) {
				for (int i = 5; i > -1; --i) {
					this.clouds[i][this.cloudKind[i]].nextFrame();
				}

				this.player.setFrame(animFrames[this.animStep]);

				// Arc positioning for steps 3 to stepLimit + 2, relative to the cloud jumped from.
				// Step 6 is i = 3: 40 px up and 9 px right when horizontalDir is +3.
				for (int i = 0; i < this.stepLimit; ++i) {
					if ( this.animStep == i + 3 && animFrames[this.animStep] != 9 ) {
						this.player.setPosition( 
								this.clouds[this.activeCloud][this.cloudKind[this.activeCloud]].getX() + 
								( this.clouds[this.activeCloud][this.cloudKind[this.activeCloud]].getWidth() - 
								this.player.getWidth() ) / 2 + i * this.horizontalDir,
								 this.clouds[this.activeCloud][this.cloudKind[this.activeCloud]].getY() + 
								 this.clouds[this.activeCloud][this.cloudKind[this.activeCloud]].getHeight() / 2 -
								 this.player.getHeight() + this.jumpHeights[i] );
					}
				}

				// A falling player, verticalSpeed 15, freezes animStep so the fall check in
				// updateState can act.
				if (this.verticalSpeed != 15) {
					++this.animStep;
				}

				// End of any sequence returns to the idle loop with idle timing and frames 0-2
				// restored.
				if (this.animStep > this.animEnd) {
					animFrames[0] = 0;
					animFrames[1] = 1;
					animFrames[2] = 2;
					this.animStep = 0;
					this.animEnd = 2;
					this.stepDelay = 100;
					this.horizontalDir = 0;
				}

				// A fall marked on step 7 makes the last step a fall too and starts the drop.
				if ( this.animStep == 7 && animFrames[this.animStep] == 9 ) {
					animFrames[11] = 9;
					this.verticalSpeed = 15;
				}

				// At step 8 the active cloud moves to the next slot, 5 wrapping to 0, remembering
				// the previous one in case of a miss.
				if (this.animStep == 8) {
					this.previousCloud = this.activeCloud;
					if (this.activeCloud >= 5) {
						this.activeCloud = -1;
					}

					++this.activeCloud;
				}

				// Landing test: the player's x must be within 30 px of centred on the new cloud.
				// If the centred x is 120, any x from 90 to 150 lands; otherwise the active cloud
				// reverts and step 11 is marked as a fall.
				if ( this.animStep == 8 && animFrames[this.animStep] != 9 ) {
					if ( ( this.player.getX() >= this.clouds[this.activeCloud][this.cloudKind[this.activeCloud]].getX() +
							( this.clouds[this.activeCloud][this.cloudKind[this.activeCloud]].getWidth() - 
							this.player.getWidth() ) / 2 - 30 ) && 
									( this.player.getX() <= 
									this.clouds[this.activeCloud][this.cloudKind[this.activeCloud]].getX() + 
									( this.clouds[this.activeCloud][this.cloudKind[this.activeCloud]].getWidth() - 
											this.player.getWidth() ) / 2 + 30 ) ) {
						if ( animFrames[11] != 9) {
							this.horizontalDir = 0;
							this.stepLimit = 5;
						}
					} else {
						this.stepLimit = 7;
						this.activeCloud = this.previousCloud;
						animFrames[11] = 9;
					}
				}

				// After a straight landing, steps 8 and 9 use the last two arc heights over the
				// old cloud's row at the new cloud's x, then from step 10 the player stands on the
				// new cloud.
				if ( this.animStep >= 8 && animFrames[this.animStep] != 9 && this.horizontalDir == 0 ) {
					for (int i = 5; i < 7; ++i) {
						if ( this.animStep == i + 3 ) {
							this.player.setPosition( 
									this.clouds[this.activeCloud][this.cloudKind[this.activeCloud]].getX() + 
									( this.clouds[this.activeCloud][this.cloudKind[this.activeCloud]].getWidth() -
									this.player.getWidth() ) / 2,
									 this.clouds[this.previousCloud][this.cloudKind[this.previousCloud]].getY() + 
									 this.clouds[this.previousCloud][this.cloudKind[this.previousCloud]].getHeight() / 2 - 
									 this.player.getHeight() + this.jumpHeights[i] );
						}
					}

					if ( this.animStep > 9 && this.stepLimit != 7 ) {
						this.player.setPosition( 
								this.clouds[this.activeCloud][this.cloudKind[this.activeCloud]].getX() + 
								( this.clouds[this.activeCloud][this.cloudKind[this.activeCloud]].getWidth() - 
								this.player.getWidth() ) / 2,
								 this.clouds[this.activeCloud][this.cloudKind[this.activeCloud]].getY() + 
								 this.clouds[this.activeCloud][this.cloudKind[this.activeCloud]].getHeight() / 2 - 
								 this.player.getHeight() );
					}
				}

				// A fall set by the fire at step 10 returns to the previous cloud at step 11.
				if ( this.animStep == 11 && animFrames[10] == 9 ) {
					this.activeCloud = this.previousCloud;
					this.shieldIcon.setFrame(0);
				}

				if ( this.animStep == 11 && animFrames[10] != 9 ) {
					if ( animFrames[11] == 9 ) {
						this.verticalSpeed = 15;
						this.shieldIcon.setFrame(0);
					} else if ( animFrames[11] != 9 && this.animStep == 11 ) {
						// A completed landing. Every tenth landing, except 300, 600 and 900,
						// clears the heart and sets shield frame 1, which starts the energy
						// effect.
						++this.progress;
						if ( this.progress != 300 && this.progress != 600 && this.progress != 900 &&
								this.progress % 10 == 0 ) {
							this.heartCloud = 0;
							this.shieldIcon.setFrame(1);
						}

						// NPC milestones raise stage to 1, 2 and then 3 in each of the three
						// stages and start the effect.
						if ( this.progress == 102 || this.progress == 402 || this.progress == 702 ) {
							this.npc1Cloud = 0;
							this.stage = 1;
							this.effectPending = true;
						}

						if ( this.progress == 192 || this.progress == 492 || this.progress == 792 ) {
							this.npc2Cloud = 0;
							this.stage = 2;
							this.effectPending = true;
						}

						if ( this.progress == 300 || this.progress == 600 || this.progress == 900 ) {
							this.npc3Cloud = 0;
							this.stage = 3;
							this.effectPending = true;
						}
					}
				}

				// Shield frame 1 and a pending NPC effect each advance the effect animation, so
				// both together advance it twice per step.
				if ( this.shieldIcon.getFrame() == 1 ) {
					this.effectActive = true;
					this.effect.nextFrame();
				}

				if (this.effectPending) {
					this.effect.nextFrame();
				}

				this.heart.nextFrame();
			}

			// At progress ending in 7 the heart goes three slots ahead of an even active cloud: 0
			// gives 3, 4 gives 1, 2 gives 5.
			if (this.progress % 10 == 7) {
				if (this.activeCloud == 0) {
					this.heartCloud = 3;
				} else if (this.activeCloud == 4) {
					this.heartCloud = 1;
				} else if (this.activeCloud == 2) {
					this.heartCloud = 5;
				}
			}

			// A few landings before each milestone the NPC is placed on slot 5, so it stays hidden
			// while its slot is 0.
			if (this.progress == 97 || this.progress == 397 || this.progress == 697) {
				this.npc1Cloud = 5;
			}

			if (this.progress == 187 || this.progress == 487 || this.progress == 787) {
				this.npc2Cloud = 5;
			}

			if (this.progress == 295 || this.progress == 595 || this.progress == 895) {
				this.npc3Cloud = 5;
			}

			if ( this.heartCloud != 0 && this.progress != 300 && this.progress != 600 && this.progress != 900 ) {
				this.heart.setPosition( 
						this.clouds[this.heartCloud][this.cloudKind[this.heartCloud]].getX() +
						( this.clouds[this.heartCloud][this.cloudKind[this.heartCloud]].getWidth() - 
						this.heart.getWidth() ) / 2,
						 this.clouds[this.heartCloud][this.cloudKind[this.heartCloud]].getY() - 
						 this.heart.getHeight() );
				this.heart.paint( graphics );
			}

			// As grouped, the 400-401 and 700-701 ranges draw npc1 without the npc1Cloud and stage
			// checks; the same grouping holds for npc2 and npc3.
			if ( ( this.npc1Cloud != 0 && this.stage == 0 && this.progress >= 100 && this.progress < 102 ) ||
					this.progress >= 400 && this.progress < 402 || this.progress >= 700 && this.progress < 702 ) {
				this.npc1.setPosition( 
						this.clouds[this.npc1Cloud][this.cloudKind[this.npc1Cloud]].getX() + 
						( this.clouds[this.npc1Cloud][this.cloudKind[this.npc1Cloud]].getWidth() -
						this.npc1.getWidth() ) / 2,
						 this.clouds[this.npc1Cloud][this.cloudKind[this.npc1Cloud]].getY() + 
						 this.clouds[this.npc1Cloud][this.cloudKind[this.npc1Cloud]].getHeight() / 2 -
						 this.npc1.getHeight() );
				this.npc1.paint( graphics );
			}

			if ( ( this.npc2Cloud != 0 && this.stage == 1 && this.progress >= 190 && this.progress < 192 ) || 
					this.progress >= 490 && this.progress < 492 || this.progress >= 790 && this.progress < 792 ) {
				this.npc2.setPosition( 
						this.clouds[this.npc2Cloud][this.cloudKind[this.npc2Cloud]].getX() + 
						( this.clouds[this.npc2Cloud][this.cloudKind[this.npc2Cloud]].getWidth() - 
						this.npc2.getWidth() ) / 2,
						 this.clouds[this.npc2Cloud][this.cloudKind[this.npc2Cloud]].getY() + 
						 this.clouds[this.npc2Cloud][this.cloudKind[this.npc2Cloud]].getHeight() / 2 -
						 this.npc2.getHeight() );
				this.npc2.paint( graphics );
			}

			if ( ( this.npc3Cloud != 0 && this.stage == 2 && this.progress >= 298 && this.progress < 300 ) || 
					this.progress >= 598 && this.progress < 600 || this.progress >= 898 && this.progress < 900 ) {
				this.npc3.setPosition( 
						this.clouds[this.npc3Cloud][this.cloudKind[this.npc3Cloud]].getX() + 
						( this.clouds[this.npc3Cloud][this.cloudKind[this.npc3Cloud]].getWidth() - 
						this.npc3.getWidth() ) / 2,
						 this.clouds[this.npc3Cloud][this.cloudKind[this.npc3Cloud]].getY() + 
						 this.clouds[this.npc3Cloud][this.cloudKind[this.npc3Cloud]].getHeight() / 2 -
						 this.npc3.getHeight() );
				this.npc3.paint( graphics );
			}

			// While idle or falling the player drifts with its cloud and moves down by
			// verticalSpeed.
			if ( this.animStep < 3 || animFrames[this.animStep] == 9 ) {
				this.player.move( this.cloudDir[this.activeCloud] * this.cloudSpeed[this.activeCloud] * this.scrollFactor, 
						this.verticalSpeed );
			}

			this.player.paint( graphics );
			// The shield icon slides down 2 px per frame during a fall or the effect until it
			// reaches half the tile height.
			if ( ( this.verticalSpeed == 15 || this.shieldIcon.getFrame() == 1 ) &&
					this.shieldIcon.getY() < this.backgrounds[0].getHeight() / 2 ) {
				this.shieldIcon.move( 0, 2 );
				this.shieldIcon.paint( graphics );
			}

			// The effect is drawn at the player's feet and refills 1 energy per frame for at most
			// 4 frames, never above 25.
			if ( this.shieldIcon.getFrame() == 1 ) {
				this.effect.setPosition( this.player.getX(), 
						this.player.getY() + this.player.getHeight() - this.effect.getHeight() );
				this.effect.paint( graphics );
				if (this.energy < 25 && this.effectTimer < 4) {
					++this.energy;
					++this.effectTimer;
				}
			}

			if (this.effectPending) {
				this.effect.setPosition( this.player.getX(), 
						this.player.getY() + this.player.getHeight() - this.effect.getHeight() );
				this.effect.paint( graphics );
			}

			// Frame 6 is the effect's last of seven frames; reaching it ends the effect and sends
			// the shield icon home.
			if ( this.effect.getFrame() == 6 ) {
				this.effect.setFrame( 0 );
				this.shieldIcon.setFrame( 0 );
				this.effectActive = false;
				this.wordCounter = 0;
				this.effectTimer = 0;
				this.shieldIcon.setPosition( this.ground.getX() + this.ground.getWidth() / 4 * 3,
						 this.ground.getY() + this.ground.getHeight() );
				this.effectPending = false;
			}

			// Low energy slides banner frame 1 down to the middle, where placeBanner pins it and
			// counts bannerTimer for the game-over check.
			if ( this.energy <= 1 ) {
				this.wordBanner.setFrame( 1 );
				this.wordBanner.move( 0, 2 );
				this.placeBanner( this.wordBanner, true );
				this.wordBanner.paint( graphics );
			}

			// At progress 900 banner frame 0 is shown instead, and after 20 pinned frames the game
			// switches to the cleared screen.
			if ( this.progress == 900 ) {
				this.wordBanner.setFrame( 0 );
				this.wordBanner.move( 0, 2 );
				this.placeBanner( this.wordBanner, true );
				this.wordBanner.paint( graphics );
				if ( this.bannerTimer > 20 ) {
					if (this.clearPanel == null) {
						this.loadClearSprites();
					}

					if (this.smoke == null) {
						this.loadSmokeSprite();
					}

					this.stopMusic();
					this.playWinMusic();
					screenState = 3;
				}
			}

			// Draws fireCount + 1 fire sprites upward from groundEdge's top, each a quarter of a
			// sprite height apart.
			for (int fireIndex = this.fireCount; fireIndex > -1; --fireIndex) {
				fire.setPosition( groundEdge.getX(),
						groundEdge.getY() - fireIndex * fire.getHeight() / 4 );
				fire.paint( graphics );
			}

			if ( this.playFrames % 3 == 0 ) {
				fire.nextFrame();
			}

			if ( !this.rollerOpen && wipeHeight < 0 ) {
				// The fire grows one level every 50 frames while resting and sinks one level every
				// 5 frames while scrolling.
				if ( this.verticalSpeed == 0 && this.playFrames % 50 == 0 && this.stage != 3 ) {
					++this.fireCount;
				}

				if ( this.verticalSpeed == 8 && this.fireCount > 0 && this.playFrames % 5 == 0 ) {
					--this.fireCount;
				}

				// The fire has reached the player: the jump ends in a fall
				if ( this.animStep < 3 &&
						groundEdge.getY() - this.fireCount * (fire.getHeight() / 3) < 
						player.getY() + player.getHeight() / 2  &&
								( this.fireCount == 4 || this.fireCount == 9 ) ) {
					// Marking steps 6-10 as falls makes the jump become a fall at step 7, and
					// steps that hold 9 skip the arc positioning.
					this.animEnd = 11;
					this.stepDelay = 0;
					animFrames[6] = 9;
					animFrames[7] = 9;
					animFrames[8] = 9;
					animFrames[9] = 9;
					animFrames[10] = 9;
				}
			}

			// With the menu open, the icons, selector glide and roller reveal are drawn each
			// frame, and the selectors animate every 100 ms.
			if ( this.rollerOpen ) {
				this.layoutOptionIcons();
				this.animateSelector();
				this.paintRollers();
				if ( this.hasIntervalElapsed( 100 ) ) {
					this.selector[0].nextFrame();
					this.selector[1].nextFrame();
				}
			}

			this.ground.paint( graphics );
			this.groundEdge.paint( graphics );
			if (this.energy >= 1) {
				// Draws energy - 4 icons from 57 px into the ground: 25 gives 21 icons and 5 gives
				// 1.
				for (int i = 0; i < this.energy - 4; ++i) {
					this.energyIcon.setPosition( this.ground.getX() + 57 + i * this.energyIcon.getWidth(),
							this.ground.getY() + 2 );
					this.energyIcon.paint( graphics );
				}
			}

			// Bullet frame 0 sits left of the three progress digits and frame 1 at the far right;
			// the best score digits are drawn near the tile's centre.
			this.bulletIcon.setFrame( 0 );
			this.bulletIcon.setPosition( this.groundEdge.getX() + this.groundEdge.getWidth() - 
					this.bulletIcon.getWidth() * 2 - this.progressDigits.getWidth() * 3,
					this.groundEdge.getY() + this.groundEdge.getHeight() - this.bulletIcon.getHeight() );
			this.bulletIcon.paint( graphics );
			this.setProgressDigits( this.progress );

			for (int i = 0; i < 3; ++i) {
				this.progressDigits.setFrame( this.progressDigitFrames[i] );
				this.progressDigits.setPosition( this.groundEdge.getX() + this.groundEdge.getWidth() - 
						this.bulletIcon.getWidth() - this.progressDigits.getWidth() * 3 +
						i * this.progressDigits.getWidth() + 2,
						this.groundEdge.getY() + this.groundEdge.getHeight() - this.progressDigits.getHeight() );
				this.progressDigits.paint( graphics );
				this.bestDigitIcon.setFrame( this.bestDigitFrames[i] );
				this.bestDigitIcon.setPosition(
						this.backgrounds[0].getX() + this.backgrounds[0].getWidth() / 2 - 5 + 
						i * this.bestDigitIcon.getWidth(),
						this.groundEdge.getY() + this.groundEdge.getHeight() - 
						this.bestDigitIcon.getHeight() - 2 );
				this.bestDigitIcon.paint( graphics );
			}

			this.bulletIcon.setFrame( 1 );
			this.bulletIcon.setPosition( this.groundEdge.getX() + this.groundEdge.getWidth() - 
					this.bulletIcon.getWidth(),
					this.groundEdge.getY() + this.groundEdge.getHeight() - this.bulletIcon.getHeight() );
			this.bulletIcon.paint( graphics );
			// Stage end at progress 300 or 600: nextWord slides down 5 px per frame while not
			// scrolling, pins at mid-screen, and after 20 more frames the next-stage screen starts
			// with the bars closed again.
			if ( ( this.stage > 1 && this.progress == 300 || this.progress == 600 ) && this.stage == 3) {
				if ( this.wordTimer == 0 && this.scrollY == 0 ) {
					this.nextWord.move( 0, 5 );
				}

				this.nextWord.paint( graphics );
				if ( this.nextWord.getY() >= this.ground.getY() + this.backgrounds[0].getHeight() / 2 -
						this.nextWord.getHeight() / 2 ) {
					++this.wordTimer;
					this.nextWord.setPosition( (this.canvas.getWidth() - this.nextWord.getWidth()) / 2, 
							this.ground.getY() + this.backgrounds[0].getHeight() / 2 -
							this.nextWord.getHeight() / 2 - 5 );
				}

				if ( this.wordTimer != 0) {
					++this.wordTimer;
				}

				if ( this.wordTimer > 20 ) {
					if (this.nextPanel == null) {
						this.loadNextSprite();
					}

					this.stopMusic();
					this.playNextMusic();
					screenState = 4;
					this.animStep = 0;
					slideY = 0;
					wipeHeight = this.canvas.getHeight();
				}
			}

			// Opens the black bars a little each frame until wipeHeight passes below 0, which
			// unlocks the menu and jumping.
			this.fadeIn();
			graphics.setColor( 0, 0, 0);
			graphics.fillRect( 0, 0, this.canvas.getWidth(), this.ground.getY() );
			graphics.setColor( 0, 0, 0 );
			graphics.fillRect( 0, this.ground.getY() + this.backgrounds[0].getHeight(), this.canvas.getWidth(),
					this.canvas.getHeight() - this.ground.getY() + this.backgrounds[0].getHeight() );
		} else if (screenState == 2) {
			// Game over: the face shows on animStep 0 and 2 while animStep cycles 0-5 every 100
			// ms.
			this.overPanel.paint( graphics );
			if ( this.animStep == 0 || this.animStep == 2 ) {
				this.faceIcon.paint( graphics );
			}

			this.smoke.setPosition( this.overPanel.getX() + 5, this.overPanel.getY() + 53 );
			this.smoke.paint( graphics );
			if ( this.hasIntervalElapsed( 100 ) ) {
				this.smoke.nextFrame();
				++this.animStep;
				if (this.animStep > 5) {
					this.animStep = 0;
				}
			}

			if (this.resultOpened) {
				if (this.lives >= 0) {
					this.againButton.paint( graphics );
					this.paintAgainSelect();
					// The remaining continues use a progress digit frame, so lives must stay 0-9.
					this.progressDigits.setFrame( this.lives );
					this.progressDigits.setPosition(
							this.againButton.getX() + this.againButton.getWidth() - 
							this.progressDigits.getWidth() - 5,
							this.againButton.getY() + this.againButton.getHeight() - 
							this.progressDigits.getHeight() - 5 );
					this.progressDigits.paint( graphics );
				}

				if (this.lifeUsed > 0) {
					++this.lifeUsed;
				}

				// More than 20 frames after a continue, play restarts on the same cloud with full
				// energy, no fire, idle animation and play music; progress is kept.
				if (this.lifeUsed > 20) {
					this.fireCount = 0;
					this.energy = 25;
					animFrames[0] = 0;
					animFrames[1] = 1;
					animFrames[2] = 2;
					animFrames[3] = 3;
					animFrames[6] = 5;
					animFrames[7] = 5;
					animFrames[8] = 6;
					animFrames[9] = 7;
					animFrames[10] = 8;
					animFrames[11] = 3;
					this.animStep = 0;
					this.animEnd = 2;
					this.stepDelay = 100;
					this.horizontalDir = 0;
					this.scrollY = 0;
					this.verticalSpeed = 0;
					this.playFrames = 0;
					this.bannerTimer = 0;
					this.bannerShown = false;
					this.resultOpened = false;
					this.wordBanner.setPosition( ( this.canvas.getWidth() - this.wordBanner.getWidth() ) / 2,
							this.ground.getY() );
					this.player.setPosition( 
							this.clouds[this.activeCloud][this.cloudKind[this.activeCloud]].getX() +
							( this.clouds[this.activeCloud][this.cloudKind[this.activeCloud]].getWidth() - 
							this.player.getWidth() ) / 2,
							this.clouds[this.activeCloud][this.cloudKind[this.activeCloud]].getY() + 
							this.clouds[this.activeCloud][this.cloudKind[this.activeCloud]].getHeight() / 2 -
							this.player.getHeight() );
					this.stopMusic();
					this.playGameMusic();
					screenState = 1;
				}
			}
		} else if (screenState == 3) {
			// Cleared screen: the panel and animated bar stay until a key sends advanceAfterKey
			// back to the menu.
			this.clearPanel.paint( graphics );
			this.clearBar.paint( graphics );
			this.smoke.setPosition( this.clearPanel.getX() + 64,
					this.clearPanel.getY() + 144 );
			this.smoke.paint( graphics );
			if ( this.hasIntervalElapsed( 100 ) ) {
				this.clearBar.nextFrame();
				this.smoke.nextFrame();
			}
		} else if (screenState == 4) {
			// Next-stage panel: animStep counts frames; a key after two frames starts fadeOut,
			// which then calls nextLevel.
			this.nextPanel.paint( graphics );
			++this.animStep;
			if (slideDone) {
				this.fadeOut();
			}
		}

		// The help overlay is drawn over any state, with a fixed label placed from the panel's
		// size.
		if (this.helpShown) {
			graphics.setFont(this.font);
			this.paintHelp();
			graphics.setColor( 0 );
			graphics.drawString( "\u8fd4\u56de",
					helpPanel.getWidth() - graphics.getFont().stringWidth( "\u8fd4\u56de" ) + 38,
					helpPanel.getHeight() + 60, 0 );
		}

		// The exit dialog reuses the help panel image: a centred heading, and two labels at its
		// bottom-left and bottom-right corners.
		if (this.exitDialogOpen) {
			graphics.setFont(this.font);
			helpPanel.setPosition( (240 - helpPanel.getWidth()) / 2, (320 - helpPanel.getHeight()) / 2 );
			helpPanel.paint( graphics );
			graphics.setColor( 0 );
			graphics.drawString( "\u8fd4\u56de\u4e3b\u83dc\u5355", 
					(helpPanel.getWidth() - 
							graphics.getFont().stringWidth( "\u8fd4\u56de\u4e3b\u83dc\u5355" ) ) / 2 + 
							helpPanel.getWidth() / 2 - 30,
							(320 - helpPanel.getHeight()) / 2 + helpPanel.getHeight() / 2 - 20, 
							0 );
			graphics.drawString( "\u662f", (240 - helpPanel.getWidth()) / 2 + 2,
					(320 - helpPanel.getHeight()) / 2 + helpPanel.getHeight() - 28, 0 );
			graphics.drawString( "\u5426", 
					(240 - helpPanel.getWidth()) / 2 + helpPanel.getWidth() - 18,
					(320 - helpPanel.getHeight()) / 2 + helpPanel.getHeight() - 28, 0 );
		}

		// While music is pending, the frame is covered by black with a centred white message, and
		// GameScreen.playMusic is cleared.
		if (GameScreen.musicPending) {
			GameScreen.playMusic = false;
			graphics.setColor( 0 );
			graphics.fillRect( 0, 0, this.canvas.getWidth(), this.canvas.getHeight() );
			graphics.setColor( 255, 255, 255 );
			graphics.setFont(this.font);
			graphics.drawString( "\u6309\u4efb\u610f\u952e\u8fd4\u56de", 
					(this.canvas.getWidth() - 
							graphics.getFont().stringWidth( "\u6309\u4efb\u610f\u952e\u8fd4\u56de" ) ) / 2,
							this.canvas.getHeight() / 2, 0 );
		}

		this.canvas.flushGraphics();
	}

	/**
	 * The highlight sits at +41 for the again row and +55 for the exit row of the button image.
	 */
	private void paintAgainSelect() {
		if (this.menuCursor == 0) {
			this.againSelect.setFrame(0);
			this.againSelect.setPosition(this.againButton.getX() + 29, this.againButton.getY() + 41);
			this.againSelect.paint(this.graphics);
		} else if (this.menuCursor == 1) {
			this.againSelect.setFrame(1);
			this.againSelect.setPosition(this.againButton.getX() + 29, this.againButton.getY() + 55);
			this.againSelect.paint(this.graphics);
		}

	}

	/**
	 * Starts the next stage after the transition; it moves progress from 300 or 600 to 301 or 601
	 * and loads the matching tiles. It resets cloud, fire, energy, effect and animation state but
	 * keeps lives and the best score.
	 */
	private void nextLevel() {
		++this.progress;

		for (int i = 0; i < 2; ++i) {
			this.backgrounds[i] = null;
		}

		if (this.backgrounds[0] == null) {
			if (this.progress == 301) {
				this.loadBackground2();
			} else if (this.progress == 601) {
				this.loadBackground3();
			}
		}

		System.gc();
		this.activeCloud = 0;
		this.previousCloud = 0;
		this.nextCloud = 0;
		this.stage = 0;
		this.fireCount = 0;
		this.energy = 25;
		this.wordCounter = 0;
		this.effectActive = false;
		this.effectTimer = 0;
		this.heartCloud = 0;
		this.animStep = 0;
		this.animEnd = 2;
		this.stepDelay = 100;
		this.horizontalDir = 0;
		this.playFrames = 0;
		this.wordTimer = 0;
		this.nextWord.setPosition((this.canvas.getWidth() - this.nextWord.getWidth()) / 2,
				this.ground.getY() - this.nextWord.getHeight());
		// groundLimit is recomputed because the new tiles may differ in size.
		this.groundLimit = (short) ( this.backgrounds[0].getY() + this.ground.getHeight() +
				( this.backgrounds[0].getHeight() - this.ground.getHeight() - this.groundEdge.getHeight() ) / 5 * 4 );
		this.spawnFirstClouds();
		this.spawnSecondClouds();
		this.player.setPosition( 
				this.clouds[this.activeCloud][this.cloudKind[this.activeCloud]].getX() + 
				( this.clouds[this.activeCloud][this.cloudKind[this.activeCloud]].getWidth() - 
				this.player.getWidth() ) / 2,
				this.clouds[this.activeCloud][this.cloudKind[this.activeCloud]].getY() + 
				this.clouds[this.activeCloud][this.cloudKind[this.activeCloud]].getHeight() / 2 -
				this.player.getHeight() );
		this.stopMusic();
		this.playGameMusic();
	}

	/**
	 * Draws three NPC icons below the ground's left end; as stage rises, frames 0-2 are swapped
	 * for frames 3-5 (stage 1 swaps the third, stage 2 the second and third, stage 3 all three).
	 */
	private void paintNpcIcons() {
		if (this.stage == 0) {
			for (int i = 0; i < 3; ++i) {
				this.npcIcon.setFrame(i);
				this.npcIcon.setPosition(this.ground.getX() + this.npcIcon.getWidth() * i,
						this.ground.getY() + this.ground.getHeight());
				this.npcIcon.paint(this.graphics);
			}
		} else if (this.stage == 1) {
			for (int i = 0; i < 2; ++i) {
				this.npcIcon.setFrame(i);
				this.npcIcon.setPosition(this.ground.getX() + this.npcIcon.getWidth() * i,
						this.ground.getY() + this.ground.getHeight());
				this.npcIcon.paint(this.graphics);
			}

			this.npcIcon.setFrame(5);
			this.npcIcon.setPosition(this.ground.getX() + this.npcIcon.getWidth() * 2,
					this.ground.getY() + this.ground.getHeight());
			this.npcIcon.paint(this.graphics);
		} else if (this.stage == 2) {
			this.npcIcon.setFrame(0);
			this.npcIcon.setPosition(this.ground.getX(), this.ground.getY() + this.ground.getHeight());
			this.npcIcon.paint(this.graphics);
			this.npcIcon.setFrame(4);
			this.npcIcon.setPosition(this.ground.getX() + this.npcIcon.getWidth(),
					this.ground.getY() + this.ground.getHeight());
			this.npcIcon.paint(this.graphics);
			this.npcIcon.setFrame(5);
			this.npcIcon.setPosition(this.ground.getX() + this.npcIcon.getWidth() * 2,
					this.ground.getY() + this.ground.getHeight());
			this.npcIcon.paint(this.graphics);
		} else if (this.stage == 3) {
			this.npcIcon.setFrame(3);
			this.npcIcon.setPosition(this.ground.getX(), this.ground.getY() + this.ground.getHeight());
			this.npcIcon.paint(this.graphics);
			this.npcIcon.setFrame(4);
			this.npcIcon.setPosition(this.ground.getX() + this.npcIcon.getWidth(),
					this.ground.getY() + this.ground.getHeight());
			this.npcIcon.paint(this.graphics);
			this.npcIcon.setFrame(5);
			this.npcIcon.setPosition(this.ground.getX() + this.npcIcon.getWidth() * 2,
					this.ground.getY() + this.ground.getHeight());
			this.npcIcon.paint(this.graphics);
		}

	}

	/**
	 * Splits a value into hundreds, tens and units frames; 257 gives 2, 5, 7. Values of 1000 or
	 * more would need a first frame above 9.
	 */
	private void setProgressDigits(int value) {
		this.progressDigitFrames[0] = (short) ( value / 100 );
		this.progressDigitFrames[1] = (short) ( value % 100 / 10 );
		this.progressDigitFrames[2] = (short) ( value % 100 % 10 );
	}

	/**
	 * Same split for the best score; 45 gives 0, 4, 5.
	 */
	private void setBestDigits(int value) {
		this.bestDigitFrames[0] = (short) ( value / 100 );
		this.bestDigitFrames[1] = (short) ( value % 100 / 10 );
		this.bestDigitFrames[2] = (short) ( value % 100 % 10 );
	}

	/**
	 * Lays the four options centred, starting 25 px above centre and 16 px apart; each option has
	 * a normal and highlighted frame pair (0/1, 2/3, 4/5, 6/7), highlighted for menuChoice. With a
	 * 320 px canvas and 14 px icons the rows are at y 128, 144, 160 and 176.
	 */
	private void layoutOptionIcons() {
		int baseOffset = 25;
		int spacing = 16;
		if (this.menuChoice == 0) {
			this.optionIcons[0].setFrame(1);
			this.optionIcons[0].setPosition(
					(this.canvas.getWidth() - this.optionIcons[0].getWidth()) / 2,
					(this.canvas.getHeight() - this.optionIcons[0].getHeight()) / 2 - baseOffset);
			this.optionIcons[1].setFrame(2);
			this.optionIcons[1].setPosition(
					(this.canvas.getWidth() - this.optionIcons[0].getWidth()) / 2,
					(this.canvas.getHeight() - this.optionIcons[0].getHeight()) / 2 - baseOffset +
					spacing );
			this.optionIcons[2].setFrame(4);
			this.optionIcons[2].setPosition( 
					(this.canvas.getWidth() - this.optionIcons[0].getWidth()) / 2,
					( this.canvas.getHeight() - this.optionIcons[0].getHeight() ) / 2 - baseOffset + 2 * spacing );
			this.optionIcons[3].setFrame(6);
			this.optionIcons[3].setPosition(
					(this.canvas.getWidth() - this.optionIcons[0].getWidth()) / 2,
					( this.canvas.getHeight() - this.optionIcons[0].getHeight() ) / 2 - baseOffset + 3 * spacing );
		} else if (this.menuChoice == 1) {
			this.optionIcons[0].setFrame(0);
			this.optionIcons[0].setPosition(
					(this.canvas.getWidth() - this.optionIcons[0].getWidth()) / 2,
					(this.canvas.getHeight() - this.optionIcons[0].getHeight()) / 2 - baseOffset);
			this.optionIcons[1].setFrame(3);
			this.optionIcons[1].setPosition(
					(this.canvas.getWidth() - this.optionIcons[0].getWidth()) / 2,
					(this.canvas.getHeight() - this.optionIcons[0].getHeight()) / 2 - baseOffset +
					spacing );
			this.optionIcons[2].setFrame(4);
			this.optionIcons[2].setPosition( 
					(this.canvas.getWidth() - this.optionIcons[0].getWidth()) / 2,
					( this.canvas.getHeight() - this.optionIcons[0].getHeight() ) / 2 - baseOffset + 2 * spacing );
			this.optionIcons[3].setFrame(6);
			this.optionIcons[3].setPosition(
					(this.canvas.getWidth() - this.optionIcons[0].getWidth()) / 2,
					( this.canvas.getHeight() - this.optionIcons[0].getHeight() ) / 2 - baseOffset + 3 * spacing );
		} else if (this.menuChoice == 2) {
			this.optionIcons[0].setFrame(0);
			this.optionIcons[0].setPosition(
					(this.canvas.getWidth() - this.optionIcons[0].getWidth()) / 2,
					(this.canvas.getHeight() - this.optionIcons[0].getHeight()) / 2 - baseOffset);
			this.optionIcons[1].setFrame(2);
			this.optionIcons[1].setPosition(
					(this.canvas.getWidth() - this.optionIcons[0].getWidth()) / 2,
					(this.canvas.getHeight() - this.optionIcons[0].getHeight()) / 2 - baseOffset +
					spacing );
			this.optionIcons[2].setFrame(5);
			this.optionIcons[2].setPosition( 
					(this.canvas.getWidth() - this.optionIcons[0].getWidth()) / 2,
					( this.canvas.getHeight() - this.optionIcons[0].getHeight() ) / 2 - baseOffset + 2 * spacing );
			this.optionIcons[3].setFrame(6);
			this.optionIcons[3].setPosition(
					(this.canvas.getWidth() - this.optionIcons[0].getWidth()) / 2,
					( this.canvas.getHeight() - this.optionIcons[0].getHeight() ) / 2 - baseOffset + 3 * spacing );
		} else if (this.menuChoice == 3) {
			this.optionIcons[0].setFrame(0);
			this.optionIcons[0].setPosition(
					(this.canvas.getWidth() - this.optionIcons[0].getWidth()) / 2,
					(this.canvas.getHeight() - this.optionIcons[0].getHeight()) / 2 - baseOffset);
			this.optionIcons[1].setFrame(2);
			this.optionIcons[1].setPosition(
					(this.canvas.getWidth() - this.optionIcons[0].getWidth()) / 2,
					(this.canvas.getHeight() - this.optionIcons[0].getHeight()) / 2 - baseOffset +
					spacing );
			this.optionIcons[2].setFrame(4);
			this.optionIcons[2].setPosition( 
					(this.canvas.getWidth() - this.optionIcons[0].getWidth()) / 2,
					( this.canvas.getHeight() - this.optionIcons[0].getHeight() ) / 2 - baseOffset + 2 * spacing );
			this.optionIcons[3].setFrame(7);
			this.optionIcons[3].setPosition(
					(this.canvas.getWidth() - this.optionIcons[0].getWidth()) / 2,
					( this.canvas.getHeight() - this.optionIcons[0].getHeight() ) / 2 - baseOffset + 3 * spacing );
		}

	}

	/**
	 * Moves both selectors half the remaining distance, plus an extra step on odd remainders.
	 * Toward a target of 144 from 138: 3 px to 141, then 2 more to 143, and on the next frame 1 to
	 * 144.
	 */
	private void animateSelector() {
		this.selector[0].move(0, (this.targetY[0] - this.selector[0].getY()) / 2);
		this.selector[1].move(0, (this.targetY[0] - this.selector[1].getY()) / 2);
		if (this.targetY[0] > this.selector[0].getY()) {
			if ( (this.targetY[0] - this.selector[0].getY()) % 2 != 0 ) {
				this.selector[0].move( 0,
						( this.targetY[0] - this.selector[0].getY() ) / 2 + 1 );
			}

			if ( (this.targetY[0] - this.selector[1].getY()) % 2 != 0 ) {
				this.selector[1].move( 0,
						( this.targetY[0] - this.selector[1].getY() ) / 2 + 1 );
			}
		} else if (this.targetY[0] < this.selector[0].getY()) {
			if ( (this.targetY[0] - this.selector[0].getY()) % 2 != 0 ) {
				this.selector[0].move( 0,
						( this.targetY[0] - this.selector[0].getY() ) / 2 - 1 );
			}

			if ( (this.targetY[0] - this.selector[1].getY()) % 2 != 0 ) {
				this.selector[1].move( 0,
						( this.targetY[0] - this.selector[1].getY() ) / 2 - 1 );
			}
		}

	}

	/**
	 * Slides the rollers 5 px apart per frame until the left one is within 2 px of the selector.
	 * Each frame it repaints reveal windows 0 to rollerMoves steps wide, spreading left and right
	 * from the menu's centre.
	 */
	private void paintRollers() {
		if (this.rollers[0].getX() > this.selector[0].getX() + 2) {
			this.rollers[0].move(-this.rollerSpeed, 0);
			this.rollers[1].move(this.rollerSpeed, 0);
			++this.rollerMoves;
		}

		for (int i = 0; i < this.rollerMoves + 1; ++i) {
			this.layerLeft.setViewWindow(
					this.selector[0].getX() +
					( this.optionIcons[0].getWidth() + this.selector[0].getWidth() * 2 ) / 2 -
					i * this.rollerSpeed, this.rollerMid.getY(),
					i * this.rollerSpeed,
					this.rollers[0].getHeight() );
			this.layerLeft.paint( this.graphics,
					this.selector[0].getX() + 
					( this.optionIcons[0].getWidth() + this.selector[0].getWidth() * 2 ) / 2 -
					i * this.rollerSpeed, this.rollerMid.getY() );
			this.layerRight.setViewWindow(
					this.selector[0].getX() + 
					( this.optionIcons[0].getWidth() + this.selector[0].getWidth() * 2 ) / 2,
					this.rollerMid.getY(),
					i * this.rollerSpeed,
					this.rollers[0].getHeight() );
			this.layerRight.paint( this.graphics,
					this.selector[0].getX() + 
					( this.optionIcons[0].getWidth() + this.selector[0].getWidth() * 2 ) / 2,
					this.rollerMid.getY() );
		}

		this.rollers[0].paint( this.graphics );
		this.rollers[1].paint( this.graphics );
	}

	// Closes black bars toward the middle, then switches to the next screen
	private void fadeOut() {
		if (slideY < this.canvas.getHeight() / 2 + 10) {
			this.graphics.setColor( 0, 0, 0 );
			this.graphics.fillRect( 0, 0, this.canvas.getWidth(), slideY );
			this.graphics.fillRect( 0, wipeHeight, this.canvas.getWidth(), this.canvas.getHeight() );
			slideY += 5;
			wipeHeight -= 5;
		} else {
			this.graphics.setColor( 0, 0, 0 );
			this.graphics.fillRect( 0, 0, this.canvas.getWidth(), this.canvas.getHeight() );
			if (screenState == 0 && this.player == null) {
				this.loadGameSprites();
				this.initPlayingLevel();
				screenState = 1;
				this.animStep = 0;
			} else if (screenState == 4) {
				this.nextLevel();
				screenState = 1;
			}

			slideY = 0;
			wipeHeight = this.canvas.getHeight();
			slideDone = false;
		}

	}

	// Opens the black bars again
	private void fadeIn() {
		if (wipeHeight >= 0) {
			this.graphics.setColor( 0, 0, 0 );
			this.graphics.fillRect( 0, 0, this.canvas.getWidth(), wipeHeight );
			this.graphics.fillRect( 0, slideY, this.canvas.getWidth(), this.canvas.getHeight() );
			slideY += 5;
			wipeHeight -= 5;
		}

	}

	/**
	 * A two-call timer on one shared lastTime. The first call arms it and returns false; a later
	 * call returns true once more than interval ms have passed and disarms it. With 33 ms frames
	 * and interval 0 it fires every second call, and callers with different intervals share this
	 * one timer.
	 */
	private boolean hasIntervalElapsed( long interval ) {
		if (this.lastTime == 0) {
			this.lastTime = System.currentTimeMillis();
		} else {
			this.currentTime = System.currentTimeMillis();
			if ( this.currentTime - this.lastTime > interval ) {
				this.lastTime = 0;
				this.currentTime = 0;
				return true;
			}
		}

		return false;
	}

	/**
	 * Pins the sprite 5 px above the play area's middle once it has slid past that point, then
	 * counts bannerTimer each frame; with centered false it does nothing.
	 */
	private void placeBanner( Sprite sprite, boolean centered ) {
		int bannerY = this.ground.getY() + this.backgrounds[0].getHeight() / 2 - sprite.getHeight() / 2 + 5;
		if (centered) {
			if ( sprite.getY() > bannerY ) {
				sprite.setPosition( ( this.canvas.getWidth() - sprite.getWidth() ) / 2, bannerY - 5 );
				this.bannerShown = true;
			}

			if (this.bannerShown) {
				sprite.setPosition( (this.canvas.getWidth() - sprite.getWidth()) / 2, bannerY - 5 );
				++this.bannerTimer;
			}
		}

	}

	/**
	 * Closes and drops the current player; midi must be non-null when called.
	 */
	private void stopMusic() {
		midi.close();
		midi = null;
		System.gc();
	}

	/**
	 * Stores progress as the new best score, writing only when a store existed at start. The value
	 * is written as decimal text into record 1 of the RMS store, with each step's failure printed
	 * and skipped.
	 */
	private void saveBestScore() {
		this.bestScore = this.progress;
		if (this.recordsAvailable) {
			try {
				RecordStore.deleteRecordStore( "writeRMS" );
			} catch (Exception e) {
			}

			RecordStore recStore = null;

			try {
				recStore = RecordStore.openRecordStore( "RMS", true );
			} catch (Exception e) {
				System.err.println("Failed creating writeRMS record store!");
			}

			// For a best score of 257 the record holds the bytes of the text 257.
			byte[] record = Integer.toString( this.bestScore ).getBytes();

			try {
				recStore.addRecord( record, 0, record.length );
				recStore.setRecord( 1, record, 0, record.length );
			} catch (Exception e) {
				System.err.println("Failed writing RMSrecord!");
			}

			try {
				recStore.closeRecordStore();
			} catch (Exception e) {
				System.err.println("Failed closing record store!");
			}

		}
	}

	/**
	 * Reads record 1 of the RMS store as decimal text; with no store the best score is 0, and a
	 * read or parse failure leaves the earlier value.
	 */
	private void loadBestScoreRecord() {
		RecordStore recStore = null;

		try {
			recStore = RecordStore.openRecordStore( "RMS", false );
		} catch (Exception e) {
		}

		if (recStore != null) {
			try {
				byte[] record = recStore.getRecord( 1 );
				this.bestScore = Integer.parseInt( new String( record ) );
			} catch (Exception e) {
				System.err.println("Failed reading record!");
			}

			try {
				recStore.closeRecordStore();
			} catch (Exception e) {
				System.err.println("Failed closing record store!");
			}

		} else {
			this.bestScore = 0;
		}
	}
}
