package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Drawing helpers shared by the canvas, the map and the actors, menu cursor steps, the help text
 * wrapper, and the loader thread behind the loading screen.
 */
public final class SpriteUtil implements Runnable {

	/**
	 * Set once setupRace has finished on the loader thread. drawWarningScreen waits for it.
	 */
	static boolean loadingDone;
	private static Random random = new Random();
	/**
	 * GameObject.quadrant's 0..3: as it is, mirrored left to right, top to bottom, both.
	 */
	private static final int[] TRANSFORMS = {
		Sprite.TRANS_NONE, Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_ROT180
	};
	private RaceCanvas canvas;

	public SpriteUtil(final RaceCanvas canvas) {
		this.canvas = canvas;
	}

	/**
	 * Runs the canvas's setupRace on a thread of its own.
	 */
	final void load() {
		loadingDone = false;
		new Thread(this).start();
	}

	public final void run() {
		this.canvas.setupRace();
		loadingDone = true;
	}

	/**
	 * Draws the w x h region at srcX, srcY of img at x, y. The clip found is restored afterwards.
	 */
	static void drawFrame(final Graphics g, final int srcX, final int srcY, final int w, final int h, final int x, final int y, final Image img) {
		final int clipX = g.getClipX();
		final int clipY = g.getClipY();
		final int clipW = g.getClipWidth();
		final int clipH = g.getClipHeight();
		g.clipRect(x, y, w, h);
		g.drawImage(img, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
		g.setClip(clipX, clipY, clipW, clipH);
	}

	/**
	 * Draws the sprite rect {x, y, w, h} of img at x, y, turned by GameObject.quadrant's trans.
	 */
	static void drawFrame(final Graphics g, final short[] rect, final int x, final int y, final int trans, final Image img) {
		g.drawRegion(img, rect[0], rect[1], rect[2], rect[3], TRANSFORMS[trans], x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * One cell of a strip; srcX -4, a streak's frame before it respawns, draws nothing.
	 */
	static void drawCell(final Graphics g, final int srcX, final int srcY, final int w, final int h, final int x, final int y, final Image img, final int trans) {
		if (srcX < 0) {
			return;
		}
		g.drawRegion(img, srcX, srcY, w, h, TRANSFORMS[trans], x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Frame number frame of a strip of w-wide frames side by side.
	 */
	static void drawStripFrame(final Graphics g, final int x, final int y, final int w, final int h, final int frame, final Image img) {
		drawFrame(g, frame * w, 0, w, h, x, y, img);
	}

	/**
	 * Each digit is one of ten equal cells 0..9 of img, the next one spacing px to the right.
	 */
	static void drawNumber(final Graphics g, final String digits, final int x, final int y, final int spacing, final boolean flag, final Image img) {
		final int cellWidth = img.getWidth() / 10;
		for (int i = 0; i < digits.length(); ++i) {
			drawFrame(g, (digits.charAt(i) - '0') * cellWidth, 0, cellWidth, img.getHeight(), x + i * spacing, y, img);
		}
	}

	/**
	 * A filled arrow with its tip at x, y: dir 0 points up, 1 down.
	 */
	static void drawArrow(final Graphics g, final int x, final int y, final int dir, final int colour, final int size) {
		g.setColor(colour);
		if (dir == 0) {
			g.fillTriangle(x, y, x - size, y + size, x + size, y + size);
		}
		else {
			g.fillTriangle(x, y, x - size, y - size, x + size, y - size);
		}
	}

	/**
	 * Uniform over min..max, both ends included.
	 */
	static int randomInRange(final int min, final int max) {
		return min + random.nextInt(max - min + 1);
	}

	/**
	 * One step back of a cursor over min..max, wrapping from min to max.
	 */
	static int stepLeft(final int min, final int max, final int cur) {
		if (cur <= min) {
			return max;
		}
		return cur - 1;
	}

	/**
	 * One step on of a cursor over min..max, wrapping from max to min.
	 */
	static int stepRight(final int min, final int max, final int cur) {
		if (cur >= max) {
			return min;
		}
		return cur + 1;
	}

	/**
	 * Splits text at separator into paragraphs and breaks each into lines no wider than width px
	 * in font; a line may break between any two characters.
	 */
	static String[] wrapText(final String text, final Font font, final int width, final char separator) {
		final Vector lines = new Vector();
		final StringBuffer line = new StringBuffer();
		for (int i = 0; i < text.length(); ++i) {
			final char c = text.charAt(i);
			if (c == separator) {
				lines.addElement(line.toString());
				line.setLength(0);
				continue;
			}
			if (line.length() > 0 && font.stringWidth(line.toString()) + font.charWidth(c) > width) {
				lines.addElement(line.toString());
				line.setLength(0);
			}
			line.append(c);
		}
		lines.addElement(line.toString());
		final String[] wrapped = new String[lines.size()];
		lines.copyInto(wrapped);
		return wrapped;
	}
}
