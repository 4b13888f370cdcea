/*
 * Draws a circular spinner over a filled background: a ring of shaded six-degree arc segments
 * starting at a moving angle, then an inner disc, then a centred image. start schedules a
 * ProgressTimerTask on the object's Timer, 10 ms after the call and then every 50 ms, and
 * stopPreview cancels it. The static helpers give package code access to the angle and the canvas.
 */
package Prilavel;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * start() is overridden to schedule a timer task and never calls Thread.start, so calling start
 * runs no thread of this object.
 */
public final class SpinnerAnimation extends Thread 
{
  /**
   * Begins at 360 degrees; decrementAngle lowers it and resetAngle restores it.
   */
  private short angle = 360;
  private int centerX, centerY, outerSize, innerSize, baseRed, baseGreen, baseBlue;
  private Canvas canvas;
  private ProgressTimerTask previewTask = null;
  private Timer timer;
  private Image image;
  
  public SpinnerAnimation(Canvas c, Image img, int cx, int cy, int size, int innerSz, int r, int g, int b) 
  {
    this.canvas = c;
    this.image = img;
    this.centerX = cx;
    this.centerY = cy;
    this.outerSize = 100;
    this.innerSize = 70;
    this.baseRed = 246;
    this.baseGreen = 239;
    this.baseBlue = 192;
    this.timer = new Timer();
  }

  public final void setCanvas(Canvas c) 
  {
    this.canvas = c;
  }

  public final void draw(Graphics g) 
  {
   
      g.setColor(baseRed, baseGreen, baseBlue);
      g.fillRect(0, 0, ScreenConfig.screenHeight, ScreenConfig.screenWidth);
    
    
    g.setColor(baseRed, baseGreen, baseBlue);
    g.fillArc(centerX - (outerSize / 2), centerY - (outerSize / 2), outerSize, outerSize, 0, 360);
    
    // Gradient arc segments starting at the current angle
    int a = 0;
    int r = baseRed - 36;
    int gr = baseGreen - 36;
    int b = baseBlue - 36;
    
    // Draws 37 segments, for a = 0 to 216 in steps of 6, covering 222 degrees. Each segment is one
    // shade lighter than the last, so red goes from 210 up to 246.
    while (a <= 216)
    {
    	r=r>255?r-255:r;
    	gr=gr>255?gr-255:gr;
    	b=b>255?b-255:b;
      g.setColor(r,gr,b);
      g.fillArc(centerX - (outerSize / 2), centerY - (outerSize / 2), outerSize, outerSize, angle + a, 6);
      a += 6;
      r+=1;
      gr+=1;
      b+=1;
    }
    
    
    
    g.setColor(0xEEDAA9); // inner circle color
    g.fillArc(centerX - (innerSize / 2), centerY - (innerSize / 2), innerSize, innerSize, 0, 360);

    g.drawImage(image, centerX - image.getWidth() / 2 , centerY - image.getHeight() / 2, 0);
  }

  public final void start() 
  {
    // The null check stops a second start from scheduling a second task.
    if (this.previewTask == null) 
    {
      this.previewTask = new ProgressTimerTask(this);
      this.timer.schedule(this.previewTask, 10L, 50L);
    }
  }

  public final void stopPreview() 
  {
    if (this.previewTask != null) 
    {
      this.previewTask.cancel();
      this.previewTask = null;
      System.out.println("preview task canceled");
    }
  }

    static short getAngle(SpinnerAnimation animation)
    {
        return animation.angle;
    }

    /**
     * Sets the angle back to 360 whatever value is passed, and returns 360.
     */
    static short resetAngle(SpinnerAnimation animation, short value)
    {
        animation.angle = 360;
        return 360;
    }

    /**
     * Each call lowers the angle by 6, for example from 360 to 354, and returns the new value.
     * Since MIDP arc angles run counter-clockwise, the segments drawn at angle + a step clockwise.
     */
    static short decrementAngle(SpinnerAnimation animation, int delta)
    {
        return animation.angle -= 6;
    }

    static Canvas getCanvas(SpinnerAnimation animation)
    {
        return animation.canvas;
    }
}
