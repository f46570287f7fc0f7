/*
 * Runs the third distance entry, follows the player until atEnd is set, and checks the turn near
 * the far wall, the finish near the start, the ranking and qualification.
 */
package unnamed;

import static org.junit.Assert.assertTrue;
import static unnamed.MidletDriver.*;

import org.junit.Test;

/** The 100 m freestyle: out to the wall, the turn, back to the start, and the ranking. */
public class SwimTest {

	@Test
	public void theSwimmersTurnAtTheWallAndFinishBackAtTheStart() {
		startToMainMenu();
		toDistanceSelect(2);
		press(SELECT);
		awaitState(3, 200);
		startRace();
		runUntil(() -> actorField(player(), "atEnd") != 0, null);
		// The turn must reach at least 960 - 70 - 2 × 20 = 850.
		assertTrue("turned at the wall: " + actorField(player(), "posX"), actorField(player(), "posX") >= 960 - 70 - 2 * 20);
		runToResults(null);
		assertTrue("back at the start", actorField(player(), "posX") <= 80);
		int[] rank = (int[]) get("RaceCanvas", "rankOrder");
		int[] lanes = (int[]) get("ActorSprite", "laneCounts");
		for (int place = 0; place < 4; place++) {
			// Index 0 in the ranking is exempt from the lane check.
			assertTrue("each rival finished", rank[place] == 0 || lanes[rank[place]] > 0);
		}
		assertTrue("top two", rank[0] == 0 || rank[1] == 0);
		assertTrue("qualified", getBool("RaceCanvas", "qualified"));
	}
}
