/*
 * Covers the 100 m sprint from loading to the first frames of running, and the false-start rules.
 * Each test starts from the main menu, and backToMainMenu leaves whatever race or screen remains.
 * The start needs the heat panel fully in (menuLeftX 39), then select, '#' to skip the wait, 5
 * held in the countdown, and a release at stamina 1..19.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.MidletDriver.*;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** Loading, the heat panel, the start and the false starts, in the 100 m sprint. */
public class RaceStartTest {

	@BeforeClass
	public static void startGame() {
		startToMainMenu();
	}

	/** Leaves the race through the in-race menu's quit, or distance select with back. */
	@After
	public void backToMainMenu() {
		// In a race, back opens the in-race menu, up wraps to quit, and two selects confirm
		// leaving; the backs that follow cover any other screen.
		if (state() == 3) {
			press(BACK);
			press(UP);
			press(SELECT);
			press(SELECT);
		}
		while (state() != 2) {
			press(BACK);
		}
	}

	@Test
	public void loadingGrowsTheBarThenTheHeatStartsWhenFiveIsReleasedInTime() {
		toDistanceSelect(0);
		press(SELECT);
		assertEquals("loading", 5, state());
		// Sampled before and after three frames to show the bar is still growing.
		int bar = getInt("RaceCanvas", "loadingBarWidth");
		frames(3);
		assertTrue("the bar grows", getInt("RaceCanvas", "loadingBarWidth") > bar);
		awaitState(3, 200);
		assertEquals("the heat panel", 0, getInt("RaceCanvas", "raceState"));
		assertEquals("a heat", 0, getInt("RaceCanvas", "levelIndex"));
		press(SELECT);
		// Select is ignored until the panel has slid in, so raceState stays 0.
		assertEquals("select waits until the panel is in", 0, getInt("RaceCanvas", "raceState"));
		await("the heat panel slides in", 40, () -> getInt("RaceCanvas", "menuLeftX") == 39);
		press(SELECT);
		// raceState 1 is the wait before the start, where '#' and 5 take effect.
		assertEquals(1, getInt("RaceCanvas", "raceState"));
		press(HASH);
		assertTrue("'#' skips the wait", getInt("RaceCanvas", "pressTimer") > 100);
		await("the countdown", 40, () -> getInt("RaceCanvas", "stamina") < 80);
		hold(FIVE);
		// Released at stamina 15, inside the 1..19 window, so the runner starts.
		await("stamina 15", 100, () -> getInt("RaceCanvas", "stamina") <= 15);
		release(FIVE);
		await("the start", 5, () -> getInt("RaceCanvas", "raceState") == -1);
		assertFalse("the clock runs", getBool("RaceCanvas", "showTimer"));
		int x = actorField(player(), "posX");
		frames(10);
		assertTrue("the runner moves", actorField(player(), "posX") > x);
		assertTrue("the clock counts", getInt("RaceCanvas", "elapsedSeconds") > 0);
	}

	@Test
	public void aFoulRestartsTheHeatAndASecondReturnsToDistanceSelect() {
		toDistanceSelect(0);
		press(SELECT);
		awaitState(3, 200);
		// A release at stamina 50 is too early; the banner appears within three frames and the
		// heat is reloaded.
		releaseFiveAt(50);
		await("the foul banner", 3, () -> getBool("RaceCanvas", "showBanner"));
		awaitState(5, 60);
		awaitState(3, 200);
		assertEquals("the heat again", 0, getInt("RaceCanvas", "raceState"));
		await("the heat panel slides in", 40, () -> getInt("RaceCanvas", "menuLeftX") == 39);
		press(SELECT);
		press(HASH);
		// With 5 never held, stamina runs out, which is a second foul and ends on distance select
		// (16).
		await("stamina runs out without a start", 120, () -> getBool("RaceCanvas", "showBanner"));
		awaitState(16, 100);
	}
}
