package com.somecompany.common.storage;

import com.somecompany.common.IMarkerGsonSerializable;

import java.util.List;

/**
 * A game config as the config server sends it (Gson data).
 */
public class GameConfig<GD extends IGameData> implements IMarkerGsonSerializable {
	private int serverVersion;
	private int gameVersion;
	private int levelsVersion;
	private boolean di;
	private boolean feOffBeRe;
	private GD gameData;
	private List<ServerInfo> adVarStatServers;

	/**
	 * A config is usable once a server version is set.
	 */
	public boolean isValid() {
		return serverVersion > 0;
	}

	/**
	 * Two configs are the same when all three versions match.
	 */
	public boolean isSame(GameConfig<?> other) {
		return other != null && serverVersion == other.serverVersion && gameVersion == other.gameVersion
				&& levelsVersion == other.levelsVersion;
	}

	public int getServerVersion() {
		return serverVersion;
	}

	public void setServerVersion(int serverVersion) {
		this.serverVersion = serverVersion;
	}

	public int getGameVersion() {
		return gameVersion;
	}

	public void setGameVersion(int gameVersion) {
		this.gameVersion = gameVersion;
	}

	public int getLevelsVersion() {
		return levelsVersion;
	}

	public void setLevelsVersion(int levelsVersion) {
		this.levelsVersion = levelsVersion;
	}

	public boolean isDi() {
		return di;
	}

	public void setDi(boolean di) {
		this.di = di;
	}

	public void setFeOffBeRe(boolean feOffBeRe) {
		this.feOffBeRe = feOffBeRe;
	}

	public GD getGameData() {
		return gameData;
	}

	public void setGameData(GD gameData) {
		this.gameData = gameData;
	}

	public List<ServerInfo> getAdVarStatServers() {
		return adVarStatServers;
	}
}
