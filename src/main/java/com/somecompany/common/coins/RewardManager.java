package com.somecompany.common.coins;

/**
 * Rewards for installing promoted apps: a request is recorded as waiting until the reward server
 * confirms it.
 */
public interface RewardManager {
	/**
	 * Where a granted reward's record goes.
	 */
	enum Folder {
		NOTHING
	}

	RewardData getData();

	/**
	 * Records a reward request for the package.
	 *
	 * @param source a PromoType.Source value
	 */
	void requestPackage(String packageId, int coins, String name, int source, Folder folder);
}
