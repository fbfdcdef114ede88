/*
 * Answers the game's configuration queries with fixed values, except the server port and the
 * language, which are read from JVM system properties on each call. The reward, stat, ad, config
 * and backup config servers all share one host and port and differ only in path and name. Of
 * these, only the config server has an empty path.
 */
package com.brirelin.findthedoodle2;

import java.util.Collections;
import java.util.List;

/**
 * The game's fixed settings. Plain Java, so the desktop start uses it too. All servers are on
 * this machine (127.0.0.1) at the port of the system property doodle.server.port (default 8787),
 * told apart by their paths.
 */
public class AndroidSettings implements GameUiContract {
	/**
	 * The loopback address, returned by every server host getter below.
	 */
	public static final String HOST = "127.0.0.1";

	public static int getServerPort() {
		// Integer.getInteger falls back to 8787 when the property is unset or not an integer: with
		// -Ddoodle.server.port=9000 it gives 9000, and with "abc" it gives 8787.
		return Integer.getInteger("doodle.server.port", 8787);
	}

	@Override
	public int getInitialCoins() {
		return 50;
	}

	@Override
	public String getStoragePrefix() {
		return "_";
	}

	@Override
	public String getStorageSuffix() {
		return ".dat";
	}

	@Override
	public List<String> getAmPubIds() {
		// Collections.singletonList gives a one-element list that cannot be changed, so callers
		// must not add ids to it.
		return Collections.singletonList("pub-0000000000000000");
	}

	@Override
	public boolean isConsentFeatureEnabled() {
		return true;
	}

	@Override
	public boolean isAdsFreeConsentEnabled() {
		return false;
	}

	@Override
	public boolean isStatisticsSdksUseGdpr() {
		return true;
	}

	@Override
	public boolean isAdsSdksUseGdpr() {
		return true;
	}

	@Override
	public String getPrivacyUrl() {
		return "https://www.example.com/privacy";
	}

	@Override
	public WelcomeDialogType getWelcomeDialogType() {
		return WelcomeDialogType.DIALOG_ACCEPT_ONLY;
	}

	@Override
	public String getRewardServerHost() {
		return HOST;
	}

	@Override
	public int getRewardServerPort() {
		return getServerPort();
	}

	@Override
	public String getRewardServerPath() {
		return "/reward";
	}

	@Override
	public String getRewardServerName() {
		return "reward";
	}

	@Override
	public String getStatServerHost() {
		return HOST;
	}

	@Override
	public int getStatServerPort() {
		return getServerPort();
	}

	@Override
	public String getStatServerPath() {
		return "/stat";
	}

	@Override
	public String getStatServerName() {
		return "stat";
	}

	@Override
	public String getAdServerHost() {
		return HOST;
	}

	@Override
	public int getAdServerPort() {
		return getServerPort();
	}

	@Override
	public String getAdServerPath() {
		return "/ad";
	}

	@Override
	public String getAdServerName() {
		return "ad";
	}

	@Override
	public String getConfigServerHost() {
		return HOST;
	}

	@Override
	public int getConfigServerPort() {
		return getServerPort();
	}

	@Override
	public String getConfigServerPath() {
		// Empty, unlike the other servers, so config requests go to the bare host and port, while
		// the backup config server uses "/backup".
		return "";
	}

	@Override
	public String getConfigServerName() {
		return "config";
	}

	@Override
	public String getBackupConfigServerHost() {
		return HOST;
	}

	@Override
	public int getBackupConfigServerPort() {
		return getServerPort();
	}

	@Override
	public String getBackupConfigServerPath() {
		return "/backup";
	}

	@Override
	public String getBackupConfigServerName() {
		return "config-backup";
	}

	@Override
	public int getMaxLevel() {
		return 50;
	}

	@Override
	public boolean isFeatureEnabled() {
		return true;
	}

	@Override
	public int getMaxHints() {
		return 3;
	}

	@Override
	public int getMaxPlays() {
		return 0;
	}

	@Override
	public boolean isTutorialEnabled() {
		return true;
	}

	@Override
	public boolean isDebugBuild() {
		return false;
	}

	@Override
	public boolean isSoundEnabled() {
		return true;
	}

	@Override
	public String getStoreUrl() {
		// The address ends at "id=", so a package id has to be appended to make it a store page.
		return "https://play.google.com/store/apps/details?id=";
	}

	@Override
	public boolean isTellFriendsEnabled() {
		return true;
	}

	@Override
	public boolean isLoaded() {
		// The settings are constants and need no loading, so they count as loaded from the start.
		return true;
	}

	/**
	 * The localizer's options: a language code that overrides the system language (system
	 * property doodle.language), or null to follow the system.
	 */
	public String getTextOptions() {
		// DesktopLauncher reads this once, when it builds the Localizer, so the property must be
		// set before start-up to take effect.
		return System.getProperty("doodle.language");
	}

	public String getInactivityChannelId() {
		return "inactivity";
	}

	/** Seconds after the app was last in front before the first reminder. */
	public int getInactivityFirstDelay() {
		// 3 * 24 * 3600 = 259200 seconds, three days.
		return 3 * 24 * 3600;
	}

	/** Seconds between reminders. */
	public int getInactivityRepeatDelay() {
		// 7 * 24 * 3600 = 604800 seconds, one week.
		return 7 * 24 * 3600;
	}

	public int getInactivityMaxCount() {
		// With the two delays above, three reminders fall 3, 10 and 17 days after the app was last
		// in front.
		return 3;
	}
}
