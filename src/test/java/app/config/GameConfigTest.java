/*
 * Drives the services' config fetch, consent handling, allowed-package list and event logging
 * against a local HTTP server whose replies a test can override with setReply. withApp builds a
 * fresh DoodleFind2GameApplication over the given preferences inside one GameHarness.run task. It
 * installs a WebClient that makes every get synchronous, initialises the application, runs the
 * task, then puts back the two GameAssets storages. The server and its request log are shared by
 * the whole class, so tests count config requests from a size taken before they start. age
 * backdates the stored request time so the 30-second and two-hour throttles can be crossed without
 * waiting.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.brirelin.findthedoodle2.persistence.StorageRulesTest.memoryPrefsProvider;

import com.brirelin.findthedoodle2.AndroidSettings;
import com.brirelin.findthedoodle2.DoodleFind2GameApplication;
import com.brirelin.findthedoodle2.GameAssets;
import com.brirelin.findthedoodle2.GameScreen;
import com.brirelin.findthedoodle2.GameUiContract;
import com.brirelin.findthedoodle2.persistence.CommonSTO;
import com.brirelin.findthedoodle2.persistence.GameConfigsSTO;
import com.brirelin.findthedoodle2.persistence.GameData;
import com.brirelin.findthedoodle2.persistence.ICommonStorageDefaultValuesProvider;
import com.google.gson.Gson;
import com.somecompany.common.storage.IDefaultValuesProviderSTO;
import com.somecompany.common.storage.STOWrapper;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import app.adgate.AdGate;
import app.consent.ConsentForm;
import app.core.ConfigListener;
import app.events.AppInfo;
import app.events.LogEventLogger;
import app.events.PrefsProvider;
import app.net.ResponseHandler;
import app.net.WebClient;
import app.registry.Registry;
import consent.ConsentPermissionRequest;
import environment.EnvironmentManager;
import server.StubServer;
import settings.SplashStates.WelcomeDialogType;
import testutil.GameHarness;

/**
 * The config fetch against the server stand-in on a free loopback port, consent, allowed
 * packages and analytics. Each test builds its own services over in-memory preferences on the GL thread (the shared
 * game's storages are put back afterwards); replies are taken synchronously so a test stays inside one GL task.
 */
public class GameConfigTest {
	/**
	 * Key under which the utils preferences keep the millisecond timestamp that the refresh
	 * throttles compare with now; age writes it.
	 */
	private static final String STAMP = "k_l_r_g_c_ontime";
	/**
	 * One server for the whole class: its request log only grows, and any reply a test overrides
	 * is reset in a finally block.
	 */
	private static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Started once before any test, so every test sees the same request log.
		server = GameHarness.startServer();
	}

	@AfterClass
	public static void stopServer() {
		GameHarness.stopServer(server);
	}

	/**
	 * Services over the given preferences, initialised (the listener, if any, is added before); the task runs with
	 * their storages in GameAssets.
	 */
	private static void withApp(PrefsProvider prefs, Set<String> knownKeys, ConfigListener listener, Consumer<DoodleFind2GameApplication> task) {
		GameHarness.run(() -> {
			// Saved before construction and restored in finally, so the shared game gets back its
			// own storage wrappers whatever initialisation put into these statics.
			STOWrapper<CommonSTO, ICommonStorageDefaultValuesProvider> common = GameAssets.commonStorage;
			STOWrapper<GameConfigsSTO, IDefaultValuesProviderSTO> configs = GameAssets.gameConfigsStorage;
			try {
				// getKnownKeys returns the very set passed in, so a test that adds to it later is
				// seen after invalidateData; getLocalized gives no platform texts.
				AppInfo info = new AppInfo() {
					public Set<String> getKnownKeys() { return knownKeys; }
					public String getPackageId() { return "com.brirelin.findthedoodle2"; }
					public String getLocalized(String key) { return null; }
				};
				// Runnable::run as the consent executor runs consent callbacks on the calling
				// thread, keeping them inside this GL task.
				DoodleFind2GameApplication app = new DoodleFind2GameApplication(new AndroidSettings(), info, null, EnvironmentManager.getInstance(),
						new Registry(), prefs, () -> new ConsentPermissionRequest(null, Runnable::run), null);
				// Every get is forced to async=false, so a reply's handler has run before
				// refreshConfigIfStale or onAdStateChanged returns, and the asserts right after
				// those calls see its effect.
				app.setWebClient(new WebClient() {
					@Override
					public void get(String url, ResponseHandler handler, boolean compressed, boolean async) {
						super.get(url, handler, compressed, false);
					}
				});
				// Added before initialize so the listener cannot miss a config applied from that
				// point on.
				if (listener != null)
					app.addConfigListener(listener);
				app.initialize();
				task.accept(app);
			} finally {
				// Restored even when the task throws, so a failing test does not leave the shared
				// game on in-memory storages.
				GameAssets.commonStorage = common;
				GameAssets.gameConfigsStorage = configs;
			}
		});
	}

	private static void withApp(PrefsProvider prefs, Consumer<DoodleFind2GameApplication> task) {
		// Shorthand with no known keys and no config listener.
		withApp(prefs, new HashSet<>(), null, task);
	}

	private static List<String> configRequests() {
		List<String> list = new ArrayList<>();
		// Matching config/ counts both /config/1 and /backup/config/1 requests.
		for (String r : server.getRequests())
			if (r.contains("config/"))
				list.add(r);
		return list;
	}

	private static String stubConfig() throws Exception {
		// The served config.json read as raw text, so a test can edit one value before feeding it
		// to a response handler.
		return new String(Files.readAllBytes(StubServer.FILES.resolve("config.json")), "UTF-8");
	}

	private static void age(DoodleFind2GameApplication app, long ms) {
		// commit writes the backdated time at once; e.g. ms 31000 puts the last request 31 s in
		// the past, which clears the 30-second throttle.
		app.getUtilsPrefs().putLong(STAMP, System.currentTimeMillis() - ms).commit();
	}

	@Test
	public void fetchedConfigIsAppliedStoredAndLoadedAtTheNextStart() {
		PrefsProvider prefs = memoryPrefsProvider();
		int before = configRequests().size();
		// A one-element array so the lambda can count the config notifications.
		int[] heard = {0}; // a listener added before initialize hears each applied config
		withApp(prefs, new HashSet<>(), () -> heard[0]++, app -> {
			// Before any fetch the active config is the built-in object itself, not an equal copy.
			assertSame(app.getDefaultConfig(), app.getGameConfig());
			app.refreshConfigIfStale(false);
			// One applied config gives exactly one notification.
			assertEquals(1, heard[0]);
			GameData data = app.getGameData();
			// 5, 77, NO_DIALOG, [3, 12] and 2.0 are the values in the served config.json.
			assertEquals(5, app.getGameConfig().getServerVersion());
			assertEquals(77, data.getCoinsPerRewardedVideo());
			assertEquals(WelcomeDialogType.NO_DIALOG, data.getWelcomeDialogType());
			assertEquals(List.of(3, 12), data.getCallLikeItRateItAfterLevels());
			assertEquals(2.0f, data.getNonstopMaxTimeDevider(), 0f);
			assertEquals("https://www.example.org/privacy", app.getPrivacyUrl2());
			assertEquals("https://www.example.org/news", data.getPromoMessages().get(0).getLink());
			assertEquals("delta.store", data.getPromoMessages().get(1).getStoreId());
			// setLostValues: what the reply lacks comes from the built-in defaults
			assertEquals(app.getGameData2().getConfigServers(), data.getConfigServers());
			assertTrue(data.isTellAvailable());
			// the same config again is dropped; a newer one is applied
			age(app, 31000);
			// The reply carries server version 5 again, so it is dropped and the listener count
			// stays at 1.
			app.refreshConfigIfStale(true);
			assertEquals(1, heard[0]);
			// A version-6 reply only for this block; finally resets it so later tests get the
			// served file again.
			server.setReply("/config/1", "{\"serverVersion\":6,\"gameData\":{\"coinsPerRewardedVideo\":9}}");
			try {
				age(app, 31000);
				// After the closed ad the listener still holds at 1; the refresh that follows is
				// what applies version 6.
				app.onAdStateChanged(AdGate.State.CLOSED);
				assertEquals(1, heard[0]);
				app.refreshConfigIfStale(true);
			} finally {
				server.setReply("/config/1", null);
			}
			assertEquals(2, heard[0]);
			assertEquals(9, app.getGameData().getCoinsPerRewardedVideo());
			// The version-6 reply lacks this list, so it falls back to the built-in [2, 10, 30,
			// 100], not the [3, 12] of the previous config.
			assertEquals(List.of(2, 10, 30, 100), app.getGameData().getCallLikeItRateItAfterLevels());
		});
		// The first three config requests of this test all went to the primary path, none to the
		// backup.
		assertEquals(List.of("/config/1", "/config/1", "/config/1"), configRequests().subList(before, before + 3));
		// next start: the stored reply is the active config
		withApp(prefs, app -> {
			assertEquals(6, app.getGameConfig().getServerVersion());
			assertEquals(9, app.getGameData().getCoinsPerRewardedVideo());
			// Truncated JSON saved through saveWrapper, so the next start reads an unparsable
			// stored config.
			GameAssets.gameConfigsStorage.getSto().setGameConfigJsonData("{\"serverVersion\":");
			app.saveWrapper(GameAssets.gameConfigsStorage);
		});
		// an unparsable stored config gives the built-in one
		withApp(prefs, app -> assertSame(app.getDefaultConfig(), app.getGameConfig()));
	}

	@Test
	public void initialCoinsAreGrantedOnlyWhileNoneWereSpent() throws Exception {
		// a server whose initial coins differ from the built-in 50
		String stub = stubConfig().replace("\"initialCoins\": 50", "\"initialCoins\": 80");
		PrefsProvider fresh = memoryPrefsProvider(), spent = memoryPrefsProvider();
		// Over fresh preferences, where nothing is ever spent, only the reply is applied.
		withApp(fresh, app -> app.createResponseHandler().onResult(stub));
		withApp(spent, app -> {
			app.createResponseHandler().onResult(stub);
			// Spending 5 coins after the reply, then saveProgress stores it.
			GameAssets.commonStorage.getSto().changeCoins(-5);
			app.saveProgress();
		});
		// At the next start the unspent preferences hold the server's 80 initial coins.
		withApp(fresh, app -> assertEquals(80, GameAssets.commonStorage.getSto().getCoins()));
		// 45 is the built-in 50 less the 5 spent: once coins were spent the server's 80 is not
		// granted, not even at the next start.
		withApp(spent, app -> assertEquals(45, GameAssets.commonStorage.getSto().getCoins()));
	}

	@Test
	public void emptyRepliesMoveToTheBackupThenGiveUpUntilTheNextRefresh() {
		int before = configRequests().size();
		// The primary replies with an empty body and the backup with the text null; neither is
		// taken as a config.
		server.setReply("/config/1", "");
		server.setReply("/backup/config/1", "null");
		try {
			withApp(memoryPrefsProvider(), app -> {
				// One refresh tries the primary, falls to the backup and then stops: the built-in
				// config stays and nothing is pending.
				app.refreshConfigIfStale(false);
				assertSame(app.getDefaultConfig(), app.getGameConfig());
				assertFalse(app.hasPendingConfig());
				// Backup back to its file while the primary still replies empty.
				server.setReply("/backup/config/1", null);
				age(app, 31000);
				// With 31 s elapsed a closed ad starts a new attempt, which again falls from the
				// primary to the backup and applies version 5.
				app.onAdStateChanged(AdGate.State.CLOSED);
				assertEquals(5, app.getGameConfig().getServerVersion());
			});
		} finally {
			server.setReply("/config/1", null);
			server.setReply("/backup/config/1", null);
		}
		// Exactly four requests, two per attempt, with no retries between them.
		assertEquals(List.of("/config/1", "/backup/config/1", "/config/1", "/backup/config/1"), configRequests().subList(before, configRequests().size()));
	}

	@Test
	public void throttlesHoldRequestsBackFor30SecondsAndWhilePendingFor2Hours() {
		int before = configRequests().size();
		withApp(memoryPrefsProvider(), app -> {
			app.refreshConfigIfStale(false);
			// sent holds the count after the first request; none asserts it is unchanged, and one
			// asserts exactly one more has arrived.
			int[] sent = {configRequests().size()};
			Runnable none = () -> assertEquals(sent[0], configRequests().size());
			Runnable one = () -> assertEquals(++sent[0], configRequests().size());
			// 10 s after the last request, refresh(true) is still inside 30 s and sends nothing.
			age(app, 10000);
			app.refreshConfigIfStale(true);
			none.run();
			// At 10 minutes neither refresh(false) nor a closed ad sends, while the refresh(true)
			// that follows sends one.
			age(app, 10 * 60000);
			app.refreshConfigIfStale(false);
			app.onAdStateChanged(AdGate.State.CLOSED);
			none.run();
			app.refreshConfigIfStale(true);
			one.run();
			// Past two hours refresh(false) sends again.
			age(app, 2 * 3600000L + 1000);
			app.refreshConfigIfStale(false);
			one.run();
			// With the ad gate disabled, even refresh(true) past two hours sends nothing.
			app.getAdGate().setEnabled(false);
			age(app, 2 * 3600000L + 1000);
			app.refreshConfigIfStale(true);
			none.run();
		});
		// Three requests in all: the first plus the two counted by one.
		assertEquals(3, configRequests().size() - before);
	}

	@Test
	public void consentFormEventsAndResultsReachListenersAndOptOutIsSaved() throws Exception {
		String stub = stubConfig();
		PrefsProvider prefs = memoryPrefsProvider();
		withApp(prefs, app -> {
			List<ConsentForm.Status> results = new ArrayList<>();
			app.addConsentListener((status, byUser, play) -> results.add(status));
			assertFalse(app.isConsentReady());
			app.showConsentFormIfRequired();
			assertTrue(results.isEmpty());
			// The explicit form completes at once with UNKNOWN and logs loaded, opened and closed
			// in that order.
			app.showConsentForm();
			assertEquals(List.of(ConsentForm.Status.UNKNOWN), results);
			assertEquals(List.of("consent formLoaded ok", "consent formOpened ok", "consent formClosed UNKNOWN"),
					((LogEventLogger) app.getEventLogger()).getEvents());
			// the request runs only over a server config; a result with no listener waits for one
			int[] done = {0};
			// Before any server config the request does nothing; after the reply it runs, but with
			// no listener its result waits.
			app.requestConsentIfNeeded();
			app.createResponseHandler().onResult(stub);
			app.requestConsentIfNeeded();
			app.setConsentListener(() -> done[0]++);
			// The waiting result and this request reach the new listener once together, not twice;
			// each later request reaches it once more.
			app.requestConsentIfNeeded();
			assertEquals(1, done[0]);
			app.requestConsentIfNeeded();
			assertEquals(2, done[0]);
			// Stored in the preferences, so the next start over the same preferences reads the
			// user as opted out.
			app.setPersonalizedAdsOff(true);
		});
		withApp(prefs, app -> assertTrue(app.isAdOptedOut()));
	}

	@Test
	public void allowedPackagesComeFromTheKnownKeysAndReloadAfterInvalidate() {
		// A mutable set that is also the live known-keys set of the AppInfo built in withApp.
		Set<String> keys = new HashSet<>(List.of("com.example.alpha"));
		withApp(memoryPrefsProvider(), keys, null, app -> {
			assertTrue(app.isAllowedPackage("com.example.alpha"));
			assertFalse(app.isAllowedPackage(null));
			app.getAllowedPackages().add("com.example.beta");
			keys.add("com.example.beta");
			// Neither adding to the set getAllowedPackages returned nor adding to the known keys
			// makes beta allowed yet.
			assertFalse(app.isAllowedPackage("com.example.beta"));
			// invalidateData reloads the allowed set from the current known keys.
			app.invalidateData();
			assertEquals(keys, app.getAllowedPackages());
		});
	}

	@Test
	public void theGameUsesTheServerValuesAndLogsItsEvents() throws Exception {
		String stub = stubConfig();
		GameScreen game = GameHarness.game();
		DoodleFind2GameApplication services = game.getServices();
		// The shared game is used, so its config is saved as JSON first and fed back in finally;
		// later tests then see it unchanged.
		String restore = new Gson().toJson(services.getGameConfig());
		LogEventLogger log = (LogEventLogger) services.getEventLogger();
		// onGl runs the supplier on the GL thread and returns its value.
		int old = GameHarness.onGl(() -> services.getGameData().getCoinsPerRewardedVideo());
		try {
			int coins = GameHarness.onGl(() -> {
				services.createResponseHandler().onResult(stub);
				int had = GameAssets.commonStorage.getSto().getCoins();
				game.showRewardedVideo(GameUiContract.RewardType.COINS.getId());
				// The coin difference across the rewarded video is the coinsPerRewardedVideo of
				// the served config, 77.
				return GameAssets.commonStorage.getSto().getCoins() - had;
			});
			assertEquals(77, coins);
			List<String> events = log.getEvents();
			assertTrue(events.containsAll(List.of("rewardedVideo success true", "rewardedVideo forWhatReward COINS")));
		} finally {
			GameHarness.run(() -> services.createResponseHandler().onResult(restore));
		}
		// Checks that the restore brought back the coins per video the shared game had before.
		assertEquals(old, (int) GameHarness.onGl(() -> services.getGameData().getCoinsPerRewardedVideo()));
	}
}
