/*
 * Holds the motion, scale, position and drawing state of one cloud sprite in public fields that
 * other code reads and writes directly. The constructor takes the shared paint and Random from
 * ResourceCache and sets a wide, flat base box; the getters scale it, and release drops the bitmap
 * and clears the active flag.
 */
package com.sp.superskies;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.Random;

public final class Cloud {
	public double angle;
	public double verticalSpeed;
	public boolean active;
	public double drift;
	public double maxAngle;
	private double baseWidth;
	private double baseHeight;
	public Paint paint;
	public Rect bounds;
	public Random random;
	public double scale;
	public double targetScale;
	public Bitmap bitmap;
	public double posX;
	public double posY;
	public int layer;

	public Cloud() {
		angle = 0.0;
		verticalSpeed = -5.0;
		active = false;
		drift = 0.05;
		maxAngle = 30.0;
		baseWidth = 0.0;
		baseHeight = 0.0;
		paint = null;
		bounds = new Rect(0, 0, 0, 0);
		random = null;
		scale = 0.9;
		targetScale = 0.9;
		bitmap = null;
		posX = 0.0;
		posY = 0.0;
		layer = 0;
		ResourceCache resourceCache = ResourceCache.getInstance();
		if (resourceCache != null) {
			paint = resourceCache.getYellowPaint();
			random = resourceCache.getRandom();
		}

		targetScale = 0.9D;
		scale = targetScale;
		baseWidth = 150D;
		// The base box is 150 by 45, so at scale 0.9 the getters return 135 and 40, because the
		// int cast truncates 40.5.
		baseHeight = 0.3 * baseWidth;
	}

	public final void release() {
		bitmap = null;
		active = false;
	}

	public final int getScaledWidth() {
		return (int) (baseWidth * scale);
	}

	public final int getScaledHeight() {
		return (int) (baseHeight * scale);
	}
}
