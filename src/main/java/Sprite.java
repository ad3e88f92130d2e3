/*
 * Holds one sprite definition read from a binary stream and draws its frames onto
 * GameScreen.screenGraphics. load reads four tables in order: colored vector primitives, per-image
 * source rectangles, frames made of items that each point at a primitive or an image rectangle
 * with a transform and an offset, and sequences of frame entries. paintFrame and computeBounds
 * place an item with the same flip and rotation rules. They work through static scratch fields
 * shared by all instances, and the arrays returned by computeBounds and getFrameBounds are one
 * shared buffer that the next call overwrites.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public class Sprite
{
  /**
   * Maps an item's source number minus one to a slot in the image array passed to paintFrame.
   */
  int[] imageIndices;
  /**
   * Three shorts per primitive: type bits, width and height.
   */
  short[] primitiveData;
  int[] primitiveColors;
  /**
   * One array per image, with four shorts per rectangle: x, y, width and height inside that image.
   */
  short[][] shapeData;
  /**
   * Four shorts per frame, read only when the frame's flag bit 0x80 is set and zero otherwise.
   */
  short[] frameBounds;
  /**
   * Four bytes per frame, read only when flag bit 0x40 is set.
   */
  byte[] frameBytes;
  /**
   * Three shorts per item: transform code, x offset and y offset.
   */
  short[][] frameOffsets;
  /**
   * Per item, 0 selects a primitive and n above 0 selects rectangle tables and image n - 1.
   */
  byte[][] frameSourceIds;
  short[][] frameItemIds;
  /**
   * Two shorts per sequence entry.
   */
  short[][] sequenceEntries;
  byte[] sequenceCounts;
  byte[] sequenceFlags;
  short[] sequenceBounds;
  public static final int TYPE_LINE = 1;
  public static final int TYPE_RECT = 2;
  public static final int TYPE_ARC = 4;
  public static final int TYPE_ROUND_RECT = 8;
  public static final int TYPE_FILL_RECT = 16;
  public static final int TYPE_FILL_ARC = 32;
  public static final int TYPE_FILL_ROUND_RECT = 64;
  /**
   * Reused as the count of each table during load, so after loading these hold values from the
   * last table read.
   */
  public static int entryCount = 0;
  public static int quadCount = 0;
  public static int itemCount = 0;
  public static int frameFlags = 0;

  static int imageWidth;
  static int imageHeight;

  static int primIndex;
  static int transform;
  static int originX;
  static int originY;
  static int primWidth;
  static int primHeight;
  static int drawWidth;
  static int drawHeight;
  static int drawX;
  static int drawY;

  static int[] boundsBuffer = new int[4];
  static short[] curOffsets = null;
  static short[] curItemIds = null;
  static byte[] curSources = null;

  public void load(DataInputStream dataInputstream)
    throws Exception
  {
    // Read as a signed byte; a count of zero or below leaves imageIndices null.
    int imageCount = dataInputstream.readByte();
    if (imageCount > 0) {
      imageIndices = new int[imageCount];
      for (int i = 0; i < imageCount; i++) {
        imageIndices[i] = dataInputstream.readByte();
      }
    } else {
      imageIndices = null;
    }

    entryCount = dataInputstream.readUnsignedShort();
    primitiveData = new short[3 * entryCount];
    primitiveColors = new int[entryCount];
    for (int i = 0; i < entryCount; i++) {
      primitiveData[3 * i + 0] = dataInputstream.readShort();
      primitiveData[3 * i + 1] = dataInputstream.readShort();
      primitiveData[3 * i + 2] = dataInputstream.readShort();

      primitiveColors[i] = dataInputstream.readInt();
    }

    entryCount = dataInputstream.readUnsignedShort();
    shapeData = new short[entryCount][];
    for (int i = 0; i < entryCount; i++) {
      // Read signed, unlike the table counts around it.
      quadCount = dataInputstream.readShort();
      shapeData[i] = new short[4 * quadCount];
      for (int q = 0; q < quadCount; q++) {
        shapeData[i][4 * q] = dataInputstream.readShort();
        shapeData[i][4 * q + 1] = dataInputstream.readShort();
        shapeData[i][4 * q + 2] = dataInputstream.readShort();
        shapeData[i][4 * q + 3] = dataInputstream.readShort();
      }

    }

    entryCount = dataInputstream.readUnsignedShort();
    frameBounds = new short[4 * entryCount];
    frameBytes = new byte[4 * entryCount];
    frameOffsets = new short[entryCount][];
    frameItemIds = new short[entryCount][];
    frameSourceIds = new byte[entryCount][];
    for (int i = 0; i < entryCount; i++) {
      frameFlags = dataInputstream.readUnsignedByte();
      itemCount = dataInputstream.readShort();
      frameSourceIds[i] = new byte[itemCount];
      frameItemIds[i] = new short[itemCount];
      frameOffsets[i] = new short[3 * itemCount];
      for (int n = 0; n < itemCount; n++) {
        frameSourceIds[i][n] = dataInputstream.readByte();
        frameItemIds[i][n] = dataInputstream.readShort();

        for (int k = 0; k < 3; k++) {
          frameOffsets[i][n * 3 + k] = dataInputstream.readShort();
        }
      }

      // Bounds and extra bytes follow the items only when their flag bits are set.
      if ((frameFlags & 0x80) != 0) {
        for (int k = 0; k < 4; k++)
          frameBounds[(i << 2) + k] = dataInputstream.readShort();
      }
      if ((frameFlags & 0x40) != 0) {
        dataInputstream.readFully(frameBytes, i * 4, 4);
      }
    }

    entryCount = dataInputstream.readUnsignedShort();
    sequenceCounts = new byte[entryCount];
    sequenceEntries = new short[entryCount][];
    sequenceFlags = new byte[entryCount];
    sequenceBounds = new short[4 * entryCount];
    for (int i = 0; i < entryCount; i++) {
      itemCount = dataInputstream.readUnsignedByte();
      sequenceCounts[i] = (byte)itemCount;
      sequenceEntries[i] = new short[2 * itemCount];
      for (int n = 0; n < itemCount; n++) {
        sequenceEntries[i][(n << 1)] = dataInputstream.readShort();
        sequenceEntries[i][(n << 1) + 1] = dataInputstream.readShort();
      }

      sequenceFlags[i] = (byte)dataInputstream.readUnsignedByte();
      for (int n = 0; n < 4; n++)
        sequenceBounds[i * 4 + n] = dataInputstream.readShort();
    }
  }

  /**
   * Returns the first short of the given entry's pair in the sequence as unsigned, so a stored -1
   * comes back as 65535.
   */
  public int getSequenceEntry(int sequence, int entry)
  {
    return sequenceEntries[sequence][(entry << 1)] & 0xFFFF;
  }

  /**
   * Draws every item of the frame, offset from imageX, imageY, and overwrites the shared static
   * scratch fields.
   */
  public void paintFrame(Image[] imagesArray, int imageX, int imageY, int frame)
  {
      curOffsets = frameOffsets[frame];
      curSources = frameSourceIds[frame];
      curItemIds = frameItemIds[frame];

      // Each item uses three shorts of curOffsets, so j / 3 is the item index into the parallel
      // source and id arrays.
      for (int j= 0; j < curOffsets.length; j += 3) {
          if (curSources[j / 3] == 0) {
              // Item ids are treated as unsigned, and three shorts are skipped per primitive.
              primIndex = (curItemIds[(j / 3)] & 0xFFFF) * 3;
              transform = 0;
              originX = 0;
              originY = 0;
              primWidth = primitiveData[(primIndex + 1)];
              primHeight = primitiveData[(primIndex + 2)];
          }
          else {
              // Rectangles take four shorts each, so id 5 starts at index 20.
              primIndex = (curItemIds[(j/3)] & 0xFFFF) << 2;
              transform = curOffsets[j] & 0xFFFF;
              originX = shapeData[(curSources[j/3] - 1)][primIndex];
              originY = shapeData[(curSources[j/3] - 1)][(primIndex + 1)];
              primWidth = shapeData[(curSources[j/3] - 1)][(primIndex + 2)];
              primHeight = shapeData[(curSources[j/3] - 1)][(primIndex + 3)];
          }

        drawX = imageX;
        drawY = imageY;
        drawX += curOffsets[(j + 1)];
        drawY += curOffsets[(j + 2)];

        // Bit 4 swaps width and height, and bits 1 and 2 move the anchor so the box still starts
        // at the offset; with transform 1, width 20 and x offset 50, drawX becomes imageX + 30.
        if ((transform & 0x4) != 0) {
          if ((transform & 0x1) == 0) {
              drawX -= primHeight;
          }
          if ((transform & 0x2) != 0) {
              drawY -= primWidth;
          }
          drawWidth = primHeight;
          drawHeight = primWidth;
        } else {
          if ((transform & 0x1) != 0) {
              drawX -= primWidth;
          }
          if ((transform & 0x2) != 0) {
              drawY -= primHeight;
          }
          drawWidth = primWidth;
          drawHeight = primHeight;
        }

        // Converts the stored code to the transform value drawRegion takes; stored 1, a horizontal
        // flip, becomes 2, the MIDP mirror constant.
        switch (transform) {
          case 1:
            transform = 2; break;
          case 2:
            transform = 1; break;
          case 3:
            transform = 3; break;
          case 4:
            transform = 5; break;
          case 5:
            transform = 4; break;
          case 6:
            transform = 7; break;
          case 7:
            transform = 6; break;
          case 0:
          default:
            transform = 0;
        }
        if (curSources[j / 3] > 0) {
            imageWidth = imagesArray[imageIndices[(curSources[j / 3] - 1)]].getWidth();

          imageHeight = imagesArray[imageIndices[(curSources[j / 3] - 1)]].getHeight();

          // The source rectangle is cut to the image edges; originX 100 and width 40 on a
          // 120-pixel image leave width 20, and nothing is drawn if it becomes empty.
          if (originX + primWidth > imageWidth)
            primWidth = imageWidth - originX;
          if (originY + primHeight > imageHeight) {
            primHeight = imageHeight - originY;
          }

          if (primWidth <= 0 || primHeight <= 0)
          {
            continue;
          }
        }

        // Items wholly outside the screen are skipped.
        if ((drawY > ArkGameCanvas.screenHeight) || (drawY + drawHeight < 0) || (drawX > ArkGameCanvas.screenWidth) || (drawX + drawWidth < 0))
        {
          continue;
        }

        if (drawY + drawHeight > ArkGameCanvas.screenHeight) {
          GameScreen.screenGraphics.setClip(drawX, drawY, drawWidth, ArkGameCanvas.screenHeight - drawY);
        }
        else if (drawY < 0) {
          // A box starting above the screen is clipped from row 0; drawY -5 with height 20 leaves
          // a clip of 15 rows.
          GameScreen.screenGraphics.setClip(drawX, 0, drawWidth, drawHeight + drawY);
        }
        else {
          // The clip stays set on screenGraphics after this method returns.
          GameScreen.screenGraphics.setClip(drawX, drawY, drawWidth, drawHeight);
        }
        // For primitives, the first set type bit wins, in the order of the TYPE_ constants. Outline
        // sizes are reduced by one so every shape covers width by height pixels.
        if (curSources[j / 3] == 0) {
            GameScreen.screenGraphics.setColor(primitiveColors[(curItemIds[(j / 3)])]);
            if ((primitiveData[primIndex] & 0x1) != 0) {
                GameScreen.screenGraphics.drawLine(drawX - originX, drawY - originY, drawX - originX + primitiveData[(primIndex + 1)] - 1, drawY - originY + primitiveData[(primIndex + 2)] - 1);
            }
            else if ((primitiveData[primIndex] & 0x2) != 0) {
                GameScreen.screenGraphics.drawRect(drawX - originX, drawY - originY, primitiveData[(primIndex + 1)] - 1, primitiveData[(primIndex + 2)] - 1);
            }
            else if ((primitiveData[primIndex] & 0x4) != 0) {
                GameScreen.screenGraphics.drawArc(drawX - originX, drawY - originY, primitiveData[(primIndex + 1)] - 1, primitiveData[(primIndex + 2)] - 1, 0, 360);
            }
            else if ((primitiveData[primIndex] & 0x8) != 0) {
                GameScreen.screenGraphics.drawRoundRect(drawX - originX, drawY - originY, primitiveData[(primIndex + 1)] - 1, primitiveData[(primIndex + 2)] - 1, 4, 4);
            }
            else if ((primitiveData[primIndex] & 0x10) != 0) {
                GameScreen.screenGraphics.fillRect(drawX - originX, drawY - originY, primitiveData[(primIndex + 1)], primitiveData[(primIndex + 2)]);
            }
            else if ((primitiveData[primIndex] & 0x20) != 0) {
                GameScreen.screenGraphics.fillArc(drawX - originX, drawY - originY, primitiveData[(primIndex + 1)], primitiveData[(primIndex + 2)], 0, 360);
            }
            else if ((primitiveData[primIndex] & 0x40) != 0) {
                GameScreen.screenGraphics.fillRoundRect(drawX - originX, drawY - originY, primitiveData[(primIndex + 1)], primitiveData[(primIndex + 2)], 4, 4);
            }
        } else {
            // Untransformed items draw the whole image shifted by the rectangle origin, so the
            // rectangle lands at drawX, drawY and the clip hides the rest; 20 is TOP | LEFT.
            if (transform == 0) {
                GameScreen.screenGraphics.drawImage(imagesArray[(imageIndices[(curSources[j / 3] - 1)])], drawX - originX, drawY - originY, 20);
            }
            else {
                GameScreen.screenGraphics.drawRegion(imagesArray[(imageIndices[(curSources[j / 3] - 1)])], originX, originY, primWidth, primHeight, transform, drawX, drawY, 20);
            }
        }
      }
    }

  /**
   * Places one item exactly as paintFrame does, without cutting to the image or the screen, and
   * returns x, y, width and height in the shared buffer.
   */
  int[] computeBounds(int baseX, int baseY, int frame, int item)
  {
    curOffsets = frameOffsets[frame];
    curItemIds = frameItemIds[frame];
    curSources = frameSourceIds[frame];

    if (curSources[item] == 0) {
      primIndex = (curItemIds[item] & 0xFFFF) * 3;
      transform = 0;
      primWidth = primitiveData[(primIndex + 1)];
      primHeight = primitiveData[(primIndex + 2)];
    }
    else {
      primIndex = (curItemIds[item] & 0xFFFF) << 2;
      transform = curOffsets[(item * 3)] & 0xFFFF;
      primWidth = shapeData[(curSources[item] - 1)][(primIndex + 2)];

      primHeight = shapeData[(curSources[item] - 1)][(primIndex + 3)];
    }

    drawX = baseX;
    drawY = baseY;
    drawX += curOffsets[(item * 3 + 1)];
    drawY += curOffsets[(item * 3 + 2)];

    if ((transform & 0x4) != 0) {
      if ((transform & 0x1) == 0) {
        drawX -= primHeight;
      }
      if ((transform & 0x2) != 0) {
        drawY -= primWidth;
      }
      drawWidth = primHeight;
      drawHeight = primWidth;
    } else {
      if ((transform & 0x1) != 0) {
        drawX -= primWidth;
      }
      if ((transform & 0x2) != 0) {
        drawY -= primHeight;
      }
      drawWidth = primWidth;
      drawHeight = primHeight;
    }

    boundsBuffer[0] = drawX;
    boundsBuffer[1] = drawY;
    boundsBuffer[2] = drawWidth;
    boundsBuffer[3] = drawHeight;
    return boundsBuffer;
  }

  /**
   * Returns the frame's stored bounds, which are zero when the frame had no bounds flag.
   */
  int[] getFrameBounds(int frame) {
    boundsBuffer[0] = frameBounds[((frame << 2) + 0)];
    boundsBuffer[1] = frameBounds[((frame << 2) + 1)];
    boundsBuffer[2] = frameBounds[((frame << 2) + 2)];
    boundsBuffer[3] = frameBounds[((frame << 2) + 3)];
    return boundsBuffer;
  }
}
