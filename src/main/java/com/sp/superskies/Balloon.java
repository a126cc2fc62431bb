/*
 * Holds the motion, scale, position and drawing state of one balloon sprite in public fields that
 * other code reads and writes directly. The constructor takes the shared paint and Random from
 * ResourceCache and sets a base size that the getters multiply by scale; release drops the bitmap
 * and clears the active flag.
 */
package com.sp.superskies;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.Random;

public final class Balloon {
	public double angle;
	public double verticalSpeed;
	public boolean active;
	public double maxAngle;
	public double drift;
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

	public Balloon() {
		angle = 0.0;
		verticalSpeed = -5.0;
		active = false;
		maxAngle = 30.0;
		drift = 0.9;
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
		baseWidth = 80D;
		// Height is 1.5 times the width, so the base box is 80 by 120, and at the starting scale
		// of 0.9 the getters return 72 and 108.
		baseHeight = 1.5D * baseWidth;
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
