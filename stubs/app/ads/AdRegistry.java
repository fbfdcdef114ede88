// Stand-in for the ad SDK's registry of the ad config (promo blocks): the config is fetched as JSON
// from the loopback ad server ("<ad server>/adconfig/<package id>"), and with no package manager
// no listed app counts as installed.
package app.ads;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonObject;
import com.somecompany.common.advar.data.AdBlock;
import com.somecompany.common.advar.data.AdPart;
import com.somecompany.common.advar.data.AdSelfPromoDialogPart;
import com.somecompany.common.advar.data.AdSelfPromoListPart;
import com.somecompany.common.storage.ServerInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import app.core.AdConstants;
import app.core.Encoder;
import app.logging.Logger;
import app.net.UrlBuilder;
import app.net.WebClient;
import servers.ServerSelector;

public class AdRegistry {
	private final String packageId;
	private final ServerSelector<ServerInfo> serverSelector;
	private AdConfig adConfig = new AdConfig();
	private final PlatformUtils platformUtils = new PlatformUtils();

	public AdRegistry(String packageId, ServerSelector<ServerInfo> serverSelector) {
		this.packageId = packageId;
		this.serverSelector = serverSelector;
	}

	public String getPackageId() {
		return packageId;
	}

	public ServerSelector<ServerInfo> getServerSelector() {
		return serverSelector;
	}

	public AdConfig getAdConfig() {
		return adConfig;
	}

	public PlatformUtils getPlatformUtils() {
		return platformUtils;
	}

	/**
	 * Fetches the ad config from the ad server and replaces the current one with the parsed reply
	 * ({"blocks":{"COINS_FOR_APPS_LIST":{"type":"list","parts":[{"type":"selfPromoList",...}]}}});
	 * no reply or bad JSON keeps the old one. done, if not null, runs after a reply was applied.
	 */
	public void refresh(WebClient client, final Runnable done) {
		String url = UrlBuilder.build(null, "adconfig/" + Encoder.encode("package", packageId), serverSelector, null);
		client.getText(url, responseBody -> {
			try {
				AdConfig config = createGson().fromJson(responseBody, AdConfig.class);
				if (config != null) {
					adConfig = config;
					if (done != null) {
						done.run();
					}
				}
			} catch (RuntimeException e) {
				Logger.get().warn("AdRegistry: bad ad config: " + e);
			}
		});
	}

	static Gson createGson() {
		final Gson plain = new Gson();
		return new GsonBuilder().registerTypeAdapter(AdPart.class, (JsonDeserializer<AdPart>) (json, type, context) -> {
			JsonObject o = json.getAsJsonObject();
			String partType = o.has("type") ? o.get("type").getAsString() : "";
			if ("selfPromoList".equalsIgnoreCase(partType)) {
				return plain.fromJson(o, AdSelfPromoListPart.class);
			}
			if ("selfPromoDialog".equalsIgnoreCase(partType)) {
				return plain.fromJson(o, AdSelfPromoDialogPart.class);
			}
			return plain.fromJson(o, AdPart.class);
		}).create();
	}

	public static class AdConfig {
		private Map<String, AdBlock> blocks = new HashMap<String, AdBlock>();

		public AdBlock getAdBlock(AdConstants.BlockKey key) {
			return blocks == null ? null : blocks.get(key.name());
		}

		public Map<String, AdBlock> getBlocks() {
			return blocks == null ? new HashMap<String, AdBlock>() : blocks;
		}
	}

	public static class PlatformUtils {
		private Set<String> installed = new HashSet<String>();

		/**
		 * False unless a test marked the package as installed.
		 */
		public boolean isInstalled(String packageId) {
			return installed.contains(packageId);
		}

		public void setInstalled(String packageId, boolean installed) {
			if (installed) {
				this.installed.add(packageId);
			} else {
				this.installed.remove(packageId);
			}
		}
	}
}
