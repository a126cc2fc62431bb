/*
 * Checks that the wallpaper's settings activity is this screen and that choices made on it reach
 * an engine that is already running. Each change shows up right after setValue, or after one
 * frame.
 */
package com.sp.superskies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperInfo;
import android.graphics.Canvas;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LiveWallSettingsTest {
	@Test
	public void pickerOpensTheScreenWhoseChoicesReachTheRunningEngine() throws Exception {
		// The ResolveInfo carries the manifest meta-data because SkyHost.registered asks for
		// GET_META_DATA.
		WallpaperInfo info = new WallpaperInfo(RuntimeEnvironment.getApplication(), SkyHost.registered());
		assertEquals(LiveWallSettings.class.getName(), info.getSettingsActivity());

		SkyEngine engine = SkyHost.start();
		SkyScene scene = SkyHost.get(engine, "scene");
		// setup() runs onCreate, so the preferences are bound to the shared file that the engine
		// reads.
		PreferenceActivity settings = Robolectric.buildActivity(LiveWallSettings.class).setup().get();
		// The canvas history is cleared here, so the description below starts with the next
		// frame's sky.
		Canvas canvas = SkyHost.canvas(engine);
		// Choosing "dusk" makes the next frame draw the sky2 drawable first.
		choose(settings, "superskies_background", "dusk");
		SkyHost.run(100);
		assertTrue(shadowOf(canvas).getDescription()
				.startsWith("Bitmap for resource:com.sp.superskies:drawable/sky2 "));

		// The asserts below run without idling the looper, so choosing "none" must clear the
		// sprites during setValue itself.
		choose(settings, "superskies_numballoons", "none");
		choose(settings, "superskies_numpartyballoons", "none");
		choose(settings, "superskies_numclouds", "none");
		for (Balloon balloon : SkyHost.<Balloon[]>get(scene, "balloons"))
			assertFalse(balloon.active);
		for (PoppableBalloon poppable : SkyHost.<PoppableBalloon[]>get(scene, "poppables"))
			assertFalse(poppable.active);
		for (Cloud cloud : SkyHost.<Cloud[]>get(scene, "clouds"))
			assertFalse(cloud.active);

		// 10 fps gives a frame delay of 1000 / 10 = 100 ms.
		choose(settings, "superskies_fps", "10");
		assertEquals(100L, (long) SkyHost.<Long>get(engine, "frameDelayMs"));
	}

	/**
	 * setValue persists the value, and that is what triggers the engine's preference listener.
	 */
	private static void choose(PreferenceActivity settings, String key, String value) {
		((ListPreference) settings.findPreference(key)).setValue(value);
	}
}
