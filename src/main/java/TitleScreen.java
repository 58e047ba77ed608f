/*
 * Runs the title screen and its menus as a self-contained frame loop. runLoop repeatedly recycles
 * the scrolling backdrop, reads one key state from the canvas, paints the current screen and
 * sleeps, until finished is set. screenState picks what is painted and which keys act: 0 initial
 * scroll, 1 main menu, 2 settings, 3 credits text, 4 paged game info, 5 a two-entry panel.
 * selectedIndex is reused in each state as the highlighted row or page. Sub-screen sprites load
 * lazily on first entry, and menu rows are revealed by two rollers sliding apart while
 * LayerManager view windows widen from the panel centre. The exitConfirm and moreGamesPanel flags
 * lay modal overlays over any state and take all keys while set.
 */
import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

public class TitleScreen {

	/**
	 * Set true by every startMusic call; nothing in this class clears it.
	 */
	public static boolean musicOn = false;
	
	/**
	 * Modal exit prompt; while it or moreGamesPanel is true, handleKeys ignores the normal menu
	 * keys and paint draws the prompt over the current screen.
	 */
	public boolean exitConfirm = false;
	/**
	 * Modal panel reached from the exit prompt; both of its keys end in exitGame, one of them
	 * after asking the platform to open the portal page.
	 */
	public boolean moreGamesPanel = false;
	/**
	 * Centred on the canvas in loadImages and painted only under the moreGamesPanel overlay.
	 */
	private Sprite moreGamesBackground;

	/**
	 * Milliseconds runLoop sleeps after each frame; the constructor sets it to 33.
	 */
	private long frameDelay;
	/**
	 * Loop condition of runLoop; leaveToGame sets it so the loop returns after the current frame,
	 * and the settings volume entry sets it only while VolumeControl.run executes.
	 */
	private boolean finished;
	private int counter;

	/**
	 * Source of the screen size, key states, the final flush and the menuItems and aboutLines
	 * arrays read by the credits state.
	 */
	GameScreen canvas;
	Graphics graphics;
	/**
	 * Small plain system font, installed on graphics in the constructor and set again under the
	 * musicPending overlay.
	 */
	Font font;
	/**
	 * Single title-music player held statically; startMusic replaces it, and exitGame and
	 * leaveToGame stop it and set it to null.
	 */
	public static MidiPlayer midiPlayer;

	/**
	 * Centred logo; in states 0, 2, 4 and 5 the black bands above and below it confine the
	 * scrolling backdrop to its height.
	 */
	private Sprite titleBanner;
	/**
	 * Two copies of one image stacked vertically and moved down 1 px per painted frame;
	 * updateScroll lifts whichever copy passes the banner's bottom edge to sit directly above the
	 * other, so the scroll never runs out.
	 */
	private Sprite[] scrollSprites;
	/**
	 * Frame counter raised on each state-0 frame, where startFromTitle needs it above 5, and on
	 * each frame the rollers are still opening, where it also bounds the reveal loop in
	 * paintLayers.
	 */
	private short scrollTicks;

	/**
	 * Panel behind the menu, settings, info and state-5 screens; it is centred on the canvas, and
	 * rows, rollers and info pages are all placed relative to it. A null value tells showTitle and
	 * startFromTitle that initMenu has not run.
	 */
	private Sprite infoPanel;

	/**
	 * Six main-menu rows cut from one image; see layoutMenuItems for how frames mark the
	 * highlighted row.
	 */
	private Sprite[] menuItems;
	/**
	 * Four settings rows; the array is allocated in initMenu but filled by initDevise, and a null
	 * first entry tells selectAction that initDevise has not run.
	 */
	private Sprite[] deviseItems;
	/**
	 * Animated markers either side of the highlighted row; [1] is mirrored. Their x ends the
	 * roller slide and their y glides toward targetY.
	 */
	private Sprite[] selector;
	/**
	 * One-element holder for the y the selectors glide toward; navigation changes only this value,
	 * and animateSelector closes the gap over a few frames.
	 */
	private int[] targetY;
	/**
	 * The left marker sits this far left of the rows, and both sit selectorOffsetY above the row's
	 * top.
	 */
	private int selectorOffsetX = 28;
	private int selectorOffsetY = 8;
	/**
	 * Row pitch used to place the selectors; it matches spacingY in layoutMenuItems. Example: row
	 * 0 at y 100 puts row 3's selectors at 100 - 8 + 3 * 16 = 140.
	 */
	private int itemSpacing = 16;

	/**
	 * Two roller ends that start back to back at the panel centre and slide apart each frame until
	 * the left one reaches the left selector.
	 */
	private Sprite[] rollers;
	/**
	 * Strip drawn behind the rows in both halves of the reveal; its y is the top of every reveal
	 * view window.
	 */
	private Sprite rollerMid;
	/**
	 * Pixels per frame that each roller moves and that each reveal step widens the view windows.
	 */
	private short scrollStep = 5;

	/**
	 * Left and right halves of the main-menu reveal. Both hold the same row sprites, each holds
	 * one selector, and rollerMid is appended last so it is drawn beneath everything else.
	 */
	private LayerManager layerLeft;
	private LayerManager layerRight;

	/**
	 * Settings counterpart of layerLeft and layerRight, holding the settings rows with the same
	 * shared selectors and rollerMid.
	 */
	private LayerManager deviseLayerLeft;
	private LayerManager deviseLayerRight;

	/**
	 * Reveal halves that paintLayers uses in state 5, centred on helpAnchor instead of the
	 * selector.
	 */
	private LayerManager helpLayerLeft;
	private LayerManager helpLayerRight;

	/**
	 * Vertical shift of the info pages: 25 px on panels taller than 160 px, otherwise 0; set by
	 * paintGameInfo.
	 */
	private int infoOffsetY;
	/**
	 * Page arrows under the info pages; [0] is mirrored and shown on every page but the first, [1]
	 * on every page but the last.
	 */
	private Sprite[] pointers;
	/**
	 * Five info pages, of which selectedIndex 0 to 4 picks the one drawn; a null gameInfo1 tells
	 * selectAction to load them.
	 */
	private Sprite gameInfo1;
	private Sprite gameInfo2;
	private Sprite gameInfo3;
	private Sprite gameInfo4;
	private Sprite gameInfo5;
	private Sprite helpSprite;
	/**
	 * Reference sprite that positions the state-5 entries and the centre of their reveal.
	 */
	private Sprite helpAnchor;
	/**
	 * Two state-5 entries, using the same normal and highlighted column scheme as the menu rows.
	 */
	private Sprite[] helpItems;
	/**
	 * Highlighted row in states 1, 2 and 5, and the current page in state 4; the layouts, selector
	 * placement and selectAction all read it.
	 */
	private short selectedIndex;
	/**
	 * Start of the interval being timed by isIntervalElapsed; 0 means no interval is running.
	 */
	private long firstTickTime = 0L;
	private long currentTickTime = 0L;

	/**
	 * Frame count in the credits state. It is reset to 0 on entry and raised by paint while under
	 * a limit, and closeCredits and updateScroll compare it.
	 */
	private short textScroll;
	/**
	 * Full-canvas gradient built once by createGradient and drawn as the credits background.
	 */
	private Image gradientImage;
	/**
	 * Current screen, read by paint, handleKeys and every key helper. It starts at 0, but
	 * showTitle moves it to 1 during construction.
	 */
	private short screenState = 0;
	private short spare = 0;

	/**
	 * Order matters here: loadImages must run before showTitle, which positions titleBanner and
	 * builds the menu through initMenu. The object therefore leaves the constructor in state 1
	 * with music playing; call runLoop next.
	 */
	public TitleScreen(GameScreen canvas, Graphics graphics) {
		this.canvas = canvas;
		this.graphics = graphics;

		// Full-screen mode can change the canvas size, so it is set before any getWidth or
		// getHeight used for layout.
		this.canvas.setFullScreenMode(true);
		this.graphics.setClip(0, 0, this.canvas.getWidth(), this.canvas.getHeight());

		// A 33 ms sleep gives at most about 30 frames per second.
		this.frameDelay = 33L;
		this.counter = 0;

		loadImages();
		showTitle();

		this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		graphics.setFont(this.font);
	}

	/**
	 * Loads the images needed from the first frame and places the two backdrop copies: [0] centred
	 * and [1] directly above it, forming one continuous column.
	 */
	private void loadImages() {
		this.scrollSprites = new Sprite[2];
		try {
			moreGamesBackground = new Sprite(Image.createImage("/last.png"));
			this.helpSprite = new Sprite(Image.createImage("/GameHelp.png"));
			//Logo
			this.titleBanner = new Sprite(Image.createImage("/titleup.png"));
			// Both backdrop sprites share one Image; only their positions differ.
			Image bt = Image.createImage("/title.png");
			for (int i = 0; i < scrollSprites.length; i++) {
				this.scrollSprites[i] = new Sprite(bt);
			}

			// Drops the references GameScreen2 keeps in info1 to info5 before asking for a garbage
			// collection.
			GameScreen2.info1 = null;
			GameScreen2.info2 = null;
			GameScreen2.info3 = null;
			GameScreen2.info4 = null;
			GameScreen2.info5 = null;

			System.gc();
		} catch (IOException ex) {
			System.err.println("Failed loading images!");
		}

		moreGamesBackground.setPosition((this.canvas.getWidth() - moreGamesBackground.getWidth()) / 2,
										((this.canvas.getHeight() - moreGamesBackground.getHeight()) / 2));

		//头文字初始化
		this.scrollSprites[0].setPosition((this.canvas.getWidth() - this.scrollSprites[0].getWidth()) / 2,
				(this.canvas.getHeight() - this.scrollSprites[0].getHeight()) / 2);

		// Example: a canvas height of 320 and an image height of 200 put [0] at y 60 and [1] at y
		// -140.
		this.scrollSprites[1].setPosition((this.canvas.getWidth() - this.scrollSprites[1].getWidth()) / 2,
				(this.canvas.getHeight() - this.scrollSprites[1].getHeight()) / 2 - this.scrollSprites[1].getHeight());
	}


	/**
	 * Builds the main-menu sprites, lays out the rows, parks the selectors on row 0 and the
	 * rollers at the panel centre, then fills the two reveal managers. It also allocates the
	 * deviseItems array that initDevise fills later.
	 */
	private void initMenu() {
		this.menuItems = new Sprite[6];
		this.deviseItems = new Sprite[4];
		this.selector = new Sprite[2];
		this.targetY = new int[1];
		this.rollers = new Sprite[2];
		this.layerLeft = new LayerManager();
		this.layerRight = new LayerManager();
		try {
			//游戏框
			this.infoPanel = new Sprite(Image.createImage("/info.png"));
			Image sel = Image.createImage("/select.png");
			for (int i = 0; i < this.menuItems.length; i++) {
				// select.png is cut into 2 columns by 6 rows. Sprite numbers frames row by row, so
				// row k holds frame 2k (normal) and 2k+1 (highlighted).
				this.menuItems[i] = new Sprite(sel, sel.getWidth() / 2, sel.getHeight() / 6);
			}
			Image state = Image.createImage("/state.png");
			for (int i = 0; i < this.selector.length; i++) {
				// state.png holds four side-by-side animation frames, which paint steps through
				// with nextFrame.
				this.selector[i] = new Sprite(state, state.getWidth() / 4, state.getHeight());
			}
			Image roll = Image.createImage("/roller.png");
			for (int i = 0; i < this.rollers.length; i++) {
				this.rollers[i] = new Sprite(roll, roll.getWidth() / 3, roll.getHeight());
			}
			Image mid = Image.createImage("/rollermid.png");
			this.rollerMid = new Sprite(mid, mid.getWidth(), mid.getHeight());

			System.gc();
		} catch (IOException ex) {
			System.err.println("Failed loading images!");
		}
		// Row 0 starts on its highlighted frame; layoutMenuItems sets every row's frame again on
		// each main-menu frame.
		this.menuItems[0].setFrame(1);
		this.menuItems[1].setFrame(2);
		this.menuItems[2].setFrame(4);
		this.menuItems[3].setFrame(6);
		this.menuItems[4].setFrame(8);
		this.menuItems[4].setFrame(10);

		// Mirrored so the right marker is the horizontal reflection of the left one.
		this.selector[1].setTransform(Sprite.TRANS_MIRROR);

		this.infoPanel.setPosition((this.canvas.getWidth() - this.infoPanel.getWidth()) / 2,
								   ((this.canvas.getHeight() - this.infoPanel.getHeight()) / 2));

		// The rows must have positions before the selectors and rollers below are placed from
		// menuItems[0].
		layoutMenuItems();

		this.selector[0].setPosition(this.menuItems[0].getX() - this.selectorOffsetX, this.menuItems[0].getY() - this.selectorOffsetY);
		this.selector[1].setPosition(this.menuItems[0].getX() + this.menuItems[0].getWidth(), this.menuItems[0].getY() - this.selectorOffsetY);

		// The selectors start exactly on their target, so animateSelector leaves them still until
		// a key changes targetY.
		this.targetY[0] = (this.menuItems[0].getY() - this.selectorOffsetY);

		// The left roller's right edge and the right roller's left edge meet at the panel's
		// horizontal centre, 10 px above the first row; paintLayers then slides them apart.
		this.rollers[0].setPosition(this.infoPanel.getX() + this.infoPanel.getWidth() / 2 - this.rollers[0].getWidth(), this.menuItems[0].getY() - 10);
		this.rollers[1].setTransform(Sprite.TRANS_MIRROR);
		this.rollers[1].setPosition(this.infoPanel.getX() + this.infoPanel.getWidth() / 2, this.menuItems[0].getY() - 10);

		// 4 + 5 px below the rollers' top; this y is also the top of each reveal view window.
		this.rollerMid.setPosition(this.infoPanel.getX() + (this.infoPanel.getWidth() - this.rollerMid.getWidth()) / 2, this.rollers[0].getY() + 4 + 5);

		// The same rows go into both managers so that each half of the reveal can be clipped on
		// its own. LayerManager draws index 0 on top, so earlier appends cover later ones.
		for (int i = 0; i < this.menuItems.length; i++) {
			this.layerLeft.append(this.menuItems[i]);
			this.layerRight.append(this.menuItems[i]);
		}

		this.layerLeft.append(this.selector[0]);
		this.layerRight.append(this.selector[1]);

		// Appended last, so it lies under the rows and the selector.
		this.layerLeft.append(this.rollerMid);
		this.layerRight.append(this.rollerMid);
	}

	/**
	 * Loads the four settings rows and builds their reveal managers. It reuses the selectors and
	 * rollerMid from initMenu, so initMenu must have run first.
	 */
	private void initDevise() {
		this.deviseLayerLeft = new LayerManager();
		this.deviseLayerRight = new LayerManager();
		try {
			Image devise = Image.createImage("/devise.png");
			for (int i = 0; i < this.deviseItems.length; i++) {
				// devise.png is 2 columns by 4 rows, with the same normal and highlighted column
				// scheme as the menu.
				this.deviseItems[i] = new Sprite(devise, devise.getWidth() / 2, devise.getHeight() / 4);
			}

			System.gc();
		} catch (IOException ex) {
			System.err.println("Failed loading images!");
		}
		this.deviseItems[0].setFrame(1);
		this.deviseItems[1].setFrame(2);
		this.deviseItems[2].setFrame(4);
		this.deviseItems[3].setFrame(6);
		for (int i = 0; i < this.deviseItems.length; i++) {
			this.deviseLayerLeft.append(this.deviseItems[i]);
			this.deviseLayerRight.append(this.deviseItems[i]);
		}
		// The same selector and strip sprites as the main menu are appended here, so both screens
		// move them together.
		this.deviseLayerLeft.append(this.selector[0]);
		this.deviseLayerRight.append(this.selector[1]);

		this.deviseLayerLeft.append(this.rollerMid);
		this.deviseLayerRight.append(this.rollerMid);
	}

	/**
	 * Loads the five info pages and the two page arrows, then mirrors the first arrow for use on
	 * the left.
	 */
	private void initGameInfo() {
		this.pointers = new Sprite[2];
		try {
			this.gameInfo1 = new Sprite(Image.createImage("/game_info_1.png"));
			this.gameInfo2 = new Sprite(Image.createImage("/game_info_2.png"));
			this.gameInfo3 = new Sprite(Image.createImage("/game_info_3.png"));
			this.gameInfo4 = new Sprite(Image.createImage("/game_info_4.png"));
			this.gameInfo5 = new Sprite(Image.createImage("/game_info_5.png"));
			Image pointer = Image.createImage("/point.png");
			for (int i = 0; i < this.pointers.length; i++) {
				this.pointers[i] = new Sprite(pointer);
			}

			System.gc();
		} catch (IOException ex) {
			System.err.println("Failed loading images!");
		}
		this.pointers[0].setTransform(Sprite.TRANS_MIRROR);
	}

	/**
	 * Paints 10 px bands from (162, 71, 16) at the top to (29, 14, 6) in the last band, each
	 * channel falling linearly with integer division. Example for a height of 320: there are 32
	 * steps, and the band at y 160 gets (96, 43, 11).
	 */
	private void createGradient() {
		this.gradientImage = Image.createImage(this.canvas.getWidth(), this.canvas.getHeight());
		Graphics g = this.gradientImage.getGraphics();
		// The loop runs to height/10 inclusive, so a height that is not a multiple of 10 still has
		// its last rows covered; 325 gives a final band from y 320 to 330.
		for (int i = 0; i <= this.canvas.getHeight() / 10; i++) {
			g.setColor(162 - i * 133 / (this.canvas.getHeight() / 10), 71 - i * 57 / (this.canvas.getHeight() / 10), 16 - i * 10 / (this.canvas.getHeight() / 10));
			g.fillRect(0, i * 10, this.canvas.getWidth(), 10);
		}
	}

	/**
	 * Centres the banner, starts the music and goes straight to the main menu. It loads the menu
	 * sprites if needed and puts the selector on row 0 with the rollers closed, so the reveal
	 * plays.
	 */
	private void showTitle() {
		this.titleBanner.setPosition((this.canvas.getWidth() - this.titleBanner.getWidth()) / 2,
									 ((this.canvas.getHeight() - this.titleBanner.getHeight()) / 2));
		startMusic();
		this.screenState = 1;

		if (this.infoPanel == null) {
			initMenu();
		}
		this.screenState = 1;
		this.selectedIndex = 0;
		updateSelector();
		resetSelector();
	}

	/**
	 * Creates a new looping player for the title tune at the volume GameScreen reports and starts
	 * it; the new player replaces the one in midiPlayer.
	 */
	public static void startMusic() {
		System.out.println("ddddddddddddd");
		musicOn = true;
		midiPlayer = new MidiPlayer("/title.mid", "audio/midi");
		midiPlayer.setLooping(true);
		midiPlayer.setVolume(GameScreen.getVolume());
		midiPlayer.play(1);
		System.out.println("dddddddddddddddsssss");
	}
	
	/**
	 * Blocks the calling thread until finished is set. Each pass recycles the backdrop, handles
	 * one key state, paints and flushes, then sleeps; the sleep ignores the time spent working, so
	 * a frame lasts 33 ms plus painting time.
	 */
	public void runLoop() {
		while (!this.finished) {
			updateScroll();
			handleKeys();
			paint(this.graphics);
			// An interrupted sleep is ignored and the loop carries on.
			try {
				Thread.sleep(this.frameDelay);
			} catch (InterruptedException e) {
			}
		}
	}
	/**
	 * 移动头文字
	 */
	private void updateScroll() {
		// In the credits state the backdrop neither moves nor is recycled. Otherwise a copy whose
		// top has reached the banner's bottom edge is moved to sit on top of the other copy.
		// Example: with an image height of 200 and [1] at y 40, [0] moves to y -160.
		if (this.screenState != 3) {
			if (this.scrollSprites[0].getY() >= this.titleBanner.getY() + this.titleBanner.getHeight()) {
				this.scrollSprites[0].setPosition((this.canvas.getWidth() - this.scrollSprites[0].getWidth()) / 2,
												  this.scrollSprites[1].getY() - this.scrollSprites[0].getHeight());
			}
			if (this.scrollSprites[1].getY() >= this.titleBanner.getY() + this.titleBanner.getHeight()) {
				this.scrollSprites[1].setPosition((this.canvas.getWidth() - this.scrollSprites[1].getWidth()) / 2,
												  this.scrollSprites[0].getY() - this.scrollSprites[1].getHeight());
			}
		}

		// Switches from credits to state 2 when the canvas height plus one font line for each
		// entry of the canvas's menuItems and aboutLines, minus textScroll, is 0 or less. Example:
		// height 320 and 4 + 10 lines of 16 px need a textScroll of 544.
		if ((this.screenState == 3) && (this.canvas.getHeight() + (this.canvas.menuItems.length + this.canvas.aboutLines.length) * this.graphics.getFont().getHeight() - this.textScroll <= 0)) {
			this.screenState = 2;
		}
	}

	/**
	 * Reads the canvas key state and dispatches it. The modal flags are checked first, so the menu
	 * keys do nothing while an overlay is up, and values not listed are ignored.
	 */
	private void handleKeys() {
		if ((this.exitConfirm) || (this.moreGamesPanel)) {
			if (this.exitConfirm) {
				// In the exit prompt, -7 dismisses it and -6 swaps it for the more-games panel.
				switch (this.canvas.getKeyStates()) {
				case -7:
					this.exitConfirm = false;
					break;
				case -6:
					this.exitConfirm = false;
					this.moreGamesPanel=true;
					break;
				}

			}
			// This also runs in the same call right after -6 opens the panel, with a fresh
			// getKeyStates read.
			if (this.moreGamesPanel) {
				switch (this.canvas.getKeyStates()) {
				case -7:
					exitGame();
					break;
				case -6:
					try {
						GameMidlet.instance.platformRequest("\nhttp://wap.portal.example/?from=game");
					} catch (ConnectionNotFoundException e) {
						e.printStackTrace();
					}
					exitGame();
					break;
				}
			}


		} else
			switch (this.canvas.getKeyStates()) {
			// -1 and -2 move the highlight, -3 and -4 turn the info pages, -5 selects and -6
			// leaves the initial scroll.
			case -1:
				navigateUp();
				break;
			case -2:
				navigateDown();
				break;
			case -3:
				previousInfoPage();
				break;
			case -4:
				nextInfoPage();
				break;
			case -5:
				selectAction();
				break;
			case -6:
				startFromTitle();
				break;
			// -7 runs goBack and then closeCredits; goBack has no branch for state 3, so closing
			// the credits falls to closeCredits.
			case -7:
				goBack();
				closeCredits();
			}
	}

	/**
	 * Acts on the highlighted entry of states 1, 2 and 5, but only once the left roller is within
	 * 2 px of the left selector. A press made while the reveal is still opening is dropped.
	 */
	private void selectAction() {
		if ((this.screenState == 1) && (this.rollers[0].getX() <= this.selector[0].getX() + 2)) {
			if (this.selectedIndex == 0) {
				//新游戏
				leaveToGame();
				// leaveToGame has already set finished and stopped the music, so runLoop returns
				// after this frame with screenIndex set to 2.
				ScreenRunner.screenIndex=2;
			} else if (this.selectedIndex == 1) {
				//更多精彩游戏
				try {
					// Asks the platform to open the portal page; a ConnectionNotFoundException is
					// only printed, and the application exits in both cases.
					GameMidlet.instance.platformRequest("\nhttp://wap.portal.example/?from=game");
				} catch (ConnectionNotFoundException e) {
					e.printStackTrace();
				}

				GameMidlet.instance.exitApp();
			} else if (this.selectedIndex == 2) {
				//设置
				if (this.deviseItems[0] == null) {
					initDevise();
				}
				this.screenState = 2;
				this.selectedIndex = 1;
				updateSelector();
				resetSelector();
			} else if (this.selectedIndex == 3) {
				//游戏说明
				if (this.gameInfo1 == null) {
					initGameInfo();
				}
				this.screenState = 4;
				this.selectedIndex = 0;
				updateSelector();
			} else if (this.selectedIndex == 4) {
				//制作团队
				if (this.gradientImage == null) {
					createGradient();
				}
				this.screenState = 3;
				this.textScroll = 0;
			} else if (this.selectedIndex == 5) {
				//退出
				this.exitConfirm = true;
			}
		} else if ((this.screenState == 2) && (this.rollers[0].getX() <= this.selector[0].getX() + 2)) {
			if (this.selectedIndex == 0) {
				//游戏说明
				if (this.gameInfo1 == null) {
					initGameInfo();
				}
				this.screenState = 4;
				this.selectedIndex = 0;
				updateSelector();
			} else if (this.selectedIndex == 1) {
				// VolumeControl.run executes inside this call, so this screen paints no frames
				// meanwhile. finished is cleared again before runLoop checks it, and state 2 is
				// restored afterwards.
				this.finished=true;
				VolumeControl vc = new VolumeControl(this.canvas, this.graphics, midiPlayer);
				vc.run();
				vc = null;
				this.finished=false;
				this.screenState = 2;
			} else if (this.selectedIndex == 2) {
				if (this.gradientImage == null) {
					createGradient();
				}
				this.screenState = 3;
				this.textScroll = 0;
			} else if (this.selectedIndex == 3) {
				// Returns to the main menu with row 2, the settings entry, highlighted.
				this.screenState = 1;
				this.selectedIndex = 2;
				updateSelector();
				resetSelector();
			}
		} else if ((this.screenState == 5) && (this.rollers[0].getX() <= this.selector[0].getX() + 2))
			if (this.selectedIndex == 0) {
				openGameSite();
			} else if (this.selectedIndex == 1)
			{
				//退出
				exitGame();
			}
	}


	/**
	 * Closes the rollers back to the panel centre, 5 px lower than initMenu first placed them, so
	 * paintLayers replays the opening slide toward the selectors.
	 */
	private void resetSelector() {
		this.rollers[0].setPosition(this.infoPanel.getX() + this.infoPanel.getWidth() / 2 - this.rollers[0].getWidth(), this.menuItems[0].getY() - 10 + 5);
		this.rollers[1].setPosition(this.infoPanel.getX() + this.infoPanel.getWidth() / 2, this.menuItems[0].getY() - 10 + 5);
	}

	/**
	 * Places both selectors on row selectedIndex at once and sets targetY to the same y, so no
	 * glide follows. Example: menuItems[0] at y 100 and row 2 give y 100 - 8 + 32 = 124.
	 */
	private void updateSelector() {
		this.selector[0].setPosition(this.menuItems[0].getX() - this.selectorOffsetX, this.menuItems[0].getY() - this.selectorOffsetY + this.selectedIndex * this.itemSpacing);
		this.selector[1].setPosition(this.menuItems[0].getX() + this.menuItems[0].getWidth(), this.menuItems[0].getY() - this.selectorOffsetY + this.selectedIndex * this.itemSpacing);
		this.targetY[0] = (this.menuItems[0].getY() - this.selectorOffsetY + this.selectedIndex * this.itemSpacing);
	}

	/**
	 * Leaves the initial scroll for the main menu once more than 5 frames have been counted; in
	 * any other state this key does nothing.
	 */
	private void startFromTitle() {
		if ((this.screenState == 0) && (this.scrollTicks > 5)) {
			if (this.infoPanel == null) {
				initMenu();
			}
			this.screenState = 1;
			this.selectedIndex = 0;
			updateSelector();
			resetSelector();
		}
	}

	/**
	 * Moves back one page in state 4, stopping at page 0.
	 */
	private void previousInfoPage() {
		if (this.screenState == 4) {
			this.selectedIndex = (short)(this.selectedIndex - 1);
			if (this.selectedIndex < 0) {
				this.selectedIndex = 0;
			}
		}
	}

	/**
	 * Moves forward one page in state 4, stopping at page 4, the last of the five.
	 */
	private void nextInfoPage() {
		if (this.screenState == 4) {
			this.selectedIndex = (short)(this.selectedIndex + 1);
			if (this.selectedIndex > 4) {
				this.selectedIndex = 4;
			}
		}
	}

	/**
	 * Moves the highlight up: the main menu wraps from row 0 to row 5, and state 5 wraps between
	 * its two entries. In states 1 and 2 only targetY changes, and animateSelector moves the
	 * markers.
	 */
	private void navigateUp() {
		if (this.screenState == 1) {
			this.selectedIndex = (short)(this.selectedIndex - 1);
			if (this.selectedIndex < 0) {
				this.selectedIndex = 5;
			}
			this.targetY[0] = (this.menuItems[0].getY() - this.selectorOffsetY + this.selectedIndex * this.itemSpacing);
		} else if (this.screenState == 2) {
			// Both directions pin settings to row 1, so that is the only settings row the keys can
			// reach.
			this.selectedIndex = 1;
			this.targetY[0] = (this.menuItems[0].getY() - this.selectorOffsetY + this.selectedIndex * this.itemSpacing);
		} else if (this.screenState == 5) {
			this.selectedIndex = (short)(this.selectedIndex - 1);
			if (this.selectedIndex < 0) {
				this.selectedIndex = 1;
			}
		}
	}

	/**
	 * Mirror of navigateUp: in the main menu row 5 wraps to row 0, and state 5 toggles between its
	 * entries.
	 */
	private void navigateDown() {
		if (this.screenState == 1) {
			this.selectedIndex = (short)(this.selectedIndex + 1);
			if (this.selectedIndex > 5) {
				this.selectedIndex = 0;
			}
			this.targetY[0] = (this.menuItems[0].getY() - this.selectorOffsetY + this.selectedIndex * this.itemSpacing);
		} else if (this.screenState == 2) {
			this.selectedIndex = 1;
			this.targetY[0] = (this.menuItems[0].getY() - this.selectorOffsetY + this.selectedIndex * this.itemSpacing);
		} else if (this.screenState == 5) {
			this.selectedIndex = (short)(this.selectedIndex + 1);
			if (this.selectedIndex > 1) {
				this.selectedIndex = 0;
			}
		}
	}

	/**
	 * Returns from credits to the main menu after more than 5 credit frames. selectedIndex is left
	 * as it was, so the entry that opened the credits stays highlighted.
	 */
	private void closeCredits() {
		if ((this.screenState == 3) && (this.textScroll > 5)) {
			this.screenState = 1;
			updateSelector();
			resetSelector();
		}
	}

	/**
	 * Steps back one level: from the initial scroll it exits, and from the main menu it does
	 * nothing. From settings it returns to the main menu on row 2; from the info pages or state 5
	 * it returns on row 3.
	 */
	private void goBack() {
		if (this.screenState == 0) {
			exitGame();
		}
		else if (this.screenState == 1)
			return;
		else if (this.screenState == 2) {
			this.screenState = 1;
			this.selectedIndex = 2;
			updateSelector();
			resetSelector();
		} else if (this.screenState == 4) {
			this.screenState = 1;
			this.selectedIndex = 3;
			updateSelector();
			resetSelector();
		} else if (this.screenState == 5) {
			this.screenState = 1;
			this.selectedIndex = 3;
			updateSelector();
			resetSelector();
		}
	}

	/**
	 * Frames counted since GameScreen.wasPaused was seen set. On the 21st frame, about 0.7 s at 33
	 * ms a frame, the music restarts and the flag is cleared.
	 */
	int musicRestartTimer=0;
	/**
	 * Draws one frame: clears to black, draws the current state, then stacks the overlays in
	 * order: more-games panel, exit prompt, then the musicPending message. A later overlay hides
	 * an earlier one, and nothing shows until the final flush.
	 */
	private void paint(Graphics graphics) {
		// restart the title music a few frames after returning from a pause
		if(GameScreen.wasPaused){
			musicRestartTimer++;
			if(musicRestartTimer>20){
				startMusic();
				GameScreen.wasPaused=false;
				musicRestartTimer=0;
			}
		}
		graphics.setColor(0, 0, 0);
		graphics.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
		// Draws the backdrop and banner, then black bands above and below the banner so the
		// scrolling copies show only behind it; scrollTicks counts these frames for
		// startFromTitle.
		if (this.screenState == 0) {//游戏启动
			this.scrollSprites[0].move(0, 1);
			this.scrollSprites[0].paint(graphics);
			this.scrollSprites[1].move(0, 1);
			this.scrollSprites[1].paint(graphics);
			this.titleBanner.paint(graphics);

			graphics.setColor(0, 0, 0);
			graphics.fillRect(0, 0, this.canvas.getWidth(), this.titleBanner.getY());
			graphics.setColor(0, 0, 0);
			graphics.fillRect(0, this.titleBanner.getY() + this.titleBanner.getHeight(), this.canvas.getWidth(), this.canvas.getHeight() - this.titleBanner.getY() + this.titleBanner.getHeight());

			this.scrollTicks = (short)(this.scrollTicks + 1);
		}
		else if (this.screenState == 1) {//游戏主界面
			this.scrollSprites[0].move(0, 1);
			this.scrollSprites[0].paint(graphics);
			this.scrollSprites[1].move(0, 1);
			this.scrollSprites[1].paint(graphics);
			this.infoPanel.paint(graphics);
			layoutMenuItems();
			animateSelector();
			paintLayers();

			if (isIntervalElapsed(100L)) {
				this.selector[0].nextFrame();
				this.selector[1].nextFrame();
			}

			graphics.setColor(0, 0, 0);
			graphics.fillRect(0, 0, this.canvas.getWidth(), this.infoPanel.getY());
			graphics.setColor(0, 0, 0);
			graphics.fillRect(0, this.infoPanel.getY() + this.infoPanel.getHeight(), this.canvas.getWidth(), this.canvas.getHeight() - this.infoPanel.getY() + this.infoPanel.getHeight());
		}
		else if (this.screenState == 2) {//设置
			this.scrollSprites[0].move(0, 1);
			this.scrollSprites[0].paint(graphics);
			this.scrollSprites[1].move(0, 1);
			this.scrollSprites[1].paint(graphics);
			this.infoPanel.paint(graphics);
			layoutDeviseItems();
			animateSelector();

			paintLayers();

			if (isIntervalElapsed(100L)) {
				this.selector[0].nextFrame();
				this.selector[1].nextFrame();
			}

			graphics.setColor(0, 0, 0);
			graphics.fillRect(0, 0, this.canvas.getWidth(), this.titleBanner.getY());
			graphics.setColor(0, 0, 0);
			graphics.fillRect(0, this.titleBanner.getY() + this.titleBanner.getHeight(), this.canvas.getWidth(), this.canvas.getHeight() - this.titleBanner.getY() + this.titleBanner.getHeight());
			graphics.setColor(255, 255, 255);
			graphics.drawString("返回", this.canvas.getWidth() - graphics.getFont().stringWidth("返回") - 5, this.canvas.getHeight() - graphics.getFont().getHeight() - 5, 0);
		}
		else if (this.screenState == 3) {//制作团队
			graphics.drawImage(this.gradientImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			graphics.setColor(255, 255, 255);
			graphics.drawString("返回", this.canvas.getWidth() - graphics.getFont().stringWidth("返回") - 5, this.canvas.getHeight() - graphics.getFont().getHeight() - 5, 0);
			for (int i = 0; i < this.canvas.aboutLines.length; i++) {
				graphics.drawString(this.canvas.aboutLines[i], 20, 50 + i * graphics.getFont().getHeight(), Graphics.TOP | Graphics.LEFT);
			}
			if (this.canvas.getHeight() + this.canvas.aboutLines.length * graphics.getFont().getHeight() - this.textScroll > 50) {
				this.textScroll = (short)(this.textScroll + 1);
			}
		}
		else if (this.screenState == 4) {//游戏说明
			this.scrollSprites[0].move(0, 1);
			this.scrollSprites[0].paint(graphics);
			this.scrollSprites[1].move(0, 1);
			this.scrollSprites[1].paint(graphics);
			this.infoPanel.paint(graphics);
			paintGameInfo();

			graphics.setColor(0, 0, 0);
			graphics.fillRect(0, 0, this.canvas.getWidth(), this.titleBanner.getY());
			graphics.setColor(0, 0, 0);
			graphics.fillRect(0, this.titleBanner.getY() + this.titleBanner.getHeight(), this.canvas.getWidth(), this.canvas.getHeight() - this.titleBanner.getY() + this.titleBanner.getHeight());
			graphics.setColor(255, 255, 255);
			graphics.drawString("返回", this.canvas.getWidth() - graphics.getFont().stringWidth("返回") - 5, this.canvas.getHeight() - graphics.getFont().getHeight() - 5, 0);
		}
		else if (this.screenState == 5) {
			this.scrollSprites[0].move(0, 1);
			this.scrollSprites[0].paint(graphics);
			this.scrollSprites[1].move(0, 1);
			this.scrollSprites[1].paint(graphics);
			this.infoPanel.paint(graphics);
			layoutHelpItems();
			paintLayers();

			graphics.setColor(0, 0, 0);
			graphics.fillRect(0, 0, this.canvas.getWidth(), this.titleBanner.getY());
			graphics.setColor(0, 0, 0);
			graphics.fillRect(0, this.titleBanner.getY() + this.titleBanner.getHeight(), this.canvas.getWidth(), this.canvas.getHeight() - this.titleBanner.getY() + this.titleBanner.getHeight());
		}

		// Full-screen overlay; the strings are centred with the font's stringWidth, and the two
		// bottom labels sit 22 px above the bottom edge.
		if(this.moreGamesPanel){
			graphics.setColor(0x00);
			graphics.fillRect(0,0,this.canvas.getWidth(),this.canvas.getHeight());
			graphics.setColor(255,255,255);
			moreGamesBackground.paint(graphics);

			graphics.drawString("更多精彩游戏", ( this.canvas.getWidth()- graphics.getFont().stringWidth("更多精彩游戏"))/2,  this.canvas.getHeight()/2-(graphics.getFont().getHeight()*4) , 0);
			graphics.drawString("尽在游戏频道", ( this.canvas.getWidth()- graphics.getFont().stringWidth("尽在游戏频道"))/2,  this.canvas.getHeight()/2-(graphics.getFont().getHeight()*2) , 0);
			graphics.drawString("\nwap.portal.example", ( this.canvas.getWidth()- graphics.getFont().stringWidth("\nwap.portal.example"))/2,  this.canvas.getHeight()/2, 0);
			graphics.drawString("确定",0, this.canvas.getHeight() - 22, 0);
			graphics.drawString("退出", this.canvas.getWidth() - graphics.getFont().stringWidth("返回") -3, this.canvas.getHeight() - 22,0);
		}
		// Exit-prompt overlay, with its text centred and drawn at half the screen height.
		if (this.exitConfirm) {
			graphics.setColor(0x00);
			graphics.fillRect(0,0,this.canvas.getWidth(),this.canvas.getHeight());
			graphics.setColor(0xffffff);
			graphics.drawString("确认退出", (this.canvas.getWidth() - graphics.getFont()
					.stringWidth("确认退出"))/2,this.canvas.getHeight()/2, 0);
			graphics.drawString("确定",0, this.canvas.getHeight() - 22, 0);
			graphics.drawString("返回", this.canvas.getWidth()
					 - graphics.getFont().stringWidth("返回") -3, this.canvas.getHeight() - 22,0);

		 }

		// Drawn last, so it covers every other screen and overlay; the font is set again before
		// the text is drawn.
		if (GameScreen.musicPending) {
			graphics.setColor(0x00);
			graphics.fillRect(0, 0, this.canvas.getWidth(),
					this.canvas.getHeight());
			graphics.setColor(0xffffff);
			graphics.setFont(this.font);
			graphics.drawString("按任意键返回", (this.canvas.getWidth() - graphics
					.getFont().stringWidth("按任意键返回")) / 2,
					this.canvas.getHeight() / 2, 0);
		}

		this.canvas.flushGraphics();
	}

	/**
	 * Stops and releases the title music, then asks the MIDlet to exit; midiPlayer must be
	 * non-null when this is called.
	 */
	private void exitGame() {
		this.midiPlayer.stop();
		this.midiPlayer = null;
		GameMidlet.instance.exitApp();
		System.gc();
	}

	/**
	 * Sets finished so runLoop returns after the current frame, and stops and drops the title
	 * music; the music plays again only after another startMusic call.
	 */
	private void leaveToGame() {
		this.finished = true;
		this.midiPlayer.stop();
		this.midiPlayer = null;
		System.gc();
	}

	/**
	 * Advances and draws the roller reveal. While the left roller is more than 2 px right of the
	 * left selector, the rollers step scrollStep apart and scrollTicks grows. Then, for each i
	 * from 0 to scrollTicks, each half's view window is i * scrollStep wide and grows outward from
	 * a centre x. Each layer is painted at its window's own position, so the content stays still
	 * while more of it shows.
	 */
	private void paintLayers() {
		if (this.rollers[0].getX() > this.selector[0].getX() + 2) {
			this.rollers[0].move(-this.scrollStep, 0);
			this.rollers[1].move(this.scrollStep, 0);
			this.scrollTicks = (short)(this.scrollTicks + 1);
		}
		if (this.screenState == 1) {
			// The centre x is the left selector's x plus half of (row width + two selector
			// widths). Example: selector x 40, row width 80 and selector width 20 give 100, and at
			// i = 3 the left window spans 85 to 100 and the right one 100 to 115.
			for (int i = 0; i < this.scrollTicks + 1; i++) {
				this.layerLeft.setViewWindow(this.selector[0].getX() + (this.menuItems[0].getWidth() + this.selector[0].getWidth() * 2) / 2 - i * this.scrollStep, this.rollerMid.getY(), i * this.scrollStep, this.rollers[0].getHeight());
				this.layerLeft.paint(graphics, this.selector[0].getX() + (this.menuItems[0].getWidth() + this.selector[0].getWidth() * 2) / 2 - i * this.scrollStep, this.rollerMid.getY());
				this.layerRight.setViewWindow(this.selector[0].getX() + (this.menuItems[0].getWidth() + this.selector[0].getWidth() * 2) / 2, this.rollerMid.getY(), i * this.scrollStep, this.rollers[0].getHeight());
				this.layerRight.paint(graphics, this.selector[0].getX() + (this.menuItems[0].getWidth() + this.selector[0].getWidth() * 2) / 2, this.rollerMid.getY());
			}
		} else if (this.screenState == 2) {
			for (int i = 0; i < this.scrollTicks + 1; i++) {
				this.deviseLayerLeft.setViewWindow(this.selector[0].getX() + (this.deviseItems[0].getWidth() + this.selector[0].getWidth() * 2) / 2 - i * this.scrollStep, this.rollerMid.getY(), i * this.scrollStep, this.rollers[0].getHeight());
				this.deviseLayerLeft.paint(graphics, this.selector[0].getX() + (this.deviseItems[0].getWidth() + this.selector[0].getWidth() * 2) / 2 - i * this.scrollStep, this.rollerMid.getY());
				this.deviseLayerRight.setViewWindow(this.selector[0].getX() + (this.deviseItems[0].getWidth() + this.selector[0].getWidth() * 2) / 2, this.rollerMid.getY(), i * this.scrollStep, this.rollers[0].getHeight());
				this.deviseLayerRight.paint(graphics, this.selector[0].getX() + (this.deviseItems[0].getWidth() + this.selector[0].getWidth() * 2) / 2, this.rollerMid.getY());
			}
		} else if (this.screenState == 5) {
			// State 5 centres the reveal on helpAnchor.
			for (int i = 0; i < this.scrollTicks + 1; i++) {
				this.helpLayerLeft.setViewWindow(this.helpAnchor.getX() + this.helpAnchor.getWidth() / 2 - i * this.scrollStep, this.rollerMid.getY(), i * this.scrollStep, this.rollers[0].getHeight());
				this.helpLayerLeft.paint(graphics, this.helpAnchor.getX() + this.helpAnchor.getWidth() / 2 - i * this.scrollStep, this.rollerMid.getY());
				this.helpLayerRight.setViewWindow(this.helpAnchor.getX() + this.helpAnchor.getWidth() / 2, this.rollerMid.getY(), i * this.scrollStep, this.rollers[0].getHeight());
				this.helpLayerRight.paint(graphics, this.helpAnchor.getX() + this.helpAnchor.getWidth() / 2, this.rollerMid.getY());
			}
		}
		// The rollers are drawn after the layers, so they sit on top of the revealed rows.
		this.rollers[0].paint(graphics);
		this.rollers[1].paint(graphics);
	}


	/**
	 * Centres the current page in the panel, lowered by infoOffsetY on tall panels, and adds the
	 * arrows. The arrows are placed from gameInfo1's position, which is set when page 0 is drawn;
	 * both ways into state 4 start on page 0.
	 */
	private void paintGameInfo() {
		// Example: a 180 px panel moves the pages down 25 px, while a 160 px panel does not move
		// them.
		if (this.infoPanel.getHeight() > 160)
			this.infoOffsetY = 25;
		else if (this.infoPanel.getHeight() <= 160)
			this.infoOffsetY = 0;
		if (this.selectedIndex == 0) {
			this.gameInfo1.setPosition(this.infoPanel.getX() + (this.infoPanel.getWidth() - this.gameInfo1.getWidth()) / 2, this.infoPanel.getY() + (this.infoPanel.getHeight() - this.gameInfo1.getHeight()) / 2 + this.infoOffsetY);
			this.gameInfo1.paint(graphics);
		} else if (this.selectedIndex == 1) {
			this.gameInfo2.setPosition(this.infoPanel.getX() + (this.infoPanel.getWidth() - this.gameInfo1.getWidth()) / 2, this.infoPanel.getY() + (this.infoPanel.getHeight() - this.gameInfo1.getHeight()) / 2 + this.infoOffsetY);
			this.gameInfo2.paint(graphics);
		} else if (this.selectedIndex == 2) {
			this.gameInfo3.setPosition(this.infoPanel.getX() + (this.infoPanel.getWidth() - this.gameInfo1.getWidth()) / 2, this.infoPanel.getY() + (this.infoPanel.getHeight() - this.gameInfo1.getHeight()) / 2 + this.infoOffsetY);
			this.gameInfo3.paint(graphics);
		} else if (this.selectedIndex == 3) {
			this.gameInfo4.setPosition(this.infoPanel.getX() + (this.infoPanel.getWidth() - this.gameInfo1.getWidth()) / 2, this.infoPanel.getY() + (this.infoPanel.getHeight() - this.gameInfo1.getHeight()) / 2 + this.infoOffsetY);
			this.gameInfo4.paint(graphics);
		} else if (this.selectedIndex == 4) {
			this.gameInfo5.setPosition(this.infoPanel.getX() + (this.infoPanel.getWidth() - this.gameInfo1.getWidth()) / 2, this.infoPanel.getY() + (this.infoPanel.getHeight() - this.gameInfo1.getHeight()) / 2 + this.infoOffsetY);
			this.gameInfo5.paint(graphics);
		}

		// The left arrow sits at the page position + (40, 110) and is hidden on page 0; the right
		// arrow sits at + (85, 110) and is hidden on page 4.
		if (this.selectedIndex != 0) {
			this.pointers[0].setPosition(this.gameInfo1.getX() + 40, this.gameInfo1.getY() + 110);
			this.pointers[0].paint(graphics);
		}
		if (this.selectedIndex != 4) {
			this.pointers[1].setPosition(this.gameInfo1.getX() + 85, this.gameInfo1.getY() + 110);
			this.pointers[1].paint(graphics);
		}
	}

	/**
	 * Centres the six rows horizontally in the panel. Row 0 is 25 px above the spot that would
	 * centre one row vertically, and each following row is 16 px lower. Row k shows frame 2k, or
	 * 2k+1 when it is the highlighted row. Example: a panel at y 40, 200 tall, with rows 14 tall
	 * puts row 0 at 40 + 93 - 25 = 108 and row 3 at 156.
	 */
	private void layoutMenuItems() {
		int startY = 25;
		int spacingY = 16;
		if (this.selectedIndex == 0) {
			this.menuItems[0].setFrame(1);
			this.menuItems[0].setPosition(this.infoPanel.getX() + (this.infoPanel.getWidth() - this.menuItems[0].getWidth()) / 2, this.infoPanel.getY() + (this.infoPanel.getHeight() - this.menuItems[0].getHeight()) / 2 - startY);
			this.menuItems[1].setFrame(2);
			this.menuItems[1].setPosition(this.infoPanel.getX() + (this.infoPanel.getWidth() - this.menuItems[0].getWidth()) / 2, this.infoPanel.getY() + (this.infoPanel.getHeight() - this.menuItems[0].getHeight()) / 2 - startY + spacingY);
			this.menuItems[2].setFrame(4);
			this.menuItems[2].setPosition(this.infoPanel.getX() + (this.infoPanel.getWidth() - this.menuItems[0].getWidth()) / 2, this.infoPanel.getY() + (this.infoPanel.getHeight() - this.menuItems[0].getHeight()) / 2 - startY + 2 * spacingY);
			this.menuItems[3].setFrame(6);
			this.menuItems[3].setPosition(this.infoPanel.getX() + (this.infoPanel.getWidth() - this.menuItems[0].getWidth()) / 2, this.infoPanel.getY() + (this.infoPanel.getHeight() - this.menuItems[0].getHeight()) / 2 - startY + 3 * spacingY);
			this.menuItems[4].setFrame(8);
			this.menuItems[4].setPosition(this.infoPanel.getX() + (this.infoPanel.getWidth() - this.menuItems[0].getWidth()) / 2, this.infoPanel.getY() + (this.infoPanel.getHeight() - this.menuItems[0].getHeight()) / 2 - startY + 4 * spacingY);
			this.menuItems[5].setFrame(10);
			this.menuItems[5].setPosition(this.infoPanel.getX() + (this.infoPanel.getWidth() - this.menuItems[0].getWidth()) / 2, this.infoPanel.getY() + (this.infoPanel.getHeight() - this.menuItems[0].getHeight()) / 2 - startY + 5 * spacingY);
		} else if (this.selectedIndex == 1) {
			this.menuItems[0].setFrame(0);
			this.menuItems[0].setPosition(this.infoPanel.getX() + (this.infoPanel.getWidth() - this.menuItems[0].getWidth()) / 2, this.infoPanel.getY() + (this.infoPanel.getHeight() - this.menuItems[0].getHeight()) / 2 - startY);
			this.menuItems[1].setFrame(3);
			this.menuItems[1].setPosition(this.infoPanel.getX() + (this.infoPanel.getWidth() - this.menuItems[0].getWidth()) / 2, this.infoPanel.getY() + (this.infoPanel.getHeight() - this.menuItems[0].getHeight()) / 2 - startY + spacingY);
			this.menuItems[2].setFrame(4);
			this.menuItems[2].setPosition(this.infoPanel.getX() + (this.infoPanel.getWidth() - this.menuItems[0].getWidth()) / 2, this.infoPanel.getY() + (this.infoPanel.getHeight() - this.menuItems[0].getHeight()) / 2 - startY + 2 * spacingY);
			this.menuItems[3].setFrame(6);
			this.menuItems[3].setPosition(this.infoPanel.getX() + (this.infoPanel.getWidth() - this.menuItems[0].getWidth()) / 2, this.infoPanel.getY() + (this.infoPanel.getHeight() - this.menuItems[0].getHeight()) / 2 - startY + 3 * spacingY);
			this.menuItems[4].setFrame(8);
			this.menuItems[4].setPosition(this.infoPanel.getX() + (this.infoPanel.getWidth() - this.menuItems[0].getWidth()) / 2, this.infoPanel.getY() + (this.infoPanel.getHeight() - this.menuItems[0].getHeight()) / 2 - startY + 4 * spacingY);
			this.menuItems[5].setFrame(10);
			this.menuItems[5].setPosition(this.infoPanel.getX() + (this.infoPanel.getWidth() - this.menuItems[0].getWidth()) / 2, this.infoPanel.getY() + (this.infoPanel.getHeight() - this.menuItems[0].getHeight()) / 2 - startY + 5 * spacingY);
		} else if (this.selectedIndex == 2) {
			this.menuItems[0].setFrame(0);
			this.menuItems[0].setPosition(this.infoPanel.getX() + (this.infoPanel.getWidth() - this.menuItems[0].getWidth()) / 2, this.infoPanel.getY() + (this.infoPanel.getHeight() - this.menuItems[0].getHeight()) / 2 - startY);
			this.menuItems[1].setFrame(2);
			this.menuItems[1].setPosition(this.infoPanel.getX() + (this.infoPanel.getWidth() - this.menuItems[0].getWidth()) / 2, this.infoPanel.getY() + (this.infoPanel.getHeight() - this.menuItems[0].getHeight()) / 2 - startY + spacingY);
			this.menuItems[2].setFrame(5);
			this.menuItems[2].setPosition(this.infoPanel.getX() + (this.infoPanel.getWidth() - this.menuItems[0].getWidth()) / 2, this.infoPanel.getY() + (this.infoPanel.getHeight() - this.menuItems[0].getHeight()) / 2 - startY + 2 * spacingY);
			this.menuItems[3].setFrame(6);
			this.menuItems[3].setPosition(this.infoPanel.getX() + (this.infoPanel.getWidth() - this.menuItems[0].getWidth()) / 2, this.infoPanel.getY() + (this.infoPanel.getHeight() - this.menuItems[0].getHeight()) / 2 - startY + 3 * spacingY);
			this.menuItems[4].setFrame(8);
			this.menuItems[4].setPosition(this.infoPanel.getX() + (this.infoPanel.getWidth() - this.menuItems[0].getWidth()) / 2, this.infoPanel.getY() + (this.infoPanel.getHeight() - this.menuItems[0].getHeight()) / 2 - startY + 4 * spacingY);
			this.menuItems[5].setFrame(10);
			this.menuItems[5].setPosition(this.infoPanel.getX() + (this.infoPanel.getWidth() - this.menuItems[0].getWidth()) / 2, this.infoPanel.getY() + (this.infoPanel.getHeight() - this.menuItems[0].getHeight()) / 2 - startY + 5 * spacingY);
		} else if (this.selectedIndex == 3) {
			this.menuItems[0].setFrame(0);
			this.menuItems[0].setPosition(this.infoPanel.getX() + (this.infoPanel.getWidth() - this.menuItems[0].getWidth()) / 2, this.infoPanel.getY() + (this.infoPanel.getHeight() - this.menuItems[0].getHeight()) / 2 - startY);
			this.menuItems[1].setFrame(2);
			this.menuItems[1].setPosition(this.infoPanel.getX() + (this.infoPanel.getWidth() - this.menuItems[0].getWidth()) / 2, this.infoPanel.getY() + (this.infoPanel.getHeight() - this.menuItems[0].getHeight()) / 2 - startY + spacingY);
			this.menuItems[2].setFrame(4);
			this.menuItems[2].setPosition(this.infoPanel.getX() + (this.infoPanel.getWidth() - this.menuItems[0].getWidth()) / 2, this.infoPanel.getY() + (this.infoPanel.getHeight() - this.menuItems[0].getHeight()) / 2 - startY + 2 * spacingY);
			this.menuItems[3].setFrame(7);
			this.menuItems[3].setPosition(this.infoPanel.getX() + (this.infoPanel.getWidth() - this.menuItems[0].getWidth()) / 2, this.infoPanel.getY() + (this.infoPanel.getHeight() - this.menuItems[0].getHeight()) / 2 - startY + 3 * spacingY);
			this.menuItems[4].setFrame(8);
			this.menuItems[4].setPosition(this.infoPanel.getX() + (this.infoPanel.getWidth() - this.menuItems[0].getWidth()) / 2, this.infoPanel.getY() + (this.infoPanel.getHeight() - this.menuItems[0].getHeight()) / 2 - startY + 4 * spacingY);
			this.menuItems[5].setFrame(10);
			this.menuItems[5].setPosition(this.infoPanel.getX() + (this.infoPanel.getWidth() - this.menuItems[0].getWidth()) / 2, this.infoPanel.getY() + (this.infoPanel.getHeight() - this.menuItems[0].getHeight()) / 2 - startY + 5 * spacingY);
		} else if (this.selectedIndex == 4) {
			this.menuItems[0].setFrame(0);
			this.menuItems[0].setPosition(this.infoPanel.getX() + (this.infoPanel.getWidth() - this.menuItems[0].getWidth()) / 2, this.infoPanel.getY() + (this.infoPanel.getHeight() - this.menuItems[0].getHeight()) / 2 - startY);
			this.menuItems[1].setFrame(2);
			this.menuItems[1].setPosition(this.infoPanel.getX() + (this.infoPanel.getWidth() - this.menuItems[0].getWidth()) / 2, this.infoPanel.getY() + (this.infoPanel.getHeight() - this.menuItems[0].getHeight()) / 2 - startY + spacingY);
			this.menuItems[2].setFrame(4);
			this.menuItems[2].setPosition(this.infoPanel.getX() + (this.infoPanel.getWidth() - this.menuItems[0].getWidth()) / 2, this.infoPanel.getY() + (this.infoPanel.getHeight() - this.menuItems[0].getHeight()) / 2 - startY + 2 * spacingY);
			this.menuItems[3].setFrame(6);
			this.menuItems[3].setPosition(this.infoPanel.getX() + (this.infoPanel.getWidth() - this.menuItems[0].getWidth()) / 2, this.infoPanel.getY() + (this.infoPanel.getHeight() - this.menuItems[0].getHeight()) / 2 - startY + 3 * spacingY);
			this.menuItems[4].setFrame(9);
			this.menuItems[4].setPosition(this.infoPanel.getX() + (this.infoPanel.getWidth() - this.menuItems[0].getWidth()) / 2, this.infoPanel.getY() + (this.infoPanel.getHeight() - this.menuItems[0].getHeight()) / 2 - startY + 4 * spacingY);
			this.menuItems[5].setFrame(10);
			this.menuItems[5].setPosition(this.infoPanel.getX() + (this.infoPanel.getWidth() - this.menuItems[0].getWidth()) / 2, this.infoPanel.getY() + (this.infoPanel.getHeight() - this.menuItems[0].getHeight()) / 2 - startY + 5 * spacingY);
		} else if (this.selectedIndex == 5) {
			this.menuItems[0].setFrame(0);
			this.menuItems[0].setPosition(this.infoPanel.getX() + (this.infoPanel.getWidth() - this.menuItems[0].getWidth()) / 2, this.infoPanel.getY() + (this.infoPanel.getHeight() - this.menuItems[0].getHeight()) / 2 - startY);
			this.menuItems[1].setFrame(2);
			this.menuItems[1].setPosition(this.infoPanel.getX() + (this.infoPanel.getWidth() - this.menuItems[0].getWidth()) / 2, this.infoPanel.getY() + (this.infoPanel.getHeight() - this.menuItems[0].getHeight()) / 2 - startY + spacingY);
			this.menuItems[2].setFrame(4);
			this.menuItems[2].setPosition(this.infoPanel.getX() + (this.infoPanel.getWidth() - this.menuItems[0].getWidth()) / 2, this.infoPanel.getY() + (this.infoPanel.getHeight() - this.menuItems[0].getHeight()) / 2 - startY + 2 * spacingY);
			this.menuItems[3].setFrame(6);
			this.menuItems[3].setPosition(this.infoPanel.getX() + (this.infoPanel.getWidth() - this.menuItems[0].getWidth()) / 2, this.infoPanel.getY() + (this.infoPanel.getHeight() - this.menuItems[0].getHeight()) / 2 - startY + 3 * spacingY);
			this.menuItems[4].setFrame(8);
			this.menuItems[4].setPosition(this.infoPanel.getX() + (this.infoPanel.getWidth() - this.menuItems[0].getWidth()) / 2, this.infoPanel.getY() + (this.infoPanel.getHeight() - this.menuItems[0].getHeight()) / 2 - startY + 4 * spacingY);
			this.menuItems[5].setFrame(11);
			this.menuItems[5].setPosition(this.infoPanel.getX() + (this.infoPanel.getWidth() - this.menuItems[0].getWidth()) / 2, this.infoPanel.getY() + (this.infoPanel.getHeight() - this.menuItems[0].getHeight()) / 2 - startY + 5 * spacingY);
		}
	}

	/**
	 * Same layout for the four settings rows, with an 18 px pitch; row k shows frame 2k, or 2k+1
	 * when it is selected.
	 */
	private void layoutDeviseItems()
	{
		int startY = 25;
		int spacingY = 18;
		System.out.println("selected=======" + this.selectedIndex);
		if (this.selectedIndex == 0) {
			this.deviseItems[0].setFrame(1);
			this.deviseItems[0].setPosition(this.infoPanel.getX() + (this.infoPanel.getWidth() - this.deviseItems[0].getWidth()) / 2, this.infoPanel.getY() + (this.infoPanel.getHeight() - this.deviseItems[0].getHeight()) / 2 - startY);
			this.deviseItems[1].setFrame(2);
			this.deviseItems[1].setPosition(this.infoPanel.getX() + (this.infoPanel.getWidth() - this.deviseItems[0].getWidth()) / 2, this.infoPanel.getY() + (this.infoPanel.getHeight() - this.deviseItems[0].getHeight()) / 2 - startY + spacingY);
			this.deviseItems[2].setFrame(4);
			this.deviseItems[2].setPosition(this.infoPanel.getX() + (this.infoPanel.getWidth() - this.deviseItems[0].getWidth()) / 2, this.infoPanel.getY() + (this.infoPanel.getHeight() - this.deviseItems[0].getHeight()) / 2 - startY + 2 * spacingY);
			this.deviseItems[3].setFrame(6);
			this.deviseItems[3].setPosition(this.infoPanel.getX() + (this.infoPanel.getWidth() - this.deviseItems[0].getWidth()) / 2, this.infoPanel.getY() + (this.infoPanel.getHeight() - this.deviseItems[0].getHeight()) / 2 - startY + 3 * spacingY);
		} else if (this.selectedIndex == 1) {
			this.deviseItems[0].setFrame(0);
			this.deviseItems[0].setPosition(this.infoPanel.getX() + (this.infoPanel.getWidth() - this.deviseItems[0].getWidth()) / 2, this.infoPanel.getY() + (this.infoPanel.getHeight() - this.deviseItems[0].getHeight()) / 2 - startY);
			this.deviseItems[1].setFrame(3);
			this.deviseItems[1].setPosition(this.infoPanel.getX() + (this.infoPanel.getWidth() - this.deviseItems[0].getWidth()) / 2, this.infoPanel.getY() + (this.infoPanel.getHeight() - this.deviseItems[0].getHeight()) / 2 - startY + spacingY);
			this.deviseItems[2].setFrame(4);
			this.deviseItems[2].setPosition(this.infoPanel.getX() + (this.infoPanel.getWidth() - this.deviseItems[0].getWidth()) / 2, this.infoPanel.getY() + (this.infoPanel.getHeight() - this.deviseItems[0].getHeight()) / 2 - startY + 2 * spacingY);
			this.deviseItems[3].setFrame(6);
			this.deviseItems[3].setPosition(this.infoPanel.getX() + (this.infoPanel.getWidth() - this.deviseItems[0].getWidth()) / 2, this.infoPanel.getY() + (this.infoPanel.getHeight() - this.deviseItems[0].getHeight()) / 2 - startY + 3 * spacingY);
		} else if (this.selectedIndex == 2) {
			this.deviseItems[0].setFrame(0);
			this.deviseItems[0].setPosition(this.infoPanel.getX() + (this.infoPanel.getWidth() - this.deviseItems[0].getWidth()) / 2, this.infoPanel.getY() + (this.infoPanel.getHeight() - this.deviseItems[0].getHeight()) / 2 - startY);
			this.deviseItems[1].setFrame(2);
			this.deviseItems[1].setPosition(this.infoPanel.getX() + (this.infoPanel.getWidth() - this.deviseItems[0].getWidth()) / 2, this.infoPanel.getY() + (this.infoPanel.getHeight() - this.deviseItems[0].getHeight()) / 2 - startY + spacingY);
			this.deviseItems[2].setFrame(5);
			this.deviseItems[2].setPosition(this.infoPanel.getX() + (this.infoPanel.getWidth() - this.deviseItems[0].getWidth()) / 2, this.infoPanel.getY() + (this.infoPanel.getHeight() - this.deviseItems[0].getHeight()) / 2 - startY + 2 * spacingY);
			this.deviseItems[3].setFrame(6);
			this.deviseItems[3].setPosition(this.infoPanel.getX() + (this.infoPanel.getWidth() - this.deviseItems[0].getWidth()) / 2, this.infoPanel.getY() + (this.infoPanel.getHeight() - this.deviseItems[0].getHeight()) / 2 - startY + 3 * spacingY);
		} else if (this.selectedIndex == 3) {
			this.deviseItems[0].setFrame(0);
			this.deviseItems[0].setPosition(this.infoPanel.getX() + (this.infoPanel.getWidth() - this.deviseItems[0].getWidth()) / 2, this.infoPanel.getY() + (this.infoPanel.getHeight() - this.deviseItems[0].getHeight()) / 2 - startY);
			this.deviseItems[1].setFrame(2);
			this.deviseItems[1].setPosition(this.infoPanel.getX() + (this.infoPanel.getWidth() - this.deviseItems[0].getWidth()) / 2, this.infoPanel.getY() + (this.infoPanel.getHeight() - this.deviseItems[0].getHeight()) / 2 - startY + spacingY);
			this.deviseItems[2].setFrame(4);
			this.deviseItems[2].setPosition(this.infoPanel.getX() + (this.infoPanel.getWidth() - this.deviseItems[0].getWidth()) / 2, this.infoPanel.getY() + (this.infoPanel.getHeight() - this.deviseItems[0].getHeight()) / 2 - startY + 2 * spacingY);
			this.deviseItems[3].setFrame(7);
			this.deviseItems[3].setPosition(this.infoPanel.getX() + (this.infoPanel.getWidth() - this.deviseItems[0].getWidth()) / 2, this.infoPanel.getY() + (this.infoPanel.getHeight() - this.deviseItems[0].getHeight()) / 2 - startY + 3 * spacingY);
		}
    }


	/**
	 * Places the two state-5 entries 33 px right of and 35 px below helpAnchor, the second
	 * directly under the first, with the highlighted entry on its odd frame.
	 */
	private void layoutHelpItems()
	{
		int startY = 35;
		int startX = 33;
		if (this.selectedIndex == 0) {
			this.helpItems[0].setFrame(1);
			this.helpItems[0].setPosition(this.helpAnchor.getX() + startX, this.helpAnchor.getY() + startY);
			this.helpItems[1].setFrame(2);
			this.helpItems[1].setPosition(this.helpAnchor.getX() + startX, this.helpAnchor.getY() + startY + this.helpItems[0].getHeight());
		} else if (this.selectedIndex == 1) {
			this.helpItems[0].setFrame(0);
			this.helpItems[0].setPosition(this.helpAnchor.getX() + startX, this.helpAnchor.getY() + startY);
			this.helpItems[1].setFrame(3);
			this.helpItems[1].setPosition(this.helpAnchor.getX() + startX, this.helpAnchor.getY() + startY + this.helpItems[0].getHeight());
		}
	}

	/**
	 * Moves each selector half the remaining way to targetY per frame, adding one extra step when
	 * the gap left is odd; integer division alone would leave a 1 px gap forever. Example from 100
	 * to 124: 112, 118, then 121 plus 2 to 123, then 0 plus 1 to 124.
	 */
	private void animateSelector()
	{
		this.selector[0].move(0, (this.targetY[0] - this.selector[0].getY()) / 2);
		this.selector[1].move(0, (this.targetY[0] - this.selector[1].getY()) / 2);
		// The direction test uses selector[0] for both markers, which share the same y.
		if (this.targetY[0] > this.selector[0].getY()) {
			if ((this.targetY[0] - this.selector[0].getY()) % 2 != 0)
				this.selector[0].move(0, (this.targetY[0] - this.selector[0].getY()) / 2 + 1);
			if ((this.targetY[0] - this.selector[1].getY()) % 2 != 0) {
				this.selector[1].move(0, (this.targetY[0] - this.selector[1].getY()) / 2 + 1);
			}
		}
		else if (this.targetY[0] < this.selector[0].getY()) {
			// Java division rounds toward zero, so the extra step here goes the other way. From a
			// gap of -3 the markers move -1 and then -2.
			if ((this.targetY[0] - this.selector[0].getY()) % 2 != 0)
				this.selector[0].move(0, (this.targetY[0] - this.selector[0].getY()) / 2 - 1);
			if ((this.targetY[0] - this.selector[1].getY()) % 2 != 0)
				this.selector[1].move(0, (this.targetY[0] - this.selector[1].getY()) / 2 - 1);
		}
	}

	/**
	 * exitGame runs only if platformRequest returns normally; any exception is printed and the
	 * title screen keeps running.
	 */
	private void openGameSite() {
		try {
			GameMidlet.instance.platformRequest("http://games.studio.example/");
			exitGame();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Two-call timer: the first call records the start and returns false. Later calls return true
	 * once more than intervalMs has passed, and they reset the timer so the next call starts a new
	 * interval. With 33 ms frames and 100 ms, that is roughly every fifth call.
	 */
	private boolean isIntervalElapsed(long intervalMs) {
		if (this.firstTickTime == 0L) {
			this.firstTickTime = System.currentTimeMillis();
		} else {
			this.currentTickTime = System.currentTimeMillis();
			if (this.currentTickTime - this.firstTickTime > intervalMs) {
				this.firstTickTime = 0L;
				this.currentTickTime = 0L;
				return true;
			}
		}
		return false;
	}
}
