/*
 * Hands its DialogPanel to DialogPanel.finishLoading when run on a thread.
 */
package Prilavel;

final class BackgroundRunner implements Runnable
{
	private final DialogPanel owner;

	BackgroundRunner(DialogPanel owner)
	{
		this.owner = owner;
	}

	public final void run()
	{
		DialogPanel.finishLoading(owner);
	}
}
