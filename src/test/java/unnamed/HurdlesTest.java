/*
 * Drives the 110 m hurdles through MidletDriver, timing each jump as a distance before its hurdle,
 * then checks which hurdles MapRenderer recorded as knocked and where the results screen leads.
 * toGameOver runs a heat to its results, expects it not to qualify, and selects through to the
 * game-over screen 21. From there, back returns to the main menu (2), and select retries through
 * loading (5) and the heat panel (3).
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.MidletDriver.*;

import org.junit.Test;

/**
 * The 110 m hurdles: early jumps clear, late ones and none knock the hurdle; without more than
 * two clean jumps the heat ends on the game-over screen.
 */
public class HurdlesTest {

	/**
	 * Pixels before a hurdle at which runUntil presses up; with hurdle 0 at 210, EARLY presses at
	 * posX 188 and LATE at 201, while the negative NONE never jumps.
	 */
	private static final int EARLY = 22, LATE = 9, NONE = -1;

	private static void toGameOver(int[] jumpAt) {
		startRace();
		runToResults(jumpAt);
		assertFalse("not qualified", getBool("RaceCanvas", "qualified"));
		// Select is sent only once resultLeftX has reached 39, the slid-in position, as with the
		// heat panel's menuLeftX.
		await("the times slide in", 60, () -> getInt("RaceCanvas", "resultLeftX") == 39);
		press(SELECT);
		assertEquals("game over", 21, state());
	}

	@Test
	public void cleanJumpsQualifyAndTooFewEndOnTheGameOverScreen() {
		startToMainMenu();
		toDistanceSelect(1);
		press(SELECT);
		awaitState(3, 200);
		// Two clean jumps are not more than two, so this heat cannot qualify.
		toGameOver(new int[] {EARLY, EARLY, LATE, NONE, NONE, NONE, NONE, NONE, NONE, NONE});
		assertArrayEquals("knocked: the late one and those not jumped", new int[] {0, 0, 1, 1, 1, 1, 1, 1, 1, 1},
				(int[]) get("MapRenderer", "knockedHurdles3"));
		press(BACK);
		assertEquals("back goes to the main menu", 2, state());
		toDistanceSelect(1);
		press(SELECT);
		awaitState(3, 200);
		toGameOver(new int[] {NONE, NONE, NONE, NONE, NONE, NONE, NONE, NONE, NONE, NONE});
		press(SELECT);
		assertEquals("select retries", 5, state());
		awaitState(3, 200);
		assertEquals("the heat again", 0, getInt("RaceCanvas", "levelIndex"));
		startRace();
		// Only hurdle 3 is jumped late, so it is the only one knocked, and nine clean jumps
		// qualify.
		runToResults(new int[] {EARLY, EARLY, EARLY, LATE, EARLY, EARLY, EARLY, EARLY, EARLY, EARLY});
		assertArrayEquals(new int[] {0, 0, 0, 1, 0, 0, 0, 0, 0, 0}, (int[]) get("MapRenderer", "knockedHurdles3"));
		assertTrue("qualified", getBool("RaceCanvas", "qualified"));
	}
}
