/*
 * Fills the shared config manager with this game's settings, storages, languages and server lists.
 * The constructor stores the UI settings contract, injects the services passed in by the host, and
 * installs a local event logger, ad gate, ad registry and web client. The init hooks load the
 * common and config storages, define language sets and fallbacks, and resync the starting coin
 * balance. Server lookups share one pattern. Each reads a list from the loaded game data, builds a
 * default list from the settings contract when that list is null, and lets a ServerSelector pick
 * one server. Config JSON is saved to and read back from the game-configs storage.
 */
package com.brirelin.findthedoodle2;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.somecompany.common.coins.ServerRewardManager;
import com.somecompany.common.storage.GameConfig;
import com.somecompany.common.storage.ServerInfo;
import com.google.gson.reflect.TypeToken;
import com.brirelin.findthedoodle2.persistence.GameData;
import com.brirelin.findthedoodle2.persistence.ICommonStorageDefaultValuesProvider;

import config.StorageSettings;
import device.DeviceInfo;
import app.config.GameConfigManager;
import app.registry.Registry;
import app.localization.Language;
import notification.NotificationHandler;
import permission.PermissionRequestFactory;
import app.adgate.AdGate;
import app.ads.AdRegistry;
import app.events.AppInfo;
import app.events.LogEventLogger;
import app.net.WebClient;
import app.events.PrefsProvider;
import servers.ServerEnvironment;
import servers.ServerListProvider;
import servers.ServerSelector;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class DoodleFind2GameApplication extends GameConfigManager<GameData> {

    public DoodleFind2GameApplication(GameUiContract settings,
                                      AppInfo ai, DeviceInfo ai2, ServerEnvironment si,
                                      Registry registry, PrefsProvider prefsProvider, PermissionRequestFactory pr,
                                      NotificationHandler inactivityNotifier) {
        // Assigned first, because every getSettings call in the default server lists and default
        // game data reads this field.
        this.settings = settings;
        setPackageInfo(ai);
        setDeviceInfo(ai2);
        setServerEnvironment(si);
        setPrefsProvider(prefsProvider);
        setRegistry(registry);
        setPermissionRequestFactory(pr);
        setNotificationController(inactivityNotifier);
        // Stand-ins for the outside services (see stubs/); the platform may replace them.
        setEventLogger(new LogEventLogger());
        setAdGate(new AdGate());
        // The selector's supplier is a lambda, so getAdVarServer runs only when the selector asks
        // for servers, not during construction.
        setAdRegistry(new AdRegistry(getPackageId(), new ServerSelector<>(() -> Arrays.asList(getAdVarServer()))));
        setWebClient(new WebClient());
    }

    @Override
    public void initGameData() {
        try {
            if (getGameData().getInitialCoins() != getInitialCoins2()
                    && GameAssets.commonStorage.getSto().getCoinsSpent() == 0
            ) {
                GameAssets.commonStorage.getSto().setCoins(getGameData().getInitialCoins());
                saveProgress();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void initStorages() {
        GameAssets.initStorage(new ICommonStorageDefaultValuesProvider() {
            @Override
            public int getInitialCoinsCount() {
                return getSettings().getInitialCoins();
            }
        });
        loadStorage(GameAssets.commonStorage);
        loadAndRefresh(configStorage, GameAssets.gameConfigsStorage);
    }

    @Override
    public void initDependencies() {
        // movieCounts and commonCounts refer to the same map object, so a change made through
        // either field is visible through the other.
        Map<Language, Integer> tmpM = movieCounts = new HashMap<>();
        tmpM.put(Language.EN, 0);
        tmpM.put(Language.RU, 1);
        commonCounts = movieCounts;

        // The three language sets hold the same two languages, but as separate set objects that
        // can diverge.
        supportedLanguages = new HashSet<>();
        supportedLanguages.add(Language.EN);
        supportedLanguages.add(Language.RU);

        supportedUiLanguages = new HashSet<>();
        supportedUiLanguages.add(Language.EN);
        supportedUiLanguages.add(Language.RU);

        supportedTextLanguages = new HashSet<>();
        supportedTextLanguages.add(Language.EN);
        supportedTextLanguages.add(Language.RU);

        // keyAliases and keyOverrides get equal contents in separate maps, each mapping IT, DE, FR
        // and ES to EN; tmpLookUps is reused for the second map.
        Map<Language, Language> tmpLookUps = keyAliases = new HashMap<>();
        tmpLookUps.put(Language.IT, Language.EN);
        tmpLookUps.put(Language.DE, Language.EN);
        tmpLookUps.put(Language.FR, Language.EN);
        tmpLookUps.put(Language.ES, Language.EN);

        tmpLookUps = keyOverrides = new HashMap<>();
        tmpLookUps.put(Language.IT, Language.EN);
        tmpLookUps.put(Language.DE, Language.EN);
        tmpLookUps.put(Language.FR, Language.EN);
        tmpLookUps.put(Language.ES, Language.EN);
    }

    @Override
    public GameData createDefaultGameData() {
        return GameData.createInitial(
                getDefaultConfigServers(),
                getDefaultStatServers(),
                getDefaultServers(),
                getSettings().getAmPubIds(),
                getSettings().isConsentFeatureEnabled(),
                getSettings().isAdsFreeConsentEnabled(),
                getSettings().isStatisticsSdksUseGdpr(),
                getSettings().isAdsSdksUseGdpr(),
                getSettings().getPrivacyUrl(),
                "___contact@mail.example____",
                getSettings().getWelcomeDialogType(),
                true,
                true,
                Arrays.asList(2, 10, 30, 100),
                true,
                true,
                Arrays.asList(4, 12, 32, 102),
                50,
                150,
                10,
                5,
                5,
                10,
                20,
                100,
                25,
                5,
                24,
                30,
                20,
                10,
                2.2f,
                1.1f,
                9,
                6,
                4,
                2,
                0,
                -1,
                -2,
                -3,
                -60,
                -40,
                -20,
                0,
                15,
                25,
                35,
                2.5f,
                null,
                100
        );
    }

    @Override
    public boolean isConsentNeeded() {
        return getGameConfig().getGameData().getConsentFeatureEnable();
    }

    @Override
    public boolean needsConsentForm() {
        return getGameConfig().getGameData().getAdsFreeInConsentFeatureEnable();
    }

    /**
     * A single reward server built from the settings contract; it is both the default-game-data
     * entry and the fallback in getRewardServer.
     */
    private List<ServerInfo> getDefaultServers() {
        List<ServerInfo> list = new ArrayList<>();
        list.add(
                new ServerInfo(
                        getSettings().getRewardServerHost(), getSettings().getRewardServerPort(), getSettings().getRewardServerPath(), getSettings().getRewardServerName()
                )
        );
        return list;
    }

    private List<ServerInfo> getDefaultStatServers() {
        List<ServerInfo> list = new ArrayList<>();
        list.add(
                new ServerInfo(
                        getSettings().getStatServerHost(), getSettings().getStatServerPort(), getSettings().getStatServerPath(), getSettings().getStatServerName()
                )
        );
        return list;
    }

    public List<ServerInfo> getDefaultAdServers() {
        List<ServerInfo> list = new ArrayList<>();
        list.add(
                new ServerInfo(
                        getSettings().getAdServerHost(), getSettings().getAdServerPort(), getSettings().getAdServerPath(), getSettings().getAdServerName()
                )
        );
        return list;
    }

    /**
     * Primary server first, backup second; the list keeps this order for whatever selector
     * consumes it.
     */
    public List<ServerInfo> getDefaultConfigServers() {
        List<ServerInfo> list = new ArrayList<ServerInfo>();
        list.add(
                new ServerInfo(
                        getSettings().getConfigServerHost(), getSettings().getConfigServerPort(), getSettings().getConfigServerPath(), getSettings().getConfigServerName()
                )
        );
        list.add(
                new ServerInfo(
                        getSettings().getBackupConfigServerHost(), getSettings().getBackupConfigServerPort(), getSettings().getBackupConfigServerPath(), getSettings().getBackupConfigServerName()
                )
        );
        return list;
    }

    @Override
    protected boolean shouldApplyConfig(String json) {
        try {
            GameAssets.gameConfigsStorage.getSto().setGameConfigJsonData(json);
            return saveWrapper(GameAssets.gameConfigsStorage);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected String getConfigJson() {
        try {
            return GameAssets.gameConfigsStorage.getSto().getGameConfigJsonData();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * This hook and the three lifecycle hooks below do nothing in this game.
     */
    @Override
    public void onSetupRequired() {
    }

    @Override
    public void onSessionStart() {
    }

    @Override
    public void onPauseGame() {
    }

    @Override
    public void onResumeGame() {

    }

    @Override
    public boolean isPremium() {
        return hasPremium();
    }

    @Override
    public ServerListProvider<ServerInfo> createServerInfoClient() {
        return new ServerListProvider<ServerInfo>() {
            @Override
            public List<ServerInfo> getServers() {
                List<ServerInfo> list = getGameConfig().getGameData().getConfigServers();
                if (list == null) {
                    list = getDefaultConfigServers();
                }
                return list;
            }
        };
    }

    @Override
    public ServerInfo getAdVarServer() {
        return new ServerSelector<>(
                new ServerListProvider<ServerInfo>() {
                    @Override
                    public List<ServerInfo> getServers() {
                        List<ServerInfo> list = getGameConfig().getAdVarStatServers();
                        if (list == null) {
                            list = getDefaultAdServers();
                        }
                        return list;
                    }
                }
        ).select();
    }

    // On Android the common storage name is scoped by the package id
    @Override
    public String getCommonStorageName() {
        // With package id A, prefix B and suffix C, the name becomes ABcmnC; other platforms use
        // the inherited name.
        if (isAndroidPlatform()) {
            return getPackageId() + getSettings().getStoragePrefix() + "cmn" + getSettings().getStorageSuffix();
        }
        return super.getCommonStorageName();
    }

    public ServerInfo getRewardServer() {
        return new ServerSelector<>(
                new ServerListProvider<ServerInfo>() {
                    @Override
                    public List<ServerInfo> getServers() {
                        // The cast exposes the GameData getter for reward servers; a null list
                        // falls back to the single default reward server.
                        List<ServerInfo> list = ((GameData) getGameConfig().getGameData()).getRewardServers();
                        if (list == null) {
                            list = getDefaultServers();
                        }
                        return list;
                    }
                }
        ).select();
    }

    /** The promo-app reward client over the reward server, as the desktop and Android starts use it. */
    public ServerRewardManager createRewardManager() {
        // The selector's list always holds exactly one server, re-chosen through getRewardServer
        // each time the lambda runs.
        return new ServerRewardManager(getWebClient(), new ServerSelector<>(() -> Collections.singletonList(getRewardServer())));
    }

    public ServerInfo getStatServer() {
        return new ServerSelector<>(
                new ServerListProvider<ServerInfo>() {
                    @Override
                    public List<ServerInfo> getServers() {
                        // Same pattern as the reward lookup, using the stat server list and its
                        // default.
                        List<ServerInfo> list = ((GameData) getGameConfig().getGameData()).getStatServers();
                        if (list == null) {
                            list = getDefaultStatServers();
                        }
                        return list;
                    }
                }
        ).select();
    }

    public static boolean isAndroidPlatform() {
        // Gdx.app must already be set by a running libGDX backend, or this dereference fails.
        return Gdx.app.getType() == Application.ApplicationType.Android;
    }

    public List<String> getAmPubIds2() {
        // May return null when the game data has no ids, which makes the Android consent factory
        // return no form.
        return ((GameData) getGameConfig().getGameData()).getAmPubIds();
    }

    public String getPrivacyUrl2() {
        return ((GameData) getGameConfig().getGameData()).getPrivacyUrl();
    }

    @Override
    public boolean isSoundEnabled() {
        return settings.isSoundEnabled();
    }

    public int getInitialCoins2() {
        // The settings-side value that initGameData compares against the game data's initial
        // coins.
        return settings.getInitialCoins();
    }

    @Override
    public int getMaxLevel() {
        return getSettings().getMaxLevel();
    }

    @Override
    public boolean isFeatureEnabled() {
        return getSettings().isFeatureEnabled();
    }

    @Override
    public int getMaxHints() {
        return getSettings().getMaxHints();
    }

    @Override
    public int getMaxPlays() {
        return getSettings().getMaxPlays();
    }

    @Override
    public boolean isTutorialEnabled() {
        return getSettings().isTutorialEnabled();
    }

    public boolean isGdprAdsEnabled() {
        // Reads the ads GDPR flag from the loaded game data, not from the settings contract.
        return ((GameData) getGameConfig().getGameData()).getAdsSdksUseGdpr();
    }

    @Override
    public String getStoreUrl() {
        return getSettings().getStoreUrl();
    }

    public GameUiContract getSettings() {
        return settings;
    }

    @Override
    public Type getConfigType() {
        // The anonymous TypeToken subclass keeps the full generic type, so Gson can parse the
        // config JSON into GameConfig with GameData as its payload.
        return new TypeToken<GameConfig<GameData>>() {
        }.getType();
    }

    public boolean isDebugEnabled() {
        return getSettings().isDebugBuild();
    }

    @Override
    public StorageSettings getStorageSettings() {
        // The same settings contract object also serves as the storage settings.
        return settings;
    }

    /**
     * Set once in the constructor and never reassigned afterwards.
     */
    private GameUiContract settings;
}
