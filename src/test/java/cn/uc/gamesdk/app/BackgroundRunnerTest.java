/*
 * Tests that BackgroundRunner runs process on a thread other than the caller's and drops a start
 * made while one is running, and that ThreadStarter.start returns the thread that runs its
 * runnable.
 */
package cn.uc.gamesdk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackgroundRunnerTest {
	@Test
	public void runsProcessOnAnotherThreadAndIgnoresAStartWhileRunning() throws Exception {
		final CountDownLatch entered = new CountDownLatch(1);
		final CountDownLatch release = new CountDownLatch(1);
		final List<Object> seen = new ArrayList<Object>();
		// One-slot arrays carry values the worker writes back to the test thread, which reads them
		// after join.
		final Thread[] worker = new Thread[1];
		BackgroundRunner<String> runner = new BackgroundRunner<String>() {
			@Override
			public void process(String t) {
				worker[0] = Thread.currentThread();
				seen.add(t);
				entered.countDown();
				try {
					release.await();
				} catch (InterruptedException e) {
				}
			}
		};
		runner.start("a");
		assertTrue(entered.await(10, TimeUnit.SECONDS));
		assertTrue(runner.isRunning());
		// Made while "a" is still held inside process, so it is dropped and seen ends with only
		// "a".
		runner.start("b");
		release.countDown();
		// Waits for the worker to leave process before isRunning is checked.
		worker[0].join(10000);
		assertFalse(runner.isRunning());
		assertNotSame(Thread.currentThread(), worker[0]);
		assertEquals(1, seen.size());
		assertEquals("a", seen.get(0));
	}

	@Test
	public void threadStarterStartsItsRunnable() throws Exception {
		final Thread[] ran = new Thread[1];
		Thread t = ThreadStarter.start(new Runnable() {
			@Override
			public void run() {
				ran[0] = Thread.currentThread();
			}
		});
		t.join(10000);
		assertEquals(t, ran[0]);
	}
}
