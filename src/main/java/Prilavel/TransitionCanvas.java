/*
 * Full-screen canvas that shows a sequence of named pages, each uncovered by a shrinking black
 * cover in one of eleven transition modes, or shown at once for mode -1. preparePage draws the
 * page into backBuffer, sets the cover geometry and starts an AnimationThread, which shrinks the
 * cover through shared fields while paint draws the page and what is left of the cover. keyPressed
 * advances only once ready is set, and after the last page shows a spinner and starts a
 * ResourceLoaderTask. setPageColors must be called before the first paint, which also fills
 * ScreenConfig with the screen size and touch support.
 */
package Prilavel;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

public final class TransitionCanvas extends Canvas{
    
    /**
     * Page image drawn centred by paint; created at screen size on first paint, replaced by
     * pageImage for page 1 and set to null once loading starts.
     */
    private Image backBuffer;    
    private int screenWidth;
    private int screenHeight;     
    /**
     * Top-left of the cover; AnimationThread moves it in the modes whose cover retreats right or
     * down.
     */
    private int offsetX;        
    private int offsetY;
    /**
     * Pixels removed from the cover per animation step, set per mode in preparePage.
     */
    private int cellWidth;
    private int cellHeight;
    /**
     * Spacing between bands: fullCellWidth in columns mode, fullCellHeight in stripes mode.
     */
    private int fullCellWidth;
    private int fullCellHeight;
    /**
     * Number of animation steps; preparePage may raise it by one for some modes, and nothing here
     * sets it back, so later pages start from the raised value.
     */
    private int cellCount = 10;
    /**
     * Current cover size; paint draws a band only while the matching value is above 0.
     */
    private int stripeWidth;
    private int stripeHeight;
    /**
     * Band count for columns and stripes; preparePage may also raise it by one.
     */
    private int stripeCount = 5;
    private boolean firstPaint = true;
    HablolMatin midlet;
    /**
     * Milliseconds slept before each animation step; the constructor always sets 60.
     */
    private int speed=40;
    private int  delayTicks = 0;
    /**
     * Transition mode codes chosen by modeSequence entries; MODE_NONE (-1) shows the page with no
     * cover.
     */
    static int MODE_CENTER_WIPE = 0;
    static int MODE_VERTICAL_SPLIT=1;
    static int MODE_HORIZONTAL_CENTER=2;
    static int MODE_HORIZONTAL_SPLIT=3;
    static int MODE_COLUMNS=4;
    static int MODE_STRIPES=5;
    static int MODE_BOTTOM_UP=6;
    static int MODE_TOP_DOWN=7;
    static int MODE_NONE=-1;
    static int MODE_RIGHT_WIPE=8;
    static int MODE_LEFT_WIPE=9;
    static int MODE_DIAMOND=10;
   
    private int transitionMode=MODE_NONE;   
   
    /**
     * Mode per page: entry n is used for page n.
     */
    private int modeSequence [];
    private boolean modesEnabled=false;
    /**
     * Diamond mode's moving points: edgeX0 and edgeX1 lie on the top edge, edgeX2 and edgeX3 on
     * the bottom, edgeY0 and edgeY1 on the left edge and edgeY2 and edgeY3 on the right.
     */
    private int edgeX0;
    private int edgeX1;
    private int edgeX2;
    private int edgeX3;
    private int edgeY0;
    private int edgeY1;
    private int edgeY2;
    private int edgeY3;
    private short step=0;
    
    /**
     * Background colour per page, indexed by pageIndex, so it needs one entry per page name.
     */
    private int [] pageColors;
    /**
     * Resource name prefixes, one per page; their count is the number of pages.
     */
    private String [] pageNames;
    private short pageIndex=0;
    /**
     * Set once the current page's cover is gone; keyPressed ignores keys until then.
     */
    private boolean ready=false;
    /**
     * Set after the last page; paint then draws only the spinner and keyPressed ignores keys.
     */
    private boolean loading=false;
    private Image loadingImage;    
    /**
     * Copy of page 0's tiled background and corners without the logo, reused as page 1's
     * background.
     */
    private Image pageImage;
    
    /**
     * The cellCount and speed arguments are not used; the fields are always set to 10 and 60.
     * modeSequence must have at least one entry and one entry per page, since entry 0 picks the
     * first mode and keyPressed reads entry pageIndex+1.
     */
    public TransitionCanvas( HablolMatin midlet,String [] pageNames,int cellCount,int speed,int[] modeSequence){
        this.midlet=midlet;
        modesEnabled=true;
        this.modeSequence=modeSequence;
        this.transitionMode=this.modeSequence[0];
        this.pageNames=pageNames;
        this.cellCount=10;
        this.speed=60;
        this.setFullScreenMode(true);
        pageIndex=0;
       
    }
    
    /**
     * Must be called before the first paint; both paint and preparePage index this array by
     * pageIndex.
     */
    public final void setPageColors(int [] pageColors){
        this.pageColors=pageColors;
    }
    
    protected final void paint(Graphics g){
        // The screen size is read only once the canvas is painted, so the buffer and the first
        // page are built here, on the first paint.
        if(firstPaint){		
            screenWidth = getWidth();
            screenHeight= getHeight();
            // ScreenConfig receives the size only here. Every other class takes
            // ScreenConfig.screenHeight as the horizontal extent and screenWidth as the vertical
            // one, so the two are stored crosswise; this canvas draws with its own fields.
            ScreenConfig.screenWidth=screenHeight;
            ScreenConfig.screenHeight=screenWidth;
            ScreenConfig.touchScreen = hasPointerEvents();
            backBuffer = Image.createImage( screenWidth, screenHeight );
            // Builds page 0 and starts its transition before the first frame is drawn below.
            preparePage();
            firstPaint=false;
        }else if(loading){
            midlet.loading.draw(g);
            return;
        }
         //Fill necessary color                         
         if(modesEnabled){
            g.setColor(this.pageColors[pageIndex]);
            g.fillRect(0, 0, screenWidth, screenHeight);
         }else{             
             g.setColor(this.pageColors[pageIndex]);
             g.fillRect(0, 0, screenWidth, screenHeight);
         }
         
            try{         
                 // Anchor 0 means top-left; backBuffer is screen-sized, so both offsets are
                 // normally 0.
                 g.drawImage( backBuffer,(screenWidth-backBuffer.getWidth())/2 ,(screenHeight-backBuffer.getHeight())/2,  0 ); 
            }catch(Exception exception){
                exception.printStackTrace();
                System.out.println(""+loading);
            }
        // The cover bands below are drawn over the page; each mode shows its band only while its
        // width or height is positive.
        if(transitionMode==MODE_CENTER_WIPE){
            if(stripeWidth > 0)
            {
                g.setColor(0x000000);
                g.fillRect(offsetX, offsetY, stripeWidth,screenHeight);                
                                
            }
        }
        // Two bands: the left one starts at 0 and the right one at offsetX; as offsetX moves right
        // and the width shrinks, the left band retreats to the left edge and the right band to the
        // right edge.
        if(transitionMode==MODE_VERTICAL_SPLIT){
            if(stripeWidth > 0)
            {
                g.setColor(0x000000);
                g.fillRect(0, 0, stripeWidth,screenHeight); 
                g.fillRect(offsetX, 0, stripeWidth,screenHeight); 
            } 
       }
        // offsetX is 0 here, so the band spans the full width from offsetY down.
        if(transitionMode==MODE_HORIZONTAL_CENTER){
            if(stripeHeight > 0)
            {
                g.setColor(0x000000);  
                g.fillRect(offsetX, offsetY, screenWidth,stripeHeight); 
            } 
       }
        // A band from the top and one from offsetY, retreating to the top and bottom edges
        // respectively.
        if(transitionMode==MODE_HORIZONTAL_SPLIT){
            if(stripeHeight > 0)
            {
                g.setColor(0x000000);
                g.fillRect(0, 0, screenWidth,stripeHeight); 
                g.fillRect(0, offsetY, screenWidth,stripeHeight); 
            } 
       }
        // Stripes mode draws its bands in drawStripes.
        if(transitionMode==MODE_STRIPES){
          drawStripes(g); 
       }
        // Columns mode draws stripeCount bands, each fullCellWidth right of the one before.
        if(transitionMode==MODE_COLUMNS && stripeWidth > 0){
            g.setColor(0x000000);
            for(int i = 0; i < stripeCount; i++)
                g.fillRect(offsetX + (i * fullCellWidth), 0, stripeWidth, screenHeight);
       }
        // offsetY moves down while the height shrinks, so the cover retreats toward the bottom
        // edge.
        if(transitionMode==MODE_BOTTOM_UP){
            if(stripeHeight > 0)
            {
                g.setColor(0x000000);  
                g.fillRect(0, offsetY, screenWidth,stripeHeight); 
            } 
       }
        // Anchored at the top, so the cover shrinks upward.
        if(transitionMode==MODE_TOP_DOWN){
            if(stripeHeight > 0)
            {
                g.setColor(0x000000);  
                g.fillRect(0, 0, screenWidth,stripeHeight); 
            } 
       }
        // offsetX moves right while the width shrinks, so the cover retreats to the right edge.
        if(transitionMode==MODE_RIGHT_WIPE){
            if(stripeWidth > 0)
            {
                g.setColor(0x000000);
                g.fillRect(offsetX, 0, stripeWidth,screenHeight);                 
                                
            }
        }
        // Anchored at x 0, so the cover shrinks toward the left edge.
        if(transitionMode==MODE_LEFT_WIPE){
            if(stripeWidth > 0)
            {
                g.setColor(0x000000);
                g.fillRect(0, 0, stripeWidth,screenHeight);             
                                
            }
        }
        // Eight triangles meet at the screen centre, two per side, and together cover the screen
        // at the start; as the edge points move, each narrows toward a corner or a side's
        // midpoint. Example: 240x320 with cellCount 10 gives steps of 12 and 16, and after the
        // last step edgeX0 is 132, past 120, so the test fails and nothing is drawn.
        if(transitionMode==MODE_DIAMOND){
                g.setColor(0x000000);
                if( (edgeX0<=screenWidth/2) && (edgeX1<=screenWidth) && (edgeX2>=screenWidth/2) && (edgeX3>=0) && (edgeY0>=screenHeight/2) && (edgeY1>0) && (edgeY2<=screenHeight/2) && (edgeY3<=screenHeight))
                {
                    g.fillTriangle(screenWidth/2, 0, screenWidth/2, screenHeight/2, edgeX0, 0);                    
                    g.fillTriangle(screenWidth, 0, screenWidth/2, screenHeight/2, edgeX1, 0);                    
                    g.fillTriangle(screenWidth/2, screenHeight, screenWidth/2, screenHeight/2, edgeX2, screenHeight);                    
                    g.fillTriangle(0, screenHeight, screenWidth/2, screenHeight/2, edgeX3, screenHeight);                    
                    g.fillTriangle(0, edgeY0, screenWidth/2, screenHeight/2, 0, screenHeight/2);                    
                    g.fillTriangle(0, 0, screenWidth/2, screenHeight/2, 0, edgeY1);                    
                    g.fillTriangle(screenWidth, edgeY2, screenWidth/2, screenHeight/2, screenWidth, screenHeight/2);                    
                    g.fillTriangle(screenWidth, edgeY3, screenWidth/2, screenHeight/2, screenWidth, screenHeight);
                }
        }
    }
    
    /**
     * Draws the current page into backBuffer, then sets up the cover for transitionMode and starts
     * an AnimationThread, or sets ready at once when the mode is MODE_NONE.
     */
    private void preparePage(){
      offsetX = 0;
      offsetY = 0;
      cellWidth = 0;
      cellHeight = 0;
      fullCellWidth = 0;
      cellHeight = 0;
     try{
            // Page 0 is built from a tiled background, four corner images and a logo with text,
            // all loaded by names built from pageNames[0].
            if(pageIndex==0){
                Image tile;
                pageImage=Image.createImage(screenWidth, screenHeight);
                Graphics graphics=backBuffer.getGraphics();
                graphics.setColor(this.pageColors[pageIndex]);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                
                tile=midlet.loader.loadImage("/"+pageNames[pageIndex]+"mth.ti");
                // One extra column and row cover the remainder: a 240-pixel width with 32-pixel
                // tiles gives 7+1 columns, 256 pixels.
                TiledLayer tiledLayer=new TiledLayer(((screenWidth/tile.getWidth())+1), (screenHeight/tile.getHeight())+1,tile,tile.getWidth() , tile.getHeight());
                // The tile size equals the image size, so the image holds a single tile, index 1
                // in TiledLayer's 1-based numbering.
                tiledLayer.fillCells(0, 0, tiledLayer.getColumns(), tiledLayer.getRows(), 1);
                tiledLayer.setPosition(0,0);
                tiledLayer.paint(graphics);
                // Draws the four corner images
                Image buffer;
                Image[] images;
                    buffer=midlet.loader.loadImage("/"+pageNames[pageIndex]+"mth.cr");
                    // Frames 0 to 3 go to the top-left, top-right, bottom-left and bottom-right
                    // corners.
                    images=ResourceTextUtil.splitImageFrames(buffer, 4, false);
                    graphics.drawImage(images[0],0,0,0);
                    graphics.drawImage(images[1],screenWidth-images[1].getWidth(),0,0);
                    graphics.drawImage(images[2],0,screenHeight-images[2].getHeight(),0);
                    graphics.drawImage(images[3],screenWidth-images[3].getWidth(),screenHeight-images[3].getHeight(),0);
                // Puts the "painted" backBuffer image into pageImage for future use
                pageImage.getGraphics().drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                // Loads, creates and then puts the "Labeled Logo Object"'s Text Image on backBuffer
                
                if(screenHeight>220)
                    {
                        // Screens taller than 220 pixels use the larger logo and text images, with
                        // 35 and 20 pixels of spacing instead of 25 and 10.
                        Image labeledLogoObj=midlet.loader.loadImage("/"+pageNames[pageIndex]+"mth.lob");
                        Image logoTextImage=midlet.loader.loadImage("/"+pageNames[pageIndex]+"mth.txb");
                        int logoPosX=((screenWidth-labeledLogoObj.getWidth())/2);
                        // Example: a 100-pixel logo on a 320-pixel screen sits at y =
                        // (320-100)/2-35 = 75, and its text at 75+100+20 = 195.
                        int logoPosY=((screenHeight-labeledLogoObj.getHeight())/2)-35;
                        graphics.drawImage(labeledLogoObj, logoPosX, logoPosY, Graphics.TOP | Graphics.LEFT);
                        graphics.drawImage(logoTextImage,(screenWidth-logoTextImage.getWidth())/2, (logoPosY+(labeledLogoObj.getHeight()+20)), Graphics.TOP | Graphics.LEFT);
                    }
                    else
                    {
                        Image labeledLogoObj=midlet.loader.loadImage("/"+pageNames[pageIndex]+"mth.los");
                        Image logoTextImage=midlet.loader.loadImage("/"+pageNames[pageIndex]+"mth.txs");
                        int logoPosX=((screenWidth-labeledLogoObj.getWidth())/2);
                        int logoPosY=((screenHeight-labeledLogoObj.getHeight())/2)-25;
                        graphics.drawImage(labeledLogoObj, logoPosX, logoPosY, Graphics.TOP | Graphics.LEFT);
                        graphics.drawImage(logoTextImage, (screenWidth-logoTextImage.getWidth())/2, (logoPosY+(labeledLogoObj.getHeight()+10)), Graphics.TOP | Graphics.LEFT);                    
                    }
                
                
            }else if(pageIndex==1){            
                // backBuffer and pageImage now share one image, so the warning is drawn onto page
                // 0's background without its logo, and pageImage keeps the warning afterwards.
                backBuffer=pageImage;
                Image warning=midlet.loader.loadImage("/"+pageNames[pageIndex]+"mth.te");
                backBuffer.getGraphics().drawImage(warning,(backBuffer.getWidth()-warning.getWidth())/2 ,(backBuffer.getHeight()-warning.getHeight())/2 , Graphics.TOP | Graphics.LEFT);                                  
            }
            else{
                // Pages after 1 get a plain colour fill with one image aligned to the top-right
                // corner, larger or smaller by screen height.
                Image bottom;
                Graphics graphics=backBuffer.getGraphics();
                graphics.setColor(this.pageColors[pageIndex]);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                if(screenHeight>220)
                    bottom=midlet.loader.loadImage("/"+pageNames[pageIndex]+"mth.besb");
                else
                    bottom=midlet.loader.loadImage("/"+pageNames[pageIndex]+"mth.bess");
                    
                graphics.drawImage(bottom,screenWidth-bottom.getWidth(),0 , Graphics.TOP | Graphics.LEFT);                    
            }
        }catch(Exception exception){
            // A failure while drawing is only printed; the cover setup below still runs.
            exception.printStackTrace();
        }
      if(transitionMode!=MODE_NONE){
       if(transitionMode==MODE_CENTER_WIPE){            
            // Example on a 240-pixel width: cellWidth = 240/22 = 10, offsetX = (240 % 200)/2 = 20
            // and stripeWidth = 200, so the band covers 20 to 220 and, closing 10 pixels from each
            // side per step, is empty at 120 after 10 steps.
            cellWidth = screenWidth / ((cellCount+1) * 2);
            offsetX = screenWidth % ((2 * (cellWidth * cellCount)));
            offsetX = offsetX / 2;	
            offsetY = 0;
            stripeWidth = cellWidth * cellCount * 2;
            AnimationThread animationThread=new AnimationThread(this);
            animationThread.start();                   
        }
        if(transitionMode==MODE_VERTICAL_SPLIT){            
            // For width 240: cellWidth 10, offsetX = (240-40)/2+40 = 140 and stripeWidth 100,
            // giving bands 0 to 100 and 140 to 240.
            cellWidth = screenWidth / ((cellCount+1) * 2);
            offsetX = screenWidth % ((2 * (cellWidth * cellCount)));
            offsetX = ((screenWidth-offsetX)/2)+offsetX;
            offsetY=0;
            stripeWidth = cellWidth*cellCount;
            AnimationThread animationThread=new AnimationThread(this);
            animationThread.start();          
        }
        if(transitionMode==MODE_HORIZONTAL_CENTER){            
            // For height 320: cellHeight = 320/22 = 14, offsetY = (320 % 280)/2 = 20 and
            // stripeHeight 280.
            cellHeight = screenHeight / ((cellCount+1) * 2);
            offsetY = screenHeight % ((2 * (cellHeight * cellCount)));
            offsetY = offsetY / 2;
            offsetX = 0;
            stripeHeight = (cellHeight * cellCount) * 2;
            AnimationThread animationThread=new AnimationThread(this);
            animationThread.start();       
        }
        if(transitionMode==MODE_HORIZONTAL_SPLIT){            
            // For height 320: cellHeight 14, offsetY = (320-40)/2+40 = 180 and stripeHeight 140,
            // giving bands 0 to 140 and 180 to 320.
            cellHeight = screenHeight / ((cellCount+1) * 2);
            offsetY = screenHeight % ((2 * (cellHeight * cellCount)));
            offsetY = ((screenHeight-offsetY)/2)+offsetY;
            offsetX = 0;
            stripeHeight = cellHeight*cellCount;
            AnimationThread animationThread=new AnimationThread(this);
            animationThread.start();       
        }
      if(transitionMode==MODE_COLUMNS){
            offsetX = 0;
            // Width 240 gives five 48-pixel columns; 176 gives 35 with 1 pixel left over, so a
            // sixth column is added.
            cellWidth = screenWidth / stripeCount;
            //There may be screenWidth % stripeCount pixels left uncolored, make an additional column in that case.
            if (screenWidth % stripeCount == 0) {
            // The screen is divisible by the number of columns we choose.
            } else {
              // Add an additional column.
              stripeCount++;
            }
            fullCellWidth = cellWidth;
            // The column width moves to fullCellWidth and cellWidth becomes the per-step amount:
            // 48/10 = 4, so each band starts 40 wide and is gone after 10 steps.
            cellWidth = cellWidth / cellCount;
            offsetY = 0;
            stripeWidth = cellWidth * cellCount;
            AnimationThread animationThread=new AnimationThread(this);
            animationThread.start();
      }
        if(transitionMode==MODE_STRIPES){            
            // offsetY keeps the 0 set at the top of preparePage. Height 320 gives 64-pixel
            // stripes, a step of 6 and bands 60 tall.
            cellHeight = screenHeight / stripeCount;
            //There may be screenHeight % stripeCount pixels left uncolored, make an additional stripe in that case.
            if (screenHeight % stripeCount == 0) {
            // The screen is divisible by the number of stripes we choose.
            } else {
              // Add an additional stripe.
              stripeCount++;
            }
            fullCellHeight = cellHeight;
            cellHeight = cellHeight / cellCount;
            offsetX = 0;
            stripeHeight = cellHeight * cellCount;
            AnimationThread animationThread=new AnimationThread(this);
            animationThread.start();
      }
        if(transitionMode==MODE_BOTTOM_UP){            
            // Height 320 gives ten 32-pixel rows; 208 gives 20 with 8 left over, so cellCount
            // becomes 11 and the cover 220 tall, and the thread, built after this, runs 11 steps.
            cellHeight = screenHeight / (cellCount);
            //There may be screenHeight % cellCount pixels left uncolored, make an additional row in that case.
            if (screenHeight % (cellCount) == 0) {
            // The screen is divisible by the number of rows we choose.
            } else {
              // Add an additional row.
              cellCount++;
            }            
            offsetX = 0;
            stripeHeight = cellHeight * cellCount;
            AnimationThread animationThread=new AnimationThread(this);
            animationThread.start();
      }
        if(transitionMode==MODE_TOP_DOWN){            
            // Same sizing as bottom-up, but paint anchors the band at the top.
            cellHeight = screenHeight / (cellCount);
            //There may be screenHeight % cellCount pixels left uncolored, make an additional row in that case.
            if (screenHeight % (cellCount) == 0) {
            // The screen is divisible by the number of rows we choose.
            } else {
              // Add an additional row.
              cellCount++;
            }            
            offsetX = 0;
            stripeHeight = cellHeight * cellCount;
            AnimationThread animationThread=new AnimationThread(this);
            animationThread.start();
      }
      if(transitionMode==MODE_RIGHT_WIPE){
            offsetX = 0;
            // Width 240 gives 24-pixel steps and a 240-pixel cover; a remainder adds an eleventh
            // step so the cover spans at least the full width.
            cellWidth = screenWidth / cellCount; 
            if (screenWidth % (cellCount) == 0) 
            {             
            } 
            else 
            {
              // Add an additional column.
              cellCount++;
            }
            offsetY = 0;
            stripeWidth = cellWidth * cellCount;
            AnimationThread animationThread=new AnimationThread(this);
            animationThread.start();
      }
        if(transitionMode==MODE_LEFT_WIPE){            
            // offsetX keeps the 0 set at the top of preparePage; the sizing matches right wipe.
            cellWidth = screenWidth / cellCount; 
            if (screenWidth % (cellCount) == 0) 
            {             
            } 
            else 
            {
              // Add an additional column.
              cellCount++;
            }
            offsetY = 0;
            stripeWidth = cellWidth * cellCount;
            AnimationThread animationThread=new AnimationThread(this);
            animationThread.start();
      }
         if(transitionMode==MODE_DIAMOND){            
            cellWidth = (screenWidth/2) / (cellCount);
            cellHeight = (screenHeight/2)/ (cellCount);          
            // These start values make each triangle span from a corner to a side's midpoint, so
            // the eight together fill the screen.
            edgeX0=0;
            edgeX1=screenWidth/2;
            edgeX2=screenWidth;
            edgeX3=screenWidth/2;
            edgeY0=screenHeight;
            edgeY1=screenHeight/2;
            edgeY2=0;
            edgeY3=screenHeight/2;            
            AnimationThread animationThread=new AnimationThread(this);
            animationThread.start();
      }
      }else{
           // With no transition, input is accepted right away; otherwise the AnimationThread sets
           // ready when it finishes.
           ready=true;
          // Draws the finished page, since no thread will repaint it.
          this.repaint();
       }  
      
    }
    
    
    /**
     * Draws stripeCount bands fullCellHeight apart, each stripeHeight tall and anchored at its
     * top, so they all shrink upward together.
     */
    private void drawStripes(Graphics g){
        if(stripeHeight > 0)
		{
			g.setColor(0x000000);

			for(int i = 0; i < stripeCount; i++){

				g.fillRect(0, offsetY + (i * fullCellHeight), screenWidth, stripeHeight);
			}			
                        
		}
		
    }
    
      /**
       * Touches are ignored; only keyPressed advances the pages.
       */
      protected final void pointerPressed(int x, int y)
        {
            }       
      
    /**
     * Every key code is treated alike. Before the last page a key advances once ready; on the last
     * page it drops backBuffer, sets loading and starts the spinner and loader, after which keys
     * are ignored.
     */
    protected final void keyPressed(int code)
    {
        if(!loading){
            if((pageIndex+1)<pageNames.length && ready){    
                // The mode is read before pageIndex is incremented, so entry pageIndex+1 is the
                // mode for the page about to be prepared.
                if(modesEnabled)
                  transitionMode=modeSequence[pageIndex+1];
                pageIndex++;
                preparePage();
                }else if(((pageIndex+1)==pageNames.length) &&ready){
                   loadingImage=midlet.loader.loadImage("/mth.od");
                   backBuffer=null;
                   loading=true;            
                   // ScreenConfig holds the size crosswise, so these two arguments are half this
                   // canvas's width and half its height.
                   midlet.loading=new SpinnerAnimation(this,loadingImage,ScreenConfig.screenHeight/2,ScreenConfig.screenWidth/2,100,70,246,239,192);
                   midlet.loading.start();
                   // The loader runs on its own thread, so painting of the spinner continues
                   // meanwhile.
                   new Thread(new ResourceLoaderTask(this)).start();
                }
        }
            
    }
    
     /**
      * With ScreenConfig.soundLevel 1 it stops the spinner's preview and shows a new QuranCanvas
      * titled appTitle@platform; otherwise it shows the MIDlet's main menu.
      */
     static void openNextScreen(TransitionCanvas transitionCanvas) {
             if(ScreenConfig.soundLevel==1){
                 transitionCanvas.midlet.loading.stopPreview();
                 String phoneType = System.getProperty("microedition.platform");
                 String headerTitle = ScreenConfig.appTitle.trim() + "@" + phoneType.trim();
                 QuranCanvas quranCanvas=new QuranCanvas(transitionCanvas.midlet);
                 quranCanvas.show(headerTitle,transitionCanvas,true); 
                 transitionCanvas.midlet.display.setCurrent(quranCanvas);
             }else{
                  transitionCanvas.midlet.display.setCurrent(transitionCanvas.midlet.mainMenu);
                 
             }
    }
    
    /**
     * Shrinks the black cover of the current transition one step every speed milliseconds until
     * none is left, then sets ready so keys are accepted again. Every cover set up by preparePage
     * is a whole number of steps, so cellCount steps remove it; the diamond takes one more, so
     * that every edge point passes its limit and paint stops drawing the triangles.
     */
    private static final class AnimationThread extends Thread {

        private final TransitionCanvas owner;
        private final int steps;

        AnimationThread(TransitionCanvas owner) {
            this.owner = owner;
            // Set here, before the thread starts, so a key pressed meanwhile cannot skip the page.
            owner.ready = false;
            // cellCount is read after preparePage may have raised it, so an added row or column
            // gets its own step.
            steps = owner.transitionMode == MODE_DIAMOND ? owner.cellCount + 1 : owner.cellCount;
        }

        public final void run() {
            // Each iteration sleeps first, so the full cover stays up for one interval before it
            // starts to shrink.
            for (int i = 0; i < steps; i++) {
                try {
                    sleep(owner.speed);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                shrinkCover();
                owner.repaint();
                // Waits until the step is painted before the next sleep, so steps are not merged
                // into one repaint.
                owner.serviceRepaints();
            }
            // Final repaint shows the page with no cover.
            owner.ready = true;
            owner.repaint();
        }

        /**
         * Moves the cover one step: wipes and splits keep their far edge in place, the centre
         * modes shrink from both sides, and the diamond's edge points move toward their limits.
         */
        private void shrinkCover() {
            int mode = owner.transitionMode;
            if (mode == MODE_CENTER_WIPE) {
                owner.offsetX += owner.cellWidth;
                owner.stripeWidth -= owner.cellWidth * 2;
            }
            // offsetX moves right as the width shrinks, so the band at offsetX keeps its right
            // edge; split mode's left band at 0 just narrows.
            if (mode == MODE_VERTICAL_SPLIT || mode == MODE_RIGHT_WIPE) {
                owner.offsetX += owner.cellWidth;
                owner.stripeWidth -= owner.cellWidth;
            }
            // x stays put, so these bands narrow toward their left edge.
            if (mode == MODE_LEFT_WIPE || mode == MODE_COLUMNS) {
                owner.stripeWidth -= owner.cellWidth;
            }
            // Shrinks from top and bottom alike, one cellHeight from each side.
            if (mode == MODE_HORIZONTAL_CENTER) {
                owner.offsetY += owner.cellHeight;
                owner.stripeHeight -= owner.cellHeight * 2;
            }
            // offsetY moves down as the height shrinks, so the band at offsetY keeps its bottom
            // edge.
            if (mode == MODE_HORIZONTAL_SPLIT || mode == MODE_BOTTOM_UP) {
                owner.offsetY += owner.cellHeight;
                owner.stripeHeight -= owner.cellHeight;
            }
            // y stays put, so these bands shrink toward their top edge.
            if (mode == MODE_TOP_DOWN || mode == MODE_STRIPES) {
                owner.stripeHeight -= owner.cellHeight;
            }
            if (mode == MODE_DIAMOND) {
                // Top points move right, bottom points left, left-side points up and right-side
                // points down, all by one step.
                owner.edgeX0 += owner.cellWidth;
                owner.edgeX1 += owner.cellWidth;
                owner.edgeX2 -= owner.cellWidth;
                owner.edgeX3 -= owner.cellWidth;
                owner.edgeY0 -= owner.cellHeight;
                owner.edgeY1 -= owner.cellHeight;
                owner.edgeY2 += owner.cellHeight;
                owner.edgeY3 += owner.cellHeight;
            }
        }
    }
}
