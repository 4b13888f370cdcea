/*
 * Full-screen canvas that shows one fixed, scrollable text page with an overlay image, a scroll
 * bar and a timed message dialog. The first paint starts the shared loading animation and a
 * TaskRunner thread. The static initResources builds the off-screen buffer, lays out the text and
 * scroll bar, clears the loading flags and paints. After that, paint copies the buffer to the
 * screen, first rebuilding the text and scroll layout when showRandomExercise has flagged it. Keys
 * scroll by a line, show the dialog or return to the main menu, and pointer gestures reach the
 * same code by calling keyPressed with key codes.
 */
package Prilavel;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ExerciseCanvas2 extends Canvas
{
	private FontRenderer nFont;
	
	private HablolMatin mainApp;
	
	private MessageDialog messageDialog;
	private ScrollBar scrollBar;
	
	/**
	 * Off-screen image the size of the screen; render draws into it and paint copies it to the
	 * display.
	 */
	private Image buffer;
	private Image overlay;
	
	/**
	 * loadingPending stays true until initResources finishes; loadingStarted is true only while
	 * that loading run is in progress, and keyPressed ignores input while it is set.
	 */
	private boolean loadingPending = true;
	private boolean loadingStarted = false;
	/**
	 * Set by showRandomExercise so that the next paint rebuilds the text and scroll-bar layout
	 * before drawing.
	 */
	private boolean redrawPending = false;
	private boolean dialogShowing = false;
	
	public ExerciseCanvas2(HablolMatin mainApp)
	{
		this.mainApp = mainApp;
		this.nFont = this.mainApp.n_font;
		
		this.scrollBar = this.mainApp.mainMenu.scrollBar;
		
		this.setFullScreenMode(true);
	}

	public final void paint(Graphics g)
	{
		if(this.loadingPending)
		{
			// Only the first paint in the loading state starts the animation and the worker
			// thread; later paints just draw an animation frame, so the thread is started once per
			// loading run.
			if(!this.loadingStarted)
			{
				this.loadingStarted = true;
				this.mainApp.loading.setCanvas(this);
				this.mainApp.loading.start();
				new Thread(new TaskRunner(this)).start();
			}
			else
			{
				this.mainApp.loading.draw(g);
			}
		}
		else
		{
			System.out.println("PAINT CALLED");
			if(this.redrawPending)
			{
				this.setupText();
				this.setupScreen();
				this.redrawPending = false;
			}
			
			g.drawImage(this.buffer, 0, 0, 0);
			
			// While the dialog shows, it and the title layer, pinned at 0,0, are painted over the
			// buffer on every paint rather than drawn into the buffer.
			if(this.dialogShowing)
			{
				this.mainApp.mainMenu.getTitleLayer().setPosition(0, 0);
				this.mainApp.mainMenu.getTitleLayer().paint(g);
				
				this.messageDialog.paint(g);
			}
		}
	}
	
	public final void showRandomExercise()
	{
		this.dialogShowing = false;
		// Dropping the dialog and clearing dialogShowing re-enables keys when this screen is shown
		// again.
		this.messageDialog = null;
		this.redrawPending = true;
		
		Random rndGenerator = new Random();
		
		// nextInt may be negative, so the remainder lies in -(tableSum-1)..tableSum-1; abs maps it
		// to 0..tableSum-1 and +1 gives 1..tableSum. For example, tableSum 10 and nextInt -23 give
		// -3, then 3, then chapter 4.
		int rndChapter = Math.abs(rndGenerator.nextInt() % ScreenConfig.tableSum) + 1;
		// Verse is picked the same way within the chosen chapter's range, 1..getVerseCount.
		int rndVerse = Math.abs(rndGenerator.nextInt() % PageCache.getVerseCount(rndChapter)) + 1;
		
		// This canvas is passed to the panel, which is opened at the chosen chapter and verse and
		// then made the current display.
		this.mainApp.mainMenu.quranPanel.openSurahVerse(rndChapter, rndVerse, this);
		this.mainApp.display.setCurrent(this.mainApp.mainMenu.quranPanel);
	}
	
	private void setupScreen()
	{
		// Height left between the header and the footer; screenWidth serves as the vertical
		// extent, matching the buffer, which is created with screenHeight as its width.
		int textHeight = ScreenConfig.screenWidth - ScreenConfig.headerHeight - ScreenConfig.footerHeight;

		this.scrollBar.setBordered(false);
		this.scrollBar.setOffset(7, ScreenConfig.headerHeight);
		this.scrollBar.setViewHeight(5, ScreenConfig.screenWidth - ScreenConfig.headerHeight - ScreenConfig.footerHeight - 20);
		// The visible line count is the number of whole lines that fit: a 200-pixel area with
		// 20-pixel lines gives 10. scrollTo then puts the bar at the font's current line, so the
		// two agree after a relayout.
		this.scrollBar.setScrollData(this.nFont.maxLines, textHeight / this.nFont.lineHeight, this.nFont.lineHeight);
		this.scrollBar.scrollTo(this.nFont.currentLine);
	}
	
    private void setupText()
    {
        // The wrap width leaves 10 pixels on the left, where setOrigin places the text, plus 5 and
        // 2 pixels more.
        int width = ScreenConfig.screenHeight - 10 - 5 - 2;
        int height = ScreenConfig.screenWidth - ScreenConfig.headerHeight - ScreenConfig.footerHeight;
        
        byte[] text = new byte[]{0, 2, 6, 11, 0, -33, 24, 33, 41, -33, 102, 25, 33, 11, -32, 2, 58, 27, 0, 24, 33,
                11, -33, 15, 27, 12, 28, -33, 0, 9, 110, 1, 70, -33, 12, 0, -33, -82, -33, 21, 13, 5, 37, 113, -32, -82,
                -33, 72, 110, 27, 0, 4, -33, 2, 95, 13, 15, 6, 33, 11, -33, 2, 13, -33, 21, 55, 22, 11, -33, 26, -33,
                34, -22, 108, -33, 21, 55, 22, 11, -32, 15, 40, 14, -33, 2, 58, 27, 0, 24, 33, 11, -33, 0, 32, 112, -33,
                10, 87, 1, -33, 12, 0, -33, -48, -33, 0, -21, 19, 110, -16, 114, -23, 111, -16, -21, -33, 0, -20, 24,
                -16, 31, -33, 5, -21, 95, -21, -26, -16, -21, 19, -22, 41, -23, -33, 2, -20, 103, -20, 6, 1, 2, -20,
                101, -21, -54, -33, 26, -21, -33, 5, -21, 27, -21, 102, -16, -21, 110, -22, 41, -23, -33, 87, -21, 110,
                -21, 33, -22, 101, -21, -54, -33, 18, -21, 1, -21, 12, -20, 24, 31, -33, 21, -20, 112, -22, -33, 102,
                -20, 6, 1, 2, -20, 101, -21, -33, 21, 1, -33, 29, -23, 27, -21, -33, 21, -21, 103, -22, 6, -23, 27, 20,
                -17, -33, 21, -20, 112, -22, -33, 15, -20, 13, -16, -20, 100, -21, -33, 0, 19, -22, 22, -21, 103, -22,
                25, -23, 27, 23, -20, -33, 18, 31, -33, 91, -21, 33, -22, 37, -20, 101, -21, -51, -33, 9, 11, 0, 32, 1,
                -33, 2, 113, -33, 102, 6, 1, 35, -33, 5, 27, -33, 5, 95, -26, -16, 108, -33, 21, 31, -33, 61, 24, 111,
                -33, -57, 26, -33, 0, 15, 6, 58, 1, 12, 28, -33, 21, 31, -33, 102, 25, 111, -57, -33, 26, -33, 2, 13,
                -33, 5, 27, -33, 5, 27, 102, -16, 109, -33, 21, 31, -33, 102, 25, 111, -54, -33, 3, 14, -33, 5, 27, -33,
                24, 33, 62, -33, 0, 61, -33, 102, 6, 1, 35, -33, 9, 27, 10, -54, -33, 34, 23, -33, 50, 113, -33, 10, 12,
                -33, 24, 114, 1, 23, -33, 91, 33, 36, -33, 5, 27, -33, 3, 25, 114, 1, 23, -33, 0, 15, 41, -54, -33, 2,
                113, -33, 21, 112, -33, 24, 69, 1, 23, -33, 2, 11, 28, -51, -32};

        // Drawing stays off while the width, page height and text change, so redraw lays out the
        // text once with the final settings; the origin is set afterwards.
        this.nFont.disableDrawing();
        this.nFont.setLineWidth(width);
        this.nFont.setPageOffset(height);
        this.nFont.setText(text, 0, text.length);
        this.nFont.redraw();
        this.nFont.setOrigin(10, ScreenConfig.headerHeight);
    }
    
	private void render()
	{
		// Builds the whole frame in the buffer from back to front; it does not repaint, so each
		// caller follows it with repaint.
		Graphics g = this.buffer.getGraphics();
		g.drawImage(this.mainApp.mainMenu.getBackground(), 0, 0, 0);
		
		// The overlay is centred horizontally with its bottom on the footer's top edge; for
		// example, a 320-wide screen and a 100-wide overlay put it at x 110.
		g.drawImage(this.overlay, (ScreenConfig.screenHeight - this.overlay.getWidth()) / 2, 
				ScreenConfig.screenWidth - ScreenConfig.footerHeight - this.overlay.getHeight(), 0);
		
		this.mainApp.mainMenu.drawSelection(g, (byte)6, 0);
		
		this.mainApp.mainMenu.drawLabels(g, (byte)3, (byte)0, (byte)11);
		
		this.nFont.setGraphics(g);
		this.nFont.drawPage();
		
		this.scrollBar.paint(g);
	}
	
	protected final void keyPressed(int key)
	{
		// Input is ignored while the loading run is in progress and while the dialog shows;
		// showRandomExercise clears the dialog flag again.
		if(!this.loadingStarted)
		{
			if(this.dialogShowing)
			{
				return;
			}
			else
			{
				switch(key)
				{
					case -7:
					case -5:
					{
						byte[] message = new byte[] {10, 12, -33, -33, 24, 66, 58, 113, -33, 24, 22, 1, 32, 69, 31, -54,
							-33, 0, 15, 6, 58, 1, 12, 28, -33, 5, 25, 114, 1, -33, 2, 13, -33, 12, 26, 30, -33, -82,
							-33, 15, 27, 12, 28, -33, 0, 26, 108, -33, 72, 27, 12, 4, -33, 21, 33, 107, 33, 13, 10,
							-51};

						// A new dialog is built on each press and is drawn by paint while
						// dialogShowing is set; 3000 is passed as its display time.
						this.messageDialog = new MessageDialog(this.mainApp);
						this.dialogShowing = true;
						this.messageDialog.show(this, (byte)0x16, message, (byte)2, (byte)0, 3000);
						break;
					}
					case -1:
					{
						// The font and the scroll bar move one line together, then the buffer is
						// re-rendered before repaint so that the new position appears.
						this.nFont.previousLine();
						this.scrollBar.scrollUp();
						this.render();
						this.repaint();
						break;
					}
					case -6:
					{
						this.mainApp.display.setCurrent(this.mainApp.mainMenu);
						break;
					}
					case -2:
					{
						this.nFont.nextLine();
						this.scrollBar.scrollDown();
						this.render();
						this.repaint();
						break;
					}
				}
			}
		}
	}

	protected final void keyReleased(int key)
	{
	}
	
	/**
	 * Only the two scroll keys repeat, so holding one scrolls continuously while the other keys
	 * act once per press.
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
			default:
				break;
		}
	}
	
	/**
	 * Drag gestures become key codes; 22 and 24 give -4 and -3, which keyPressed does not handle.
	 */
	protected final void pointerDragged(int x, int y)
	{
		this.mainApp.mainMenu.pointerTracker.setCurrent(x, y);
		switch(this.mainApp.mainMenu.pointerTracker.detectGesture())
		{
			case 21:
				this.keyPressed(-2);
				return;
			case 22:
				this.keyPressed(-4);
				return;
			case 23:
				this.keyPressed(-1);
				return;
			case 24:
				this.keyPressed(-3);
				return;
		}
	}
	
	protected final void pointerPressed(int x, int y)
	{
		// Press, drag and release feed the shared tracker in that order, and detectGesture reads
		// what has been recorded so far.
		this.mainApp.mainMenu.pointerTracker.setStart(x, y);
	}

	protected final void pointerReleased(int x, int y)
	{
		// Release gestures 31, 32 and 33 become -6, -5 and -7, which lead back to the main menu or
		// open the dialog.
		this.mainApp.mainMenu.pointerTracker.setEnd(x, y);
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
        }
	}
	
	/**
	 * Allocates the buffer, loads the overlay and sets up the text and scroll bar before the
	 * loading flags are cleared, so paint never copies a missing buffer. serviceRepaints pushes
	 * the first frame out before this returns.
	 */
	static void initResources(ExerciseCanvas2 canvas)
	{
		canvas.buffer = Image.createImage(ScreenConfig.screenHeight, ScreenConfig.screenWidth);
		canvas.overlay = canvas.mainApp.loader.loadImage("/mth.ui/mth.es");
		canvas.setupText();
		canvas.setupScreen();
		canvas.mainApp.loading.stopPreview();
		canvas.loadingPending = false;
		canvas.loadingStarted = false;
		canvas.render();
		canvas.repaint();
		canvas.serviceRepaints();
	}
}
