package unnamed;

import static unnamed.MidletDriver.*;

import org.junit.Test;

public class ScratchTest {
	static void log(String s) { System.err.println("SCRATCH " + s); }
	static String st() {
		return "state=" + state() + " raceState=" + getInt("RaceCanvas", "raceState") + " stamina=" + getInt("RaceCanvas", "stamina")
			+ " power=" + getInt("Actor", "power") + " food=" + getInt("Actor", "food") + " bonus=" + getInt("Actor", "powerBonus")
			+ " camX=" + getInt("MapRenderer", "cameraX") + " ready=" + getBool("RaceCanvas", "resultsReady") + "/" + getBool("RaceCanvas", "playerReady")
			+ " savedTicks=" + getInt("Actor", "savedTicks") + " rank=" + java.util.Arrays.toString((int[]) get("RaceCanvas", "rankOrder"))
			+ " lanes=" + java.util.Arrays.toString((int[]) get("ActorSprite", "laneCounts")) + " prev=" + getBool("RaceCanvas", "isPreviousWinner")
			+ " slide=" + getInt("RaceCanvas", "slideProgress") + " rl=" + getInt("RaceCanvas", "resultLeftX");
	}
	static int posX(Object actor) {
		try { java.lang.reflect.Field f = actor.getClass().getSuperclass().getDeclaredField("posX"); f.setAccessible(true); return f.getInt(actor); } catch (Exception e) { throw new RuntimeException(e); }
	}
	static void dump(String file) {
		javax.microedition.lcdui.Image screen = javax.microedition.lcdui.Image.createImage(240, 320);
		display().paint(screen.getGraphics());
		int[] rgb = new int[240 * 320];
		screen.getRGB(rgb, 0, 240, 0, 0, 240, 320);
		java.awt.image.BufferedImage b = new java.awt.image.BufferedImage(240, 320, java.awt.image.BufferedImage.TYPE_INT_RGB);
		b.setRGB(0, 0, 240, 320, rgb, 0, 240);
		try { javax.imageio.ImageIO.write(b, "png", new java.io.File(file)); } catch (Exception e) { throw new RuntimeException(e); }
	}
	static void foul() {
		await("panel", 40, () -> getInt("RaceCanvas", "menuLeftX") == 39);
		press(SELECT);
		press(HASH);
		await("countdown", 40, () -> getInt("RaceCanvas", "stamina") < 80);
		hold(FIVE);
		await("stamina", 100, () -> getInt("RaceCanvas", "stamina") <= 50);
		release(FIVE);
		frames(2);
		log("foul " + st() + " banner=" + getBool("RaceCanvas", "showBanner"));
		await("leaves", 100, () -> state() != 3);
		log("then " + st());
	}
	@Test
	public void fouls() {
		startToMainMenu();
		press(SELECT); press(SELECT); press(SELECT); press(SELECT);
		awaitState(3, 300);
		foul();
		awaitState(3, 300);
		foul();
		frames(40);
		log("after second " + st());
	}
	@Test
	public void race() {
		org.junit.Assume.assumeTrue(Integer.getInteger("ev") != null);
		startToMainMenu();
		press(SELECT); // country
		press(SELECT); // event
		int ev = Integer.getInteger("ev", 0);
		for (int i = 0; i < ev; i++) press(DOWN);
		press(SELECT); // distance
		press(SELECT); // load
		awaitState(3, 300);
		log(st());
		await("panel", 40, () -> getInt("RaceCanvas", "menuLeftX") == 39);
		press(SELECT);
		log("after select " + st());
		press(HASH);
		await("countdown", 40, () -> getInt("RaceCanvas", "stamina") < 80);
		hold(FIVE);
		await("stamina", 100, () -> getInt("RaceCanvas", "stamina") <= 15);
		release(FIVE);
		await("running", 10, () -> getInt("RaceCanvas", "raceState") == -1);
		log("running " + st());
		int n = 0;
		boolean held = false;
		while (!(getBool("RaceCanvas", "resultsReady") && getBool("RaceCanvas", "playerReady")) && n < 1500) {
			int p = getInt("Actor", "power"), b = getInt("Actor", "powerBonus");
			if (ev == 1) {
				Object actor = ((Object[]) get("RaceCanvas", "laneSprites"))[getInt("RaceCanvas", "countryIndex")];
				int x = posX(actor);
				for (int k = 0; k < 10; k++) {
					int mark = 210 + 150 * k;
					if (x >= mark - 25 && x <= mark - 12) { if (held) { release(FIVE); held = false; } display().keyPressed(UP); frames(1); display().keyReleased(UP); log("jump at " + x + " mark " + mark); break; }
				}
			}
			if (n == 150 || n == 300) dump("/tmp/race" + ev + "_" + n + ".png");
			if (!held) { hold(FIVE); held = true; }
			else if (p >= 78 - b) { release(FIVE); held = false; }
			frames(1);
			n++;
			if (n % 50 == 0) log(n + " " + st());
		}
		log("end " + n + " " + st());
		frames(60);
		log("after " + st());
		dump("/tmp/race" + ev + "_end.png");
		press(SELECT);
		log("after select " + st() + " raceStarted=" + getInt("RaceCanvas", "raceStarted"));
		frames(5);
		press(SELECT);
		log("after select2 " + st() + " levelIndex=" + getInt("RaceCanvas", "levelIndex"));
		frames(5);
		log("after " + st());
	}
}
