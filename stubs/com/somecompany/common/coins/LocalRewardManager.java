// Stand-in for the company reward client (install tracking and reward server): requests are only
// kept in memory as waiting rewards.
package com.somecompany.common.coins;

import app.logging.Logger;

public class LocalRewardManager implements RewardManager {
	private final RewardData data = new RewardData();

	@Override
	public RewardData getData() {
		return data;
	}

	@Override
	public void requestPackage(String packageId, int coins, String name, int source, Folder folder) {
		if (packageId == null) {
			return;
		}
		data.getWaiting().put(packageId, new RewardData.RewardAppData(packageId, coins));
		Logger.get().info("reward requested: " + packageId + " coins=" + coins + " source=" + source);
	}
}
