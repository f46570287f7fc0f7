/*
 * Runs the player's runner in three race events chosen by RaceCanvas.eventIndex (0, 1 and 2),
 * keeping the race meters in static fields that all instances share and that reset clears.
 * handleEvent turns each tick (code 10) or input into changes of power, food, stamina and score,
 * then calls updateState, which picks a wanted direction from position, phase and food. update
 * plays the current animation and, when direction differs from status, calls setAction to switch
 * the action and set speed. updateMovement checks the finish, counts race time, scrolls
 * MapRenderer.cameraX and ends with move, which advances posX by speed. Sprite tables per type are
 * filled by loadImages from a .mf resource and emptied by releaseImages, and the frame getters
 * index into them.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Actor extends GameObject
{
	public static Image mapImage;
	/**
	 * Four slots filled by loadImages and nulled again by setAction when action 4 or 17 starts.
	 */
	public static Image[] gameImages;
	private MapRenderer stage;
	/**
	 * Changes only by +10 on a perfect hit, or back to 0 on reset or when spent, so reaching 70
	 * takes seven perfect hits.
	 */
	public static int score;
	/**
	 * Starts at 30. A perfect hit takes 5 and a miss penalty adds 2; ticks set it to 0 when food
	 * reaches 30 and to 30 when food is 0.
	 */
	public static int stamina;
	/**
	 * Picks the running speed band in updateState; drops by one every tenth tick, rises on good
	 * and perfect hits, and is capped at 30 on ticks.
	 */
	public static int food;
	/**
	 * Timing meter that ticks grow by 5 from 0, so it only takes multiples of 5 up to 90 before
	 * wrapping.
	 */
	public static int power;
	/**
	 * Shifts the perfect window down. Perfect adds 10 while below 20 and good takes 5 while above
	 * -5, so it stays within -5 to 25; for example 15 + 10 gives 25.
	 */
	public static int powerBonus;
	public static boolean perfectHit;
	/**
	 * Set by updateMovement once score reaches 70 outside event 1, and cleared when that score is
	 * spent.
	 */
	public static boolean ready;
	/**
	 * -1 before the runner is under way, 0 while running, 1 for the 20 updateState calls after the
	 * score is spent.
	 */
	private int phase;
	public static int cycleCount;
	/**
	 * Misses counted toward the penalty applied at the third one.
	 */
	private int missCount;
	/**
	 * Counts code 10 events so food drops on every tenth.
	 */
	private int tickCount;
	/**
	 * 1 freezes the power meter after a wrap; the next input clears it.
	 */
	private int hitFlag;
	/**
	 * Stays 0 while the timer runs and takes markTicks when the finish is reached.
	 */
	public static int savedTicks;
	/**
	 * Counts updateMovement calls while timerState is 0; reset sets it back to 0.
	 */
	private static int markTicks;
	// 0 while the race timer runs, -1 once the finish is reached
	private static int timerState;
	private int phaseTicks;
	/**
	 * In event 1 it is 0, 30 or 70 by subCursor, and mark n (0-based) sits at laneX[n] + (n + 1) *
	 * offsetX; for subCursor 1, mark 2 sits at 510 + 3 * 30 = 600.
	 */
	private int offsetX;
	/**
	 * Ten mark positions 150 apart, shifted per mark by offsetX.
	 */
	private int[] laneX;
	/**
	 * Right edge of the event 0 start zone that begins at posX 50.
	 */
	private int limitX;
	/**
	 * For mark n, 2n + 1 records a tap in the early window and 2n + 2 one in the late window;
	 * updateState reads it to start action 12 or 13.
	 */
	private static int touchCode;
	/**
	 * 1 after an early tap and 0 after a late one; starting action 12 or 13 puts it back to 0.
	 */
	private static int touchType;
	/**
	 * Counts starts of action 12; event 1 qualification needs more than two.
	 */
	private static int cleanJumps;
	/**
	 * Set in event 2 when the runner reaches the far end; reset does not clear it, only a new
	 * Actor starts it false.
	 */
	private boolean atEnd;
	/**
	 * Track length for events 0 and 1, written by move and read by the finish tests in
	 * updateMovement.
	 */
	private static int scrollLimit;
	/**
	 * Each of these four tables has one slot per actor type, 0 to 8.
	 */
	private static Image[] actorImages;
	private static short[][] frameShorts;
	private static short[][][] frameRows;
	private static byte[][][] frameBytes;
	
	/**
	 * type indexes the static tables, so it must lie in 0 to 8; the shared meters keep their
	 * values until reset is called.
	 */
	public Actor(final byte type) {
		this.stage = new MapRenderer();
		this.phase = -1;
		this.hitFlag = 0;
		this.phaseTicks = 0;
		// Ten mark positions 150 apart, before the per-distance offsetX shift.
		this.laneX = new int[] { 210, 360, 510, 660, 810, 960, 1110, 1260, 1410, 1560 };
		this.limitX = 200;
		this.atEnd = false;
		this.type = type;
		this.speed = 0;
		MapRenderer.cameraX = 0;
	}
	
	/**
	 * Resets position and every shared race stat for a new run. While the level panel is shown,
	 * the first three ranks get directions 0, 1 and 2.
	 */
	final void reset(final int posX, final int posY) {
		this.posX = posX;
		this.posY = posY;
		this.speed = 0;
		MapRenderer.cameraX = 0;
		Actor.stamina = 30;
		Actor.food = 10;
		Actor.score = 0;
		Actor.power = 0;
		Actor.powerBonus = 0;
		Actor.markTicks = 0;
		Actor.timerState = 0;
		Actor.savedTicks = 0;
		Actor.perfectHit = false;
		Actor.ready = false;
		Actor.cleanJumps = 0;
		Actor.touchCode = 0;
		if (RaceCanvas.levelPanelShown == 1) {
			if (RaceCanvas.rankOrder[0] == RaceCanvas.countryIndex) {
				this.direction = 0;
			}
			else if (RaceCanvas.rankOrder[1] == RaceCanvas.countryIndex) {
				this.direction = 1;
			}
			else if (RaceCanvas.rankOrder[2] == RaceCanvas.countryIndex) {
				this.direction = 2;
			}
		}
	}
	
	final short getFrameOffset(final int frame) {
		// Row frame of this type's frame table, read at the current frame index; the byte is
		// widened to short.
		return Actor.frameBytes[this.type][frame][this.frame];
	}
	
	final short[] getFrameData(final int frame) {
		// Rows are stored 0-based, so frame 1 reads row 0.
		return Actor.frameRows[this.type][frame - 1];
	}
	
	final short[] getSpriteData(final int frame) {
		// The sign of frame is ignored and each sprite holds four shorts; frame -3 gives index 2
		// and reads entries 8 to 11.
		final int frame0 = Math.abs(frame) - 1;
		final short[] rect = new short[4];
		for (int i = 0; i < rect.length; ++i) {
			rect[i] = Actor.frameShorts[this.type][(frame0 << 2) + i];
		}
		return rect;
	}
	
	final Image getImage() {
		return Actor.actorImages[this.type];
	}
	
	final int getAnimationStart(final int animation) {
		// Maps a status to its row in frameBytes: 0 to 13 map to themselves, 14 to 25 reuse
		// earlier rows (23, 24 and 25 all give 6), and any other value gives -1.
		switch (animation) {
			case 0: {
				return 0;
			}
			case 1: {
				return 1;
			}
			case 2: {
				return 2;
			}
			case 3: {
				return 3;
			}
			case 4: {
				return 4;
			}
			case 5: {
				return 5;
			}
			case 6: {
				return 6;
			}
			case 7: {
				return 7;
			}
			case 8: {
				return 8;
			}
			case 9: {
				return 9;
			}
			case 10: {
				return 10;
			}
			case 11: {
				return 11;
			}
			case 12: {
				return 12;
			}
			case 13: {
				return 13;
			}
			case 14: {
				return 5;
			}
			case 15: {
				return 3;
			}
			case 16: {
				return 4;
			}
			case 17: {
				return 5;
			}
			case 18: {
				return 6;
			}
			case 19: {
				return 7;
			}
			case 20: {
				return 8;
			}
			case 21: {
				return 9;
			}
			case 22: {
				return 10;
			}
			case 23: {
				return 6;
			}
			case 24: {
				return 6;
			}
			case 25: {
				return 6;
			}
			default: {
				return -1;
			}
		}
	}
	
	public final int getFrameCount() {
		// Last valid frame index of the current action's row; update steps frames until frame
		// reaches it.
		return Actor.frameBytes[this.type][this.getAnimationStart(this.status)].length - 1;
	}
	
	final void draw(final Graphics g) {
		// update runs before the override below, so a direction set here takes effect in the next
		// update call, not this paint.
		this.update();
		// During the run with RaceCanvas.stamina from 20 to 79, direction is forced to 15 in event
		// 2 and to 3 otherwise.
		if (RaceCanvas.raceState == 1 && RaceCanvas.isRunning && RaceCanvas.stamina <= 79 && RaceCanvas.stamina > 19) {
			if (RaceCanvas.eventIndex == 2) {
				this.direction = 15;
			}
			else {
				this.direction = 3;
			}
		}
		this.paint(g);
		if (RaceCanvas.eventIndex == 1) {
			g.setClip(0, 0, 240, 320);
			if (RaceCanvas.raceState == -1 && !RaceCanvas.resultsReady && !RaceCanvas.playerReady) {
				// offsetX is picked as in updateState so the arrow windows line up with the tap
				// windows; for subCursor 2, mark 0 shows the arrow from posX 240 to 280.
				if (RaceCanvas.subCursor == 0) {
					this.offsetX = 0;
				}
				else if (RaceCanvas.subCursor == 1) {
					this.offsetX = 30;
				}
				else {
					this.offsetX = 70;
				}
				// hint arrow while approaching one of the lane marks
				if ((this.posX >= this.laneX[0] + this.offsetX - 40 && this.posX <= this.laneX[0] + this.offsetX) || (this.posX >= this.laneX[1] + 2 * this.offsetX - 40 && this.posX <= this.laneX[1] + 2 * this.offsetX) || (this.posX >= this.laneX[2] + 3 * this.offsetX - 40 && this.posX <= this.laneX[2] + 3 * this.offsetX) || (this.posX >= this.laneX[3] + 4 * this.offsetX - 40 && this.posX <= this.laneX[3] + 4 * this.offsetX) || (this.posX >= this.laneX[4] + 5 * this.offsetX - 40 && this.posX <= this.laneX[4] + 5 * this.offsetX) || (this.posX >= this.laneX[5] + 6 * this.offsetX - 40 && this.posX <= this.laneX[5] + 6 * this.offsetX) || (this.posX >= this.laneX[6] + 7 * this.offsetX - 40 && this.posX <= this.laneX[6] + 7 * this.offsetX) || (this.posX >= this.laneX[7] + 8 * this.offsetX - 40 && this.posX <= this.laneX[7] + 8 * this.offsetX) || (this.posX >= this.laneX[8] + 9 * this.offsetX - 40 && this.posX <= this.laneX[8] + 9 * this.offsetX) || (this.posX >= this.laneX[9] + 10 * this.offsetX - 40 && this.posX <= this.laneX[9] + 10 * this.offsetX)) {
					// The y offset bobs by (blinkFrame / 3) * 2, so blinkFrame 7 draws at 234;
					// anchor 20 is Graphics.TOP | Graphics.LEFT.
					g.drawImage(RaceCanvas.upArrowImage, 112, 230 + (RaceCanvas.blinkFrame / 3 << 1), 20);
				}
			}
		}
	}
	
	static void loadImages(final int type) {
		// The map and four game images load on every call, while the actor image and tables load
		// only when this type's slot is still empty.
		Actor.mapImage = RaceCanvas.loadImage("map/country");
		for (int i = 0; i < 4; ++i) {
			Actor.gameImages[i] = RaceCanvas.loadImage("game/" + i);
		}
		if (Actor.actorImages[type] == null) {
			// The folder depends on the event, so a slot loaded for one event is reused in another
			// unless releaseImages empties it first.
			if (RaceCanvas.eventIndex == 2) {
				Actor.actorImages[type] = RaceCanvas.loadImage("actor1/a" + type);
			}
			else {
				Actor.actorImages[type] = RaceCanvas.loadImage("actor/a" + type);
			}
			try {
				DataInputStream is;
				if (RaceCanvas.eventIndex == 2) {
					is = new DataInputStream("".getClass().getResourceAsStream("/res/actor1/" + type + ".mf"));
				}
				else {
					is = new DataInputStream("".getClass().getResourceAsStream("/res/actor/" + type + ".mf"));
				}
				// .mf layout: sprite rectangles, frame rows, then per-animation frame indices
				Actor.frameShorts[type] = readShortArray(is);
				Actor.frameRows[type] = readShortTable(is);
				Actor.frameBytes[type] = readByteTable(is);
				is.close();
				System.gc();
			}
			catch (Exception e) {
				// On a read failure the exception is only printed; the image slot is already set,
				// so later calls skip this type and leave its missing tables as they are.
				System.out.println("readActorImgData ex = " + e);
			}
		}
	}
	
	static void releaseImages() {
		// Clears all nine slots so the next loadImages reads each type again from the folder of
		// the current event.
		for (int i = 0; i < 9; ++i) {
			Actor.actorImages[i] = null;
			Actor.frameShorts[i] = null;
			Actor.frameRows[i] = null;
			Actor.frameBytes[i] = null;
		}
	}
	
	private static short[] readShortArray(final DataInputStream is) throws IOException {
		// A short count followed by that many shorts; a negative count makes the array allocation
		// throw.
		final short[] rect = new short[is.readShort()];
		for (int i = 0; i < rect.length; ++i) {
			rect[i] = is.readShort();
		}
		return rect;
	}
	
	private static short[][] readShortTable(final DataInputStream is) throws IOException {
		// The row count is a signed byte, so at most 127 rows; each row starts with a short
		// length.
		final short[][] rect = new short[is.readByte()][];
		for (int i = 0; i < rect.length; ++i) {
			rect[i] = new short[is.readShort()];
			for (int j = 0; j < rect[i].length; ++j) {
				rect[i][j] = is.readShort();
			}
		}
		return rect;
	}
	
	private static byte[][] readByteTable(final DataInputStream is) throws IOException {
		// Both the row count and each row length are signed bytes, so at most 127 of each.
		final byte[][] rect = new byte[is.readByte()][];
		for (int i = 0; i < rect.length; ++i) {
			rect[i] = new byte[is.readByte()];
			for (int j = 0; j < rect[i].length; ++j) {
				rect[i][j] = is.readByte();
			}
		}
		return rect;
	}
	
	private void updateState() {
		// Playable scroll end is the hurdle track length minus 360. For example, a length of 2000
		// gives maxScroll 1640.
		MapRenderer.maxScroll = MapRenderer.hurdleLengths[RaceCanvas.subCursor] - 120 - 240;
		if (RaceCanvas.eventIndex == 0) {
			// With maxScroll 1640 and limitX 200 this gives offsetX 360.
			this.offsetX = (MapRenderer.maxScroll - this.limitX) / 4;
			// In the start zone direction 4 is asked for, and setAction(4) copies food into speed.
			if (this.posX >= 50 && this.posX <= this.limitX) {
				this.direction = 4;
			}
			// Phase 1 holds direction 4 for 20 calls, then returns to -1; the next call with posX
			// past limitX sets phase 0 again.
			if (this.phase == 1) {
				this.direction = 4;
				++this.phaseTicks;
				if (this.phaseTicks >= 20) {
					this.phaseTicks = 0;
					this.phase = -1;
				}
			}
			else if (this.posX > this.limitX) {
				this.phase = 0;
			}
			// Food bands: 0 gives action 11 (speed 0), 1 to 5 action 7 (speed 1), 7 to 16 action 5
			// (speed 3) and 18 to 30 action 6 (speed 5).
			if (Actor.food == 0 && this.phase == 0) {
				this.direction = 11;
			}
			if (Actor.food > 0 && Actor.food <= 5 && this.phase == 0) {
				// Food 6 and 17 fall into no band, so the previous direction is kept. The same gap
				// applies to the event 2 bands below.
				this.direction = 7;
			}
			if (Actor.food > 6 && Actor.food <= 16 && this.phase == 0) {
				this.direction = 5;
			}
			if (Actor.food > 17 && Actor.food <= 30 && this.phase == 0) {
				this.direction = 6;
			}
		}
		else {
			if (RaceCanvas.eventIndex == 1) {
				if (RaceCanvas.subCursor == 0) {
					this.offsetX = 0;
				}
				else if (RaceCanvas.subCursor == 1) {
					this.offsetX = 30;
				}
				else {
					this.offsetX = 70;
				}
				// Phase 0 starts at posX 50. Food 1 to 15 gives action 14 (speed 5) and 16 to 30
				// action 5 (speed 6), but neither replaces a running action 12 or 13.
				if (this.posX >= 50) {
					this.phase = 0;
				}
				if (Actor.food > 0 && Actor.food <= 15 && this.phase == 0 && this.direction != 12 && this.direction != 13) {
					this.direction = 14;
				}
				if (Actor.food > 15 && Actor.food <= 30 && this.phase == 0 && this.direction != 12 && this.direction != 13) {
					this.direction = 5;
				}
				// A late code (even) counts within the last 10 px before its mark and starts
				// action 13 and flags the mark; an early code (odd) counts from 25 to 10 px before
				// and starts action 12. For subCursor 0, mark 0 is late from 201 to 210 and early
				// from 185 to 200.
				if (Actor.touchCode == 2 && this.posX > this.laneX[0] + this.offsetX - 10 && this.posX <= this.laneX[0] + this.offsetX) {
					this.direction = 13;
					MapRenderer.knockedHurdles3[0] = 1;
				}
				if (Actor.touchCode == 1 && this.posX >= this.laneX[0] + this.offsetX - 25 && this.posX <= this.laneX[0] + this.offsetX - 10) {
					this.direction = 12;
				}
				if (Actor.touchCode == 4 && this.posX > this.laneX[1] + 2 * this.offsetX - 10 && this.posX <= this.laneX[1] + 2 * this.offsetX) {
					this.direction = 13;
					MapRenderer.knockedHurdles3[1] = 1;
				}
				if (Actor.touchCode == 3 && this.posX >= this.laneX[1] + 2 * this.offsetX - 25 && this.posX <= this.laneX[1] + 2 * this.offsetX - 10) {
					this.direction = 12;
				}
				if (Actor.touchCode == 6 && this.posX > this.laneX[2] + 3 * this.offsetX - 10 && this.posX <= this.laneX[2] + 3 * this.offsetX) {
					this.direction = 13;
					MapRenderer.knockedHurdles3[2] = 1;
				}
				if (Actor.touchCode == 5 && this.posX >= this.laneX[2] + 3 * this.offsetX - 25 && this.posX <= this.laneX[2] + 3 * this.offsetX - 10) {
					this.direction = 12;
				}
				if (Actor.touchCode == 8 && this.posX > this.laneX[3] + 4 * this.offsetX - 10 && this.posX <= this.laneX[3] + 4 * this.offsetX) {
					this.direction = 13;
					MapRenderer.knockedHurdles3[3] = 1;
				}
				if (Actor.touchCode == 7 && this.posX >= this.laneX[3] + 4 * this.offsetX - 25 && this.posX <= this.laneX[3] + 4 * this.offsetX - 10) {
					this.direction = 12;
				}
				if (Actor.touchCode == 10 && this.posX > this.laneX[4] + 5 * this.offsetX - 10 && this.posX <= this.laneX[4] + 5 * this.offsetX) {
					this.direction = 13;
					MapRenderer.knockedHurdles3[4] = 1;
				}
				if (Actor.touchCode == 9 && this.posX >= this.laneX[4] + 5 * this.offsetX - 25 && this.posX <= this.laneX[4] + 5 * this.offsetX - 10) {
					this.direction = 12;
				}
				if (Actor.touchCode == 12 && this.posX > this.laneX[5] + 6 * this.offsetX - 10 && this.posX <= this.laneX[5] + 6 * this.offsetX) {
					this.direction = 13;
					MapRenderer.knockedHurdles3[5] = 1;
				}
				if (Actor.touchCode == 11 && this.posX >= this.laneX[5] + 6 * this.offsetX - 25 && this.posX <= this.laneX[5] + 6 * this.offsetX - 10) {
					this.direction = 12;
				}
				if (Actor.touchCode == 14 && this.posX > this.laneX[6] + 7 * this.offsetX - 10 && this.posX <= this.laneX[6] + 7 * this.offsetX) {
					this.direction = 13;
					MapRenderer.knockedHurdles3[6] = 1;
				}
				if (Actor.touchCode == 13 && this.posX >= this.laneX[6] + 7 * this.offsetX - 25 && this.posX <= this.laneX[6] + 7 * this.offsetX - 10) {
					this.direction = 12;
				}
				if (Actor.touchCode == 16 && this.posX > this.laneX[7] + 8 * this.offsetX - 10 && this.posX <= this.laneX[7] + 8 * this.offsetX) {
					this.direction = 13;
					MapRenderer.knockedHurdles3[7] = 1;
				}
				if (Actor.touchCode == 15 && this.posX >= this.laneX[7] + 8 * this.offsetX - 25 && this.posX <= this.laneX[7] + 8 * this.offsetX - 10) {
					this.direction = 12;
				}
				if (Actor.touchCode == 18 && this.posX > this.laneX[8] + 9 * this.offsetX - 10 && this.posX <= this.laneX[8] + 9 * this.offsetX) {
					this.direction = 13;
					MapRenderer.knockedHurdles3[8] = 1;
				}
				if (Actor.touchCode == 17 && this.posX >= this.laneX[8] + 9 * this.offsetX - 25 && this.posX <= this.laneX[8] + 9 * this.offsetX - 10) {
					this.direction = 12;
				}
				if (Actor.touchCode == 20 && this.posX > this.laneX[9] + 10 * this.offsetX - 10 && this.posX <= this.laneX[9] + 10 * this.offsetX) {
					this.direction = 13;
					MapRenderer.knockedHurdles3[9] = 1;
				}
				if (Actor.touchCode == 19 && this.posX >= this.laneX[9] + 10 * this.offsetX - 25 && this.posX <= this.laneX[9] + 10 * this.offsetX - 10) {
					this.direction = 12;
				}
				// Past the last mark and up to maxScroll + 80, action 6 runs at speed 8.
				if (this.posX > this.laneX[9] + 10 * this.offsetX && this.posX <= MapRenderer.maxScroll + 80) {
					this.direction = 6;
				}
			}
			else if (RaceCanvas.eventIndex == 2) {
				// Before the turn, posX 45 to 185 asks for action 17, which has speed 20.
				if (!this.atEnd && this.posX >= 45 && this.posX <= 185) {
					this.direction = 17;
				}
				if (this.posX > 185 && this.phase == -1) {
					this.phase = 0;
				}
				// While phase 1 lasts, action 21 is picked near the start (posX 80 or less) and 25
				// elsewhere; after 20 calls phase returns to -1.
				if (this.phase == 1) {
					if (this.posX <= 80) {
						this.direction = 21;
					}
					else {
						this.direction = 25;
					}
					++this.phaseTicks;
					if (this.phaseTicks >= 20) {
						this.phaseTicks = 0;
						this.phase = -1;
					}
				}
				// Same food bands as event 0 with actions 22, 18, 23 and 24, whose speeds are 0,
				// 3, 8 and 7.
				if (Actor.food == 0 && this.phase == 0) {
					this.direction = 22;
				}
				if (Actor.food > 0 && Actor.food <= 5 && this.phase == 0) {
					this.direction = 18;
				}
				if (Actor.food > 6 && Actor.food <= 16 && this.phase == 0) {
					this.direction = 23;
				}
				if (Actor.food > 17 && Actor.food <= 30 && this.phase == 0) {
					this.direction = 24;
				}
			}
		}
	}
	
	final void handleEvent(final int eventType, final int code) {
		// Code 10 is a tick; any other code is an input, checked for mark windows when eventType
		// is 1 and for spending score when eventType is 12.
		switch (code) {
			case 10: {
				if (RaceCanvas.resultsReady || RaceCanvas.playerReady) {
					break;
				}
				++this.tickCount;
				// With food 10, the tenth tick drops it to 9.
				if (this.tickCount % 10 == 0) {
					--Actor.food;
				}
				// From 0 the meter reaches 90 after 18 ticks; the 19th makes 95, which wraps.
				if (Actor.power >= 0 && this.hitFlag == 0) {
					Actor.power += 5;
				}
				// Once the meter passes 92 it wraps to 0, and hitFlag 1 freezes it until the next
				// press clears the flag.
				if (Actor.power >= 92) {
					Actor.power = 0;
					this.hitFlag = 1;
				}
				// Food is capped at 30 and stamina then drops to 0.
				if (Actor.food >= 30) {
					Actor.food = 30;
					Actor.stamina = 0;
				}
				if (Actor.stamina <= 0) {
					Actor.stamina = 0;
				}
				if (Actor.food == 0) {
					Actor.stamina = 30;
				}
				break;
			}
			default: {
				// Each mark is tested on its own and a later match overwrites touchCode; the marks
				// are at least 150 apart, so the 25 px windows never overlap.
				if (eventType == 1) {
					if (this.posX >= this.laneX[0] + this.offsetX - 25 && this.posX <= this.laneX[0] + this.offsetX - 10) {
						Actor.touchCode = 1;
						Actor.touchType = 1;
					}
					else if (this.posX > this.laneX[0] + this.offsetX - 10 && this.posX <= this.laneX[0] + this.offsetX) {
						Actor.touchCode = 2;
						Actor.touchType = 0;
					}
					if (this.posX >= this.laneX[1] + 2 * this.offsetX - 25 && this.posX <= this.laneX[1] + 2 * this.offsetX - 10) {
						Actor.touchCode = 3;
						Actor.touchType = 1;
					}
					else if (this.posX > this.laneX[1] + 2 * this.offsetX - 10 && this.posX <= this.laneX[1] + 2 * this.offsetX) {
						Actor.touchCode = 4;
						Actor.touchType = 0;
					}
					if (this.posX >= this.laneX[2] + 3 * this.offsetX - 25 && this.posX <= this.laneX[2] + 3 * this.offsetX - 10) {
						Actor.touchCode = 5;
						Actor.touchType = 1;
					}
					else if (this.posX > this.laneX[2] + 3 * this.offsetX - 10 && this.posX <= this.laneX[2] + 3 * this.offsetX) {
						Actor.touchCode = 6;
						Actor.touchType = 0;
					}
					if (this.posX >= this.laneX[3] + 4 * this.offsetX - 25 && this.posX <= this.laneX[3] + 4 * this.offsetX - 10) {
						Actor.touchCode = 7;
						Actor.touchType = 1;
					}
					else if (this.posX > this.laneX[3] + 4 * this.offsetX - 10 && this.posX <= this.laneX[3] + 4 * this.offsetX) {
						Actor.touchCode = 8;
						Actor.touchType = 0;
					}
					if (this.posX >= this.laneX[4] + 5 * this.offsetX - 25 && this.posX <= this.laneX[4] + 5 * this.offsetX - 10) {
						Actor.touchCode = 9;
						Actor.touchType = 1;
					}
					else if (this.posX > this.laneX[4] + 5 * this.offsetX - 10 && this.posX <= this.laneX[4] + 5 * this.offsetX) {
						Actor.touchCode = 10;
						Actor.touchType = 0;
					}
					if (this.posX >= this.laneX[5] + 6 * this.offsetX - 25 && this.posX <= this.laneX[5] + 6 * this.offsetX - 10) {
						Actor.touchCode = 11;
						Actor.touchType = 1;
					}
					else if (this.posX > this.laneX[5] + 6 * this.offsetX - 10 && this.posX <= this.laneX[5] + 6 * this.offsetX) {
						Actor.touchCode = 12;
						Actor.touchType = 0;
					}
					if (this.posX >= this.laneX[6] + 7 * this.offsetX - 25 && this.posX <= this.laneX[6] + 7 * this.offsetX - 10) {
						Actor.touchCode = 13;
						Actor.touchType = 1;
					}
					else if (this.posX > this.laneX[6] + 7 * this.offsetX - 10 && this.posX <= this.laneX[6] + 7 * this.offsetX) {
						Actor.touchCode = 14;
						Actor.touchType = 0;
					}
					if (this.posX >= this.laneX[7] + 8 * this.offsetX - 25 && this.posX <= this.laneX[7] + 8 * this.offsetX - 10) {
						Actor.touchCode = 15;
						Actor.touchType = 1;
					}
					else if (this.posX > this.laneX[7] + 8 * this.offsetX - 10 && this.posX <= this.laneX[7] + 8 * this.offsetX) {
						Actor.touchCode = 16;
						Actor.touchType = 0;
					}
					if (this.posX >= this.laneX[8] + 9 * this.offsetX - 25 && this.posX <= this.laneX[8] + 9 * this.offsetX - 10) {
						Actor.touchCode = 17;
						Actor.touchType = 1;
					}
					else if (this.posX > this.laneX[8] + 9 * this.offsetX - 10 && this.posX <= this.laneX[8] + 9 * this.offsetX) {
						Actor.touchCode = 18;
						Actor.touchType = 0;
					}
					if (this.posX >= this.laneX[9] + 10 * this.offsetX - 25 && this.posX <= this.laneX[9] + 10 * this.offsetX - 10) {
						Actor.touchCode = 19;
						Actor.touchType = 1;
					}
					else if (this.posX > this.laneX[9] + 10 * this.offsetX - 10 && this.posX <= this.laneX[9] + 10 * this.offsetX) {
						Actor.touchCode = 20;
						Actor.touchType = 0;
					}
				}
				// Clearing hitFlag lets the meter climb again from the power value set below.
				this.hitFlag = 0;
				RaceCanvas.showFeedback = true;
				// Power moves in steps of 5, so with bonus 0 only 80 lands in 78 to 82, with bonus
				// 10 only 70, and with bonus -5 only 85.
				if (Actor.power >= 78 - Actor.powerBonus && Actor.power <= 82 - Actor.powerBonus) {
					RaceCanvas.feedbackType = 1;
					Actor.perfectHit = true;
					Actor.power = 0;
					Actor.food += 5;
					Actor.stamina -= 5;
					Actor.score += 10;
					if (Actor.powerBonus < 20) {
						Actor.powerBonus += 10;
					}
				}
				else if ((Actor.power >= 83 - Actor.powerBonus && Actor.power <= 92) || (Actor.power <= 77 - Actor.powerBonus && Actor.power > 30)) {
					RaceCanvas.feedbackType = 0;
					if (RaceCanvas.levelIndex == 0) {
						Actor.food += 3;
					}
					else {
						Actor.food += 2;
					}
					Actor.power = 0;
					if (Actor.powerBonus > -5) {
						Actor.powerBonus -= 5;
					}
				}
				else {
					// A miss is any other value, which with bonus 0 means 0 to 30.
					++this.missCount;
					// The power == 0 test runs before this branch zeroes power. So the miss penalty
					// only applies when the input arrives while the meter sits at 0, for example
					// while it is frozen after a wrap.
					if (this.missCount >= 3 && Actor.power == 0 && this.phase == 0) {
						if (RaceCanvas.levelIndex == 0) {
							--Actor.food;
						}
						else {
							Actor.food -= 2;
						}
						Actor.stamina += 2;
						this.missCount = 0;
					}
					// Food floors at 5 in event 1 and at 0 elsewhere.
					if (RaceCanvas.eventIndex == 1) {
						if (Actor.food <= 5) {
							Actor.food = 5;
						}
					}
					else if (Actor.food <= 0) {
						Actor.food = 0;
					}
					// When both result flags are set, a miss also puts the meters back to 5, 30
					// and 0.
					if (RaceCanvas.resultsReady && RaceCanvas.playerReady) {
						Actor.food = 5;
						Actor.stamina = 30;
						Actor.power = 0;
					}
					Actor.power = 0;
				}
				// Spending 70 score outside event 1 sets food 8 and starts the 20-call phase 1
				// that updateState plays out; in event 0 action 4 then runs at speed 8.
				if (RaceCanvas.eventIndex != 1 && eventType == 12 && Actor.score >= 70) {
					this.direction = 4;
					Actor.food = 8;
					Actor.score = 0;
					Actor.ready = false;
					this.phase = 1;
					break;
				}
				break;
			}
		}
		// This runs after every event, including ticks skipped while the results are up,
		// because that break only leaves the switch.
		this.updateState();
	}
	
	final void updateMovement() {
		// ready is set here but cleared only where the score is spent.
		if (RaceCanvas.eventIndex != 1 && Actor.score >= 70) {
			Actor.ready = true;
		}
		if (RaceCanvas.eventIndex == 0) {
			// Event 0 takes maxScroll from sprintLengths here, while updateState takes it from
			// hurdleLengths. Whichever ran last decides it.
			MapRenderer.maxScroll = MapRenderer.sprintLengths[RaceCanvas.subCursor] - 120 - 240;
		}
		if (RaceCanvas.eventIndex == 1) {
			MapRenderer.maxScroll = MapRenderer.hurdleLengths[RaceCanvas.subCursor] - 120 - 240;
			if (RaceCanvas.subCursor == 0) {
				this.offsetX = 0;
			}
			else if (RaceCanvas.subCursor == 1) {
				this.offsetX = 30;
			}
			else {
				this.offsetX = 70;
			}
			// While touchType is 0 and no early action is playing, merely standing in a late
			// window flags the mark. This flag is also what updateState sets on a late tap.
			if (Actor.touchType == 0 && this.direction != 12) {
				if (this.posX >= this.laneX[0] + this.offsetX - 10 && this.posX <= this.laneX[0] + this.offsetX) {
					MapRenderer.knockedHurdles3[0] = 1;
				}
				if (this.posX >= this.laneX[1] + 2 * this.offsetX - 10 && this.posX <= this.laneX[1] + 2 * this.offsetX) {
					MapRenderer.knockedHurdles3[1] = 1;
				}
				if (this.posX >= this.laneX[2] + 3 * this.offsetX - 10 && this.posX <= this.laneX[2] + 3 * this.offsetX) {
					MapRenderer.knockedHurdles3[2] = 1;
				}
				if (this.posX >= this.laneX[3] + 4 * this.offsetX - 10 && this.posX <= this.laneX[3] + 4 * this.offsetX) {
					MapRenderer.knockedHurdles3[3] = 1;
				}
				if (this.posX >= this.laneX[4] + 5 * this.offsetX - 10 && this.posX <= this.laneX[4] + 5 * this.offsetX) {
					MapRenderer.knockedHurdles3[4] = 1;
				}
				if (this.posX >= this.laneX[5] + 6 * this.offsetX - 10 && this.posX <= this.laneX[5] + 6 * this.offsetX) {
					MapRenderer.knockedHurdles3[5] = 1;
				}
				if (this.posX >= this.laneX[6] + 7 * this.offsetX - 10 && this.posX <= this.laneX[6] + 7 * this.offsetX) {
					MapRenderer.knockedHurdles3[6] = 1;
				}
				if (this.posX >= this.laneX[7] + 8 * this.offsetX - 10 && this.posX <= this.laneX[7] + 8 * this.offsetX) {
					MapRenderer.knockedHurdles3[7] = 1;
				}
				if (this.posX >= this.laneX[8] + 9 * this.offsetX - 10 && this.posX <= this.laneX[8] + 9 * this.offsetX) {
					MapRenderer.knockedHurdles3[8] = 1;
				}
				if (this.posX >= this.laneX[9] + 10 * this.offsetX - 10 && this.posX <= this.laneX[9] + 10 * this.offsetX) {
					MapRenderer.knockedHurdles3[9] = 1;
				}
			}
		}
		else if (RaceCanvas.eventIndex == 2) {
			// Event 2 uses the swim length itself as maxScroll, without the 360 taken off in the
			// other events.
			MapRenderer.maxScroll = MapRenderer.swimLengths[RaceCanvas.subCursor];
			// The turn point is 70 px before the end; with a length of 1000 the runner turns at
			// 930, where move also stops moving forward.
			if (this.posX >= MapRenderer.maxScroll - 70) {
				this.atEnd = true;
			}
			// On the way back, from 192 to 70 px before the end, action 19 runs at speed 8.
			if (this.atEnd && this.posX > MapRenderer.maxScroll - 192 && this.posX < MapRenderer.maxScroll - 70) {
				this.direction = 19;
			}
			// Back at posX 80 the timer stops and the result is set; this repeats on each call,
			// but markTicks no longer changes, so savedTicks keeps its value.
			if (this.atEnd && this.posX <= 80) {
				Actor.timerState = -1;
				Actor.savedTicks = Actor.markTicks;
				// Ranks 0 and 1 qualify with action 20; any other rank gets 21; both have speed 0.
				if (RaceCanvas.rankOrder[0] == RaceCanvas.countryIndex || RaceCanvas.rankOrder[1] == RaceCanvas.countryIndex) {
					this.direction = 20;
					RaceCanvas.qualified = true;
					RaceCanvas.playerReady = true;
				}
				else {
					this.direction = 21;
					RaceCanvas.playerReady = true;
				}
			}
			// This test and the unlock run on every call while the panel is shown.
			if (RaceCanvas.levelPanelShown == 1 && RaceCanvas.rankOrder[0] == RaceCanvas.countryIndex && RaceCanvas.levelIndex == 2) {
				RaceCanvas.finalWon = true;
				unlockNextDistance(RaceCanvas.countryIndex);
			}
		}
		// Time is counted in updateMovement calls, not in milliseconds.
		if (Actor.timerState == 0) {
			Actor.savedTicks = 0;
			++Actor.markTicks;
		}
		if (RaceCanvas.eventIndex != 2) {
			if (RaceCanvas.eventIndex == 0) {
				// With a length of 1000, maxScroll is 640 and the timer stops at posX 716. Action
				// 7 has speed 1, so the runner creeps on until move stops it just past 760, which
				// is where the test below first passes.
				if (this.posX >= MapRenderer.maxScroll + 76) {
					Actor.timerState = -1;
					Actor.savedTicks = Actor.markTicks;
					RaceCanvas.playerReady = true;
					this.direction = 7;
				}
				if (this.posX > MapRenderer.maxScroll + 76 && this.posX > Actor.scrollLimit - 240) {
					if (RaceCanvas.rankOrder[0] == RaceCanvas.countryIndex || RaceCanvas.rankOrder[1] == RaceCanvas.countryIndex) {
						this.direction = 8;
						RaceCanvas.qualified = true;
						if (RaceCanvas.resultsReady) {
							RaceCanvas.playerReady = true;
						}
					}
					else {
						this.direction = 11;
						if (RaceCanvas.resultsReady) {
							RaceCanvas.playerReady = true;
						}
					}
				}
			}
			else if (RaceCanvas.eventIndex == 1) {
				if (this.posX >= MapRenderer.maxScroll + 76) {
					Actor.timerState = -1;
					Actor.savedTicks = Actor.markTicks;
					RaceCanvas.playerReady = true;
					this.direction = 7;
				}
				if (this.posX > MapRenderer.maxScroll + 76 && this.posX > Actor.scrollLimit - 240) {
					// Event 1 also needs more than two clean jumps to qualify.
					if ((RaceCanvas.rankOrder[0] == RaceCanvas.countryIndex || RaceCanvas.rankOrder[1] == RaceCanvas.countryIndex) && Actor.cleanJumps > 2) {
						this.direction = 8;
						RaceCanvas.qualified = true;
						if (RaceCanvas.resultsReady) {
							RaceCanvas.playerReady = true;
						}
					}
					else {
						this.direction = 11;
						if (RaceCanvas.resultsReady) {
							RaceCanvas.playerReady = true;
						}
					}
				}
			}
			// While the level panel is shown, the first and second ranked actors are placed at
			// fixed podium spots past the finish.
			if (RaceCanvas.levelPanelShown == 1) {
				if (RaceCanvas.rankOrder[0] == RaceCanvas.countryIndex) {
					// posX is set directly, so move and the camera work from the podium spot.
					this.posX = MapRenderer.maxScroll + 116;
					this.posY = 148;
					this.direction = 8;
					if (RaceCanvas.levelIndex == 2) {
						RaceCanvas.finalWon = true;
						unlockNextDistance(RaceCanvas.countryIndex);
					}
				}
				else if (RaceCanvas.rankOrder[1] == RaceCanvas.countryIndex) {
					this.posX = MapRenderer.maxScroll + 78;
					this.posY = 155;
					this.direction = 9;
				}
			}
		}
		// update runs before the camera and move so that a direction chosen above has already set
		// speed.
		this.update();
		try {
			if (RaceCanvas.eventIndex == 2) {
				if (!this.atEnd) {
					// The camera scrolls when the runner is within 120 px of the right edge of the
					// 240 px view; with cameraX 0 and posX 130, 240 - 130 = 110 < 120, so it
					// scrolls by speed.
					if (this.posX <= MapRenderer.maxScroll - 120 && MapRenderer.cameraX + 240 - this.posX < 120) {
						MapRenderer.cameraX += this.speed;
					}
				}
				else {
					// On the way back it scrolls left when the runner is within 120 px of the left
					// edge, and cameraX is clamped at 0.
					if (MapRenderer.cameraX > 0 && this.posX - MapRenderer.cameraX <= 120) {
						MapRenderer.cameraX -= this.speed;
					}
					if (MapRenderer.cameraX <= 0) {
						MapRenderer.cameraX = 0;
					}
				}
			}
			else if (MapRenderer.cameraX + 240 - this.posX < 120) {
				MapRenderer.cameraX += this.speed;
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		this.move();
	}
	
	private static void unlockNextDistance(final int countryIndex) {
		// For countries 0 to 8, subCursor 0 unlocks distance 1 and subCursor 1 unlocks distance 2
		// in the current event's row; subCursor 2 and other countries unlock nothing.
		switch (countryIndex) {
			case 0: {
				if (RaceCanvas.subCursor == 0) {
					RaceCanvas.countryUnlocks0[RaceCanvas.eventIndex][1] = 1;
				}
				else if (RaceCanvas.subCursor == 1) {
					RaceCanvas.countryUnlocks0[RaceCanvas.eventIndex][2] = 1;
				}
				break;
			}
			case 1: {
				if (RaceCanvas.subCursor == 0) {
					RaceCanvas.countryUnlocks1[RaceCanvas.eventIndex][1] = 1;
				}
				else if (RaceCanvas.subCursor == 1) {
					RaceCanvas.countryUnlocks1[RaceCanvas.eventIndex][2] = 1;
				}
				break;
			}
			case 2: {
				if (RaceCanvas.subCursor == 0) {
					RaceCanvas.countryUnlocks2[RaceCanvas.eventIndex][1] = 1;
				}
				else if (RaceCanvas.subCursor == 1) {
					RaceCanvas.countryUnlocks2[RaceCanvas.eventIndex][2] = 1;
				}
				break;
			}
			case 3: {
				if (RaceCanvas.subCursor == 0) {
					RaceCanvas.countryUnlocks3[RaceCanvas.eventIndex][1] = 1;
				}
				else if (RaceCanvas.subCursor == 1) {
					RaceCanvas.countryUnlocks3[RaceCanvas.eventIndex][2] = 1;
				}
				break;
			}
			case 4: {
				if (RaceCanvas.subCursor == 0) {
					RaceCanvas.countryUnlocks4[RaceCanvas.eventIndex][1] = 1;
				}
				else if (RaceCanvas.subCursor == 1) {
					RaceCanvas.countryUnlocks4[RaceCanvas.eventIndex][2] = 1;
				}
				break;
			}
			case 5: {
				if (RaceCanvas.subCursor == 0) {
					RaceCanvas.countryUnlocks5[RaceCanvas.eventIndex][1] = 1;
				}
				else if (RaceCanvas.subCursor == 1) {
					RaceCanvas.countryUnlocks5[RaceCanvas.eventIndex][2] = 1;
				}
				break;
			}
			case 6: {
				if (RaceCanvas.subCursor == 0) {
					RaceCanvas.countryUnlocks6[RaceCanvas.eventIndex][1] = 1;
				}
				else if (RaceCanvas.subCursor == 1) {
					RaceCanvas.countryUnlocks6[RaceCanvas.eventIndex][2] = 1;
				}
				break;
			}
			case 7: {
				if (RaceCanvas.subCursor == 0) {
					RaceCanvas.countryUnlocks7[RaceCanvas.eventIndex][1] = 1;
				}
				else if (RaceCanvas.subCursor == 1) {
					RaceCanvas.countryUnlocks7[RaceCanvas.eventIndex][2] = 1;
				}
				break;
			}
			case 8: {
				if (RaceCanvas.subCursor == 0) {
					RaceCanvas.countryUnlocks8[RaceCanvas.eventIndex][1] = 1;
					break;
				}
				if (RaceCanvas.subCursor == 1) {
					RaceCanvas.countryUnlocks8[RaceCanvas.eventIndex][2] = 1;
				}
			}
		}
	}
	
	private void setAction(final byte direction) {
		// frame is reset so the new action starts at its first frame. Actions not listed below,
		// such as 3, 8 or 15, keep the speed they had before.
		this.status = direction;
		this.frame = 0;
		switch (this.status) {
			case 11:
			case 16:
			case 20:
			case 21:
			case 22: {
				this.speed = 0;
				break;
			}
			case 4: {
				// Action 4 drops the game, load, status bar and skip images before the run and
				// takes its speed from food.
				for (int i = 0; i < 4; ++i) {
					Actor.gameImages[i] = null;
				}
				for (int i = 0; i < 2; ++i) {
					RaceCanvas.loadImages[i] = null;
				}
				for (int i = 11; i < 16; ++i) {
					RaceCanvas.gameImages[i] = null;
				}
				RaceCanvas.gameImages[2] = null;
				RaceCanvas.gameImages[3] = null;
				RaceCanvas.gameImages[18] = null;
				RaceCanvas.gameImages[19] = null;
				RaceCanvas.statusBarImages[9] = null;
				RaceCanvas.skipImage = null;
				this.speed = Actor.food;
				break;
			}
			case 5: {
				// Event 0 runs actions 5 and 6 slower than the other events.
				if (RaceCanvas.eventIndex == 0) {
					this.speed = 3;
					break;
				}
				this.speed = 6;
				break;
			}
			case 6: {
				if (RaceCanvas.eventIndex == 0) {
					this.speed = 5;
					break;
				}
				this.speed = 8;
				break;
			}
			case 7: {
				this.speed = 1;
				break;
			}
			case 12: {
				// Each start of action 12 counts toward the cleanJumps total that event 1
				// qualification reads.
				++Actor.cleanJumps;
				Actor.touchType = 0;
				this.speed = 6;
				break;
			}
			case 14: {
				this.speed = 5;
				break;
			}
			case 17: {
				// Action 17 drops the same images as action 4 but with a fixed speed of 20.
				for (int i = 0; i < 4; ++i) {
					Actor.gameImages[i] = null;
				}
				for (int i = 0; i < 2; ++i) {
					RaceCanvas.loadImages[i] = null;
				}
				for (int i = 11; i < 16; ++i) {
					RaceCanvas.gameImages[i] = null;
				}
				RaceCanvas.gameImages[2] = null;
				RaceCanvas.gameImages[3] = null;
				RaceCanvas.gameImages[18] = null;
				RaceCanvas.gameImages[19] = null;
				RaceCanvas.statusBarImages[9] = null;
				RaceCanvas.skipImage = null;
				this.speed = 20;
				break;
			}
			case 18: {
				this.speed = 3;
				break;
			}
			case 19: {
				this.speed = 8;
				break;
			}
			case 23: {
				this.speed = 8;
				break;
			}
			case 24: {
				this.speed = 7;
				break;
			}
			case 25: {
				// Action 25 is faster on subCursor 0 (9) than on other distances (7).
				if (RaceCanvas.subCursor == 0) {
					this.speed = 9;
					break;
				}
				this.speed = 7;
				break;
			}
			case 13: {
				Actor.touchType = 0;
				this.speed = 4;
				break;
			}
		}
	}
	
	final int getDirection() {
		// 1 once the event 2 runner has turned, 0 before.
		if (this.atEnd) {
			return 1;
		}
		return 0;
	}
	
	public final void move() {
		// scrollLimit is refreshed here on each move, so the next updateMovement finish test reads
		// the length of the current distance.
		if (RaceCanvas.eventIndex == 0) {
			Actor.scrollLimit = MapRenderer.sprintLengths[RaceCanvas.subCursor];
		}
		else if (RaceCanvas.eventIndex == 1) {
			Actor.scrollLimit = MapRenderer.hurdleLengths[RaceCanvas.subCursor];
		}
		if (RaceCanvas.eventIndex == 2) {
			if (!this.atEnd) {
				// Outbound, posX moves forward only while it is at most 70 px short of the end.
				if (this.posX <= MapRenderer.maxScroll - 70) {
					this.posX += this.speed;
				}
			}
			else if (this.posX > 80) {
				this.posX -= this.speed;
			}
			else if (this.posX <= 80) {
				this.posX = 80;
			}
		}
		else {
			// Other events stop once the view's right edge would pass the track end; with a length
			// of 1000, posX moves forward only while it is at most 760.
			if (this.posX + 240 <= Actor.scrollLimit) {
				this.posX += this.speed;
			}
		}
	}
	
	final void update() {
		// tickFrame steps the animation until the last frame index from getFrameCount.
		if (this.frame < this.getFrameCount()) {
			this.tickFrame();
		}
		else {
			// When a tap action finishes, direction is also set to 14 so the status test below
			// does not restart the tap. Any other action simply loops.
			if (this.status == 12) {
				this.setAction((byte)14);
				this.direction = 14;
				if (RaceCanvas.bonusUnlocked) {
					RaceCanvas.startShake(2, 2);
				}
			}
			else if (this.status == 13) {
				// A late tap action also ends in action 14, with the same shake when the bonus is
				// unlocked.
				this.setAction((byte)14);
				this.direction = 14;
				if (RaceCanvas.bonusUnlocked) {
					RaceCanvas.startShake(2, 2);
				}
			}
			// The frame wraps to 0 for every finished action; for 12 and 13 setAction has already
			// done this.
			this.frame = 0;
		}
		// A direction set by any caller becomes the action here, so direction changes act only
		// when update next runs.
		if (this.status != this.direction) {
			this.setAction(this.direction);
		}
	}
	
	static {
		// Tables for nine actor types, indexed by type.
		Actor.gameImages = new Image[4];
		Actor.cleanJumps = 0;
		Actor.actorImages = new Image[9];
		Actor.frameShorts = new short[9][];
		Actor.frameRows = new short[9][][];
		Actor.frameBytes = new byte[9][][];
	}
}
