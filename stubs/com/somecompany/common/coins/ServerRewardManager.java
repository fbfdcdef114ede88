// Stand-in for the company reward-server client: requestPackage also tells the loopback reward server
// ("<reward server>/request?pkg=..&coins=..&source=.."), and confirmReward asks it
// ("<reward server>/confirm?adId=..&pkg=..") and moves the waiting reward to the due ones when it answers.
package com.somecompany.common.coins;

import com.somecompany.common.storage.ServerInfo;

import app.core.Encoder;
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

	@Override
	public void requestPackage(String packageId, int coins, String name, int source, Folder folder) {
		super.requestPackage(packageId, coins, name, source, folder);
		if (packageId != null) {
			send("request", "pkg=" + Encoder.encode("package", packageId) + "&coins=" + coins + "&source=" + source, null);
		}
	}

	public void confirmReward(String adId, final String packageId) {
		send("confirm", "adId=" + Encoder.encode("ad id", adId) + "&pkg=" + Encoder.encode("package", packageId), new Runnable() {
			@Override
			public void run() {
				RewardData.RewardAppData reward = getData().getWaiting().remove(packageId);
				if (reward != null) {
					getData().getDue().put(packageId, reward);
				}
			}
		});
	}

	private void send(String uri, String params, final Runnable onAnswer) {
		client.getText(UrlBuilder.build(null, uri, servers, params), responseBody -> {
			if (responseBody != null && onAnswer != null) {
				onAnswer.run();
			}
		});
	}
}
