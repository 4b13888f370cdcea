/*
 * Runnable that, when run, performs EditorScreen.initScreen for its owner.
 */
package Prilavel;

final class StartupTask implements Runnable
{
    private final EditorScreen owner;
    
	StartupTask(EditorScreen owner)
	{
		this.owner = owner;
	}
	
	public final void run() 
	{
		EditorScreen.initScreen(this.owner);
	}
}
