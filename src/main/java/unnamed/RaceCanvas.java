/*
 * Runs a complete race game on one full-screen 240x320 canvas, with a background thread that each
 * 50 ms frame reads keys, advances the current screen and repaints it. screenState selects the
 * screen, and both handleInput and paint switch on it. changeState drops the images of screens
 * being left and loads the images of the new one; with transState true it defers the switch to a
 * circle or tile-grid transition that paint draws. A race passes through GAME_LOAD, GAME_PLAYING
 * and a results panel: a charge gauge decides between a clean start and a foul, computeRanking
 * orders the four finish counts, and levelIndex moves through rounds 0 to 2. Much of the state is
 * static and shared with MapRenderer, Actor, ActorSprite, MusicPlayer and SpriteUtil, and unlock
 * progress is kept in a record store.
 */
package unnamed;

import torlalix.MIDlet1;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * The canvas doubles as the game loop. run() drives the frames, keyPressed and keyReleased feed
 * keyHistory, and paint draws whatever screen screenState names. Most screen data sits in static
 * fields, so it outlives screen changes, and the constructor does not reset it.
 */
public final class RaceCanvas extends Canvas implements Runnable {

	/****************************************基本参数定义************************************/
	
	public static final byte GAME_INTRO_VIDEO = 0x0;
	/**
	 * Screen ids stored in screenState. changeState loads images per id, and handleInput and paint
	 * branch on the same values. The value -1 is outside these constants and makes run leave its
	 * loop.
	 */
	public static final byte GAME_SPLASH_SCREEN = 0x1;
	public static final byte GAME_MAIN_MENU = 0x2;
	public static final byte GAME_PLAYING = 0x3;
	public static final byte GAME_LOAD = 0x5;
	public static final byte GAME_HELP = 0x6;
	public static final byte GAME_CREDITS = 0x7;
	public static final byte GAME_VOLUME = 0x8;
	public static final byte GAME_COUNTRY = 0xa;
	public static final byte GAME_MENU = 0xd;
	public static final byte GAME_ITEM = 0x10;
	public static final byte GAME_EXIT = 0x12;
	public static final byte GAME_PROJECT = 0x13;
	public static final byte GAME_MORE = 0x14;
	public static final byte GAME_CONFIRM = 0x15;

	// [0] key held this frame, [1] key pressed this frame, [2] pending press, [3] key currently down
	private static int[] keyHistory = new int[4];
	
	/**
	 * Current screen id, or -1 to end the loop. Some paths assign it directly instead of calling
	 * changeState. That skips image loading and release, and it skips the resetGame call made on
	 * entering GAME_PLAYING.
	 */
	private static int screenState;
	/**
	 * Built with this canvas. changeState calls load() on it when entering GAME_LOAD, and
	 * drawWarningScreen then waits for SpriteUtil.loadingDone, which setupRace clears at its
	 * start.
	 */
	private SpriteUtil loader = new SpriteUtil(this);
	private IntroScreen introScreen = new IntroScreen();
	private static int frameCounter;
	/**
	 * changeState stores the screen being left here and returns it. pendingState holds the target
	 * while transitioning is true, and drawTransition applies it at the midpoint of the effect.
	 */
	private static int previousState;
	private static int pendingState;
	private static boolean transitioning;
	/**
	 * keyPressed drops keys while this is false. drawTransition clears it during the growing half
	 * of an effect, and paint sets it again on any paint without a transition.
	 */
	private static boolean inputEnabled = true;
	/**
	 * Scratch copy of MusicPlayer.currentVolume, used by the resume-from-pause branch of
	 * handleInput to put the level back after restarting music.
	 */
	private static int currentVolume;
	private Random random;
	/**
	 * Main menu entry, 0 to 5. It also selects the row drawn from the six-row strip menuImages[1].
	 */
	private static int mainMenuCursor;
	/**
	 * The player's country, 0 to 8. It selects the player's Actor slot in laneSprites, which
	 * countryUnlocks table is consulted, and the cell used from the nine-cell country strips. The
	 * main menu resets it to 0 before the country list.
	 */
	public static int countryIndex;
	/**
	 * Selected event, 0 to 2, chosen on GAME_PROJECT. It picks the MapRenderer level, the row read
	 * from each countryUnlocks table, and layout changes: event 2 places lanes higher and event 1
	 * has no score bar.
	 */
	public static int eventIndex;
	/**
	 * The rivals' country indices, chosen by setupRace from per-country ranges. For every player
	 * country the three ranges are disjoint and none includes the player's own index. They index
	 * runnerSprites, ActorSprite.laneCounts and the nine-cell portrait strips.
	 */
	public static int rivalOneIndex;
	public static int rivalTwoIndex;
	public static int rivalThreeIndex;
	/**
	 * Distance row, 0 to 2, on GAME_ITEM. It stays set through the race, picks the distance cell
	 * drawn on the race panels, and controls whether setupRace loads levelImages[9].
	 */
	static int subCursor;
	/**
	 * The help text uses '@' as a forced line break. GAME_HELP passes it to SpriteUtil.wrapText
	 * with smallFont and wrapWidth and pages the resulting lines.
	 */
	private static String helpText = "\u64cd\u4f5c\u8bf4\u660e\uff1a@\u5de6\u8f6f\u952e/\u4e2d\u5fc3\u952e\uff1a\u786e\u5b9a\uff1b\u53f3\u8f6f\u952e\uff1a\u8fd4\u56de/\u5f39\u51fa\u83dc\u5355\uff1b\u65b9\u5411\u952e\u548c\u6570\u5b572468\u952e\uff1a\u63a7\u5236\u65b9\u5411\u79fb\u52a8\uff1b5\u952e\u84c4\u529b\uff1b\u6570\u5b57\u952e2/\u5411\u4e0a\u65b9\u5411\u952e\uff1a\u8de8\u680f@\u6e38\u620f\u8bf4\u660e\uff1a@\u73a9\u5bb6\u53ef\u4ee5\u4efb\u610f\u9009\u62e9\u6240\u5c5e\u56fd\u5bb6\uff0c\u6bd4\u8d5b\u9879\u76ee\u5206\u4e3a\u77ed\u8dd1100\u7c73\uff0c200\u7c73\uff0c400\u7c73,\u8de8\u680f110\u7c73\uff0c200\u7c73\uff0c400\u7c73\uff0c\u81ea\u7531\u6cf3100\u7c73\uff0c200\u7c73\uff0c400\u7c73\u4e5d\u9879\u3002\u6bcf\u9879\u6bd4\u8d5b\u5206\u4e3a\u521d\u8d5b\uff0c\u590d\u8d5b\uff0c\u51b3\u8d5b\u3002100\u7c73\u77ed\u8dd1\uff0c\u81ea\u7531\u6cf3\uff0c110\u7c73\u8de8\u680f\u6bd4\u8d5b\u9ed8\u8ba4\u662f\u5f00\u542f\u7684\uff0c\u5176\u4ed6\u4e24\u9879\u6bd4\u8d5b\u5fc5\u987b\u5728\u73a9\u5bb6\u593a\u5f97\u524d\u4e00\u9879\u51b3\u8d5b\u7684\u51a0\u519b\u65f6\u624d\u80fd\u5f00\u542f\u3002@\u6bd4\u8d5b\u89c4\u5219\uff1a@\u5728\u51fa\u73b0\u5f00\u59cb\u5b57\u6837\u524d\u6709\u4efb\u4f55\u8d77\u8dd1\u52a8\u4f5c\u5c5e\u72af\u89c4\uff0c\u5728\u5f00\u59cb\u5b57\u6837\u7ed3\u675f\u540e\u8fd8\u672a\u8d77\u8dd1\u4ea6\u5c5e\u72af\u89c4\uff0c\u72af\u89c4\u4e24\u6b21\u5373\u88ab\u6dd8\u6c70\u51fa\u5c40\uff0c\u6e38\u620f\u91cd\u65b0\u5f00\u59cb\u3002\u6bcf\u573a\u6bd4\u8d5b\u53ea\u6709\u73a9\u5bb6\u53d6\u5f97\u524d\u4e24\u540d\u624d\u53ef\u4ee5\u664b\u7ea7\u590d\u8d5b\u6216\u51b3\u8d5b\u3002@\u7279\u6b8a\u8bf4\u660e\uff1a@\u8de8\u680f\u8d5b\uff0c\u6bcf\u573a\u6bd4\u8d5b\u53ea\u6709\u73a9\u5bb6\u8de8\u8fc73\u4e2a\u680f\u5e76\u4e14\u53d6\u5f97\u524d\u4e24\u540d\u624d\u53ef\u4ee5\u664b\u7ea7\u590d\u8d5b\u6216\u51b3\u8d5b\u3002";
	/**
	 * Help lines per page. Page p shows wrappedText[p * 8] through [p * 8 + 7], spaced one font
	 * height apart from y 66.
	 */
	private static byte itemsPerPage = 8;
	/**
	 * Index of the last help page, computed on entering GAME_HELP. pageIndex is clamped between 0
	 * and this value.
	 */
	private static int maxPage;
	private static int pageIndex;
	/**
	 * Help wrap width in pixels. Lines are drawn from x (240 - 170) / 2 + 3 = 38, so the text sits
	 * inside the 188-pixel panel that starts at x 26.
	 */
	private static short wrapWidth = 170;
	private static String[] wrappedText;
	/**
	 * Credit lines, drawn centred at x 120, one font height plus 1 pixel apart, starting at y 80.
	 */
	private static String[] creditLines = {
		"\u53d1\u884c\u5546\uff1a\u793a\u4f8b\u79d1\u6280", "\u793a\u4f8b\u5a31\u4e50\u5de5\u4f5c\u5ba4", "\u7535\u8bdd\uff1a000-00000000", "\u624b\u673a\uff1a00000000000", "\u90ae\u7bb1\uff1aservice@publisher.example", "\u7f51\u5740\uff1awww.publisher.example"
	};
	/**
	 * Shows the hint overlays during a race. run only counts pressTimer up while this is true, and
	 * it is cleared once the player's Actor starts taking input in raceState -1.
	 */
	private static boolean showPressHint;
	/*****************************************Images*************************************/
	private static Image headerImage;
	/**
	 * headerImage, backImage and frameImage are shared by the help, credits, volume, project and
	 * item screens, and changeState keeps them only while moving among those screens. headerImage
	 * is a four-row title strip: row 0 for volume, 1 for help, 2 for credits and 3 for both
	 * project and item.
	 */
	private static Image frameImage;
	private static Image flowerImage;
	private static Image backImage;
	/**
	 * Race images game/g0 to g21. setupRace loads any that are null, and they are released only on
	 * entering the main menu, so they survive retries and trips to the in-race menu.
	 */
	static Image gameImages[] = new Image[22];
	/**
	 * Status bar images statusbar/s0 to s9, loaded and released the same way as gameImages. Index
	 * 7 is a digit strip that drawTimer cuts into ten cells.
	 */
	static Image statusBarImages[] = new Image[10];
	private static Image menuImages[] = new Image[4];
	private static Image countryImages[] = new Image[9];
	private static Image moreImage;
	/**
	 * Splash frames anykey/0 to 9. Indices 0 to 5 are picked by introCounter, 6 and 7 scroll with
	 * sceneOffset, and 8 and 9 are drawn while introPhase is below 38.
	 */
	private static Image splashFrameImages[] = new Image[10];
	/**
	 * Both arrays are indexed by country. setupRace fills only laneSprites[countryIndex] with the
	 * player's Actor and the three rival slots of runnerSprites with ActorSprites. The other slots
	 * stay as they were.
	 */
	private static Actor laneSprites[] = new Actor[9];
	private static ActorSprite runnerSprites[] = new ActorSprite[9];
	/**
	 * Two loading-screen frames that alternate every 5 paints with framePhase(10).
	 */
	static Image loadImages[] = new Image[2];
	/**
	 * Round panel images level/l0 to l9. setupRace loads the set for the current levelIndex, and
	 * GAME_LOAD drops earlier sets depending on levelIndex at the moment it runs.
	 */
	private static Image levelImages[] = new Image[10];
	private static Image itemImages[] = new Image[7];
	private static Image projectImages[] = new Image[4];
	private static Image optionImages[] = new Image[2];
	private static Image buttonImages[] = new Image[2];
	/**
	 * Index 0 also serves as the main menu background. changeState clears the whole array for any
	 * screen except the splash, so the GAME_MAIN_MENU case loads index 0 again.
	 */
	private static Image anyKeyPromptImages[] = new Image[3];
	private static Image gameMenuImages[] = new Image[3];
	private static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	/*****************************************Data***************************************/
	
	static boolean bonusUnlocked;
	/**
	 * Set by updateRaceStatus on a bad start. run then plays the banner and either reloads the
	 * race or leaves it. resetGame clears it.
	 */
	private static boolean foulTriggered;
	/**
	 * Fouls since the last clean start. The second one sends the player to GAME_ITEM. It is
	 * cleared when a race starts cleanly and on entering GAME_ITEM.
	 */
	private int foulCount = 0;
	/**
	 * Frames counted while the hint shows in raceState 1. Stamina only drains once it passes 100,
	 * which is 5 seconds at 50 ms per frame. The pound key and the racing phase both jump it
	 * straight to 101.
	 */
	private int pressTimer = 0;
	private int gameMenuCursor;
	/**
	 * True once the in-race menu has been entered, so the back key on help and volume returns to
	 * GAME_MENU instead of the main menu. Entering the main menu clears it.
	 */
	private boolean canResumeGame;
	/**
	 * Race phase. 0 while the starter panel slides in and waits for select, 1 during the charge
	 * gauge, and -1 once the race is running.
	 */
	static int raceState = 0;
	/**
	 * Set to 99 by resetGame. It drops by 1 per frame in raceState 1 once pressTimer passes 100,
	 * with a floor of 0. A start is accepted only while it is between 1 and 19.
	 */
	static int stamina;
	private static boolean showBanner;
	/**
	 * How far the foul banner has slid in from the right edge, in steps of 10 pixels. A start is
	 * refused while it is nonzero.
	 */
	private static int bannerOffset;
	/**
	 * Foul banner phase: 0 while sliding in, 1 while sliding out, -1 when done until resetGame.
	 */
	private int bannerPhase = 0;
	/**
	 * Volume saved by hideNotify. When it is 0, resuming leaves the music stopped.
	 */
	private static int volumeBeforeHide;
	private static boolean paused;
	/**
	 * Which question GAME_EXIT asks. 0 when reached from the main menu, to quit the game; 1 when
	 * reached from the in-race menu, to return to the main menu. drawMoreScreen and handleInput
	 * both branch on it.
	 */
	private static int exitMode = 0;
	/**
	 * Second page of the exitMode 0 prompt. It is set after the first select, and handleInput then
	 * treats select and back as the last choices before the loop ends.
	 */
	private static boolean showMoreMenu;
	/**
	 * Ticks 0 to 15 only in the splash paint. drawParticles tests it modulo 13 on later screens,
	 * where it keeps whatever value the splash left.
	 */
	private int animTick = 0;
	/**
	 * introPhase counts splash frames. introCounter rises during phases 40 to 99 and then flips
	 * between 54 and 55, so introCounter / 4 settles at 13.
	 */
	private int introCounter = 0;
	private int introPhase = 0;
	private int sceneY = 0;
	private int sceneOffset = 0;
	private int bobStep = 0;
	/**
	 * Horizontal offset of the two tiled frameImage copies. It advances 2 pixels per paint and
	 * wraps at 240.
	 */
	private static int scrollOffset = 0;
	private static int headerY = 4;
	/**
	 * Animation tick for the selected event on GAME_PROJECT. It runs 0 to 15, giving rows 0 to 3
	 * via eventFrameTick / 5.
	 */
	private int eventFrameTick = 0;
	private static int bobTick;
	/**
	 * Paints the current feedback image has been shown. drawRaceField hides the image once this
	 * reaches 5.
	 */
	private static int feedbackTimer;
	/**
	 * Finish counts copied by computeRanking. resultTime1 to 3 come from ActorSprite.laneCounts
	 * for the rivals and resultTime4 from Actor.savedTicks for the player. A value of 0 means that
	 * runner has not finished.
	 */
	private static int resultTime1;
	private static int resultTime2;
	private static int resultTime3;
	private static int resultTime4;
	/**
	 * How far left of maxScroll + 30 each runner is drawn on the results view. The winner gets 5
	 * and last place gets 20.
	 */
	private static int rankOffset1 = 0;
	private static int rankOffset2 = 0;
	private static int rankOffset3 = 0;
	private static int rankOffset4 = 0;
	/**
	 * Action for the next select on the round panel. 0 until drawRaceField paints the panel, then
	 * 1 to load the next round, or 2 after winning the last round, to save and return to the
	 * distance list.
	 */
	private static int resultChoice = 0;
	/**
	 * Columns of the results panel. Even rows slide right from -181 and odd rows slide left from
	 * 259, 10 pixels per frame, so after 22 frames both columns sit at 39.
	 */
	private int resultLeftX = -181;
	private int resultRightX = 259;
	/**
	 * Paints since resultsReady, capped at 31. The results panel stays hidden until this passes
	 * 30, which gives about 1.5 seconds to watch the finish.
	 */
	private int slideProgress = 0;
	/**
	 * Country index of each finisher, fastest first. All four entries are -1 until every finish
	 * count is nonzero.
	 */
	static int[] rankOrder = {
		-1, -1, -1, -1
	};
	/**
	 * Finish counts in the same order as rankOrder. drawResults formats them.
	 */
	private int[] rankTimes = new int[4];
	/**
	 * Blink state for the charge icon. blinkCounter runs 1 to 10, and blinkFlag is 1 from count 5
	 * to 9, so it changes every 5 paints.
	 */
	private int blinkCounter;
	private int blinkFlag;
	/**
	 * Set while 5 is held once stamina falls below 80, and cleared on a foul. With raceState -1
	 * and stamina between 1 and 19, it keeps run advancing the race.
	 */
	static boolean isRunning;
	/**
	 * Charge gauge position, 0 to 90, raised by 1 per frame while charging. drawCountdown shows 2
	 * + progressDistance pixels of the gauge image.
	 */
	private int progressDistance = 0;
	/**
	 * Grows by 1 per draining frame. The red bar under the gauge is 100 - fatigue pixels wide.
	 */
	private int fatigue = 0;
	/**
	 * One label per starter panel row, drawn 60 pixels right of that row's sliding x.
	 */
	private String[] runnerLabels = {
		"1\u53f7\u8fd0\u52a8\u5458", "2\u53f7\u8fd0\u52a8\u5458", "3\u53f7\u8fd0\u52a8\u5458", "\u73a9  \u5bb6"
	};
	/**
	 * Starter panel columns. They behave like resultLeftX and resultRightX and are reset by
	 * resetGame. Select starts the charge only once menuLeftX is 39.
	 */
	private int menuLeftX = -181;
	private int menuRightX = 259;
	private int slideSpeed = 10;
	/**
	 * Round, 0 to 2. It advances after a qualifying result and wraps past 2 to 0. It is set back
	 * to 0 on any foul, on a loss, when leaving through the in-race menu, and after winning round
	 * 2.
	 */
	static int levelIndex = 0;
	private int finalTime1 = 0;
	private int finalTime2 = 0;
	private int finalTime3 = 0;
	private int finalTime4 = 0;
	/**
	 * While true, drawTimer shows zeros and does not count. resetGame sets it, and the clean start
	 * or a foul clears it.
	 */
	private static boolean showTimer;
	/**
	 * Timer fields drawn by drawTimer as three two-digit pairs, with elapsedSeconds on the right
	 * and elapsedMinutes on the left.
	 */
	private int elapsedMinutes = 0;
	private int elapsedTensSeconds = 0;
	private static int elapsedSeconds = 0;
	/**
	 * 0 lets drawTimer count. computeRanking sets it to -1 once all four runners have counts,
	 * which freezes the display.
	 */
	private int timerStopped = 0;
	/**
	 * Read on the results panel: qualified chooses between the next-round panel and GAME_CONFIRM,
	 * and finalWon switches the round-2 panel to resultChoice 2.
	 */
	static boolean qualified;
	static boolean finalWon;
	/**
	 * Size of the transition shape. It is a diameter up to 480 for the circle, or a square side up
	 * to 20 for the grid.
	 */
	private int transitionStep;
	private static boolean transitionOut;
	/**
	 * Transition style for the next deferred changeState. keyPressed rerolls it with
	 * SpriteUtil.randomInRange(0, 1) on each accepted key, and drawTransition draws 0 as a circle
	 * and 1 as a grid.
	 */
	private int keyFeedbackFrame;
	/**
	 * Loading bar width in pixels, 0 to 240. It is reset on each entry to GAME_LOAD.
	 */
	private static int loadingBarWidth;
	/**
	 * Camera shake state. startShake fills these fields and run applies them while bonusUnlocked
	 * is set.
	 */
	private static boolean shaking;
	private static int shakeStep;
	private static int shakeRemaining;
	private static int shakeOrigin;
	/**
	 * Store opened by loadRecord. saveRecord opens its own handle instead of using this field.
	 */
	private static RecordStore bookmarkStore;
	/**
	 * Unlock tables, one per country, indexed [eventIndex][subCursor], where 1 means playable.
	 * Each table starts with distance 0 open for all three events. GAME_ITEM will not start an
	 * entry holding 0, and drawLockedMarks draws a lock on it.
	 */
	public static int countryUnlocks0[][] = {{1, 0, 0}, {1, 0, 0}, {1, 0, 0}};
	public static int countryUnlocks1[][] = {{1, 0, 0}, {1, 0, 0}, {1, 0, 0}};
	public static int countryUnlocks2[][] = {{1, 0, 0}, {1, 0, 0}, {1, 0, 0}};
	public static int countryUnlocks3[][] = {{1, 0, 0}, {1, 0, 0}, {1, 0, 0}};
	public static int countryUnlocks4[][] = {{1, 0, 0}, {1, 0, 0}, {1, 0, 0}};
	public static int countryUnlocks5[][] = {{1, 0, 0}, {1, 0, 0}, {1, 0, 0}};
	public static int countryUnlocks6[][] = {{1, 0, 0}, {1, 0, 0}, {1, 0, 0}};
	public static int countryUnlocks7[][] = {{1, 0, 0}, {1, 0, 0}, {1, 0, 0}};
	public static int countryUnlocks8[][] = {{1, 0, 0}, {1, 0, 0}, {1, 0, 0}};
	/**
	 * Screen y of the four lane markers drawn by drawRaceField: rivals one to three, then the
	 * player.
	 */
	private int[] laneYPositions = {
		215, 236, 258, 281
	};
	/**
	 * Advanced once per paint and wrapped after 7. Its half indexes Actor.gameImages for the
	 * charging animation.
	 */
	static int blinkFrame = 0;
	/**
	 * A feedback image request. feedbackType 0 shows gameImages[5] and 1 shows gameImages[16], for
	 * 5 paints, after which both fields reset.
	 */
	static boolean showFeedback;
	static int feedbackType = -1;
	/**
	 * resultsReady is set by computeRanking. Both flags must be true before the results panel
	 * slides in and select or back acts on it.
	 */
	static boolean resultsReady;
	static boolean playerReady;
	/**
	 * 1 once select has been pressed on a qualifying result. drawRaceField then paints the round
	 * panel and sets resultChoice, which the next select acts on.
	 */
	static int levelPanelShown = 0;
	/**
	 * Fifty drifting particles. Each moves 2 pixels left and 2 down per update and respawns above
	 * and right of the screen once x drops below 0.
	 */
	private int[] particleX = new int[50];
	private int[] particleY = new int[50];
	/**
	 * Five streaks that drift like the particles. Each draws three animated cells at the same
	 * spot.
	 */
	private int[] streakX = new int[5];
	private int[] streakY = new int[5];
	/**
	 * Animation cell per streak segment. drawParticles counts it up to 13 and then sets -1, which
	 * makes updateParticles respawn the streak at a new position.
	 */
	private int[][] streakSegments = new int[5][3];
	/**
	 * skipImage blinks during the hint period and is loaded with the main menu. upArrowImage is
	 * loaded by setupRace for event 1 only.
	 */
	static Image skipImage;
	static Image upArrowImage;

	/**
	 * Returns frameCounter modulo bound, so the result follows the frame count. framePhase(10) <
	 * 5 is true for 5 of every 10 frames, which gives the 250 ms on/off blinks at 50 ms per frame.
	 * bound must be positive. frameCounter wraps past 10000 and is reset on every immediate
	 * changeState.
	 */
	private static int framePhase(int bound) {
		if (frameCounter > 10000)
			frameCounter = 0;
		return frameCounter  % bound;

	}

	
    /**
     * Loads the saved record first, so countryIndex, eventIndex and the saved unlock rows are in
     * place before any screen appears. It then prepares music track 0, enters the intro screen and
     * starts the loop thread. random is assigned after the thread starts; the intro screen does
     * not use it, and updateParticles first reads it on the splash screen.
     */
    public RaceCanvas() {
        loadRecord("record_ty");
        MusicPlayer.loadTrack(0);
        setFullScreenMode(true);
        changeState(GAME_INTRO_VIDEO, false);
        (new Thread(this)).start();
        random = new Random();
        showPressHint = true;
    }

    /**
     * With transState true, only previousState, pendingState and transitioning are set and nothing
     * loads. The next paint runs drawTransition, which calls this again with false at the
     * midpoint. With false, the switch is immediate: each image group the target screen does not
     * draw is set to null, then the target's case loads what it needs and skips entries still
     * held. Example: main menu entry 3 calls changeState(GAME_HELP, true), so the help images load
     * only when the effect covers the screen.
     */
    public final int changeState(int state, boolean transState) {
        previousState = screenState;
        pendingState = state;
        transitioning = transState;
        if(transState) {
            return previousState;
        }
        screenState = state;
        // Dropping these references lets the images be reclaimed. Each block keeps only the group
        // its own screen draws, so memory use stays near one screen's worth plus the race images.
        if(state != GAME_SPLASH_SCREEN) {
            for(int i = 0; i < anyKeyPromptImages.length; i++) {
                anyKeyPromptImages[i] = null;
            }

            for(int i = 0; i < splashFrameImages.length; i++) {
                splashFrameImages[i] = null;
            }

        }
        if(state != GAME_MORE && state != GAME_EXIT) {
            moreImage = null;
        }
        if(state != GAME_MAIN_MENU) {
            anyKeyPromptImages[0] = null;
            for(int i = 0; i < menuImages.length; i++) {
                menuImages[i] = null;
            }

        }
        if(state != GAME_COUNTRY) {
            for(int i = 0; i < countryImages.length; i++) {
                countryImages[i] = null;
            }

        }
        if(state != GAME_ITEM) {
            for(int i = 0; i < itemImages.length; i++) {
                itemImages[i] = null;
            }

        }
        if(state != GAME_PROJECT) {
            for(int i = 0; i < projectImages.length; i++) {
                projectImages[i] = null;
            }

        }
        if(state != GAME_MENU) {
            for(int i = 0; i < gameMenuImages.length; i++) {
                gameMenuImages[i] = null;
            }

        }
        // Keeping the shared header, background and frame across help, credits, volume, project
        // and item means moves among those screens reuse the loaded copies. The null checks in
        // their cases then skip the reload.
        if(state != GAME_HELP && state != GAME_CREDITS && state != GAME_VOLUME && state != GAME_PROJECT && state != GAME_ITEM) {
            headerImage = null;
            backImage = null;
            frameImage = null;
        }
        // Restarting frameCounter makes framePhase blinks begin at the same phase on each new
        // screen.
        frameCounter = 0;
        switch(state) {
        default:
            break;

        case GAME_INTRO_VIDEO:
            // flowerImage is never cleared by changeState. drawParticles cuts its 4x4 particle
            // cells from it on later screens, so this load has to happen first.
            flowerImage = loadImage("hua");
            break;

        case GAME_SPLASH_SCREEN:
            // buttonImages are loaded only here and no branch clears them. The soft-key images
            // that drawSoftKeys draws on later screens come from this load.
            for(int i = 0; i < buttonImages.length; i++) {
                buttonImages[i] = loadImage((new StringBuffer()).append("button").append(i).toString());
            }

            for(int i = 0; i < anyKeyPromptImages.length; i++) {
                if(anyKeyPromptImages[i] == null) {
                    anyKeyPromptImages[i] = loadImage((new StringBuffer()).append("anykey/anykey").append(i).toString());
                }
            }

            for(int i = 0; i < splashFrameImages.length; i++) {
                if(splashFrameImages[i] == null) {
                    splashFrameImages[i] = loadImage((new StringBuffer()).append("anykey/").append(i).toString());
                }
            }

            break;

        // Entering the main menu drops race, level and actor images. Any path back here therefore
        // releases all race resources, and clears canResumeGame so help and volume lead back
        // here. exitMode 0 makes the exit screen ask about leaving the game.
        case GAME_MAIN_MENU:
            exitMode = 0;
            canResumeGame = false;
            // Reloaded on every entry because the non-splash block above clears index 0. skipImage
            // is read later by drawCountdown.
            anyKeyPromptImages[0] = loadImage("anykey/anykey0");
            skipImage = loadImage("skip");
            for(int i = 0; i < menuImages.length; i++) {
                if(menuImages[i] == null) {
                    menuImages[i] = loadImage((new StringBuffer()).append("mainmenu/mainmenu").append(i).toString());
                }
            }

            for(int i = 0; i < levelImages.length; i++) {
                if(levelImages[i] != null) {
                    levelImages[i] = null;
                }
            }

            // MapRenderer.unloadLevel uses the current eventIndex, so eventIndex has to still name
            // the loaded level when returning here. Race images come back through setupRace on the
            // next load.
            Actor.mapImage = null;
            MapRenderer.unloadLevel(eventIndex);
            Actor.releaseImages();
            ActorSprite.clearActorCache();
            for(int i = 0; i < statusBarImages.length; i++) {
                statusBarImages[i] = null;
            }

            for(int i = 0; i < gameImages.length; i++) {
                gameImages[i] = null;
            }

            upArrowImage = null;
            break;

        case GAME_PLAYING:
            // resetGame runs on every entry to GAME_PLAYING, including the one at the end of each
            // loading screen, so each attempt starts from fresh race counters. Resuming from the
            // in-race menu sets screenState directly so the race in progress is not reset.
            backImage = null;
            resetGame();
            break;

        case GAME_LOAD:
            for(int i = 0; i < loadImages.length; i++) {
                loadImages[i] = loadImage((new StringBuffer()).append("load/load").append(i).toString());
            }

            // The dropped set depends on levelIndex when this case runs. Round 1 drops the round-0
            // panel images 0, 1, 4 and 5, and round 2 drops 2 to 5. The qualifying select handler
            // calls changeState before it increments levelIndex, so that path runs this with the
            // old round.
            if(levelIndex == 1) {
                levelImages[0] = null;
                levelImages[1] = null;
                levelImages[4] = null;
                levelImages[5] = null;
            } else if(levelIndex == 2) {
                levelImages[2] = null;
                levelImages[3] = null;
                levelImages[4] = null;
                levelImages[5] = null;
            }
            // The bar restarts empty. drawWarningScreen grows it while the loader runs.
            loadingBarWidth = 0;
            loader.load();
            break;

        case GAME_HELP:
            wrappedText = SpriteUtil.wrapText(helpText, smallFont, wrapWidth, '@');
            // maxPage is the ceiling of lines / 8, minus 1. With 20 lines, 20 / 8 is 2 with
            // remainder 4, so maxPage is 2 and the pages are 0 to 2. With 16 lines it is 16 / 8 -
            // 1 = 1. pageIndex is not reset, so help reopens on the page last viewed.
            if(wrappedText.length % itemsPerPage == 0) {
                maxPage = wrappedText.length / itemsPerPage - 1;
            } else {
                maxPage = wrappedText.length / itemsPerPage;
            }
            if(headerImage == null) {
                headerImage = loadImage("str");
            }
            if(backImage == null) {
                backImage = loadImage("back");
            }
            if(frameImage == null) {
                frameImage = loadImage("fr");
            }
            break;

        case GAME_CREDITS:
            if(backImage == null) {
                backImage = loadImage("back");
            }
            if(headerImage == null) {
                headerImage = loadImage("str");
            }
            if(frameImage == null) {
                frameImage = loadImage("fr");
            }
            break;

        case GAME_VOLUME:
            for(int i = 0; i < optionImages.length; i++) {
                if(optionImages[i] == null) {
                    optionImages[i] = loadImage((new StringBuffer()).append("option/o").append(i).toString());
                }
            }

            if(headerImage == null) {
                headerImage = loadImage("str");
            }
            if(backImage == null) {
                backImage = loadImage("back");
            }
            if(frameImage == null) {
                frameImage = loadImage("fr");
            }
            break;

        case GAME_COUNTRY:
            for(int i = 0; i < countryImages.length; i++) {
                if(countryImages[i] == null) {
                    countryImages[i] = loadImage((new StringBuffer()).append("country/country").append(i).toString());
                }
            }

            if(frameImage == null) {
                frameImage = loadImage("fr");
            }
            break;

        case GAME_MENU:
            // Entering the in-race menu sets exitMode 1, so its exit entry asks about returning to
            // the main menu. It also sets canResumeGame so help and volume come back here. Race
            // images stay loaded because only GAME_MAIN_MENU releases them.
            exitMode = 1;
            canResumeGame = true;
            for(int i = 0; i < gameMenuImages.length; i++) {
                if(gameMenuImages[i] == null) {
                    gameMenuImages[i] = loadImage((new StringBuffer()).append("gamemenu/g").append(i).toString());
                }
            }

            break;

        // Entering the distance list releases actor images and clears foulCount. A player sent
        // here after two fouls therefore starts the next race with none.
        case GAME_ITEM:
            for(int i = 0; i < itemImages.length; i++) {
                if(itemImages[i] == null) {
                    itemImages[i] = loadImage((new StringBuffer()).append("item/i").append(i).toString());
                }
            }

            if(headerImage == null) {
                headerImage = loadImage("str");
            }
            if(backImage == null) {
                backImage = loadImage("back");
            }
            if(frameImage == null) {
                frameImage = loadImage("fr");
            }
            Actor.releaseImages();
            ActorSprite.clearActorCache();
            foulCount = 0;
            break;

        case GAME_EXIT:
        case GAME_MORE:
            // GAME_EXIT and GAME_MORE share moreImage. The release test near the top keeps it
            // across a move between the two.
            moreImage = loadImage("more");
            break;

        case GAME_PROJECT:
            if(backImage == null) {
                backImage = loadImage("back");
            }
            if(headerImage == null) {
                headerImage = loadImage("str");
            }
            if(frameImage == null) {
                frameImage = loadImage("fr");
            }
            for(int i = 0; i < projectImages.length; i++) {
                if(projectImages[i] == null) {
                    projectImages[i] = loadImage((new StringBuffer()).append("project/p").append(i).toString());
                }
            }

            break;
        }
        return previousState;
    }

    /**
     * Builds the path /res/<name>.png. Any exception is logged with the name, and null is
     * returned. Callers here store the result without checking it, so a missing file only shows up
     * when that image is drawn.
     */
    static final Image loadImage(String fileName) {
        Image image = null;
        try {
            image = Image.createImage((new StringBuffer()).append("/res/").append(fileName).append(".png").toString());
        }
        catch(Exception ex) {
            System.out.println((new StringBuffer()).append("createImage ").append(ex).append(" name: ").append(fileName).toString());
        }
        return image;
    }

    /**
     * Runs once per frame from run(). It snapshots keyHistory, then sends the new press
     * keyHistory[1] to the current screen. keyPressed produces the logical codes: 1 and 2 from
     * KEY_NUM2 and KEY_NUM8 or codes -1 and -2, 3 and 4 from KEY_NUM4 and KEY_NUM6 or -3 and -4, 5
     * from -5 or -6, 6 from -7, 10 from KEY_NUM5 and 11 from KEY_POUND. A screen handler's
     * exception is logged and the loop continues. While paused, a new press only resumes.
     */
    private void handleInput() {
        synchronized(keyHistory) {
            // The copy and clear happen under the same lock keyPressed writes with. That way a
            // press cannot land between the copy and the clear and be lost, and each press is seen
            // in exactly one frame. keyHistory[0] keeps the still-held key for hold checks.
            keyHistory[1] = keyHistory[2];
            keyHistory[0] = keyHistory[3];
            keyHistory[2] = 0;
        }
        if(!paused) {
            try {
                switch(screenState) {
                default:
                    break;

                case GAME_INTRO_VIDEO:
                    IntroScreen.handleKey(keyHistory[1]);
                    break;

                case GAME_SPLASH_SCREEN:
                    // introPhase grows once per frame, so keys count from frame 81, about 4
                    // seconds in. That is before the prompt appears at frame 101.
                    if(introPhase > 80 && keyHistory[1] != 0) {
                        changeState(GAME_MAIN_MENU, false);
                    }
                    break;

                case GAME_MAIN_MENU:
                    switch(keyHistory[1]) {
                    case 3:
                        mainMenuCursor = SpriteUtil.stepLeft(0, 5, mainMenuCursor);
                        break;

                    case 4:
                        mainMenuCursor = SpriteUtil.stepRight(0, 5, mainMenuCursor);
                        break;

                    // Entries 2 to 5 switch through a transition, while entries 0 and 1 switch at
                    // once. Entry 0 resets countryIndex so the country list opens on the first
                    // country.
                    case 5:
                    case 10:
                        switch(mainMenuCursor) {
                        default:
                            break;

                        case 0:
                            countryIndex = 0;
                            changeState(GAME_COUNTRY, false);
                            break;

                        case 1:
                            changeState(GAME_MORE, false);
                            break;

                        case 2:
                            changeState(GAME_VOLUME, true);
                            break;

                        case 3:
                            changeState(GAME_HELP, true);
                            break;

                        case 4:
                            changeState(GAME_CREDITS, true);
                            break;

                        case 5:
                            changeState(GAME_EXIT, true);
                            break;
                        }
                        break;
                    }
                    break;

                case GAME_PLAYING:
                    switch(keyHistory[1]) {
                    case 5:
                    case 10:
                        // resultLeftX == 39 means the results panel has finished sliding: from
                        // -181 at 10 pixels per frame it lands on 39 after 22 frames. Select is
                        // ignored before that.
                        if(resultsReady && playerReady && slideProgress > 30 && resultLeftX == 39) {
                            if(qualified) {
                                // The first press only sets levelPanelShown. resultChoice is still
                                // 0 from resetGame and is filled in by the next paint of
                                // drawRaceField, so the branches below act on the following press.
                                levelPanelShown = 1;
                                if(resultChoice == 1) {
                                    MapRenderer.unloadLevel(eventIndex);
                                    Actor.releaseImages();
                                    ActorSprite.clearActorCache();
                                    // changeState runs its GAME_LOAD case before levelIndex is
                                    // incremented. levelIndex then goes 0 to 1 to 2, and wraps to
                                    // 0 after 2.
                                    changeState(GAME_LOAD, false);
                                    levelIndex++;
                                    if(levelIndex > 2) {
                                        levelIndex = 0;
                                    }
                                } else if(resultChoice == 2) {
                                    levelIndex = 0;
                                    changeState(GAME_ITEM, false);
                                    saveRecord("record_ty");
                                }
                            } else {
                                // A non-qualifying result resets to round 0, unloads the level and
                                // actors, and shows GAME_CONFIRM. There, select reloads round 0
                                // and back goes to the main menu.
                                levelIndex = 0;
                                MapRenderer.unloadLevel(eventIndex);
                                Actor.releaseImages();
                                ActorSprite.clearActorCache();
                                changeState(GAME_CONFIRM, false);
                            }
                        }
                        // On the starter panel, the same select starts the charge phase, but only
                        // once the panel has slid fully in to x 39.
                        if(raceState == 0 && menuLeftX == 39) {
                            raceState = 1;
                        }
                        break;

                    case 6:
                        // Every branch opens the in-race menu with the cursor on its first entry,
                        // whether or not results are showing.
                        if(resultsReady && playerReady) {
                            if(qualified) {
                                gameMenuCursor = 0;
                                changeState(GAME_MENU, false);
                            } else {
                                gameMenuCursor = 0;
                                changeState(GAME_MENU, false);
                            }
                        } else {
                            gameMenuCursor = 0;
                            changeState(GAME_MENU, false);
                        }
                        if(levelPanelShown == 1) {
                            gameMenuCursor = 0;
                            changeState(GAME_MENU, false);
                        }
                        break;

                    case 11:
                        // Pound during the hint sets pressTimer past 100. This skips the rest of
                        // the wait, hides the skip prompt and starts the stamina drain at once.
                        if(raceState == 1) {
                            pressTimer = 101;
                            showPressHint = true;
                        }
                        break;

                    default:
                        // A frame with no new press also lands here, since its code is 0. So
                        // during the charge phase updateRaceStatus runs every such frame with
                        // whatever key is held.
                        if(raceState == 1 && pressTimer > 100) {
                            updateRaceStatus(keyHistory[0]);
                        }
                        // Once racing, each frame passes both the new press and the held key to
                        // the player's Actor. The hint is also forced off here.
                        if(raceState == -1) {
                            showPressHint = false;
                            pressTimer = 101;
                            laneSprites[countryIndex].handleEvent(keyHistory[1], keyHistory[0]);
                        }
                        break;
                    }
                    break;

                case GAME_HELP:
                    switch(keyHistory[1]) {
                    case 1:
                    case 3:
                        pageIndex--;
                        if(pageIndex < 0) {
                            pageIndex = 0;
                        }
                        break;

                    case 2:
                    case 4:
                        pageIndex++;
                        if(pageIndex > maxPage) {
                            pageIndex = maxPage;
                        }
                        break;

                    case 6:
                        if(canResumeGame) {
                            changeState(GAME_MENU, false);
                        } else {
                            changeState(GAME_MAIN_MENU, false);
                        }
                        break;
                    }
                    break;

                case GAME_CREDITS:
                    if(keyHistory[1] == 6) {
                        changeState(GAME_MAIN_MENU, false);
                    }
                    break;

                case GAME_VOLUME:
                    switch(keyHistory[1]) {
                    case 3:
                        // Volume moves in steps of 20. Playback stops once it reaches 0.
                        if(MusicPlayer.currentVolume != 0) {
                            MusicPlayer.adjustVolume(-20);
                        }
                        // Playback is stopped only if it is running, so pressing left again at
                        // volume 0 changes nothing.
                        if(MusicPlayer.currentVolume == 0 && MusicPlayer.player.getState() == Player.STARTED) {
                            try {
                                MusicPlayer.player.stop();
                            }
                            catch(MediaException mediaexception1) { }
                        }
                        break;

                    case 4:
                        if(MusicPlayer.currentVolume == 0) {
                            // Raising from 0 restarts the player at level 0 and then adds 20.
                            // currentVolume is read back from the control, if there is one,
                            // afterwards, so it matches the device level even if start throws.
                            if(MusicPlayer.player.getState() != Player.STARTED) {
                                try {
                                    MusicPlayer.player.start();
                                    if(MusicPlayer.volumeControl != null) {
                                        MusicPlayer.volumeControl.setLevel(0);
                                    }
                                    MusicPlayer.currentVolume = 0;
                                    MusicPlayer.adjustVolume(20);
                                }
                                catch(MediaException mediaexception2) { }
                                if(MusicPlayer.volumeControl != null) {
                                    MusicPlayer.currentVolume = MusicPlayer.volumeControl.getLevel();
                                }
                            }
                        } else {
                            MusicPlayer.adjustVolume(20);
                        }
                        break;

                    case 6:
                        if(canResumeGame) {
                            changeState(GAME_MENU, false);
                        } else {
                            changeState(GAME_MAIN_MENU, false);
                        }
                        break;
                    }
                    break;

                case GAME_COUNTRY:
                    switch(keyHistory[1]) {
                    case 1:
                        // The nine countries are stepped through with codes 1 and 2. The selection
                        // is drawn at y 47 + index * 27.
                        countryIndex = SpriteUtil.stepLeft(0, 8, countryIndex);
                        break;

                    case 2:
                        countryIndex = SpriteUtil.stepRight(0, 8, countryIndex);
                        break;

                    case 5:
                    case 10:
                        // Each newly chosen country starts on event 0.
                        eventIndex = 0;
                        changeState(GAME_PROJECT, false);
                        break;

                    case 6:
                        changeState(GAME_MAIN_MENU, false);
                        break;
                    }
                    break;

                case GAME_MENU:
                    handleGameMenuKey(keyHistory[1]);
                    break;

                case GAME_ITEM:
                    switch(keyHistory[1]) {
                    case 1:
                        subCursor = SpriteUtil.stepLeft(0, 2, subCursor);
                        break;

                    case 2:
                        subCursor = SpriteUtil.stepRight(0, 2, subCursor);
                        break;

                    case 5:
                    case 10:
                        // countryIndex picks the table and [eventIndex][subCursor] the entry. A
                        // locked entry, 0, leaves the screen as it is.
                        switch(countryIndex) {
                        case 0:
                            if(countryUnlocks0[eventIndex][subCursor] == 1) {
                                changeState(GAME_LOAD, false);
                            }
                            break;

                        case 1:
                            if(countryUnlocks1[eventIndex][subCursor] == 1) {
                                changeState(GAME_LOAD, false);
                            }
                            break;

                        case 2:
                            if(countryUnlocks2[eventIndex][subCursor] == 1) {
                                changeState(GAME_LOAD, false);
                            }
                            break;

                        case 3:
                            if(countryUnlocks3[eventIndex][subCursor] == 1) {
                                changeState(GAME_LOAD, false);
                            }
                            break;

                        case 4:
                            if(countryUnlocks4[eventIndex][subCursor] == 1) {
                                changeState(GAME_LOAD, false);
                            }
                            break;

                        case 5:
                            if(countryUnlocks5[eventIndex][subCursor] == 1) {
                                changeState(GAME_LOAD, false);
                            }
                            break;

                        case 6:
                            if(countryUnlocks6[eventIndex][subCursor] == 1) {
                                changeState(GAME_LOAD, false);
                            }
                            break;

                        case 7:
                            if(countryUnlocks7[eventIndex][subCursor] == 1) {
                                changeState(GAME_LOAD, false);
                            }
                            break;

                        case 8:
                            if(countryUnlocks8[eventIndex][subCursor] == 1) {
                                changeState(GAME_LOAD, false);
                            }
                            break;
                        }
                        break;

                    case 6:
                        changeState(GAME_PROJECT, false);
                        break;
                    }
                    break;

                case GAME_EXIT:
                    if(exitMode == 0) {
                        // On the second page the music is stopped on every handled frame, whatever
                        // key arrives. Select then requests the game channel and back simply ends;
                        // both set screenState to -1, so run quits.
                        if(showMoreMenu) {
                            try {
                                MusicPlayer.player.stop();
                            }
                            catch(MediaException mediaexception3) { }
                            switch(keyHistory[1]) {
                            case 5:
                                screenState = -1;
                                openGameChannel();
                                break;

                            case 6:
                                screenState = -1;
                                break;
                            }
                        } else if(keyHistory[1] == 5) {
                            saveRecord("record_ty");
                            showMoreMenu = true;
                        } else if(keyHistory[1] == 6) {
                            showMoreMenu = false;
                            changeState(GAME_MAIN_MENU, false);
                        }
                    } else if(exitMode == 1) {
                        handleMenuReturn(keyHistory[1]);
                    }
                    break;

                case GAME_PROJECT:
                    switch(keyHistory[1]) {
                    case 1:
                        eventIndex = SpriteUtil.stepLeft(0, 2, eventIndex);
                        break;

                    case 2:
                        eventIndex = SpriteUtil.stepRight(0, 2, eventIndex);
                        break;

                    case 5:
                    case 10:
                        changeState(GAME_ITEM, false);
                        subCursor = 0;
                        break;

                    case 6:
                        changeState(GAME_COUNTRY, false);
                        break;
                    }
                    break;

                case GAME_MORE:
                    handleQuitChoice(keyHistory[1]);
                    break;

                case GAME_CONFIRM:
                    handleConfirmKey(keyHistory[1]);
                    break;
                }
            }
            catch(Exception exception) {
                System.out.println((new StringBuffer()).append("input error , ex = ").append(exception).append(" mainState = ").append(screenState).toString());
            }
        } else if(keyHistory[1] != 0) {
            // Any key resumes. On the intro screen the volume is forced to 0 first. Music restarts
            // only if the volume saved by hideNotify was nonzero, and the level is then put back
            // from the current MusicPlayer value.
            paused = false;
            if(screenState == GAME_INTRO_VIDEO) {
                MusicPlayer.currentVolume = 0;
            }
            currentVolume = MusicPlayer.currentVolume;
            if(volumeBeforeHide != 0) {
                MusicPlayer.playMusic(true);
                if(MusicPlayer.volumeControl != null) {
                    MusicPlayer.volumeControl.setLevel(currentVolume);
                }
                MusicPlayer.currentVolume = currentVolume;
            }
        }
    }

    /**
     * Handles GAME_CONFIRM. Select reloads the race at the current round, which the loss path has
     * already set to 0, and back goes to the main menu.
     */
    private void handleConfirmKey(int keyCode) {
        if(keyCode == 5) {
            changeState(GAME_LOAD, false);
        }
        if(keyCode == 6) {
            changeState(GAME_MAIN_MENU, false);
        }
    }

    /**
     * Select saves and goes to the main menu, whose entry clears canResumeGame; back returns to
     * the in-race menu.
     */
    private void handleMenuReturn(int keyCode) {
        if(keyCode == 5) {
            saveRecord("record_ty");
            changeState(GAME_MAIN_MENU, false);
        } else if(keyCode == 6) {
            changeState(GAME_MENU, false);
        }
    }

    /**
     * Handles the GAME_MORE prompt. Select asks the platform to open the game channel and sets
     * screenState to -1, so run ends and calls MIDlet1.quit(). Back returns to the main menu.
     */
    private void handleQuitChoice(int keyCode) {
        if(keyCode == 5) {
            openGameChannel();
            screenState = -1;
        }
        if(keyCode == 6) {
            changeState(GAME_MAIN_MENU, false);
        }
    }

    /**
     * Called each frame of the charge phase with the held key. Holding 10 charges: once stamina is
     * below 80 isRunning is set, and progressDistance climbs 1 per frame to 90. Releasing decides
     * the start: stamina 1 to 19 starts the race, while 20 to 79 when running, or 0, is a foul.
     * Stamina drops 1 per frame from 99, so charging opens after 20 draining frames, and the start
     * window is the 19 frames with stamina 19 down to 1.
     */
    private void updateRaceStatus(int keyCode) {
        switch(keyCode) {
        case 10:
            if(stamina < 80) {
                isRunning = true;
            }
            if(isRunning) {
                progressDistance++;
            }
            if(progressDistance >= 90) {
                progressDistance = 90;
            }
            // Actor.food is 10 at every gauge position except 68, where it is 8. Position 68 is
            // outside both ranges on purpose of the test, and drawCountdown marks it with
            // statusBarImages[8]. With stamina 80 or more, only the exact-68 assignment can run.
            if(progressDistance >= 0 && progressDistance <= 67 && stamina <= 79 || progressDistance > 68 && progressDistance <= 90 && stamina <= 79) {
                Actor.food = 10;
            }
            if(progressDistance == 68) {
                Actor.food = 8;
            }
            break;
        default:
            // Releasing while running with stamina 20 to 79, or letting stamina reach 0, sets
            // foulTriggered. run() turns that into the banner sequence.
            if(isRunning && stamina > 19 && stamina < 80 || !isRunning && stamina == 0 || isRunning && stamina == 0) {
                foulTriggered = true;
                isRunning = false;
            }
            // A start also requires no banner on screen. The race then begins with foulCount and
            // the countdown panel cleared, and from then on drawTimer counts.
            if(bannerOffset == 0 && isRunning && stamina > 0 && stamina <= 19) {
                System.out.println("\u5f00\u59cb\u8dd1\u3002\u3002\u3002");
                raceState = -1;
                foulCount = 0;
                showTimer = false;
            }
            break;
        }
    }

	/**
	 * Four entries, 0 to 3: resume, volume, help and exit. Resume and back set screenState
	 * straight to GAME_PLAYING, because changeState(GAME_PLAYING) would call resetGame and restart
	 * the race; the menu images are cleared here for the same reason. Volume and help return here
	 * through canResumeGame.
	 */
	private void handleGameMenuKey(int keyCode) {
        switch(keyCode) {
        case 1:
            gameMenuCursor = SpriteUtil.stepLeft(0, 3, gameMenuCursor);
            return;

        case 2:
            gameMenuCursor = SpriteUtil.stepRight(0, 3, gameMenuCursor);
            return;

        case 5:
        case 10:
            switch(gameMenuCursor) {
            default:
                break;

            case 0:
                screenState = GAME_PLAYING;
                for(int i = 0; i < 3; i++) {
                    gameMenuImages[i] = null;
                }

                break;

            case 1:
                changeState(GAME_VOLUME, false);
                break;

            case 2:
                changeState(GAME_HELP, false);
                break;

            case 3:
                // Exiting through the menu resets the round to 0 and opens GAME_EXIT, which reads
                // exitMode 1 set on entering GAME_MENU. handleMenuReturn then saves and returns to
                // the main menu, or goes back to this menu.
                levelIndex = 0;
                changeState(GAME_EXIT, false);
                break;
            }
            break;

        case 6:
            for(int i = 0; i < 3; i++) {
                gameMenuImages[i] = null;
            }

            screenState = GAME_PLAYING;
            break;
        }
	}

    /**
     * Clears per-attempt state before each race. This covers stamina back to 99, the gauge,
     * banner, timer digits, both sliding panels back off screen, result flags and the first ten
     * entries of the four hurdle arrays. levelIndex, foulCount and the selection indices are left
     * alone, so they carry between attempts. For event 1 it sets bonusUnlocked, which run needs
     * before applying a camera shake, and this method never clears it.
     */
    private void resetGame() {
        stamina = 99;
        showBanner = false;
        showTimer = true;
        raceState = 0;
        bannerOffset = 0;
        resultsReady = false;
        playerReady = false;
        menuLeftX = -181;
        menuRightX = 259;
        resultLeftX = -181;
        resultRightX = 259;
        progressDistance = 0;
        fatigue = 0;
        isRunning = false;
        foulTriggered = false;
        elapsedSeconds = 0;
        elapsedTensSeconds = 0;
        elapsedMinutes = 0;
        finalTime1 = 0;
        finalTime2 = 0;
        finalTime3 = 0;
        finalTime4 = 0;
        timerStopped = 0;
        levelPanelShown = 0;
        resultChoice = 0;
        qualified = false;
        bannerPhase = 0;
        slideProgress = 0;
        finalWon = false;
        if(eventIndex == 1) {
            bonusUnlocked = true;
        }
        // Assumes each MapRenderer knockedHurdles array holds at least 10 entries.
        for(int i = 0; i < 10; i++) {
            MapRenderer.knockedHurdles0[i] = 0;
            MapRenderer.knockedHurdles1[i] = 0;
            MapRenderer.knockedHurdles2[i] = 0;
            MapRenderer.knockedHurdles3[i] = 0;
        }

        System.out.println("\u6211\u5728\u521d\u59cb\u5316\u3002\u3002\u3002");
    }

    /**
     * Called by the platform when the canvas leaves the screen. It stops update work in run, saves
     * the volume for the resume branch of handleInput, and stops playback if it is running; a stop
     * failure is ignored.
     */
    public final void hideNotify() {
        paused = true;
        volumeBeforeHide = MusicPlayer.currentVolume;
        if(MusicPlayer.player.getState() == Player.STARTED) {
            try {
                MusicPlayer.player.stop();
            }
            catch(MediaException mediaexception) { }
        }
    }

    /**
     * Draws the current screen, and then the transition on top while one is pending or running.
     * Input is re-enabled only on paints without a transition. While paused it draws only a
     * centred message on black. Several screens step their animation counters here, so those
     * animations follow the paint rate rather than the update step.
     */
    public final void paint(Graphics g) {
        g.setFont(smallFont);
        if(paused) {
            g.setClip(0, 0, 240, 320);
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            g.setColor(0xfff000);
            g.drawString("\u6682\u505c\u4e2d\uff0c\u6309\u4efb\u610f\u952e\u7ee7\u7eed", 120, 160, 17);
            return;
        }
        switch(screenState) {
        case GAME_INTRO_VIDEO:
            IntroScreen.drawScreen(g);
            break;

        case GAME_SPLASH_SCREEN:
            updateParticles();
            g.setClip(0, 0, 240, 320);
            // Splash timeline by introPhase. Frames 1 to 37 lower the first scene by sceneY, and
            // frames 38 and 39 show neither part. Frames 40 to 99 play logo frames 0 to 5 as
            // introCounter / 4 goes 0 to 5, then alternate frames 4 and 5 for values 6 to 13,
            // changing every 4 frames.
            if(introPhase < 38) {
                g.drawImage(splashFrameImages[8], 0, -63 + sceneY, 20);
                if(framePhase(10) < 5) {
                    g.drawImage(splashFrameImages[9], 62, 45 + sceneY, 20);
                }
            } else if(introPhase >= 40 && introPhase < 100) {
                if(introCounter / 4 >= 0 && introCounter / 4 <= 5) {
                    g.drawImage(splashFrameImages[introCounter / 4], 120, 160, 3);
                }
                if(introCounter / 4 == 6 || introCounter / 4 == 8 || introCounter / 4 == 10 || introCounter / 4 == 12) {
                    g.drawImage(splashFrameImages[4], 120, 160, 3);
                }
                if(introCounter / 4 == 7 || introCounter / 4 == 9 || introCounter / 4 == 11 || introCounter / 4 == 13) {
                    g.drawImage(splashFrameImages[5], 120, 160, 3);
                }
            }
            // The two side images scroll in opposite directions by sceneOffset, 5 pixels per
            // frame. The black bars at y 0 to 47 and 272 to 319 are filled after them, so the
            // images appear only between the bars.
            g.drawImage(splashFrameImages[6], 2, 272 - sceneOffset, 20);
            g.drawImage(splashFrameImages[7], 240 - splashFrameImages[7].getWidth() - 2, -488 + sceneOffset, 20);
            g.setColor(0);
            g.fillRect(0, 0, 240, 48);
            g.fillRect(0, 272, 240, 48);
            if(introPhase > 100) {
                g.drawImage(anyKeyPromptImages[0], 0, 0, 20);
                g.drawImage(anyKeyPromptImages[1], 62, 166, 20);
                if(framePhase(10) < 5) {
                    g.drawImage(anyKeyPromptImages[2], 120, 296, 17);
                }
            }
            // animTick cycles 0 to 15 here and nowhere else. drawParticles tests it modulo 13 on
            // other screens, where it keeps its last value.
            if(animTick < 15) {
                animTick++;
            } else {
                animTick = 0;
            }
            break;

        case GAME_MAIN_MENU:
            updateParticles();
            g.setClip(0, 0, 240, 320);
            g.drawImage(anyKeyPromptImages[0], 0, 0, 20);
            g.drawImage(menuImages[3], 120, 266, 17);
            // bobStep runs 0 to 5, so (bobStep / 3) * 3 is 0 for three paints and then 3 for
            // three. The two side images step 3 pixels outward and back every 3 paints.
            g.drawImage(menuImages[0], 63 + (bobStep / 3) * 3, 274, 20);
            g.drawImage(menuImages[2], 165 - (bobStep / 3) * 3, 274, 20);
            // menuImages[1] holds six stacked rows, one per cursor value. Row height is height /
            // 6.
            SpriteUtil.drawFrame(g, 0, 0 + mainMenuCursor * menuImages[1].getHeight() / 6, menuImages[1].getWidth(), menuImages[1].getHeight() / 6, (240 - menuImages[1].getWidth()) / 2, 270, menuImages[1]);
            if(bobStep < 5) {
                bobStep++;
            } else {
                bobStep = 0;
            }
            drawParticles(g);
            break;

        case GAME_PLAYING:
            drawRaceField(g);
            break;

        case GAME_LOAD:
            drawWarningScreen(g);
            break;

        case GAME_HELP:
            drawScrollingBackground(g);
            drawPanelFrame(g, 26, 38, 188, 240);
            SpriteUtil.drawFrame(g, 0, 1 * headerImage.getHeight() / 4, headerImage.getWidth(), headerImage.getHeight() / 4, (240 - headerImage.getWidth()) / 2, headerY, headerImage);
            g.setColor(0xffffff);
            // Page p draws up to eight lines starting at p * 8, and the index test ends the loop
            // early on the last page. Example: 20 lines on page 2 draw indices 16 to 19.
            for(int i = 0; i < itemsPerPage && i + pageIndex * itemsPerPage <= wrappedText.length - 1; i++) {
                g.drawString(wrappedText[i + pageIndex * itemsPerPage], (240 - wrapWidth) / 2 + 3, 66 + i * smallFont.getHeight(), 20);
            }
            // The down arrow at y 270 shows when more pages follow, and the up arrow at y 50 when
            // earlier pages exist. Both blink, visible for 10 of every 20 paints.
            if(pageIndex != maxPage && framePhase(20) < 10) {
                SpriteUtil.drawArrow(g, 120, 270, 1, 0xffcc00, 4);
            }
            if(pageIndex != 0 && framePhase(20) < 10) {
                SpriteUtil.drawArrow(g, 120, 50, 0, 0xffcc00, 4);
            }
            drawSoftKeys(g, 1);
            break;

        case GAME_CREDITS:
            drawScrollingBackground(g);
            drawPanelFrame(g, 26, 38, 188, 240);
            SpriteUtil.drawFrame(g, 0, 2 * headerImage.getHeight() / 4, headerImage.getWidth(), headerImage.getHeight() / 4, (240 - headerImage.getWidth()) / 2, headerY, headerImage);
            g.setColor(0xffffff);
            for(int i = 0; i < creditLines.length; i++) {
                g.drawString(creditLines[i], 120, 80 + i * (smallFont.getHeight() + 1), 17);
            }

            drawSoftKeys(g, 1);
            break;

        case GAME_VOLUME:
            drawVolumeScreen(g);
            break;

        case GAME_COUNTRY:
            g.setClip(0, 0, 240, 320);
            drawScrollingBackground(g);
            g.drawImage(countryImages[0], 0, 0, 20);
            // Odd countries, even countries other than 0, and country 0 each draw a different
            // order of countryImages 4 to 8 in the right-hand column.
            if(countryIndex % 2 == 1) {
                drawRankList(g, 4, 5, 6, 7, 8);
            } else if(countryIndex % 2 == 0 && countryIndex != 0) {
                drawRankList(g, 8, 7, 5, 4, 6);
            } else if(countryIndex == 0) {
                drawRankList(g, 7, 8, 5, 4, 4);
            }
            // Country 7's cell from the nine-column strip countryImages[3] is drawn 3 pixels
            // further right than the others. countryImages[1] gives one of nine rows per country.
            if(countryIndex == 7) {
                SpriteUtil.drawFrame(g, countryIndex * countryImages[3].getWidth() / 9, 0, countryImages[3].getWidth() / 9, countryImages[3].getHeight(), 103, 48, countryImages[3]);
            } else {
                SpriteUtil.drawFrame(g, countryIndex * countryImages[3].getWidth() / 9, 0, countryImages[3].getWidth() / 9, countryImages[3].getHeight(), 100, 48, countryImages[3]);
            }
            SpriteUtil.drawFrame(g, 0, countryIndex * countryImages[1].getHeight() / 9, countryImages[1].getWidth(), countryImages[1].getHeight() / 9, 158, 64, countryImages[1]);
            if(framePhase(10) < 5) {
                g.drawImage(countryImages[2], 12, 47 + countryIndex * 27, 20);
            }
            break;

        case GAME_MENU:
            // The in-race menu paints over the live race view. drawTimer skips counting in this
            // state, so the race clock holds while the menu is open.
            drawRaceField(g);
            drawSubMenu(g);
            break;

        case GAME_ITEM:
            drawItemMenu(g);
            break;

        case GAME_EXIT:
            drawMoreScreen(g);
            break;

        case GAME_PROJECT:
            drawScrollingBackground(g);
            drawPanelFrame(g, 0, 0, 0, 0);
            SpriteUtil.drawFrame(g, 0, 3 * headerImage.getHeight() / 4, headerImage.getWidth(), headerImage.getHeight() / 4, (240 - headerImage.getWidth()) / 2, headerY, headerImage);
            for(int i = 0; i < 3; i++) {
                SpriteUtil.drawFrame(g, 0, i * projectImages[0].getHeight() / 3, projectImages[0].getWidth(), projectImages[0].getHeight() / 3, (240 - projectImages[0].getWidth()) / 2, 60 + i * 76, projectImages[0]);
            }

            for(int i = 0; i < 3; i++) {
                // Each event row draws the left half of projectImages[i + 1] at x 36 and the right
                // half at x 182, using row height from projectImages[1]. Unselected events show
                // row 0.
                SpriteUtil.drawFrame(g, 0, i * projectImages[1].getHeight() / 3, projectImages[1].getWidth() / 2, projectImages[1].getHeight() / 3, 36, 72 + i * 76, projectImages[i + 1]);
                SpriteUtil.drawFrame(g, projectImages[1].getWidth() / 2, i * projectImages[1].getHeight() / 3, projectImages[1].getWidth() / 2, projectImages[1].getHeight() / 3, 182, 72 + i * 76, projectImages[i + 1]);
            }

            // The selected event's frames advance one row every 5 frames as eventFrameTick counts 0
            // to 15.
            SpriteUtil.drawFrame(g, 0, eventFrameTick / 5 * projectImages[1].getHeight() / 3, projectImages[1].getWidth() / 2, projectImages[1].getHeight() / 3, 36, 72 + eventIndex * 76, projectImages[eventIndex + 1]);
            SpriteUtil.drawFrame(g, projectImages[1].getWidth() / 2, eventFrameTick / 5 * projectImages[1].getHeight() / 3, projectImages[1].getWidth() / 2, projectImages[1].getHeight() / 3, 182, 72 + eventIndex * 76, projectImages[eventIndex + 1]);
            eventFrameTick++;
            if(eventFrameTick > 15) {
                eventFrameTick = 0;
            }
            break;

        case GAME_MORE:
            drawExitPrompt(g);
            break;

        case GAME_CONFIRM:
            drawGameOver(g);
            break;

        default:
            break;
        }
        // While a transition runs, paint returns here without re-enabling input. drawTransition
        // restores it when the effect finishes.
        if(transitioning) {
            drawTransition(g, keyFeedbackFrame);
            return;
        }
        inputEnabled = true;
        transitionOut = false;
    }

	/**
	 * GAME_CONFIRM screen: black fill, a red title and two labels. The left label is at x 5 and
	 * the right one is aligned 5 pixels from the right edge. handleConfirmKey acts on them.
	 */
	private static void drawGameOver(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.setColor(0xff0000);
        graphics.drawString("\u6e38 \u620f \u5931 \u8d25", 120, 40, 17);
        graphics.drawString("\u7ee7\u7eed", 5, 298, 20);
        graphics.drawString("\u8fd4\u56de", 240 - smallFont.stringWidth("\u8fd4\u56de") - 5, 298, 20);		
	}


	/**
	 * GAME_MORE prompt: two lines over moreImage, 22 pixels apart from y 80, with a label at each
	 * bottom corner for handleQuitChoice.
	 */
	private static void drawExitPrompt(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(moreImage, 120, 0, 17);
        graphics.setColor(0xffffff);
        String[] pro = {
            "\u4f60\u786e\u5b9a\u8981\u8bbf\u95ee\u6e38\u620f\u9891\u9053", "\u5e76\u9000\u51fa\u6e38\u620f\u5417\uff1f"
        };
        for(int i = 0; i < pro.length; i++) {
            graphics.drawString(pro[i], 120, 80 + i * 22, 17);
        }

        graphics.drawString("\u786e\u5b9a", 1, 320 - smallFont.getHeight(), 20);
        graphics.drawString("\u8fd4\u56de", 240 - smallFont.stringWidth("\u9000\u51fa"), 320 - smallFont.getHeight(), 20);
	}

	/**
	 * GAME_EXIT screen. With exitMode 0 it shows a quit question on black, and after select the
	 * second page over moreImage, which handleInput treats as the final choice. With exitMode 1 it
	 * shows the return-to-main-menu question on black.
	 */
	private static void drawMoreScreen(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(moreImage, 0, 0, 20);
        graphics.setColor(0xffffff);
        if(exitMode == 0) {
            if(showMoreMenu) {
                String[] pro = {
                    "\u66f4\u591a\u7cbe\u5f69\u6e38\u620f", "\u5c3d\u5728\u6e38\u620f\u9891\u9053", "wap.publisher.example"
                };
                for(int i = 0; i < pro.length; i++) {
                    graphics.drawString(pro[i], 120, 80 + i * 22, 17);
                }

                graphics.drawString("\u786e\u5b9a", 1, 320 - smallFont.getHeight(), 20);
                graphics.drawString("\u9000\u51fa", 240 - smallFont.stringWidth("\u9000\u51fa"), 320 - smallFont.getHeight(), 20);
            } else {
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.setColor(0xffffff);
                graphics.drawString("\u662f\u5426\u9000\u51fa\u6e38\u620f\uff1f", 120, 50, 17);
                graphics.drawString("\u662f", 1, 320 - smallFont.getHeight(), 20);
                graphics.drawString("\u5426", 240 - smallFont.stringWidth("\u5426"), 320 - smallFont.getHeight(), 20);
            }
        } else if(exitMode == 1) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            graphics.setColor(0xffffff);
            graphics.drawString("\u662f\u5426\u56de\u4e3b\u83dc\u5355\uff1f", 120, 50, 17);
            graphics.drawString("\u662f", 1, 320 - smallFont.getHeight(), 20);
            graphics.drawString("\u5426", 240 - smallFont.stringWidth("\u5426"), 320 - smallFont.getHeight(), 20);
        }
	}

	/**
	 * Moves streaks and particles 2 pixels left and 2 down per call. A streak respawns when any of
	 * its segments is -1, and a particle when its x falls below 0. New positions are x 240 to 479
	 * and y -320 to -1, just off the top right, so they drift diagonally into view.
	 */
	private void updateParticles() {
        for(int i = 0; i < streakX.length; i++) {
            for(int j = 0; j < streakSegments[i].length; j++) {
                if(streakSegments[i][j] == -1) {
                    // The segment is reset to 0 together with the move, so a streak respawns once
                    // per segment that reached -1.
                    streakX[i] = 240 + Math.abs(random.nextInt()) % 240;
                    streakY[i] = Math.abs(random.nextInt()) % 320 - 320;
                    streakSegments[i][j] = 0;
                }
            }

            streakX[i] -= 2;
            streakY[i] += 2;
        }

        for(int i = 0; i < particleX.length; i++) {
            // The arrays start at 0, so on the first call each particle only moves to x -2 and
            // respawns on the second call.
            if(particleX[i] < 0) {
                particleX[i] = 240 + Math.abs(random.nextInt()) % 240;
                particleY[i] = Math.abs(random.nextInt()) % 320 - 320;
            }
            particleX[i] -= 2;
            particleY[i] += 2;
        }
	}

	/**
	 * Streak segments advance one cell when animTick % 13 == 0 and the streak is below y 100. They
	 * count up to 13, then mark themselves -1 for respawn. Each segment and particle draws a 4x4
	 * cell of flowerImage chosen by its value times 4.
	 */
	private void drawParticles(Graphics g) {
        g.setClip(0, 0, 240, 320);
        for(int i = 0; i < streakX.length; i++) {
            // With animTick frozen off the splash screen, this test is either true on every paint
            // or on none, depending on the value animTick last had.
            if(animTick % 13 == 0) {
                for(int j = 0; j < streakSegments[i].length; j++) {
                    if(streakY[i] > 100) {
                        if(streakSegments[i][j] < 13) {
                            streakSegments[i][j]++;
                        } else {
                            streakSegments[i][j] = -1;
                        }
                    }
                }

            }
            for(int j = 0; j < streakSegments[i].length; j++) {
                SpriteUtil.drawCell(g, streakSegments[i][j] << 2, 0, 4, 4, streakX[i], streakY[i], flowerImage, 0);
            }
        }

        for(int i = 0; i < particleX.length; i++) {
            // Particle i uses cell 3 + i % 13, so x offsets from 12 to 60 in flowerImage.
            // Particles 0 and 13, for example, share a cell.
            SpriteUtil.drawCell(g, (3 + i % 13) << 2, 0, 4, 4, particleX[i], particleY[i], flowerImage, 0);
        }
	}

	/**
	 * Draws five countryImages entries, in the order given, at x 137, 28 pixels apart from y 125.
	 */
	private static void drawRankList(Graphics g, int rank1, int rank2, int rank3, int rank4, int rank5) {
        g.drawImage(countryImages[rank1], 137, 125, 20);
        g.drawImage(countryImages[rank2], 137, 153, 20);
        g.drawImage(countryImages[rank3], 137, 181, 20);
        g.drawImage(countryImages[rank4], 137, 209, 20);
        g.drawImage(countryImages[rank5], 137, 237, 20);
	}

	/**
	 * type 0 draws both soft-key images at the bottom corners, 1 only the right one, and 2 the
	 * left image at the fixed point (40, 240) used by the race panels.
	 */
	private static void drawSoftKeys(Graphics g, int type) {
        g.setClip(0, 0, 240, 320);
        if(type == 0) {
            g.drawImage(buttonImages[0], 5, 320 - buttonImages[0].getHeight() - 2, 20);
            g.drawImage(buttonImages[1], 240 - buttonImages[1].getWidth() - 5, 320 - buttonImages[1].getHeight() - 2, 20);
        }
        if(type == 1) {
            g.drawImage(buttonImages[1], 240 - buttonImages[1].getWidth() - 5, 320 - buttonImages[1].getHeight() - 2, 20);
        }
        if(type == 2) {
            g.drawImage(buttonImages[0], 40, 240, 20);
        }
	}

	/**
	 * Always draws backImage. Only the volume, credits and help screens add a bordered black panel
	 * at x, y of size w by h. The project and item screens pass zeros because they get no panel.
	 */
	private static void drawPanelFrame(Graphics g, int x, int y, int w, int h) {
        g.setClip(0, 0, 240, 320);
        g.drawImage(backImage, 0, 0, 20);
        if(screenState == GAME_VOLUME || screenState == GAME_CREDITS || screenState == GAME_HELP) {
            g.setColor(0x7b757b);
            // The eight grey lines form a two-pixel border with cut corners. The black fill then
            // covers the inside from y + 2, w + 1 wide and h - 3 tall.
            g.drawLine(x, y, x + w, y);
            g.drawLine(x - 1, y + 1, (x + w) + 1, y + 1);
            g.drawLine(x - 1, (y + h) - 1, (x + w) + 1, (y + h) - 1);
            g.drawLine(x, y + h, x + w, y + h);
            g.drawLine(x - 2, y + 2, x - 2, (y + h) - 2);
            g.drawLine(x - 1, y + 1, x - 1, (y + h) - 1);
            g.drawLine((x + w) + 1, y + 1, (x + w) + 1, (y + h) - 1);
            g.drawLine((x + w) + 2, y + 2, (x + w) + 2, (y + h) - 2);
            g.setColor(0);
            g.fillRect(x, y + 2, w + 1, h - 3);
        }
	}

	/**
	 * Two copies of frameImage, 240 pixels apart, slide left 2 pixels per paint. The offset wraps
	 * to 0 once it has reached 240, so the second copy replaces the first without a gap.
	 */
	private static void drawScrollingBackground(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.drawImage(frameImage, 3 - scrollOffset, 3, 20);
        g.drawImage(frameImage, 243 - scrollOffset, 3, 20);
        if(scrollOffset >= 240) {
            scrollOffset = 0;
        }
        scrollOffset += 2;
	}

	/**
	 * The volume bar is drawn as 24-pixel steps, one per 20 volume units, starting at x 62 and y
	 * 156.
	 */
	private static void drawVolumeScreen(Graphics g) {
        drawScrollingBackground(g);
        drawPanelFrame(g, 28, 98, 188, 120);
        SpriteUtil.drawFrame(g, 0, 0, headerImage.getWidth(), headerImage.getHeight() / 4, (240 - headerImage.getWidth()) / 2, headerY, headerImage);
        g.drawImage(optionImages[0], 120, 150, 17);
        g.drawImage(optionImages[1], 120, 74, 17);
        // Each pass fills a longer rectangle over the previous one, so the final width is 24 *
        // (volume / 20). Volume 60 gives three passes and 72 pixels, volume 100 gives 120.
        for(int j = 0; j < MusicPlayer.currentVolume / 20; j++) {
            g.setColor(0xefff08);
            g.fillRect(62, 156, 24 + j * 24, 7);
        }

        drawSoftKeys(g, 1);
	}

	/**
	 * Distance list: event art, three distance rows 30 pixels apart from y 180, a blinking cursor
	 * on subCursor, each row's distance label, and lock marks for rows still at 0 in the country's
	 * table.
	 */
	private static void drawItemMenu(Graphics g) {
        drawScrollingBackground(g);
        drawPanelFrame(g, 0, 0, 0, 0);
        SpriteUtil.drawFrame(g, 0, 3 * headerImage.getHeight() / 4, headerImage.getWidth(), headerImage.getHeight() / 4, (240 - headerImage.getWidth()) / 2, headerY, headerImage);
        // itemImages[0] and [1] hold three columns, one per event. The first is centred at y 50
        // and the second is drawn immediately to its left.
        SpriteUtil.drawFrame(g, eventIndex * itemImages[0].getWidth() / 3, 0, itemImages[0].getWidth() / 3, itemImages[0].getHeight(), (240 - itemImages[0].getWidth() / 3) / 2, 50, itemImages[0]);
        SpriteUtil.drawFrame(g, eventIndex * itemImages[1].getWidth() / 3, 0, itemImages[1].getWidth() / 3, itemImages[1].getHeight(), (240 - itemImages[0].getWidth() / 3) / 2 - itemImages[1].getWidth() / 3, 50, itemImages[1]);
        for(int j = 0; j < 3; j++) {
            g.drawImage(itemImages[3], 120, 180 + j * 30, 17);
        }

        if(framePhase(10) < 5) {
            g.drawImage(itemImages[4], 120, 180 + subCursor * 30, 17);
        }
        for(int j = 0; j < 3; j++) {
            SpriteUtil.drawFrame(g, 0, 0 + eventIndex * itemImages[5].getHeight() / 3, itemImages[5].getWidth(), itemImages[5].getHeight() / 3, 102, 183 + j * 30, itemImages[5]);
            // For event 1 the first row shows cell 3 of the four-row strip itemImages[6] instead
            // of cell 0. drawTrackSelect, drawResults and the round panel make the same swap for
            // event 1 with subCursor 0.
            if(eventIndex == 1) {
                if(j == 0) {
                    SpriteUtil.drawFrame(g, 0, 3 * itemImages[6].getHeight() / 4, itemImages[6].getWidth(), itemImages[6].getHeight() / 4, 78, 185 + j * 30, itemImages[6]);
                } else {
                    SpriteUtil.drawFrame(g, 0, 0 + j * itemImages[6].getHeight() / 4, itemImages[6].getWidth(), itemImages[6].getHeight() / 4, 78, 185 + j * 30, itemImages[6]);
                }
            } else {
                SpriteUtil.drawFrame(g, 0, 0 + j * itemImages[6].getHeight() / 4, itemImages[6].getWidth(), itemImages[6].getHeight() / 4, 78, 185 + j * 30, itemImages[6]);
            }
            switch(countryIndex) {
            case 0:
                drawLockedMarks(g, 0);
                break;

            case 1:
                drawLockedMarks(g, 1);
                break;

            case 2:
                drawLockedMarks(g, 2);
                break;

            case 3:
                drawLockedMarks(g, 3);
                break;

            case 4:
                drawLockedMarks(g, 4);
                break;

            case 5:
                drawLockedMarks(g, 5);
                break;

            case 6:
                drawLockedMarks(g, 6);
                break;

            case 7:
                drawLockedMarks(g, 7);
                break;

            case 8:
                drawLockedMarks(g, 8);
                break;
            }
        }

        if(bobTick < 5) {
            bobTick++;
        } else {
            bobTick = 0;
        }
        drawSoftKeys(g, 0);
	}

	/**
	 * j is the country index. It marks each of the three distance rows whose entry in that
	 * country's table, at row eventIndex, is 0 with itemImages[2] at x 50.
	 */
	private static void drawLockedMarks(Graphics g, int j) {
        for(int i = 0; i < 3; i++) {
            switch(j) {
            case 0:
                if(countryUnlocks0[eventIndex][i] == 0) {
                    g.drawImage(itemImages[2], 50, 183 + i * 30, 20);
                }
                break;

            case 1:
                if(countryUnlocks1[eventIndex][i] == 0) {
                    g.drawImage(itemImages[2], 50, 183 + i * 30, 20);
                }
                break;

            case 2:
                if(countryUnlocks2[eventIndex][i] == 0) {
                    g.drawImage(itemImages[2], 50, 183 + i * 30, 20);
                }
                break;

            case 3:
                if(countryUnlocks3[eventIndex][i] == 0) {
                    g.drawImage(itemImages[2], 50, 183 + i * 30, 20);
                }
                break;

            case 4:
                if(countryUnlocks4[eventIndex][i] == 0) {
                    g.drawImage(itemImages[2], 50, 183 + i * 30, 20);
                }
                break;

            case 5:
                if(countryUnlocks5[eventIndex][i] == 0) {
                    g.drawImage(itemImages[2], 50, 183 + i * 30, 20);
                }
                break;

            case 6:
                if(countryUnlocks6[eventIndex][i] == 0) {
                    g.drawImage(itemImages[2], 50, 183 + i * 30, 20);
                }
                break;

            case 7:
                if(countryUnlocks7[eventIndex][i] == 0) {
                    g.drawImage(itemImages[2], 50, 183 + i * 30, 20);
                }
                break;

            case 8:
                if(countryUnlocks8[eventIndex][i] == 0) {
                    g.drawImage(itemImages[2], 50, 183 + i * 30, 20);
                }
                break;
            }
        }

	}

	/**
	 * Paints the race in layers: the level, start-line markers, finish positions, the round panel,
	 * runners, event 2's foreground, the status bar, timer and overlays, and finally the starter
	 * panel or the charge gauge depending on raceState. It also steps several counters, so it runs
	 * once per paint both in GAME_PLAYING and under the in-race menu.
	 */
	private void drawRaceField(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        MapRenderer.paintLevel(graphics, eventIndex);
        // Outside event 2, each runner's country cell from Actor.mapImage, nine cells across, is
        // drawn at world x 61 on its lane. Subtracting MapRenderer.cameraX makes the markers
        // scroll away with the camera.
        if(eventIndex != 2) {
            SpriteUtil.drawFrame(graphics, rivalOneIndex * (Actor.mapImage.getWidth() / 9), 0, Actor.mapImage.getWidth() / 9, Actor.mapImage.getHeight(), 61 - MapRenderer.cameraX, laneYPositions[0], Actor.mapImage);
            SpriteUtil.drawFrame(graphics, rivalTwoIndex * (Actor.mapImage.getWidth() / 9), 0, Actor.mapImage.getWidth() / 9, Actor.mapImage.getHeight(), 61 - MapRenderer.cameraX, laneYPositions[1], Actor.mapImage);
            SpriteUtil.drawFrame(graphics, rivalThreeIndex * (Actor.mapImage.getWidth() / 9), 0, Actor.mapImage.getWidth() / 9, Actor.mapImage.getHeight(), 61 - MapRenderer.cameraX, laneYPositions[2], Actor.mapImage);
            SpriteUtil.drawFrame(graphics, countryIndex * (Actor.mapImage.getWidth() / 9), 0, Actor.mapImage.getWidth() / 9, Actor.mapImage.getHeight(), 61 - MapRenderer.cameraX, laneYPositions[3], Actor.mapImage);
        }
        // Once ranked, each runner's cell is drawn at maxScroll + 30 - rankOffset. The winner sits
        // at maxScroll + 25 and last place at maxScroll + 10. slideProgress counts these paints
        // toward the panel delay.
        if(resultsReady) {
            graphics.setClip(0, 0, 240, 320);
            SpriteUtil.drawFrame(graphics, rivalOneIndex * (Actor.mapImage.getWidth() / 9), 0, Actor.mapImage.getWidth() / 9, Actor.mapImage.getHeight(), (MapRenderer.maxScroll + 30 - rankOffset1) - MapRenderer.cameraX, laneYPositions[0], Actor.mapImage);
            SpriteUtil.drawFrame(graphics, rivalTwoIndex * (Actor.mapImage.getWidth() / 9), 0, Actor.mapImage.getWidth() / 9, Actor.mapImage.getHeight(), (MapRenderer.maxScroll + 30 - rankOffset2) - MapRenderer.cameraX, laneYPositions[1], Actor.mapImage);
            SpriteUtil.drawFrame(graphics, rivalThreeIndex * (Actor.mapImage.getWidth() / 9), 0, Actor.mapImage.getWidth() / 9, Actor.mapImage.getHeight(), (MapRenderer.maxScroll + 30 - rankOffset3) - MapRenderer.cameraX, laneYPositions[2], Actor.mapImage);
            SpriteUtil.drawFrame(graphics, countryIndex * (Actor.mapImage.getWidth() / 9), 0, Actor.mapImage.getWidth() / 9, Actor.mapImage.getHeight(), (MapRenderer.maxScroll + 30 - rankOffset4) - MapRenderer.cameraX, laneYPositions[3], Actor.mapImage);
            slideProgress++;
            if(slideProgress > 30) {
                slideProgress = 31;
            }
        }
        // Painting the panel is what sets resultChoice, to 1 by default or 2 below. The select
        // handler therefore acts on the press after the one that opened the panel.
        if(levelPanelShown == 1) {
            resultChoice = 1;
            graphics.setClip(0, 0, 240, 320);
            int j;
            // Event 2 omits levelImages[1] and [3], and its lower rows move up 75 pixels, using j
            // 80 instead of 5.
            if(eventIndex == 2) {
                j = 80;
            } else {
                j = 5;
            }
            if(levelIndex == 0) {
                graphics.drawImage(levelImages[0], 120, 40, 17);
                if(eventIndex != 2) {
                    graphics.drawImage(levelImages[1], 120, 140, 17);
                }
            } else if(levelIndex == 1) {
                graphics.drawImage(levelImages[2], 120, 40, 17);
                if(eventIndex != 2) {
                    graphics.drawImage(levelImages[3], 120, 140, 17);
                }
            }
            if(levelIndex == 0 || levelIndex == 1) {
                graphics.drawImage(levelImages[4], 120, 190 - j, 17);
                SpriteUtil.drawFrame(graphics, 0, levelIndex * levelImages[5].getHeight() / 2, levelImages[5].getWidth(), levelImages[5].getHeight() / 2, (240 - levelImages[5].getWidth()) / 2, 200 - j, levelImages[5]);
            }
            // In round 2 the panel depends on finalWon. A loss shows levelImages[6]. A win sets
            // resultChoice 2 and shows levelImages[9] for distance 2, or levelImages[7] with two
            // rows of the distance strip.
            if(levelIndex == 2 && !finalWon) {
                if(eventIndex != 2) {
                    graphics.drawImage(levelImages[1], 120, 140, 17);
                }
                graphics.drawImage(levelImages[4], 120, 190 - j, 17);
                graphics.drawImage(levelImages[6], 120, 194 - j, 17);
            } else if(levelIndex == 2 && finalWon) {
                resultChoice = 2;
                if(eventIndex != 2) {
                    graphics.drawImage(levelImages[1], 120, 140, 17);
                }
                graphics.drawImage(levelImages[4], 120, 190 - j, 17);
                // levelImages[9] is loaded by setupRace only when subCursor is 2, matching this
                // test.
                if(subCursor == 2) {
                    graphics.drawImage(levelImages[9], 120, 194 - j, 17);
                } else {
                    graphics.drawImage(levelImages[7], 120, 194 - j, 17);
                    // Row 0 of the four-row strip is replaced by row 3 for event 1 with subCursor
                    // 0, the same swap drawItemMenu makes.
                    if(eventIndex == 1) {
                        if(subCursor == 0) {
                            SpriteUtil.drawFrame(graphics, 0, 3 * levelImages[8].getHeight() / 4, levelImages[8].getWidth(), levelImages[8].getHeight() / 4, 138, 196 - j, levelImages[8]);
                            SpriteUtil.drawFrame(graphics, 0, (subCursor + 1) * levelImages[8].getHeight() / 4, levelImages[8].getWidth(), levelImages[8].getHeight() / 4, 138, 212 - j, levelImages[8]);
                        } else {
                            SpriteUtil.drawFrame(graphics, 0, subCursor * levelImages[8].getHeight() / 4, levelImages[8].getWidth(), levelImages[8].getHeight() / 4, 138, 196 - j, levelImages[8]);
                            SpriteUtil.drawFrame(graphics, 0, (subCursor + 1) * levelImages[8].getHeight() / 4, levelImages[8].getWidth(), levelImages[8].getHeight() / 4, 138, 212 - j, levelImages[8]);
                        }
                    } else {
                        SpriteUtil.drawFrame(graphics, 0, subCursor * levelImages[8].getHeight() / 4, levelImages[8].getWidth(), levelImages[8].getHeight() / 4, 138, 196 - j, levelImages[8]);
                        SpriteUtil.drawFrame(graphics, 0, (subCursor + 1) * levelImages[8].getHeight() / 4, levelImages[8].getWidth(), levelImages[8].getHeight() / 4, 138, 212 - j, levelImages[8]);
                    }
                }
            }
            drawSoftKeys(graphics, 2);
            updateParticles();
            drawParticles(graphics);
        }
        if(!paused) {
            runnerSprites[rivalOneIndex].draw(graphics);
            runnerSprites[rivalTwoIndex].draw(graphics);
            runnerSprites[rivalThreeIndex].draw(graphics);
            laneSprites[countryIndex].draw(graphics);
        }
        graphics.setClip(0, 0, 240, 320);
        // Event 2 draws MapRenderer.poolImages[1] through drawGround and poolImages[5] at world x
        // maxScroll - 50, after the runners, so both cover them.
        if(eventIndex == 2) {
            MapRenderer.drawGround(graphics, MapRenderer.poolImages[1], 60, 296, 1);
            graphics.drawImage(MapRenderer.poolImages[5], (MapRenderer.maxScroll - 50) - MapRenderer.cameraX, 152, 20);
        }
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(statusBarImages[0], 120, 320 - statusBarImages[0].getHeight(), 17);
        // The two markers move with Actor.powerBonus from x 150 leftward and with Actor.power from
        // x 70 rightward.
        graphics.drawImage(statusBarImages[2], 150 - Actor.powerBonus, (320 - statusBarImages[0].getHeight()) + 11, 20);
        graphics.drawImage(statusBarImages[1], 70 + Actor.power, (320 - statusBarImages[0].getHeight()) + 11, 20);
        graphics.setColor(0x393c39);
        // The dark rectangles mask the unused part of two 30-pixel bars. The left one hides 30 -
        // Actor.stamina pixels from x 38. The right one starts at 172 + Actor.food, so food 10
        // hides x 182 to 201 and food 8 hides from x 180.
        graphics.fillRect(38, 313, 30 - Actor.stamina, 5);
        graphics.fillRect(172 + Actor.food, 313, 30 - Actor.food, 5);
        // The indicator lasts two paints. cycleCount goes from 0 to 1 on the first and reaches 2
        // on the second, which resets it and clears perfectHit.
        if(Actor.perfectHit) {
            graphics.drawImage(statusBarImages[8], (150 - Actor.powerBonus) - 7, (320 - statusBarImages[0].getHeight()) + 4, 20);
            Actor.cycleCount++;
            if(Actor.cycleCount > 1) {
                Actor.cycleCount = 0;
                Actor.perfectHit = false;
            }
        }
        drawTimer(graphics);
        if(eventIndex != 1) {
            drawStatusBar(graphics);
        }
        if(showPressHint) {
            graphics.drawImage(statusBarImages[9], 20, 256, 20);
        }
        if(resultsReady && playerReady && levelPanelShown != 1 && slideProgress > 30) {
            drawResults(graphics);
        }
        // blinkFrame takes values 1 to 7 when used, so blinkFrame / 2 shows image 0 for one paint
        // and images 1, 2 and 3 for two paints each.
        blinkFrame++;
        // The charging animation shows only in raceState 1 while running with stamina 1 to 79 and
        // no banner. Event 2 draws it at a different spot.
        if(bannerOffset == 0 && raceState == 1 && isRunning && stamina <= 79 && stamina > 0) {
            if(eventIndex == 2) {
                graphics.drawImage(Actor.gameImages[blinkFrame / 2], 0, 202, 20);
            } else {
                graphics.drawImage(Actor.gameImages[blinkFrame / 2], 15, 220, 20);
            }
        }
        if(blinkFrame > 6) {
            blinkFrame = 0;
        }
        // The corner image gameImages[21] is hidden while the in-race menu covers the view.
        if(screenState != GAME_MENU) {
            graphics.drawImage(gameImages[21], (240 - gameImages[21].getWidth()) - 5, (320 - gameImages[21].getHeight()) - 5, 20);
        }
        // feedbackTimer counts paints, so a feedback image stays for 5 paints, a quarter second at
        // 50 ms per frame.
        if(showFeedback) {
            if(feedbackType == 0) {
                graphics.drawImage(gameImages[5], 120, 265, 17);
            } else if(feedbackType == 1) {
                graphics.drawImage(gameImages[16], 120, 265, 17);
            }
            feedbackTimer++;
            if(feedbackTimer >= 5) {
                feedbackTimer = 0;
                feedbackType = -1;
                showFeedback = false;
            }
        }
        if(showBanner) {
            graphics.drawImage(gameImages[4], 240 - bannerOffset, 90, 20);
        }
        // In raceState 0 the starter panel is the last layer and the charge gauge is skipped.
        if(raceState == 0) {
            drawTrackSelect(graphics);
            return;
        }
        if(raceState == 1 && showTimer) {
            drawCountdown(graphics);
        }
	}


	// Sorts the four finish counts and stores the ranking, offsets and times for the results panel
	private void computeRanking() {
        resultTime1 = ActorSprite.laneCounts[rivalOneIndex];
        resultTime2 = ActorSprite.laneCounts[rivalTwoIndex];
        resultTime3 = ActorSprite.laneCounts[rivalThreeIndex];
        resultTime4 = Actor.savedTicks;
        rankOrder[0] = -1;
        rankOrder[1] = -1;
        rankOrder[2] = -1;
        rankOrder[3] = -1;
        // Any runner still at 0 means not everyone has finished. rankOrder stays at -1 and
        // resultsReady is left unchanged, and run calls this again next frame.
        if(resultTime1 == 0 || resultTime2 == 0 || resultTime3 == 0 || resultTime4 == 0) {
            return;
        }
        // Stops drawTimer's counting once all four counts are in.
        timerStopped = -1;
        // Larger counts rank lower. The branches pick the largest count for last place, then the
        // largest of the remaining three, then compare the last two. Ties go to the runner tested
        // later: with four equal counts the order is player, rival three, rival two, rival one.
        // Example: counts 300, 280, 260 and 250 for rivals one to three and the player take the
        // first branch, giving rankOrder player, three, two, one and rankTimes 250, 260, 280, 300.
        if(resultTime1 >= resultTime2 && resultTime1 >= resultTime3 && resultTime1 >= resultTime4) {
            if(resultTime2 >= resultTime3 && resultTime2 >= resultTime4) {
                if(resultTime3 >= resultTime4) {
                    rankOffset1 = 20;
                    rankOffset2 = 15;
                    rankOffset3 = 10;
                    rankOffset4 = 5;
                    rankOrder[0] = countryIndex;
                    rankOrder[1] = rivalThreeIndex;
                    rankOrder[2] = rivalTwoIndex;
                    rankOrder[3] = rivalOneIndex;
                    rankTimes[0] = resultTime4;
                    rankTimes[1] = resultTime3;
                    rankTimes[2] = resultTime2;
                    rankTimes[3] = resultTime1;
                    resultsReady = true;
                } else {
                    rankOffset1 = 20;
                    rankOffset2 = 15;
                    rankOffset3 = 5;
                    rankOffset4 = 10;
                    rankOrder[1] = countryIndex;
                    rankOrder[0] = rivalThreeIndex;
                    rankOrder[2] = rivalTwoIndex;
                    rankOrder[3] = rivalOneIndex;
                    rankTimes[0] = resultTime3;
                    rankTimes[1] = resultTime4;
                    rankTimes[2] = resultTime2;
                    rankTimes[3] = resultTime1;
                    resultsReady = true;
                }
            } else if(resultTime3 >= resultTime2 && resultTime3 >= resultTime4) {
                if(resultTime2 >= resultTime4) {
                    rankOffset1 = 20;
                    rankOffset2 = 10;
                    rankOffset3 = 15;
                    rankOffset4 = 5;
                    rankOrder[0] = countryIndex;
                    rankOrder[2] = rivalThreeIndex;
                    rankOrder[1] = rivalTwoIndex;
                    rankOrder[3] = rivalOneIndex;
                    rankTimes[0] = resultTime4;
                    rankTimes[1] = resultTime2;
                    rankTimes[2] = resultTime3;
                    rankTimes[3] = resultTime1;
                    resultsReady = true;
                } else {
                    rankOffset1 = 20;
                    rankOffset2 = 5;
                    rankOffset3 = 15;
                    rankOffset4 = 10;
                    rankOrder[1] = countryIndex;
                    rankOrder[2] = rivalThreeIndex;
                    rankOrder[0] = rivalTwoIndex;
                    rankOrder[3] = rivalOneIndex;
                    rankTimes[0] = resultTime2;
                    rankTimes[1] = resultTime4;
                    rankTimes[2] = resultTime3;
                    rankTimes[3] = resultTime1;
                    resultsReady = true;
                }
            } else if(resultTime4 >= resultTime2 && resultTime4 >= resultTime3) {
                if(resultTime2 >= resultTime3) {
                    rankOffset1 = 20;
                    rankOffset2 = 10;
                    rankOffset3 = 5;
                    rankOffset4 = 15;
                    rankOrder[2] = countryIndex;
                    rankOrder[0] = rivalThreeIndex;
                    rankOrder[1] = rivalTwoIndex;
                    rankOrder[3] = rivalOneIndex;
                    rankTimes[0] = resultTime3;
                    rankTimes[1] = resultTime2;
                    rankTimes[2] = resultTime4;
                    rankTimes[3] = resultTime1;
                    resultsReady = true;
                } else {
                    rankOffset1 = 20;
                    rankOffset2 = 5;
                    rankOffset3 = 10;
                    rankOffset4 = 15;
                    rankOrder[2] = countryIndex;
                    rankOrder[1] = rivalThreeIndex;
                    rankOrder[0] = rivalTwoIndex;
                    rankOrder[3] = rivalOneIndex;
                    rankTimes[0] = resultTime2;
                    rankTimes[1] = resultTime3;
                    rankTimes[2] = resultTime4;
                    rankTimes[3] = resultTime1;
                    resultsReady = true;
                }
            }
        } else if(resultTime2 >= resultTime1 && resultTime2 >= resultTime3 && resultTime2 >= resultTime4) {
            if(resultTime1 >= resultTime3 && resultTime1 >= resultTime4) {
                if(resultTime3 >= resultTime4) {
                    rankOffset1 = 15;
                    rankOffset2 = 20;
                    rankOffset3 = 10;
                    rankOffset4 = 5;
                    rankOrder[0] = countryIndex;
                    rankOrder[1] = rivalThreeIndex;
                    rankOrder[3] = rivalTwoIndex;
                    rankOrder[2] = rivalOneIndex;
                    rankTimes[0] = resultTime4;
                    rankTimes[1] = resultTime3;
                    rankTimes[2] = resultTime1;
                    rankTimes[3] = resultTime2;
                    resultsReady = true;
                } else {
                    rankOffset1 = 15;
                    rankOffset2 = 20;
                    rankOffset3 = 5;
                    rankOffset4 = 10;
                    rankOrder[1] = countryIndex;
                    rankOrder[0] = rivalThreeIndex;
                    rankOrder[3] = rivalTwoIndex;
                    rankOrder[2] = rivalOneIndex;
                    rankTimes[0] = resultTime3;
                    rankTimes[1] = resultTime4;
                    rankTimes[2] = resultTime1;
                    rankTimes[3] = resultTime2;
                    resultsReady = true;
                }
            } else if(resultTime3 >= resultTime1 && resultTime3 >= resultTime4) {
                if(resultTime1 >= resultTime4) {
                    rankOffset1 = 10;
                    rankOffset2 = 20;
                    rankOffset3 = 15;
                    rankOffset4 = 5;
                    rankOrder[0] = countryIndex;
                    rankOrder[2] = rivalThreeIndex;
                    rankOrder[3] = rivalTwoIndex;
                    rankOrder[1] = rivalOneIndex;
                    rankTimes[0] = resultTime4;
                    rankTimes[1] = resultTime1;
                    rankTimes[2] = resultTime3;
                    rankTimes[3] = resultTime2;
                    resultsReady = true;
                } else {
                    rankOffset1 = 5;
                    rankOffset2 = 20;
                    rankOffset3 = 15;
                    rankOffset4 = 10;
                    rankOrder[1] = countryIndex;
                    rankOrder[2] = rivalThreeIndex;
                    rankOrder[3] = rivalTwoIndex;
                    rankOrder[0] = rivalOneIndex;
                    rankTimes[0] = resultTime1;
                    rankTimes[1] = resultTime4;
                    rankTimes[2] = resultTime3;
                    rankTimes[3] = resultTime2;
                    resultsReady = true;
                }
            } else if(resultTime4 >= resultTime1 && resultTime4 >= resultTime3) {
                if(resultTime1 >= resultTime3) {
                    rankOffset1 = 10;
                    rankOffset2 = 20;
                    rankOffset3 = 5;
                    rankOffset4 = 15;
                    rankOrder[2] = countryIndex;
                    rankOrder[0] = rivalThreeIndex;
                    rankOrder[3] = rivalTwoIndex;
                    rankOrder[1] = rivalOneIndex;
                    rankTimes[0] = resultTime3;
                    rankTimes[1] = resultTime1;
                    rankTimes[2] = resultTime4;
                    rankTimes[3] = resultTime2;
                    resultsReady = true;
                } else {
                    rankOffset1 = 5;
                    rankOffset2 = 20;
                    rankOffset3 = 10;
                    rankOffset4 = 15;
                    rankOrder[2] = countryIndex;
                    rankOrder[1] = rivalThreeIndex;
                    rankOrder[3] = rivalTwoIndex;
                    rankOrder[0] = rivalOneIndex;
                    rankTimes[0] = resultTime1;
                    rankTimes[1] = resultTime3;
                    rankTimes[2] = resultTime4;
                    rankTimes[3] = resultTime2;
                    resultsReady = true;
                }
            }
        } else if(resultTime3 >= resultTime1 && resultTime3 >= resultTime2 && resultTime3 >= resultTime4) {
            if(resultTime1 >= resultTime2 && resultTime1 >= resultTime4) {
                if(resultTime2 >= resultTime4) {
                    rankOffset1 = 15;
                    rankOffset2 = 10;
                    rankOffset3 = 20;
                    rankOffset4 = 5;
                    rankOrder[0] = countryIndex;
                    rankOrder[3] = rivalThreeIndex;
                    rankOrder[1] = rivalTwoIndex;
                    rankOrder[2] = rivalOneIndex;
                    rankTimes[0] = resultTime4;
                    rankTimes[1] = resultTime2;
                    rankTimes[2] = resultTime1;
                    rankTimes[3] = resultTime3;
                    resultsReady = true;
                } else {
                    rankOffset1 = 15;
                    rankOffset2 = 5;
                    rankOffset3 = 20;
                    rankOffset4 = 10;
                    rankOrder[1] = countryIndex;
                    rankOrder[3] = rivalThreeIndex;
                    rankOrder[0] = rivalTwoIndex;
                    rankOrder[2] = rivalOneIndex;
                    rankTimes[0] = resultTime2;
                    rankTimes[1] = resultTime4;
                    rankTimes[2] = resultTime1;
                    rankTimes[3] = resultTime3;
                    resultsReady = true;
                }
            } else if(resultTime2 >= resultTime1 && resultTime2 >= resultTime4) {
                if(resultTime1 >= resultTime4) {
                    rankOffset1 = 10;
                    rankOffset2 = 15;
                    rankOffset3 = 20;
                    rankOffset4 = 5;
                    rankOrder[0] = countryIndex;
                    rankOrder[3] = rivalThreeIndex;
                    rankOrder[2] = rivalTwoIndex;
                    rankOrder[1] = rivalOneIndex;
                    rankTimes[0] = resultTime4;
                    rankTimes[1] = resultTime1;
                    rankTimes[2] = resultTime2;
                    rankTimes[3] = resultTime3;
                    resultsReady = true;
                } else {
                    rankOffset1 = 5;
                    rankOffset2 = 15;
                    rankOffset3 = 20;
                    rankOffset4 = 10;
                    rankOrder[1] = countryIndex;
                    rankOrder[3] = rivalThreeIndex;
                    rankOrder[2] = rivalTwoIndex;
                    rankOrder[0] = rivalOneIndex;
                    rankTimes[0] = resultTime1;
                    rankTimes[1] = resultTime4;
                    rankTimes[2] = resultTime2;
                    rankTimes[3] = resultTime3;
                    resultsReady = true;
                }
            } else if(resultTime4 >= resultTime1 && resultTime4 >= resultTime2) {
                if(resultTime1 >= resultTime2) {
                    rankOffset1 = 10;
                    rankOffset2 = 5;
                    rankOffset3 = 20;
                    rankOffset4 = 15;
                    rankOrder[2] = countryIndex;
                    rankOrder[3] = rivalThreeIndex;
                    rankOrder[0] = rivalTwoIndex;
                    rankOrder[1] = rivalOneIndex;
                    rankTimes[0] = resultTime2;
                    rankTimes[1] = resultTime1;
                    rankTimes[2] = resultTime4;
                    rankTimes[3] = resultTime3;
                    resultsReady = true;
                } else {
                    rankOffset1 = 5;
                    rankOffset2 = 10;
                    rankOffset3 = 20;
                    rankOffset4 = 15;
                    rankOrder[2] = countryIndex;
                    rankOrder[3] = rivalThreeIndex;
                    rankOrder[1] = rivalTwoIndex;
                    rankOrder[0] = rivalOneIndex;
                    rankTimes[0] = resultTime1;
                    rankTimes[1] = resultTime2;
                    rankTimes[2] = resultTime4;
                    rankTimes[3] = resultTime3;
                    resultsReady = true;
                }
            }
        } else if(resultTime4 >= resultTime1 && resultTime4 >= resultTime2 && resultTime4 >= resultTime3) {
            if(resultTime1 >= resultTime2 && resultTime1 >= resultTime3) {
                if(resultTime2 >= resultTime3) {
                    rankOffset1 = 15;
                    rankOffset2 = 10;
                    rankOffset3 = 5;
                    rankOffset4 = 20;
                    rankOrder[3] = countryIndex;
                    rankOrder[0] = rivalThreeIndex;
                    rankOrder[1] = rivalTwoIndex;
                    rankOrder[2] = rivalOneIndex;
                    rankTimes[0] = resultTime3;
                    rankTimes[1] = resultTime2;
                    rankTimes[2] = resultTime1;
                    rankTimes[3] = resultTime4;
                    resultsReady = true;
                } else {
                    rankOffset1 = 15;
                    rankOffset2 = 5;
                    rankOffset3 = 10;
                    rankOffset4 = 20;
                    rankOrder[3] = countryIndex;
                    rankOrder[1] = rivalThreeIndex;
                    rankOrder[0] = rivalTwoIndex;
                    rankOrder[2] = rivalOneIndex;
                    rankTimes[0] = resultTime2;
                    rankTimes[1] = resultTime3;
                    rankTimes[2] = resultTime1;
                    rankTimes[3] = resultTime4;
                    resultsReady = true;
                }
            } else if(resultTime2 >= resultTime1 && resultTime2 >= resultTime3) {
                if(resultTime1 >= resultTime3) {
                    rankOffset1 = 10;
                    rankOffset2 = 15;
                    rankOffset3 = 5;
                    rankOffset4 = 20;
                    rankOrder[3] = countryIndex;
                    rankOrder[0] = rivalThreeIndex;
                    rankOrder[2] = rivalTwoIndex;
                    rankOrder[1] = rivalOneIndex;
                    rankTimes[0] = resultTime3;
                    rankTimes[1] = resultTime1;
                    rankTimes[2] = resultTime2;
                    rankTimes[3] = resultTime4;
                    resultsReady = true;
                } else {
                    rankOffset1 = 5;
                    rankOffset2 = 15;
                    rankOffset3 = 10;
                    rankOffset4 = 20;
                    rankOrder[3] = countryIndex;
                    rankOrder[1] = rivalThreeIndex;
                    rankOrder[2] = rivalTwoIndex;
                    rankOrder[0] = rivalOneIndex;
                    rankTimes[0] = resultTime1;
                    rankTimes[1] = resultTime3;
                    rankTimes[2] = resultTime2;
                    rankTimes[3] = resultTime4;
                    resultsReady = true;
                }
            } else if(resultTime3 >= resultTime1 && resultTime3 >= resultTime2) {
                if(resultTime1 >= resultTime2) {
                    rankOffset1 = 10;
                    rankOffset2 = 5;
                    rankOffset3 = 15;
                    rankOffset4 = 20;
                    rankOrder[3] = countryIndex;
                    rankOrder[2] = rivalThreeIndex;
                    rankOrder[0] = rivalTwoIndex;
                    rankOrder[1] = rivalOneIndex;
                    rankTimes[0] = resultTime2;
                    rankTimes[1] = resultTime1;
                    rankTimes[2] = resultTime3;
                    rankTimes[3] = resultTime4;
                    resultsReady = true;
                } else {
                    rankOffset1 = 5;
                    rankOffset2 = 10;
                    rankOffset3 = 15;
                    rankOffset4 = 20;
                    rankOrder[3] = countryIndex;
                    rankOrder[2] = rivalThreeIndex;
                    rankOrder[1] = rivalTwoIndex;
                    rankOrder[0] = rivalOneIndex;
                    rankTimes[0] = resultTime1;
                    rankTimes[1] = resultTime2;
                    rankTimes[2] = resultTime3;
                    rankTimes[3] = resultTime4;
                    resultsReady = true;
                }
            }
        }
	}

	/**
	 * Charge phase panel: gauge, red fatigue bar, blinking key icon, a stamina-stage picture and
	 * the hint overlays. The blink counters step once per paint.
	 */
	private void drawCountdown(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(gameImages[2], 120, 110, 17);
        // Only the first 2 + progressDistance pixels of gameImages[10] show, from 2 to 92. The
        // marker statusBarImages[1] rides at x 70 + progressDistance.
        SpriteUtil.drawFrame(graphics, 0, 0, 2 + progressDistance, gameImages[10].getHeight(), 70, 125, gameImages[10]);
        graphics.drawImage(statusBarImages[1], 70 + progressDistance, 125, 20);
        graphics.setColor(0xfa0b16);
        graphics.fillRect(70, 141, 100 - fatigue, 3);
        if(progressDistance == 68) {
            graphics.drawImage(statusBarImages[8], 131, 118, 20);
        }
        // blinkFlag is 1 for counts 5 to 9 and 0 for 10 and 1 to 4. That gives a 10-paint cycle,
        // half on and half off.
        blinkCounter++;
        if(blinkCounter == 5) {
            blinkFlag = 1;
        } else if(blinkCounter == 10) {
            blinkFlag = 0;
            blinkCounter = 0;
        }
        // While running, the icon holds cell 0. Otherwise it alternates between cells 0 and 1 with
        // blinkFlag.
        if(isRunning) {
            SpriteUtil.drawStripFrame(graphics, 108, 150, gameImages[3].getWidth() / 2, gameImages[3].getHeight(), 0, gameImages[3]);
        } else {
            SpriteUtil.drawStripFrame(graphics, 108, 150, gameImages[3].getWidth() / 2, gameImages[3].getHeight(), blinkFlag, gameImages[3]);
        }
        graphics.setClip(0, 0, 240, 320);
        // During the wait, gameImages[19] shows. Afterwards gameImages[15 - stamina / 20] tracks
        // stamina: 80 to 99 gives image 11, 60 to 79 gives 12, down to 1 to 19, which gives 15. At
        // stamina 0 no image shows.
        if(pressTimer <= 100) {
            graphics.drawImage(gameImages[19], 120, 80, 17);
        } else if(stamina != 0) {
            graphics.drawImage(gameImages[15 - stamina / 20], 120, 80, 17);
        }
        if(showPressHint) {
            graphics.drawImage(gameImages[18], 90, 186, 20);
        }
        // The skip prompt blinks only during the wait, while pound can still skip it.
        if(showPressHint && pressTimer <= 100 && framePhase(10) < 5) {
            graphics.drawImage(skipImage, 150, 180, 20);
        }
	}

	/**
	 * Starter panel: round title, event and distance cells, and four rows that slide in from both
	 * sides, each showing a lane icon, a label and a runner portrait.
	 */
	private void drawTrackSelect(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(gameImages[1], 120, 110, 17);
        // gameImages[20] holds two halves, the left for event 1 and the right for event 2. Event 0
        // draws neither.
        if(eventIndex == 1) {
            SpriteUtil.drawFrame(graphics, 0, 0, gameImages[20].getWidth() / 2, gameImages[20].getHeight(), 41, 112, gameImages[20]);
        } else if(eventIndex == 2) {
            SpriteUtil.drawFrame(graphics, gameImages[20].getWidth() / 2, 0, gameImages[20].getWidth() / 2, gameImages[20].getHeight(), 41, 112, gameImages[20]);
        }
        // gameImages[17] holds three rows, one per round, selected by levelIndex.
        SpriteUtil.drawFrame(graphics, 0, levelIndex * gameImages[17].getHeight() / 3, gameImages[17].getWidth(), gameImages[17].getHeight() / 3, 166, 113, gameImages[17]);
        // Even rows follow menuLeftX and odd rows follow menuRightX. Row i is at y 136 + i * 26
        // and uses cell i of the four-cell lane strip gameImages[8].
        for(int i = 0; i < 4; i++) {
            graphics.setColor(0xffcc00);
            if(i % 2 == 0) {
                graphics.drawImage(gameImages[0], menuLeftX, 136 + i * 26, 20);
                SpriteUtil.drawFrame(graphics, i * gameImages[8].getWidth() / 4, 0, gameImages[8].getWidth() / 4, gameImages[8].getHeight(), 7 + menuLeftX, 140 + i * 26, gameImages[8]);
                graphics.drawString(runnerLabels[i], 60 + menuLeftX, 138 + i * 26, 20);
            } else {
                graphics.drawImage(gameImages[0], menuRightX, 136 + i * 26, 20);
                SpriteUtil.drawFrame(graphics, i * gameImages[8].getWidth() / 4, 0, gameImages[8].getWidth() / 4, gameImages[8].getHeight(), 7 + menuRightX, 140 + i * 26, gameImages[8]);
                graphics.drawString(runnerLabels[i], 60 + menuRightX, 138 + i * 26, 20);
            }
        }

        SpriteUtil.drawFrame(graphics, 0, eventIndex * gameImages[6].getHeight() / 3, gameImages[6].getWidth(), gameImages[6].getHeight() / 3, 69, 113, gameImages[6]);
        if(eventIndex == 1) {
            if(subCursor == 0) {
                SpriteUtil.drawFrame(graphics, 0, 3 * gameImages[7].getHeight() / 4, gameImages[7].getWidth(), gameImages[7].getHeight() / 4, 110, 115, gameImages[7]);
            } else {
                SpriteUtil.drawFrame(graphics, 0, subCursor * gameImages[7].getHeight() / 4, gameImages[7].getWidth(), gameImages[7].getHeight() / 4, 110, 115, gameImages[7]);
            }
        } else {
            SpriteUtil.drawFrame(graphics, 0, subCursor * gameImages[7].getHeight() / 4, gameImages[7].getWidth(), gameImages[7].getHeight() / 4, 110, 115, gameImages[7]);
        }
        if(raceState == 0) {
            // Portraits come from the nine-cell strip gameImages[9], in the order rival one, two,
            // three and then the player, matching the row order.
            SpriteUtil.drawFrame(graphics, rivalOneIndex * gameImages[9].getWidth() / 9, 0, gameImages[9].getWidth() / 9, gameImages[9].getHeight(), 21 + menuLeftX, 138, gameImages[9]);
            SpriteUtil.drawFrame(graphics, rivalTwoIndex * gameImages[9].getWidth() / 9, 0, gameImages[9].getWidth() / 9, gameImages[9].getHeight(), 21 + menuRightX, 164, gameImages[9]);
            SpriteUtil.drawFrame(graphics, rivalThreeIndex * gameImages[9].getWidth() / 9, 0, gameImages[9].getWidth() / 9, gameImages[9].getHeight(), 21 + menuLeftX, 190, gameImages[9]);
            SpriteUtil.drawFrame(graphics, countryIndex * gameImages[9].getWidth() / 9, 0, gameImages[9].getWidth() / 9, gameImages[9].getHeight(), 21 + menuRightX, 216, gameImages[9]);
        }
        drawSoftKeys(graphics, 2);
	}

	/**
	 * Results panel, laid out like the starter panel but sliding with resultLeftX and
	 * resultRightX. It draws portraits in rankOrder and each finisher's count as three two-digit
	 * groups.
	 */
	private void drawResults(Graphics graphics) {
        graphics.drawImage(gameImages[1], 120, 110, 17);
        if(eventIndex == 1) {
            SpriteUtil.drawFrame(graphics, 0, 0, gameImages[20].getWidth() / 2, gameImages[20].getHeight(), 41, 112, gameImages[20]);
        } else if(eventIndex == 2) {
            SpriteUtil.drawFrame(graphics, gameImages[20].getWidth() / 2, 0, gameImages[20].getWidth() / 2, gameImages[20].getHeight(), 41, 112, gameImages[20]);
        }
        SpriteUtil.drawFrame(graphics, 0, levelIndex * gameImages[17].getHeight() / 3, gameImages[17].getWidth(), gameImages[17].getHeight() / 3, 166, 113, gameImages[17]);
        for(int i = 0; i < 4; i++) {
            graphics.setColor(0xffcc00);
            if(i % 2 == 0) {
                graphics.drawImage(gameImages[0], resultLeftX, 136 + i * 26, 20);
                SpriteUtil.drawFrame(graphics, i * gameImages[8].getWidth() / 4, 0, gameImages[8].getWidth() / 4, gameImages[8].getHeight(), 7 + resultLeftX, 140 + i * 26, gameImages[8]);
                continue;
            }
            graphics.drawImage(gameImages[0], resultRightX, 136 + i * 26, 20);
            SpriteUtil.drawFrame(graphics, i * gameImages[8].getWidth() / 4, 0, gameImages[8].getWidth() / 4, gameImages[8].getHeight(), 7 + resultRightX, 140 + i * 26, gameImages[8]);
        }

        SpriteUtil.drawFrame(graphics, 0, eventIndex * gameImages[6].getHeight() / 3, gameImages[6].getWidth(), gameImages[6].getHeight() / 3, 69, 113, gameImages[6]);
        if(eventIndex == 1) {
            if(subCursor == 0) {
                SpriteUtil.drawFrame(graphics, 0, 3 * gameImages[7].getHeight() / 4, gameImages[7].getWidth(), gameImages[7].getHeight() / 4, 110, 115, gameImages[7]);
            } else {
                SpriteUtil.drawFrame(graphics, 0, subCursor * gameImages[7].getHeight() / 4, gameImages[7].getWidth(), gameImages[7].getHeight() / 4, 110, 115, gameImages[7]);
            }
        } else {
            SpriteUtil.drawFrame(graphics, 0, subCursor * gameImages[7].getHeight() / 4, gameImages[7].getWidth(), gameImages[7].getHeight() / 4, 110, 115, gameImages[7]);
        }
        SpriteUtil.drawFrame(graphics, rankOrder[0] * gameImages[9].getWidth() / 9, 0, gameImages[9].getWidth() / 9, gameImages[9].getHeight(), 21 + resultLeftX, 138, gameImages[9]);
        SpriteUtil.drawFrame(graphics, rankOrder[1] * gameImages[9].getWidth() / 9, 0, gameImages[9].getWidth() / 9, gameImages[9].getHeight(), 21 + resultRightX, 164, gameImages[9]);
        SpriteUtil.drawFrame(graphics, rankOrder[2] * gameImages[9].getWidth() / 9, 0, gameImages[9].getWidth() / 9, gameImages[9].getHeight(), 21 + resultLeftX, 190, gameImages[9]);
        SpriteUtil.drawFrame(graphics, rankOrder[3] * gameImages[9].getWidth() / 9, 0, gameImages[9].getWidth() / 9, gameImages[9].getHeight(), 21 + resultRightX, 216, gameImages[9]);
        // finalTime1 to 4 copy rankTimes on every paint, so they always match the latest ranking.
        finalTime1 = rankTimes[0];
        finalTime2 = rankTimes[1];
        finalTime3 = rankTimes[2];
        finalTime4 = rankTimes[3];
        // The count is shown as "00", then count / 60, then count % 60. A "0" is added before any
        // part below 10. Example: 75 gives 1 and 15 and takes the last branch, showing 00 01 15
        // with separators. 605 gives 10 and 5 and shows 00 10 05.
        if(finalTime1 / 60 < 10 && finalTime1 % 60 < 10) {
            graphics.drawString((new StringBuffer()).append("00\uFF1A0").append(finalTime1 / 60).append("\uFF1A0").append(finalTime1 % 60).toString(), 60 + resultLeftX, 138, 20);
        } else if(finalTime1 / 60 > 9 && finalTime1 % 60 > 9) {
            graphics.drawString((new StringBuffer()).append("00\uFF1A").append(finalTime1 / 60).append("\uFF1A").append(finalTime1 % 60).toString(), 60 + resultLeftX, 138, 20);
        } else if(finalTime1 / 60 > 9 && finalTime1 % 60 < 10) {
            graphics.drawString((new StringBuffer()).append("00\uFF1A").append(finalTime1 / 60).append("\uFF1A0").append(finalTime1 % 60).toString(), 60 + resultLeftX, 138, 20);
        } else {
            graphics.drawString((new StringBuffer()).append("00\uFF1A0").append(finalTime1 / 60).append("\uFF1A").append(finalTime1 % 60).toString(), 60 + resultLeftX, 138, 20);
        }
        if(finalTime2 / 60 < 10 && finalTime2 % 60 < 10) {
            graphics.drawString((new StringBuffer()).append("00\uFF1A0").append(finalTime2 / 60).append("\uFF1A0").append(finalTime2 % 60).toString(), 60 + resultRightX, 164, 20);
        } else if(finalTime2 / 60 > 9 && finalTime2 % 60 > 9) {
            graphics.drawString((new StringBuffer()).append("00\uFF1A").append(finalTime2 / 60).append("\uFF1A").append(finalTime2 % 60).toString(), 60 + resultRightX, 164, 20);
        } else if(finalTime2 / 60 > 9 && finalTime2 % 60 < 10) {
            graphics.drawString((new StringBuffer()).append("00\uFF1A").append(finalTime2 / 60).append("\uFF1A0").append(finalTime2 % 60).toString(), 60 + resultRightX, 164, 20);
        } else {
            graphics.drawString((new StringBuffer()).append("00\uFF1A0").append(finalTime2 / 60).append("\uFF1A").append(finalTime2 % 60).toString(), 60 + resultRightX, 164, 20);
        }
        if(finalTime3 / 60 < 10 && finalTime3 % 60 < 10) {
            graphics.drawString((new StringBuffer()).append("00\uFF1A0").append(finalTime3 / 60).append("\uFF1A0").append(finalTime3 % 60).toString(), 60 + resultLeftX, 190, 20);
        } else if(finalTime3 / 60 > 9 && finalTime3 % 60 > 9) {
            graphics.drawString((new StringBuffer()).append("00\uFF1A").append(finalTime3 / 60).append("\uFF1A").append(finalTime3 % 60).toString(), 60 + resultLeftX, 190, 20);
        } else if(finalTime3 / 60 > 9 && finalTime3 % 60 < 10) {
            graphics.drawString((new StringBuffer()).append("00\uFF1A").append(finalTime3 / 60).append("\uFF1A0").append(finalTime3 % 60).toString(), 60 + resultLeftX, 190, 20);
        } else {
            graphics.drawString((new StringBuffer()).append("00\uFF1A0").append(finalTime3 / 60).append("\uFF1A").append(finalTime3 % 60).toString(), 60 + resultLeftX, 190, 20);
        }
        if(finalTime4 / 60 < 10 && finalTime4 % 60 < 10) {
            graphics.drawString((new StringBuffer()).append("00\uFF1A0").append(finalTime4 / 60).append("\uFF1A0").append(finalTime4 % 60).toString(), 60 + resultRightX, 216, 20);
        } else if(finalTime4 / 60 > 9 && finalTime4 % 60 > 9) {
            graphics.drawString((new StringBuffer()).append("00\uFF1A").append(finalTime4 / 60).append("\uFF1A").append(finalTime4 % 60).toString(), 60 + resultRightX, 216, 20);
        } else if(finalTime4 / 60 > 9 && finalTime4 % 60 < 10) {
            graphics.drawString((new StringBuffer()).append("00\uFF1A").append(finalTime4 / 60).append("\uFF1A0").append(finalTime4 % 60).toString(), 60 + resultRightX, 216, 20);
        } else {
            graphics.drawString((new StringBuffer()).append("00\uFF1A0").append(finalTime4 / 60).append("\uFF1A").append(finalTime4 % 60).toString(), 60 + resultRightX, 216, 20);
        }
        drawSoftKeys(graphics, 2);
	}

	/**
	 * Draws the menu box centred on the screen, the four entries from gameMenuImages[1], and over
	 * the selected row its highlighted copy from gameMenuImages[2]. The highlight blinks at 5
	 * paints on and 5 off.
	 */
	private void drawSubMenu(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(gameMenuImages[0], 120, 160, 3);
        int w = gameMenuImages[1].getWidth();
        int h = gameMenuImages[1].getHeight();
        // Each entry is a quarter of the strip's height, and the entries are drawn 20 pixels apart
        // from y 118.
        for(int i = 0; i < 4; i++) {
            SpriteUtil.drawFrame(graphics, 0, i * h / 4, w, h / 4, (240 - w) / 2, 118 + i * 20, gameMenuImages[1]);
        }

        if(framePhase(10) < 5) {
            SpriteUtil.drawFrame(graphics, 0, gameMenuCursor * h / 4, w, h / 4, (240 - w) / 2, 118 + gameMenuCursor * 20, gameMenuImages[2]);
        }
	}

	/**
	 * Score bar: one cell per 10 points of Actor.score, 11 pixels apart, with cell j taken from
	 * row j of the seven-row strip statusBarImages[4]. A score of 35 draws three cells.
	 * statusBarImages[3] appears while Actor.ready is true.
	 */
	private static void drawStatusBar(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.drawImage(statusBarImages[5], 5, 5, 20);
        for(int j = 0; j < Actor.score / 10; j++) {
            SpriteUtil.drawFrame(g, 0, j * statusBarImages[4].getHeight() / 7, statusBarImages[4].getWidth(), statusBarImages[4].getHeight() / 7, 7 + j * 11, 19, statusBarImages[4]);
        }

        g.setClip(0, 0, 240, 320);
        if(Actor.ready) {
            g.drawImage(statusBarImages[3], 9, 7, 20);
        }
	}

	/**
	 * Race clock. Three two-digit pairs are drawn from the digit strip statusBarImages[7], 14
	 * pixels apart, with the right pair advancing once per paint.
	 */
	private void drawTimer(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.drawImage(statusBarImages[6], 240 - statusBarImages[6].getWidth() - 5, 5, 20);
        // Each paint does wrap, then carry, then increment, so the right pair shows 1 to 60. A
        // paint that starts at 59 carries into the middle pair and shows 60. The next paint wraps
        // to 0 and shows 1.
        if(elapsedSeconds > 59) {
            elapsedSeconds = 0;
        }
        if(elapsedTensSeconds > 59) {
            elapsedTensSeconds = 0;
        }
        if(elapsedSeconds == 59) {
            elapsedTensSeconds++;
        }
        // The test runs right after the carry, so the minute pair increments when the middle pair
        // carries from 59 to 60, because (60 - 1) % 59 is 0. The next paint wraps the middle pair
        // to 0. The checks for 0 and 1 exclude the value 1, where (1 - 1) % 59 is also 0.
        if(elapsedTensSeconds != 0 && elapsedTensSeconds != 1 && (elapsedTensSeconds - 1) % 59 == 0 && elapsedSeconds == 59) {
            elapsedMinutes++;
        }
        // Before the start, and after a foul, it shows six zeros and returns without counting.
        // Those zeros use a digit cell width without the extra pixel the live digits get.
        if(showTimer) {
            for(int l = 0; l < 2; l++) {
                SpriteUtil.drawNumber(g, "0", (240 - statusBarImages[6].getWidth() + 63) + l * 6, 11, statusBarImages[7].getWidth() / 10, false, statusBarImages[7]);
                SpriteUtil.drawNumber(g, "0", (240 - statusBarImages[6].getWidth() + 49) + l * 6, 11, statusBarImages[7].getWidth() / 10, false, statusBarImages[7]);
                SpriteUtil.drawNumber(g, "0", (240 - statusBarImages[6].getWidth() + 35) + l * 6, 11, statusBarImages[7].getWidth() / 10, false, statusBarImages[7]);
            }

            return;
        }
        // Counting pauses under the in-race menu, where this view is still painted. It stops for
        // good once computeRanking sets timerStopped.
        if(screenState != GAME_MENU && !paused && timerStopped == 0) {
            elapsedSeconds++;
        }
        // A value below 10 gets a "0" drawn 6 pixels to the left of its own digit, so each pair
        // keeps two digits.
        if(elapsedSeconds < 10) {
            SpriteUtil.drawNumber(g, "0", 240 - statusBarImages[6].getWidth() + 64, 11, statusBarImages[7].getWidth() / 10 + 1, false, statusBarImages[7]);
        }
        if(elapsedTensSeconds < 10) {
            SpriteUtil.drawNumber(g, "0", 240 - statusBarImages[6].getWidth() + 50, 11, statusBarImages[7].getWidth() / 10 + 1, false, statusBarImages[7]);
        }
        if(elapsedMinutes < 10) {
            SpriteUtil.drawNumber(g, "0", 240 - statusBarImages[6].getWidth() + 36, 11, statusBarImages[7].getWidth() / 10 + 1, false, statusBarImages[7]);
        }
        SpriteUtil.drawNumber(g, (new StringBuffer()).append("").append(elapsedSeconds).toString(), 240 - statusBarImages[6].getWidth() + 70, 11, statusBarImages[7].getWidth() / 10 + 1, false, statusBarImages[7]);
        SpriteUtil.drawNumber(g, (new StringBuffer()).append("").append(elapsedTensSeconds).toString(), 240 - statusBarImages[6].getWidth() + 56, 11, statusBarImages[7].getWidth() / 10 + 1, false, statusBarImages[7]);
        SpriteUtil.drawNumber(g, (new StringBuffer()).append("").append(elapsedMinutes).toString(), 240 - statusBarImages[6].getWidth() + 42, 11, statusBarImages[7].getWidth() / 10 + 1, false, statusBarImages[7]);
	}

	/**
	 * Plays the effect chosen by keyFeedbackFrame. The shape grows to cover the screen,
	 * changeState switches to pendingState behind it, and the shape shrinks away. Type 2 switches
	 * in one step with no effect.
	 */
	private void drawTransition(Graphics g, int transitionType) {
        g.setClip(0, 0, 240, 320);
        switch(transitionType) {
        case 0:
            g.setColor(0);
            if(!transitionOut) {
                inputEnabled = false;
                // The circle grows 30 pixels per paint, reaching a 480-pixel diameter after 16
                // paints. That is wider than the 400-pixel diagonal of 240x320, so the screen is
                // fully black when the switch happens.
                transitionStep += 30;
                if(transitionStep >= 480) {
                    // changeState with false clears transitioning, so it is set again right after
                    // for the shrinking half.
                    changeState(pendingState, false);
                    transitionOut = true;
                    transitioning = true;
                    transitionStep = 480;
                }
            }
            if(transitionOut) {
                transitionStep -= 30;
                if(transitionStep <= 0) {
                    inputEnabled = true;
                    transitioning = false;
                    transitionStep = 0;
                }
            }
            g.fillArc(120 - (transitionStep >> 1), 160 - (transitionStep >> 1), transitionStep, transitionStep, 0, 360);
            return;

        case 1:
            g.setColor(0);
            if(!transitionOut) {
                inputEnabled = false;
                // The grid grows by 2 per paint. At 22 it passes 20, so after 11 paints the screen
                // switches and the size is set to 20. It then shrinks over 10 paints.
                transitionStep += 2;
                if(transitionStep > 20) {
                    changeState(pendingState, false);
                    transitionOut = true;
                    transitioning = true;
                    transitionStep = 20;
                }
            }
            if(transitionOut) {
                transitionStep -= 2;
                if(transitionStep <= 0) {
                    inputEnabled = true;
                    transitioning = false;
                    transitionStep = 0;
                }
            }
            for(int i = 0; i < 15; i++) {
                for(int j = 0; j < 21; j++) {
                    // A 15 by 21 grid of 16-pixel cells spans 240 by 336, enough for the whole
                    // screen. Each square is centred in its cell, so at size 20 neighbours overlap
                    // and no gap remains.
                    g.fillRect(i * 16 + (8 - (transitionStep >> 1)), j * 16 + (8 - (transitionStep >> 1)), transitionStep, transitionStep);
                }
            }

            return;

        case 2:
            // changeState with false also clears transitioning, so this style finishes in the same
            // paint.
            changeState(pendingState, false);
            break;
        }
	}

    /**
     * Maps raw key codes to logical codes. The negative values are device navigation and soft
     * keys. Unknown codes give 0. The code is latched into keyHistory[2], so a press released
     * before the next frame still counts once. A second press within one frame replaces the first.
     */
    public final void keyPressed(int keyCode) {
        if(inputEnabled) {
            // Each accepted press rerolls the effect, so the key that triggers a deferred
            // changeState also picks how it is drawn.
            keyFeedbackFrame = SpriteUtil.randomInRange(0, 1);
            switch(keyCode) {
            case -4:
            case KEY_NUM6:
                keyHistory[3] = 4;
                break;

            case -5:
            case -6:
                keyHistory[3] = 5;
                break;

            case -1:
            case KEY_NUM2:
                keyHistory[3] = 1;
                break;

            case -3:
            case KEY_NUM4:
                keyHistory[3] = 3;
                break;

            case -2:
            case KEY_NUM8:
                keyHistory[3] = 2;
                break;

            case -7:
                keyHistory[3] = 6;
                break;

            default:
                keyHistory[3] = 0;
                break;

            case KEY_NUM0:
                keyHistory[3] = 7;
                break;

            case KEY_NUM1:
                keyHistory[3] = 8;
                break;

            case KEY_NUM3:
                keyHistory[3] = 9;
                break;

            case KEY_NUM5:
                keyHistory[3] = 10;
                break;

            case KEY_NUM7:
                keyHistory[3] = 13;
                break;

            case KEY_NUM9:
                keyHistory[3] = 14;
                break;

            case KEY_STAR:
                keyHistory[3] = 12;
                break;

            case KEY_POUND:
                keyHistory[3] = 11;
                break;
            }
            // Written under the lock that handleInput uses for its copy and clear.
            synchronized(keyHistory) {
                keyHistory[2] = keyHistory[3];
            }
        }
    }

    /**
     * Only the held code is cleared. A press still waiting in keyHistory[2] reaches the next
     * frame. Releasing any key clears the held code, even when a different key is still down.
     */
    public final void keyReleased(int keyCode) {
        keyHistory[3] = 0;
    }

    /**
     * Fixed-step loop. Each frame handles input, updates the current screen, then repaints, with
     * serviceRepaints making the paint finish before timing. The sleep pads each frame to 50 ms,
     * so at most 20 frames per second. debug records the last stage reached for the log. An
     * exception logs and ends the thread without calling MIDlet1.quit().
     */
    public final void run() {
        int debug = 0;
        try {
            do {
                // The quit paths set -1. Leaving the loop here leads to MIDlet1.quit() after it.
                if(screenState == -1) {
                    break;
                }
                long startTime = System.currentTimeMillis();
                handleInput();
                debug = 1;
                if(!paused) {
                    // frameCounter, and with it every framePhase blink, advances only while not
                    // paused.
                    frameCounter++;
                    switch(screenState) {
                    case GAME_INTRO_VIDEO:
                        IntroScreen.update();
                        break;

                    case GAME_SPLASH_SCREEN:
                        // The splash clock advances here and the splash paint reads it. sceneY
                        // stops growing at 111 by frame 37, and introCounter stops at 54 or 55.
                        introPhase++;
                        sceneOffset += 5;
                        if(introPhase < 38) {
							if(sceneY > 111) {
                                sceneY = 111;
                            }
                            sceneY += 3;
                        } else if(introPhase >= 40 && introPhase < 100) {
                            if(introCounter > 54) {
                                introCounter = 54;
                            } else {
                                introCounter++;
                            }
                        }
                        break;

                    case GAME_PLAYING:
                        // A shake moves the camera by +2 and then back, and on the third frame
                        // restores the saved cameraY exactly. Example: from 100 the camera goes to
                        // 102, back to 100, and is then set to 100.
                        if(bonusUnlocked && shaking) {
                            if(shakeRemaining > 0) {
                                shakeRemaining--;
                                MapRenderer.cameraY += shakeStep;
                                shakeStep = -shakeStep;
                            } else {
                                shaking = false;
                                MapRenderer.cameraY = shakeOrigin;
                            }
                        }
                        // The results panel slides only after all finishers are in and
                        // slideProgress has passed 30. It stops when resultLeftX reaches 39.
                        if(resultsReady && playerReady && slideProgress > 30 && resultLeftX < 39) {
                            resultLeftX += slideSpeed;
                            resultRightX -= slideSpeed;
                        }
                        // The starter panel slides in during raceState 0. The same 22 steps of 10
                        // pixels bring it to 39, after which select starts the charge.
                        if(raceState == 0) {
                            if(menuLeftX < 39) {
                                menuLeftX += slideSpeed;
                                menuRightX -= slideSpeed;
                            }
                        } else if(raceState == 1) {
                            if(showPressHint) {
                                pressTimer++;
                            }
                            // Stamina floors at 0, but fatigue keeps growing. updateRaceStatus
                            // treats stamina 0 as a foul.
                            if(pressTimer > 100) {
                                stamina--;
                                fatigue++;
                                if(stamina <= 0) {
                                    stamina = 0;
                                }
                            }
                            // On a foul the round resets to 0 and the gauge hides. If the hint is
                            // showing, pressTimer drops to 0, which halts the stamina drain. The
                            // banner then slides in from the right and back out at 10 pixels per
                            // frame.
                            if(foulTriggered) {
                                if(showPressHint) {
                                    pressTimer = 0;
                                }
                                levelIndex = 0;
                                showTimer = false;
                                showBanner = true;
                                if(bannerPhase == 0) {
                                    bannerOffset += 10;
                                    // The banner turns back only on an exact match, so the width
                                    // of gameImages[4] needs to be a multiple of 10.
                                    if(bannerOffset == gameImages[4].getWidth()) {
                                        bannerPhase = 1;
                                    }
                                } else if(bannerPhase == 1) {
                                    bannerOffset -= 10;
                                    if(bannerOffset == 0) {
                                        bannerPhase = -1;
                                        bannerOffset = 0;
                                        // When the banner has left, a first foul reloads the race
                                        // through GAME_LOAD at once. A second foul without a clean
                                        // start in between goes to the distance list with a
                                        // transition.
                                        foulCount++;
                                        if(foulCount > 1) {
                                            foulCount = 0;
                                            changeState(GAME_ITEM, true);
                                        } else {
                                            changeState(GAME_LOAD, false);
                                        }
                                    }
                                }
                            }
                        } else if(!paused && raceState == -1 && isRunning && stamina > 0 && stamina <= 19) {
                            computeRanking();
                            runnerSprites[rivalOneIndex].advance();
                            runnerSprites[rivalTwoIndex].advance();
                            runnerSprites[rivalThreeIndex].advance();
                            laneSprites[countryIndex].updateMovement();
                        }
                        break;
                    }
                }
                debug = 2;
                repaint();
                debug = 3;
                serviceRepaints();
                Thread.yield();
                long elapsedTime;
                // Sleeps for the rest of the 50 ms. A frame that takes longer goes straight into
                // the next one, so the game slows down rather than dropping frames.
                if((elapsedTime = System.currentTimeMillis() - startTime) < 50L) {
                    try {
                        Thread.sleep(50L - elapsedTime);
                    }
                    catch(InterruptedException interruptedexception) { }
                }
            } while(true);
            MIDlet1.quit();
        }
        catch(Exception exception) {
            System.out.println((new StringBuffer()).append("run ex1===").append(exception).append("  ,bug ==").append(debug).toString());
        }
    }

    /**
     * Builds one race. It clears SpriteUtil.loadingDone for drawWarningScreen, picks three rivals,
     * creates the player's Actor and the rivals' ActorSprites and places them on lanes. It then
     * loads actor images, the level for eventIndex, missing status bar and race images, and the
     * round panel images for levelIndex.
     */
    public final void setupRace() {
        SpriteUtil.loadingDone = false;
        // Each country has fixed rival ranges. For example, country 0 always races 1, 2 and 3,
        // while country 7 draws from 0 to 3, 4 to 6 and 8.
        if(countryIndex == 0) {
            rivalOneIndex = SpriteUtil.randomInRange(1, 1);
            rivalTwoIndex = SpriteUtil.randomInRange(2, 2);
            rivalThreeIndex = SpriteUtil.randomInRange(3, 3);
        } else if(countryIndex == 1) {
            rivalOneIndex = SpriteUtil.randomInRange(0, 0);
            rivalTwoIndex = SpriteUtil.randomInRange(2, 4);
            rivalThreeIndex = SpriteUtil.randomInRange(5, 7);
        } else if(countryIndex == 2) {
            rivalOneIndex = SpriteUtil.randomInRange(0, 1);
            rivalTwoIndex = SpriteUtil.randomInRange(3, 5);
            rivalThreeIndex = SpriteUtil.randomInRange(6, 8);
        } else if(countryIndex == 3) {
            rivalOneIndex = SpriteUtil.randomInRange(0, 2);
            rivalTwoIndex = SpriteUtil.randomInRange(4, 5);
            rivalThreeIndex = SpriteUtil.randomInRange(6, 8);
        } else if(countryIndex == 4) {
            rivalOneIndex = SpriteUtil.randomInRange(0, 2);
            rivalTwoIndex = SpriteUtil.randomInRange(3, 3);
            rivalThreeIndex = SpriteUtil.randomInRange(5, 8);
        } else if(countryIndex == 5) {
            rivalOneIndex = SpriteUtil.randomInRange(0, 1);
            rivalTwoIndex = SpriteUtil.randomInRange(2, 4);
            rivalThreeIndex = SpriteUtil.randomInRange(6, 8);
        } else if(countryIndex == 6) {
            rivalOneIndex = SpriteUtil.randomInRange(0, 2);
            rivalTwoIndex = SpriteUtil.randomInRange(3, 5);
            rivalThreeIndex = SpriteUtil.randomInRange(7, 8);
        } else if(countryIndex == 7) {
            rivalOneIndex = SpriteUtil.randomInRange(0, 3);
            rivalTwoIndex = SpriteUtil.randomInRange(4, 6);
            rivalThreeIndex = SpriteUtil.randomInRange(8, 8);
        } else if(countryIndex == 8) {
            rivalOneIndex = SpriteUtil.randomInRange(0, 3);
            rivalTwoIndex = SpriteUtil.randomInRange(4, 5);
            rivalThreeIndex = SpriteUtil.randomInRange(6, 7);
        }
        System.out.println((new StringBuffer()).append("random0==").append(rivalOneIndex).append(" ,random1==").append(rivalTwoIndex).append(" ,random2==").append(rivalThreeIndex).toString());
        laneSprites[countryIndex] = new Actor((byte)countryIndex);
        runnerSprites[rivalOneIndex] = new ActorSprite((byte)rivalOneIndex);
        runnerSprites[rivalTwoIndex] = new ActorSprite((byte)rivalTwoIndex);
        runnerSprites[rivalThreeIndex] = new ActorSprite((byte)rivalThreeIndex);
        // Event 2 starts everyone at x 45 with lanes from y 179. Other events start at x 50 from y
        // 225, and the player's lane is always last. Rivals one to three receive lane bytes 0, 2
        // and 1 respectively.
        if(eventIndex == 2) {
            runnerSprites[rivalOneIndex].reset(45, 179, (byte)0);
            runnerSprites[rivalTwoIndex].reset(45, 207, (byte)2);
            runnerSprites[rivalThreeIndex].reset(45, 238, (byte)1);
            laneSprites[countryIndex].reset(45, 272);
        } else {
            runnerSprites[rivalOneIndex].reset(50, 225, (byte)0);
            runnerSprites[rivalTwoIndex].reset(50, 248, (byte)2);
            runnerSprites[rivalThreeIndex].reset(50, 273, (byte)1);
            laneSprites[countryIndex].reset(50, 295);
        }
        ActorSprite.loadActorImage(rivalOneIndex);
        ActorSprite.loadActorImage(rivalTwoIndex);
        ActorSprite.loadActorImage(rivalThreeIndex);
        Actor.loadImages(countryIndex);
        MapRenderer.loadLevel(eventIndex);
        // Only null entries load, so images kept from an earlier attempt are reused. Entering the
        // main menu clears these arrays.
        for(int i = 0; i < statusBarImages.length; i++) {
            if(statusBarImages[i] == null) {
                statusBarImages[i] = loadImage((new StringBuffer()).append("statusbar/s").append(i).toString());
            }
        }

        for(int i = 0; i < gameImages.length; i++) {
            if(gameImages[i] == null) {
                gameImages[i] = loadImage((new StringBuffer()).append("game/g").append(i).toString());
            }
        }

        // Round 0 loads panel images 0, 1, 4 and 5, and round 1 loads 2 to 5. Any other round
        // loads 1, 4, 6, 7 and 8, which are the images the round-2 branches of drawRaceField read.
        if(levelIndex == 0) {
            levelImages[0] = loadImage("level/l0");
            levelImages[1] = loadImage("level/l1");
            levelImages[4] = loadImage("level/l4");
            levelImages[5] = loadImage("level/l5");
        } else if(levelIndex == 1) {
            levelImages[2] = loadImage("level/l2");
            levelImages[3] = loadImage("level/l3");
            levelImages[4] = loadImage("level/l4");
            levelImages[5] = loadImage("level/l5");
        } else {
            levelImages[1] = loadImage("level/l1");
            levelImages[6] = loadImage("level/l6");
            levelImages[7] = loadImage("level/l7");
            levelImages[4] = loadImage("level/l4");
            levelImages[8] = loadImage("level/l8");
        }
        // levelImages[9] is needed only for the round-2 win panel at distance 2.
        if(subCursor == 2) {
            levelImages[9] = loadImage("level/l9");
        }
        if(eventIndex == 1) {
            upArrowImage = loadImage("up");
        }
    }

	/**
	 * Loading screen: fixed hint text, a blinking icon and a progress bar drawn between two grey
	 * track lines at y 300 and 307.
	 */
	private void drawWarningScreen(Graphics graphics) {
		graphics.setClip(0, 0, 240, 320);
		graphics.setColor(0);
		graphics.fillRect(0, 0, 240, 320);
		// The bar grows 2 pixels per paint while loading runs, capped at 240, and 4 pixels per
		// paint once SpriteUtil.loadingDone is set. Reaching 240 starts the race. Example: if
		// loading finishes after 60 paints, the bar is at 120 and 30 more paints fill it. If it is
		// already at 240, the first paint after loading finishes starts the race.
		if(SpriteUtil.loadingDone) {
			loadingBarWidth += 4;
			if(loadingBarWidth >= 240) {
				loadingBarWidth = 240;
				changeState(GAME_PLAYING, false);
			}
		} else if(loadingBarWidth < 240) {
			loadingBarWidth += 2;
		}
		graphics.setColor(0xff0000);
		graphics.drawString("温 馨 提 示", 120, 30, 17);
		graphics.setColor(0xffcc00);
		graphics.drawString("按照屏幕提示进行游戏", 120, 80, 17);
		graphics.drawString("左软键/中心键/5键：确定", 120, 105, 17);
		graphics.drawString("右软键：返回/弹出菜单", 120, 130, 17);
		// The two loading frames alternate every 5 paints.
		if(framePhase(10) < 5) {
			graphics.drawImage(loadImages[1], (240 - loadImages[1].getWidth()) - 10, (320 - loadImages[1].getHeight()) - 30, 20);
		} else {
			graphics.drawImage(loadImages[0], (240 - loadImages[0].getWidth()) - 10, (320 - loadImages[0].getHeight()) - 30, 20);
		}
		graphics.setColor(0x6b656b);
		// Two grey lines at y 300 to 301 and 307 to 308 frame the 5-pixel orange bar filled at y
		// 302 below.
		for(int i = 0; i < 2; i++) {
			graphics.drawLine(0, i + 300, 240, i + 300);
			graphics.drawLine(0, i + 307, 240, i + 307);
		}

		graphics.setColor(0xff9618);
		graphics.fillRect(0, 302, loadingBarWidth, 5);
	}

	/**
	 * Saves MapRenderer.cameraY as the rest position and arms a two-step, 2-pixel shake. run
	 * applies it while bonusUnlocked is set and restores cameraY afterwards.
	 */
	public static void startShake(int steps, int amplitude) {
		shakeStep = 2;
		shakeRemaining = 2;
		shaking = true;
		shakeOrigin = MapRenderer.cameraY;
	}

	/**
	 * Writes countryIndex and eventIndex, then for each of the nine tables the three entries of
	 * row eventIndex. That is 29 ints, 116 bytes, in one record. Rows for other events are not
	 * written, so a save carries only the current event's row. Any failure is logged and the
	 * previous record stays.
	 */
	private static void saveRecord(String recordName) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeInt(countryIndex);
			dos.writeInt(eventIndex);
			// The count is the table's row count, 3, which equals the number of distances per row,
			// so each loop writes the whole row eventIndex.
			for(int i = 0; i < countryUnlocks0.length; i++) {
				dos.writeInt(countryUnlocks0[eventIndex][i]);
			}

			for(int i = 0; i < countryUnlocks1.length; i++) {
				dos.writeInt(countryUnlocks1[eventIndex][i]);
			}

			for(int i = 0; i < countryUnlocks2.length; i++) {
				dos.writeInt(countryUnlocks2[eventIndex][i]);
			}

			for(int i = 0; i < countryUnlocks3.length; i++) {
				dos.writeInt(countryUnlocks3[eventIndex][i]);
			}

			for(int i = 0; i < countryUnlocks4.length; i++) {
				dos.writeInt(countryUnlocks4[eventIndex][i]);
			}

			for(int i = 0; i < countryUnlocks5.length; i++) {
				dos.writeInt(countryUnlocks5[eventIndex][i]);
			}

			for(int i = 0; i < countryUnlocks6.length; i++) {
				dos.writeInt(countryUnlocks6[eventIndex][i]);
			}

			for(int i = 0; i < countryUnlocks7.length; i++) {
				dos.writeInt(countryUnlocks7[eventIndex][i]);
			}

			for(int i = 0; i < countryUnlocks8.length; i++) {
				dos.writeInt(countryUnlocks8[eventIndex][i]);
			}

			byte info[] = baos.toByteArray();
			baos.close();
			dos.close();
			// Opens the store, creating it if needed. The first save adds the record, which gets
			// id 1 in a new MIDP store, and later saves overwrite record 1.
			RecordStore rs = RecordStore.openRecordStore(recordName, true);
			if(rs.getNumRecords() == 0) {
				rs.addRecord(info, 0, info.length);
			} else {
				rs.setRecord(1, info, 0, info.length);
			}
			rs.closeRecordStore();
		}
		catch(Exception e) {
			System.out.println((new StringBuffer()).append("saveBookmark err----").append(e).toString());
		}
	}

	/**
	 * Reads the record written by saveRecord back into countryIndex, eventIndex and row eventIndex
	 * of each table. If the store is absent or reading fails, the failure is logged, and values
	 * already read stay while the rest keep their defaults.
	 */
	private static void loadRecord(String recordName) {
		DataInputStream dis = null;
		try {
			// With createIfNecessary false, openRecordStore throws when the store does not exist.
			// On a first run the catch below logs it and the defaults remain.
			bookmarkStore = RecordStore.openRecordStore(recordName, false);
			if(bookmarkStore == null) {
				return;
			}
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bookmarkStore.getRecord(1));
			dis = new DataInputStream(byteArrayInputStream);
			countryIndex = dis.readInt();
			// eventIndex is read before the tables because it chooses which row the next 27 ints
			// fill, the same row saveRecord wrote from.
			eventIndex = dis.readInt();
			for(int i = 0; i < countryUnlocks0.length; i++) {
				countryUnlocks0[eventIndex][i] = dis.readInt();
			}

			for(int i = 0; i < countryUnlocks1.length; i++) {
				countryUnlocks1[eventIndex][i] = dis.readInt();
			}

			for(int i = 0; i < countryUnlocks2.length; i++) {
				countryUnlocks2[eventIndex][i] = dis.readInt();
			}

			for(int i = 0; i < countryUnlocks3.length; i++) {
				countryUnlocks3[eventIndex][i] = dis.readInt();
			}

			for(int i = 0; i < countryUnlocks4.length; i++) {
				countryUnlocks4[eventIndex][i] = dis.readInt();
			}

			for(int i = 0; i < countryUnlocks5.length; i++) {
				countryUnlocks5[eventIndex][i] = dis.readInt();
			}

			for(int i = 0; i < countryUnlocks6.length; i++) {
				countryUnlocks6[eventIndex][i] = dis.readInt();
			}

			for(int i = 0; i < countryUnlocks7.length; i++) {
				countryUnlocks7[eventIndex][i] = dis.readInt();
			}

			for(int i = 0; i < countryUnlocks8.length; i++) {
				countryUnlocks8[eventIndex][i] = dis.readInt();
			}

			byteArrayInputStream.close();
			dis.close();
			bookmarkStore.closeRecordStore();
		}
		catch(Exception e) {
			System.err.println((new StringBuffer()).append("LoadBookmark err---------").append(e).toString());
		}
	}

	/**
	 * Asks the platform, through MIDlet1.instance.platformRequest, to open the game channel
	 * address. A ConnectionNotFoundException is only logged. Both callers set screenState to -1,
	 * so the game ends whether or not the request succeeds.
	 */
	private static void openGameChannel() {
		try {
			MIDlet1.instance.platformRequest("http://wap.publisher.example/go");
		}
		catch(ConnectionNotFoundException e) {
			System.out.println((new StringBuffer()).append("\u8BBF\u95EE\u7F51\u7AD9\u51FA\u9519").append(e).toString());
		}
	}
}
