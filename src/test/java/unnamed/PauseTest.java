/*
 * Replaces the canvas with another Displayable to check that hiding pauses the game loop and stops
 * MusicPlayer's player. Restoring the canvas shows the pause message, and one key press resumes
 * without acting as a menu key.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.MidletDriver.*;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.Test;

/** Hiding the canvas pauses the game and stops the music; any key resumes it. */
public class PauseTest {

	@Test
	public void anotherScreenPausesTheGameAndAKeyResumesIt() {
		startToMainMenu();
		assertEquals(Player.STARTED, playerState());
		// Kept so the same canvas can be shown again later.
		Displayable canvas = display().getCurrent();
		display().setCurrent(new Form("other"));
		// hideNotify sets paused first and stops the player after it: wait for both.
		for (int i = 0; i < 100 && !(getBool("RaceCanvas", "paused") && playerState() != Player.STARTED); i++) {
			sleep(20);
		}
		assertTrue("paused", getBool("RaceCanvas", "paused"));
		assertNotEquals("the music stops", Player.STARTED, playerState());
		// frameCounter unchanged over 300 ms shows that the game loop runs no frame while paused.
		int frame = getInt("RaceCanvas", "frameCounter");
		sleep(300);
		assertEquals("no frame runs", frame, getInt("RaceCanvas", "frameCounter"));
		display().setCurrent(canvas);
		// setCurrent takes effect asynchronously, so this polls until the canvas is current again.
		for (int i = 0; i < 100 && display().getCurrent() != canvas; i++) {
			sleep(20);
		}
		assertEquals("the pause message on black", 0, pixel(0, 0));
		press(SELECT);
		assertFalse("resumed", getBool("RaceCanvas", "paused"));
		// Still the main menu: the select only resumed the game and did not open start.
		assertEquals("the key only resumed", 2, state());
		// frames throws if the counter stalls for 5 s, so this proves the loop runs again.
		frames(3);
	}
}
