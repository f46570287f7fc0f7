/*
 * Moves and draws one actor of nine types in one of three event modes, keeping each type's image
 * and frame tables in static caches indexed by type. loadActorImage fills a slot from an image and
 * a .mf resource, and the frame getters read that slot through type, the current status and frame.
 * Each tick advance calls update, which moves status to the direction picked on the previous pass
 * and copies nextSpeed into speed. It then calls move, which steps posX, and updateLayout, which
 * picks the next direction and nextSpeed from posX, RaceCanvas.eventIndex and the length tables.
 * Per-type tick counters and finish flags are static, so every instance shares them, and reset
 * clears all nine at once.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//可绘制角色

public final class ActorSprite extends GameObject
{
	/**
	 * One slot per type, filled lazily by loadActorImage and emptied by clearActorCache; a slot
	 * stays null until its type is loaded, and getImage then returns null.
	 */
	private static Image[] actorImages = new Image[9]; //角色图像

	/**
	 * Filled from the first block of the .mf file as one flat list; getSpriteData reads entry n
	 * from positions 4(n-1) to 4(n-1)+3.
	 */
	private static short[][] quadData = new short[9][]; //每个角色的矩形数据，每组4个
	
	/**
	 * Rows are addressed from 1 by getFrameData, so row k of the file is read back as index k + 1.
	 */
	private static short[][][] frameSlots = new short[9][][]; //每个帧图像索引列表
	
	/**
	 * The row is picked by getAnimationStart(status) and the column by frame; the length of that
	 * row minus one is what getFrameCount reports.
	 */
	private static byte[][][] frameCodes = new byte[9][][]; //每个角色帧索引列表

	private MapRenderer physics = new MapRenderer();
    
    /**
     * Picked by updateLayout on each pass, but only copied into speed when update finds that
     * direction differs from status.
     */
    private int nextSpeed;
    /**
     * Each of these nine counters belongs to the type with the same number; it grows by one per
     * updateLayout pass until that type's stopped flag turns -1. Being static, two instances of
     * one type would add to the same counter.
     */
    private static int lane0Ticks;
    private static int lane1Ticks;
    private static int lane2Ticks;
    private static int lane3Ticks;
    private static int lane4Ticks;
    private static int lane5Ticks;
    private static int lane6Ticks;
    private static int lane7Ticks;
    private static int lane8Ticks;
    /**
     * Holds 0 for a type while it is still running, since each counting pass writes 0 there, and
     * holds that type's final tick total once it has finished.
     */
    public static int[] laneCounts = new int[9];
    /**
     * Ten pairs of edges for event 1, each pair 54 wide, with each pair starting 150 after the one
     * before; checkHitZones shifts pair k right by (k + 1) * spacing, so with spacing 0 pair 0
     * spans 186 to 240.
     */
    private int[] boundaries = {186, 240, 336, 390, 486, 540, 636, 690, 786, 840, 936, 990, 1086, 1140, 1236, 1290, 1386, 1440, 1536, 1590};
	/**
	 * Each stopped flag is 0 while its type is counting ticks and -1 after it has finished; only
	 * reset sets it back to 0.
	 */
	private static int lane1Stopped;
	
	private static int lane2Stopped;
	
	private static int lane3Stopped;
	
	private static int lane4Stopped;
	
	private static int lane5Stopped;
	
	private static int lane6Stopped;
	
	private static int lane7Stopped;
	
	private static int lane8Stopped;
	
	private static int lane0Stopped;
	
	/**
	 * Shared by all instances and recomputed at the start of every updateLayout pass: a quarter of
	 * the sprint distance past rightLimit in event 0, a fixed shift of 0, 30 or 70 in event 1, and
	 * a quarter of trackEnd in event 2.
	 */
	private static int spacing;
	
	/**
	 * End of the first sprint zone; a type is in it from posX 50 up to and including this value.
	 */
	private static int rightLimit = 200; //边界上限
    
    /**
     * Set only by the event 2 branch of updateLayout; it is the point where the actor turns back,
     * at trackEnd - 70.
     */
    private int trackEnd;
    
    /**
     * Only the event 2 branches set this, and nothing in this class clears it; move, getDirection
     * and the event 2 zone tests all branch on it.
     */
    private boolean atEnd = false;
	
	/**
	 * The camera offset is static in MapRenderer, so building any actor sets it back to 0 for all
	 * of them; the position and state are left for reset to set.
	 */
	public ActorSprite(byte type) //type-对象种类
	{
		this.type = type; //角色类型，种类
		this.speed = 0;
		MapRenderer.cameraX = 0;
	}
	

	/**
	 * direction and status get the same value, so the next update sees no change and keeps speed 0
	 * until updateLayout picks a different direction. The counter and flag resets are static, so
	 * resetting one actor clears the tick totals of all nine types.
	 */
	final void reset(int posX, int posY, byte startState)
	{
		this.posX = posX;
		this.posY = posY; //指定此角色的位置
		this.speed = 0;
		MapRenderer.cameraX = 0;
		this.direction = startState;
		this.status = startState;
        lane0Ticks = 0;
        lane1Ticks = 0;
        lane2Ticks = 0;
        lane3Ticks = 0;
        lane4Ticks = 0;
        lane5Ticks = 0;
        lane6Ticks = 0;
        lane7Ticks = 0;
        lane8Ticks = 0;
        lane0Stopped = 0;
        lane1Stopped = 0;
        lane2Stopped = 0;
        lane3Stopped = 0;
        lane4Stopped = 0;
        lane5Stopped = 0;
        lane6Stopped = 0;
        lane7Stopped = 0;
        lane8Stopped = 0;
        for(int i = 0; i < 9; i++) {
            laneCounts[i] = 0;
        }
	}

	/**
	 * The caller picks the row and the current frame picks the column; the stored byte is widened
	 * to short with its sign kept, so a stored -1 comes back as -1.
	 */
	final short getFrameOffset(int index) //获取角色 index 特定帧的数据
	{
		return frameCodes[type][index][frame];
	}

	/**
	 * Indexing starts at 1, so index 0 reads row -1 and throws ArrayIndexOutOfBoundsException.
	 */
	final short[] getFrameData(int index) //获取角色结构帧数据
	{
		return frameSlots[type][index - 1];
	}
	
	/**
	 * Returns a new four-element copy each call, so changes to the result do not touch quadData.
	 * The sign of index is dropped: both 3 and -3 give base 2 and copy positions 8 to 11.
	 */
	final short[] getSpriteData(int index)
	{
		int base = Math.abs(index) - 1; //基索引
		short[] data = new short[4];
		for(int n = 0; n < data.length; n++) {
			data[n] = quadData[type][(base << 2) + n];
		}

		return data;
	}

	final Image getImage()
	{
	    return actorImages[type]; //返回角色图像
	}

	/**
	 * States 0 to 13 use the row of the same number, while 14 to 25 reuse earlier rows: for
	 * example 19 gives row 7 and 23, 24 and 25 all give row 6. Any other state gives -1.
	 */
	final int getAnimationStart(int state)
	{
	    switch(state) {
	        case 0:
	            return 0;
		    case 1:
		        return 1;
		    case 2:
		        return 2;
		    case 3:
			    return 3;
		    case 4:
			    return 4;
		    case 5:
			    return 5;
		    case 6:
			    return 6;
		    case 7:
			    return 7;
			case 8:
			    return 8;
			case 9:
			    return 9;
			case 10:
				return 10;
			case 11:
				return 11;
			case 12:
				return 12;
			case 13:
				return 13;
			case 14:
				return 5;
			case 15:
				return 3;
	        case 16:
	    		return 4;
		    case 17:
			    return 5;
			case 18:
			    return 6;
			case 19:
				return 7;
			case 20:
				return 8;
			case 21:
				return 9;
			case 22:
				return 10;
			case 23:
				return 6;
			case 24:
				return 6;
			case 25:
				return 6;
			default:
				return -1;
    	}
	}
	
	/**
	 * The result is the last valid column of the current state's row, so a row of 6 codes gives 5;
	 * update compares frame against this to wrap the animation.
	 */
	public final int getFrameCount()
	{
		return frameCodes[type][getAnimationStart(status)].length - 1;
	}
	
	/**
	 * update runs before the stamina check, so a direction forced here becomes status only on the
	 * next update call, which then sets frame back to 0.
	 */
	final void draw(Graphics graphics)
	{
		update();
		// Applies only when raceState is 1, isRunning is set and stamina is above 19 and at most
		// 79. States 15 and 3 both map to animation row 3, and neither is in update's speed
		// switch, so speed is kept.
		if(RaceCanvas.raceState == 1 && RaceCanvas.isRunning && RaceCanvas.stamina <= 79 && RaceCanvas.stamina > 19) {
		    if(RaceCanvas.eventIndex == 2) {
		        direction = 15;
		    } else {
		        direction = 3;
		    }
		}
		paint(graphics);
	}

	/**
	 * The image is assigned before the data is read, so if reading fails the non-null image stops
	 * later calls from retrying. The cache is keyed only by index while the folder depends on
	 * eventIndex, so images loaded under one event stay in use after it changes until
	 * clearActorCache empties the slots.
	 */
	static void loadActorImage(int index) //装载角色图像
	{
	    if(actorImages[index] == null)
	    {
	    	if(RaceCanvas.eventIndex == 2) {
	    	    actorImages[index] = RaceCanvas.loadImage(new StringBuffer().append("actor1/a").append(index).toString());
	    	} else {
	    		actorImages[index] = RaceCanvas.loadImage(new StringBuffer().append("actor/a").append(index).toString());
	    	}
	    	try
	    	{
				// The resource path is absolute and looked up through the String class, giving
				// /res/actor1/<index>.mf in event 2 and /res/actor/<index>.mf otherwise.
				DataInputStream inputStream;
		        if(RaceCanvas.eventIndex == 2) {
		            inputStream = new DataInputStream("".getClass().getResourceAsStream(new StringBuffer().append("/res/actor1/").append(index).append(".mf").toString()));
		        } else {
			        inputStream = new DataInputStream("".getClass().getResourceAsStream(new StringBuffer().append("/res/actor/").append(index).append(".mf").toString()));
		        }
				
		        // The three reads must follow the order of the blocks in the file; each reader
		        // takes its counts from the stream, so reading out of order would misread every
		        // later value.
		        quadData[index] = readShortArray(inputStream);
		        
		        frameSlots[index] = readShortTable(inputStream);
		        
		        frameCodes[index] = readByteTable(inputStream);
		        
		        inputStream.close();
		        // Runs only after a full read; on an exception the stream is left for the catch
		        // block, which prints the exception and keeps any arrays already assigned.
		        System.gc();
			}
	    	catch(Exception ex)
	    	{
				System.out.println(new StringBuffer().append("readActorImgData ex = ").append(ex).toString());
			}
		}
	}
	
	/**
	 * All nine slots are cleared together, so every type must be loaded again through
	 * loadActorImage before it is drawn.
	 */
	static void clearActorCache() //清除角色缓存
	{
		for(int i = 0; i < 9; i++)
		{
			actorImages[i] = null; //重置图像
			quadData[i] = null; //清空数组
			frameSlots[i] = null;
			frameCodes[i] = null;
		}
	}

	/**
	 * The length is read as a signed short, so a count above 32767 in the file comes back negative
	 * and makes the array allocation throw.
	 */
	private static short[] readShortArray(DataInputStream stream) throws IOException //从数据流中读取短整数数组
	{
		short[] values = new short[stream.readShort()];
		for(int i = 0; i < values.length; i++)
		{

			values[i] = stream.readShort();
		}

		return values;
	}

	/**
	 * The row count is a signed byte, so at most 127 rows, while each row length is a short. For
	 * example the values 2, 3, a, b, c, 1, d give the rows [a, b, c] and [d].
	 */
	private static short[][] readShortTable(DataInputStream stream) throws IOException
	{
		short[][] table = new short[stream.readByte()][];
		for(int i = 0; i < table.length; i++)
		{
			table[i] = new short[stream.readShort()];
			for(int j = 0; j < table[i].length; j++)
			{
				table[i][j] = stream.readShort();
			}
		}

		return table;
	}

	/**
	 * Both the row count and each row length are signed bytes, so a table has at most 127 rows of
	 * at most 127 entries each.
	 */
	private static byte[][] readByteTable(DataInputStream stream) throws IOException //读取二维数组
	{
		byte[][] table = new byte[stream.readByte()][];
		for(int i = 0; i < table.length; i++)
		{
			table[i] = new byte[stream.readByte()];
			for(int j = 0; j < table[i].length; j++)
			{
				table[i][j] = stream.readByte();
			}
		}
		return table;
	}
    
    /**
     * Picks direction and nextSpeed for the next update from posX and the current event, and
     * records finish ticks. It changes nothing when no zone matches, so the values from the
     * previous pass stay in force.
     */
    private void updateLayout()
    {
        if(RaceCanvas.eventIndex == 0) {
            // This sets maxScroll to the sprint track length minus 360 and spacing to a quarter of
            // what lies past rightLimit. For example, length 1160 gives maxScroll 800 and spacing
            // (800 - 200) / 4 = 150. The zones below are then 50-200, 201-349, 350-499, 500-649
            // and 650-800.
            spacing = (MapRenderer.maxScroll = MapRenderer.sprintLengths[RaceCanvas.subCursor] - 120 - 240) - rightLimit;
            spacing /= 4;
        } else if(RaceCanvas.eventIndex == 1) {
            // maxScroll uses the same length minus 360 as event 0; checkHitZones and the finish
            // tests below measure from it.
            MapRenderer.maxScroll = MapRenderer.hurdleLengths[RaceCanvas.subCursor] - 120 - 240;
            // The shift moves pair k by (k + 1) * spacing, so with 70 the last pair spans 1486 +
            // 700 to 1590 + 700, that is 2186 to 2290.
            if(RaceCanvas.subCursor == 0) {
	            spacing = 0;
	        } else if((RaceCanvas.subCursor) == 1) {
	    		spacing = 30;
	    	} else {
	    		spacing = 70;
	    	}
		} else if(RaceCanvas.eventIndex == 2) {
			// maxScroll is not written in this branch, so event 2 keeps whatever value move or an
			// earlier event left there; the zone tests only use trackEnd.
			trackEnd = MapRenderer.swimLengths[RaceCanvas.subCursor];
			spacing = trackEnd / 4;
		}
        // The nine cases share one shape and differ only in their nextSpeed values, finish offsets
        // and counter slots; any type outside 0 to 8 falls to default and keeps its direction and
        // nextSpeed.
        switch(type)
        {
            case 0: //0号
        	    if(RaceCanvas.eventIndex == 0) {
	            	// Zones are tested with else-if and have the same edges for all nine types;
	            	// only the direction and nextSpeed values differ per type. Below 50 or past
	            	// maxScroll no zone matches, and direction and nextSpeed keep their last
	            	// values.
	            	if(posX >= 50 && posX <= rightLimit) {
	                	direction = 4;
		                nextSpeed = 6;
	                } else if((posX > rightLimit) && (posX <= ((MapRenderer.maxScroll - (3 * spacing)) - 1))) {
	                	direction = 5;
		                nextSpeed = 5;
	                } else if(posX >= (MapRenderer.maxScroll - 3 * spacing) && posX <= (MapRenderer.maxScroll - 2 * spacing) - 1) {
	                	direction = 4;
		                nextSpeed = 7;
	                } else if(posX >= (MapRenderer.maxScroll - 2 * spacing) && posX <= (MapRenderer.maxScroll - spacing) - 1) {
	                	direction = 5;
		                nextSpeed = 3;
	                } else if(posX >= (MapRenderer.maxScroll - spacing) && posX <= MapRenderer.maxScroll) {
		                direction = 7;
		                nextSpeed = 2;
	                }
	            } else if(RaceCanvas.eventIndex == 1) {
            		// With spacing 30 this gives state 14 from 50 to 215 and state 12 from 216 to
            		// 270, the shifted pair 0; nextSpeed for state 14 is the only per-type value
            		// here.
            		if(posX >= 50 && posX <= boundaries[1] + spacing) {
            			direction = 14;
            			nextSpeed = 8;
            			if(posX >= boundaries[0] + spacing && posX <= boundaries[1] + spacing) {
            				nextSpeed = 6;
            				direction = 12;
            			}
            	}
            	// Runs after the opening block, but its first zone starts above boundaries[1] +
            	// spacing, so the two never match the same posX.
            	checkHitZones();
            	} else if(RaceCanvas.eventIndex == 2) {
        		// A worked out-leg with trackEnd 800 and spacing 200: state 17 at 45 to 185, 18 at
        		// 186 to 399, 23 at 400 to 608 and 24 at 609 to 729. Only the first and the 24
        		// tests depend on atEnd being false.
        		if(!atEnd && posX >= 45 && posX <= 185) {
            		direction = 17;
            		nextSpeed = 20;
            	}
        		// The flag is set before the zone tests, so the pass that reaches trackEnd - 70
        		// already uses the return-leg rules.
        		if(posX >= trackEnd - 70) {
    	    		atEnd = true;
    	    	}
            	// On the return this replaces state 24 with 19, which update gives a fixed speed
            	// of 8, so nextSpeed is not used in this window.
            	if(atEnd && (posX > trackEnd - 192 && posX < trackEnd - 70)) {
        			direction = 19;
        		}
            	if(!atEnd && (posX > trackEnd - 192 && posX < trackEnd - 70)) {
            		direction = 24;
            		nextSpeed = 8;
            	}
            	// This test and the next do not check atEnd, so on the way back the actor passes
            	// through 23 and 18 again with the same nextSpeed values. Below 186 nothing
            	// matches, and state 18 holds until posX reaches 80.
            	if(posX > 185 && posX <= trackEnd - 2 * spacing - 1) {
            		direction = 18;
            		nextSpeed = 9;
            	}
            	if(posX >= trackEnd - 2 * spacing && posX <= trackEnd - 192) {
            		direction = 23;
            		nextSpeed = 8;
            	}
    	        // The counter grows before the finish test below, so the pass that finishes is
    	        // itself counted.
    	        if(lane0Stopped == 0) {
    	        	laneCounts[0] = 0;
    	        	lane0Ticks++;
    	        }
            	// The finish rewrites laneCounts on every later pass as well, but the counter has
            	// stopped, so the total stays the same. State 20 goes to a type in the first two
            	// rankOrder slots and 21 to any other; update stops the actor in both.
            	if(atEnd && posX <= 80) {
                    posX = 80;
                    lane0Stopped = -1;
                    laneCounts[0] = lane0Ticks;
                    if(RaceCanvas.rankOrder[0] != 0x0 && RaceCanvas.rankOrder[0x1] != 0x0) {
                        direction = 21;
                    } else {
                        direction = 20;
                    }
                }
            }
        	// Event 2 stops here, so it never reaches the shared counter or the finish and placing
        	// code below.
        	if(RaceCanvas.eventIndex == 2) break;
        	// Counts each event 0 or 1 pass; a type stops counting at the same moment it passes
        	// the finish offset below.
        	if(lane0Stopped == 0) {
        		laneCounts[0] = 0;
    			lane0Ticks++;
        	}
            // With track length 1160, maxScroll is 800 here, so type 0 finishes past 876 and is
            // held at 946. move stops adding speed once posX passes 970.
            if(posX > MapRenderer.maxScroll + 76) {
                lane0Stopped = -1;
                laneCounts[0] = lane0Ticks;
                // nextSpeed 1 only takes effect if the state was not already 7; type 0's last
                // sprint zone is already state 7, so there it keeps speed 2.
                nextSpeed = 1;
                direction = 7;
                // States 8 and 11 are not in update's speed switch, so speed is kept; the clamp
                // below rewrites posX on each pass to hold the actor in place.
                if(posX > (MapRenderer.maxScroll + 146)) {
                    if(RaceCanvas.rankOrder[0] != 0x0 && RaceCanvas.rankOrder[0x1] != 0x0) {
                        direction = 11;
                    } else {
                        direction = 8;
                    }
                    nextSpeed = 0;
                    posX = MapRenderer.maxScroll + 146;
                }
            }
            // This runs after the finish clamp and on every pass while levelPanelShown is 1, so it
            // overrides posX and posY. rankOrder slot 0 goes to maxScroll + 116, slot 1 to + 79
            // and slot 2 to + 155, each with its own posY and state 8, 9 or 10. A type outside the
            // first three slots keeps its finish position.
            if(RaceCanvas.levelPanelShown == 1) {
                if(RaceCanvas.rankOrder[0] == 0x0) {
                    posX = MapRenderer.maxScroll + 116;
                    posY = 148;
                    direction = 8;
                } else if(RaceCanvas.rankOrder[0x1] == 0x0) {
                    posX = MapRenderer.maxScroll + 79;
                    posY = 155;
                    direction = 9;
                } else if(RaceCanvas.rankOrder[0x2] == 0x0) {
                    posX = MapRenderer.maxScroll + 155;
                    posY = 159;
                    direction = 10;
                }
            }
            break;
        // Type 1 finishes past maxScroll + 80 and is held at + 152. Its last sprint zone is state
        // 14, so the finish state 7 does change the state, and nextSpeed 1 is applied.
        case 1:
        	if(RaceCanvas.eventIndex == 0) {
            	if(posX >= 50 && posX <= rightLimit) {
                	direction = 4;
	                nextSpeed = 8;
                } else if((posX > rightLimit) && (posX <= ((MapRenderer.maxScroll - (3 * spacing)) - 1))) {
                	direction = 5;
	                nextSpeed = 4;
                } else if(posX >= (MapRenderer.maxScroll - 3 * spacing) && posX <= (MapRenderer.maxScroll - 2 * spacing) - 1) {
                	direction = 7;
	                nextSpeed = 2;
                } else if(posX >= (MapRenderer.maxScroll - 2 * spacing) && posX <= (MapRenderer.maxScroll - spacing) - 1) {
                	direction = 4;
	                nextSpeed = 8;
                } else if(posX >= (MapRenderer.maxScroll - spacing) && posX <= MapRenderer.maxScroll) {
	                direction = 14;
	                nextSpeed = 6;
                }
            } else if(RaceCanvas.eventIndex == 1) {
        		if(posX >= 50 && posX <= boundaries[1] + spacing) {
        			direction = 14;
                    nextSpeed = 6;
        			if(posX >= boundaries[0] + spacing &&  posX <= boundaries[1] + spacing) {
        				nextSpeed = 6;
        				direction = 12;
        			}
        	}
        	checkHitZones();
        	} else if(RaceCanvas.eventIndex == 2) {
        		if(!atEnd && posX >= 45 && posX <= 185) {
            		direction = 17;
            		nextSpeed = 20;
            	}
        		if(posX >= trackEnd - 70) {
    	    		atEnd = true;
    	    	}
            	if(atEnd && (posX > trackEnd - 192 && posX < trackEnd - 70)) {
        			direction = 19;
        		}
            	if(!atEnd && (posX > trackEnd - 192 && posX < trackEnd - 70)) {
            		direction = 24;
            		nextSpeed = 7;
            	}
            	if(posX > 185 && posX <= trackEnd - 2 * spacing - 1) {
            		direction = 18;
            		nextSpeed = 6;
            	}
            	if(posX >= trackEnd - 2 * spacing && posX <= trackEnd - 192) {
            		direction = 23;
            		nextSpeed = 8;
            	}
        		if(lane1Stopped == 0) {
    	        	laneCounts[1] = 0;
    	        	lane1Ticks++;
    	        }
            	if(atEnd && posX <= 80) {
                    posX = 80;
                    lane1Stopped = -1;
                    laneCounts[1] = lane1Ticks;
                    if(RaceCanvas.rankOrder[0] != 0x1 && RaceCanvas.rankOrder[0x1] != 0x1) {
                    	direction = 21;
                    } else {
                    	direction = 20;
                    }
                }
            }
        	if(RaceCanvas.eventIndex == 2) break;
        	if(lane1Stopped == 0) {
        		laneCounts[1] = 0;
    			lane1Ticks++;
        	}
        	if(posX > (MapRenderer.maxScroll + 80))
            {
        		lane1Stopped = -1;
        		laneCounts[1] = lane1Ticks;
                nextSpeed = 1;
                direction = 7;
                if(posX > (MapRenderer.maxScroll + 152))
                {
                    if(RaceCanvas.rankOrder[0] != 0x1 && RaceCanvas.rankOrder[0x1] != 0x1)
                    {
                        direction = 11;
                    } else
                    {
                        direction = 8;
                    }
                    nextSpeed = 0;
                    posX = MapRenderer.maxScroll + 152;
                }
            }
            // From type 1 on, the second and third places use offsets 78 and 156, against 79 and
            // 155 for type 0.
            if(RaceCanvas.levelPanelShown == 1)
            {
                if(RaceCanvas.rankOrder[0] == 0x1)
                {
                    posX = MapRenderer.maxScroll + 116;
                    posY = 148;
                    direction = 8;
                } else
                if(RaceCanvas.rankOrder[0x1] == 0x1)
                {
                    posX = MapRenderer.maxScroll + 78;
                    posY = 155;
                    direction = 9;
                } else
                if(RaceCanvas.rankOrder[0x2] == 0x1)
                {
                    posX = MapRenderer.maxScroll + 156;
                    posY = 159;
                    direction = 10;
                }
            }
            break;
        // Type 2 finishes past maxScroll + 80 and is held at + 140; on the swim out-leg it uses
        // speeds 5, 7 and 9 for states 18, 23 and 24.
        case 2:
        	if(RaceCanvas.eventIndex == 0) {
            	if(posX >= 50 && posX <= rightLimit) {
                	direction = 4;
	                nextSpeed = 5;
                } else if((posX > rightLimit) && (posX <= ((MapRenderer.maxScroll - (3 * spacing)) - 1))) {
                	direction = 5;
	                nextSpeed = 4;
                } else if(posX >= (MapRenderer.maxScroll - 3 * spacing) && posX <= (MapRenderer.maxScroll - 2 * spacing) - 1) {
                	direction = 6;
	                nextSpeed = 6;
                } else if(posX >= (MapRenderer.maxScroll - 2 * spacing) && posX <= (MapRenderer.maxScroll - spacing) - 1) {
                	direction = 7;
	                nextSpeed = 2;
                } else if(posX >= (MapRenderer.maxScroll - spacing) && posX <= MapRenderer.maxScroll) {
	                direction = 5;
	                nextSpeed = 4;
                }
            } else if(RaceCanvas.eventIndex == 1) {
        		if(posX >= 50 && posX <= boundaries[1] + spacing) {
        			direction = 14;
                    nextSpeed = 7;
        			if(posX >= boundaries[0] + spacing && posX <= boundaries[1] + spacing) {
        				nextSpeed = 6;
        				direction = 12;
        			}
        	}
        	checkHitZones();
        	} else if(RaceCanvas.eventIndex == 2) {
        		if(!atEnd && posX >= 45 && posX <= 185) {
            		direction = 17;
            		nextSpeed = 20;
            	}
        		if(posX >= trackEnd - 70) {
    	    		atEnd = true;
    	    	}
            	if(atEnd && (posX > trackEnd - 192 && posX < trackEnd - 70)) {
        			direction = 19;
        		}
            	if(!atEnd && (posX > trackEnd - 192 && posX < trackEnd - 70)) {
            		direction = 24;
            		nextSpeed = 9;
            	}
            	if(posX > 185 && posX <= trackEnd - 2 * spacing - 1) {
            		direction = 18;
            		nextSpeed = 5;
            	}
            	if(posX >= trackEnd - 2 * spacing && posX <= trackEnd - 192) {
            		direction = 23;
            		nextSpeed = 7;
            	}
        		if(lane2Stopped == 0) {
    	        	laneCounts[2] = 0;
    	        	lane2Ticks++;
    	        }
            	if(atEnd && posX <= 80) {
                    posX = 80;
                    lane2Stopped = -1;
                    laneCounts[2] = lane2Ticks;
                    if(RaceCanvas.rankOrder[0] != 0x2 && RaceCanvas.rankOrder[0x1] != 0x2) {
                    	direction = 21;
                    } else {
                    	direction = 20;
                    }
                }
            }
        	if(RaceCanvas.eventIndex == 2) break;
        	if(lane2Stopped == 0) {
        		laneCounts[2] = 0;
    			lane2Ticks++;
        	}
        	if(posX > (MapRenderer.maxScroll + 80))
            {
        		lane2Stopped = -1;
        		laneCounts[2] = lane2Ticks;
                nextSpeed = 1;
                direction = 7;
                if(posX > (MapRenderer.maxScroll + 140))
                {
                    if(RaceCanvas.rankOrder[0] != 0x2 && RaceCanvas.rankOrder[0x1] != 0x2)
                    {
                        direction = 11;
                    } else
                    {
                        direction = 8;
                    }
                    nextSpeed = 0;
                    posX = MapRenderer.maxScroll + 140;
                }
            }
            if(RaceCanvas.levelPanelShown == 1)
            {
                if(RaceCanvas.rankOrder[0] == 0x2)
                {
                    posX = MapRenderer.maxScroll + 116;
                    posY = 148;
                    direction = 8;
                } else
                if(RaceCanvas.rankOrder[0x1] == 0x2)
                {
                    posX = MapRenderer.maxScroll + 78;
                    posY = 155;
                    direction = 9;
                } else
                if(RaceCanvas.rankOrder[0x2] == 0x2)
                {
                    posX = MapRenderer.maxScroll + 156;
                    posY = 159;
                    direction = 10;
                }
            }
            break;
        // Type 3 finishes past maxScroll + 80 and is held at + 149; its event 1 start uses speed
        // 5, the lowest of the nine types.
        case 3:
        	if(RaceCanvas.eventIndex == 0) {
            	if(posX >= 50 && posX <= rightLimit) {
                	direction = 4;
	                nextSpeed = 8;
                } else if((posX > rightLimit) && (posX <= ((MapRenderer.maxScroll - (3 * spacing)) - 1))) {
                	direction = 5;
	                nextSpeed = 4;
                } else if(posX >= (MapRenderer.maxScroll - 3 * spacing) && posX <= (MapRenderer.maxScroll - 2 * spacing) - 1) {
                	direction = 6;
	                nextSpeed = 6;
                } else if(posX >= (MapRenderer.maxScroll - 2 * spacing) && posX <= (MapRenderer.maxScroll - spacing) - 1) {
                	direction = 5;
	                nextSpeed = 4;
                } else if(posX >= (MapRenderer.maxScroll - spacing) && posX <= MapRenderer.maxScroll) {
	                direction = 7;
	                nextSpeed = 2;
                }
            } else if(RaceCanvas.eventIndex == 1) {
        		if(posX >= 50 && posX <= boundaries[1] + spacing) {
        			direction = 14;
                    nextSpeed = 5;
        			if(posX >= boundaries[0] + spacing && posX <= boundaries[1] + spacing) {
        				nextSpeed = 6;
        				direction = 12;
        			}
        	}
        	checkHitZones();
        	} else if(RaceCanvas.eventIndex == 2) {
        		if(!atEnd && posX >= 45 && posX <= 185) {
            		direction = 17;
            		nextSpeed = 20;
            	}
        		if(posX >= trackEnd - 70) {
    	    		atEnd = true;
    	    	}
            	if(atEnd && (posX > trackEnd - 192 && posX < trackEnd - 70)) {
        			direction = 19;
        		}
            	if(!atEnd && (posX > trackEnd - 192 && posX < trackEnd - 70)) {
            		direction = 24;
            		nextSpeed = 7;
            	}
            	if(posX > 185 && posX <= trackEnd - 2 * spacing - 1) {
            		direction = 18;
            		nextSpeed = 8;
            	}
            	if(posX >= trackEnd - 2 * spacing && posX <= trackEnd - 192) {
            		direction = 23;
            		nextSpeed = 9;
            	}
        		if(lane3Stopped == 0) {
    	        	laneCounts[3] = 0;
    	        	lane3Ticks++;
    	        }
            	if(atEnd && posX <= 80) {
                    posX = 80;
                    lane3Stopped = -1;
                    laneCounts[3] = lane3Ticks;
                    if(RaceCanvas.rankOrder[0] != 0x3 && RaceCanvas.rankOrder[0x1] != 0x3) {
                    	direction = 21;
                    } else {
                    	direction = 20;
                    }
                }
            }
        	if(RaceCanvas.eventIndex == 2) break;
        	if(lane3Stopped == 0) {
        		laneCounts[3] = 0;
    			lane3Ticks++;
        	}
        	if(posX > (MapRenderer.maxScroll + 80))
            {
        		lane3Stopped = -1;
        		laneCounts[3] = lane3Ticks;
                nextSpeed = 1;
                direction = 7;
                if(posX > (MapRenderer.maxScroll + 149))
                {
                    if(RaceCanvas.rankOrder[0] != 0x3 && RaceCanvas.rankOrder[0x1] != 0x3)
                    {
                        direction = 11;
                    } else
                    {
                        direction = 8;
                    }
                    nextSpeed = 0;
                    posX = MapRenderer.maxScroll + 149;
                }
            }
            if(RaceCanvas.levelPanelShown == 1)
            {
                if(RaceCanvas.rankOrder[0] == 0x3)
                {
                    posX = MapRenderer.maxScroll + 116;
                    posY = 148;
                    direction = 8;
                } else
                if(RaceCanvas.rankOrder[0x1] == 0x3)
                {
                    posX = MapRenderer.maxScroll + 78;
                    posY = 155;
                    direction = 9;
                } else
                if(RaceCanvas.rankOrder[0x2] == 0x3)
                {
                    posX = MapRenderer.maxScroll + 156;
                    posY = 159;
                    direction = 10;
                }
            }
            break;
        // Type 4 has the earliest finish test, past maxScroll + 74, and is held at + 155; its
        // event 1 start uses speed 9.
        case 4:
        	if(RaceCanvas.eventIndex == 0) {
            	if(posX >= 50 && posX <= rightLimit) {
                	direction = 4;
	                nextSpeed = 7;
                } else if((posX > rightLimit) && (posX <= ((MapRenderer.maxScroll - (3 * spacing)) - 1))) {
                	direction = 5;
	                nextSpeed = 4;
                } else if(posX >= (MapRenderer.maxScroll - 3 * spacing) && posX <= (MapRenderer.maxScroll - 2 * spacing) - 1) {
                	direction = 7;
	                nextSpeed = 3;
                } else if(posX >= (MapRenderer.maxScroll - 2 * spacing) && posX <= (MapRenderer.maxScroll - spacing) - 1) {
                	direction = 5;
	                nextSpeed = 5;
                } else if(posX >= (MapRenderer.maxScroll - spacing) && posX <= MapRenderer.maxScroll) {
	                direction = 14;
	                nextSpeed = 7;
                }
            } else if(RaceCanvas.eventIndex == 1) {
        		if(posX >= 50 && posX <= boundaries[1] + spacing) {
        			direction = 14;
                    nextSpeed = 9;
        			if(posX >= boundaries[0] + spacing && posX <= boundaries[1] + spacing) {
        				nextSpeed = 6;
        				direction = 12;
        			}
        	}
        	checkHitZones();
        	} else if(RaceCanvas.eventIndex == 2) {
        		if(!atEnd && posX >= 45 && posX <= 185) {
            		direction = 17;
            		nextSpeed = 20;
            	}
        		if(posX >= trackEnd - 70) {
    	    		atEnd = true;
    	    	}
            	if(atEnd && (posX > trackEnd - 192 && posX < trackEnd - 70)) {
        			direction = 19;
        		}
            	if(!atEnd && (posX > trackEnd - 192 && posX < trackEnd - 70)) {
            		direction = 24;
            		nextSpeed = 6;
            	}
            	if(posX > 185 && posX <= trackEnd - 2 * spacing - 1) {
            		direction = 18;
            		nextSpeed = 9;
            	}
            	if(posX >= trackEnd - 2 * spacing && posX <= trackEnd - 192) {
            		direction = 23;
            		nextSpeed = 7;
            	}
        		if(lane4Stopped == 0) {
    	        	laneCounts[4] = 0;
    	        	lane4Ticks++;
    	        }
            	if(atEnd && posX <= 80) {
                    posX = 80;
                    lane4Stopped = -1;
                    laneCounts[4] = lane4Ticks;
                    if(RaceCanvas.rankOrder[0] != 0x4 && RaceCanvas.rankOrder[0x1] != 0x4) {
                    	direction = 21;
                    } else {
                    	direction = 20;
                    }
                }
            }
        	if(RaceCanvas.eventIndex == 2) break;
        	if(lane4Stopped == 0) {
        		laneCounts[4] = 0;
    			lane4Ticks++;
        	}
        	if(posX > (MapRenderer.maxScroll + 74))
            {
        		lane4Stopped = -1;
        		laneCounts[4] = lane4Ticks;
                nextSpeed = 1;
                direction = 7;
                if(posX > (MapRenderer.maxScroll + 155))
                {
                    if(RaceCanvas.rankOrder[0] != 0x4 && RaceCanvas.rankOrder[0x1] != 0x4)
                    {
                        direction = 11;
                    } else
                    {
                        direction = 8;
                    }
                    nextSpeed = 0;
                    posX = MapRenderer.maxScroll + 155;
                }
            }
            if(RaceCanvas.levelPanelShown == 1)
            {
                if(RaceCanvas.rankOrder[0] == 0x4)
                {
                    posX = MapRenderer.maxScroll + 116;
                    posY = 148;
                    direction = 8;
                } else
                if(RaceCanvas.rankOrder[0x1] == 0x4)
                {
                    posX = MapRenderer.maxScroll + 78;
                    posY = 155;
                    direction = 9;
                } else
                if(RaceCanvas.rankOrder[0x2] == 0x4)
                {
                    posX = MapRenderer.maxScroll + 156;
                    posY = 159;
                    direction = 10;
                }
            }
            break;
        // Type 5 finishes past maxScroll + 75 and is held at + 143; it shares the highest state 23
        // swim speed, 10, with type 6.
        case 5:
        	if(RaceCanvas.eventIndex == 0) {
            	if(posX >= 50 && posX <= rightLimit) {
                	direction = 4;
	                nextSpeed = 5;
                } else if((posX > rightLimit) && (posX <= ((MapRenderer.maxScroll - (3 * spacing)) - 1))) {
                	direction = 5;
	                nextSpeed = 4;
                } else if(posX >= (MapRenderer.maxScroll - 3 * spacing) && posX <= (MapRenderer.maxScroll - 2 * spacing) - 1) {
                	direction = 6;
	                nextSpeed = 4;
                } else if(posX >= (MapRenderer.maxScroll - 2 * spacing) && posX <= (MapRenderer.maxScroll - spacing) - 1) {
                	direction = 7;
	                nextSpeed = 2;
                } else if(posX >= (MapRenderer.maxScroll - spacing) && posX <= MapRenderer.maxScroll) {
	                direction = 5;
	                nextSpeed = 3;
                }
            } else if(RaceCanvas.eventIndex == 1) {
        		if(posX >= 50 && posX <= boundaries[1] + spacing) {
        			direction = 14;
                    nextSpeed = 6;
        			if(posX >= boundaries[0] + spacing && posX <= boundaries[1] + spacing) {
        				nextSpeed = 6;
        				direction = 12;
        			}
        	}
        	checkHitZones();
        	} else if(RaceCanvas.eventIndex == 2) {
        		if(!atEnd && posX >= 45 && posX <= 185) {
            		direction = 17;
            		nextSpeed = 20;
            	}
        		if(posX >= trackEnd - 70) {
    	    		atEnd = true;
    	    	}
            	if(atEnd && (posX > trackEnd - 192 && posX < trackEnd - 70)) {
        			direction = 19;
        		}
            	if(!atEnd && (posX > trackEnd - 192 && posX < trackEnd - 70)) {
            		direction = 24;
            		nextSpeed = 7;
            	}
            	if(posX > 185 && posX <= trackEnd - 2 * spacing - 1) {
            		direction = 18;
            		nextSpeed = 6;
            	}
            	if(posX >= trackEnd - 2 * spacing && posX <= trackEnd - 192) {
            		direction = 23;
            		nextSpeed = 10;
            	}
        		if(lane5Stopped == 0) {
    	        	laneCounts[5] = 0;
    	        	lane5Ticks++;
    	        }
            	if(atEnd && posX <= 80) {
                    posX = 80;
                    lane5Stopped = -1;
                    laneCounts[5] = lane5Ticks;
                    if(RaceCanvas.rankOrder[0] != 0x5 && RaceCanvas.rankOrder[0x1] != 0x5) {
                    	direction = 21;
                    } else {
                    	direction = 20;
                    }
                }
            }
        	if(RaceCanvas.eventIndex == 2) break;
        	if(lane5Stopped == 0) {
        		laneCounts[5] = 0;
    			lane5Ticks++;
        	}
        	if(posX > (MapRenderer.maxScroll + 75))
            {
        		lane5Stopped = -1;
        		laneCounts[5] = lane5Ticks;
                nextSpeed = 1;
                direction = 7;
                if(posX > (MapRenderer.maxScroll + 143))
                {
                    if(RaceCanvas.rankOrder[0] != 0x5 && RaceCanvas.rankOrder[0x1] != 0x5)
                    {
                        direction = 11;
                    } else
                    {
                        direction = 8;
                    }
                    nextSpeed = 0;
                    posX = MapRenderer.maxScroll + 143;
                }
            }
            if(RaceCanvas.levelPanelShown == 1)
            {
                if(RaceCanvas.rankOrder[0] == 0x5)
                {
                    posX = MapRenderer.maxScroll + 116;
                    posY = 148;
                    direction = 8;
                } else
                if(RaceCanvas.rankOrder[0x1] == 0x5)
                {
                    posX = MapRenderer.maxScroll + 78;
                    posY = 155;
                    direction = 9;
                } else
                if(RaceCanvas.rankOrder[0x2] == 0x5)
                {
                    posX = MapRenderer.maxScroll + 156;
                    posY = 159;
                    direction = 10;
                }
            }
            break;
        // Type 6 finishes past maxScroll + 75 and is held furthest out, at + 160.
        case 6:
        	if(RaceCanvas.eventIndex == 0) {
            	if(posX >= 50 && posX <= rightLimit) {
                	direction = 4;
	                nextSpeed = 6;
                } else if((posX > rightLimit) && (posX <= ((MapRenderer.maxScroll - (3 * spacing)) - 1))) {
                	direction = 5;
	                nextSpeed = 4;
                } else if(posX >= (MapRenderer.maxScroll - 3 * spacing) && posX <= (MapRenderer.maxScroll - 2 * spacing) - 1) {
                	direction = 6;
	                nextSpeed = 5;
                } else if(posX >= (MapRenderer.maxScroll - 2 * spacing) && posX <= (MapRenderer.maxScroll - spacing) - 1) {
                	direction = 5;
	                nextSpeed = 4;
                } else if(posX >= (MapRenderer.maxScroll - spacing) && posX <= MapRenderer.maxScroll) {
	                direction = 7;
	                nextSpeed = 3;
                }
            } else if(RaceCanvas.eventIndex == 1) {
        		if(posX >= 50 && posX <= boundaries[1] + spacing) {
        			direction = 14;
                    nextSpeed = 8;
        			if(posX >= boundaries[0] + spacing && posX <= boundaries[1] + spacing) {
        				nextSpeed = 6;
        				direction = 12;
        			}
        	}
        	checkHitZones();
        	} else if(RaceCanvas.eventIndex == 2) {
        		if(!atEnd && posX >= 45 && posX <= 185) {
            		direction = 17;
            		nextSpeed = 20;
            	}
        		if(posX >= trackEnd - 70) {
    	    		atEnd = true;
    	    	}
            	if(atEnd && (posX > trackEnd - 192 && posX < trackEnd - 70)) {
        			direction = 19;
        		}
            	if(!atEnd && (posX > trackEnd - 192 && posX < trackEnd - 70)) {
            		direction = 24;
            		nextSpeed = 7;
            	}
            	if(posX > 185 && posX <= trackEnd - 2 * spacing - 1) {
            		direction = 18;
            		nextSpeed = 5;
            	}
            	if(posX >= trackEnd - 2 * spacing && posX <= trackEnd - 192) {
            		direction = 23;
            		nextSpeed = 10;
            	}
        		if(lane6Stopped == 0) {
    	        	laneCounts[6] = 0;
    	        	lane6Ticks++;
    	        }
            	if(atEnd && posX <= 80) {
                    posX = 80;
                    lane6Stopped = -1;
                    laneCounts[6] = lane6Ticks;
                    if(RaceCanvas.rankOrder[0] != 0x6 && RaceCanvas.rankOrder[0x1] != 0x6) {
                    	direction = 21;
                    } else {
                    	direction = 20;
                    }
                }
            }
        	if(RaceCanvas.eventIndex == 2) break;
        	if(lane6Stopped == 0) {
        		laneCounts[6] = 0;
    			lane6Ticks++;
        	}
        	if(posX > (MapRenderer.maxScroll + 75))
            {
        		lane6Stopped = -1;
        		laneCounts[6] = lane6Ticks;
                nextSpeed = 1;
                direction = 7;
                if(posX > (MapRenderer.maxScroll + 160))
                {
                    if(RaceCanvas.rankOrder[0] != 0x6 && RaceCanvas.rankOrder[0x1] != 0x6)
                    {
                        direction = 11;
                    } else
                    {
                        direction = 8;
                    }
                    nextSpeed = 0;
                    posX = MapRenderer.maxScroll + 160;
                }
            }
            if(RaceCanvas.levelPanelShown == 1)
            {
                if(RaceCanvas.rankOrder[0] == 0x6)
                {
                    posX = MapRenderer.maxScroll + 116;
                    posY = 148;
                    direction = 8;
                } else
                if(RaceCanvas.rankOrder[0x1] == 0x6)
                {
                    posX = MapRenderer.maxScroll + 78;
                    posY = 155;
                    direction = 9;
                } else
                if(RaceCanvas.rankOrder[0x2] == 0x6)
                {
                    posX = MapRenderer.maxScroll + 156;
                    posY = 159;
                    direction = 10;
                }
            }
            break;
        // Type 7 finishes past maxScroll + 78 and is held at + 150; its third sprint zone drops it
        // to state 7 at speed 1.
        case 7:
        	if(RaceCanvas.eventIndex == 0) {
            	if(posX >= 50 && posX <= rightLimit) {
                	direction = 4;
	                nextSpeed = 6;
                } else if((posX > rightLimit) && (posX <= ((MapRenderer.maxScroll - (3 * spacing)) - 1))) {
                	direction = 5;
	                nextSpeed = 4;
                } else if(posX >= (MapRenderer.maxScroll - 3 * spacing) && posX <= (MapRenderer.maxScroll - 2 * spacing) - 1) {
                	direction = 7;
	                nextSpeed = 1;
                } else if(posX >= (MapRenderer.maxScroll - 2 * spacing) && posX <= (MapRenderer.maxScroll - spacing) - 1) {
                	direction = 5;
	                nextSpeed = 5;
                } else if(posX >= (MapRenderer.maxScroll - spacing) && posX <= MapRenderer.maxScroll) {
	                direction = 14;
	                nextSpeed = 6;
                }
            } else if(RaceCanvas.eventIndex == 1) {
        		if(posX >= 50 && posX <= boundaries[1] + spacing) {
        			direction = 14;
                    nextSpeed = 7;
        			if(posX >= boundaries[0] + spacing && posX <= boundaries[1] + spacing) {
        				nextSpeed = 6;
        				direction = 12;
        			}
        	}
        	checkHitZones();
        	} else if(RaceCanvas.eventIndex == 2) {
        		if(!atEnd && posX >= 45 && posX <= 185) {
            		direction = 17;
            		nextSpeed = 20;
            	}
        		if(posX >= trackEnd - 70) {
    	    		atEnd = true;
    	    	}
            	if(atEnd && (posX > trackEnd - 192 && posX < trackEnd - 70)) {
        			direction = 19;
        		}
            	if(!atEnd && (posX > trackEnd - 192 && posX < trackEnd - 70)) {
            		direction = 24;
            		nextSpeed = 7;
            	}
            	if(posX > 185 && posX <= trackEnd - 2 * spacing - 1) {
            		direction = 18;
            		nextSpeed = 8;
            	}
            	if(posX >= trackEnd - 2 * spacing && posX <= trackEnd - 192) {
            		direction = 23;
            		nextSpeed = 9;
            	}
        		if(lane7Stopped == 0) {
    	        	laneCounts[7] = 0;
    	        	lane7Ticks++;
    	        }
            	if(atEnd && posX <= 80) {
                    posX = 80;
                    lane7Stopped = -1;
                    laneCounts[7] = lane7Ticks;
                    if(RaceCanvas.rankOrder[0] != 0x7 && RaceCanvas.rankOrder[0x1] != 0x7) {
                    	direction = 21;
                    } else {
                    	direction = 20;
                    }
                }
            }
        	if(RaceCanvas.eventIndex == 2) break;
        	if(lane7Stopped == 0) {
        		laneCounts[7] = 0;
    			lane7Ticks++;
        	}
        	if(posX > (MapRenderer.maxScroll + 78))
            {
        		lane7Stopped = -1;
        		laneCounts[7] = lane7Ticks;
                nextSpeed = 1;
                direction = 7;
                if(posX > (MapRenderer.maxScroll + 150))
                {
                    if(RaceCanvas.rankOrder[0] != 0x7 && RaceCanvas.rankOrder[0x1] != 0x7)
                    {
                        direction = 11;
                    } else
                    {
                        direction = 8;
                    }
                    nextSpeed = 0;
                    posX = MapRenderer.maxScroll + 150;
                }
            }
            if(RaceCanvas.levelPanelShown == 1)
            {
                if(RaceCanvas.rankOrder[0] == 0x7)
                {
                    posX = MapRenderer.maxScroll + 116;
                    posY = 148;
                    direction = 8;
                } else
                if(RaceCanvas.rankOrder[0x1] == 0x7)
                {
                    posX = MapRenderer.maxScroll + 78;
                    posY = 155;
                    direction = 9;
                } else
                if(RaceCanvas.rankOrder[0x2] == 0x7)
                {
                    posX = MapRenderer.maxScroll + 156;
                    posY = 159;
                    direction = 10;
                }
            }
            break;
        // Type 8 finishes past maxScroll + 78 and is held closest in, at + 135; its fourth sprint
        // zone is state 7 at speed 1.
        case 8:
        	if(RaceCanvas.eventIndex == 0) {
            	if(posX >= 50 && posX <= rightLimit) {
                	direction = 4;
	                nextSpeed = 5;
                } else if((posX > rightLimit) && (posX <= ((MapRenderer.maxScroll - (3 * spacing)) - 1))) {
                	direction = 5;
	                nextSpeed = 4;
                } else if(posX >= (MapRenderer.maxScroll - 3 * spacing) && posX <= (MapRenderer.maxScroll - 2 * spacing) - 1) {
                	direction = 6;
	                nextSpeed = 5;
                } else if(posX >= (MapRenderer.maxScroll - 2 * spacing) && posX <= (MapRenderer.maxScroll - spacing) - 1) {
                	direction = 7;
	                nextSpeed = 1;
                } else if(posX >= (MapRenderer.maxScroll - spacing) && posX <= MapRenderer.maxScroll) {
	                direction = 5;
	                nextSpeed = 3;
                }
            } else if(RaceCanvas.eventIndex == 1) {
        		if(posX >= 50 && posX <= boundaries[1] + spacing) {
        			direction = 14;
                    nextSpeed = 6;
        			if(posX >= boundaries[0] + spacing && posX <= boundaries[1] + spacing) {
        				nextSpeed = 6;
        				direction = 12;
        			}
        	}
        	checkHitZones();
        	} else if(RaceCanvas.eventIndex == 2) {
        		if(!atEnd && posX >= 45 && posX <= 185) {
            		direction = 17;
            		nextSpeed = 20;
            	}
        		if(posX >= trackEnd - 70) {
    	    		atEnd = true;
    	    	}
            	if(atEnd && (posX > trackEnd - 192 && posX < trackEnd - 70)) {
        			direction = 19;
        		}
            	if(!atEnd && (posX > trackEnd - 192 && posX < trackEnd - 70)) {
            		direction = 24;
            		nextSpeed = 8;
            	}
            	if(posX > 185 && posX <= trackEnd - 2 * spacing - 1) {
            		direction = 18;
            		nextSpeed = 6;
            	}
            	if(posX >= trackEnd - 2 * spacing && posX <= trackEnd - 192) {
            		direction = 23;
            		nextSpeed = 6;
            	}
        		if(lane8Stopped == 0) {
    	        	laneCounts[8] = 0;
    	        	lane8Ticks++;
    	        }
            	if(atEnd && posX <= 80) {
                    posX = 80;
                    lane8Stopped = -1;
                    laneCounts[8] = lane8Ticks;
                    if(RaceCanvas.rankOrder[0] != 0x8 && RaceCanvas.rankOrder[0x1] != 0x8) {
                    	direction = 21;
                    } else {
                    	direction = 20;
                    }
                }
            }		
        	if(RaceCanvas.eventIndex == 2) break;
        	if(lane8Stopped == 0) {
        		laneCounts[8] = 0;
    			lane8Ticks++;
        	}
        	if(posX > (MapRenderer.maxScroll + 78))
            {
        		lane8Stopped = -1;
        		laneCounts[8] = lane8Ticks;
                nextSpeed = 1;
                direction = 7;
                if(posX > (MapRenderer.maxScroll + 135))
                {
                    if(RaceCanvas.rankOrder[0] != 0x8 && RaceCanvas.rankOrder[0x1] != 0x8)
                    {
                        direction = 11;
                    } else
                    {
                        direction = 8;
                    }
                    nextSpeed = 0;
                    posX = MapRenderer.maxScroll + 135;
                }
            }
            if(RaceCanvas.levelPanelShown == 1)
            {
                if(RaceCanvas.rankOrder[0] == 0x8)
                {
                    posX = MapRenderer.maxScroll + 116;
                    posY = 148;
                    direction = 8;
                } else
                if(RaceCanvas.rankOrder[0x1] == 0x8)
                {
                    posX = MapRenderer.maxScroll + 78;
                    posY = 155;
                    direction = 9;
                } else
                if(RaceCanvas.rankOrder[0x2] == 0x8)
                {
                    posX = MapRenderer.maxScroll + 156;
                    posY = 159;
                    direction = 10;
                }
            }
            break;

        // A type outside 0 to 8 gets no layout, so its direction and nextSpeed never change after
        // reset.
        default:
            break;
        }
    }
    
    /**
     * Called only from the event 1 branch of updateLayout. The zone ranges are tested with else-if
     * and do not overlap, so each call sets at most one zone, and a posX at or below boundaries[1]
     * + spacing matches none.
     */
    private void checkHitZones()
    {
    	// Pair k of boundaries (k from 0 to 9) is shifted right by (k + 1) * spacing. Each stretch
    	// from the end of pair k-1 to the end of pair k is a running zone in state 5 with its own
    	// nextSpeed. Inside pair k itself the actor goes to state 12 with nextSpeed 6. For
    	// example, with spacing 30 pair 1 spans 396 to 450, and its running zone starts at 271.
    	if(posX > boundaries[1] + spacing && posX <= boundaries[3] + 2 * spacing) {
			direction = 5;
			nextSpeed = 4;
			// One type per pair gets a narrower window, 10 in from the start and 4 in from the
			// end, with state 13. There it sets index k of the knockedHurdles array picked by the
			// rival slot that holds the type. Elsewhere in its own pair that type stays in state
			// 5, not 12. Pairs go to types as 1 to 5, 2 to 1, 3 to 2, 4 to 3, 8 to 8 and 9 to 4;
			// pairs 5, 6 and 7 have none.
			if(type == 5) {
    			if(posX >= boundaries[2] + 2 * spacing + 10 && posX <= boundaries[3] + 2 * spacing - 4) {
					nextSpeed = 5;
    				direction = 13;
    				// The flag goes to the array of whichever rival slot holds type 5, tested in
    				// order; it is set again on every pass in the window and nothing in this
    				// method clears it. If neither slot holds type 5, nothing is recorded.
    				if(RaceCanvas.rivalTwoIndex == 5) {
    					MapRenderer.knockedHurdles1[1] = 1; 
    				} else if(RaceCanvas.rivalThreeIndex == 5) {
    					MapRenderer.knockedHurdles2[1] = 1; 
    				}
    			}
			} else if(posX >= boundaries[2] + 2 * spacing && posX <= boundaries[3] + 2 * spacing) {
				nextSpeed = 6;
				direction = 12;
			}
		} else if(posX > boundaries[3] + 2 * spacing && posX <= boundaries[5] + 3 * spacing) {
			direction = 5;
			nextSpeed = 5;
			if(type == 1) {
    			if(posX >= boundaries[4] + 3 * spacing + 10 && posX <= boundaries[5] + 3 * spacing - 4) {
					nextSpeed = 5;
    				direction = 13;
    				// Only one rival slot is checked for this pair, so type 1 in any other slot
    				// leaves no record.
    				if(RaceCanvas.rivalOneIndex == 1) {
    					MapRenderer.knockedHurdles0[2] = 1; 
    				}
    			}
			} else if(posX >= boundaries[4] + 3 * spacing && posX <= boundaries[5] + 3 * spacing) {
				nextSpeed = 6;
				direction = 12;
			}
		} else if(posX > boundaries[5] + 3 * spacing && posX <= boundaries[7] + 4 * spacing) {
			direction = 5;
			nextSpeed = 3;
			if(type == 2) {
    			if(posX >= boundaries[6] + 4 * spacing + 10 && posX <= boundaries[7] + 4 * spacing - 4) {
					nextSpeed = 5;
    				direction = 13;
    				// The rival-one array is checked first, so if both slots held type 2 only
    				// knockedHurdles0 would be set.
    				if(RaceCanvas.rivalOneIndex == 2) {
    					MapRenderer.knockedHurdles0[3] = 1; 
    				} else if(RaceCanvas.rivalTwoIndex == 2) {
    					MapRenderer.knockedHurdles1[3] = 1; 
    				}
    			}
			} else if(posX >= boundaries[6] + 4 * spacing && posX <= boundaries[7] + 4 * spacing) {
				nextSpeed = 6;
				direction = 12;
			}
		} else if(posX > boundaries[7] + 4 * spacing && posX <= boundaries[9] + 5 * spacing) {
			direction = 5;
			nextSpeed = 4;
			if(type == 3) {
    			if(posX >= boundaries[8] + 5 * spacing + 10 && posX <= boundaries[9] + 5 * spacing - 4) {
					nextSpeed = 5;
    				direction = 13;
					if(RaceCanvas.rivalOneIndex == 3) {
    					MapRenderer.knockedHurdles0[4] = 1; 
    				} else if(RaceCanvas.rivalTwoIndex == 3) {
    					MapRenderer.knockedHurdles1[4] = 1; 
    				}
    			}
			} else if(posX >= boundaries[8] + 5 * spacing && posX <= boundaries[9] + 5 * spacing) {
				nextSpeed = 6;
				direction = 12;
			}
		} else if(posX > boundaries[9] + 5 * spacing && posX <= boundaries[11] + 6 * spacing) {
			direction = 5;
			nextSpeed = 5;
			if(posX >= boundaries[10] + 6 * spacing && posX <= boundaries[11] + 6 * spacing) {
				nextSpeed = 6;
				direction = 12;
			}
		} else if(posX > boundaries[11] + 6 * spacing && posX <= boundaries[13] + 7 * spacing) {
			direction = 5;
			nextSpeed = 2;
			if(posX >= boundaries[12] + 7 * spacing && posX <= boundaries[13] + 7 * spacing) {
				nextSpeed = 6;
				direction = 12;
			}
		} else if(posX > boundaries[13] + 7 * spacing && posX <= boundaries[15] + 8 * spacing) {
			direction = 5;
			nextSpeed = 3;
			if(posX >= boundaries[14] + 8 * spacing && posX <= boundaries[15] + 8 * spacing) {
				nextSpeed = 6;
				direction = 12;
			}
		} else if(posX > boundaries[15] + 8 * spacing && posX <= boundaries[17] + 9 * spacing) {
			direction = 5;
			nextSpeed = 4;
			if(type == 8) {
    			if(posX >= boundaries[16] + 9 * spacing + 10 && posX <= boundaries[17] + 9 * spacing - 4) {
					nextSpeed = 5;
    				direction = 13;
					// The flag index is 8, matching the pair number, as in the other pairs.
					if(RaceCanvas.rivalThreeIndex == 8) {
    					MapRenderer.knockedHurdles2[8] = 1; 
    				}
    			}
			} else if(posX >= boundaries[16] + 9 * spacing && posX <= boundaries[17] + 9 * spacing) {
				nextSpeed = 6;
				direction = 12;
			}
		} else if(posX > boundaries[17] + 9 * spacing && posX <= boundaries[19] + 10 * spacing) {
			direction = 5;
			nextSpeed = 6;
			if(type == 4) {
    			if(posX >= boundaries[18] + 10 * spacing + 10 && posX <= boundaries[19] + 10 * spacing - 4) {
					nextSpeed = 5;
    				direction = 13;
					if(RaceCanvas.rivalTwoIndex == 4) {
    					MapRenderer.knockedHurdles1[9] = 1; 
    				}
    			}
			} else if(posX >= boundaries[18] + 10 * spacing && posX <= boundaries[19] + 10 * spacing) {
				nextSpeed = 6;
				direction = 12;
			}
		} else if(posX > boundaries[19] + 10 * spacing && posX <= MapRenderer.maxScroll + 80) {
			direction = 6;
			nextSpeed = 8;
		}
    }
    
    /**
     * Only the event 2 branches set atEnd, so in events 0 and 1 this stays 0.
     */
    final int getDirection()
    {
    	if(atEnd) {
    		return 1;
    	}
    	return 0;
    }
    
    /**
     * Moves posX by the current speed only. In events 0 and 1 it rewrites maxScroll to the track
     * length plus 50, so the shared value depends on whether move or updateLayout ran last.
     */
    public final void move()
    {
    	if(RaceCanvas.eventIndex == 2) {
	        if(!atEnd) {
	        	// The test comes before the step, so posX can pass trackEnd - 70; with trackEnd
	        	// 800, posX 729 and speed 9 it ends at 738.
	        	if(posX <= trackEnd - 70) {
	                posX += speed;
	        	}
	        } else {
	        	// updateLayout holds the actor at 80 and stops it with state 20 or 21, so this
	        	// lower limit of 78 is reached only if speed is still above 0 on a pass.
	        	if(posX > 78) {
	        		posX -= speed;
	        	}
	        }
        } else if(RaceCanvas.eventIndex == 0) {
		    MapRenderer.maxScroll = MapRenderer.sprintLengths[RaceCanvas.subCursor] + 50;
		    // The test posX + 240 <= length + 50 lets the actor move only while posX is at most
		    // the length minus 190; with length 1160 that is 970.
		    if(posX + 240 <= MapRenderer.maxScroll) {
		        posX += speed;
		    }
	    } else {
		    MapRenderer.maxScroll = MapRenderer.hurdleLengths[RaceCanvas.subCursor] + 50;
		    if(posX + 240 <= MapRenderer.maxScroll) {
		        posX += speed;
		    }
	    }
    }

	final void update() //更新角色
	{
		// Once frame reaches the last column of the current row, the next call sets it back to 0
		// instead of calling tickFrame.
		if(frame < getFrameCount()) tickFrame();
		else frame = 0;
	    // Speed changes only when direction differs from status, so a new nextSpeed with an
	    // unchanged direction has no effect until the direction next changes. States 4 to 7, 12 to
	    // 14, 17, 18, 23 and 24 take nextSpeed, 19 takes a fixed 8, and 16 and 20 to 22 stop the
	    // actor. Any other state keeps the current speed.
	    if(status != direction)
	    {
	        // frame goes back to 0 because the new state may use a shorter row of frameCodes, and
	        // the old frame could lie past its end.
	        status = direction;
	        frame = 0;
	        switch(status)
	        {
	            case 17:
	            	speed = nextSpeed;
	                break;
	
	            case 18:
	            	speed = nextSpeed;
	                break;
	
	            case 23:
	            	speed = nextSpeed;
	                break;
	                
	            case 24:
	            	speed = nextSpeed;
	            	break;
	
	            case 7:
	            	speed = nextSpeed;
	                break;
	
	            case 5:
	            	speed = nextSpeed;
	                break;
	
	            case 4:
	            	speed = nextSpeed;
	                break;
	
	            case 6:
	            	speed = nextSpeed;
	                break;
	
	            case 14:
	            	speed = nextSpeed;
	                break;
	
	            case 12:
	            	speed = nextSpeed;
	                break;
	
	            case 13:
	            	speed = nextSpeed;
	                break;
	                
	            case 19:
	            	speed = 8;
	                break;
	
	            case 20:
	            	speed = 0;
	                break;
	
	            case 21:
	            	speed = 0;
	                break;
	
	            case 16:
	            	speed = 0;
	                break;
	                
	            case 22:
	                speed = 0;
	                break;
	
	            }
	        }
	}
	
	/**
	 * draw also calls update, so if both run in one tick the frame and state logic run twice in
	 * that tick.
	 */
	final void advance()
	{
		update();
		move();
		// This order matters. update copies nextSpeed, left by the previous layout pass, into
		// speed. move then steps with that speed against the length + 50 limit. updateLayout runs
		// last, so in events 0 and 1 it leaves maxScroll at the track length minus 360, and all
		// the finish and placing offsets are measured from that value.
		updateLayout();
	}
}
