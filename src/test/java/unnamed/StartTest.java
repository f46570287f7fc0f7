/*
 * Follows the start from intro (state 0) to splash (state 1) with music playing, checking SELECT
 * is ignored until introPhase passes 81 and then opens the main menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.MidletDriver.*;

import javax.microedition.media.Player;

import org.junit.Test;

public class StartTest {

	@Test
	public void introStartsTheMusicAndTheSplashWaitsEightyFramesForAKey() throws Exception {
		start();
		assertEquals("opens on the intro", 0, state());
		awaitState(1, 80);
		assertEquals(Player.STARTED, playerState());
		press(SELECT);
		assertEquals("a key in the first 80 frames is ignored", 1, state());
		await("80 splash frames", 120, () -> getInt("RaceCanvas", "introPhase") > 81);
		press(SELECT);
		assertEquals("main menu", 2, state());
	}
}
