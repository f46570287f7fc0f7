/*
 * Starts the MIDlet without leaving the intro and calls the game's own methods by reflection,
 * either on the current canvas or on a fresh Actor. Before each call it sets the fields the method
 * reads, so ranking, the power release, the start and the hurdle jump are each checked apart from
 * the game loop.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.MidletDriver.*;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

/** The race rules the jobs rest on, run on the game's own classes inside the started MIDlet. */
public class RulesTest {

	@BeforeClass
	public static void startGame() {
		start();
	}

	/**
	 * Matches only the name and argument count, not parameter types; invoke unboxes args, and
	 * target is ignored for a static method.
	 */
	private static Object call(Object target, String cls, String name, Object... args) throws Exception {
		for (Method m : gameClass(cls).getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				return m.invoke(target, args);
			}
		}
		throw new AssertionError(name);
	}

	private static Object canvas() {
		return display().getCurrent();
	}

	/**
	 * Rival counts go into ActorSprite.laneCounts[1..3] and the player's into Actor.savedTicks.
	 * rankOrder is cloned so a later call cannot alter a result already taken.
	 */
	private static int[] ranking(int rivalOne, int rivalTwo, int rivalThree, int player) throws Exception {
		int[] lanes = (int[]) get("ActorSprite", "laneCounts");
		lanes[1] = rivalOne;
		lanes[2] = rivalTwo;
		lanes[3] = rivalThree;
		set("Actor", "savedTicks", player);
		call(canvas(), "RaceCanvas", "computeRanking");
		return ((int[]) get("RaceCanvas", "rankOrder")).clone();
	}

	@Test
	public void rankingSortsByCountAndTheFirstTestedOfATieTakesTheLaterPlace() throws Exception {
		set("RaceCanvas", "countryIndex", 0);
		set("RaceCanvas", "rivalOneIndex", 1);
		set("RaceCanvas", "rivalTwoIndex", 2);
		set("RaceCanvas", "rivalThreeIndex", 3);
		// A count of 0 marks a runner still out, and then every rank stays -1.
		assertArrayEquals("no order while a runner is still out", new int[] {-1, -1, -1, -1}, ranking(300, 200, 0, 100));
		// Runners in the order computeRanking tests them: rival one, two, three, then the player.
		int[] runner = {1, 2, 3, 0};
		// n's four 2-bit fields give every count combination in 100..400, ties included; n 6 gives
		// {300, 200, 100, 100}.
		for (int n = 0; n < 256; n++) {
			int[] count = {100 + (n & 3) * 100, 100 + (n >> 2 & 3) * 100, 100 + (n >> 4 & 3) * 100, 100 + (n >> 6 & 3) * 100};
			int[] expected = new int[4];
			int[] times = new int[4];
			for (int i = 0; i < 4; i++) {
				int place = 0;
				for (int j = 0; j < 4; j++) {
					// place counts runners with a lower count, plus tied ones tested later. For
					// {300, 200, 100, 100} this gives expected {0, 3, 2, 1} and times {100, 100,
					// 200, 300}: the player beats rival three on the tie.
					if (count[j] < count[i] || count[j] == count[i] && j > i) {
						place++;
					}
				}
				expected[place] = runner[i];
				times[place] = count[i];
			}
			String what = count[0] + " " + count[1] + " " + count[2] + " " + count[3];
			assertArrayEquals(what, expected, ranking(count[0], count[1], count[2], count[3]));
			assertArrayEquals(what, times, (int[]) get("RaceCanvas", "rankTimes"));
		}
	}

	private static Object newActor() throws Exception {
		// A fresh Actor made with byte 0, on which handleEvent is called directly.
		return gameClass("Actor").getConstructor(byte.class).newInstance((byte) 0);
	}

	/**
	 * Sets the power and window shift, then calls handleEvent(0, 0), the release of 5, as the
	 * assertions below show.
	 */
	private static void release(Object actor, int power, int bonus) throws Exception {
		set("Actor", "power", power);
		set("Actor", "powerBonus", bonus);
		call(actor, "Actor", "handleEvent", 0, 0);
	}

	@Test
	public void aReleaseIsPerfectInTheWindowGoodAroundItAndMissedBelowThirty() throws Exception {
		set("RaceCanvas", "eventIndex", 0);
		Object actor = newActor();
		set("Actor", "food", 10);
		set("RaceCanvas", "feedbackType", -1);
		// Power 80 with no shift is perfect: score 10, the window moves down 10, and food goes
		// from 10 to 15. The same 80 with the shift of 10 is only good: food reaches 18 and the
		// shift drops to 5.
		release(actor, 80, 0);
		assertEquals("perfect", 1, getInt("RaceCanvas", "feedbackType"));
		assertEquals(10, getInt("Actor", "score"));
		assertEquals("the window moves down", 10, getInt("Actor", "powerBonus"));
		assertEquals(15, getInt("Actor", "food"));
		release(actor, 80, 10);
		assertEquals("past the moved window is good", 0, getInt("RaceCanvas", "feedbackType"));
		assertEquals(18, getInt("Actor", "food"));
		assertEquals(5, getInt("Actor", "powerBonus"));
		set("RaceCanvas", "feedbackType", -1);
		// Power 20 is below thirty: feedbackType stays -1, score is unchanged and power is reset
		// to 0.
		release(actor, 20, 0);
		assertEquals("a miss", -1, getInt("RaceCanvas", "feedbackType"));
		assertEquals(10, getInt("Actor", "score"));
		assertEquals(0, getInt("Actor", "power"));
	}

	/**
	 * Resets raceState to 1 and the foul fields, then calls updateRaceStatus with heldKey (0 is no
	 * key; the test uses 10 for a held key).
	 */
	private static void raceStatus(boolean running, int stamina, int heldKey) throws Exception {
		set("RaceCanvas", "raceState", 1);
		set("RaceCanvas", "foulTriggered", false);
		set("RaceCanvas", "bannerOffset", 0);
		set("RaceCanvas", "isRunning", running);
		set("RaceCanvas", "stamina", stamina);
		call(canvas(), "RaceCanvas", "updateRaceStatus", heldKey);
	}

	@Test
	public void aReleaseStartsTheRaceOnlyWithStaminaOneToNineteen() throws Exception {
		// Running and released at 20, or never running with stamina 0, is a foul that keeps
		// raceState 1; a release at 19 starts.
		raceStatus(true, 20, 0);
		assertTrue("released too early", getBool("RaceCanvas", "foulTriggered"));
		assertEquals(1, getInt("RaceCanvas", "raceState"));
		raceStatus(false, 0, 0);
		assertTrue("never started", getBool("RaceCanvas", "foulTriggered"));
		raceStatus(true, 19, 0);
		assertFalse(getBool("RaceCanvas", "foulTriggered"));
		assertEquals("started", -1, getInt("RaceCanvas", "raceState"));
		// Holding only counts once stamina falls below 80, matching the countdown MidletDriver
		// waits for.
		raceStatus(false, 85, 10);
		assertFalse("holding before stamina 80 does not run", getBool("RaceCanvas", "isRunning"));
		raceStatus(false, 79, 10);
		assertTrue(getBool("RaceCanvas", "isRunning"));
	}

	/**
	 * Places the actor at posX and calls handleEvent(1, 1), the jump; it returns direction, which
	 * is 14 with no hurdle near, 12 for a clean jump and 13 for a knocked one.
	 */
	private static int jump(Object actor, int posX) throws Exception {
		java.lang.reflect.Field x = gameClass("GameObject").getDeclaredField("posX");
		x.setAccessible(true);
		x.setInt(actor, posX);
		call(actor, "Actor", "handleEvent", 1, 1);
		java.lang.reflect.Field direction = gameClass("GameObject").getDeclaredField("direction");
		direction.setAccessible(true);
		return direction.getByte(actor);
	}

	@Test
	public void anEarlyJumpClearsTheHurdleAndALateOneKnocksIt() throws Exception {
		set("RaceCanvas", "eventIndex", 1);
		set("RaceCanvas", "subCursor", 1);
		int[] knocked = (int[]) get("MapRenderer", "knockedHurdles3");
		// Cleared so the checks see only the jumps made here.
		knocked[0] = 0;
		knocked[1] = 0;
		Object hurdler = newActor();
		assertEquals("no hurdle near", 14, jump(hurdler, 100));
		// With 200 m the first hurdle stands at 210 + 30: early 215..230, late 231..240.
		assertEquals("early: a clean jump", 12, jump(hurdler, 215));
		assertEquals(0, knocked[0]);
		assertEquals("late: knocked", 13, jump(hurdler, 231));
		assertEquals(1, knocked[0]);
		// The second stands at 360 + 60.
		assertEquals(12, jump(hurdler, 410));
		assertEquals(0, knocked[1]);
		// posX 420 is the hurdle itself and still counts as late.
		assertEquals("late at the hurdle itself", 13, jump(hurdler, 420));
		assertEquals(1, knocked[1]);
	}
}
