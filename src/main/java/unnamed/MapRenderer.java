/*
 * Draws the scrolling background for three race events, using static image sets and the shared
 * camera. eventType 0 draws parallaxImages with distance markers, 1 draws trackImages with four
 * hurdle rows, and any other type draws poolImages. loadLevel(type) has to fill a type's images
 * before paintLevel draws that type, and unloadLevel nulls them again. Each paint recomputes
 * maxScroll from the length table selected by RaceCanvas.subCursor. World x positions are turned
 * into screen x by subtracting cameraX.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapRenderer
{
	private static Image[] trackImages;
	private static Image[] parallaxImages;
	static Image[] poolImages;
	private static Image lengthImage;
	private static Image bannerImage;
	private static Image  endImage;
	private static Image  timeImage;
	
	/**
	 * These length tables are indexed by RaceCanvas.subCursor, so subCursor has to stay within
	 * 0..2.
	 */
	public static int[] hurdleLengths = { 2000, 2300, 2700 };
	public static int[] sprintLengths = { 1860, 2860, 5360 };
	public static int[] swimLengths = { 960, 1560, 2760 };
	
	/**
	 * This is recomputed on each paint. Hurdles with subCursor 0 give 2000 - 120 - 240 = 1640,
	 * sprint with subCursor 0 gives 1500, and swim uses the raw table value. The endImage is drawn
	 * at world x 71 + maxScroll.
	 */
	public static int maxScroll;
	
	/**
	 * Subtracted from every world x; drawGround uses it modulo the image width to scroll repeating
	 * strips.
	 */
	public static int cameraX;
	
	public static int cameraY;
	
	/**
	 * Example: worldX 500 with cameraX 300 gives screen x 200.
	 */
	static final int toScreenX(final int worldX) {
		return worldX - cameraX;
	}
	
	static final int toScreenY(final int worldY) {
		return worldY - cameraY;
	}
	
	/**
	 * There is one row per array, each holding ten hurdles. A 0 draws the standing hurdle
	 * trackImages[5], a 1 the knocked one trackImages[7], and any other value draws nothing.
	 */
	public static int[] knockedHurdles0;
	public static int[] knockedHurdles1;
	public static int[] knockedHurdles2;
	public static int[] knockedHurdles3;
	/**
	 * Goes up by one on each paintLevel. The hurdle event wraps it at trackImages[6] width + 40
	 * and uses it to slide the top strip left.
	 */
	private static int animTick;
	
	static {
		MapRenderer.trackImages = new Image[8];
		MapRenderer.parallaxImages = new Image[4];
		MapRenderer.poolImages = new Image[7];
		MapRenderer.knockedHurdles0 = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		MapRenderer.knockedHurdles1 = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		MapRenderer.knockedHurdles2 = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		MapRenderer.knockedHurdles3 = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	}
	
	/**
	 * Only the images that the matching paintLevel branch reads get loaded. Type 2 loads no
	 * endImage, and type 3 loads nothing. Shared fields such as lengthImage are replaced by each
	 * load.
	 */
	public static void loadLevel(final int eventType) {
		switch (eventType) {
		case 0: {
			for (int i = 0; i < MapRenderer.parallaxImages.length; ++i) {
				MapRenderer.parallaxImages[i] = RaceCanvas.loadImage("map/p" + i);
			}
			MapRenderer.endImage = RaceCanvas.loadImage("map/end");
			MapRenderer.lengthImage = RaceCanvas.loadImage("map/length");
			MapRenderer.timeImage = RaceCanvas.loadImage("map/time");
			break;
		}
		case 1: {
			for (int i = 0; i < MapRenderer.trackImages.length; ++i) {
				MapRenderer.trackImages[i] = RaceCanvas.loadImage("map/k" + i);
			}
			MapRenderer.lengthImage = RaceCanvas.loadImage("map/length");
			MapRenderer.bannerImage = RaceCanvas.loadImage("map/pai");
			MapRenderer.endImage = RaceCanvas.loadImage("map/end");
			MapRenderer.timeImage = RaceCanvas.loadImage("map/time");
			break;
		}
		case 2: {
			for (int i = 0; i < 7; ++i) {
				MapRenderer.poolImages[i] = RaceCanvas.loadImage("map/y" + i);
			}
			MapRenderer.bannerImage = RaceCanvas.loadImage("map/pai");
			MapRenderer.lengthImage = RaceCanvas.loadImage("map/length");
			MapRenderer.timeImage = RaceCanvas.loadImage("map/time");
			break;
		}
		case 3: {
			break;
		}
		}
	}
	
	/**
	 * After this runs for a type, paintLevel for that type fails on calls such as
	 * parallaxImages[0].getHeight(), because those images are now null. drawGround alone skips
	 * null images.
	 */
	public static void unloadLevel(final int eventType) {
		switch (eventType) {
		case 0: {
			for (int i = 0; i < MapRenderer.parallaxImages.length; ++i) {
				MapRenderer.parallaxImages[i] = null;
			}
			MapRenderer.endImage = null;
			MapRenderer.lengthImage = null;
			MapRenderer.timeImage = null;
			break;
		}
		case 1: {
			for (int i = 0; i < MapRenderer.trackImages.length; ++i) {
				MapRenderer.trackImages[i] = null;
			}
			MapRenderer.lengthImage = null;
			MapRenderer.bannerImage = null;
			MapRenderer.endImage = null;
			MapRenderer.timeImage = null;
			break;
		}
		case 2: {
			for (int i = 0; i < 7; ++i) {
				MapRenderer.poolImages[i] = null;
			}
			MapRenderer.bannerImage = null;
			MapRenderer.lengthImage = null;
			MapRenderer.timeImage = null;
			break;
		}
		case 3: {
			break;
		}
		}
	}
	
	/**
	 * Any type other than 0 or 1 takes the poolImages layout, so those images must be loaded for
	 * it. Anchor 20 is Graphics.TOP | Graphics.LEFT.
	 */
	public static void paintLevel(final Graphics g, final int eventType) {
		// Clips to the full 240x320 screen; the tiling and marker math below also assume a width
		// of 240.
		g.setClip(0, 0, 240, 320);
		++MapRenderer.animTick;
		if (eventType == 0) {
			// With subCursor 1 this gives 2860 - 360 = 2500.
			MapRenderer.maxScroll = sprintLengths[RaceCanvas.subCursor] - 120 - 240;
			drawGround(g, parallaxImages[0], 0, 0, 1);
			drawGround(g, parallaxImages[1], 0, parallaxImages[0].getHeight(), 1);
			drawGround(g, parallaxImages[2], 0,
					parallaxImages[0].getHeight() + parallaxImages[1].getHeight(), 1);
			g.drawImage(parallaxImages[3], 0 - MapRenderer.cameraX, 215, 20);
			g.drawImage(endImage, 71 + MapRenderer.maxScroll - MapRenderer.cameraX, 215, 20);
			// Markers go every 300 world pixels for subCursor 0, or every 250 otherwise. For
			// subCursor 0, 1500 / 300 gives 5 markers labelled 20 to 100 at world x 360, 660 and
			// so on. Each number sits 20 pixels right of its marker, with glyph spacing of one
			// tenth of timeImage width plus 1.
			int dj = 300;
			if (RaceCanvas.subCursor != 0) {
				dj = 250;
			}
			for (int j = 0; j < MapRenderer.maxScroll / dj; ++j) {
				g.drawImage(lengthImage, 60 + dj + dj * j - MapRenderer.cameraX, 195, 20);
				SpriteUtil.drawNumber(g, "" + (20 + j*20), 80 + dj + dj * j - MapRenderer.cameraX, 197,
						timeImage.getWidth() / 10 + 1, false, MapRenderer.timeImage);
			}
		}
		else if (eventType == 1) {
			MapRenderer.maxScroll = hurdleLengths[RaceCanvas.subCursor] - 120 - 240;
			// Resetting at the same spacing used by the three copies below makes the strip pattern
			// repeat without a jump.
			if (MapRenderer.animTick >= MapRenderer.trackImages[6].getWidth() + 40) {
				MapRenderer.animTick = 0;
			}
			// This strip is fixed to the screen and ignores cameraX. The count is 240 divided by
			// the tile width, with the remainder dropped.
			for (int i = 0; i < 240 / MapRenderer.trackImages[0].getWidth(); ++i) {
				g.drawImage(MapRenderer.trackImages[0], 0 + i * MapRenderer.trackImages[0].getWidth(), 0, 20);
			}
			// Vertically the strips stack as trackImages[0], [1], [4] and then [2], each placed at
			// the summed heights of those above it.
			drawGround(g, MapRenderer.trackImages[1], 0, MapRenderer.trackImages[0].getHeight(), 1);
			drawGround(g, MapRenderer.trackImages[2], 0,
					MapRenderer.trackImages[0].getHeight() + MapRenderer.trackImages[1].getHeight()
							+ MapRenderer.trackImages[4].getHeight(), 1);
			drawGround(g, MapRenderer.trackImages[4], 0,
					MapRenderer.trackImages[0].getHeight() + MapRenderer.trackImages[1].getHeight(), 1);
			// The banner strip sits at y 170 and scrolls with the camera like the other ground
			// strips.
			drawGround(g, MapRenderer.bannerImage, 0, 170, 1);
			g.drawImage(MapRenderer.trackImages[3], 0 - MapRenderer.cameraX, 216, 20);
			for (int i = 0; i < 3; ++i) {
				g.drawImage(MapRenderer.trackImages[6], 0 + i
						* (MapRenderer.trackImages[6].getWidth() + 40) - MapRenderer.animTick, 2, 20);
			}
			g.drawImage(MapRenderer.endImage, 71 + MapRenderer.maxScroll - MapRenderer.cameraX,
					215, 20);
			// There are four hurdle rows, drawn top to bottom using row indices 0 to 3.
			paintHurdleRow(g, MapRenderer.knockedHurdles0, 0);
			paintHurdleRow(g, MapRenderer.knockedHurdles1, 1);
			paintHurdleRow(g, MapRenderer.knockedHurdles2, 2);
			paintHurdleRow(g, MapRenderer.knockedHurdles3, 3);
		}
		else {
			// Swim does not subtract the 360 that the other two events take off.
			MapRenderer.maxScroll = MapRenderer.swimLengths[RaceCanvas.subCursor];
			drawGround(g, MapRenderer.poolImages[0], 0, 0, 1);
			drawGround(g, MapRenderer.poolImages[2], 0, MapRenderer.poolImages[0].getHeight(), 1);
			drawGround(g, MapRenderer.poolImages[4], 0,
					MapRenderer.poolImages[0].getHeight() + MapRenderer.poolImages[2].getHeight(), 1);
			for (int i = 0; i < 3; ++i) {
				// Three strips at y 200, 232 and 264, since i << 5 is 32 * i.
				drawGround(g, MapRenderer.poolImages[6], 0, (i << 5) + 200, 1);
			}
			g.drawImage(MapRenderer.poolImages[3], 0 - MapRenderer.cameraX, MapRenderer.poolImages[0].getHeight()
					+ MapRenderer.poolImages[2].getHeight(), 20);
			drawGround(g, MapRenderer.bannerImage, 0, 112, 1);
			// Marker spacing depends on subCursor. For 0, 960 / 165 gives 5 markers labelled 10 to
			// 50. For 1, 1560 / 143 gives 10 markers up to 100. For 2, 2760 / 132 gives 20 markers
			// up to 200.
			int dj = 165;
			if (RaceCanvas.subCursor == 1) {
				dj = 143;
			}
			else if (RaceCanvas.subCursor == 2) {
				dj = 132;
			}
			for (int j = 0; j < MapRenderer.maxScroll / dj; ++j) {
				g.drawImage(MapRenderer.lengthImage, 50 + dj + dj * j - MapRenderer.cameraX, 152, 20);
				SpriteUtil.drawNumber(g, "" + (10 + j*10), 70 + dj + dj * j - MapRenderer.cameraX, 154,
						MapRenderer.timeImage.getWidth() / 10 + 1, false, MapRenderer.timeImage);
			}
		}
	}
	
	/**
	 * Draws up to ten hurdles for row r of the hurdle track, reading knocked[i] for hurdle i.
	 */
	private static void paintHurdleRow(final Graphics g, final int[] knocked, final int r) {
		MapRenderer.maxScroll = MapRenderer.hurdleLengths[RaceCanvas.subCursor] - 120 - 240;
		int d;
		if (RaceCanvas.subCursor == 0) {
			d = 150;
		}
		else if (RaceCanvas.subCursor == 1) {
			d = 180;
		}
		else {
			d = 220;
		}
		final int[] offY = { 0, 21, 43, 66 };
		// For every subCursor this loop runs exactly ten times, matching the ten-element arrays.
		// For 0, (1640 - 140) / 150 = 10; for 1, 1800 / 180 = 10; for 2, 2200 / 220 = 10.
		for (int i = 0; i < (MapRenderer.maxScroll - 140) / d; ++i) {
			// Each case performs the same test on its own index. Hurdle i stands at world x 60 + d
			// * (i + 1) and y 199 plus the row offset. A knocked hurdle is drawn 11 pixels right
			// and 12 pixels lower.
			switch (i) {
			case 0: {
				if (knocked[i] == 0) {
					g.drawImage(MapRenderer.trackImages[5], 60 + d + d * i - MapRenderer.cameraX, 199 + offY[r], 20);
				}
				else if (knocked[0] == 1) {
					g.drawImage(MapRenderer.trackImages[7], 71 + d + d * i - MapRenderer.cameraX, 211 + offY[r], 20);
				}
				break;
			}
			case 1: {
				if (knocked[i] == 0) {
					g.drawImage(MapRenderer.trackImages[5], 60 + d + d * i - MapRenderer.cameraX, 199 + offY[r], 20);
				}
				else if (knocked[1] == 1) {
					g.drawImage(MapRenderer.trackImages[7], 71 + d + d * i - MapRenderer.cameraX, 211 + offY[r], 20);
				}
				break;
			}
			case 2: {
				if (knocked[i] == 0) {
					g.drawImage(MapRenderer.trackImages[5], 60 + d + d * i - MapRenderer.cameraX, 199 + offY[r], 20);
				}
				else if (knocked[2] == 1) {
					g.drawImage(MapRenderer.trackImages[7], 71 + d + d * i - MapRenderer.cameraX, 211 + offY[r], 20);
				}
				break;
			}
			case 3: {
				if (knocked[i] == 0) {
					g.drawImage(MapRenderer.trackImages[5], 60 + d + d * i - MapRenderer.cameraX, 199 + offY[r], 20);
				}
				else if (knocked[3] == 1) {
					g.drawImage(MapRenderer.trackImages[7], 71 + d + d * i - MapRenderer.cameraX, 211 + offY[r], 20);
				}
				break;
			}
			case 4: {
				if (knocked[i] == 0) {
					g.drawImage(MapRenderer.trackImages[5], 60 + d + d * i - MapRenderer.cameraX, 199 + offY[r], 20);
				}
				else if (knocked[4] == 1) {
					g.drawImage(MapRenderer.trackImages[7], 71 + d + d * i - MapRenderer.cameraX, 211 + offY[r], 20);
				}
				break;
			}
			case 5: {
				if (knocked[i] == 0) {
					g.drawImage(MapRenderer.trackImages[5], 60 + d + d * i - MapRenderer.cameraX, 199 + offY[r], 20);
				}
				else if (knocked[5] == 1) {
					g.drawImage(MapRenderer.trackImages[7], 71 + d + d * i - MapRenderer.cameraX, 211 + offY[r], 20);
				}
				break;
			}
			case 6: {
				if (knocked[i] == 0) {
					g.drawImage(MapRenderer.trackImages[5], 60 + d + d * i - MapRenderer.cameraX, 199 + offY[r], 20);
				}
				else if (knocked[6] == 1) {
					g.drawImage(MapRenderer.trackImages[7], 71 + d + d * i - MapRenderer.cameraX, 211 + offY[r], 20);
				}
				break;
			}
			case 7: {
				if (knocked[i] == 0) {
					g.drawImage(MapRenderer.trackImages[5], 60 + d + d * i - MapRenderer.cameraX, 199 + offY[r], 20);
				}
				else if (knocked[7] == 1) {
					g.drawImage(MapRenderer.trackImages[7], 71 + d + d * i - MapRenderer.cameraX, 211 + offY[r], 20);
				}
				break;
			}
			case 8: {
				if (knocked[i] == 0) {
					g.drawImage(MapRenderer.trackImages[5], 60 + d + d * i - MapRenderer.cameraX, 199 + offY[r], 20);
				}
				else if (knocked[8] == 1) {
					g.drawImage(MapRenderer.trackImages[7], 71 + d + d * i - MapRenderer.cameraX, 211 + offY[r], 20);
				}
				break;
			}
			case 9: {
				if (knocked[i] == 0) {
					g.drawImage(MapRenderer.trackImages[5], 60 + d + d * i - MapRenderer.cameraX, 199 + offY[r], 20);
				}
				else if (knocked[9] == 1) {
					g.drawImage(MapRenderer.trackImages[7], 71 + d + d * i - MapRenderer.cameraX, 211 + offY[r], 20);
				}
				break;
			}
			}
		}
	}
	
	/**
	 * Tiles img across the 240-pixel screen, starting at x and shifted left by cameraX modulo the
	 * width. A null image draws nothing, and any exception is printed along with the last debug
	 * step reached. For example, a width of 0 fails at the division with debug 3.
	 */
	static void drawGround(final Graphics g, final Image img, final int x, final int y, final int anchor) {
		int debug = 0;
		try {
			if (img != null) {
				debug = 1;
				final int wid = img.getWidth();
				debug = 2;
				img.getHeight();
				debug = 3;
				// For width 100 this first gives 3 tiles. Because 300 - 240 = 60 is less than 100,
				// a fourth tile is added. The 400 pixels then still cover the screen after a shift
				// of up to 99. For width 80, 320 - 240 = 80 stays at 4 tiles.
				int num = 240 / wid + 1;
				debug = 4;
				if (num * wid - 240 < wid) {
					++num;
				}
				final int oft = MapRenderer.cameraX % wid;
				for (int i = num - 1; i >= 0; --i) {
					debug = 5;
					g.drawImage(img, x + i * wid - oft, y, 20);
				}
			}
		}
		catch (Exception e) {
			System.out.println("drawGround = " + e + "   debug = " + debug);
		}
	}
}
