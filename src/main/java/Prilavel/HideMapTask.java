package Prilavel;

import java.util.TimerTask;

final class HideMapTask extends TimerTask {  


	public HideMapTask(TextInputCanvas layoutCanvasEdittext){
		        this.layoutCanvasEdittext = layoutCanvasEdittext;
	}
    //hide char map and set the last character to active state
	public final void run(){
		this.layoutCanvasEdittext.clearWaitingKey(false);
                System.out.println("HIDE MAP:"+this.layoutCanvasEdittext.isWaitingSecondKey());
		this.layoutCanvasEdittext.appendCharAt( layoutCanvasEdittext.getPendingKey() );	
		this.layoutCanvasEdittext.resetCharOffset(0);
                this.layoutCanvasEdittext.repaint();
	}
	
	private final TextInputCanvas layoutCanvasEdittext;

        
}
