/*
 * Design-size metrics for the chosen Resolution, kept as one static instance that init creates and
 * getInstance returns; getInstance is null before init. Each size getter returns a fixed pixel
 * value per resolution. When scaled is true, it divides that value by scale, the density from
 * GameScreen.initLayout, and truncates to int. width and height hold the real window size and are
 * returned unchanged.
 */
package com.brirelin.findthedoodle2;

import settings.SplashStates.Resolution;

public class ScreenLayout {
	private float 	scale;

	private int 	width;
	private int 	height;
	
	private Resolution			resolution;
	private boolean			portrait;
	private static ScreenLayout instance;
	
	private ScreenLayout(Resolution resolution, int width, int height, boolean portrait, float scale) {
		this.resolution = resolution;
		this.portrait = portrait;
		this.scale = scale;
		this.width = width;
		this.height = height;
	}

	public int getIconSize(boolean scaled) {
		int result = 96;
		
		switch(resolution) {
			case QVGA_320x240:
				result = 96;
				break;
			case HVGA_480x320: 
				result = 96;
				break;
			case WVGA_800x480: 
				result = 96;
				break;
			case HD_1280x720:
				result = 256;
				break;
			case FHD_1920x1080:
				result = 256;
				break;
		}
		// The compound division runs in float and narrows to int: 256 with scale 1.5 gives 170.67,
		// which becomes 170.
		if(scaled) result /= scale;
		return result; 
	}

	public int getButtonHeight(boolean scaled) {
		int result = 44;
		
		// Every Resolution has a case, so the 44 default is always overwritten. A null resolution
		// makes the switch throw NullPointerException.
		switch(resolution) {
			case QVGA_320x240:
				result = 22;
				break;
			case HVGA_480x320: 
				result = 30;
				break;
			case WVGA_800x480: 
				result = 44;
				break;
			case HD_1280x720:
				result = 66;
				break;
			case FHD_1920x1080:
				result = 100;
				break;
		}
		if(scaled) result /= scale;
		return result; 
	}
	
	public int getScreenSize(boolean scaled) {
		int result = 0;
		
		// Landscape returns the long side and portrait the short side. WVGA shares the default
		// branch.
		if(portrait) {
			switch(resolution) {
				case QVGA_320x240:
					result = 240;
					break;
				case HVGA_480x320:
					result = 320;
					break;
				case WVGA_800x480:
				default:
					result = 480;
					break;
				case HD_1280x720:
					result = 720;
					break;
				case FHD_1920x1080:
					result = 1080;
					break;
			}
		} else {
			switch(resolution) {
				case QVGA_320x240:
					result = 320;
					break;
				case HVGA_480x320:
					result = 480;
					break;
				case WVGA_800x480:
				default:
					result = 800;
					break;
				case HD_1280x720:
					result = 1280;
					break;
				case FHD_1920x1080:
					result = 1920;
					break;
			}
		}
		
		if(scaled) result /= scale;
		return result; 
	}

	public int getPadding(boolean scaled) {
		int result = 6;
		
		switch(resolution) {
			case QVGA_320x240:
				result = 6;
				break;
			case HVGA_480x320: 
				result = 6;
				break;
			case WVGA_800x480: 
				result = 4;
				break;
			case HD_1280x720:
				result = 6;
				break;
			case FHD_1920x1080:
				result = 10;
				break;
		}
		if(scaled) result /= scale;
		return result; 
	}	
	
	public int getFooterHeight(boolean scaled) {
		int result = 68;
		
		switch(resolution) {
			case QVGA_320x240:
				result = 30;
				break;
			case HVGA_480x320: 
				result = 44;
				break;
			case WVGA_800x480: 
				result = 68;
				break;
			case HD_1280x720:
				result = 102;
				break;
			case FHD_1920x1080:
				result = 154;
				break;
		}
		if(scaled) result /= scale;

		return result; 
	}
	
	public int getWindowSize(boolean scaled) {
		int result = 0;
		
		// The mirror of getScreenSize: landscape gives the short side, for example 1080 for FHD.
		if(portrait) {
			switch(resolution) {
				case QVGA_320x240:
					result = 320;
					break;
				case HVGA_480x320:
					result = 480;
					break;
				case WVGA_800x480:
				default:
					result = 800;
					break;
				case HD_1280x720:
					result = 1280;
					break;
				case FHD_1920x1080:
					result = 1920;
					break;
			}
		} else {
			switch(resolution) {
				case QVGA_320x240:
					result = 240;
					break;
				case HVGA_480x320:
					result = 320;
					break;
				case WVGA_800x480:
				default:
					result = 480;
					break;
				case HD_1280x720:
					result = 720;
					break;
				case FHD_1920x1080:
					result = 1080;
					break;
			}
		}
		
		if(scaled) result /= scale;
		return result; 
	}
	
	public static ScreenLayout getInstance() {
		return instance;
	}
	/**
	 * Replaces any earlier instance; references to the old one keep its old values.
	 */
	public static void init(Resolution resolution, int width, int height, boolean portrait, float scale) {
		instance = new ScreenLayout(resolution, width, height, portrait, scale);
	}
	
	public int getIconSizeScaled() {
		return getIconSize(true);
	}	
	public int getButtonAreaScaled() {
		return getButtonArea(true);
	}	
	public int getButtonArea(boolean scaled) {
		// Three button heights, each with 20% extra: FHD unscaled gives 100 × 1.2 × 3 = 360. The
		// scaled form starts from the already truncated scaled height.
		return (int) (getButtonHeight(scaled) * 1.2f * 3); 
	}	
	public int getFooterHeightScaled() {
		return getFooterHeight(true);
	}
	public int getWindowSizeScaled() {
		return getWindowSize(true);
	}
	
	public float getScale() {
		return scale;
	}
	
	/**
	 * The real window pixels passed to init, not a design size.
	 */
	public int getFullScreenHeight() {
		return height;
	}
	public int getFullScreenWidth() {
		return width;
	}
}
