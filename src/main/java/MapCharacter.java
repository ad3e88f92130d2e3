/*
 * Builds a story-scene character from a fixed-size record in the shared level byte table, loads
 * its image and sprite data, and draws it each frame with an animation chosen from its facing and
 * action code. The constructor reads the record in order through readShort, then forces the first
 * animation so that loadFlags fills flagA to flagD, which the step size is derived from. paint
 * also draws optional HUD overlays (item icons and a slot grid) before the character itself.
 * moveByStep and shiftPosition move the drawn offset in fixed steps, and containsPoint hit-tests
 * the record's box.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A character of a story scene: its record in the map character table, its art, animation and
 * walk.
 */
public class MapCharacter {

	/**
	 * Bit masks tested against an animation's sequence flags in loadFlags; LEFT and RIGHT gate
	 * flagA and flagB, and the literals 0x4 and 0x8 used there equal UP and DOWN, gating flagC and
	 * flagD.
	 */
	public static final int FLAG_DRAW_LEFT  = 1;
	public static final int FLAG_DRAW_RIGHT = 2;
	public static final int FLAG_DRAW_UP  = 4;
	public static final int FLAG_DRAW_DOWN = 8;
	
	public static final int MODE_FIRST = 1;
	public static final int MODE_SECOND = 2;
	public static final int MODE_THIRD= 4;
	public static final int MODE_FOURTH= 8;
	
	/**
	 * Direction codes read by moveByStep and shiftPosition; shiftPosition also accepts 5 to 8,
	 * which move the same way as 2, 1, 4 and 3.
	 */
	public static final int DIR_NONE = 0;
	public static final int DIR_UP = 1;
	public static final int DIR_DOWN = 2;
	public static final int DIR_RIGHT = 3;
	public static final int DIR_LEFT = 4;
	
	public int frameWidthIndex;
	public int frameHeightIndex;
	/**
	 * Four values of the current animation, reloaded by loadFlags whenever setAnimation switches
	 * animation; each is 0 unless its flag bit is set.
	 */
	public int flagA;
	public int flagB;
	public int flagC;
	public int flagD;
	
	public static final int STATE_IDLE = 0;
	/**
	 * Shared offset added to the animation indices that the constructor and paint choose, so
	 * changing it shifts every character at once.
	 */
	public static int baseFrame = 0;
	public static int ACTION_1 = 1;
	public static int ACTION_2 = 2;
	public static int ACTION_3 = 3;
	public static int ACTION_4 = 4;
	public static int ACTION_5 = 5;
	public static int ACTION_6 = 6;
	public static int ACTION_7 = 7;
	public static int ACTION_8 = 8;
	public static int ACTION_9 = 9;
	public static int ACTION_10 = 10;
	public static int ACTION_11 = 11;
	public static int ACTION_12 = 12;
	public static int ACTION_13 = 13;
	public static int ACTION_14 = 14;
	public static int ACTION_15 = 15;
	public static int ACTION_16 = 16;
	public static int ACTION_17 = 17;
	public static int ACTION_18 = 18;
	public static int ACTION_19 = 19;
	public static int ACTION_20 = 20;
	public static int ACTION_21 = 21;
	public static int ACTION_22 = 22;
	public static int ACTION_23 = 23;
	public static int ACTION_24 = 24;
	public static int ACTION_25 = 25;
	public static int ACTION_26 = 26;
	public static int ACTION_27 = 27;
	public static int ACTION_28 = 28;
	public static int ACTION_29 = 29;
	public static int ACTION_30 = 30;
	public static int ACTION_31 = 31;
	public static int ACTION_32 = 32;
	public static int ACTION_33 = 33;
	public static int FRAME_CHAR = 8;
	public static int ACTION_34 = 33;
	public static int ACTION_35 = 34;
	public static int ACTION_36 = 35;
	public static int ACTION_37 = 36;
	public static int ACTION_38 = 37;
	public static int ACTION_39 = 38;
	public static int ACTION_40 = 39;
	public static int ACTION_41 = 40;
	public static int ACTION_42 = 41;

	public static final int POSE_0 = 0;
	public static final int POSE_1 = 0;
	public static final int POSE_2 = 1;
	public static final int POSE_3 = 2;
	public static final int POSE_4 = 3;
	public static final int POSE_5 = 4;
	public static final int POSE_6 = 5;
	public static final int POSE_7 = 6;
	public static final int POSE_8 = 7;
	public static final int POSE_9 = 8;
	public static final int POSE_10 = 9;
	public static final int POSE_11 = 10;
	public static final int POSE_12 = 11;
	public static final int POSE_13 = 8;
	public static final int POSE_14 = 11;
	public static final int POSE_15 = 12;
	public static final int POSE_16 = 13;	
	public static final int POSE_17 = 14;
	public static final int POSE_18 = 15;	
	public static final int POSE_19 = 12;
	public static final int POSE_20 = 15;
	public static final int POSE_21 = 16;
	public static final int POSE_22 = 17;
	public static final int POSE_23 = 18;
	public static final int POSE_24 = 19;
	public static final int POSE_25 = 20;
	public static final int POSE_26 = 21;
	public static final int POSE_27 = 22;
	public static final int POSE_28 = 23;
	

	int spriteKind;

	String spriteName;
	int spriteIndex;

	/**
	 * Byte offset into ArkGameCanvas.levelMapA; each readShort call advances it by two.
	 */
	int dataCursor;
	boolean flipped;
	boolean visible;

	boolean paused;

	int frameCount;
	int offsetX, offsetY;
	/**
	 * Pixels per step for moveByStep and shiftPosition, taken from the integer part of an
	 * animation value with eight fraction bits.
	 */
	int moveStep;
	
	public boolean isBoss;

	String resourcePath;
	String resourceName;
	/**
	 * Running offsets that moveByStep checks against its limits; velocityX follows up and down
	 * moves and velocityY follows right and left moves, while posX and posY hold the drawn shift.
	 */
	int velocityY;
	int velocityX;
	/**
	 * Offset added to the paint origin when drawing and to the box in containsPoint.
	 */
	int posX;
	int posY;
	int frameTicks;
	/**
	 * Facing and action code, 1 to 16 through setFrame; paint turns it into an animation index,
	 * with 1 to 4 as base animations and higher groups of four as one-shots that fall back to
	 * them.
	 */
	byte currentFrame;
	Image[] frameImages;
	FrameAnimator animator = null;
	/**
	 * Hit box corner relative to posX/posY, and its size, read from the character record and used
	 * by containsPoint.
	 */
	int anchorX, anchorY;
	int boundsWidth;
	int boundsHeight;
	int ticks;
	int hitOffsetX, hitOffsetY, hitWidth, hitHeight;
	public boolean loopEnabled = false;
	public int repeatCount;
	public int speed;
	int lastX;
	int lastY;
	int lastFrame;
	int lastAction = -1;

	/**
	 * Chooses which family of animations paint uses; setFrame sets it to the opposite of flipped
	 * for character indices 6 and up.
	 */
	boolean active = true;

	/**
	 * setState stores a request in pendingState and zeroes these two counters.
	 */
	int stateTicks = STATE_IDLE;
	byte subState = STATE_IDLE;
	int jumpTarget = STATE_IDLE;
	int pendingState = STATE_IDLE;

	public static byte PRIORITY_HIGH = 5;
	public static byte PRIORITY_MID = 5;
	public static byte PRIORITY_LOW = 2;
	public static byte PRIORITY_MIN = 2;

	int[] frameCycle = {0, 1, 0, 2};

	public final static byte TYPE_A = 1;
	public final static byte TYPE_B = 2;
	public final static byte TYPE_C = 3;

	/**
	 * With a null name, the name comes from ArkGameCanvas.characterNames at the same index, so the
	 * index must be valid for that table, for characterArt and for the record table.
	 */
	public MapCharacter(String name, int index, int kind) {
		spriteIndex = index;
		this.spriteKind = kind;

		if (name == null) {
			spriteName = ArkGameCanvas.characterNames[spriteIndex];
		} else {
			spriteName = name;
		}

		// Each sprite's entry starts at 2 + index * characterRecordSize in levelMapA; e.g. index 3
		// with a record size of 20 starts at byte 62. The reads below must stay in this order,
		// since each one advances the cursor.
		dataCursor = 2 + spriteIndex * ArkGameCanvas.characterRecordSize;

		// the first word of the entry is skipped
		readShort();

		// Seven unsigned 16-bit values follow; a frameCount of 4 marks the character as a boss.
		frameCount = readShort();
		offsetX = readShort();
		offsetY = readShort();
		anchorX = readShort();
		anchorY = readShort();
		boundsWidth = readShort();
		boundsHeight = readShort();

		resourcePath = "/" + ArkGameCanvas.characterArt[spriteIndex];

		if (frameCount == 4) {
			isBoss = true;
		}

		// init runs after the record is read but before the art is loaded; its body is empty here,
		// so an override sees the record fields but no images or animator.
		init();
		
		frameImages = new Image[1];
		
		// One resource path from characterArt names both the image and the sprite data, as
		// path.png and path.bin.
		frameImages[0] = ArkGameCanvas.loadImage(
				resourcePath + ".png");

		animator = new FrameAnimator(
				GameScreen.loadSprite(resourcePath + ".bin", 0));

		// resetPosition sets currentFrame to 1, so the forced call starts animation baseFrame; the
		// forced set also loads flagA to flagD, which the step size below needs.
		resetPosition();
		setAnimation(baseFrame + currentFrame - 1, true);

		// flagB takes priority over flagA. The magnitude is kept and its low eight bits are
		// dropped, so 0x0300 (768) gives a step of 3 pixels and any value below 256 gives 0.
		moveStep = flagB != 0 ? Math.abs(flagB) : Math.abs(flagA);

		moveStep >>= 8;

		active = true;
	}

	/**
	 * Drops each image reference and then the array, and asks for garbage collection; a second
	 * call returns at once because the array is already null.
	 */
	public void releaseImages() {
		
		if (frameImages == null) {
			return;
		}
		
		for (int j = 0; j < frameImages.length; j++) {
			frameImages[j] = null;
		}
		frameImages = null;
		System.gc();
	}

	public void init() {
	}

	public void setState(int state) {
		pendingState = state;
		subState = STATE_IDLE;
		stateTicks = STATE_IDLE;
	}

	
	/**
	 * Chooses this frame's animation, then draws the optional item icons, the optional slot grid
	 * and finally the character at the origin x, y plus posX, posY.
	 */
	public void paint(Graphics graphics, int x, int y) {
		if (visible == false) {
			return;
		}

		
		// Resets the tick counter once it passes 9999 so it cannot grow without bound.
		if (ticks > 9999) {
			ticks = 0;
		}

		if (GameScreen.showItemIcons) {
			if (GameScreen.bonusTimer > 0) {
				// Anchor 20 is Graphics.TOP | Graphics.LEFT, so the coordinates give each image's
				// top-left corner.
				graphics.drawImage(GameScreen.bonusIcon, x + 255, y + 142, 20);
			}

			if (GameScreen.eggCount != 0) {

				// Icons load lazily: on the first paint with a nonzero count the icon is loaded
				// but not drawn, so it appears from the next paint on.
				if (GameScreen.eggIcon != null) {
					graphics.drawImage(GameScreen.eggIcon, x + 498, y + 335, 20);
				} else {
					GameScreen.eggIcon = ArkGameCanvas.loadImage("/ddicon/xiaojidan.png");
				}
			}

			if (GameScreen.milkCount != 0) {
				if (GameScreen.milkIcon != null) {
					graphics.drawImage(GameScreen.milkIcon, x + 66, y + 334, 20);
				} else {
					GameScreen.milkIcon = ArkGameCanvas.loadImage("/ddicon/xiaoniunai.png");
				}
			}
		}

		
		if (active) {
			// once a one-shot animation ends, fall back to the matching base animation
			if (currentFrame > 0x4 && currentFrame <= 0x8) {
				// For currentFrame 6 the one-shot is animation 9 (6 - 1 + 4); once animator
				// reports it finished, animation baseFrame + 1 is set.
				if (animator.isFinishedIn(currentFrame - 1 + 4,
						currentFrame - 1 + 4)) {
					setAnimation(baseFrame + currentFrame - 0x5, false);
				}
			} else if (currentFrame > 0x8 && currentFrame <= 0xC) {
				if (animator.isFinishedIn(currentFrame - 1 + 4,
						currentFrame - 1 + 4)) {
					setAnimation(baseFrame + currentFrame - 0x9, false);
				}
			} else if (currentFrame > 0xC && currentFrame / 0x4 <= 0x10) {
				if (animator.isFinishedIn(currentFrame - 1 + 4,
						(currentFrame) - 1 + 4)) {
					setAnimation(baseFrame + (currentFrame) - 0xD, false);
				}
			} else if (currentFrame > 0x10 && currentFrame <= 0x14) {
				if (animator.isFinishedIn((currentFrame) - 1 + 4,
						(currentFrame) - 1 + 4)) {
					
					setAnimation(baseFrame + currentFrame - 0x11, false);

				}
			} else if (currentFrame < 0x5) {
				// Codes 1 to 4 map straight to base animations baseFrame + 0 to 3 and are
				// reselected on every paint without force.
				setAnimation(baseFrame + (currentFrame) - 1, false);
			}

			
			// Runs only for characters other than index 0 while a speaker is set. The loop
			// compares each name in GameScreen.spriteList with the speaker, and every pass calls
			// setAnimation, so the pass for the list's last entry makes the final call.
			if (spriteIndex != 0 && ArkGameCanvas.speakerName != null) {
				for (int idx = 0; idx < GameScreen.spriteList.size(); idx++) {
					if (ArkGameCanvas.debugMode
							&& ((MapCharacter) GameScreen.spriteList.elementAt(idx)).spriteName
									.compareTo(ArkGameCanvas.speakerName) == 0) {
						setAnimation(baseFrame + currentFrame - 0x1, false);
					} else if ((((MapCharacter) GameScreen.spriteList.elementAt(idx)).spriteName)
							.compareTo(ArkGameCanvas.speakerName) == 0) {
						// For a speaker match, a code above 4 drops by four to its base index, as
						// in the fall-back above; codes 1 to 4 keep their own base index.
						if (currentFrame > 0x4) {
							setAnimation(baseFrame + currentFrame - 0x5, false);
						} else {
							setAnimation(baseFrame + currentFrame - 0x1, false);
						}
					} else {
						setAnimation(baseFrame + currentFrame - 0x1, false);
					}

				}
			}
		} else {
			// Inactive characters use animations from ACTION_4 on, without baseFrame: code 1 gives
			// 4 and code 2 gives 5.
			setAnimation(ACTION_4 + currentFrame - 1, false);
		}

		// Slots form two blocks, each three columns by three rows, at x + 176 and x + 320,
		// starting at y + 192. Slot 4, for example, lands in block one at column 1, row 1, which
		// is x + 176 + w, y + 192 + h, where w and h are the slot image size.
		if (GameScreen.showSlots) {

			for (int slot = 0; slot < MenuItems.slotUsed.length; slot++) {
				if (MenuItems.slotUsed[slot]) {
					if (slot < 0x3) {
						graphics.drawImage(GameScreen.slotImage, x + 176 + GameScreen.slotImage.getWidth() * slot,
								y + 192, 20);
					} else if (slot > 0x5 && slot <= 0x8) {
						graphics.drawImage(GameScreen.slotImage, x + 176
								+ GameScreen.slotImage.getWidth() * (slot - 0x6), y + 192
								+ GameScreen.slotImage.getHeight() * 0x2, 20);
					} else if (slot < 0x6 && slot > 0x2) {
						graphics.drawImage(GameScreen.slotImage, x + 176
								+ GameScreen.slotImage.getWidth() * (slot - 0x3), y + 192
								+ GameScreen.slotImage.getHeight(), 20);
					} else if (slot < 0xC && slot >= 0x9) {
						graphics.drawImage(GameScreen.slotImage, x + 320
								+ GameScreen.slotImage.getWidth() * (slot - 0x9), y + 192, 20);
					} else if (slot < 0xF && slot >= 0xC) {
						graphics.drawImage(GameScreen.slotImage, x + 320
								+ GameScreen.slotImage.getWidth() * (slot - 0xC), y + 192
								+ GameScreen.slotImage.getHeight(), 20);
					} else if (slot >= 0xF) {
						graphics.drawImage(GameScreen.slotImage, x + 320
								+ GameScreen.slotImage.getWidth() * (slot - 0xF), y + 192
								+ GameScreen.slotImage.getHeight() * 0x2, 20);
					}
				}

				// The selection overlay is placed with the size of slotImage, not
				// slotSelectedImage, so frame and overlay share one cell.
				if (MenuItems.slotSelected[slot]) {
					if (slot < 0x3) {
						graphics.drawImage(GameScreen.slotSelectedImage, x + 176 + GameScreen.slotImage.getWidth() * slot,
								y + 192, 20);
					} else if (slot > 0x5 && slot <= 0x8) {
						graphics.drawImage(GameScreen.slotSelectedImage, x + 176
								+ GameScreen.slotImage.getWidth() * (slot - 0x6), y + 192
								+ GameScreen.slotImage.getHeight() * 0x2, 20);
					} else if (slot < 0x6 && slot > 0x2) {
						graphics.drawImage(GameScreen.slotSelectedImage, x + 176
								+ GameScreen.slotImage.getWidth() * (slot - 0x3), y + 192
								+ GameScreen.slotImage.getHeight(), 20);
					} else if (slot < 0xC && slot >= 0x9) {
						graphics.drawImage(GameScreen.slotSelectedImage, x + 320
								+ GameScreen.slotImage.getWidth() * (slot - 0x9), y + 192, 20);
					} else if (slot < 0xF && slot >= 0xC) {
						graphics.drawImage(GameScreen.slotSelectedImage, x + 320
								+ GameScreen.slotImage.getWidth() * (slot - 0xC), y + 192
								+ GameScreen.slotImage.getHeight(), 20);
					} else if (slot >= 0xF) {
						graphics.drawImage(GameScreen.slotSelectedImage, x + 320
								+ GameScreen.slotImage.getWidth() * (slot - 0xF), y + 192
								+ GameScreen.slotImage.getHeight() * 0x2, 20);
					}
				}

				// A first entry of -1 marks an empty slot; otherwise entry 0 minus 8 picks the
				// image row and entry 4 minus 1 the column. A kind of 9 with an entry 4 of 2
				// therefore uses slotItemImages[1][1].
				if (MenuItems.slotContents[slot][0] != -1) {
					if (slot < 0x3) {
						graphics.drawImage(
								GameScreen.slotItemImages[MenuItems.slotContents[slot][0] - 0x8][MenuItems.slotContents[slot][0x4] - 1],
								x + 176 + GameScreen.slotImage.getWidth() * slot, y + 192, 20);
					} else if (slot > 0x5 && slot <= 0x8) {
						graphics.drawImage(
								GameScreen.slotItemImages[MenuItems.slotContents[slot][0] - 0x8][MenuItems.slotContents[slot][0x4] - 1],
								x + 176 + GameScreen.slotImage.getWidth() * (slot - 0x6),
								y + 192 + GameScreen.slotImage.getHeight() * 0x2, 20);
					} else if (slot < 0x6 && slot > 0x2) {
						graphics.drawImage(
								GameScreen.slotItemImages[MenuItems.slotContents[slot][0] - 0x8][MenuItems.slotContents[slot][0x4] - 1],
								x + 176 + GameScreen.slotImage.getWidth() * (slot - 0x3),
								y + 192 + GameScreen.slotImage.getHeight(), 20);
					} else if (slot < 0xC && slot >= 0x9) {
						graphics.drawImage(
								GameScreen.slotItemImages[MenuItems.slotContents[slot][0] - 0x8][MenuItems.slotContents[slot][0x4] - 1],
								x + 320 + GameScreen.slotImage.getWidth() * (slot - 0x9), y + 192, 20);
					} else if (slot < 0xF && slot >= 0xC) {
						graphics.drawImage(
								GameScreen.slotItemImages[MenuItems.slotContents[slot][0] - 0x8][MenuItems.slotContents[slot][0x4] - 1],
								x + 320 + GameScreen.slotImage.getWidth() * (slot - 0xC),
								y + 192 + GameScreen.slotImage.getHeight(), 20);
					} else if (slot >= 0xF) {
						graphics.drawImage(
								GameScreen.slotItemImages[MenuItems.slotContents[slot][0] - 0x8][MenuItems.slotContents[slot][0x4] - 1],
								x + 320 + GameScreen.slotImage.getWidth() * (slot - 0xF),
								y + 192 + GameScreen.slotImage.getHeight() * 0x2, 20);
					}
				}
			}

		}

		// While flashing, the current animation is set again with force on every paint, and
		// flashing ends once flashTicks reaches 100; this method only ever increases flashTicks.
		if (GameScreen.flashing) {
			animator.setAnimation(animator.animIndex, true);
			if (++GameScreen.flashTicks >= 100) {
				GameScreen.flashing = false;
			}
		} else {
			animator.setAnimation(animator.animIndex, false);
		}
		
		animator.draw(frameImages, posX + x, posY + y);
	}

	
	/**
	 * Each limit is checked before stepping, so an offset can pass it by less than one step:
	 * velocityX 5, maxX 6 and moveStep 3 give 8, after which further down moves stop. The Y limits
	 * come before the X limits in the parameters, and the X limits bound up and down moves.
	 */
	public void moveByStep(int direction, int minY, int minX, int maxY, int maxX) {
		switch (direction) {
		case DIR_UP:
			if (velocityX > minX) {
				velocityX -= moveStep;
				shiftPosition(direction);
			}
			break;

		case DIR_DOWN:
			if (velocityX < maxX) {
				velocityX += moveStep;
				shiftPosition(direction);
			}
			break;

		case DIR_RIGHT:
			if (velocityY < maxY) {
				velocityY += moveStep;
				shiftPosition(direction);
			}
			break;

		case DIR_LEFT:
			if (velocityY > minY) {
				velocityY -= moveStep;
				shiftPosition(direction);
			}
			break;

		}
	}

	/**
	 * Moves the drawn offset by one moveStep without checking any limit; direction codes other
	 * than 1 to 8 do nothing.
	 */
	public void shiftPosition(int direction) {
		switch (direction) {
		case DIR_UP:
			posY -= moveStep;
			break;

		case DIR_DOWN:
			posY += moveStep;
			break;

		case DIR_RIGHT:
			posX += moveStep;
			break;

		case DIR_LEFT:
			posX -= moveStep;
			break;

		case 5:
			posY += moveStep;
			break;

		case 6:
			posY -= moveStep;
			break;

		case 7:
			posX -= moveStep;
			break;

		case 8:
			posX += moveStep;
			break;
			
		}
	}

	/**
	 * The box is inclusive on every edge: with posX 10, anchorX -8 and boundsWidth 16, px from 2
	 * to 18 counts as inside. A hidden character never reports a hit.
	 */
	public boolean containsPoint(int px, int py) {
		if (visible) {
			if (px >= posX + anchorX && py >= posY + anchorY
					&& px <= posX + anchorX + boundsWidth
					&& py <= posY + anchorY + boundsHeight) {
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Codes outside 1 to 16 leave currentFrame unchanged, but the active update below still runs.
	 */
	public void setFrame(int idx) {

		switch (idx) {
		case 1:
			currentFrame = 1;
			break;
		case 2:
			currentFrame = 2;
			break;
		case 3:
			currentFrame = 3;
			break;
		case 4:
			currentFrame = 4;
			break;
		case 5:
			currentFrame = 5;
			break;
		case 6:
			currentFrame = 6;
			break;
		case 7:
			currentFrame = 7;
			break;
		case 8:
			currentFrame = 8;
			break;
		case 9:
			currentFrame = 9;
			break;
		case 10:
			currentFrame = 10;
			break;
		case 11:
			currentFrame = 11;
			break;
		case 12:
			currentFrame = 12;
			break;
		case 13:
			currentFrame = 13;
			break;
		case 14:
			currentFrame = 14;
			break;
		case 15:
			currentFrame = 15;
			break;
		case 16:
			currentFrame = 16;
			break;
		default:
			break;

		}
		
		// active becomes the opposite of flipped. resetPosition sets flipped to true, so such a
		// character turns inactive on its first setFrame unless flipped has been cleared.
		if (spriteIndex >= 6) {
			if (flipped) {
				active = false;
			} else {
				active = true;
			}
		}
	}

	/**
	 * Swaps codes 1 with 2 and 3 with 4 before calling setFrame; codes 5 to 16 pass through
	 * unchanged and other codes are ignored.
	 */
	public void setFrameIndirect(int idx) {
		switch (idx) {
		case 1:
			setFrame(2);
			break;
		case 2:
			setFrame(1);
			break;
		case 3:
			setFrame(4);
			break;
		case 4:
			setFrame(3);
			break;
		case 5:
			setFrame(5);
			currentFrame = 5;			
			break;
		case 6:
			setFrame(6);
			currentFrame = 6;
			break;
		case 7:
			setFrame(7);
			currentFrame = 7;
			break;
		case 8:
			setFrame(8);
			currentFrame = 8;
			break;
		case 9:
			setFrame(9);
			currentFrame = 9;
			break;
		case 10:
			setFrame(10);
			currentFrame = 10;
			break;
		case 11:
			setFrame(11);
			currentFrame = 11;
			break;
		case 12:
			setFrame(12);
			currentFrame = 12;
			break;
		case 13:
			setFrame(13);
			currentFrame = 13;
			break;
		case 14:
			setFrame(14);
			currentFrame = 14;
			break;
		case 15:
			setFrame(15);
			currentFrame = 15;
			break;
		case 16:
			setFrame(16);
			currentFrame = 16;
			break;
		default:
			break;

		}
	}

	/**
	 * Clears offsets and position, sets facing code 1 and shows the character; it leaves the
	 * animation alone, so the constructor calls setAnimation afterwards.
	 */
	public void resetPosition() {
		velocityX = 0;
		velocityY = 0;

		posY = 0;
		posX = 0;
		currentFrame = 1;
		visible = true;
		flipped = true;
		paused = false;
	}

	/**
	 * Reads a big-endian unsigned 16-bit value and advances the cursor by two. Masking with 0xFF
	 * stops Java's signed bytes from sign-extending, so bytes 0x01 0x2C give 300 and bytes 0xFF
	 * 0xFF give 65535, not -1.
	 */
	public int readShort() {
		byte msb = ArkGameCanvas.levelMapA[dataCursor];
		dataCursor++;
		byte lsb = ArkGameCanvas.levelMapA[dataCursor];
		dataCursor++;
		return (msb & 0xFF) << 8 | ((lsb & 0xFF));
	}
	
	/**
	 * When animator does not accept the change, the old flag values stay; otherwise they are
	 * cleared and reloaded for the new animation index.
	 */
	public void setAnimation(int i, boolean force) {

		if (!animator.setAnimation(i, force))
			return;
		flagD = 0;
		flagC = 0;
		flagB = 0;
		flagA = 0;
		loadFlags();	
		
	}
	/**
	 * Static, so it holds the flags of whichever character loaded them last and is shared by every
	 * instance.
	 */
	static int currentFlags;
	public void loadFlags() {

		// Each animation owns four consecutive sequenceBounds entries starting at animIndex * 4.
		// With animIndex 3 and flags 0x5, flagA reads entry 12 and flagC reads entry 14, while
		// flagB and flagD stay 0.
		currentFlags = animator.sheet.sequenceFlags[animator.animIndex];

		flagD = 0;
		flagC = 0;
		flagB = 0;
		flagA = 0;

		// each animation stores four values; the flag bits tell which are set
		if ((currentFlags & FLAG_DRAW_LEFT) != 0) {
			flagA = animator.sheet.sequenceBounds[animator.animIndex << 0x2];
		}		
		if ((currentFlags & FLAG_DRAW_RIGHT) != 0) {
			flagB = animator.sheet.sequenceBounds[(animator.animIndex << 0x2) + 1];
		}		
		if ((currentFlags & 0x4) != 0) {
			flagC = animator.sheet.sequenceBounds[(animator.animIndex << 0x2) + 2];
		}        
		if ((currentFlags & 0x8) != 0) {
			flagD = animator.sheet.sequenceBounds[(animator.animIndex << 0x2) + 3];
		}
	}
	
	
}
