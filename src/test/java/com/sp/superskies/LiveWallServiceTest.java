/*
 * Checks that the manifest registers the service for the wallpaper binding permission and that a
 * started engine fills the sky with sprites. It also checks that balloons move while the engine is
 * visible and stop once it is hidden.
 */
package com.sp.superskies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.pm.ServiceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiveWallServiceTest {
	@Test
	public void startedWallpaperFillsTheSkyAndRunsFramesWhileVisible() throws Exception {
		ServiceInfo service = SkyHost.registered().serviceInfo;
		assertEquals(LiveWallService.class.getName(), service.name);
		assertEquals(Manifest.permission.BIND_WALLPAPER, service.permission);

		SkyEngine engine = SkyHost.start();
		SkyScene scene = SkyHost.get(engine, "scene");
		Balloon[] balloons = SkyHost.get(scene, "balloons");
		Cloud[] clouds = SkyHost.get(scene, "clouds");
		PoppableBalloon[] poppables = SkyHost.get(scene, "poppables");
		assertTrue(clouds[0].active && clouds[4].active && clouds[0].bitmap != null);
		assertTrue(poppables[0].active && poppables[3].active && poppables[0].bitmap != null);
		assertTrue(balloons[0].active && balloons[2].active && balloons[0].bitmap != null);
		// Screen y grows downward, so a rising balloon ends with a smaller posY than this value.
		double y = balloons[0].posY;

		// About 500 ms of real time with the main looper idled, so the posted frames run.
		SkyHost.run(500);
		assertTrue(balloons[0].posY < y);

		// A hidden engine must not draw frames, so posY has to stay exactly the same, with a
		// tolerance of 0.0.
		engine.onVisibilityChanged(false);
		y = balloons[0].posY;
		SkyHost.run(300);
		assertEquals(y, balloons[0].posY, 0.0);
	}
}
