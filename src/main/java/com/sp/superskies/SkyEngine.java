/*
 * Runs the wallpaper animation by owning a SkyScene, advancing it on a Handler loop and mapping
 * settings and touches onto it. Each FrameRunnable tick first reposts itself frameDelayMs later
 * while visible, then drawFrame locks the surface canvas, advances the scene by the elapsed time
 * clamped to 0 to 200 ms and draws it. The visible and surfaceCreated flags gate both the
 * reposting and the drawing, and hiding the wallpaper or destroying its surface cancels the
 * pending tick. Settings changes set the theme, the sprite rates and the frame rate.
 */
package com.sp.superskies;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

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

	SkyEngine(LiveWallService service) {
		// Engine is an inner class of WallpaperService, so its constructor must be bound to the
		// enclosing service with a qualified super call.
		service.super();
		handler = new Handler();
		frameRunnable = new FrameRunnable(this);
		scene = null;
		surfaceCreated = false;
		drawing = false;
		flashTimeLeft = 0L;
		fps = 20D;
		// At the default 20 fps this gives 50 ms between frames.
		frameDelayMs = (long) (1000D / fps);
		flashing = false;
		scene = new SkyScene();
		if (scene != null)
			scene.loadAssets(service.getApplicationContext());
		prefs = service.getSharedPreferences("superskiessettings", Context.MODE_PRIVATE);
		prefs.registerOnSharedPreferenceChangeListener(this);
		// A null key still makes the listener read every setting, so this applies all stored
		// values once at startup.
		onSharedPreferenceChanged(prefs, null);
	}

	protected final void scheduleNextFrame() {
		// Removing before posting keeps at most one tick queued, and posting only while visible
		// stops the loop while the wallpaper is hidden.
		handler.removeCallbacks(frameRunnable);
		if (visible)
			handler.postDelayed(frameRunnable, frameDelayMs);
	}

	protected final void drawFrame() {
		// The drawing flag blocks a nested call from locking the canvas a second time.
		if (scene != null && visible && surfaceCreated && !drawing) {
			drawing = true;
			SurfaceHolder holder = getSurfaceHolder();
			Canvas canvas = null;
			try {
				canvas = holder.lockCanvas();

				if (canvas != null) {
					now = System.currentTimeMillis();
					elapsed = now - lastFrameTime;
					lastFrameTime = now;
					// lastFrameTime starts at 0, so the first frame measures a huge gap, which is
					// cut to 200 ms; a clock moved backwards gives 0.
					if (elapsed < 0L)
						elapsed = 0L;
					else if (elapsed > 200L)
						elapsed = 200L;
					// The flash timer counts down in real milliseconds and clears the flashing
					// flag once it reaches zero.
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
				// Posting in finally hands the surface back even if update or drawing throws.
				if (canvas != null)
					holder.unlockCanvasAndPost(canvas);
			}
			drawing = false;
		}
	}

	@Override
	public final void onCreate(SurfaceHolder holder) {
		super.onCreate(holder);
		// Needed before the system delivers onTouchEvent to this engine.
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
	public final void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep,
			float yOffsetStep, int xPixelOffset, int yPixelOffset) {
		if (scene != null)
			scene.setScrollPosition(xOffset);
		super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset,
				yPixelOffset);
	}

	@Override
	public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (scene != null) {
			String background = sharedPreferences.getString("superskies_background",
					"blue");
			// Any value other than the listed names keeps the default set just above.
			int theme = 1;
			if (background.contentEquals("blue"))
				theme = 1;
			else if (background.contentEquals("dusk"))
				theme = 2;
			scene.setSkyTheme(theme);
			String balloons = sharedPreferences.getString("superskies_numballoons",
					"avg");
			int balloonRate = 80;
			if (balloons.contentEquals("max"))
				balloonRate = 60;
			else if (balloons.contentEquals("avg"))
				balloonRate = 80;
			else if (balloons.contentEquals("few"))
				balloonRate = 90;
			else if (balloons.contentEquals("none"))
				balloonRate = 101;
			scene.setBalloonRate(balloonRate);
			String partyBalloons = sharedPreferences.getString("superskies_numpartyballoons","avg");
			// An unrecognised value keeps 80, not the 65 used for avg.
			int poppableRate = 80;
			if (partyBalloons.contentEquals("max"))
				poppableRate = 40;
			else if (partyBalloons.contentEquals("avg"))
				poppableRate = 65;
			else if (partyBalloons.contentEquals("few"))
				poppableRate = 85;
			else if (partyBalloons.contentEquals("none"))
				poppableRate = 101;
			scene.setPoppableRate(poppableRate);
			String clouds = sharedPreferences.getString("superskies_numclouds","avg");
			int cloudRate = 80;
			if (clouds.contentEquals("max"))
				cloudRate = 65;
			else if (clouds.contentEquals("avg"))
				cloudRate = 80;
			else if (clouds.contentEquals("few"))
				cloudRate = 90;
			else if (clouds.contentEquals("none"))
				cloudRate = 101;
			scene.setCloudRate(cloudRate);
			// Called with a fixed value on every settings change, whatever the stored preferences
			// hold.
			scene.disablePlanes(101);
			String framesPerSecond = sharedPreferences.getString("superskies_fps", "20");
			fps = 20D;
			if (framesPerSecond.contentEquals("999"))
				fps = 999D;
			else if (framesPerSecond.contentEquals("30"))
				fps = 30D;
			else if (framesPerSecond.contentEquals("25"))
				fps = 25D;
			else if (framesPerSecond.contentEquals("15"))
				fps = 15D;
			else if (framesPerSecond.contentEquals("10"))
				fps = 10D;
			// Truncation rounds down: 15 fps gives 66 ms, and 999 fps gives 1 ms.
			frameDelayMs = (long) (1000D / fps);
		}
	}

	@Override
	public final void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		super.onSurfaceChanged(holder, format, width, height);
		if (scene != null) {
			scene.onSizeChanged(width, height);
			// Restarts the tick loop after a resize, but it only posts while visible.
			scheduleNextFrame();
		}
	}

	@Override
	public final void onSurfaceCreated(SurfaceHolder holder) {
		super.onSurfaceCreated(holder);
		// drawFrame refuses to run until this flag is set.
		surfaceCreated = true;
	}

	@Override
	public final void onSurfaceDestroyed(SurfaceHolder holder) {
		super.onSurfaceDestroyed(holder);
		// Clearing both flags makes any tick that is already running skip drawing on a surface
		// that is gone.
		visible = false;
		surfaceCreated = false;
		handler.removeCallbacks(frameRunnable);
	}

	@Override
	public final void onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		if (scene != null) {
			int pointerCount = event.getPointerCount();
			// Each pointer in the event, not only the one that changed, is tested for a balloon at
			// its coordinates.
			for (int pointer = 0; pointer < pointerCount; pointer++)
				scene.popBalloonAt(event.getX(pointer), event.getY(pointer));
		}
	}

	@Override
	public final void onVisibilityChanged(boolean visible) {
		// This flag also decides whether scheduleNextFrame reposts, so hiding the wallpaper ends
		// the loop after the tick in progress.
		this.visible = visible;
		if (visible)
			scheduleNextFrame();
		else
			handler.removeCallbacks(frameRunnable);
	}
}
