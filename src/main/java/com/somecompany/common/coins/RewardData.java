package com.somecompany.common.coins;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Rewards requested for promoted apps (waiting) and confirmed ones not yet granted (due).
 */
public class RewardData {
	private final Map<String, RewardAppData> waiting = new LinkedHashMap<String, RewardAppData>();
	private final Map<String, RewardAppData> due = new LinkedHashMap<String, RewardAppData>();

	public Map<String, RewardAppData> getWaiting() {
		return waiting;
	}

	/**
	 * Rewards the reward server confirmed and the game has not granted yet, by package id.
	 */
	public Map<String, RewardAppData> getDue() {
		return due;
	}

	public static class RewardAppData {
		private final String packageId;
		private final int coins;

		public RewardAppData(String packageId, int coins) {
			this.packageId = packageId;
			this.coins = coins;
		}

		public String getPackageId() {
			return packageId;
		}

		public int getCoins() {
			return coins;
		}
	}
}
