/*
 * An Android CountDownTimer is wrapped so that subclasses get tick and finish callbacks through
 * onProgress and onFinished. start, stop and restart update a shared state under one lock. The
 * inner TickTimer records the remaining time on each tick and sets the state back to IDLE after
 * finishing. Duration and interval are fixed when the timer is built.
 */
package app.timer;

import android.os.CountDownTimer;

public abstract class PausableTimer {
	private enum State {
		IDLE, PAUSED, RUNNING
	}

	private TickTimer timer;
	private State state;
	private long remainingMillis;
	private Object lock = new Object();

	public PausableTimer(long millisInFuture, long countDownInterval) {
		timer = new TickTimer(millisInFuture, countDownInterval);
		state = State.IDLE;
	}

	public abstract void onFinished();

	public abstract void onProgress(long millisUntilFinished);

	public void stop() {
		synchronized (lock) {
			timer.cancel();
			state = State.IDLE;
		}
	}

	// Cancels the countdown and starts it again from the beginning if it was running.
	public void restart() {
		synchronized (lock) {
			timer.cancel();
			// After stop or a finish the state is IDLE, so restart only cancels.
			if (state == State.RUNNING) {
				timer.start();
			}
		}
	}

	public void start() {
		synchronized (lock) {
			timer.start();
			state = State.RUNNING;
		}
	}

	private class TickTimer extends CountDownTimer {
		public TickTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			PausableTimer.this.onFinished();
			state = State.IDLE;
		}
		@Override
		public void onTick(long millisUntilFinished) {
			// This is saved before the callback runs, so it holds the latest tick's remaining
			// time.
			remainingMillis = millisUntilFinished;
			PausableTimer.this.onProgress(millisUntilFinished);
		}
	}
}
