package com.sp.superskies;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

/**
 * Draws the scene on a Handler timer while visible, and reapplies settings whenever the shared
 * preferences change.
 */
final class SkyEngine extends WallpaperService.Engine
		implements SharedPreferences.OnSharedPreferenceChangeListener {
	private Handler handler;
	private Runnable frameRunnable;
	private SkyScene scene;
	private boolean surfaceCreated;
	private boolean drawing;
	private boolean visible;
	private boolean flashing;
	private long flashTimeLeft;
	private double fps;
	private long frameDelayMs;
	private SharedPreferences prefs;
	private long now;
	private long lastFrameTime;
	private long elapsed;

	SkyEngine(LiveWallService wallpaperservice) {
		// The qualified super call is required because Engine is an inner class of
		// WallpaperService.
		wallpaperservice.super();
		handler = new Handler();
		frameRunnable = new FrameRunnable(this);
		scene = null;
		surfaceCreated = false;
		drawing = false;
		flashTimeLeft = 0L;
		fps = 20D;
		frameDelayMs = (long) (1000D / fps);
		flashing = false;
		android.view.SurfaceHolder surfaceholder = getSurfaceHolder();
		surfaceCreated = false;
		drawing = false;
		flashing = false;
		scene = new SkyScene();
		if (scene != null)
			scene.loadAssets(wallpaperservice.getApplicationContext());
		prefs = wallpaperservice
				.getSharedPreferences("superskiessettings", 0);
		prefs.registerOnSharedPreferenceChangeListener(this);
		// A null key applies every setting once at startup.
		onSharedPreferenceChanged(prefs, null);
	}

	/**
	 * Removing first leaves at most one pending frame, so repeated calls never stack timers.
	 */
	protected final void scheduleNextFrame() {
		handler.removeCallbacks(frameRunnable);
		if (visible)
			handler.postDelayed(frameRunnable, frameDelayMs);
	}

	protected final void drawFrame() {
		// The drawing flag blocks reentry. No frame is drawn until the surface exists and the
		// wallpaper is visible.
		if (scene != null && visible && surfaceCreated && !drawing) {
			drawing = true;
			android.view.SurfaceHolder surfaceholder = getSurfaceHolder();
			Canvas canvas = null;
			try {
				canvas = surfaceholder.lockCanvas();

				if (canvas != null) {
					// Elapsed time is clamped to 0..200 ms. A clock jump back counts as 0. A long
					// pause, or the first frame with lastFrameTime still 0, counts as 200.
					now = System.currentTimeMillis();
					elapsed = now - lastFrameTime;
					lastFrameTime = now;
					if (elapsed < 0L)
						elapsed = 0L;
					else if (elapsed > 200L)
						elapsed = 200L;
					if (flashTimeLeft > 0L) {
						flashTimeLeft -= elapsed;
						if (flashTimeLeft <= 0L) {
							flashTimeLeft = 0L;
							flashing = false;
						}
					}
					// Nothing is updated when no time has passed, but the locked canvas is always
					// drawn, as its old contents are undefined.
					if (elapsed > 0L) {
						scene.update(elapsed);
					}
					scene.drawScene(canvas);
				}
			} finally {
				// Unlocking in finally releases the surface even if update or drawing throws.
				if (canvas != null)
					surfaceholder.unlockCanvasAndPost(canvas);
			}
			drawing = false;
		}
	}

	@Override
	public final void onCreate(SurfaceHolder surfaceholder) {
		super.onCreate(surfaceholder);
		// Without this, onTouchEvent receives no touches.
		setTouchEventsEnabled(true);
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		// Cancels the pending frame so the Handler stops calling into this engine, and stops
		// listening to the settings.
		handler.removeCallbacks(frameRunnable);
		prefs.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public final void onOffsetsChanged(float f, float f1, float f2, float f3,
			int i, int j) {
		if (scene != null)
			scene.setScrollPosition(f);
		super.onOffsetsChanged(f, f1, f2, f3, i, j);
	}

	@Override
	public final void onSharedPreferenceChanged(SharedPreferences sharedpreferences, String s) {
		if (scene != null) {
			String s1 = sharedpreferences.getString("superskies_background",
					"blue");
			// Blue maps to 1 and dusk to 2. Any other value falls back to 1.
			int i = 1;
			if (s1.contentEquals("blue"))
				i = 1;
			else if (s1.contentEquals("dusk"))
				i = 2;
			scene.setSkyTheme(i);
			String s2 = sharedpreferences.getString("superskies_numballoons",
					"avg");
			// max, avg, few and none map to 60, 80, 90 and 101. Unrecognized strings keep 80.
			int j = 80;
			if (s2.contentEquals("max"))
				j = 60;
			else if (s2.contentEquals("avg"))
				j = 80;
			else if (s2.contentEquals("few"))
				j = 90;
			else if (s2.contentEquals("none"))
				j = 101;
			scene.setBalloonRate(j);
			String s3 = sharedpreferences.getString("superskies_numpartyballoons","avg");
			int k = 80;
			if (s3.contentEquals("max"))
				k = 40;
			else if (s3.contentEquals("avg"))
				k = 65;
			else if (s3.contentEquals("few"))
				k = 85;
			else if (s3.contentEquals("none"))
				k = 101;
			scene.setPoppableRate(k);
			String s4 = sharedpreferences.getString("superskies_numclouds","avg");
			// avg keeps 80 through the negated check.
			int l = 80;
			if (s4.contentEquals("max"))
				l = 65;
			else if (!s4.contentEquals("avg"))
				if (s4.contentEquals("few"))
					l = 90;
				else if (s4.contentEquals("none"))
					l = 101;
			scene.setCloudRate(l);
			// Planes always get 101, whatever the preferences say.
			scene.disablePlanes(101);
			String s5 = sharedpreferences.getString("superskies_fps", "20");
			double d = 20D;
			if (s5.contentEquals("999"))
				d = 999D;
			else if (s5.contentEquals("30"))
				d = 30D;
			else if (s5.contentEquals("25"))
				d = 25D;
			else if (s5.contentEquals("15"))
				d = 15D;
			else if (s5.contentEquals("10"))
				d = 10D;
			fps = d;
			// The delay is truncated milliseconds: 20 fps gives 50, 30 gives 33, 999 gives 1. It
			// applies from the next scheduled frame.
			frameDelayMs = (long) (1000D / fps);
		}
	}

	@Override
	public final void onSurfaceChanged(SurfaceHolder surfaceholder, int i,int j, int k) {
		super.onSurfaceChanged(surfaceholder, i, j, k);
		if (scene != null) {
			// Only the width and height are passed to the scene.
			scene.onSizeChanged(j, k);
			scheduleNextFrame();
		}
	}

	@Override
	public final void onSurfaceCreated(SurfaceHolder surfaceholder) {
		super.onSurfaceCreated(surfaceholder);
		surfaceCreated = true;
	}

	@Override
	public final void onSurfaceDestroyed(SurfaceHolder surfaceholder) {
		super.onSurfaceDestroyed(surfaceholder);
		// Clearing these makes drawFrame a no-op until the surface is recreated and visibility
		// returns.
		visible = false;
		surfaceCreated = false;
		handler.removeCallbacks(frameRunnable);
	}

	@Override
	public final void onTouchEvent(MotionEvent motionevent) {
		super.onTouchEvent(motionevent);
		if (scene != null) {
			int i = motionevent.getPointerCount();
			// Each pointer's position is passed to popBalloonAt separately.
			for (int j = 0; j < i; j++)
				scene.popBalloonAt(motionevent.getX(j), motionevent.getY(j));
		}
	}

	@Override
	public final void onVisibilityChanged(boolean flag) {
		visible = flag;
		// Becoming visible restarts the loop; hiding cancels the pending frame.
		if (visible)
			scheduleNextFrame();
		else
			handler.removeCallbacks(frameRunnable);
	}
}
