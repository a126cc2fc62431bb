/*
 * Stands in for the system when it starts a wallpaper engine: it creates the engine, attaches a
 * 480x800 surface and makes it visible. It also steps the main looper alongside real time so that
 * posted frames run, and hands out the surface canvas with a cleared history. Reflective get and
 * set read the private fields of the engine and scene, or overwrite them.
 */
package com.sp.superskies;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Makes the calls that the system makes on a live wallpaper, as ANDROID-NOTES.md describes, and
 * reads the engine's and the scene's private state for the tests.
 */
final class SkyHost {
	/**
	 * The wallpaper service that the system finds through the manifest.
	 */
	static ResolveInfo registered() {
		// GET_META_DATA is needed so that WallpaperInfo can read the wallpaper's meta-data, and
		// get(0) takes the first matching service.
		return RuntimeEnvironment.getApplication().getPackageManager().queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA).get(0);
	}

	/**
	 * The calls follow the system's order: create, then surface created, then surface changed to
	 * 480x800, then visible. The tests depend on that 480x800 size.
	 */
	static SkyEngine start() {
		LiveWallService service = Robolectric.setupService(LiveWallService.class);
		SkyEngine engine = (SkyEngine) service.onCreateEngine();
		SurfaceHolder holder = engine.getSurfaceHolder();
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		// The system sets this once the window surface is attached; lockCanvas() is null before.
		set(engine, WallpaperService.Engine.class, "mDrawingAllowed", true);
		engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, 480, 800);
		engine.onVisibilityChanged(true);
		return engine;
	}

	/**
	 * Runs the frames due on the main looper while real time passes, as scene time is the clock's.
	 */
	static void run(long millis) throws InterruptedException {
		// Each 25 ms step sleeps first, so the clock has moved by the time the due frames run. For
		// example, run(500) makes 20 steps.
		for (long t = 0; t < millis; t += 25) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
		}
	}

	/**
	 * The canvas that the engine's surface hands out; in Robolectric it records what is drawn.
	 */
	static Canvas canvas(SkyEngine engine) {
		SurfaceHolder holder = engine.getSurfaceHolder();
		// Locking and posting once hands back the canvas that the engine's later frames record
		// into.
		Canvas canvas = holder.lockCanvas();
		holder.unlockCanvasAndPost(canvas);
		shadowOf(canvas).resetCanvasHistory();
		return canvas;
	}

	@SuppressWarnings("unchecked")
	static <T> T get(Object object, String name) {
		try {
			// getDeclaredField searches only the object's own class, so it cannot read inherited
			// fields. set takes an explicit owner class for those.
			Field field = object.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return (T) field.get(object);
		} catch (ReflectiveOperationException e) {
			// Turns a missing or inaccessible field into a test failure.
			throw new AssertionError(e);
		}
	}

	/**
	 * owner must be the class that declares the field, for example WallpaperService.Engine for
	 * mDrawingAllowed.
	 */
	static void set(Object object, Class<?> owner, String name, Object value) {
		try {
			Field field = owner.getDeclaredField(name);
			field.setAccessible(true);
			field.set(object, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
