package com.sp.superskies;

final class FrameRunnable implements Runnable {
	private SkyEngine engine;

	FrameRunnable(SkyEngine skyengine) {
		engine = null;
		engine = skyengine;
	}

	@Override
	public final void run() {
		// Scheduling first keeps the period independent of draw time.
		engine.scheduleNextFrame();
		engine.drawFrame();
	}
}
