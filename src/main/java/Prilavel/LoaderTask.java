package Prilavel;

/**
 * Runs owner.finishLoading on the thread this runnable is given to.
 */
final class LoaderTask implements Runnable
{
	private final ReaderScreen owner;

	LoaderTask(ReaderScreen owner)
	{
		this.owner = owner;
	}

	public final void run()
	{
		owner.finishLoading();
	}
}
