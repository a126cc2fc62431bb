/*
 * One animation tick run on the engine's Handler, which queues the next tick before drawing this
 * one.
 */
package com.sp.superskies;

final class FrameRunnable implements Runnable {
	private SkyEngine engine;

	FrameRunnable(SkyEngine engine) {
		this.engine = engine;
	}

	@Override
	public final void run() {
		engine.scheduleNextFrame();
		engine.drawFrame();
	}
}
