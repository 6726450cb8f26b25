package com.mirator.gdx_core.util;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A one-shot timer that knows whether its task is still pending.
 */
public class TimerWrapper {

	private final Timer timer = new Timer("TimerWrapper", true);
	private volatile boolean running;

	public boolean isRunning() {
		return running;
	}

	public synchronized void schedule(final TimerTask task, long delay) {
		running = true;
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				// Cleared before the task runs, so the task already sees isRunning() as false.
				running = false;
				task.run();
			}
		}, delay);
	}
}
