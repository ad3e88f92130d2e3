/*
 * Lays out a grid menu of text entries or icons in rows and columns inside a framed panel, with a
 * key-driven selection cursor and a window of visible rows that can scroll. The constructors store
 * the layout through setLayout, which derives rowCount from itemCount and columns. paint then
 * draws only the rows from topRow to topRow + visibleRows - 1, using items, icons, hints and
 * subtitles. handleKey moves selectedIndex and keeps topRow in step so the selection stays in
 * view, and it reports the select key to the game canvas through forwardEvent. The static focused
 * reference marks one list at a time as current, and only that list draws its cursor.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ListMenu
{
  
    /**
     * Builds a text list. The instance initializer runs before this body, and the body then sets
     * the same fields again. The scrollbar test compares rows against the number of entries, not
     * the number of grid rows: with 5 entries and 3 rows the arrows are shown.
     */
    public ListMenu(String title, String entries[], int x, int y, int rows, int cols, int width)
    {
        items = null;
        hints = null;
        icons = null;
        selectedIndex = -1;
        topRow = 0;
        rowCount = 0;
        keyEnabled = true;
        selectable = true;
        captions = null;
        scrollOffset = 0;
        marginY = 0;
        spacing = 2;
        needsLayout = true;
        showThumbs = false;
        index = 0;
        repeatTimer = 0;
        pendingIndex = 0;
        noAnim = false;
        rowOffsets = null;
        lastSelected = -2;
        subtitles = null;
        scrollDone = false;
        // Set after the field reset above, so the reset cannot clear the caller's entries.
        items = entries;
        int count;
        if(items == null)
            count = 0;
        else
            count = items.length;
        // Cleared so that activate below does not recenter this list, which keeps the caller's x
        // as it is.
        needsLayout = false;
        scrollbarVisible = false;
        if(rows < count)
            scrollbarVisible = true;
        else
            scrollbarVisible = false;
        // setLayout sets cellWidth back to the default 35, so the caller's width has to be stored
        // after this call or it would be overwritten.
        setLayout(count, x, y, rows, cols);
        cellWidth = width;
        if(title != null)
            captions = ArkGameCanvas.wrapText(title, getContentWidth() - 40);
        resetSelection();
        // A text list becomes focused and visible as soon as it is built.
        activate();
    }

    /**
     * Builds an icon grid whose cells keep the default 35x20 size, and icons must not be null.
     * This constructor does not call activate, so the list stays hidden and unfocused until
     * activate or setActive runs. needsLayout stays true, so every setActive recenters the list
     * horizontally.
     */
    public ListMenu(Image images[], int x, int y, int rows, int cols, String lines[])
    {
        items = null;
        hints = null;
        icons = null;
        selectedIndex = -1;
        topRow = 0;
        rowCount = 0;
        keyEnabled = true;
        selectable = true;
        captions = null;
        scrollOffset = 0;
        marginY = 0;
        spacing = 2;
        needsLayout = true;
        showThumbs = false;
        index = 0;
        repeatTimer = 0;
        pendingIndex = 0;
        noAnim = false;
        rowOffsets = null;
        lastSelected = -2;
        subtitles = null;
        scrollDone = false;
        subtitles = lines;
        icons = images;
        setLayout(icons.length, x, y, rows, cols);
        resetSelection();
    }

    public void disableSelection()
    {
        // With selectable false, paint draws no frame panel. With disabled true, the icon
        // highlight is suppressed. The text cursor still depends on locked and keyEnabled.
        selectable = false;
        disabled = true;
    }

    public void centerHorizontally()
    {
        // Example: a screen width of 240 with 2 columns gives a content width of 35*2+8 = 78, so
        // originX is 81.
        originX = (ArkGameCanvas.screenWidth - getContentWidth()) / 2;
    }

    public void centerVertically()
    {
        // The height used here counts 14 px per caption line, while paint draws captions 18 px
        // apart, so the drawn panel can be taller than the area centered here.
        originY = (ArkGameCanvas.screenHeight - getContentHeight()) / 2;
    }

    /**
     * Both arrays are indexed by row, not by cell, so every column in a row is drawn at the same
     * point. Each array needs an entry for every row that paint visits.
     */
    public void setCellPositions(int xs[], int ys[])
    {
        cellXs = xs;
        cellYs = ys;
    }

    public int getContentWidth()
    {
        return cellWidth * columns + 8;
    }

    public int getContentHeight()
    {
        int captionHeight = 0;
        if(captions != null)
            captionHeight = 14 * captions.length;
        // Example: cellHeight 20, 3 visible rows and 2 caption lines give 60 + 28 + 16 = 104.
        return cellHeight * visibleRows + captionHeight + 16;
    }

    public int getOriginX()
    {
        return originX;
    }

    public int getOriginY()
    {
        return originY;
    }

    /**
     * Resets the cell size to 35x20, so anything that sets cellWidth or cellHeight has to run
     * after this. rowCount is the ceiling of count / columns: 7 items in 3 columns give 7/3 = 2,
     * and since 2*3 < 7 the result is 3 rows. cols must be nonzero because it is used as a
     * divisor.
     */
    private void setLayout(int count, int x, int y, int rows, int cols)
    {
        originX = x;
        originY = y;
        visibleRows = rows;
        columns = cols;
        cellWidth = 35;
        cellHeight = 20;
        itemCount = count;
        rowCount = count / columns;
        if(rowCount * columns < count)
            rowCount++;
    }

    public void resetSelection()
    {
        topRow = 0;
        selectedIndex = 0;
    }

    public void setVisibleRows(int rows)
    {
        // Does not recompute scrollbarVisible, which keeps the value chosen in the constructor.
        visibleRows = rows;
    }

    protected final void forwardEvent(int event, int selection)
    {
        // Passes this list along so the canvas can tell which list sent the event.
        GameMidlet.canvas.onListEvent(this, event, selection);
    }

    public void activate()
    {
        // focused is static, so activating one list takes focus from any other. isCurrent on the
        // previous list then returns false, and that list stops drawing its cursor and highlight.
        focused = this;
        setActive(true);
    }

    public void setActive(boolean flag)
    {
        // needsLayout is true only for lists built from icons, and nothing here clears it, so
        // those lists are recentered on every call.
        if(needsLayout)
            centerHorizontally();
        visible = flag;
    }

    public boolean isCurrent()
    {
        return focused == this;
    }

    public void paint(Graphics g)
    {
        // Any exception thrown while drawing is swallowed, which ends this frame's drawing
        // silently. The full-screen clip reset at the end is then skipped.
        try
        {
            if(!visible)
                return;
            int captionHeight;
            if(captions == null)
                captionHeight = 0;
            else
                captionHeight = captions.length * 18 + 2;
            // headerHeight moves every cell down below the caption lines, which are 18 px each
            // plus 2 px, and below extraY.
            int headerHeight = captionHeight + extraY;
            if(selectable)
            {
                int frameInset = 8;
                // An empty or zero-sized list gets a slightly shorter frame.
                if(visibleRows == 0 || columns == 0 || items == null)
                    frameInset = 6;
                try
                {
                    // The panel starts 2 px outside the origin and is 12 px wider than the cells,
                    // which leaves room for the scroll arrows.
                    ArkGameCanvas.drawPanel(g, originX - 2, originY - 2, cellWidth * columns + 12, cellHeight * visibleRows + frameInset + headerHeight + 6, true, false, 0);
                    if(scrollbarVisible)
                    {
                        // arrowImages[0] goes at the top right of the panel and arrowImages[1] at
                        // its bottom right, in the margin after the last column.
                        g.drawImage(GameMidlet.canvas.arrowImages[0], (originX - 2) + cellWidth * columns + 4, originY, 0);
                        g.drawImage(GameMidlet.canvas.arrowImages[1], (originX - 2) + cellWidth * columns + 4, originY + cellHeight * visibleRows + frameInset + headerHeight - 6, 0);
                    }
                }
                catch(Exception ex)
                {
                    // A failure while drawing the frame is printed, and drawing carries on with
                    // the captions.
                    System.out.println("list" + ex);
                }
            }
            if(captions != null)
            {
                for(int line = 0; line < captions.length; line++)
                {
                    g.setColor(0xfff000);
                    g.drawString(captions[line], originX + 8, originY + line * 18 + 5 + extraY, 20);
                }

            }
            // The clip sits 3 px inside the content box, so the rows that tick shifts up through
            // scrollOffset slide out of view under it.
            if(clipEnabled)
                g.setClip(originX + 3, originY + 3, getContentWidth() - 6, getContentHeight() - 6);
            // pad is 0, so every +pad term leaves the positions unchanged.
            int pad = 0;
            // Only the visible window of rows is drawn. A cell's index is row*columns+col, so with
            // topRow 2 and 3 columns the first cell drawn is 6.
            for(int row = topRow; row < topRow + visibleRows; row++)
            {
                for(int col = 0; col < columns; col++)
                {
                    int cellX = originX + cellWidth * col + pad;
                    int cellY = originY + cellHeight * (row - topRow) + pad;
                    int cell = row * columns + col;
                    int markColor = -1;
                    if(icons != null)
                    {
                        // Cells past the end of the icon array, for example in a partly filled
                        // last row, are skipped here.
                        if(cell < icons.length)
                        {
                            // overlays[0] is drawn centered behind every icon, whether or not it
                            // is selected.
                            if(overlays != null)
                                ArkGameCanvas.drawSprite(g, overlays[0], cellX + pad + (cellWidth - icons[cell].getWidth() - 1) / 2, (cellY + headerHeight) - scrollOffset + (cellHeight - icons[cell].getHeight() - 1) / 2);
                            // The selection highlight is drawn only by the focused list, and only
                            // when selection has not been disabled.
                            if(selectedIndex == cell && focused == this && !disabled)
                            {
                                if(subtitles != null)
                                {
                                    if(icons[cell] != null)
                                    {
                                        if(overlays == null)
                                            ArkGameCanvas.drawPanel(g, cellX + pad + 2, (cellY + headerHeight) - scrollOffset + 2, icons[cell].getWidth() + 5, icons[cell].getHeight() + 5, false, false, 0);
                                        else
                                            ArkGameCanvas.drawSprite(g, overlays[1], cellX + pad, (cellY + headerHeight) - scrollOffset);
                                    } else
                                    {
                                        ArkGameCanvas.drawPanel(g, cellX + pad + 4, (cellY + headerHeight) - scrollOffset + 3, cellWidth, cellHeight, true, false, 0);
                                    }
                                } else
                                if(icons[cell] != null)
                                {
                                    if(overlays == null)
                                        GameMidlet.canvas.drawCursor(g, cellX + pad + 2, (cellY + headerHeight) - scrollOffset + 2, cellWidth);
                                    else
                                        ArkGameCanvas.drawSprite(g, overlays[1], cellX + pad + (cellWidth - icons[cell].getWidth() - 1) / 2, (cellY + headerHeight) - scrollOffset + (cellHeight - icons[cell].getHeight() - 1) / 2);
                                } else
                                {
                                    ArkGameCanvas.drawPanel(g, cellX + pad + 4, (cellY + headerHeight) - scrollOffset + 3, cellWidth, cellHeight, true, false, 0);
                                }
                            }
                            if(icons[cell] != null)
                            {
                                // With no per-row positions, the icon is placed at a fixed offset
                                // of 9,5 inside its cell. Otherwise it is placed 1 px inside the
                                // stored position for its row.
                                if(cellXs == null)
                                {
                                    if(icons[cell] != null)
                                    {
                                        ArkGameCanvas.drawSprite(g, icons[cell], cellX + pad + 9, (cellY + headerHeight) - scrollOffset + 5);
                                        g.setColor(markColor);
                                        if(markColor > 0 && markColor != ArkGameCanvas.colorWhite)
                                            g.fillRect(cellX + pad + 5, (cellY + headerHeight) - scrollOffset + 5, 3, 3);
                                    }
                                } else
                                if(icons[cell] != null)
                                {
                                    ArkGameCanvas.drawSprite(g, icons[cell], cellXs[row] + 1, cellYs[row] + 1);
                                    g.setColor(markColor);
                                    if(markColor > 0 && markColor != ArkGameCanvas.colorWhite)
                                        g.fillRect(cellXs[row] + 1, cellYs[row] + 1, 3, 3);
                                }
                            } else
                            if(cellXs == null)
                            {
                                if(icons[cell] != null)
                                {
                                    int iconOffset = 0;
                                    if(items == null)
                                        iconOffset = (cellWidth - icons[cell].getWidth() - 1) / 2;
                                    ArkGameCanvas.drawSprite(g, icons[cell], cellX + pad + 5 + iconOffset, (cellY + headerHeight) - scrollOffset + 5 + (cellHeight - icons[cell].getHeight() - 1) / 2);
                                    g.setColor(markColor);
                                    if(markColor > 0 && markColor != ArkGameCanvas.colorWhite)
                                        g.fillRect(cellX + pad + 5 + (cellWidth - icons[cell].getWidth() - 1) / 2, (cellY + headerHeight) - scrollOffset + 5 + (cellHeight - icons[cell].getHeight() - 1) / 2, 3, 3);
                                }
                            } else
                            if(icons[cell] != null)
                            {
                                ArkGameCanvas.drawSprite(g, icons[cell], cellXs[row] + (20 - icons[cell].getWidth() - 1) / 2 + 1, cellYs[row] + (20 - icons[cell].getHeight()) / 2 + 1);
                                g.setColor(markColor);
                                if(markColor > 0 && markColor != ArkGameCanvas.colorWhite)
                                    g.fillRect(cellXs[row] + (20 - icons[cell].getWidth() - 1) / 2 + 1, cellYs[row] + (20 - icons[cell].getHeight()) / 2 + 1, 3, 3);
                            }
                        } else
                        if(selectedIndex == cell && focused == this)
                        {
                            // A selected cell past the end of the icon array still gets a
                            // highlight panel, so the cursor stays visible there.
                            ArkGameCanvas.drawPanel(g, cellX + pad + 4, (cellY + headerHeight) - scrollOffset + 3, cellWidth, cellHeight, true, false, 0);
                        }
                    }
                    if(items != null)
                    {
                        int textOffset = 0;
                        g.setColor(-1);
                        // The text cursor needs the list to be unlocked, keys enabled, the cell
                        // selected and the list focused.
                        if(!locked && keyEnabled && selectedIndex == cell && focused == this)
                        {
                            // In thumbnail mode the cursor starts 27 px further right and is 30 px
                            // narrower, which leaves the thumbnail outside it.
                            if(showThumbs)
                                GameMidlet.canvas.drawCursor(g, cellX + pad + 4 + 27, (cellY + headerHeight) - scrollOffset - 1, cellWidth - 30);
                            else
                                GameMidlet.canvas.drawCursor(g, cellX + pad, (cellY + headerHeight) - scrollOffset + 1, cellWidth);
                        }
                        // Centers the text across the full row width. Example: cellWidth 35 and 2
                        // columns give 70, and text 40 px wide gives an offset of (70-40)/2-5 =
                        // 10.
                        if(alignment == ALIGN_CENTER && cell < items.length)
                            textOffset = (cellWidth * columns - ArkGameCanvas.measureText(items[cell], ArkGameCanvas.smallFont)) / 2 - 5;
                        g.setColor(0);
                        // When icons are present, the text moves past the width of the first icon
                        // plus 5 px.
                        if(icons != null)
                            textOffset += icons[0].getWidth() + 5;
                        if(cell < items.length)
                        {
                            // Only the last entry is colored by justify: -1 gives green, 1 gives
                            // red, and any other value keeps the black set just above. In
                            // thumbnail mode the color is set to -1 right after, which overrides
                            // this.
                            if(cell == items.length - 1)
                            {
                                if(justify == -1)
                                    g.setColor(ArkGameCanvas.colorGreen);
                                else if(justify == 1)
                                    g.setColor(ArkGameCanvas.colorRed);
                            }
                            if(showThumbs)
                            {
                                g.setColor(-1);
                                if(GameMidlet.canvas.entryImages != null)
                                {
                                    g.setColor(-1);
                                    // entryImages is indexed by cell, so it needs an image for
                                    // each entry index that is drawn.
                                    g.drawImage(GameMidlet.canvas.entryImages[cell], cellX + pad + 10 + textOffset, (cellY + headerHeight) - scrollOffset + 5, 0);
                                }
                                if(items[cell] != null)
                                    g.drawString(items[cell], cellX + pad + 36 + textOffset + 4, (cellY + headerHeight) - scrollOffset + 2, 20);
                            } else
                            if(items[cell] != null)
                            {
                                g.drawString(items[cell], cellX + pad + 10 + textOffset, (cellY + headerHeight) - scrollOffset + 5, 20);
                            }
                            // redraw each highlighted substring in its own colour
                            if(GameScreen.highlightA != null && GameScreen.highlightA.compareTo("") != 0 && items[cell].indexOf(GameScreen.highlightA) >= 0)
                                ArkGameCanvas.drawOutlinedText(g, GameScreen.highlightA, ArkGameCanvas.measureText("\u96f7", ArkGameCanvas.smallFont) * items[cell].indexOf(GameScreen.highlightA) + cellX + pad + 10 + textOffset, (cellY + headerHeight) - scrollOffset + 5, 0, GameScreen.highlightColorA, true);
                            // Each highlight is placed at the substring's first character index
                            // multiplied by the width of one fixed wide glyph, so it lines up only
                            // when every character has that width. Example: index 3 with a 12 px
                            // glyph puts it 36 px past the start of the text. Only the first
                            // occurrence is redrawn, and null or empty highlights are skipped.
                            if(GameScreen.highlightB != null && GameScreen.highlightB.compareTo("") != 0 && items[cell].indexOf(GameScreen.highlightB) >= 0)
                                ArkGameCanvas.drawOutlinedText(g, GameScreen.highlightB, ArkGameCanvas.measureText("\u96f7", ArkGameCanvas.smallFont) * items[cell].indexOf(GameScreen.highlightB) + cellX + pad + 10 + textOffset, (cellY + headerHeight) - scrollOffset + 5, 0, GameScreen.highlightColorB, true);
                            if(GameScreen.highlightC != null && GameScreen.highlightC.compareTo("") != 0 && items[cell].indexOf(GameScreen.highlightC) >= 0)
                                ArkGameCanvas.drawOutlinedText(g, GameScreen.highlightC, ArkGameCanvas.measureText("\u96f7", ArkGameCanvas.smallFont) * items[cell].indexOf(GameScreen.highlightC) + cellX + pad + 10 + textOffset, (cellY + headerHeight) - scrollOffset + 5, 0, GameScreen.highlightColorC, true);
                            if(GameScreen.highlightD != null && GameScreen.highlightD.compareTo("") != 0 && items[cell].indexOf(GameScreen.highlightD) >= 0)
                                ArkGameCanvas.drawOutlinedText(g, GameScreen.highlightD, ArkGameCanvas.measureText("\u96f7", ArkGameCanvas.smallFont) * items[cell].indexOf(GameScreen.highlightD) + cellX + pad + 10 + textOffset, (cellY + headerHeight) - scrollOffset + 5, 0, GameScreen.highlightColorD, true);
                        }
                    }
                    // The hint and the subtitles of the selected cell are drawn whether or not
                    // this list is focused.
                    if(selectedIndex == row * columns + col)
                    {
                        if(hints != null)
                        {
                            // The hint bubble sits 23 px above the cell and is 4 px wider than the
                            // hint text. hints needs an entry for each selectable cell.
                            ArkGameCanvas.drawPanel(g, cellX, (cellY + headerHeight) - 23, ArkGameCanvas.measureText(hints[row * columns + col], ArkGameCanvas.smallFont) + 4, 23, true, false, 0);
                            ArkGameCanvas.drawOutlinedText(g, hints[row * columns + col], cellX + 3, (cellY + headerHeight) - 20, 0, ArkGameCanvas.colorWhite, true);
                        }
                        if(subtitles != null)
                        {
                            // Subtitles are listed to the right of the first icon, one line per
                            // cellHeight, starting at originY and not moved down by the header.
                            // icons must therefore be non-null whenever subtitles are set.
                            for(int line = 0; line < subtitles.length; line++)
                                ArkGameCanvas.drawOutlinedText(g, subtitles[line], originX + icons[0].getWidth() + 10, originY + cellHeight * line + pad + 3, 0xffffff, 0, true);

                        }
                    }
                }

            }

            // Restores the full-screen clip so that drawing after this list is not cut to the
            // list's area.
            g.setClip(0, 0, ArkGameCanvas.screenWidth, ArkGameCanvas.screenHeight);
        }
        catch(Exception ex)
        {
        }
    }

    public int getSelectedIndex()
    {
        // Returns -1 when the list is empty or the selection lies past the last item.
        if(itemCount > 0 && selectedIndex < itemCount)
            return selectedIndex;
        else
            return -1;
    }

    public void handleKey(int key)
    {
        if(! keyEnabled)
            return;
        // The select key sends event 0 with the current index, unless that index equals
        // lastSelected. lastSelected starts at -2, which never matches a valid index. After that
        // the key still falls into the movement switch below.
        if(ArkGameCanvas.isSelectKey(key) && (getSelectedIndex() >= 0 && getSelectedIndex() < itemCount) && getSelectedIndex() != lastSelected)
            forwardEvent(0, getSelectedIndex());
        switch(key)
        {
            default:
                break;

            case ArkGameCanvas.ACTION_UP:
            case ArkGameCanvas.KEY_NUM2:
                if(rowCount > 1)
                {
                    // When the selection is on the top visible row, the window scrolls up one row
                    // before the cursor moves.
                    if(topRow > 0 && selectedIndex / columns - topRow <= 0)
                        topRow--;
                    // Any cell below the first row simply moves up one row.
                    if(selectedIndex >= columns)
                    {
                        selectedIndex -= columns;
                        break;
                    }
                    // From the first row without wrap, the cursor jumps to the bottom row in the
                    // same column, or to the last item if that column is empty there. Example with
                    // 8 items in 3 columns: lastColumn is 7%3 = 1, so cell 0 goes to (7+0)-1 = 6,
                    // and cell 2 goes to 7.
                    if(! wrap)
                    {
                        int column = selectedIndex % columns;
                        int lastColumn = (itemCount - 1) % columns;
                        if(column >= lastColumn)
                            selectedIndex = itemCount - 1;
                        else
                            selectedIndex = (itemCount - 1 + column) - lastColumn;
                        // If every row fits, the window goes back to the top. Otherwise it scrolls
                        // so that the last row sits at the bottom.
                        if(visibleRows > rowCount)
                        {
                            topRow = 0;
                            break;
                        }
                        topRow = rowCount - visibleRows;
                    }
                }
                break;

            case ArkGameCanvas.ACTION_DOWN:
            case ArkGameCanvas.KEY_NUM8:
                if(rowCount > 1)
                {
                    // The window scrolls down only when there are hidden rows below and the
                    // selection is on the bottom visible row.
                    if(rowCount - topRow > visibleRows && selectedIndex / columns - topRow >= visibleRows - 1)
                        topRow++;
                    selectedIndex += columns;
                    // Moving past the last item undoes the move when wrap is set. Otherwise the
                    // cursor goes back to the first row in the same column. Example with 8 items
                    // in 3 columns: cell 5 becomes 8, which is over 7, so it becomes 8%3 = 2 with
                    // topRow 0.
                    if(selectedIndex > itemCount - 1)
                        if(wrap)
                        {
                            selectedIndex -= columns;
                            break;
                        } else
                        {
                            topRow = 0;
                            selectedIndex %= columns;
                        }
                }
                break;

            case ArkGameCanvas.ACTION_LEFT:
            case ArkGameCanvas.KEY_NUM4:
                // The grid mode applies when there are columns and noRepeat is off. The other
                // branch cycles an index through 0..4, and it moves only while repeatTimer is 0.
                if(columns > 0 && ! noRepeat)
                {
                    if(selectedIndex >= 1)
                    {
                        selectedIndex--;
                        // Stepping left from column 0 lands on the last column of the previous
                        // row. With wrap set the step is undone. Without wrap the window scrolls
                        // up once the selection is in its upper half.
                        if(selectedIndex % columns == columns - 1)
                            if(wrap)
                                selectedIndex++;
                            else if(rowCount > visibleRows && selectedIndex / columns - topRow <= visibleRows / 2 && topRow > 0)
                                topRow--;
                    } else
                    if(! wrap)
                    {
                        // From the first item without wrap, the cursor goes to the last item and
                        // the window scrolls so the final rows are shown.
                        selectedIndex = itemCount - 1;
                        if(rowCount > visibleRows)
                            topRow = rowCount - visibleRows;
                        else
                            topRow = 0;
                    }
                } else
                if(repeatTimer == 0)
                {
                    selectedIndex--;
                    if(selectedIndex < 0)
                        selectedIndex = 4;
                    // Setting repeatTimer to a nonzero value stops further moves in this mode
                    // until it is back to 0.
                    repeatTimer = -3;
                }
                break;

            case ArkGameCanvas.ACTION_RIGHT:
            case ArkGameCanvas.KEY_NUM6:
                if(columns > 0 && ! noRepeat)
                {
                    if(selectedIndex < itemCount - 1)
                    {
                        selectedIndex++;
                        // With wrap set, a step that would cross into the next row's column 0 is
                        // undone. Without wrap, the window scrolls down once the selection reaches
                        // its lower half.
                        if(wrap)
                        {
                            if(selectedIndex % columns == 0)
                                selectedIndex--;
                        } else
                        if(rowCount - topRow > visibleRows && selectedIndex / columns - topRow >= visibleRows / 2)
                            topRow++;
                    } else
                    if(! wrap)
                    {
                        // From the last item without wrap, the cursor goes back to the first item
                        // and the window returns to the top.
                        selectedIndex = 0;
                        topRow = 0;
                    }
                } else
                if(repeatTimer == 0)
                {
                    selectedIndex++;
                    // Cycles through the five positions 0..4, so 4 moves on to 0.
                    if(selectedIndex > 4)
                        selectedIndex = 0;
                    repeatTimer = 3;
                }
                break;
        }
    }

    /**
     * Auto-scrolls a clipped list by one pixel per call. After cellHeight calls, topRow moves on
     * by one and the offset resets. Example: 5 rows with 3 visible scroll 2 rows, which takes 40
     * calls at a cellHeight of 20, and the next call then sets scrollDone.
     */
    public void tick()
    {
        if(clipEnabled && topRow < rowCount - visibleRows)
        {
            scrollOffset++;
            if(scrollOffset >= cellHeight)
            {
                scrollOffset = 0;
                topRow++;
            }
        } else
        if(clipEnabled)
            scrollDone = true;
        else
            scrollDone = false;
    }

   
    public int itemCount;
    boolean disabled;
    public int originX;
    public int originY;
    public int visibleRows;
    public int columns;
    public int cellWidth;
    public int cellHeight;
    public String items[];
    public String hints[];
    public Image icons[];
    /**
     * The selected cell as a row*columns+col index. It can point past the last item after some
     * moves, which is why getSelectedIndex checks it.
     */
    int selectedIndex;
    /**
     * The first grid row shown. handleKey and tick keep it between 0 and rowCount - visibleRows.
     */
    int topRow;
    int rowCount;
    public boolean keyEnabled;
    public boolean selectable;
    public String captions[];
    public boolean clipEnabled;
    int scrollOffset;
    /**
     * The one list that currently owns the cursor, shared by every instance.
     */
    static ListMenu focused;
    public byte alignment;
    public static final byte ALIGN_CENTER = 1;
    int marginY;
    static int backgroundColor = 15790296;
    boolean visible;
    /**
     * When set, moves stop at the edges of the grid. When clear, they wrap around to the opposite
     * end.
     */
    boolean wrap;
    int spacing;
    int cellXs[];
    int cellYs[];
    boolean needsLayout;
    /**
     * Index 0 is drawn behind every icon and index 1 marks the selected icon.
     */
    Image overlays[];
    public boolean showThumbs;
    boolean locked;
    public Image background;
    public int index;
    public final int rowHeights[] = {
        28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 
        28, 28, 28, 28, 28, 28
    };
    public final int colors[] = {
        128, 133, 138, 140, 145, 150, 152, 157, 162, 104, 
        109, 114, 116, 121, 126
    };
    public final int offsetsY[] = {
        0, 3, 6, 9, 12
    };
    int repeatTimer;
    boolean noRepeat;
    int pendingIndex;
    public boolean noAnim;
    public boolean enabled;
    public boolean dirty;
    public int extraY;
    public int rowOffsets[];
    public byte justify;
    /**
     * The select key sends no event while the selection equals this value.
     */
    public byte lastSelected;
    public boolean scrollbarVisible;
    String subtitles[];
    protected boolean scrollDone;

    {
        repeatTimer = 0;
        noRepeat = false;
        noAnim = false;
        enabled = true;
        dirty = false;
        rowOffsets = null;
        lastSelected = -2;
        subtitles = null;
        scrollDone = false;
    }
}
