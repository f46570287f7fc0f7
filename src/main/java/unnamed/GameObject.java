/*
 * Base class for animated game actors; subclasses supply the image, the frame tables and the
 * animation lookup. move() adds speed to posX, and update() advances frame through tickFrame and
 * wraps it. paint() draws one frame as a list of sprite pieces. It finds the frame through
 * getAnimationStart(status), getFrameOffset and getFrameData. For each piece it fetches sprite
 * data, then chooses a transform code and a screen position from getDirection() and MapRenderer's
 * camera. SpriteUtil.drawFrame then draws the piece.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class GameObject {
	
	int posX;
	int posY;
	byte type;
	int frame;
	byte status;
	byte direction;
	int speed;
	private byte frameDelay = 1;
	/**
	 * Counts down the ticks until frame next advances; tickFrame reloads it from frameDelay.
	 */
	private byte frameCounter;
	
	public void move() {
		this.posX += this.speed;
	}
	
	int getDirection() {
		return 0;
	}
	
	abstract short getFrameOffset(final int dir);
	
	abstract short[] getFrameData(final int off);
	
	abstract short[] getSpriteData(final int off);
	
	abstract Image getImage();
	
	abstract int getAnimationStart(final int type);
	
	public int getFrameCount() {
		return 0;
	}
	
	/**
	 * Maps the signs of a pair to 0..3, with zero counted as non-negative; for example (-1, 0)
	 * gives 2.
	 */
	private static final int quadrant(final int dx, final int dy) {
		if (dx >= 0 && dy >= 0) {
			return 0;
		}
		if (dx >= 0 && dy < 0) {
			return 1;
		}
		if (dx < 0 && dy >= 0) {
			return 2;
		}
		return 3;
	}
	
	final void paint(final Graphics g) {
		try {
			int px = 0;
			int py = 0;
			int trans = 0;
			final int off = this.getFrameOffset(this.getAnimationStart(this.status));
			final short[] data = this.getFrameData(off);
			// Each piece takes four shorts: [0] and [1] feed quadrant, [1] also indexes the sprite
			// data, and [2] and [3] are the x and y offsets. So piece 1 reads data[4..7].
			for (int i = 0; i < data.length >> 2; ++i) {
				final short[] s = this.getSpriteData(data[(i << 2) + 1]);
				final Image img = this.getImage();
				// In direction 1 and direction 3 the piece is mirrored horizontally, so the x
				// offset and the sprite width s[2] are subtracted. In direction 2 and direction 3
				// the same is done vertically with s[3].
				switch (this.getDirection()) {
					case 0: {
						trans = quadrant(data[i << 2], data[(i << 2) + 1]);
						px = MapRenderer.toScreenX(this.posX) + data[(i << 2) + 2];
						// When RaceCanvas.eventIndex is 2 and posX is past 45, the piece is drawn
						// 6 pixels lower.
						if (RaceCanvas.eventIndex == 2) {
							if (this.posX <= 45) {
								py = MapRenderer.toScreenY(this.posY) + data[(i << 2) + 3];
								break;
							}
							py = MapRenderer.toScreenY(this.posY) + data[(i << 2) + 3] + 6;
							break;
						}
						else {
							py = MapRenderer.toScreenY(this.posY) + data[(i << 2) + 3];
							break;
						}
					}
					case 1: {
						trans = quadrant(data[i << 2], -data[(i << 2) + 1]);
						px = MapRenderer.toScreenX(this.posX) - data[(i << 2) + 2] - s[2];
						if (RaceCanvas.eventIndex == 2) {
							if (this.posX <= 45) {
								py = MapRenderer.toScreenY(this.posY) + data[(i << 2) + 3];
								break;
							}
							py = MapRenderer.toScreenY(this.posY) + data[(i << 2) + 3] + 6;
							break;
						}
						else {
							py = MapRenderer.toScreenY(this.posY) + data[(i << 2) + 3];
							break;
						}
					}
					case 2: {
						trans = quadrant(-data[i << 2], data[(i << 2) + 1]);
						px = MapRenderer.toScreenX(this.posX) + data[(i << 2) + 2];
						py = MapRenderer.toScreenY(this.posY) - data[(i << 2) + 3] - s[3];
						break;
					}
					case 3: {
						trans = quadrant(-data[i << 2], -data[(i << 2) + 1]);
						px = MapRenderer.toScreenX(this.posX) - data[(i << 2) + 2] - s[2];
						py = MapRenderer.toScreenY(this.posY) - data[(i << 2) + 3] - s[3];
						break;
					}
				}
				SpriteUtil.drawFrame(g, s, px, py, trans, img);
			}
		}
		catch (Exception e3) {
			// With the default toString, such as "unnamed.Foo@1a2b", the substring between the
			// first dot and the @ prints "Foo".
			final String dbgName = this.toString();
			System.out.println("MyObject paint err: " + e3 + "  object = " + dbgName.substring(dbgName.indexOf(".") + 1, dbgName.indexOf("@")) + "  type = " + this.type + "  status = " + this.status + "  frame = " + this.frame);
		}
	}
	
	void update() {
		this.tickFrame();
		// frame stays within 0..getFrameCount(). With the base getFrameCount of 0, each increment
		// to 1 is reset to 0 at once.
		if (this.frame > this.getFrameCount()) {
			this.frame = 0;
		}
	}
	
	final void tickFrame() {
		// The post-decrement compares the old value. From a counter of 0, the first call advances
		// frame and reloads the counter to 1. The second call only drops it to 0, and the third
		// advances again. So with frameDelay 1, frame moves every other call.
		if (this.frameCounter-- <= 0) {
			this.frameCounter = this.frameDelay;
			++this.frame;
		}
	}
}
