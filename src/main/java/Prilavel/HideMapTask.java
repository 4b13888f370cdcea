package Prilavel;

import java.util.TimerTask;

final class HideMapTask extends TimerTask {  


	public HideMapTask(TextInputCanvas layoutCanvasEdittext){
		        this.layoutCanvasEdittext = layoutCanvasEdittext;
	}
    //hide char map and set the last character to active state
	public final void run(){
		TextInputCanvas.clearWaitingSecondKey(this.layoutCanvasEdittext, false);
                System.out.println("HIDE MAP:"+TextInputCanvas.isWaitingSecondKey(this.layoutCanvasEdittext));
		TextInputCanvas.appendCharOf(this.layoutCanvasEdittext, TextInputCanvas.pendingKeyOf(layoutCanvasEdittext) );	
		TextInputCanvas.resetCharOffset(this.layoutCanvasEdittext, 0);
                this.layoutCanvasEdittext.repaint();
	}
	
	private final TextInputCanvas layoutCanvasEdittext;

        
}
