package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator's Headless mode and reaches it the device's way: keys go
 * through the display, state is read by reflection on the classes the MIDlet class loader made.
 */
final class MidletDriver {

	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, BACK = -7, FIVE = 53, STAR = 42, HASH = 35;

	/** The MIDlet class loader of the MIDlet last started. */
	private static ClassLoader loader;

	private MidletDriver() {
	}

	/** Starts the MIDlet, its record stores in memory unless other --rms arguments are given, and waits for the canvas. */
	static void start(String... rmsArgs) {
		if (rmsArgs.length == 0) {
			rmsArgs = new String[] {"--rms", "memory"};
		}
		String[] args = new String[rmsArgs.length + 3];
		System.arraycopy(rmsArgs, 0, args, 0, rmsArgs.length);
		args[rmsArgs.length] = "--appclasspath";
		args[rmsArgs.length + 1] = "target/classes";
		args[rmsArgs.length + 2] = "torlalix.MIDlet1";
		ClassLoader before = loader;
		Headless.main(args);
		long end = System.currentTimeMillis() + 20000;
		while (canvasOrNull() == null || canvasOrNull().getClass().getClassLoader() == before) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the canvas never came up");
			}
			sleep(20);
		}
		loader = canvasOrNull().getClass().getClassLoader();
	}

	/** Starts the MIDlet and goes past the intro and the splash screen to the main menu. */
	static void startToMainMenu(String... rmsArgs) {
		start(rmsArgs);
		press(SELECT);
		awaitState(1, 10);
		await("80 splash frames", 120, () -> getInt("RaceCanvas", "introPhase") > 81);
		press(SELECT);
		awaitState(2, 5);
	}

	/** Opens a main menu entry and waits until its screen is up and takes keys. */
	static void openMenuEntry(int entry, int screen) {
		while (getInt("RaceCanvas", "mainMenuCursor") != entry) {
			press(RIGHT);
		}
		press(SELECT);
		awaitState(screen, 40);
		awaitTransitionEnd();
	}

	/** Waits until a circle or squares transition has uncovered the screen again. */
	static void awaitTransitionEnd() {
		await("the transition ends", 40, () -> !getBool("RaceCanvas", "transitioning") && getBool("RaceCanvas", "inputEnabled"));
	}

	/** From the main menu with the cursor on start: the first country, then the given event. */
	static void toDistanceSelect(int event) {
		press(SELECT);
		press(SELECT);
		for (int i = 0; i < event; i++) {
			press(DOWN);
		}
		press(SELECT);
		awaitState(16, 5);
	}

	/** From the heat panel: dismisses it, skips the wait, holds 5 and releases it in 1..19. */
	static void startRace() {
		releaseFiveAt(15);
		await("the start", 5, () -> getInt("RaceCanvas", "raceState") == -1);
	}

	/** From the heat panel: dismisses it, skips the wait, holds 5 and releases it at that stamina. */
	static void releaseFiveAt(int stamina) {
		await("the heat panel slides in", 40, () -> getInt("RaceCanvas", "menuLeftX") == 39);
		press(SELECT);
		press(HASH);
		await("the countdown", 40, () -> getInt("RaceCanvas", "stamina") < 80);
		hold(FIVE);
		await("stamina " + stamina, 100, () -> getInt("RaceCanvas", "stamina") <= stamina);
		release(FIVE);
	}

	/** The player's runner. */
	static Object player() {
		return ((Object[]) get("RaceCanvas", "laneSprites"))[getInt("RaceCanvas", "countryIndex")];
	}

	/** An instance field of a runner, declared in GameObject or in the runner's own class. */
	static int actorField(Object actor, String name) {
		for (Class<?> c = actor.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				Object value = f.get(actor);
				return value instanceof Boolean ? ((Boolean) value ? 1 : 0) : ((Number) value).intValue();
			} catch (NoSuchFieldException e) {
				// declared further up
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError(name);
	}

	/** Runs the race to its results: see runUntil. */
	static void runToResults(int[] jumpAt) {
		runUntil(() -> getBool("RaceCanvas", "resultsReady") && getBool("RaceCanvas", "playerReady"), jumpAt);
	}

	/**
	 * Runs until the check holds, with 5 released in each perfect window; in the hurdles, with
	 * jumpAt set, up is pressed jumpAt[k] px before hurdle k (at 110 m: 210 + 150 k), or never
	 * where it is negative. The sleep lets the frame's step land before the position is read.
	 */
	static void runUntil(Check done, int[] jumpAt) {
		boolean held = false;
		int jumped = -1;
		for (int n = 0; !done.holds(); n++) {
			if (n > 1500) {
				throw new AssertionError("not done after 1500 frames");
			}
			sleep(10);
			int x = actorField(player(), "posX");
			int k = (x + 30) / 150 - 1;
			if (jumpAt != null && k >= 0 && k < 10 && k > jumped && jumpAt[k] >= 0 && x >= 210 + 150 * k - jumpAt[k]) {
				jumped = k;
				release(FIVE);
				held = false;
				display().keyPressed(UP);
				frames(1);
				display().keyReleased(UP);
			} else if (!held) {
				hold(FIVE);
				held = true;
			} else if (getInt("Actor", "power") >= 78 - getInt("Actor", "powerBonus")) {
				release(FIVE);
				held = false;
			}
			frames(1);
		}
		release(FIVE);
		frames(1);
	}

	/** Waits until the game loop has ended the MIDlet (MIDlet1.quit clears its instance). */
	static void awaitEnd() {
		long end = System.currentTimeMillis() + 5000;
		while (get("torlalix.MIDlet1", "instance") != null) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the MIDlet did not end");
			}
			sleep(20);
		}
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	private static Displayable canvasOrNull() {
		try {
			return display().getCurrent();
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** A class of the game (package unnamed unless named in full) as the MIDlet class loader loaded it. */
	static Class<?> gameClass(String name) {
		try {
			return Class.forName(name.indexOf('.') < 0 ? "unnamed." + name : name, true, loader);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static Field field(String cls, String name) {
		try {
			Field f = gameClass(cls).getDeclaredField(name);
			f.setAccessible(true);
			return f;
		} catch (NoSuchFieldException e) {
			throw new AssertionError(e);
		}
	}

	/** A field of the canvas or of a game class: static fields are read from the class itself. */
	static Object get(String cls, String name) {
		try {
			return field(cls, name).get(canvasOrNull());
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	static int getInt(String cls, String name) {
		return ((Number) get(cls, name)).intValue();
	}

	static boolean getBool(String cls, String name) {
		return (Boolean) get(cls, name);
	}

	static void set(String cls, String name, Object value) {
		try {
			field(cls, name).set(canvasOrNull(), value);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	/** Paints the current screen into an image, as the device would, and reads one pixel. */
	static int pixel(int x, int y) {
		Image screen = Image.createImage(240, 320);
		display().paint(screen.getGraphics());
		return rgb(screen, x, y);
	}

	static int rgb(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}

	/** Player.getState() of MusicPlayer's player. */
	static int playerState() {
		return ((Player) get("MusicPlayer", "player")).getState();
	}

	static int state() {
		return getInt("RaceCanvas", "screenState");
	}

	/** Waits until the game loop has run n more frames. */
	static void frames(int n) {
		for (int i = 0; i < n; i++) {
			int seen = getInt("RaceCanvas", "frameCounter");
			long end = System.currentTimeMillis() + 5000;
			while (getInt("RaceCanvas", "frameCounter") == seen) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("the game loop stopped");
				}
				sleep(2);
			}
		}
	}

	/** Presses and releases a key, a frame for each. */
	static void press(int key) {
		display().keyPressed(key);
		frames(1);
		display().keyReleased(key);
		frames(1);
	}

	static void hold(int key) {
		display().keyPressed(key);
	}

	static void release(int key) {
		display().keyReleased(key);
	}

	interface Check {
		boolean holds();
	}

	/** Waits up to the given number of frames for the check to hold. */
	static void await(String what, int maxFrames, Check check) {
		for (int i = 0; !check.holds(); i++) {
			if (i >= maxFrames) {
				throw new AssertionError("not reached after " + maxFrames + " frames: " + what);
			}
			frames(1);
		}
	}

	/** Waits for the given screen. */
	static void awaitState(int state, int maxFrames) {
		await("screen " + state + ", still on " + state(), maxFrames, () -> state() == state);
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}
}
