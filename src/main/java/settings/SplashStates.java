package settings;

import com.badlogic.gdx.graphics.Texture;

import java.util.List;

import config.StorageSettings;

/**
 * The game's fixed settings (values in AndroidSettings) and the splash/display constants.
 */
public interface SplashStates extends StorageSettings {
	Texture.TextureFilter TEXTURE_FILTER = Texture.TextureFilter.Linear;

	enum SplashState {
		NONE, LOADING, LOADING_ADD, GOTO_MAIN_MENU, COMPANY_LOGO, SKIPPING_COMPANY_LOGO, ESRB_LOGO, SKIPPING_ESRB_LOGO, GAME_LOGO, SKIPPING_GAME_LOGO
	}

	enum WelcomeDialogType {
		NO_DIALOG(0), DIALOG_ACCEPT_ONLY(1);

		private final int value;

		WelcomeDialogType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		public static WelcomeDialogType fromValue(int value, WelcomeDialogType default_) {
			for (WelcomeDialogType type : values()) {
				if (type.value == value) {
					return type;
				}
			}
			return default_;
		}
	}

	/**
	 * Layout resolutions, named by their long and short side.
	 */
	enum Resolution {
		FHD_1920x1080(1920, 1080), HD_1280x720(1280, 720), WVGA_800x480(800, 480), HVGA_480x320(480, 320), QVGA_320x240(320, 240);

		private final int longSide;
		private final int shortSide;

		Resolution(int longSide, int shortSide) {
			this.longSide = longSide;
			this.shortSide = shortSide;
		}

		public int getWidth(boolean landscape) {
			return landscape ? longSide : shortSide;
		}
	}

	/** Ad publisher ids. */
	List<String> getAmPubIds();

	/** Consent feature enabled. */
	boolean isConsentFeatureEnabled();

	/** Ad-free option in the consent form. */
	boolean isAdsFreeConsentEnabled();

	/** Statistics SDKs use GDPR. */
	boolean isStatisticsSdksUseGdpr();

	/** Ads SDKs use GDPR. */
	boolean isAdsSdksUseGdpr();

	String getPrivacyUrl();

	/** The welcome dialog shown at start. */
	WelcomeDialogType getWelcomeDialogType();

	String getRewardServerHost();

	int getRewardServerPort();

	String getRewardServerPath();

	String getRewardServerName();

	String getStatServerHost();

	int getStatServerPort();

	String getStatServerPath();

	String getStatServerName();

	String getAdServerHost();

	int getAdServerPort();

	String getAdServerPath();

	String getAdServerName();

	String getConfigServerHost();

	int getConfigServerPort();

	String getConfigServerPath();

	String getConfigServerName();

	String getBackupConfigServerHost();

	int getBackupConfigServerPort();

	String getBackupConfigServerPath();

	String getBackupConfigServerName();

	int getMaxLevel();

	boolean isFeatureEnabled();

	int getMaxHints();

	int getMaxPlays();

	boolean isTutorialEnabled();

	boolean isDebugBuild();

	boolean isSoundEnabled();

	/** Store URL prefix; a store id appended to it gives the app's page. */
	String getStoreUrl();

	/** Whether the tell-friends prompt is on. */
	boolean isTellFriendsEnabled();

	boolean isLoaded();
}
