/*
 * Lazily built shared instance of drawing resources: bitmaps decoded once per resource id and kept
 * in a map, a filtering yellow paint, a pink paint and one Random. Every sprite that reads the
 * instance gets the same paint and random sequence.
 */
package com.sp.superskies;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.HashMap;
import java.util.Random;

public final class ResourceCache {
	private static ResourceCache instance = null;
	private HashMap<Integer, Bitmap> bitmaps;
	private Paint yellowPaint;
	private Paint pinkPaint;
	private Random random;

	protected ResourceCache() {
		bitmaps = new HashMap<>();
		yellowPaint = new Paint();
		yellowPaint.setFilterBitmap(true);
		yellowPaint.setColor(Color.rgb(255, 255, 0));
		pinkPaint = new Paint();
		pinkPaint.setColor(Color.rgb(255, 128, 128));
		// Seeding from the clock gives each new cache a different sequence.
		random = new Random(System.currentTimeMillis());
	}

	public static ResourceCache getInstance() {
		if (instance == null)
			instance = new ResourceCache();
		return instance;
	}

	public final Bitmap getBitmap(Resources resources, int resId) {
		// A null decode result is stored but reads back as null, so the next call for that id
		// decodes again.
		Bitmap bitmap = bitmaps.get(resId);
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(resources, resId);
			bitmaps.put(resId, bitmap);
		}
		return bitmap;
	}

	public final Paint getYellowPaint() {
		return yellowPaint;
	}

	public final Random getRandom() {
		return random;
	}
}
