/*
 * Each tick marks the input canvas strip dirty, steps offset by two, resets it to zero at or past
 * limit, then repaints.
 */
package Prilavel;

import java.util.TimerTask;

final class ScrollTask extends TimerTask
{
    int offset;
    int limit;
    byte[] data;
    private final TextInputCanvas owner;

    public void run()
    {
        TextInputCanvas.markStripDirty(owner, true);
        offset = offset + 2;
        if (offset >= limit)
        {
            offset = 0;
        }
        owner.repaint();
    }

    public ScrollTask(TextInputCanvas canvas)
    {
        owner = canvas;
        offset = 0;
        data = null;
    }
}
