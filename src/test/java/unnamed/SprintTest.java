/*
 * Plays the first distance through its three levels. Before each race the test waits for state 3
 * and checks levelIndex. In the heat, '*' spends a score of at least 70. After each race it checks
 * that every rival's lane count is positive and that index 0 ranks first, then presses through the
 * results and the level panel. It ends on state 16 with the second distance unlocked and loadable.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.MidletDriver.*;

import org.junit.Test;

/** The 100 m sprint through heat, semi-final and final: winning the final opens the 200 m. */
public class SprintTest {

	@Test
	public void winningHeatSemiFinalAndFinalUnlocksTheNextDistance() {
		startToMainMenu();
		toDistanceSelect(0);
		press(SELECT);
		for (int level = 0; level < 3; level++) {
			awaitState(3, 200);
			assertEquals(level, getInt("RaceCanvas", "levelIndex"));
			startRace();
			if (level == 0) {
				runUntil(() -> getInt("Actor", "score") >= 70, null);
				press(STAR);
				assertEquals("'*' spends the score on a boost", 0, getInt("Actor", "score"));
				assertEquals(8, getInt("Actor", "food"));
			}
			runToResults(null);
			int[] lanes = (int[]) get("ActorSprite", "laneCounts");
			for (String rival : new String[] {"rivalOneIndex", "rivalTwoIndex", "rivalThreeIndex"}) {
				assertTrue("each rival finished", lanes[getInt("RaceCanvas", rival)] > 0);
			}
			int[] rank = (int[]) get("RaceCanvas", "rankOrder");
			assertEquals("first place", 0, rank[0]);
			// The first SELECT is pressed only after resultLeftX reaches 39, with up to 60 frames
			// allowed.
			await("the times slide in", 60, () -> getInt("RaceCanvas", "resultLeftX") == 39);
			press(SELECT);
			assertEquals("the level panel", 1, getInt("RaceCanvas", "levelPanelShown"));
			frames(2);
			press(SELECT);
		}
		awaitState(16, 5);
		// Row 0, column 1 of the first country's table marks the second distance open.
		assertEquals("the 200 m is open", 1, ((int[][]) get("RaceCanvas", "countryUnlocks0"))[0][1]);
		press(DOWN);
		press(SELECT);
		assertEquals("and loads", 5, state());
	}
}
