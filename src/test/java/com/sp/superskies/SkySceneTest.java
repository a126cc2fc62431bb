/*
 * Tests SkyScene on its own, with no engine, after loading its assets and sizing it to 480x800.
 * The rate setters decide whether new sprites spawn and whether the sky is cleared. update frees
 * sprites that have risen past the top and refills free slots when a spawn roll wins.
 */
package com.sp.superskies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SkySceneTest {
	private final SkyScene scene = new SkyScene();
	private Balloon[] balloons;
	private Cloud[] clouds;
	private PoppableBalloon[] poppables;

	@Before
	public void fill() {
		scene.loadAssets(RuntimeEnvironment.getApplication());
		scene.onSizeChanged(480, 800);
		balloons = SkyHost.get(scene, "balloons");
		clouds = SkyHost.get(scene, "clouds");
		poppables = SkyHost.get(scene, "poppables");
	}

	/**
	 * One update with every spawn interval over, so each kind gets its roll.
	 */
	private void updateWithSpawnRolls() {
		// Zeroing every last-spawn stamp makes each spawn interval count as over in the next
		// update.
		for (String last : new String[] {"lastBalloonSpawn", "lastPoppableSpawn", "lastCloudSpawn"})
			SkyHost.set(scene, SkyScene.class, last, 0L);
		scene.update(1L);
	}

	private void setRates(int rate) {
		scene.setBalloonRate(rate);
		scene.setPoppableRate(rate);
		scene.setCloudRate(rate);
	}

	@Test
	public void aRateOfOneHundredOnlyStopsNewSpritesWhileAboveItClearsTheSky() {
		setRates(100);
		// At rate 100 no roll wins in 200 tries, so only the starting 3 balloons, 4 party balloons
		// and 5 clouds remain.
		for (int i = 0; i < 200; i++)
			updateWithSpawnRolls();
		for (int i = 0; i < 50; i++) {
			assertEquals(i < 3, balloons[i].active);
			assertEquals(i < 4, poppables[i].active);
			assertEquals(i < 5, clouds[i].active);
		}

		// A rate above 100 frees every sprite at once, without calling update.
		setRates(101);
		for (int i = 0; i < 50; i++)
			assertFalse(balloons[i].active || poppables[i].active || clouds[i].active);
	}

	@Test
	public void spritesThatLeaveAtTheTopAreFreedAndTheirSlotsReused() {
		setRates(100);
		// A y of -1000 is well above the top edge, so one update frees these sprites and drops the
		// balloon's bitmap.
		balloons[1].posY = -1000;
		poppables[1].posY = -1000;
		clouds[1].posY = -1000;
		scene.update(1L);
		assertFalse(balloons[1].active || poppables[1].active || clouds[1].active);
		assertNull(balloons[1].bitmap);
		assertTrue(balloons[2].active && poppables[2].active && clouds[2].active);

		// Every roll wins at a rate below zero, and each kind takes its first free slot.
		setRates(-1);
		updateWithSpawnRolls();
		assertTrue(balloons[1].active && poppables[1].active && clouds[1].active);
		// Only slot 1 was free before it, so slots 3, 4 and 5 stay empty.
		assertFalse(balloons[3].active || poppables[4].active || clouds[5].active);
		// Newly spawned balloons start below the 800 px bottom edge.
		assertTrue(balloons[1].posY > 800 && poppables[1].posY > 800);
	}
}
