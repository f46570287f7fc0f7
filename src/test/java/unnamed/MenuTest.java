/*
 * Walks the main menu and the country, event and distance selects, sharing one MIDlet started once
 * for the class. After each test, backToMainMenu returns to screen 2 with the cursor on entry 0,
 * so every test starts from the same place whatever the previous one left open.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static unnamed.MidletDriver.*;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** Main menu, country, event and distance select, each from the main menu and back to it. */
public class MenuTest {

	@BeforeClass
	public static void startGame() {
		startToMainMenu();
	}

	@After
	public void backToMainMenu() {
		// At most four backs; awaitState then allows for a transition still running.
		for (int i = 0; i < 4 && state() != 2; i++) {
			press(BACK);
		}
		awaitState(2, 40);
		// RIGHT steps on and wraps from 5 to 0, so this always ends on entry 0.
		while (cursor() != 0) {
			press(RIGHT);
		}
	}

	private static int cursor() {
		return getInt("RaceCanvas", "mainMenuCursor");
	}

	@Test
	public void mainMenuWrapsAtBothEndsAndOpensEachEntry() {
		assertEquals(0, cursor());
		press(LEFT);
		assertEquals("left from the first entry wraps to exit", 5, cursor());
		press(RIGHT);
		assertEquals("right from exit wraps to start", 0, cursor());
		// Screen reached from each main menu entry 0..5; each is waited for and its transition
		// allowed to finish before back is pressed.
		int[] screens = {10, 20, 8, 6, 7, 18};
		for (int entry = 0; entry < 6; entry++) {
			while (cursor() != entry) {
				press(RIGHT);
			}
			press(SELECT);
			awaitState(screens[entry], 40);
			awaitTransitionEnd();
			press(BACK);
			awaitState(2, 40);
		}
	}

	@Test
	public void countryEventAndDistanceSelectGoForwardAndBack() {
		press(SELECT);
		assertEquals("country select", 10, state());
		press(UP);
		// Country indexes run 0..8, so up from 0 wraps to 8 and two downs then give 1.
		assertEquals("up from the first country wraps to the last", 8, getInt("RaceCanvas", "countryIndex"));
		press(DOWN);
		press(DOWN);
		assertEquals(1, getInt("RaceCanvas", "countryIndex"));
		press(SELECT);
		assertEquals("event select", 19, state());
		press(DOWN);
		press(DOWN);
		assertEquals("swimming", 2, getInt("RaceCanvas", "eventIndex"));
		press(DOWN);
		assertEquals("wraps to sprint", 0, getInt("RaceCanvas", "eventIndex"));
		// From 0 one more down gives event 1, the hurdles, as the distance-select check confirms.
		press(DOWN);
		press(SELECT);
		assertEquals("distance select", 16, state());
		assertEquals(1, getInt("RaceCanvas", "eventIndex"));
		press(BACK);
		assertEquals(19, state());
		press(BACK);
		assertEquals(10, state());
		press(BACK);
		assertEquals(2, state());
	}

	@Test
	public void aLockedDistanceIgnoresSelectAndAnOpenOneLoads() {
		press(SELECT);
		press(DOWN);
		press(DOWN);
		press(DOWN);
		assertEquals(3, getInt("RaceCanvas", "countryIndex"));
		press(SELECT);
		// The first select goes to event select, the second opens distance select with event 0 for
		// country 3.
		press(SELECT);
		assertEquals(16, state());
		press(DOWN);
		assertEquals(1, getInt("RaceCanvas", "subCursor"));
		// The lock colour is taken from pixel 0,0 of itemImages[2] and compared with the painted
		// rows of 100 m (y 193) and 200 m (y 223).
		int lock = rgb(((Image[]) get("RaceCanvas", "itemImages"))[2], 0, 0);
		assertNotEquals("100 m is open", lock, pixel(60, 193));
		assertEquals("200 m shows the lock", lock, pixel(60, 223));
		press(SELECT);
		assertEquals("200 m is locked for this country", 16, state());
		// Setting entry [0][1] to 1 is what lets the 200 m load here; it is set back to 0 at once
		// so later tests still see it locked.
		int[][] unlocks = (int[][]) get("RaceCanvas", "countryUnlocks3");
		unlocks[0][1] = 1;
		press(SELECT);
		assertEquals("the open 200 m loads", 5, state());
		unlocks[0][1] = 0;
		awaitState(3, 200);
		// Leaves the race: back opens the in-race menu, up wraps from resume to quit, select opens
		// the confirm, and the last select says yes.
		press(BACK);
		awaitState(13, 5);
		press(UP);
		press(SELECT);
		awaitState(18, 5);
		press(SELECT);
	}
}
