/*
 * Shares one started game across all tests through @BeforeClass, so each test opens its screen
 * from the main menu and presses BACK to return there. The volume test checks the player stops at
 * zero and restarts when raised. The help tests check wrapping and clamped paging.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.MidletDriver.*;

import javax.microedition.lcdui.Font;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

/** Volume and help, opened from the main menu through the transition (credits: MenuTest). */
public class SettingsTest {

	@BeforeClass
	public static void startGame() {
		startToMainMenu();
	}

	@Test
	public void volumeAtZeroStopsThePlayerAndRaisingStartsItAgain() {
		openMenuEntry(2, 8);
		assertEquals(Player.STARTED, playerState());
		press(LEFT);
		assertNotEquals("stopped at 0", Player.STARTED, playerState());
		press(RIGHT);
		assertEquals("raised from 0", Player.STARTED, playerState());
		press(BACK);
		assertEquals(2, state());
	}

	@Test
	public void helpWrapsToThePanelInPagesOfEightClampedAtBothEnds() {
		openMenuEntry(3, 6);
		String[] lines = (String[]) get("RaceCanvas", "wrappedText");
		// Face 0, style 0 and size 8 are the MIDP system face, plain style and small size; each
		// wrapped line must fit 170 pixels in that font.
		Font font = Font.getFont(0, 0, 8);
		for (String line : lines) {
			assertTrue(line, font.stringWidth(line) <= 170);
		}
		int maxPage = getInt("RaceCanvas", "maxPage");
		// Eight lines per page, rounded up: 17 lines give (17 + 7) / 8 - 1 = 2.
		assertEquals((lines.length + 7) / 8 - 1, maxPage);
		press(UP);
		assertEquals("clamped at the first page", 0, getInt("RaceCanvas", "pageIndex"));
		// This loop makes one press more than the last page needs, to show the index stops at
		// maxPage.
		for (int i = 0; i <= maxPage + 1; i++) {
			press(DOWN);
		}
		assertEquals("clamped at the last page", maxPage, getInt("RaceCanvas", "pageIndex"));
		press(BACK);
		assertEquals(2, state());
	}

	@Test
	public void helpLinesThatFillTheLastPageExactlyMakeNoEmptyPage() {
		set("RaceCanvas", "helpText", "1@2@3@4@5@6@7@8@9@10@11@12@13@14@15@16");
		set("RaceCanvas", "pageIndex", 0);
		// 16 lines give (16 + 7) / 8 - 1 = 1, so the second DOWN must leave the index at page 1.
		openMenuEntry(3, 6);
		assertEquals(16, ((String[]) get("RaceCanvas", "wrappedText")).length);
		assertEquals(1, getInt("RaceCanvas", "maxPage"));
		press(DOWN);
		press(DOWN);
		assertEquals(1, getInt("RaceCanvas", "pageIndex"));
		press(BACK);
	}
}
