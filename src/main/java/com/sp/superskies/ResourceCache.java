package com.sp.superskies;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.HashMap;
import java.util.Random;

/**
 * Process-wide singleton holding the shared paints, one Random, and decoded bitmaps keyed by
 * resource id.
 */
public final class ResourceCache {
	private static ResourceCache instance = null;
	private HashMap bitmaps;
	private Paint yellowPaint;
	private Paint pinkPaint;
	private Random random;

	protected ResourceCache() {
		bitmaps = null;
		yellowPaint = null;
		pinkPaint = null;
		random = null;
		bitmaps = new HashMap();
		yellowPaint = new Paint();
		yellowPaint.setFilterBitmap(true);
		yellowPaint.setColor(Color.rgb(255, 255, 0));
		pinkPaint = new Paint();
		pinkPaint.setColor(Color.rgb(255, 128, 128));
		// Seeded from the clock, so each process gets a different sequence.
		random = new Random(System.currentTimeMillis());
	}

	/**
	 * Created on the first call and then kept for the life of the process.
	 */
	public static ResourceCache getInstance() {
		if (instance == null)
			instance = new ResourceCache();
		return instance;
	}

	/**
	 * Decodes each resource once. Later calls return the cached Bitmap. A null decode result looks
	 * like a miss, so it is decoded again next time.
	 */
	public final Bitmap getBitmap(Resources resources, int i) {
		Bitmap bitmap1;
		bitmap1 = null;
		bitmap1 = (Bitmap) bitmaps.get(i);

		Bitmap bitmap2;

		if (bitmap1 == null) {
			bitmap2 = BitmapFactory.decodeResource(resources, i);
			bitmaps.put(i, bitmap2);
			bitmap1 = bitmap2;
		}
		return bitmap1;
	}

	public final Paint getYellowPaint() {
		return yellowPaint;
	}

	public final Random getRandom() {
		return random;
	}
}
