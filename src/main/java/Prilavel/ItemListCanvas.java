/*
 * Full-screen menu of four text items, with a tiled highlight bar marking the selected row. The
 * first paint starts the shared loading animation and an InitTask thread. The static initLayout
 * builds the buffer and the bar image, clears the loading flags and renders. renderItems redraws
 * the whole menu into the buffer and requests a repaint, which paint serves by copying the buffer.
 * Up and down move the selection within 0..maxIndex, select opens the chosen item's screen after
 * writing translation settings into ScreenConfig, and pointer gestures map onto the same key
 * codes.
 */
package Prilavel;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

public final class ItemListCanvas extends Canvas
{
	private TextFont t_font;
	
	private HablolMatin mainApp;
	
	private Image buffer;
	private Image tileBar = null;
	
	private boolean loadingPending = true;
	private boolean loadingStarted = false;
	private boolean unusedFlag = false;
	
	/**
	 * Set in initLayout: the arrow width comes from the first arrow frame, the bar width is
	 * screenHeight minus 20, and the row height equals the tile image's height.
	 */
	private short arrowWidth;
	private short barWidth;
	private short itemHeight;
	
	/**
	 * Index into the four items; keyPressed keeps it within 0..maxIndex.
	 */
	private byte selectedIndex = 0;
	private byte maxIndex = 3;

	public ItemListCanvas(HablolMatin mainApp)
	{
		this.mainApp = mainApp;
		this.t_font = this.mainApp.t_font;
		
		this.setFullScreenMode(true);
	}

	public final void paint(Graphics g)
	{
		if(this.loadingPending)
		{
			// Only the first paint in the loading state starts the animation and InitTask; later
			// paints draw the animation until initLayout clears loadingPending.
			if(!this.loadingStarted)
			{
				this.loadingStarted = true;
				this.mainApp.loading.setCanvas(this);
				this.mainApp.loading.start();
				new Thread(new InitTask(this)).start();
			}
			else
			{
				this.mainApp.loading.draw(g);
			}
		}
		else
		{
			g.drawImage(this.buffer, 0, 0, 0);
		}
	}
	
	/**
	 * Draws the background, menu chrome, highlight bar and item labels into the buffer, then calls
	 * repaint itself.
	 */
	private void renderItems()
	{
		Graphics gfx = this.buffer.getGraphics();
		
		gfx.drawImage(this.mainApp.mainMenu.getBackground(), 0, 0, 0);
		
		this.mainApp.mainMenu.drawSelection(gfx, (byte)4, 0);
		
		this.mainApp.mainMenu.drawLabels(gfx, (byte)3, (byte)0, (byte)5);
		
		// The bar is centred vertically in the selected row: row top is headerHeight + selectedIndex *
		// itemHeight, plus half the spare height.
		gfx.drawImage(this.tileBar, 15, ScreenConfig.headerHeight + (this.selectedIndex * this.itemHeight + (this.itemHeight - this.tileBar.getHeight()) / 2), 0);
		
		byte[] item1 = new byte[] {8, 66, 6, 47, 27, -33, 10, 12, -33, 98, 13, 34, 23};
		byte[] item2 = new byte[] {8, 66, 6, 47, 27, -33, 10, 12, -33, 5, 13, 8, 22, 113, -33, -84};
		byte[] item3 = new byte[] {8, 66, 6, 47, 27, -33, 10, 12, -33, 5, 13, 8, 22, 113, -33, -83};
		byte[] item4 = new byte[] {8, 66, 6, 47, 27, -33, 10, 12, -33, 5, 95, 66, 33, 13};
		
		byte[][] items = new byte[4][];
		
		items[0] = item1;
		items[1] = item2;
		items[2] = item3;
		items[3] = item4; 

		this.t_font.setGraphics(gfx);
		this.t_font.setMaxWidth(this.barWidth);
		this.t_font.setLinesPerPage(1);
		
		for(int n = 0; n < items.length; ++n)
		{
			// Each label is centred vertically in its row; with header 40, itemHeight 30 and
			// lineHeight 20, row 2 starts at 40 + 60 + 5 = 105.
			this.t_font.setOffset(-5, ScreenConfig.headerHeight + (n * this.itemHeight + (this.itemHeight - this.t_font.lineHeight) / 2));
			this.t_font.setText(items[n], 0, items[n].length);
			this.t_font.drawText();
		}
		
		this.repaint();
	}

	protected final void keyPressed(int key)
	{
		// Keys are ignored until initLayout has cleared loadingPending.
		if(!this.loadingPending)
		{
			switch(key)
			{
				case -7:
				case -5:
				{
					// currentTranslation defaults to secondTranslation; only item 1 switches it to firstTranslation before falling
					// through.
					ScreenConfig.currentTranslation = ScreenConfig.secondTranslation;
					switch(this.selectedIndex)
					{
						case 0:
						{
							// A new exercise screen is created on every selection of item 0, and
							// this canvas is passed to it.
							this.mainApp.mainMenu.wordListPanel = new ExerciseCanvas(this.mainApp, this);
							this.mainApp.display.setCurrent(this.mainApp.mainMenu.wordListPanel);
							return;
						}
						// No break: item 1 sets currentTranslation and then shares item 2's path.
						case 1:
						{
							ScreenConfig.currentTranslation = ScreenConfig.firstTranslation;
						}
	
						case 2:
						{
							ScreenConfig.showTranslation = true;
							
							// currentTranslation is used one-based here, so it must be at least 1.
							if(ScreenConfig.unicodeTranslations[ScreenConfig.currentTranslation - 1] == 1)
							{
								SearchForm searchForm = new SearchForm(this.mainApp, this, 1, ScreenConfig.tableSum);
								this.mainApp.display.setCurrent(searchForm);
							}
							else
							{
								this.mainApp.mainMenu.textPanel.open(this, 1, ScreenConfig.tableSum);
								this.mainApp.display.setCurrent(this.mainApp.mainMenu.textPanel);
							}
							
							return;
						}
	
						case 3:
						{
							// Item 3 leaves currentTranslation at the secondTranslation default
							// but turns the translation display off.
							ScreenConfig.showTranslation = false;

							this.mainApp.mainMenu.textPanel.open(this, 1, ScreenConfig.tableSum);
							this.mainApp.display.setCurrent(this.mainApp.mainMenu.textPanel);
							return;
						}
					}
					break;
				}
				case -6:
				{
					this.mainApp.display.setCurrent(this.mainApp.mainMenu);
					return;
				}
				case -1:
				{
					// Movement stops at the first and last items, and only an actual change
					// re-renders, so a press at either end does nothing.
					if(this.selectedIndex > 0)
					{
						--this.selectedIndex;
						this.renderItems();
					}
					
					break;
				}
				case -2:
				{
					if(this.selectedIndex < this.maxIndex)
					{
						++this.selectedIndex;
						this.renderItems();
					}
					
					break;
				}
			}

		}
	}

	protected final void keyReleased(int key)
	{
	}

	/**
	 * Only up and down repeat while held.
	 */
	protected final void keyRepeated(int key)
	{
		switch(key)
		{
			case -2:
			case -1:
			{
				this.keyPressed(key);
				break;
			}
		}

	}

	protected final void pointerDragged(int x, int y)
	{
		this.mainApp.mainMenu.pointerTracker.setCurrent(x, y);
		// Drag gestures 21 to 24 become key codes -2, -4, -1 and -3; keyPressed does not handle -4
		// or -3.
		switch(this.mainApp.mainMenu.pointerTracker.detectGesture())
		{
			case 21:
			{
				this.keyPressed(-2);
				return;
			}
	
			case 22:
			{
				this.keyPressed(-4);
				return;
			}
	
			case 23:
			{
				this.keyPressed(-1);
				return;
			}
	
			case 24:
			{
				this.keyPressed(-3);
				return;
			}
	
			default:
			{
				return;
			}
		}
	}

	protected final void pointerPressed(int x, int y)
	{
		this.mainApp.mainMenu.pointerTracker.setStart(x, y);
	}
	
	protected final void pointerReleased(int x, int y)
	{
		this.mainApp.mainMenu.pointerTracker.setEnd(x, y);
		// Release gestures 31, 32 and 33 become -6, -5 and -7, which return to the main menu or
		// select the current item.
		switch(this.mainApp.mainMenu.pointerTracker.detectGesture())
		{
			case 31:
			{
				this.keyPressed(-6);
				return;
			}
	
			case 32:
			{
				this.keyPressed(-5);
				return;
			}
	
			case 33:
			{
				this.keyPressed(-7);
				return;
			}
	
			default:
			{
				return;
			}
		}
	}

	/**
	 * Builds the buffer and the highlight bar image, then clears the loading flags and draws the
	 * first frame; serviceRepaints pushes that frame out before this returns.
	 */
	static void initLayout(ItemListCanvas canvas)
	{
		canvas.buffer = Image.createImage(ScreenConfig.screenHeight, ScreenConfig.screenWidth);
		
		// Two frames are loaded, and the right arrow's x position also uses the first frame's
		// width.
		Image[] arrows = canvas.mainApp.loader.loadImageFrames("/mth.ui/mth.op/mth.sd", 2, false);
		canvas.arrowWidth = (short)arrows[0].getWidth();
		
		Image tileImage = canvas.mainApp.loader.loadImage("/mth.ui/mth.op/mth.ct");
		int tileWidth = tileImage.getWidth();
		int tileHeight = tileImage.getHeight();
		
		canvas.barWidth = (short)(ScreenConfig.screenHeight - 10 - 10);
		// Rows are exactly one tile high, so the bar fills its row and the centring offset in
		// renderItems is zero.
		canvas.itemHeight = (short)tileHeight;
		canvas.tileBar = Image.createImage(canvas.barWidth, tileHeight);
		
		Graphics g = canvas.tileBar.getGraphics();
		
		// Fill the bar with the repeated tile
		TiledLayer tile = new TiledLayer(canvas.barWidth / tileWidth + 1, 1, tileImage, tileWidth, tileHeight);
		tile.setPosition(0, 0);
		// Cell value 1 is the first tile of the image, since a TiledLayer cell of 0 is empty.
		tile.fillCells(0, 0, tile.getColumns(), tile.getRows(), 1);
		tile.paint(g);
		
		// Clear both ends and draw the arrow images there
		g.setColor(0xF6EFC0);
		// The ends are filled with a solid colour first, so the tile does not show through any
		// transparent pixels of the arrow images.
		g.fillRect(0, 0, canvas.arrowWidth, tileHeight);
		g.fillRect(canvas.barWidth - canvas.arrowWidth, 0, canvas.arrowWidth, tileHeight);
		
		g.drawImage(arrows[0], 0, 0, 0);
		g.drawImage(arrows[1], canvas.barWidth - canvas.arrowWidth, 0, 0);
		
		// The loading flags are cleared only after the buffer and the bar exist, because
		// renderItems and paint use both.
		canvas.mainApp.loading.stopPreview();
		canvas.loadingPending = false;
		canvas.loadingStarted = false;
		canvas.renderItems();
		canvas.serviceRepaints();
	}
}
