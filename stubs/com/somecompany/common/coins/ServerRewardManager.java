// Stand-in for the company reward-server client: confirmReward asks the loopback reward server
// ("<reward server>/confirm?adId=..&pkg=..") and drops the waiting reward when it answers.
package com.somecompany.common.coins;

import com.somecompany.common.storage.ServerInfo;

import app.core.Encoder;
import app.net.ResponseHandler;
import app.net.UrlBuilder;
import app.net.WebClient;
import servers.ServerSelector;

public class ServerRewardManager extends LocalRewardManager {
	private final WebClient client;
	private final ServerSelector<ServerInfo> servers;

	public ServerRewardManager(WebClient client, ServerSelector<ServerInfo> servers) {
		this.client = client;
		this.servers = servers;
	}

	public void confirmReward(String adId, final String packageId) {
		String url = UrlBuilder.build(null, "confirm", servers, "adId=" + Encoder.encode("ad id", adId) + "&pkg=" + Encoder.encode("package", packageId));
		client.get(url, new ResponseHandler() {
			@Override
			public void onResult(String responseBody) {
				if (responseBody != null) {
					getData().getWaiting().remove(packageId);
				}
			}

			@Override
			public void onBytes(byte[] responseBody) {
			}

			@Override
			public ReturnType getReturnType() {
				return ReturnType.STRING;
			}
		}, false, true);
	}
}
