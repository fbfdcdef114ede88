package com.somecompany.common.storage;

/**
 * Game data carried by a GameConfig.
 */
public interface IGameData<T> {
	/**
	 * Fills the values this object lacks from the given defaults.
	 */
	void setLostValues(T fromData);

	void postProcess();

	boolean isInitial();
}
