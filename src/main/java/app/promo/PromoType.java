package app.promo;

/**
 * Constants of the promo features.
 */
public final class PromoType {
	private PromoType() {
	}

	/**
	 * How one message is picked from several: DEVIDE rotates through them.
	 */
	public enum DisplayMode {
		DEVIDE
	}

	/**
	 * Where a reward request came from; the value goes to the reward server.
	 */
	public enum Source {
		MAIN_MENU_NOTICE(1), COINS_FOR_APPS_LIST(2);

		private final int value;

		Source(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}
}
