/*
 * Drives a stack of front-end screens, each one an instance picked by a screen id that indexes
 * screenNames and screenInfo: splash screens, title, main menu, ability and challenge panels,
 * option boxes, name entry, the network wait screen and the score screens. A screen changes by
 * calling destroy() and storing a new FrontEndScreen in Rocky.screen, or by clearing Rocky.screen
 * when a fight starts or resumes. Timed work comes through GameCanvas callbacks. onCallback
 * branches on the registered interval to animate or to advance. Input comes through onCommand,
 * where type 265 means "go to keyCode", either a screen id or an action id. The wait screen and
 * the score screens share a static response buffer and the Rocky.requestFlags bits: 0x80 name
 * check, 0x40 score fetch, 0x20 score submission.
 */
import java.io.InputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full front-end screen flow: splash, title, menu, char select, abilities, stats, etc.
 */
public final class FrontEndScreen extends Widget
{

	// -------------------------------------------------------------------
	// Fields
	// -------
	private int phase;
	/**
	 * Milliseconds counted up by the ability screen's callbacks; it sets the 2 s and 4 s points of
	 * that screen's text toggle.
	 */
	private int elapsed;
	/**
	 * Shared by several screens. On screens 0 and 3 it is a horizontal slide position in pixels.
	 * On screen 4 it is a slide-in percentage from 0 to 100. On screen 6 it is a 0/1 flag that
	 * picks which of two text widgets is shown.
	 */
	private int offset;
	/**
	 * Which 14-pixel-high frame of the sky strip screen 0 shows; it only climbs from 0 to 2.
	 */
	private int pulse;
	private int screenId;
	/**
	 * Highlighted item on menu and panel screens. On the wait screen 11 it instead counts
	 * milliseconds for the progress bar.
	 */
	private int selection;
	/**
	 * Number of unlocked challengers beyond the first, 0 to 5, derived from Rocky.worldReached in
	 * the constructor; it bounds selection on screen 10.
	 */
	private int unlockCount;
	private Image skyImage;
	private Image titleImage;
	private Image logoImage;
	private Image selectionImage;
	private Image headerImage;
	private Image footerImage;
	private Image barImage;
	private Image progressImage;
	private Image iconsImage;
	private Image detailImage;
	private Image titleScreenImage;
	private String statOneText;
	private String statTwoText;
	private String statThreeText;
	/**
	 * Created only on the name screens 16 and 17 under widget id 400. The command handlers find it
	 * again through findWidget(400), not through this field.
	 */
	private TextEditor inputField = null; // name input

	// -------------------------------------------------------------------
	// Class Fields
	// -------
	private static final int SCREEN_WIDTH = 176;
	/**
	 * Fixed canvas size. Every clip, fill and centring calculation below assumes a 176x208
	 * display.
	 */
	private static final int SCREEN_HEIGHT = 208;

	// Source rectangles in the icon sheet: x, y, width, height
	private static final int[][] spriteRects =
	{
		{36, 172, 36, 40}, {180, 144, 36, 40}, {144, 172, 36, 40}, {108, 172, 36, 40},
		{72, 172, 36, 40}, {124, 132, 36, 40}, {0, 172, 36, 40}, {16, 132, 36, 40}, {52, 132, 36, 40},
		{88, 132, 36, 40}, {1, 60, 28, 36}, {57, 60, 28, 36}, {168, 72, 28, 36}, {188, 108, 28, 36},
		{140, 72, 28, 36}, {85, 60, 28, 36}, {0, 96, 28, 36}, {29, 60, 28, 36}, {160, 108, 28, 36},
		{28, 96, 28, 36}, {56, 96, 28, 36}, {84, 96, 28, 36}, {112, 96, 28, 36}, {126, 36, 90, 12}, {0, 48, 90, 12},
		{92, 0, 48, 12}, {140, 0, 48, 12}, {0, 0, 46, 12}, {46, 0, 46, 12}, {0, 24, 72, 12}, {8, 12, 72, 12},
		{80, 12, 68, 12}, {148, 12, 68, 12}, {36, 36, 90, 12}, {72, 24, 90, 12}, {113, 60, 103, 12},
		{90, 48, 103, 12}
	};

	/**
	 * Read when the reset screen 20 goes back. The constructor zeroes it, so it must be set after
	 * the next screen has been built.
	 */
	public static int nextScreenOverride; // screen to open after the reset screen, 0 for the default

	/**
	 * Indexed by screenId and passed to the Widget constructor together with "/Rocky.rsg". The
	 * array order defines the screen ids used everywhere else, for example 4 is the main menu and
	 * 11 the network wait screen.
	 */
	private static final String[] screenNames =
	{
		"FESplashSK",
		"FESplashBH",
		"FESplashLE",
		"FESplashPT",
		"FERockyMain",
		"FERockyError",
		"FEGameMenu",
		"FERockyOptions",
		"FERockyHelp",
		"FERockyAbout",
		"FECharSelect",
		"FEHTTPWait",
		"FENetError",
		"FELeader",
		"FESubmitOK",
		"FEHighScore",
		"FENameTaken",
		"FECreatePrf",
		"FEViewPrf",
		"FERockyPause",
		"FERockyReset",
		"FEExitConfirm",
		"FEStoryConfirm",
		"FEProfConfirm",
		"FEQuitConfirm",
		"FELoadConfirm",
		"FEChalUnlock",
	};

	// Per screen: two string ids and the screen to return to (-1 exits, -2 resumes the fight)
	private static final int[][] screenInfo =
	{
		{
			605, 605, -1
		}, // 0
		{
			605, 605, -1
		}, // 1
		{
			605, 605, -1
		}, // 2
		{
			605, 605, -1
		}, // 3
		{
			602, 600, 21
		}, // 4
		{
			605, 600, -1
		}, // 5
		{
			605, 605, 4
		}, // 6
		{
			605, 605, 4
		}, // 7
		{
			605, 605, 4
		}, // 8
		{
			605, 605, 4
		}, // 9
		{
			605, 605, 4
		}, // 10
		{
			605, 605, 4
		}, // 11
		{
			605, 605, 4
		}, // 12
		{
			605, 605, 4
		}, // 13
		{
			605, 605, 18
		}, // 14
		{
			605, 605, 4
		}, // 15
		{
			605, 605, 4
		}, // 16
		{
			605, 605, 10
		}, // 17
		{
			605, 605, 10
		}, // 18
		{
			605, 605, -2
		}, // 19
		{
			605, 605, 7
		}, // 20
		{
			605, 605, 4
		}, // 21
		{
			605, 605, 7
		}, // 22
		{
			605, 605, 18
		}, // 23
		{
			605, 605, 19
		}, // 24
		{
			605, 605, -2
		}, // 25
		{
			605, 605, 6
		}, // 26
	};

	/**
	 * Static so that the body the wait screen downloads is still there when the high-score screen
	 * 15 is constructed and parses it.
	 */
	private static StringBuffer responseBuffer = new StringBuffer(); // HTTP response accumulator

	// Stat bar values per challenge selection
	private static final int[][] statBars =
	{
		{40, 80, 70}, {60, 80, 50}, {30, 60, 80}, {20, 100, 90}, {40, 50, 70}, {100, 100, 100}
	};

	// -------------------------------------------------------------------
	// Constructors
	// -------
	/**
	 * Initializes the object.
	 */
	public FrontEndScreen( int screenId )
	{
		// screenId must be a valid index into screenNames, or this line throws before any other
		// setup runs.
		super(null, "/Rocky.rsg", screenNames[screenId], false);

		// Rocky.fight is taken out of activeWidgets before clearAll and put back afterwards, so a
		// paused fight stays registered under an overlay such as the pause screen.
		if ( null != Rocky.fight )
			activeWidgets.removeElement(Rocky.fight);
		clearAll();

		if ( null != Rocky.fight )
			activeWidgets.addElement(Rocky.fight);
		// Each screen starts with selection 0 and no override, whatever the previous screen left
		// behind.
		flags = 0; // no flags
		this.screenId = screenId;
		selection = 0;
		nextScreenOverride = 0;
		// initPhase runs before the per-screen setup so its animation callbacks are registered for
		// every screen id that needs them.
		initPhase();
		// Unlocked challengers grow with progress. For example worldReached 9 gives unlockCount 2,
		// so on screen 10 the first three challenger slots can be chosen; 14 unlocks all six.
		switch ( Rocky.worldReached )
		{
		case 4:
		case 5:
		case 6:
		case 7:
			unlockCount = 1;
			break;
		case 8:
		case 9:
		case 10:
		case 11:
			unlockCount = 2;
			break;
		case 12:
			unlockCount = 3;
			break;
		case 13:
			unlockCount = 4;
			break;
		case 14:
			unlockCount = 5;
			break;
		default:
			unlockCount = 0;
		}
		// Loads only the images the chosen screen paints. The paint methods assume these images
		// are present for their screen.
		switch ( screenId )
		{
		case 3:
			titleScreenImage = Rocky.loadImage("rocktitle.png");
			break;
		case 4:
			if ( Rocky.musicOn )
				startMusic();
			loadMenuImages();
			selection = 0;
			break;
		case 6:
			// The cap on all three abilities grows in steps of 15 every two worlds: worldIndex 0
			// or 1 gives 10, 4 or 5 gives 40, and 12 or 13 gives 100. paintPanel blacks out each
			// bar past this cap.
			int timerValue = 10;
			switch ( Rocky.worldIndex )
			{
			case 2:
			case 3:
				timerValue = 25;
				break;
			case 4:
			case 5:
				timerValue = 40;
				break;
			case 6:
			case 7:
				timerValue = 55;
				break;
			case 8:
			case 9:
				timerValue = 70;
				break;
			case 10:
			case 11:
				timerValue = 85;
				break;
			case 12:
			case 13:
				timerValue = 100;
				break;
			default:
				break;
			}
			Rocky.maxSpeed = (byte)timerValue;
			Rocky.maxStamina = (byte)timerValue;
			Rocky.maxPower = (byte)timerValue;
			loadAbilityImages();
			selection = 0;
			break;
		case 10:
			loadFullImages();
			selection = 0;
			break;
		case 11:
			selection = 0;
			// The wait screen does its network work from a 25 ms callback, so the screen can paint
			// before the blocking request begins.
			GameCanvas.addCallback(this, 25);
			break;
		case 15:
			// Parses whatever the previous wait screen left in responseBuffer, so screen 15 only
			// shows fresh data when opened right after a successful fetch.
			parseHighScores();
			break;
		case 16:
		case 17:
			// The editor gets widget id 400, a 20-character limit, a position and size, text and
			// background colours, and a final 12. The id 400 is also the action keyCode that
			// submits the name.
			this.inputField = new TextEditor(this, 400, 20, 74, 136, 20, 16,
											 0xffff00, 0x566685, 12);
			// Screen 16 is re-entered when a name is taken, so it pre-fills the rejected name for
			// editing; screen 17 starts empty.
			if ( (16 == screenId) && (null != this.inputField) &&
					(null != Rocky.playerName) )
				this.inputField.setText(Rocky.playerName);

			break;
		case 18:
			loadProgressImages();
			updateStatsText();
			break;
		}
		// Music plays on screen 3 and later screens when it is switched on, except the pause
		// screen 19 and the confirm screens 24 and 25. startMusic ignores the call if music is
		// already playing.
		if ( 19 != screenId )
			if ( 25 != screenId )
				if ( Rocky.musicOn )
					if ( screenId >= 3 )
						if ( 24 != screenId )
							startMusic();
		// The screen registers itself and activates last, after all fields and images are ready
		// for the first paint.
		activeWidgets.addElement(this);
		activate();
	}

	// -------------------------------------------------------------------
	// Public Featured Methods
	// -------
	public final int onCommand( int type, int keyCode, int screenIndex )
	{
		// The label lets deep inner switches jump straight to the super.onCommand fallback at the
		// end.
		events:
		switch ( type )
		{
		// On the wait screen this command is swallowed so a request cannot be abandoned halfway;
		// elsewhere it acts as "back" (action 101).
		case 517:
			if ( 11 == screenId )
				return 1;
			return onCommand(265, 101, 0);

		// On the challenger screen this goes to profile creation (17) when there is no player name
		// yet, otherwise to the progress screen (18); other screens swallow it.
		case 518:
			if ( 10 == screenId )
			{
				if ( null == Rocky.playerName )
					return onCommand(265, 17, 0);
				return onCommand(265, 18, 0);
			}
			return 1;

		// keyCode is either a target screen id or one of the action ids 101, 104, 107, 108, 109
		// and 400; any other value opens that screen directly.
		case 265:
			switch ( keyCode )
			{
			// Action 101 means "back". A few screens handle it specially first; the rest go to
			// column 2 of screenInfo, where -1 exits the application and -2 resumes the paused
			// fight.
			case 101:
				switch ( screenId )
				{
				// On the name screens the text editor gets the key first and may use it up. If it
				// does not, control falls through into the case 11 handling and then the generic
				// back.
				case 16:
				case 17:
					{
						TextEditor textEditor;
						if ( ((textEditor = (TextEditor)findWidget(400)) != null) &&
								(0 != textEditor.onCommand(517, keyCode, screenIndex)) )
							return 1;
					}

				case 11:
					// Leaving during a name check drops the name that was being checked, so no
					// unconfirmed name remains.
					if ( 128 == (Rocky.requestFlags & 0x80) )
						Rocky.playerName = null;

					break;
				case 20:
					// The reset screen normally returns to screen 7, but nextScreenOverride can
					// send it elsewhere, for example to the main menu after the final challenger
					// unlock.
					screenIndex = screenInfo[screenId][2];
					if ( 0 != nextScreenOverride )
						screenIndex = nextScreenOverride;

					destroy();
					Rocky.screen = new FrontEndScreen(screenIndex);
					return 1;
				case 26:
					screenIndex = screenInfo[screenId][2];
					// Reaching world 14 after an unlock goes through the reset screen. The
					// override is set only after the constructor has run, because the constructor
					// zeroes it.
					if ( 14 == Rocky.worldReached )
						screenIndex = 20;

					destroy();
					Rocky.screen = new FrontEndScreen(screenIndex);
					if ( 20 == screenIndex )
						nextScreenOverride = 4;

					return 1;
				default:
					break;
				}
				switch ( screenInfo[screenId][2] )
				{
				case -2:
					destroy();
					Rocky.screen = null;
					// The fight screen takes over again once Rocky.screen is null and the fight is
					// unpaused.
					Rocky.fight.setPaused(false);
					return 1;

				case -1:
					Rocky.stopCurrent();
					Rocky.gameCanvas.requestExit();
					return 1;

				default:
					screenIndex = screenInfo[screenId][2];
					destroy();
					Rocky.screen = new FrontEndScreen(screenIndex);
					return 1;
				}
			case 104:
				// Sound effects follow the music toggle, and the setting is saved at once. Music
				// is stopped only when no fight exists; on other screens except the pause screen
				// it is started.
				Rocky.musicOn = !Rocky.musicOn;
				Rocky.soundEnabled = Rocky.musicOn;
				Rocky.setSoundEnabled(Rocky.musicOn);
				Rocky.saveProfile();
				Rocky.gameCanvas.repaint();
				if ( (!Rocky.musicOn) && (Rocky.fight == null) )
					stopMusic();
				else if ( 19 != screenId )
					startMusic();

				break;
			case 107:
				// Leaving a fight frees its images and drops Rocky.fight. A non-versus fight
				// returns to the ability screen 6, a versus fight to the challenger screen 10.
				boolean notVersus = Rocky.fight.isNotVersus();
				Rocky.fight.dropImages();
				Rocky.fight.destroy();
				Rocky.fight = null;
				destroy();
				if ( notVersus )
					Rocky.screen = new FrontEndScreen(6);
				else
					Rocky.screen = new FrontEndScreen(10);
				return 1;
			case 108:
				// On the story confirm screen this resets world progress and all three abilities,
				// saves, and shows the reset screen.
				if ( 22 == screenId )
				{
					Rocky.worldIndex = 0;
					Rocky.speed = 0;
					Rocky.stamina = 0;
					Rocky.power = 0;
					Rocky.saveProfile();
					Rocky.saveGame();
					destroy();
					Rocky.screen = new FrontEndScreen(20);
					break;
				}
				// On other screens it clears the player name and best results, saves, then opens
				// the challenger screen 10 through the general "open screen" path.
				Rocky.playerName = null;
				Rocky.bestKnockouts = 0;
				Rocky.bestTime = 0;
				Rocky.saveProfile();
				Rocky.saveGame();
				return onCommand(265, 10, 0);

			case 109:
				Rocky.stopCurrent();
				Rocky.gameCanvas.requestExit();
				return 1;
			case 400:
				{
					TextEditor textEditor;
					if ( (textEditor = (TextEditor)findWidget(400)) != null )
					{
						// The name is stored before the server check; the check and timeout paths
						// set it back to null on failure or cancel.
						Rocky.playerName = textEditor.getText();
						if ( null == Rocky.playerName )
							return 1;

						String playerName = Rocky.playerName;
						// Marks a name check: clears the submit (0x20) and fetch (0x40) bits and
						// sets 0x80, so handleNetworkAction takes the name-check branch. On
						// failure the flow comes back to screen 17.
						Rocky.requestFlags &= ~0x60;
						Rocky.requestFlags |= 0x80;
						Rocky.requestUrl =
							"http://scores.example/servlet/J2MEHSServlet?cmd=cu&gamename=rockylegacy&version=1.0&playername=" +
							playerName;
						Rocky.screenAfterRequest = 17;
						return onCommand(265, 11, 0);
					}
					break;
				}
			default:
				destroy();
				Rocky.screen = new FrontEndScreen(keyCode);
				break;
			}
			return 1;

		// Handled the same way on screens 16 and 17: the editor may use the key up first,
		// otherwise control falls into case 11, which cancels a pending name check.
		case 273:
			switch ( screenId )
			{
			case 16:
			case 17:
				{
					TextEditor textEditor;
					if ( ((textEditor = (TextEditor)findWidget(400)) != null) &&
							(0 != textEditor.onCommand(517, keyCode, screenIndex)) )
						return 1;
				}

			case 11:
				if ( 128 == (Rocky.requestFlags & 0x80) )
					Rocky.playerName = null;

				// From profile creation this is a plain back; from the wait screen and the error
				// screen 12 it continues to Rocky.screenAfterRequest.
				if ( 17 == screenId )
					return onCommand(265, 101, 0);

				break;
			case 12:
				break;
			default:
				return onCommand(265, 101, 0);
			}
			return onCommand(265, Rocky.screenAfterRequest, 0);

		case 275:
			// Music is treated as stopped and restarted under the same screen rules as in the
			// constructor.
			Rocky.musicPlaying = false;
			if ( 19 != screenId )
				if ( 25 != screenId )
					if ( Rocky.musicOn )
						if ( screenId >= 3 )
							if ( 24 != screenId )
								startMusic();

			break;

		case 513:
			// Splash screens 0 to 3 skip this key handling and go straight to the skip-ahead call
			// below. For other screens the break at the end leaves the outer switch and falls to
			// super.onCommand.
			if ( (0 != screenId) && (1 != screenId) && (2 != screenId) && (3 != screenId) )
			{
				switch ( keyCode )
				{
				case Canvas.UP:
				case Canvas.KEY_NUM2:
					switch ( screenId )
					{
					case 4:
						// Adding 6 modulo 7 moves up one of the seven menu items with wrap-around:
						// from 0 it gives 6, the last item.
						selection = (selection + 6) % 7;
						Rocky.gameCanvas.repaint();
						break;
					default:
						break;
					}
					break;
				case Canvas.LEFT:
				case Canvas.KEY_NUM4:
					switch ( screenId )
					{
					case 6:
					case 18:
						// Switching between the two ability slots restarts the screen's 2 s text
						// toggle from its first half.
						offset = 0;
						elapsed = 0;
						selection = (selection + 1) % 2;
						Rocky.gameCanvas.repaint();
						break;
					case 10:
						// Moves left with wrap-around over unlockCount + 1 slots. With unlockCount
						// 2, selection 0 becomes (0 + 2) % 3 = 2.
						selection = (selection + unlockCount) % (
										unlockCount + 1);
						Rocky.gameCanvas.repaint();
						break;
					default:
						break;
					}
					break;
				case Canvas.RIGHT:
				case Canvas.KEY_NUM6:
					switch ( screenId )
					{
					case 6:
					case 18:
						offset = 0;
						elapsed = 0;
						selection = (selection + 1) % 2;
						Rocky.gameCanvas.repaint();
						break;
					case 10:
						selection = (selection + 1) % (
										unlockCount + 1);
						Rocky.gameCanvas.repaint();
						break;
					default:
						break;
					}
					break;
				case Canvas.DOWN:
				case Canvas.KEY_NUM8:
					switch ( screenId )
					{
					case 4:
						selection = (selection + 1) % 7;
						Rocky.gameCanvas.repaint();
						break;
					default:
						break;
					}
					break;
				case Canvas.FIRE:
				case Canvas.KEY_NUM5:
					if ( (-6 == keyCode) && (10 != screenId) )
						return 1;

					switch ( screenId )
					{
					case 4:
						switch ( selection )
						{
						case 0:
							return onCommand(265, 6, 0);

						case 1:
							return onCommand(265, 10, 0);

						case 2:
							// A score fetch clears the name-check and submit bits and sets 0x40;
							// after a successful download the wait screen opens screen 15, and its
							// Back returns to the menu.
							Rocky.requestFlags &= ~0xa0;
							Rocky.requestFlags |= 0x40;
							Rocky.requestUrl =
								"http://scores.example/servlet/J2MEHSServlet?cmd=s&gamename=rockylegacy&version=1.0";
							Rocky.screenAfterRequest = 4;
							return onCommand(265, 11, 0);

						case 3:
							return onCommand(265, 7, 0);

						case 4:
							return onCommand(265, 8, 0);

						case 5:
							return onCommand(265, 9, 0);

						case 6:
							return onCommand(265, 101, 0);

						default:
							return 1;
						}
					case 6:
						switch ( selection )
						{
						case 0:
							// Starts a type 1 fight against Rocky.opponentLevel. The progress
							// indicator is started before the fight is built.
							stopMusic();
							destroy();
							Rocky.screen = null;
							Rocky.gameCanvas.startProgress(20);
							Rocky.fight = new FightScreen(1);
							Rocky.fight.startRound(Rocky.opponentLevel);
							Rocky.fight.reset();
							Rocky.fight.activate();
							return 1;
						case 1:
							// The second slot starts a type 0 fight only on odd worldIndex values.
							// On even ones nothing starts and the command goes on to
							// super.onCommand.
							switch ( Rocky.worldIndex )
							{
							case 1:
							case 3:
							case 5:
							case 7:
							case 9:
							case 11:
							case 13:
								stopMusic();
								destroy();
								Rocky.screen = null;
								Rocky.gameCanvas.startProgress(20);
								Rocky.fight = new FightScreen(0);
								Rocky.fight.startRound(Rocky.opponentLevel);
								Rocky.fight.reset();
								Rocky.fight.activate();
								return 1;
							default:
								break events;
							}
						default:
							break events;
						}
					case 10:
						// Challenger slots 0 to 5 map to versus boxers 6 to 11. Health relies on
						// the versusStamina that paintPanel last copied from statBars for this
						// selection, so the screen must have painted at least once.
						Rocky.versusBoxer = selection + 6;
						Rocky.versusKnockouts = 0;
						Rocky.versusTime = 0;
						Rocky.versusHealth = 100 + Rocky.versusStamina;
						stopMusic();
						destroy();
						Rocky.screen = null;
						Rocky.gameCanvas.startProgress(20);
						Rocky.fight = new FightScreen(2);
						Rocky.fight.startRound(3);
						Rocky.fight.reset();
						Rocky.fight.activate();
						break;
					case 12:
						return onCommand(265, Rocky.screenAfterRequest, 0);

					case 14:
					case 20:
					case 26:
						return onCommand(265, 101, 0);

					case 18:
						switch ( selection )
						{
						case 0:
							{
								if ( null == Rocky.playerName )
									return onCommand(265, 17, 0);

								// Marks a plain submission: clears 0x80 and 0x40 and sets 0x20, so
								// the success path goes to screen 14, not the registration path.
								Rocky.requestFlags &= ~0xc0;
								Rocky.requestFlags |= 0x20;
								String playerName = Rocky.playerName;
								int time = Rocky.bestTime;
								// The time is capped to 24 bits because the knockouts fill the top
								// byte. For example 125 s with 3 knockouts packs to 125 | (3 <<
								// 24) = 50331773.
								if ( time > 0xffffff )
									time = 0xffffff;

								int packedScore =
									time | (Rocky.bestKnockouts << 24);
								Rocky.requestUrl =
									"http://scores.example/servlet/J2MEHSServlet?cmd=ss&gamename=rockylegacy&version=1.0&score=" +
									packedScore + "&playername=" + playerName;
								Rocky.screenAfterRequest = 18;
								return onCommand(265, 11, 0);
							}
						case 1:
							return onCommand(265, 23, 0);

						default:
							break events;
						}
					default:
						break;
					}
					break;
				default:
					break;
				}
				break;
			}
			// Splash screens skip ahead on any key
			onCallback(0, 1000);
			// On splash screens any key acts as a fake 1000 ms callback. Screens 0 to 2 advance to
			// their next screen, and screen 3 jumps to the menu.
			return 1;

		default:
			break;
		}
		return super.onCommand(type, keyCode, screenIndex);
	}

	public final void onCallback( int time, int interval )
	{
		// Screen 0 uses the 80 ms tick to slide the sky strip in from 176 in steps of 40 (176,
		// 136, 96, 56, 16, then clamped to 0). After that it steps pulse 0, 1, 2 and then
		// registers a 2500 ms callback to leave.
		if ( (80 == interval) && (0 == screenId) )
		{
			offset -= 40;
			if ( offset <= 0 )
			{
				offset = 0;
				if ( pulse < 2 )
					pulse++;
				else
					GameCanvas.addCallback(this, 2500);


			}
			Rocky.gameCanvas.repaint();
			return;
		}
		// Any interval not handled above moves the splash sequence forward: 0 goes to 1, 1 goes to
		// 3, 2 goes to 4. Screen 3 tells its 1000 ms skip apart from its 125 ms slide ticks.
		switch ( screenId )
		{
		case 0:
			destroy();
			Rocky.screen = new FrontEndScreen(1);
			return;
		case 1:
			destroy();
			Rocky.screen = new FrontEndScreen(3);
			return;
		case 2:
			destroy();
			Rocky.screen = new FrontEndScreen(4);
			return;
		case 3:
			if ( interval == 1000 )
			{
				destroy();
				Rocky.screen = new FrontEndScreen(4);
				return;
			}
			slideOut();
			return;
		case 4:
			slideIn();
			return;
		case 6:
			// Alternates the ability screen's two text widgets: offset switches to 1 after 2 s and
			// back to 0 at 4 s, when the count restarts.
			elapsed += time;
			if ( elapsed >= 4000 )
			{
				elapsed = 0;
				offset = 0;
				Rocky.gameCanvas.repaint();
			}
			else if ( (elapsed >= 2000) && (0 == offset) )
			{
				offset = 1;
				Rocky.gameCanvas.repaint();
			}
			return;
		case 11:
			handleNetworkAction(time, interval);
			return;
		default:
			return;
		}
	}

	// Painting
	public final void paintBackground( Graphics g )
	{
		// Each case resets the clip to the full screen, because paint left it at the widget
		// bounds, and clears before drawing. Screen 26 clears inside paintTitleImage.
		switch ( screenId )
		{
		case 0:
		case 1:
		case 2:
			g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			g.setColor(0xffffff);
			g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			return;
		case 3:
			g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			g.setColor(0x000000);
			g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			g.drawImage(titleScreenImage, offset,
						(SCREEN_HEIGHT - titleScreenImage.getHeight()) / 2, 0);
			return;
		case 4:
			g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			g.setColor(0x000000);
			g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			paintMenu(g);
			return;
		case 6:
			g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			g.setColor(0x000000);
			g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			paintPanel(g, true);
			return;
		case 7:
		case 19:
		case 20:
			g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			g.setColor(0x000000);
			g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			g.setColor(0x0000ff);
			g.fillRect(38, 75, 100, 58);
			drawFrame(g, 38, 75, 100, 58, 0xffffff);
			Widget button;
			// The music toggle's label is refreshed on every paint, so it matches Rocky.musicOn
			// after action 104 without any other update.
			if ( null != (button = findWidget(104)) )
				button.setText(
					(Rocky.musicOn) ? Rocky.strings.get(520) : Rocky.strings.get(521));

			return;
		case 8:
		case 9:
			g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			g.setColor(0x000000);
			g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			drawFrame(g, 0, 0, SCREEN_WIDTH, SCREEN_HEIGHT, 0xffffff);
			return;
		case 10:
			g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			g.setColor(0x000000);
			g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			paintPanel(g, false);
			return;
		case 11:
			g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			g.setColor(0x000000);
			g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			g.setColor(0xff0000);
			// selection holds elapsed milliseconds here, so the red bar fills 156 px over the 60 s
			// timeout; after 30000 ms it is 78 px wide.
			g.fillRect(10, 168, (156 * selection) / 60000, 10);
			return;
		case 18:
			g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			g.setColor(0x000000);
			g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			paintHelp(g);
			return;
		case 26:
			paintTitleImage(g);
			return;
		default:
			g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			g.setColor(0x000000);
			g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			return;
		}
	}

	// Painting
	public final void paint( Graphics g )
	{
		// Nothing is drawn while attribute bit 0x1000 is set. The clip starts at this widget's
		// bounds before the background and children are drawn.
		if ( (0 == (attributes & 0x1000)) && (null != g) )
		{
			g.setClip(x, y, width, height);
			paintBackground(g);
			// An exception from one child is swallowed so the remaining children and the splash
			// overlay still paint.
			for  ( Enumeration widgets = children.elements(); widgets.hasMoreElements();  )
				try
				{
					/*
					**  Paint each widget.
					*/
					((Widget)widgets.nextElement()).paint(g);
				}
				catch ( Exception e )
				{
				}

			// The sky strip on screen 0 is drawn after the children so it stays on top. It is
			// loaded lazily on first paint, and nothing is drawn if the load returns null.
			if ( 0 == screenId )
			{
				if ( null == skyImage )
				{
					skyImage = Rocky.loadImage("skyzonea.png");
					if ( null == skyImage )
						return;

				}
				// The strip is clipped to a 90x14 window at y 130, and the image is shifted up 14
				// px per pulse, so each pulse shows the next frame. imageX moves from -151 to 25
				// as offset falls from 176 to 0.
				int imageX = (25 - offset);
				g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
				g.clipRect(imageX, 130, 90, 14);
				g.drawImage(skyImage, imageX, 130 - 14 * pulse, 0);
			}
		}
	}

	// -------------------------------------------------------------------
	// Private Featured Methods
	// -------
	// Painting
	private void paintMenu( Graphics g )
	{
		g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		// offset is a percentage: at 0 the title sits fully above the screen and the logo fully
		// off the left edge; at 100 both are in place. With a 40 px high title, offset 50 puts it
		// at y -20.
		int titleY = ((offset * titleImage.getHeight()) / 100) -
					 titleImage.getHeight();
		int logoX = ((offset * logoImage.getWidth()) / 100) -
					logoImage.getWidth();
		g.drawImage(titleImage, 0, titleY, 0);
		g.drawImage(logoImage, logoX,
					(SCREEN_HEIGHT - logoImage.getHeight()) + 4, 0);
		// The seven buttons appear only once slideIn has reached phase 2. Each row passes a pair
		// of sprite indexes into spriteRects, the highlighted one for the selected row and the
		// plain one otherwise.
		if ( 2 == phase )
		{
			int buttonX = (SCREEN_WIDTH - selectionImage.getWidth());
			int buttonY = titleImage.getHeight() + 2;
			int buttonHeight = selectionImage.getHeight() + 3;
			drawButton(g, buttonX, buttonY + (0 * buttonHeight),
					   (0 == selection) ? 36 : 35, (0 == selection));
			drawButton(g, buttonX, buttonY + (1 * buttonHeight),
					   (1 == selection) ? 34 : 33, (1 == selection));
			drawButton(g, buttonX, buttonY + (2 * buttonHeight),
					   (2 == selection) ? 24 : 23, (2 == selection));
			drawButton(g, buttonX, buttonY + (3 * buttonHeight),
					   (3 == selection) ? 30 : 29, (3 == selection));
			drawButton(g, buttonX, buttonY + (4 * buttonHeight),
					   (4 == selection) ? 26 : 25, (4 == selection));
			drawButton(g, buttonX, buttonY + (5 * buttonHeight),
					   (5 == selection) ? 32 : 31, (5 == selection));
			drawButton(g, buttonX, buttonY + (6 * buttonHeight),
					   (6 == selection) ? 28 : 27, (6 == selection));
		}
	}

	private void paintPanel( Graphics g, boolean showStats )
	{
		// showStats is true for the ability screen 6 and false for the challenger screen 10. Texts
		// come from string ids offset by selection, with world-dependent strings for the second
		// ability slot.
		Widget widget = findWidget(105);
		if ( showStats )
		{
			if ( widget != null )
			{
				// Widget 105 is blank while offset is 1 and widget 106 is blank while offset is 0,
				// so the two texts take turns every 2 s.
				if ( 1 == offset )
					widget.setText("");
				else if ( (0 == (Rocky.worldIndex % 2)) && (1 == selection) )
					widget.setText(Rocky.strings.get(505));
				else
					widget.setText(Rocky.strings.get(500 + selection));

			}
			if ( (widget = findWidget(106)) != null )
			{
				if ( 0 == offset )
					widget.setText("");
				else if ( 1 == selection )
				{
					if ( 0 == (Rocky.worldIndex % 2) )
						widget.setText(Rocky.strings.get(507));
					else
						widget.setText(Rocky.strings.get(540 + (
										  Rocky.worldIndex / 2)));
				}
				else
					widget.setText(Rocky.strings.get(506 + selection));
			}
		}
		else
		{
			if ( (widget = findWidget(106)) != null )
				widget.setText(Rocky.strings.get(580 + selection));
			if ( (widget = findWidget(113)) != null )
				widget.setText(Rocky.strings.get(570 + selection));
		}
		g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		int headerX = ((SCREEN_WIDTH - headerImage.getWidth())) / 2;
		int headerY = 0;
		g.drawImage(headerImage, headerX, headerY, 0);
		int footerX = ((SCREEN_WIDTH - footerImage.getWidth())) / 2;
		int footerY;
		// On screen 10 the footer sits 3 px above the progress image at the bottom; on screen 6 it
		// sits 5 px above y 200.
		if ( 10 == screenId )
			footerY = (SCREEN_HEIGHT - progressImage.getHeight())
					  - footerImage.getHeight() - 3;

		else
			footerY = 200 - footerImage.getHeight() - 5;

		g.drawImage(footerImage, footerX, footerY, 0);
		if ( 10 == screenId )
		{
			int progressY = (SCREEN_HEIGHT - progressImage.getHeight());
			g.drawImage(progressImage, 0, progressY, 0);
		}
		// The grey frame starts 3 px below the icon row, whose height is taken from sprite 9 (40
		// px).
		drawFrame(g, 0, headerImage.getHeight() +
				  spriteRects[9][3] +
				  3, SCREEN_WIDTH, 58, 0x7b7d7b);
		if ( 10 == screenId )
			progressImage.getHeight();
		int topMargin = headerImage.getHeight();
		if ( showStats )
		{
			// Two icons are drawn in the first and third of three 36 px slots: startX is (176 -
			// 108) / 2 = 34, so they sit at x 34 and 106.
			int spacing = spriteRects[9][2];
			int startX = ((SCREEN_WIDTH - (spacing * 3))) / 2;
			drawIcon(g, startX + (0 * spacing), topMargin,
					 (0 == selection) ? 7 : 6);
			drawIcon(g, startX + (2 * spacing), topMargin,
					 (1 == selection) ? 9 : 8);
		}
		else
		{
			// Six 28 px slots give startX (176 - 168) / 2 = 4. Each slot beyond unlockCount draws
			// sprite 10 instead of a challenger.
			int spacing = spriteRects[12][2];
			int startX = ((SCREEN_WIDTH - (spacing * 6))) / 2;
			drawIcon(g, startX + (0 * spacing), topMargin,
					 (0 == selection) ? 12 : 11);
			if ( unlockCount >= 1 )
				drawIcon(g, startX + (1 * spacing), topMargin,
						 (1 == selection) ? 14 : 13);

			else
				drawIcon(g, startX + (1 * spacing), topMargin, 10);

			if ( unlockCount >= 2 )
				drawIcon(g, startX + (2 * spacing), topMargin,
						 (2 == selection) ? 16 : 15);

			else
				drawIcon(g, startX + (2 * spacing), topMargin, 10);

			if ( unlockCount >= 3 )
				drawIcon(g, startX + (3 * spacing), topMargin,
						 (3 == selection) ? 18 : 17);

			else
				drawIcon(g, startX + (3 * spacing), topMargin, 10);

			if ( unlockCount >= 4 )
				drawIcon(g, startX + (4 * spacing), topMargin,
						 (4 == selection) ? 20 : 19);

			else
				drawIcon(g, startX + (4 * spacing), topMargin, 10);

			if ( unlockCount >= 5 )
				drawIcon(g, startX + (5 * spacing), topMargin,
						 (5 == selection) ? 22 : 21);

			else
				drawIcon(g, startX + (5 * spacing), topMargin, 10);

		}
		// Three bar frames at y 104, 118 and 132. The fills are inset 2 px across and drawn 2 px
		// lower, 3 px shorter.
		int barsX = (SCREEN_WIDTH - barImage.getWidth()) - 5;
		g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		g.drawImage(barImage, barsX, 104, 0);
		g.drawImage(barImage, barsX, 118, 0);
		g.drawImage(barImage, barsX, 132, 0);
		barsX += 2;
		int barsWidth = barImage.getWidth() - 4;
		int barsHeight = barImage.getHeight() - 3;
		int statOne, statTwo, statThree;
		byte statOneMax, statTwoMax, statThreeMax;
		if ( showStats )
		{
			statOne = Rocky.speed;
			statTwo = Rocky.stamina;
			statThree = Rocky.power;
			statOneMax = Rocky.maxSpeed;
			statTwoMax = Rocky.maxStamina;
			statThreeMax = Rocky.maxPower;
		}
		else
		{
			// Painting also copies the chosen challenger's row into the versus stats; the versus
			// fight start reads versusStamina from here.
			statOne = statBars[selection][0];
			statTwo = statBars[selection][1];
			statThree = statBars[selection][2];
			Rocky.versusSpeed = (byte)statOne;
			Rocky.versusStamina = (byte)statTwo;
			Rocky.versusPower = (byte)statThree;
			statOneMax = statTwoMax = statThreeMax = 100;
		}
		g.setColor(0x00ff00);
		// Fill width scales from percent to pixels. With a 60 px bar image, barsWidth is 56, so a
		// stat of 40 fills 56 * 40 / 100 = 22 px.
		g.fillRect(barsX, 106, (barsWidth * statOne) / 100, barsHeight);
		g.fillRect(barsX, 120, (barsWidth * statTwo) / 100, barsHeight);
		g.fillRect(barsX, 134, (barsWidth * statThree) / 100, barsHeight);
		// Black out the part of each bar beyond its maximum
		g.setColor(0x000000);
		// Each bar is blacked out from its cap to its end. With barsWidth 56 and a cap of 40,
		// black covers x offsets 22 to 56, so a stat can never appear to go past its cap.
		g.fillRect(barsX + ((barsWidth * statOneMax) / 100), 106, barsWidth -
				   ((barsWidth * statOneMax) / 100), barsHeight);
		g.fillRect(barsX + ((barsWidth * statTwoMax) / 100), 120, barsWidth -
				   ((barsWidth * statTwoMax) / 100), barsHeight);
		g.fillRect(barsX + ((barsWidth * statThreeMax) / 100), 134, barsWidth -
				   ((barsWidth * statThreeMax) / 100), barsHeight);
		// The "value/max" strings are rebuilt and pushed into widgets 110 to 112 on every paint.
		statOneText = "" + statOne + "/" + statOneMax;
		statTwoText = "" + statTwo + "/" + statTwoMax;
		statThreeText = "" + statThree + "/" + statThreeMax;
		if ( null != (widget = findWidget(110)) )
			widget.setText(statOneText);

		if ( null != (widget = findWidget(111)) )
			widget.setText(statTwoText);

		if ( null != (widget = findWidget(112)) )
			widget.setText(statThreeText);

	}

	private void paintHelp( Graphics g )
	{
		Widget widget;
		// The progress screen's caption follows selection through string ids 503 and 504.
		if ( null != (widget = findWidget(105)) )
			widget.setText(Rocky.strings.get(503 + selection));

		g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		int headerX = ((SCREEN_WIDTH - headerImage.getWidth())) / 2;
		int headerY = 0;
		g.drawImage(headerImage, headerX, headerY, 0);
		int footerX = ((SCREEN_WIDTH - footerImage.getWidth())) / 2;
		int footerY;
		footerY = 200 - footerImage.getHeight() - 5;
		g.drawImage(footerImage, footerX, footerY, 0);
		drawFrame(g, 0, 89, SCREEN_WIDTH, 14, 0x7b7d7b);
		drawFrame(g, 0, 106, SCREEN_WIDTH, 14, 0x7b7d7b);
		drawFrame(g, 0, 123, SCREEN_WIDTH, 14, 0x7b7d7b);
		{
			int topMargin = headerImage.getHeight();
			// Uses the same three-slot layout as the ability panel, with 36 px slots from sprite
			// 5, and draws sprites 0 to 3 for the two choices.
			int spacing = spriteRects[5][2];
			int startX = ((SCREEN_WIDTH - (spacing * 3))) / 2;
			drawIcon(g, startX + (0 * spacing), topMargin,
					 (0 == selection) ? 1 : 0);
			drawIcon(g, startX + (2 * spacing), topMargin,
					 (1 == selection) ? 3 : 2);
		}
	}

	private void paintTitleImage( Graphics g )
	{
		Widget widget = findWidget(525);
		String storyName = "";
		int storyNumber = 0;
		// Worlds 8, 12, 13 and 14 each choose their own caption number and image name; any other
		// world uses caption number 0 and the image name in string 821.
		switch ( Rocky.worldReached )
		{
		case 8:
			storyNumber = 1;
			storyName = Rocky.strings.get(840);
			break;
		case 12:
			storyNumber = 2;
			storyName = Rocky.strings.get(845);
			break;
		case 13:
			storyNumber = 3;
			storyName = Rocky.strings.get(835);
			break;
		case 14:
			storyNumber = 4;
			storyName = Rocky.strings.get(809);
			break;
		default:
			storyName = Rocky.strings.get(821);
		}
		if ( widget != null )
			widget.setText(Rocky.strings.get(550 + storyNumber));

		// iconsImage is loaded once and only serves as a check that the image exists. If it is
		// null the screen stays black. detailImage is loaded again on every paint and centred 30
		// px above the middle.
		if ( iconsImage == null )
			iconsImage = Rocky.loadImage(storyName);

		g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		g.setColor(0x000000);
		g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		if ( iconsImage == null )
			return;

		detailImage = Rocky.loadImage(storyName);
		int imageWidth = detailImage.getWidth();
		int imageX = ((SCREEN_WIDTH - imageWidth)) / 2;
		int imageY = ((SCREEN_HEIGHT - detailImage.getHeight())) / 2 - 30;
		g.drawImage(detailImage, imageX, imageY, 0);
	}

	/**
	 * Draws a 1 px outline as four filled rectangles, so the right and bottom edges lie inside x +
	 * w and y + h.
	 */
	public static void drawFrame( Graphics g, int x, int y, int w, int h, int color )
	{
		g.setColor(color);
		g.fillRect(x, y, w, 1);
		g.fillRect(x, y, 1, h);
		g.fillRect(x, y + h - 1, w, 1);
		g.fillRect(x + w - 1, y, 1, h);
	}

	/**
	 * Centres a sprite from the icon sheet inside the selection image's area, with the highlight
	 * image behind it when selected. It clips to the sprite's rectangle and draws the whole sheet
	 * shifted so only that sprite shows.
	 */
	private void drawButton( Graphics g, int x, int y, int icon, boolean selected )
	{
		int spriteWidth = spriteRects[icon][2];
		int spriteHeight = spriteRects[icon][3];
		int spriteX = spriteRects[icon][0];
		int spriteY = spriteRects[icon][1];
		int drawX, drawY;
		g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		if ( selected )
			g.drawImage(selectionImage, x, y, 0);

		drawX = x + ((selectionImage.getWidth() - spriteWidth)) / 2;
		drawY = y + ((selectionImage.getHeight() - spriteHeight)) / 2;
		g.clipRect(drawX, drawY, spriteWidth, spriteHeight);
		g.drawImage(iconsImage, drawX - spriteX, drawY - spriteY, 0);
	}

	/**
	 * Draws sprite icon at x,y with no centring: the clip limits the shifted sheet to the sprite's
	 * width and height.
	 */
	private void drawIcon( Graphics g, int x, int y, int icon )
	{
		int spriteX = spriteRects[icon][0];
		int spriteY = spriteRects[icon][1];
		int spriteWidth = spriteRects[icon][2];
		int spriteHeight = spriteRects[icon][3];
		g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		g.clipRect(x, y, spriteWidth, spriteHeight);
		g.drawImage(iconsImage, x - spriteX, y - spriteY, 0);
	}

	/**
	 * Runs on the menu's 40 ms tick: 10 ticks take offset from 0 to 100, and phase 2 then lets
	 * paintMenu show the buttons.
	 */
	private void slideIn()
	{
		offset += 10;
		if ( offset >= 100 )
		{
			offset = 100;
			phase = 2;
		}
		Rocky.gameCanvas.repaint();
	}

	/**
	 * The title moves left 8 px per 125 ms tick from x 176 until it has fully left the screen. The
	 * next tick, seeing phase 2, opens the menu.
	 */
	private void slideOut()
	{
		if ( 2 == phase )
		{
			destroy();
			Rocky.screen = new FrontEndScreen(4);
			return;
		}
		offset -= 8;
		if ( offset <= -titleScreenImage.getWidth() )
		{
			offset = titleScreenImage.getWidth();
			phase = 2;
		}
		Rocky.gameCanvas.repaint();
	}

	/**
	 * Sets each animated screen's starting state and registers its timer. Splash screens wait 2500
	 * ms; screen 0 ticks every 80 ms and screen 3 every 125 ms. Screens 4 and 6 tick every 40 ms,
	 * and all other screens start at phase 2 with no timer.
	 */
	private void initPhase()
	{
		switch ( screenId )
		{
		case 0:
		case 1:
		case 2:
		case 3:
			phase = 0;
			offset = SCREEN_WIDTH;
			pulse = 0;
			if ( 3 == screenId )
				GameCanvas.addCallback(this, 125);
			else
				GameCanvas.addCallback(this,
									   (0 == screenId) ? 80 : 2500);

			break;
		case 4:
			phase = 1;
			elapsed = 0;
			offset = 0;
			GameCanvas.addCallback(this, 40);
			break;
		case 6:
			phase = 2;
			elapsed = 0;
			offset = 0;
			GameCanvas.addCallback(this, 40);
			break;
		default:
			phase = 2;
			break;
		}
	}

	private void updateStatsText()
	{
		Widget widget;
		if ( null != (widget = findWidget(535)) )
			widget.setText(Rocky.playerName);

		if ( null != (widget = findWidget(536)) )
		{
			// Fills the progress screen's labels from the saved profile. bestTime is seconds: 125
			// prints as "TIME: 2:05", tens and units being printed separately to keep the leading
			// zero.
			statOneText = "KNOCKOUTS: " + Rocky.bestKnockouts;
			widget.setText(statOneText);
		}
		if ( null != (widget = findWidget(537)) )
		{
			int minutes = Rocky.bestTime / 60;
			int seconds = Rocky.bestTime % 60;
			int tens = seconds / 10;
			int remainder = seconds % 10;
			statTwoText = "TIME: " + minutes + ":" + tens + "" + remainder;
			widget.setText(statTwoText);
		}
	}

	// Networking
	private int handleNetworkAction( int time, int interval )
	{
		// The 40 ms tick only adds the elapsed time into selection for the progress bar.
		if ( 40 == interval )
		{
			selection += time;
			Rocky.gameCanvas.repaint();
			return 1;
		}
		// The 25 ms callback runs the request. It swaps in a 40 ms progress tick and a 60000 ms
		// timeout, then does the blocking connect and read, calling serviceRepaints so status
		// texts show before each blocking step.
		if ( 25 == interval )
		{
			GameCanvas.removeCallback(this);
			GameCanvas.addCallback(this, 40);
			GameCanvas.addCallback(this, 60000);
			Widget widget = findWidget(525);
			StreamConnection connection = null;
			InputStream stream = null;
			if ( null != widget )
			{
				widget.setText(Rocky.strings.get(350));
				Rocky.gameCanvas.repaint();
				Rocky.gameCanvas.serviceRepaints();
			}
			try
			{
				int responseOffset;
				connection = (StreamConnection)Connector.open(Rocky.requestUrl);
				if ( null != widget )
				{
					widget.setText(Rocky.strings.get(355));
					Rocky.gameCanvas.repaint();
					Rocky.gameCanvas.serviceRepaints();
				}
				stream = connection.openInputStream();
				responseBuffer.setLength(0);
				// The body is read a byte at a time and each byte is stored as one char, so only
				// single-byte text comes through unchanged.
				while ( -1 != (responseOffset = stream.read())  )
					responseBuffer.append((char)responseOffset);

			}
			catch ( Exception e )
			{
				// Any failure during connect or read leaves the buffer empty, and the flag checks
				// below treat that as a failed request.
				if ( null != widget )
				{
					widget.setText(Rocky.strings.get(351));
					Rocky.gameCanvas.repaint();
					Rocky.gameCanvas.serviceRepaints();
				}
				responseBuffer.setLength(0);
			}
			try
			{
				/*
				**  Close all connections.
				*/
				if ( null != stream )
					stream.close();

				if ( null != connection )
					connection.close();

			}
			catch ( Exception e )
			{
			}

			// The checks run in the order 0x20, 0x40, 0x80. A registration carries both 0x80 and
			// 0x20, so it lands here: on success it saves the profile and opens screen 18; a plain
			// submission opens screen 14.
			if ( 32 == (Rocky.requestFlags & 0x20) )
			{
				/*
				**  This is a score submission.
				*/
				if ( responseBuffer.length() > 0 )
				{
					if ( 128 == (Rocky.requestFlags & 0x80) )
					{
						Rocky.saveProfile();
						return onCommand(265, 18, 0);
					}
					return onCommand(265, 14, 0);
				}
				if ( 128 == (Rocky.requestFlags & 0x80) )
					Rocky.playerName = null;

				return onCommand(265, 12, 0);

			}
			if ( 64 == (Rocky.requestFlags & 0x40) )
			{
				/*
				**  This is a high score retrieval.
				*/
				if ( responseBuffer.length() > 0 )
					return onCommand(265, 15, 0);


				return onCommand(265, 12, 0);

			}
			if ( 128 == (Rocky.requestFlags & 0x80) )
			{
				/*
				**  This is a player name check.
				*/
				if ( responseBuffer.length() > 0 )
				{
					// Only the first line of the reply is read, as an integer. A reply that starts
					// with a line break is read as "0", meaning the name is taken.
					String response = responseBuffer.toString();
					int position = response.indexOf('\n');
					if ( position < 0 )
						position = response.indexOf('\r');

					if ( 0 == position )
						response = "0";

					else if ( position >= 1 )
						response = response.substring(0, position);


					int id = 0;
					try
					{
						id = Integer.parseInt(response);
					}
					catch ( Exception e )
					{
						/*
						**  No id in the response: an error, as with no response.
						*/
						Rocky.playerName = null;
						return onCommand(265, 12, 0);
					}
					// A positive id means the name is free. The same wait screen then re-sends it
					// as a registration with 0x20 added, restarting the progress bar through
					// selection and the 25 ms callback.
					if ( 0 < id )
					{
						/*
						**  The name is available; send it again as a registration.
						*/
						selection = 0;
						Rocky.requestUrl =
										  "http://scores.example/servlet/J2MEHSServlet?cmd=cu&gamename=rockylegacy&version=1.0&playername=" +
										  Rocky.playerName;
						Rocky.requestFlags |= 0x20;
						GameCanvas.addCallback(this, 25);
						return 1;
					}
					else
					{
						/*
						**  The name is taken.
						*/
						return onCommand(265, 16, 0);

					}
				}
				else
				{
					/*
					**  An error has occurred.
					*/
					Rocky.playerName = null;
					return onCommand(265, 12, 0);

				}
			}
			else
			{
				/*
				**  No request is pending; clear the request flags.
				*/
				Rocky.requestFlags &= ~0xe0;
			}
			return 1;
		}
		// Any other interval, such as the 60000 ms timeout registered above, ends the wait and
		// opens the network error screen 12.
		destroy();
		Rocky.screen = new FrontEndScreen(12);
		return 1;
	}

	private void parseHighScores()
	{
		// Each row is "name|packed|..." and rows end with '\n'. For every row the name and a
		// "knockouts / m:ss" line are added to Rocky.highScoreText. Parsing stops at the first row
		// with no '|' before its end, or once 10 rows are done.
		String text = responseBuffer.toString();
		int ranking = 0;
		int top = responseBuffer.length();
		int begin = 0;
		Rocky.highScoreText = "";
		while ( begin < top )
		{
			/*
			**  Find the next boundary.
			*/
			int end = text.indexOf('\n', begin);
			if ( -1 == end )
				end = top;

			/*
			**  Look for the player name.
			*/
			int offset = text.indexOf('|', begin);
			if ( (-1 == offset) || (offset > end) )
				break;

			Rocky.highScoreText = Rocky.highScoreText.concat(text.substring(begin, offset) + "\n");

			/*
			**  Look for the packed values.
			*/
			int packedBegin = offset + 1;
			int packedEnd = text.indexOf('|', packedBegin);
			if ( -1 == packedEnd )
				break;

			/*
			**  Parse the packed values.
			*/
			int packedScores = Integer.parseInt(text.substring(packedBegin, packedEnd));

			/*
			**  Unpack that data and add it.
			*/
			int time = (packedScores & 0x00ffffff);
			// The low 24 bits are seconds and the next 7 bits are knockouts, capped at 99.
			// 50331773 unpacks to 125 s and 3 knockouts, shown as "3 / 2:05".
			int knockouts = ((packedScores & 0x7f000000) >> 24);
			if ( knockouts > 99 )
				knockouts = 99;

			int minutes = time / 60;
			int seconds = time % 60;
			int tens = seconds / 10;
			int remainder = seconds % 10;
			Rocky.highScoreText = Rocky.highScoreText.concat(
							   "" + knockouts + " / " + minutes + ":" + tens + "" + remainder + "\n");

			/*
			**  Update the ranking. Regardless of what it says on the server,
			**  we will only display 10 scores.
			*/
			++ranking;
			if ( ranking >= 10 )
				break;

			/*
			**  Set up for the next row.
			*/
			begin = end + 1;
		}

		Widget widget;
		if ( null != (widget = findWidget(530)) )
			widget.setText(Rocky.highScoreText);

	}

	/**
	 * Every image set includes icons.png, because drawButton and drawIcon take all their sprites
	 * from that sheet.
	 */
	private void loadMenuImages()
	{
		titleImage = Rocky.loadImage("menuTitle.png");
		logoImage = Rocky.loadImage("rockyImg.png");
		selectionImage = Rocky.loadImage("menuSel.png");
		iconsImage = Rocky.loadImage("icons.png");
	}

	private void loadAbilityImages()
	{
		headerImage = Rocky.loadImage("menuHeader.png");
		footerImage = Rocky.loadImage("menuFooter.png");
		barImage = Rocky.loadImage("abilityBar.png");
		iconsImage = Rocky.loadImage("icons.png");
	}

	private void loadProgressImages()
	{
		headerImage = Rocky.loadImage("menuHeader.png");
		footerImage = Rocky.loadImage("menuFooter.png");
		progressImage = Rocky.loadImage("progressImg.png");
		iconsImage = Rocky.loadImage("icons.png");
	}

	private void loadFullImages()
	{
		headerImage = Rocky.loadImage("menuHeader.png");
		footerImage = Rocky.loadImage("menuFooter.png");
		progressImage = Rocky.loadImage("progressImg.png");
		barImage = Rocky.loadImage("abilityBar.png");
		iconsImage = Rocky.loadImage("icons.png");
	}

	// Music
	static boolean startMusic()
	{
		if ( Rocky.musicPlaying )
			return true;

		Rocky.playSound(0, true);
		Rocky.musicPlaying = true;
		return true;
	}

	/**
	 * Stops whatever sound is playing and clears the flag, so the next startMusic starts the track
	 * again.
	 */
	private static void stopMusic()
	{
		Rocky.stopCurrent();
		Rocky.musicPlaying = false;
	}
}

//------------------------------------- END OF FILE -------------------------------------
