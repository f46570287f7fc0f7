/*
 * Opens the in-race menu mid-race and checks that the race freezes and that resume continues it
 * without restarting. It also checks that volume (8), help (6) and quit's confirm (18) each return
 * to the menu (13). The end leaves a race by two false starts and checks that help then returns to
 * the main menu instead.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.MidletDriver.*;

import org.junit.Test;

/** The in-race menu: resume, volume, help and quit, each back to where it came from. */
public class InRaceMenuTest {

	/**
	 * Moves down until gameMenuCursor reaches entry, then asserts the screen right after one
	 * select, without waiting for a transition.
	 */
	private static void choose(int entry, int screen) {
		while (getInt("RaceCanvas", "gameMenuCursor") != entry) {
			press(DOWN);
		}
		press(SELECT);
		assertEquals(screen, state());
	}

	@Test
	public void resumeContinuesTheRaceAndTheOtherEntriesComeBackToTheMenu() {
		startToMainMenu();
		toDistanceSelect(0);
		press(SELECT);
		awaitState(3, 200);
		startRace();
		frames(20);
		int x = actorField(player(), "posX");
		press(BACK);
		assertEquals("the in-race menu", 13, state());
		frames(10);
		// posX unchanged over ten frames shows the race does not advance while the menu is up.
		assertEquals("the race waits", x, actorField(player(), "posX"));
		choose(0, 3);
		// raceState -1 is the running state that startRace waits for, so the heat panel was not
		// shown again.
		assertEquals("resumed, not restarted", -1, getInt("RaceCanvas", "raceState"));
		frames(5);
		assertTrue("and running on", actorField(player(), "posX") > x);
		press(BACK);
		choose(1, 8);
		press(BACK);
		assertEquals("volume returns to the menu", 13, state());
		choose(2, 6);
		press(BACK);
		assertEquals("help returns to the menu", 13, state());
		choose(3, 18);
		press(BACK);
		assertEquals("no returns to the menu", 13, state());
		// Quit asks first: back from 18 keeps the race's menu, and select (yes) leaves to the main
		// menu.
		choose(3, 18);
		press(SELECT);
		assertEquals("yes goes to the main menu", 2, state());
		toDistanceSelect(0);
		press(SELECT);
		awaitState(3, 200);
		press(BACK);
		choose(0, 3);
		// A release at stamina 50 is outside 1..19, a foul: the first reloads (5) and restarts the
		// heat (3), the second ends on distance select (16).
		releaseFiveAt(50);
		awaitState(5, 60);
		awaitState(3, 200);
		releaseFiveAt(50);
		awaitState(16, 100);
		while (state() != 2) {
			press(BACK);
		}
		openMenuEntry(3, 6);
		press(BACK);
		assertEquals("a race left by two fouls: help returns to the main menu", 2, state());
	}
}
