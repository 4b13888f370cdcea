package Prilavel;

import java.util.TimerTask;

/**
 * Scrolls the owner's page down a line on each tick until its end, then cancels itself.
 */
final class PollTask2 extends TimerTask
{
    private final ToolScreen owner;
    
    PollTask2(ToolScreen owner)
    {
    	this(owner, (byte)0);
    }
    
	private PollTask2(ToolScreen owner, byte flag) {
		this.owner = owner;
	}

	public final void run()
    {
		if(!this.owner.pageView.atEnd)
		{
			this.owner.scrollDown();
		}
		else
		{
			// Cancels and clears the owner's reference together so no finished task is left
			// scheduled.
			this.cancel();
			ToolScreen.clearAutoScrollTask(this.owner, null);
		}
    }
}
