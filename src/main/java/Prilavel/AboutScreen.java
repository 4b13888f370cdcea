/*
 * Full-screen canvas with two list levels: a fixed four-row main view whose encoded rows embed
 * each section's entry count, and a sub view listing the entries of the chosen section. The first
 * paint starts the shared loading animation and a worker thread, and setupLayout later builds the
 * page buffer and highlight strip, clears the loading flags and draws the first page. drawPage
 * renders everything into pageBuffer and paint copies it out, adding only the scrolling text of an
 * overwide cursor row after flagHighlight sets highlightPending. Keys and pointer gestures move
 * the cursor, switch views, or open the chosen entry in another panel.
 */
package Prilavel;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

public final class AboutScreen extends Canvas
{
	private HablolMatin midlet;
	private TextFont font;
	private PanelAnimationTask scrollTask;
	private Timer scrollTimer;
	private Image pageBuffer;
	private Image stripImage = null;
	/**
	 * loading stays true until setupLayout finishes; loadStarted is true while the worker runs and
	 * makes keyPressed ignore every key.
	 */
	private boolean loading = true, loadStarted = false;
	/**
	 * Set by flagHighlight and cleared by the next paint, which then redraws the cursor row with
	 * the scrolled text.
	 */
	private boolean highlightPending = false;
	private boolean inSubView = false;
	/**
	 * Set when an entry is opened from the sub view, so the next paint re-reads the counts before
	 * drawing.
	 */
	private boolean refreshPending = false;
	private short marginX;
	private short stripWidth;
	private short rowHeight;
	private byte cursor = 0;
	/**
	 * Last valid cursor index: 3 in the main view, the section's entry count minus one in the sub
	 * view.
	 */
	private byte maxCursor = 3;
	/**
	 * Main-view row the sub view was opened from; -1 until a section is first entered.
	 */
	private byte parentCursor = -1;
	/**
	 * Chapter and verse for each sub-view row, read by keyPressed to open the selected entry.
	 */
	private int[][] itemBounds = null;
	private byte sectionCount1, sectionCount2, sectionCount3, sectionCount4;

	public AboutScreen(HablolMatin midlet)
	{
		this.midlet = midlet;
		font = this.midlet.t_font;
		scrollTimer = new Timer();
		loadCounts();
		setFullScreenMode(true);
	}

	private void loadCounts()
	{
		// Each record is four bytes, so a table of 12 bytes gives 3 entries; the byte cast holds
		// counts only up to 127.
		sectionCount1 = (byte) (ResourceTextUtil.loadTrimmedTable((byte) 1).length / 4);
		sectionCount2 = (byte) (ResourceTextUtil.loadTrimmedTable((byte) 2).length / 4);
		sectionCount3 = (byte) (ResourceTextUtil.loadTrimmedTable((byte) 3).length / 4);
		sectionCount4 = (byte) (ResourceTextUtil.loadTrimmedTable((byte) 4).length / 4);
	}

	public final void paint(Graphics g)
	{
		if ( loading )
		{
			// Later paints during loading only draw the animation.
			if ( loadStarted )
			{
				midlet.loading.draw(g);
				return;
			}
			// The flag is set before the thread starts so a repaint that arrives before
			// setupLayout does not start a second worker.
			loadStarted = true;
			midlet.loading.setCanvas(this);
			midlet.loading.start();
			new Thread(new PanelRunnable(this)).start();
			return;
		}

		if ( refreshPending )
		{
			refreshPending = false;
			loadCounts();
			// The count may have changed while another panel was shown, so the cursor limit is
			// recomputed from the parent section.
			maxCursor = (byte) (getCount((byte) (parentCursor + 1)) - 1);
			drawPage();
			return;
		}

		g.drawImage(pageBuffer, 0, 0, 0);

		if ( highlightPending )
		{
			highlightPending = false;
			// With headerHeight 40, rowHeight 30 and cursor 2 the row starts at y 100; the strip
			// has the tile's height, so its centring offset is 0.
			int top = ScreenConfig.headerHeight + (cursor * rowHeight);
			g.drawImage(stripImage, 15, top + (rowHeight - stripImage.getHeight())
					/ 2, 0);
			// Clipping to the area between the two arrow caps keeps the scrolled text off them.
			g.clipRect(10 + marginX, top, stripWidth - (marginX << 1) + 8, rowHeight);
			font.setGraphics(g);
			font.setMaxWidth(stripWidth);
			// scrollTask must be non-null here; drawPage creates it only when the cursor row is
			// wider than the strip.
			font.setText(scrollTask.buffer, 0, scrollTask.buffer.length);
			font.setOffset(-5 + scrollTask.position,
					top + (rowHeight - font.lineHeight) / 2);
			font.drawText();
			g.setClip(0, 0, ScreenConfig.screenHeight, ScreenConfig.screenWidth);
		}
	}

	private void drawPage()
	{
		Graphics g = pageBuffer.getGraphics();
		g.drawImage(midlet.mainMenu.getBackground(),
				0, 0, 0);

		// Background, selection and labels come from mainMenu, so the page matches the menu look.
		midlet.mainMenu.drawSelection(g, (byte) 5, 0);

		midlet.mainMenu.drawLabels(g, (byte) 3, (byte) 0, (byte) 5);

		g.drawImage(stripImage, 15, ScreenConfig.headerHeight + (cursor * rowHeight
				+ (rowHeight - stripImage.getHeight()) / 2), 0);

		byte[][] items;
		if ( !inSubView )
		{
			// Each row is an encoded byte string for font, and one byte in it is -85 plus that
			// section's count, so the row changes with the count.
			byte[] sectionRow1 = { 32, 1, 10, 34, 26, 12, 30, -33, 21, 6, 112, -33, 98, 13,
					34, 23, -57, -33, (byte) (-85 + sectionCount1), -33, 21, 27, 12,
					10, -58 };
			byte[] sectionRow2 = { 32, 1, 10, 34, 26, 12, 30, -33, 21, 6, 112, -33, 5, 13, 8,
					22, 113, -33, -84, -57, -33, (byte) (-85 + sectionCount2), -33,
					21, 27, 12, 10, -58 };
			byte[] sectionRow3 = { 32, 1, 10, 34, 26, 12, 30, -33, 21, 6, 112, -33, 5, 13, 8,
					22, 113, -33, -83, -57, -33, (byte) (-85 + sectionCount3), -33,
					21, 27, 12, 10, -58 };
			byte[] sectionRow4 = { 32, 1, 10, 34, 26, 12, 30, -33, 21, 6, 112, -33, 5, 95,
					66, 33, 13, -57, -33, (byte) (-85 + sectionCount4), -33, 21, 27,
					12, 10, -58 };
			byte[][] sectionRows = new byte[4][];
			sectionRows[0] = sectionRow1;
			sectionRows[1] = sectionRow2;
			sectionRows[2] = sectionRow3;
			sectionRows[3] = sectionRow4;
			items = sectionRows;
		} else
		{
			byte[][] chapterNames = { { 0, 19, 95, 1, 5, 55, 113 }, { 0, 19, 37, 99, 13, 28 },
					{ 115, 0, 108, -33, 87, 22, 13, 0, 23 },
					{ 0, 19, 25, 66, 1, 115 }, { 0, 19, 22, 1, 117, 11, 28 },
					{ 0, 19, 1, 24, 88, 1, 20 }, { 0, 19, 1, 87, 13, 0, 93 },
					{ 0, 19, 1, 24, 95, 1, 108 }, { 0, 19, 6, 27, 2, 113 },
					{ 32, 27, 24, 14 }, { 29, 27, 10 }, { 32, 27, 15, 94 },
					{ 0, 19, 13, 87, 11 }, { 0, 2, 13, 0, 29, 33, 111 },
					{ 0, 19, 55, 47, 13 }, { 0, 19, 25, 55, 109 },
					{ 0, 19, 1, 15, 13, 0, 115 }, { 0, 19, 103, 114, 94 },
					{ 21, 13, 32, 111 }, { 80, 113 }, { 0, 19, 1, 24, 37, 33, 1, 115 },
					{ 0, 19, 55, 46 }, { 0, 19, 111, -33, 21, 25, 27, 23 },
					{ 0, 19, 25, 27, 12 }, { 0, 19, 95, 13, 98, 1, 23 },
					{ 0, 19, 69, 88, 13, 0, 115 }, { 0, 19, 25, 22, 109 },
					{ 0, 19, 99, 73, 71 }, { 0, 19, 88, 25, 103, 37, 27, 4 },
					{ 0, 19, 13, 26, 20 }, { 19, 99, 22, 1, 23 },
					{ 0, 19, 66, 47, 11, 28 }, { 0, 19, 1, 54, 62, 0, 35 },
					{ 15, 37, 1 }, { 18, 1, 80, 13 }, { 32, 14 }, { 0, 19, 73, 1, 18, 1, 4 },
					{ 70 }, { 0, 19, 62, 21, 13 }, { 91, 1, 18, 13 }, { 18, 73, 110, 41 },
					{ 0, 19, 69, 27, 12, 30 }, { 0, 19, 62, 9, 13, 93 },
					{ 0, 19, 11, 9, 1, 23 }, { 0, 19, 47, 1, 44, 33, 113 },
					{ 0, 19, 1, 54, 99, 1, 93 }, { 21, 55, 22, 11 },
					{ 0, 19, 95, 6, 53 }, { 0, 19, 55, 47, 13, 0, 4 }, { 96 },
					{ 0, 19, 60, 0, 12, 32, 1, 4 }, { 0, 19, 81, 27, 12 },
					{ 0, 19, 25, 47, 111 }, { 0, 19, 99, 22, 13 },
					{ 0, 19, 13, 54, 22, 112 }, { 0, 19, 27, 0, 98, 88, 113 },
					{ 0, 19, 55, 11, 32, 11 }, { 0, 19, 22, 47, 1, 10, 19, 113 },
					{ 0, 19, 55, 69, 13 }, { 0, 19, 22, 22, 6, 55, 25, 113 },
					{ 0, 19, 73, 94 }, { 0, 19, 47, 22, 88, 113 },
					{ 0, 19, 22, 25, 1, 18, 99, 27, 23 }, { 0, 19, 6, 92, 1, 2, 112 },
					{ 0, 19, 81, 110, 1, 96 }, { 0, 19, 6, 55, 13, 32, 111 },
					{ 0, 19, 22, 110, 101 }, { 0, 19, 99, 110, 111 },
					{ 0, 19, 55, 1, 98, 113 }, { 0, 19, 22, 88, 1, 12, 7 },
					{ 24, 27, 52 }, { 0, 19, 47, 112 }, { 0, 19, 22, 62, 21, 109 },
					{ 0, 19, 22, 11, 44, 13 }, { 0, 19, 99, 33, 1, 21, 113 },
					{ 0, 19, 1, 24, 66, 1, 23 }, { 0, 19, 22, 13, 15, 110, 1, 4 },
					{ 0, 19, 25, 37, 1 }, { 0, 19, 25, 1, 61, 87, 1, 4 }, { 87, 37, 14 },
					{ 0, 19, 6, 103, 27, 32, 13 }, { 0, 19, 1, 24, 95, 81, 1, 12 },
					{ 0, 19, 22, 81, 95, 95, 33, 112 }, { 0, 19, 1, 24, 69, 99, 1, 96 },
					{ 0, 19, 37, 13, 26, 7 }, { 0, 19, 81, 1, 12, 96 },
					{ 0, 19, 1, 87, 110, 31 }, { 0, 19, 92, 1, 68, 33, 113 },
					{ 0, 19, 95, 47, 13 }, { 0, 19, 37, 110, 11 }, { 0, 19, 69, 22, 14 },
					{ 0, 19, 110, 33, 109 }, { 0, 19, 77, 55, 31 },
					{ 0, 19, 69, 13, 52 }, { 0, 19, 6, 33, 112 }, { 0, 19, 88, 110, 97 },
					{ 0, 19, 99, 11, 12 }, { 0, 19, 37, 33, 25, 113 },
					{ 0, 19, 62, 19, 62, 19, 113 }, { 0, 19, 88, 1, 10, 32, 1, 4 },
					{ 0, 19, 99, 1, 12, 87, 113 }, { 0, 19, 6, 103, 1, 44, 13 },
					{ 0, 19, 88, 73, 13 }, { 0, 19, 114, 22, 62, 28 },
					{ 0, 19, 95, 33, 109 }, { 98, 13, 32, 16 }, { 0, 19, 22, 1, 87, 27, 23 },
					{ 0, 19, 103, 27, 44, 13 }, { 0, 19, 103, 1, 18, 13, 26, 23 },
					{ 0, 19, 25, 73, 13 }, { 0, 19, 22, 66, 11 }, { 0, 19, 1, 9, 110, 1, 70 },
					{ 0, 19, 95, 110, 97 }, { 0, 19, 25, 1, 65 } };

			byte[] prefix = { 15, 27, 12, 28, -33 };
			byte[] separator = { -33, 34, 32, 113, -33 };

			// the sub view lists the entries of the section chosen in the main view
			byte[] table = ResourceTextUtil.loadTrimmedTable((byte) (parentCursor + 1));
			byte[][] rows = new byte[table.length / 4][];
			itemBounds = new int[rows.length][
					2];
			for ( int i = 0; i < rows.length; i++ )
			{
				// Each short of the record is stored as quotient and remainder by 127
				// (ResourceTextUtil.shortToPair).
				short chapter = (short) (table[i << 2] * 127 + table[(i << 2) + 1]);
				short verse = (short) (table[(i << 2) + 2] * 127 + table[(i << 2) + 3]);
				itemBounds[i][0] = chapter;
				itemBounds[i][1] = verse;
				byte[] digits = ResourceTextUtil.encodeIntAsBytes(verse);
				// The row text is prefix, then the chapter name, then separator, then the digits of verse.
				byte[] row = new byte[prefix.length + chapterNames[chapter - 1].length + separator.length + digits.length];
				System.arraycopy(prefix, 0, row, 0, prefix.length);
				System.arraycopy(chapterNames[chapter - 1], 0, row, prefix.length, chapterNames[chapter - 1].length);
				System.arraycopy(separator, 0, row, prefix.length + chapterNames[chapter - 1].length, separator.length);
				System.arraycopy(digits, 0, row, prefix.length + chapterNames[chapter - 1].length + separator.length, digits.length);
				rows[i] = row;
			}
			items = rows;
		}

		font.setGraphics(g);
		font.setMaxWidth(stripWidth);
		font.setLinesPerPage(1);
		// The clip keeps row text inside the strip, right of the left arrow cap.
		g.clipRect(10 + marginX + 2, ScreenConfig.headerHeight, stripWidth - marginX,
				ScreenConfig.screenWidth);

		// Any scroll left from the previous page is stopped before rows are redrawn; only the
		// cursor row may start a new one.
		cancelScroll();
		for ( int i = 0; i < items.length; i++ )
		{
			short textWidth;
			// With stripWidth 220 and marginX 12 the limit is 220 - 24 + 10 = 206, so only a
			// cursor row wider than 206 scrolls.
			if ( i == cursor
					&& (textWidth = midlet.loader.measureTitleWidth(items[i], 0,
							items[i].length)) > stripWidth - (marginX << 1) + 10 )
			{
				cancelScroll();
				if ( scrollTask == null )
				{
					scrollTask = new PanelAnimationTask(this);
				}
				scrollTask.buffer = items[i];
				scrollTask.position = 0;
				scrollTask.limit = textWidth;
				// The task first runs after 500 ms and then every 100 ms.
				scrollTimer.schedule(scrollTask, 500, 100);
			}
			font.setOffset(-5,
					ScreenConfig.headerHeight + i * rowHeight + (rowHeight - font.lineHeight)
							/ 2);
			font.setText(items[i], 0, items[i].length);
			font.drawText();
		}

		g.setClip(0, 0, ScreenConfig.screenHeight, ScreenConfig.screenWidth);
		// The page was drawn off-screen, so a repaint is needed to show it.
		repaint();
	}

	private void cancelScroll()
	{
		// A cancelled TimerTask cannot be scheduled again, so the task is dropped and drawPage
		// creates a fresh one.
		if ( scrollTask != null )
		{
			scrollTask.cancel();
			scrollTask = null;
		}
	}

	protected final void keyPressed(int keyCode)
	{
		// Keys are ignored while the worker thread is still loading.
		if ( loadStarted )
		{
			return;
		}
		switch ( keyCode )
		{
		case -7:
		case -5:
			if ( inSubView )
			{
				// Makes the next paint of this canvas reload counts once the opened panel returns
				// here.
				refreshPending = true;
				switch ( parentCursor + 1 )
				{
				case 1:
					midlet.mainMenu.quranPanel.openSurahVerse(itemBounds[cursor][0],
							itemBounds[cursor][1], this);
					midlet.display.setCurrent(midlet.mainMenu.quranPanel);
					break;
				// Sections 2 and 3 differ only in which configured translation becomes current; an
				// entry in a translation whose unicodeTranslations value is 1 opens in
				// dialogPanel.
				case 2:
					// currentTranslation is 1-based here, hence unicodeTranslations[currentTranslation - 1]. A value of 1 there sends the
					// entry to dialogPanel instead of translationPanel.
					ScreenConfig.currentTranslation = ScreenConfig.firstTranslation;
					ScreenConfig.showTranslation = true;
					if ( ScreenConfig.unicodeTranslations[ScreenConfig.currentTranslation - 1] == 1 )
					{
						midlet.mainMenu.dialogPanel.openWithReturn(
								itemBounds[cursor][0], itemBounds[cursor][1], this,
								(byte) 4);
						midlet.display.setCurrent(midlet.mainMenu.dialogPanel);
					} else
					{
						midlet.mainMenu.translationPanel.open(itemBounds[cursor][0],
								itemBounds[cursor][1], this);
						midlet.display.setCurrent(midlet.mainMenu.translationPanel);
					}
					break;
				case 3:
					ScreenConfig.currentTranslation = ScreenConfig.secondTranslation;
					ScreenConfig.showTranslation = true;
					if ( ScreenConfig.unicodeTranslations[ScreenConfig.currentTranslation - 1] == 1 )
					{
						midlet.mainMenu.dialogPanel.openWithReturn(
								itemBounds[cursor][0], itemBounds[cursor][1], this,
								(byte) 4);
						midlet.display.setCurrent(midlet.mainMenu.dialogPanel);
					} else
					{
						midlet.mainMenu.translationPanel.open(itemBounds[cursor][0],
								itemBounds[cursor][1], this);
						midlet.display.setCurrent(midlet.mainMenu.translationPanel);
					}
					break;
				case 4:
					// Section 4 opens translationPanel with showTranslation turned off.
					ScreenConfig.showTranslation = false;
					midlet.mainMenu.translationPanel.open(itemBounds[cursor][0],
							itemBounds[cursor][1], this);
					midlet.display.setCurrent(midlet.mainMenu.translationPanel);
					break;
				}
			} else
			{
				byte count;
				// An empty section does nothing, so the sub view is never entered with no rows.
				if ( (count = getCount((byte) (cursor + 1))) > 0 )
				{
					// The main-view row is kept so that going back restores it.
					parentCursor = cursor;
					cursor = 0;
					maxCursor = (byte) (count - 1);
					inSubView = true;
					cancelScroll();
					drawPage();
				}
			}
			break;
		case -6:
			// In the main view this leaves for mainMenu; in the sub view it returns to the main
			// list at the section that was opened.
			if ( !inSubView )
			{
				midlet.display.setCurrent(midlet.mainMenu);
			} else
			{
				inSubView = false;
				cursor = parentCursor;
				maxCursor = 3;
				drawPage();
			}
			break;
		case -1:
			// The cursor stops at 0 and at maxCursor, and the page is redrawn only when it moves.
			if ( cursor > 0 )
			{
				cursor--;
				drawPage();
			}
			break;
		case -2:
			if ( cursor < maxCursor )
			{
				cursor++;
				drawPage();
			}
			break;
		}
	}

	/**
	 * Sections 1 to 4 return the cached counts; any other value, such as 0, returns 0.
	 */
	private byte getCount(int section)
	{
		byte count = 0;
		switch ( section )
		{
		case 1:
			count = sectionCount1;
			break;
		case 2:
			count = sectionCount2;
			break;
		case 3:
			count = sectionCount3;
			break;
		case 4:
			count = sectionCount4;
			break;
		}
		return count;
	}

	protected final void keyReleased(int keyCode)
	{
	}

	protected final void keyRepeated(int keyCode)
	{
		// Only the two cursor-moving keys repeat while held.
		switch ( keyCode )
		{
		case -2:
		case -1:
			keyPressed(keyCode);
			break;
		}
	}

	protected final void pointerDragged(int x, int y)
	{
		// The tracker compares this point with the one from pointerPressed; codes 21 to 24 are
		// replayed as key presses.
		midlet.mainMenu.pointerTracker.setCurrent(x, y);
		switch ( midlet.mainMenu.pointerTracker.detectGesture() )
		{
		case 21:
			keyPressed(-2);
			break;
		case 22:
			keyPressed(-4);
			break;
		case 23:
			keyPressed(-1);
			break;
		case 24:
			keyPressed(-3);
			break;
		}
	}

	protected final void pointerPressed(int x, int y)
	{
		midlet.mainMenu.pointerTracker.setStart(x, y);
	}

	protected final void pointerReleased(int x, int y)
	{
		midlet.mainMenu.pointerTracker.setEnd(x, y);
		// Release gestures 31 to 33 become the two soft keys and the select key.
		switch ( midlet.mainMenu.pointerTracker.detectGesture() )
		{
		case 31:
			keyPressed(-6);
			break;
		case 32:
			keyPressed(-5);
			break;
		case 33:
			keyPressed(-7);
			break;
		}
	}

	/**
	 * Must run before any drawPage, since pageBuffer, stripImage, marginX, stripWidth and
	 * rowHeight are all set here.
	 */
	static void setupLayout(AboutScreen screen)
	{
		screen.pageBuffer = Image.createImage(
				ScreenConfig.screenHeight, ScreenConfig.screenWidth);

		Image[] arrows = screen.midlet.loader.loadImageFrames("/mth.ui/mth.op/mth.sd", 2,
				false);
		// The arrow image's width is the margin kept free at each end of the strip.
		screen.marginX = (short) arrows[0].getWidth();

		Image tile = screen.midlet.loader.loadImage("/mth.ui/mth.op/mth.ct");
		int tileW = tile.getWidth();
		int tileH = tile.getHeight();

		// The strip leaves 10 pixels at each side of the screen width used here.
		screen.stripWidth = (short) (ScreenConfig.screenHeight - 10 - 10);
		screen.rowHeight = (short) tileH;
		screen.stripImage = Image.createImage(screen.stripWidth, tileH);
		Graphics sg = screen.stripImage.getGraphics();

		// One extra column covers a partial tile: with width 220 and 32-pixel tiles, 220 / 32 = 6
		// gives 7 columns, or 224 pixels.
		TiledLayer strip = new TiledLayer(screen.stripWidth / tileW + 1, 1, tile, tileW,
				tileH);
		strip.setPosition(0, 0);
		strip.fillCells(0, 0, strip.getColumns(), strip.getRows(), 1);
		strip.paint(sg);

		// Both ends are filled with a solid colour and then overdrawn with the arrow frames.
		sg.setColor(16183232);
		sg.fillRect(0, 0, screen.marginX, tileH);
		sg.fillRect(screen.stripWidth - screen.marginX, 0, screen.marginX, tileH);
		sg.drawImage(arrows[0], 0, 0, 0);
		sg.drawImage(arrows[1], screen.stripWidth - screen.marginX, 0, 0);

		// Clearing both flags lets paint draw the page and keyPressed accept keys again.
		screen.midlet.loading.stopPreview();
		screen.loading = false;
		screen.loadStarted = false;
		screen.drawPage();
		screen.serviceRepaints();
	}

	/**
	 * The flag argument is not read; the call always sets highlightPending and returns true.
	 */
	static boolean flagHighlight(AboutScreen screen, boolean flag)
	{
		screen.highlightPending = true;
		return true;
	}
}
