package assets;

/**
 * The design frame the layouts are made for, set by the game's initLayout: width is the short
 * side and height the long side (1080 x 1920 at FHD). START_X and START_Y are its origin in stage
 * coordinates.
 */
public final class ScreenSize {
	public static final float START_X = 0;
	public static final float START_Y = 0;

	public static int width = 1080;
	public static int height = 1920;

	private ScreenSize() {}
}
