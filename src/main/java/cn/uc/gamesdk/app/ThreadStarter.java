/*
 * Creates a thread for the given Runnable, starts it, and returns it so the caller can join or
 * inspect it.
 */
package cn.uc.gamesdk.app;

public class ThreadStarter {
	public static Thread start(Runnable runnable) {
		Thread thread = new Thread(runnable);
		thread.start();
		return thread;
	}
}
