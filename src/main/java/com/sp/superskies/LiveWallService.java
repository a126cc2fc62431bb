/*
 * Wallpaper service that gives the system a new SkyEngine for each engine it requests; its
 * lifecycle overrides only call the base class.
 */
package com.sp.superskies;

import android.service.wallpaper.WallpaperService;

public class LiveWallService extends WallpaperService {
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public WallpaperService.Engine onCreateEngine() {
		return new SkyEngine(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
