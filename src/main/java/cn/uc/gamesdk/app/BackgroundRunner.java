/*
 * Runs a subclass's process on a new thread, one run at a time per instance. A start call made
 * while a run is in progress is dropped, not queued. Both start and isRunning read state under
 * lock, and the worker thread returns state to idle after process returns.
 */
package cn.uc.gamesdk.app;

public abstract class BackgroundRunner<T> {
	private static final int IDLE = 0;
	private static final int RUNNING = 1;
	
	private Object lock = new Object();
	private int state = IDLE;
	
	public boolean isRunning() {
		synchronized (lock) {
			return state == RUNNING;
		}
	}
	
	// 空闲时在新线程中执行 process，执行中再次调用则忽略
	public void start(final T t){
		synchronized (lock) {
			if(state != RUNNING)
			{
				state = RUNNING;
				final BackgroundRunner<T> runner = this;
				new Thread(new Runnable() {
					@Override
					public void run() {
						runner.process(t);
						synchronized(lock){
							state = IDLE;
						}
					}
				}).start();
			}
		}
	}
	
	public abstract void process(T t);
}
