package ads;

/**
 * Identifiers the ad layer reports back to the game: where an ad was shown, what kind it was and
 * which formats the game can ask for.
 */
public final class AdCallbacks {

	private AdCallbacks() {}

	public enum AdPlacement {
		GAME_DEFAULT_REWARDED_VIDEO(0);

		private final int id;

		AdPlacement(int id) {
			this.id = id;
		}

		public int getId() {
			return id;
		}
	}

	public enum AdType {
		SITE("site");

		private final String id;

		AdType(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}

	/** The formats the game can be asked about; the stand-in ad layer asks about none. */
	public enum AdFormat {
	}
}
