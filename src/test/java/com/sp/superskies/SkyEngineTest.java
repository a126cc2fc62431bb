/*
 * Drives a started SkyEngine through touches, scroll offsets and single frames, and reads the
 * scene's sprite arrays to check how they are popped, moved, drawn and layered. drawFrame is
 * called directly here. Thread.sleep makes real clock time pass between frames, because frame time
 * is taken from the system clock.
 */
package com.sp.superskies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SkyEngineTest {
	/**
	 * JUnit builds a new instance for each test, so every test gets its own freshly started
	 * 480x800 engine.
	 */
	private final SkyEngine engine = SkyHost.start();
	private final SkyScene scene = SkyHost.get(engine, "scene");
	private final Balloon[] balloons = SkyHost.get(scene, "balloons");
	private final Cloud[] clouds = SkyHost.get(scene, "clouds");
	private final PoppableBalloon[] poppables = SkyHost.get(scene, "poppables");

	@Test
	public void touchPopsTheFirstPartyBalloonHitAndItGoesOnceThePopTimeHasPassed() throws Exception {
		// A touch clear of every party balloon pops nothing.
		int x = 0, y = 0;
		// Walks a grid in 40 px steps across the 480 px width and moves down one 40 px row each
		// time x wraps to 0. The first point tried is (40,0), and after (440,0) the next one is
		// (0,40).
		for (boolean clear = false; !clear; ) {
			x = (x + 40) % 480;
			y = x == 0 ? y + 40 : y;
			clear = true;
			for (PoppableBalloon poppable : poppables)
				clear &= !poppable.active || Math.abs(poppable.posX - x) > 60 || Math.abs(poppable.posY - y) > 60;
		}
		touch(x, y);
		for (PoppableBalloon poppable : poppables)
			assertFalse(poppable.popped);

		// Slot 1 is laid over slot 0, and one touch at their centre pops only slot 0.
		PoppableBalloon first = poppables[0];
		Bitmap balloon = first.bitmap;
		// Slot 1 is placed on slot 0, so one touch hits both and shows which of them the hit test
		// picks.
		poppables[1].posX = first.posX;
		poppables[1].posY = first.posY;
		touch((float) first.posX, (float) first.posY);
		// A popped balloon stays active, and its bitmap is swapped for a separate pop image.
		assertTrue(first.popped && first.active);
		assertNotNull(first.popBitmap);
		assertNotSame(balloon, first.popBitmap);
		assertSame(first.popBitmap, first.bitmap);
		assertFalse(poppables[1].popped);

		// The first frame counts as 200 ms, the whole pop time; the pop shows until it is past.
		engine.drawFrame();
		assertTrue(first.active && first.popped);
		// The short sleep makes the next frame's elapsed time push the pop past its 200 ms.
		Thread.sleep(5);
		engine.drawFrame();
		assertFalse(first.active);
	}

	@Test
	public void scrollingShowsItsPartOfTheSkyAndTheSpritesDriftWithIt() throws Exception {
		// Mid-screen, none of them rises out of the sky while the test runs.
		double[] balloonX = new double[3], poppableX = new double[4];
		// A y of 400 is mid-screen on the 800 px surface, so no sprite is freed while it drifts.
		for (int i = 0; i < 4; i++) {
			poppables[i].posY = 400;
			poppableX[i] = poppables[i].posX;
			if (i < 3) {
				balloons[i].posY = 400;
				balloonX[i] = balloons[i].posX;
			}
		}
		// The offsets are x offset 1 (fully right), x step 0.25 and x pixels -480. The expected
		// window is 959 - 479 = 480 px wide, the surface width.
		engine.onOffsetsChanged(1f, 0f, 0.25f, 0f, -480, 0);
		assertEquals(new Rect(479, 0, 959, 800), SkyHost.get(scene, "viewRect"));
		// Scrolling right moves what is in the sky to the left.
		SkyHost.run(600);
		for (int i = 0; i < 3; i++)
			assertTrue(balloons[i].posX < balloonX[i] - 2);
		for (int i = 0; i < 4; i++)
			assertTrue(poppables[i].posX < poppableX[i] - 2);

		// A negative offset gives back the leftmost window, 0 to 480.
		engine.onOffsetsChanged(-0.5f, 0f, 0.25f, 0f, 0, 0);
		assertEquals(new Rect(0, 0, 480, 800), SkyHost.get(scene, "viewRect"));
		// The canvas is fetched before the offset changes, so its history holds only the frame
		// drawn below.
		Canvas canvas = SkyHost.canvas(engine);
		// Offset 0.5 with -240 pixels should take the source window from 240 to 720.
		engine.onOffsetsChanged(0.5f, 0f, 0.25f, 0f, -240, 0);
		Thread.sleep(5);
		engine.drawFrame();
		assertTrue(shadowOf(canvas).getDescription().startsWith("Bitmap for resource:com.sp.superskies:drawable/sky1"
				+ " at (0,0) with height=800 and width=480 taken from Rect(240, 0 - 720, 800)\n"));
	}

	@Test
	public void eachFrameDrawsTheSkyOverTheSurfaceThenTheActiveSpritesLowerLayersFirst() {
		Canvas canvas = SkyHost.canvas(engine);
		engine.drawFrame();
		String[] drawn = shadowOf(canvas).getDescription().split("\n");
		// The sky is scaled from viewRect onto the whole 480x800 surface and is always drawn
		// first.
		assertEquals("Bitmap for resource:com.sp.superskies:drawable/sky1 at (0,0) with height=800 and width=480"
				+ " taken from Rect(0, 0 - 480, 800)", drawn[0]);

		// Each sprite's layer, found by the place and size that it was drawn at.
		Map<String, Integer> layers = new HashMap<>();
		int active = 0;
		for (Cloud cloud : clouds)
			if (cloud.active) {
				active++;
				layers.put(drawnAt(cloud.bounds), cloud.layer);
			}
		for (Balloon balloon : balloons)
			if (balloon.active) {
				active++;
				layers.put(drawnAt(balloon.bounds), balloon.layer);
			}
		for (PoppableBalloon poppable : poppables)
			if (poppable.active) {
				active++;
				layers.put(drawnAt(poppable.destRect), poppable.layer);
			}
		// One draw per active sprite, plus the sky.
		assertEquals(active, drawn.length - 1);
		int last = 0;
		for (int i = 1; i < drawn.length; i++) {
			int layer = layers.get(drawn[i].substring(drawn[i].indexOf(" at (")));
			// Layers must never go down along the draw order.
			assertTrue(layer >= last);
			last = layer;
		}
	}

	@Test
	public void frameTimeIsClampedToZeroAndTwoHundredMilliseconds() {
		Balloon balloon = balloons[0];
		double y = balloon.posY;
		// A clock that went back counts as no time: nothing moves.
		SkyHost.set(engine, SkyEngine.class, "lastFrameTime", System.currentTimeMillis() + 60000L);
		engine.drawFrame();
		assertEquals(y, balloon.posY, 0.0);
		// A long pause counts as 200 ms.
		SkyHost.set(engine, SkyEngine.class, "lastFrameTime", System.currentTimeMillis() - 60000L);
		engine.drawFrame();
		assertEquals(y + balloon.verticalSpeed * 0.2, balloon.posY, 1e-9);
	}

	/**
	 * Builds the same text that the Robolectric canvas description uses, so the two can be
	 * matched.
	 */
	private static String drawnAt(Rect rect) {
		return " at (" + rect.left + "," + rect.top + ") with height=" + rect.height() + " and width=" + rect.width();
	}

	private void touch(float x, float y) {
		// A bare ACTION_DOWN event with zero times and no meta state.
		engine.onTouchEvent(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_DOWN, x, y, 0));
	}
}
