/*
 * Runs a garbage collection every four seconds until interrupted.
 */
package Prilavel;

final class GcThread extends Thread {
	public final void run() {
		try {
			while (true) {
				Runtime.getRuntime().gc();
				sleep(4000L);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
