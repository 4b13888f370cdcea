/*
 * Timer task that, when it fires, clears the owner TextInputCanvas's second-key wait, appends the
 * character of its pending key, resets its character offset to 0 and repaints it.
 */
package Prilavel;

import java.util.TimerTask;

final class HideMapTask extends TimerTask {  


	public HideMapTask(TextInputCanvas owner){
		        this.owner = owner;
	}
    //hide char map and set the last character to active state
	public final void run(){
		TextInputCanvas.clearWaitingSecondKey(this.owner, false);
                System.out.println("HIDE MAP:"+TextInputCanvas.isWaitingSecondKey(this.owner));
		TextInputCanvas.appendCharOf(this.owner, TextInputCanvas.pendingKeyOf(owner) );	
		TextInputCanvas.resetCharOffset(this.owner, 0);
                this.owner.repaint();
	}
	
	private final TextInputCanvas owner;

        
}
