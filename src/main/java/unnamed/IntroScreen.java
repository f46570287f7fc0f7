package unnamed;

import torlalix.MIDlet1;

import javax.microedition.lcdui.Graphics;

/**
 * The first screen: a ring that grows from the centre of the 240x320 screen for INTRO_FRAMES
 * frames, about two seconds at 50 ms per frame, or until a key is pressed. It then starts the
 * music and opens the splash screen.
 */
public final class IntroScreen {

	private static final int INTRO_FRAMES = 40;
	private static int introFrame;

	public IntroScreen() {
		introFrame = 0;
	}

	static void update() {
		++introFrame;
		if (introFrame >= INTRO_FRAMES) {
			finish();
		}
	}

	static void handleKey(final int press) {
		if (press != 0) {
			finish();
		}
	}

	/**
	 * MIDlet1.gameScreen is set only once the canvas constructor has returned; until then the
	 * intro simply goes on.
	 */
	private static void finish() {
		if (MIDlet1.gameScreen == null) {
			return;
		}
		MusicPlayer.playMusic(true);
		MIDlet1.gameScreen.changeState(RaceCanvas.GAME_SPLASH_SCREEN, false);
	}

	static void drawScreen(final Graphics g) {
		g.setClip(0, 0, 240, 320);
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		final int size = introFrame * 400 / INTRO_FRAMES;
		g.setColor(0xff9618);
		g.fillArc(120 - (size >> 1), 160 - (size >> 1), size, size, 0, 360);
		g.setColor(0);
		g.fillArc(120 - (size >> 2), 160 - (size >> 2), size >> 1, size >> 1, 0, 360);
	}
}
