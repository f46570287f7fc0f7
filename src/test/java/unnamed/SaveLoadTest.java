/*
 * Saves progress on exit and checks the next start restores it. It runs the game with the
 * file-backed record store in a fresh temporary home, and checks that all nine unlock tables start
 * at their defaults. It then selects the third country's second event, writes two unlocks straight
 * into the live tables and exits through a menu entry. It decodes record 1 of "record_ty" as ints,
 * then starts a second MIDlet on the same home and checks what it restored.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static unnamed.MidletDriver.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.nio.file.Files;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * Saving on exit and restoring on the next start, on the emulator's file store under a home of
 * the test's own, so that it outlives the first MIDlet.
 */
public class SaveLoadTest {

	private static int[][] table(int country) {
		return (int[][]) get("RaceCanvas", "countryUnlocks" + country);
	}

	@Test
	public void exitSavesCountryEventAndUnlocksAndTheNextStartRestoresThem() throws Exception {
		// The home is set before the first start, and both starts in this method read the same
		// directory, so the second MIDlet finds the record the first wrote.
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		startToMainMenu("--rms", "file");
		for (int country = 0; country < 9; country++) {
			assertArrayEquals("no store: the defaults", new int[][] {{1, 0, 0}, {1, 0, 0}, {1, 0, 0}}, table(country));
		}
		press(SELECT);
		press(DOWN);
		press(DOWN);
		press(SELECT);
		press(DOWN);
		assertEquals("hurdles for the third country", 1, getInt("RaceCanvas", "eventIndex"));
		// table returns the game's own array, so this assignment changes the state that exit will
		// save.
		table(2)[1][1] = 1;
		table(8)[1][2] = 1;
		press(BACK);
		press(BACK);
		openMenuEntry(5, 18);
		press(SELECT);
		DataInputStream record = new DataInputStream(new ByteArrayInputStream(RecordStore.openRecordStore("record_ty", false).getRecord(1)));
		assertEquals("country", 2, record.readInt());
		assertEquals("event", 1, record.readInt());
		// The record holds row 1 of each of the nine tables, 9 × 3 = 27 ints, in country order:
		// table 2's {1,1,0} sits at indexes 6–8 and table 8's {1,0,1} at indexes 24–26.
		int[] rows = new int[27];
		for (int i = 0; i < 27; i++) {
			rows[i] = record.readInt();
		}
		assertArrayEquals("the hurdles row of the nine tables", new int[] {1, 0, 0, 1, 0, 0, 1, 1, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 1}, rows);
		// Two header ints plus 27 row ints leave nothing unread.
		assertEquals("29 ints", 0, record.available());
		display().keyPressed(BACK);
		// The first MIDlet must end before the second start, which reads the saved store.
		awaitEnd();

		start("--rms", "file");
		assertEquals(2, getInt("RaceCanvas", "countryIndex"));
		assertEquals(1, getInt("RaceCanvas", "eventIndex"));
		assertArrayEquals(new int[] {1, 1, 0}, table(2)[1]);
		assertArrayEquals(new int[] {1, 0, 1}, table(8)[1]);
		// Row 0 is not in the record, so it comes back at its default.
		assertArrayEquals(new int[] {1, 0, 0}, table(2)[0]);
	}
}
