package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.MidletDriver.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** More and exit from the main menu: the game channel page, saving, and the end of the MIDlet. */
public class ExitTest {

	private static final ByteArrayOutputStream log = new ByteArrayOutputStream();

	@BeforeClass
	public static void captureTheEmulatorsLog() {
		final PrintStream out = System.out;
		System.setOut(new PrintStream(new java.io.OutputStream() {
			public void write(int b) {
				out.write(b);
				synchronized (log) {
					log.write(b);
				}
			}
		}, true));
	}

	@Before
	public void clearTheLog() {
		synchronized (log) {
			log.reset();
		}
	}

	/** The emulator logs a platform request from a thread of its own: this waits up to a second for it. */
	private static boolean pageRequested() {
		for (int i = 0; i < 50; i++) {
			synchronized (log) {
				if (log.toString().contains("http://wap.publisher.example/go")) {
					return true;
				}
			}
			sleep(20);
		}
		return false;
	}

	@Test
	public void moreAsksFirstThenOpensTheGameChannelAndQuits() {
		startToMainMenu();
		openMenuEntry(1, 20);
		press(BACK);
		assertEquals("back returns", 2, state());
		openMenuEntry(1, 20);
		assertTrue(!pageRequested());
		display().keyPressed(SELECT);
		awaitEnd();
		assertTrue("the platform opens the page", pageRequested());
	}

	@Test
	public void exitSavesThenShowsTheMoreGamesPageWhereSelectOpensTheGameChannel() {
		startToMainMenu();
		openMenuEntry(5, 18);
		press(BACK);
		assertEquals("no returns", 2, state());
		openMenuEntry(5, 18);
		press(SELECT);
		assertTrue("the more-games page", getBool("RaceCanvas", "showMoreMenu"));
		assertTrue(!pageRequested());
		display().keyPressed(SELECT);
		awaitEnd();
		assertTrue("the platform opens the page", pageRequested());
	}
}
