/*
 * Holds a game's runtime settings. It opens the preference files and storages, loads a game config
 * from stored JSON or falls back to a built-in default, and later fetches newer configs from the
 * config server, merging each one with the defaults and applying it. The setters must inject the
 * prefs provider, registry, package info and other services before initialize runs. Initialize
 * derives file names from the package id, loads the config, runs first-run setup and then starts
 * the ad loader and ready listener. Config refreshes come from onFirstUpdate, refreshConfigIfStale
 * and ad-gate state changes, and a request timestamp in the utils prefs throttles them. The class
 * also runs the consent form flow, a lazily loaded allowed-package set guarded by a lock, locale
 * support queries, and coin offers built from promo ad blocks.
 */
package app.config;

import com.somecompany.common.advar.data.AdBlock;
import com.somecompany.common.advar.data.AdPart;
import com.somecompany.common.advar.data.AdPartLoc;
import com.somecompany.common.advar.data.AdSelfPromoDialogPart;
import com.somecompany.common.advar.data.AdSelfPromoListPart;
import com.somecompany.common.coins.CoinsOffer;
import com.somecompany.common.coins.ServerRewardManager;
import com.somecompany.common.storage.GameConfig;
import com.somecompany.common.storage.IDefaultValuesProviderSTO;
import com.somecompany.common.storage.IGameData;
import com.somecompany.common.storage.IStorageObject;
import com.somecompany.common.storage.STOWrapper;
import com.somecompany.common.storage.ServerInfo;
import com.somecompany.common.storage.Storage;

import app.adgate.AdGate;
import app.adgate.AdGateListener;

import app.ads.AdRegistry;
import app.ads.AdsHost;

import app.consent.ConsentCallback;
import app.consent.ConsentDoneListener;
import app.consent.ConsentForm;
import permission.PermissionRequestFactory;
import app.consent.ConsentResultListener;

import app.core.AdConstants;
import servers.ServerEnvironment;
import app.core.AppSettings;
import app.core.ConfigListener;
import app.core.Encoder;

import app.events.AppInfo;
import app.events.Dialogs;
import app.events.Links;
import app.events.LoggedLinks;
import app.events.EventLogger;
import app.events.HostContext;
import app.events.MessageSink;
import app.events.MetaStore;
import app.events.PrefsProvider;
import app.events.PrefsStore;

import com.google.gson.Gson;

import app.lifecycle.ReadyListener;

import app.loading.AdLoader;

import app.localization.Language;
import app.localization.LanguageMapping;
import app.localization.LocaleSupport;
import app.localization.Localizer;

import app.logging.Logger;

import app.net.ResponseHandler;
import servers.ServerListProvider;
import servers.ServerSelector;
import app.net.UrlBuilder;
import app.net.WebClient;

import app.promo.PromoAware;

import app.images.ImageCache;

import app.registry.Registry;

import app.tracking.Tracker;

import com.badlogic.gdx.ApplicationListener;

import config.BaseGameScreen;
import config.StorageSettings;
import device.DeviceInfo;
import notification.NotificationHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public abstract class GameConfigManager<GD extends IGameData> implements AdGateListener, MessageSink, LocaleSupport, LanguageMapping, AdsHost
{
    /**
     * Set by initialize and cleared by clearInstance, and hasInstance reads it. Being static, it
     * reflects only the most recently initialized manager.
     */
    private static GameConfigManager instance;
    /**
     * Passed to buildRequestParams and then incremented, so the first config request of the
     * process passes 0. Being static, the count is shared by every manager instance.
     */
    protected static long requestCounter = 0L;

    protected Localizer localizer;
    protected MessageSink delegate;
    /**
     * Created in initialize around the subclass's server list client. Each config URL is built
     * with it, and the response handler marks failures on it, retries while it allows, and resets
     * it once retries run out.
     */
    protected ServerSelector retryState;
    protected WebClient webClient;
    protected AdRegistry adRegistry;
    protected AdGate adGate;
    protected ReadyListener readyListener;
    protected AppSettings appSettings;
    protected AdLoader adLoader;
    protected AppInfo packageInfo;

    // Debug override: when set, replaces both the stored and the received config JSON
    private static String fakeConfigData;

    /**
     * Maps each wrapper to the storage that saves it. putStorage fills it, called through
     * bindStorage and the restoring loadStorage, and getStorageFor reads it. A wrapper that was
     * never registered yields null.
     */
    Map<STOWrapper, Storage> storageByWrapper;
    @Override
    public Map<Language, Language> getKeyOverrides()
    {
        return keyOverrides;
    }
    @Override
    public Map<Language, Language> getKeyAliases()
    {
        return keyAliases;
    }
    /**
     * Its keys decide MOVIE support in isSupported. getLanguageCounts also returns this map, the
     * same one getMovieCounts returns.
     */
    public Map<Language, Integer> movieCounts;


    /**
     * Its keys decide COMMON support in isSupported.
     */
    public Map<Language, Integer> commonCounts;
    /**
     * Built once by getDefaultConfig. It is the fallback when stored JSON is missing or invalid,
     * and its game data supplies the lost values merged into every parsed config.
     */
    private GameConfig<GD> defaultConfig;
    /**
     * The config in use. After loadConfig it is never null, because every failing path falls back
     * to the default config. applyConfig replaces it only when shouldApplyConfig accepts the new
     * JSON.
     */
    private GameConfig<GD> activeConfig;
    /**
     * Non-null only once a server config has been applied during this run. Incoming configs equal
     * to it are skipped, and while it is set the 30-second refresh paths stay quiet.
     */
    private GameConfig<GD> pendingConfig;


    /**
     * The subclass fills these sets. Text keys answer TEXT, supportedLanguages answers PROMO and
     * supportedUiLanguages answers RESOURCE. A kind whose collection was never set makes
     * isSupported throw.
     */
    public Set<Language> supportedTextLanguages;
    public Set<Language> supportedLanguages;
    public Set<Language> supportedUiLanguages;
    public Map<Language, Language> keyAliases;
    public Map<Language, Language> keyOverrides;
    protected Storage prefsStorage;
    protected Storage configStorage;
    protected Storage levelsStorage;
    protected PrefsStore utilsPrefs;
    protected PrefsProvider prefsProvider;
    private HostContext hostContext;
    protected PermissionRequestFactory consentFactory;
    protected ConsentForm consentForm;
    /**
     * True when the consent form finished before any ConsentDoneListener was set.
     * requestConsentIfNeeded delivers the result on a later call.
     */
    private boolean consentPending;
    private ConsentDoneListener consentListener;
    protected Gson jsonParser;
    protected Registry registry;
    protected Random random;
    protected Tracker tracker;

    protected MetaStore metaStore;
    private List<ConfigListener> configListeners;
    /**
     * Starts true, so the first allowed-package query loads the set. invalidateData sets it again
     * to force a reload.
     */
    boolean needsReload = true;
    /**
     * Guards every read and rebuild of allowedPackages.
     */
    protected Object lock = new Object();
    protected Set<String> allowedPackages = null;

    protected EventLogger eventLogger;
    private List<ConsentResultListener> consentListeners;
    /**
     * The wrapper last passed to bindStorage. saveCurrent and saveProgress save it.
     */
    STOWrapper currentWrapper;

    public String getPackageId()
    {
        return getPackageInfo().getPackageId();
    }
    /**
     * When restore is set, the storage is registered for the wrapper first, so later saveWith
     * calls by wrapper find it. The three flags are passed to Storage.load unchanged, and its
     * result is returned.
     */
    public boolean loadStorage(Storage storage,
            STOWrapper<? extends IStorageObject, ? extends IDefaultValuesProviderSTO> wrapper, boolean restore)
    {
        if(restore)
        {
            putStorage(wrapper, storage);
        }
        return storage.load(wrapper, false, true, true);
    }

    /**
     * initDependencies runs before the listener lists are created and, being an override, before
     * the subclass's own field initializers. An override must therefore not rely on either.
     */
    public GameConfigManager()
    {
        storageByWrapper = new HashMap<STOWrapper, Storage>();
        initDependencies();

        consentPending = false;
        configListeners = new ArrayList<ConfigListener>();
        consentListeners = new ArrayList<ConsentResultListener>();
    }
    /**
     * Always binds the shared prefs storage, which stays null until initialize has opened it. The
     * wrapper also becomes the one saveCurrent saves.
     */
    public Storage bindStorage(STOWrapper wrapper)
    {
        currentWrapper = wrapper;

        Storage storage =getPrefsStorage();
        putStorage(currentWrapper,storage);
        return storage;

    }
    public abstract boolean needsConsentForm();


    public abstract Type getConfigType();
    public boolean loadStorage(STOWrapper wrapper)
    {

        // Restore is false here because bindStorage has already registered the pair.
        return loadStorage(bindStorage(wrapper), wrapper, false);
    }
    @Override
    public boolean isSupported(LocaleSupport.Kind kind, Language language)
    {
        // Kinds without a case fall through to false. A null collection for a listed kind throws a
        // NullPointerException instead.
        switch (kind)
        {
            case TEXT:
                return getTextKeys().contains(language);
            case COMMON:
                return getCommonCounts().containsKey(language);
            case MOVIE:
                return getMovieCounts().containsKey(language);
            case PROMO:
                return getPromoKeys().contains(language);
            case RESOURCE:
            {
                return getResourceKeys().contains(language);

            }
        }
        return false;
    }
    public int getServerVersion() { return 1; }
    /**
     * The order matters. Package info and the prefs provider must be set, since the file names
     * come from the package id. initStorages runs once the three storages exist. Gson is created
     * just before loadConfig, which parses with it. initGameData sees the loaded config. First-run
     * setup needs the utils prefs.
     */
    public void initialize()
    {
        instance = this;
        PrefsProvider provider = prefsProvider;

        // Opens three preference files named from the package id and wraps each in a Storage. The
        // subclass binds its wrappers to them in initStorages.
        PrefsStore prefs = provider.open(getGamePrefsFile());
        PrefsStore config = provider.open(getGameConfigsFile());
        PrefsStore progress = provider.open(getLevelsProgressFile());
        prefsStorage = new Storage(prefs);
        configStorage = new Storage(config);
        levelsStorage = new Storage(progress);
        initStorages();

        // The utils prefs hold the config request timestamp, the first-run flag, the ad opt-out
        // flag and the notifications flag.
        utilsPrefs = prefsProvider.open(getGameUtilsFile());
        getRegistry().attach(utilsPrefs);

        initServices();
        // The parser is created after initServices, so an initServices override cannot parse
        // configs through parseConfig.
        jsonParser = new Gson();
        loadConfig();

        initGameData();

        // The retry state exists only from here on. Config requests rely on it, so they must not
        // be made before initialize has reached this point.
        retryState = new ServerSelector<>(createServerInfoClient());
        random = new Random(System.currentTimeMillis());
        setupFirstRun();

        // The ad loader and ready listener are optional and are skipped when not injected.
        if(adLoader != null)
        {    
            adLoader.start();
        }
        if(readyListener != null)
        {   
            readyListener.onReady();
        }
        // Creates the consent form last, and only when a factory was set. The consent methods
        // create it lazily as well.
        ensureConsentForm();
    }

    /**
     * Creates the form at most once and reuses it afterwards. Without a factory it stays null, and
     * every consent method returns early.
     */
    private void ensureConsentForm()
    {
        if(consentForm == null && consentFactory != null)
        {
            consentForm= consentFactory.create();
        }
    }
    /**
     * onSetupRequired runs before the flag is stored, so if it throws, the flag is never written
     * and setup runs again on the next start. firstSession is true only for the run that completed
     * setup.
     */
    private void setupFirstRun()
    {
        if(!isFirstRunDone())
        {
            onSetupRequired();
            firstSession = true;

            markFirstRunDone();
        }
    }
    /**
     * Debug data wins over the stored JSON. A parse failure, a null content or an invalid config
     * selects the default. Otherwise missing game data is taken from the defaults, and existing
     * game data gets its lost values filled and is post-processed.
     */
    private void loadConfig()
    {
        defaultConfig = getDefaultConfig();
        String content = getConfigJson();
        String fakeJson = fakeConfigData;
        if(fakeJson != null)
        {
            Logger.get().debug("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            Logger.get().debug("!!!!!!!!!!!!!!!!load as ___FAKE_GAME_CONFIG_DATA!!!!!!!!!!!!!!!!!!!!!!!!");
            Logger.get().debug("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            content = fakeJson;
        }
        if(content != null)
        {
            activeConfig = parseConfig(content);
        }
        // The default config skips the merge below, because its game data already comes from
        // createDefaultGameData.
        if(activeConfig == null || !activeConfig.isValid())
        {
            activeConfig = defaultConfig;
        }
        else
        {
            if(activeConfig.getGameData() == null)
            {
                activeConfig.setGameData(getGameData2());
            }
            else
            {
                // Failures of the merge and of postProcess are swallowed separately, so
                // postProcess still runs after a failed merge.
                try
                {
                    activeConfig.getGameData().setLostValues(getGameData2());
                }
                catch (Exception e)
                {}
                try
                {
                    activeConfig.getGameData().postProcess();
                }
                catch (Exception e)
                {}
            }
        }
    }
    /**
     * Lazily built and cached. The version fields come from the overridable version getters, setDi
     * from isDebugEnabled and setFeOffBeRe from isFeatureDisabled. The cached object is returned
     * on every later call.
     */
    public  GameConfig<GD> getDefaultConfig()
    {
        if(defaultConfig == null)
        {
            defaultConfig = new GameConfig<GD>();
            defaultConfig.setServerVersion(getServerVersion());
            defaultConfig.setGameVersion(getGameVersion());
            defaultConfig.setLevelsVersion(getLevelsVersion());
            defaultConfig.setDi(isDebugEnabled());
            defaultConfig.setFeOffBeRe(isFeatureDisabled());
            defaultConfig.setGameData(createDefaultGameData());

        }
        return defaultConfig;
    }
    public ServerEnvironment getAppConfig() { return serverEnvironment; }
    /**
     * The timestamp is written before sending, so the 30-second throttles count from the request,
     * and a failed request also delays the next refresh. The path is "config/" plus the encoded
     * app version, with "?zipb64=true" appended when isCompressed is true. Each call attaches a
     * fresh response handler.
     */
    protected void requestConfig()
    {
        setLastConfigTime(System.currentTimeMillis());
        String uri = "config/" + Encoder.encode("App version",getAppVersion())
                + (isCompressed() ? "?zipb64=true" : "");
        String url = UrlBuilder.build(getAppConfig().getConfigUrl(), uri, retryState, buildRequestParams(requestCounter++));

        getWebClient().get(url, createResponseHandler(), isCompressed(), true);
    }
    /**
     * Reloads if needed, then copies the set under the lock, so callers can change the returned
     * set without touching the cache. With no set loaded, an empty set is returned.
     */
    public Set<String> getAllowedPackages()
    {
        loadAllowedPackages();
        Set<String> clone = null;
        synchronized (lock)
        {
            try
            {
                if (allowedPackages != null)
                {
                    clone = new HashSet<String>(allowedPackages);
                }
            }
            catch (Throwable ignored)
            {
            }
        }
        if (clone == null)
        {
            return new HashSet<String>();
        }
        return clone;
    }
    @Override
    public void send(String param1)
    {
        // Messages are dropped when no delegate is set.
        if (delegate != null)
        {
            delegate.send(param1);
        }
    }
    /**
     * Duplicates, judged by equals, are ignored.
     */
    public void addConsentListener(ConsentResultListener cl)
    {
        if(!consentListeners.contains(cl))
        {
            consentListeners.add(cl);
        }
    }
    public void addConfigListener(ConfigListener cl)
    {
        if(!configListeners.contains(cl))
        {
            configListeners.add(cl);
        }
    }

    protected abstract boolean shouldApplyConfig(String configJson);

    /**
     * Keeps the ad loader paused while the config is swapped. When shouldApplyConfig rejects the
     * JSON, neither config field changes and onConfigApplied is not called. The field is read
     * again afterwards, and only a loader that reports being paused is resumed.
     */
    private void applyConfig(final GameConfig<GD> config, String configJson)
    {
        AdLoader loader = adLoader;
        if (loader != null)
        {
            loader.pause();
        }

        if (shouldApplyConfig(configJson))
        {
            pendingConfig = config;
            activeConfig = config;

            this.onConfigApplied();

        }

        loader = adLoader;
        if (loader != null && loader.isPaused())
        {
            loader.resume();
        }
    }
    /**
     * Requests a config only when the ad gate says this state warrants a refresh, no server config
     * has been applied this run, and the last request is over 30000 ms old. For example, with the
     * last request at time t, a change at t+20s does nothing and a change at t+31s requests.
     */
    @Override
    public void onAdStateChanged(AdGate.State state)
    {
        long lastConfig = getLastConfigTime();

        if (getAdGate().shouldRefresh(state))
        {
            if (pendingConfig == null && System.currentTimeMillis() - lastConfig > 30000L)
            {
                requestConfig();
            }
        }
    }
    /**
     * Every form stage is logged under the "consent" category. On close the outcome is logged as
     * "adfree" when play was clicked, otherwise as the status name, and then every consent
     * listener gets the result. Exceptions are logged and printed, not thrown.
     */
    public void showConsentForm()
    {
        try
        {
            ensureConsentForm();
            if (consentForm == null)
            {
                return;
            }
            ConsentCallback callback = new ConsentCallback()
            {
                @Override
                public void onOpened()
                {
                    getEventLogger().logEvent("consent", "formOpened", "ok");

                }

                @Override
                public void onLoaded()
                {
                    getEventLogger().logEvent("consent", "formLoaded", "ok");
                }

                @Override
                public void onClosed(ConsentForm.Status response, boolean closedByUser, boolean clickPlay)
                {
                    getEventLogger().logEvent("consent", "formClosed", clickPlay?"adfree":response.name());

                    // The list is iterated directly, so a listener must not add consent listeners
                    // from onConsentResult.
                    for(ConsentResultListener listener : consentListeners)
                    {
                        listener.onConsentResult(response, closedByUser,clickPlay);
                    }
                }

                @Override
                public void onError(String string)
                {
                    getEventLogger().logEvent("consent", "formError", string);
                }
            };

            // The host's context is passed when a host context was set, otherwise null, together
            // with the subclass's needsConsentForm flag.
            consentForm.show(callback, hostContext==null?null: hostContext.getContext(), needsConsentForm());
        }
        catch (Exception e)
        {
            Logger.get().debug("err in callConsent e:" + e);
			e.printStackTrace();
        }
    }

    /**
     * Checks once without the lock, then again inside it, so concurrent callers rebuild the set
     * only once. The set is reused and cleared rather than replaced. needsReload is cleared only
     * after addAll succeeds, so a swallowed failure retries on the next call, though the set may
     * then be left empty.
     */
    protected void loadAllowedPackages()
    {
        if (needsReload || allowedPackages == null)
        {
            synchronized (lock)
            {
                if (needsReload || allowedPackages == null)
                {
                    try
                    {
                        if (allowedPackages == null)
                        {
                            allowedPackages = new HashSet<String>();
                        }
                        else
                        {
                            allowedPackages.clear();
                        }
                        allowedPackages.addAll(getPackageInfo().getKnownKeys());
                        needsReload = false;

                    }
                    catch (Throwable ignored)
                    {}
                }
            }
        }
    }
    public String getAppVersion() { return "1"; }
    /**
     * Always saves with the version check.
     */
    public boolean saveWrapper(STOWrapper wrapper)
    {
        return saveWith(wrapper, true);
    }
    public int getGameVersion() { return 1; }
    /**
     * Saves the wrapper from the last bindStorage call.
     */
    public boolean saveCurrent(boolean checkVersion)
    {
        return saveWith(currentWrapper, checkVersion);

    }
    public abstract boolean isDebugEnabled();
    public boolean isFeatureDisabled() { return !isFeatureEnabled(); }
    public boolean isCompressed() { return false; }
    public boolean saveWith(STOWrapper wrapper, boolean checkVersion)
    {
        return saveToStorage(wrapper, getStorageFor(wrapper),  checkVersion);

    }
    protected abstract String getConfigJson();
    /**
     * Any exception, including a wrapper with no registered storage, yields false.
     */
    public boolean saveToStorage(STOWrapper wrapper, Storage storage, boolean checkVersion)
    {
        try
        {
            return storage.save( wrapper,  checkVersion);
        }
        catch (Exception e)
        {
            return false;
        }
    }
    public boolean saveProgress()
    {
        return saveCurrent(true);
    }
    public Localizer getTranslator()
    {
        return localizer;
    }

    public void setAdRegistry(AdRegistry param1)
    {
        adRegistry = param1;
    }
    public AdRegistry getAdRegistry()
    {
        return adRegistry;
    }
    public MetaStore getMetaStore()
    {
        return metaStore;
    }
    public void setMetaStore(MetaStore param1)
    {
        metaStore = param1;
    }
    public void setHostContext(HostContext param1)
    {
        hostContext = param1;
    }
    public GameConfig<GD> getGameConfig()
    {
        return activeConfig;
    }
    public void setPermissionRequestFactory(PermissionRequestFactory factory)
    {
        this.consentFactory = factory;
    }

    public AdGate getAdGate()
    {
        return adGate;
    }
    public void setConsentListener(ConsentDoneListener listener)
    {
        consentListener = listener;
    }

    public WebClient getWebClient()
    {
        return this.webClient;
    }
    public ReadyListener getReadyListener()
    {
        return readyListener;
    }
    public void setAppSettings(AppSettings param1)
    {
        appSettings = param1;
    }


    public AppSettings getAppSettings()
    {
        return appSettings;
    }
    public AppInfo getPackageInfo()
    {
        return packageInfo;
    }

    public PrefsProvider getPrefsProvider()
    {
        return prefsProvider;
    }

    public abstract void onSetupRequired();
    public String getPackageValue(String key)
    {
        return getPackageInfo().getLocalized(key);
    }

    /**
     * Reads the active config's debug flag and adds no parameters, so the URL is built with null
     * params. The counter is not used here.
     */
    public String buildRequestParams(long counter)
    {
        isDiEnabled();
        return null;
    }

    public void setStringProvider(Localizer param1)
    {
        localizer = param1;
    }
    public boolean isAdOptedOut()
    {
        return isPersonalizedAdsOff();
    }

    /**
     * A null body or the literal text "null", in any case, counts as a failed server. Otherwise
     * the body is parsed, and a valid config that differs from the last applied one is merged with
     * the defaults, offered to applyConfig and announced. Every exception on this path is
     * swallowed.
     */
    public ResponseHandler createResponseHandler()
    {
        return new ResponseHandler()
        {
            @Override
            public void onResult(String responseBody)
            {
                if (responseBody == null || "null".equalsIgnoreCase(responseBody))
                {
                    // Empty answer: try the next server, or give up for now
                    retryState.markFailed();
                    // A retry calls requestConfig again, which restamps the request time and
                    // builds the URL with the same retry state. The loop ends when canRetry turns
                    // false, and reset(true) then restores the state for later requests.
                    if (retryState.canRetry())
                    {
                        requestConfig();
                    }
                    else
                    {
                        retryState.reset(true);
                    }
                }
                else
                {
                    try
                    {
                        // Debug data replaces the received body as well, so the same fake config
                        // wins at load and on every response.
                        String text = fakeConfigData;
                        if (text != null)
                        {
                            responseBody = text;
                            Logger.get().debug("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                            Logger.get().debug("!!!!!!!!!!!!!!!!receive as ___FAKE_GAME_CONFIG_DATA!!!!!!!!!!!!!!!!!!!!!");
                            Logger.get().debug("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

                        }
                        GameConfig<GD> config = parseConfig(responseBody);
                        if (config != null && config.isValid())
                        {
                            boolean skip = false;
                            // Compares only with the config applied this run. Before the first
                            // applied config, a response equal to the stored config is still
                            // applied.
                            if (pendingConfig != null)
                            {
                                if (pendingConfig.isSame(config))
                                {
                                    skip = true;
                                }
                            }
                            if (!skip)
                            {
                                try
                                {
                                    // Same merge as at load: lost values come from the default
                                    // game data, then postProcess runs, each step with its failure
                                    // swallowed.
                                    config.getGameData().setLostValues(getGameData2());
                                }
                                catch (Exception e)
                                {
                                }
                                try
                                {
                                    config.getGameData().postProcess();
                                }
                                catch (Exception e)
                                {
                                }
                                applyConfig(config, responseBody);
                                // onConfigReceived and the config listeners run even when
                                // shouldApplyConfig declined the JSON. A listener that throws does
                                // not stop the others.
                                onConfigReceived();
                                for (ConfigListener listener : configListeners)
                                {
                                    try
                                    {
                                        listener.onConfigChanged();
                                    }
                                    catch (Exception ignored)
                                    {
                                    }
                                }
                            }
                        }
                    }
                    catch (Exception ignored)
                    {
                    }
                }
            }

            @Override
            public void onBytes(byte[] responseBody)
            {

            }

            // The handler declares STRING as its return type, and onBytes does nothing.
            @Override
            public ReturnType getReturnType()
            {
                return ReturnType.STRING;
            }

        };
    }
    public abstract boolean isConsentNeeded();
    public abstract void initStorages();
    protected void initServices() { }
    /**
     * Any parse failure returns null. The parsed value is cast unchecked to the subclass's config
     * type. jsonParser exists only after initialize.
     */
    protected GameConfig<GD> parseConfig(String json)
    {
        try
        {
            return (GameConfig<GD>) jsonParser.fromJson(json, getConfigType());
        }
        catch (Exception e)
        {
        }
        return null;
    }

    /**
     * Reads the active config's game data. requestConsentIfNeeded asks for consent only when this
     * is false.
     */
    public boolean isInitialData()
    {
        return activeConfig.getGameData().isInitial();
    }
    public void onConfigApplied() { }

    /**
     * Calls notifyPromoListeners, which does nothing, so by default a received config triggers no
     * promo update.
     */
    public void onConfigReceived() { notifyPromoListeners(); }
    public void removeConfigListener(ConfigListener listener)
    {
        configListeners.remove(listener);
    }
    public abstract ServerListProvider<ServerInfo> createServerInfoClient();


    /**
     * Returns the default config's game data, which serves as the source of lost values when
     * merging parsed configs.
     */
    public GD getGameData2()
    {
        return getDefaultConfig().getGameData();
    }
    /**
     * Only marks the allowed-package set, and the next query rebuilds it.
     */
    public void invalidateData()
    {
        needsReload = true;
    }
    public boolean hasInstance()
    {
        return instance != null;
    }
    public boolean isAdGateOn()
    {
        return getAdGate().isEnabled();
    }
    public Map<Language, Integer> getCommonCounts()
    {
        return commonCounts;
    }
    public boolean isConsentReady()
    {
        ensureConsentForm();
        if (consentForm == null)
        {
            return false;
        }
        // The form's readiness counts only after ensureConsentForm has had a chance to create it.
        // Without a factory the answer is false.
        return consentForm.isReady();
    }
    /**
     * Shows the form only when the form itself says it should show. Exceptions are swallowed here,
     * and showConsentForm catches its own too.
     */
    public void showConsentFormIfRequired()
    {
        try
        {
            ensureConsentForm();
            if (consentForm == null)
            {
                return;
            }
            if (consentForm.shouldShow())
            {
                showConsentForm();
            }
        }
        catch (Exception ignored)
        {}
    }
    public Map<Language, Integer> getMovieCounts()
    {
        return movieCounts;
    }
    @Override
    public Map<Language, Integer> getLanguageCounts()
    {
        // Returns the MOVIE count map, the same map getMovieCounts returns.
        return movieCounts;
    }
    public GD getGameData()
    {
        return getGameConfig().getGameData();
    }
    public boolean hasPendingConfig()
    {
        return pendingConfig != null;
    }
    public void sendTextConsent()
    {
        // Hands the TEXT-capable languages to the localizer's language selector.
        getTranslator().getLanguageSelector().select(getTranslator().getLanguages(LocaleSupport.Kind.TEXT));
    }
    public int getLevelsVersion() { return 1; }

    public abstract void initGameData();

    public boolean isDiEnabled()
    {
        return activeConfig.isDi();
    }
    public abstract void initDependencies();
    public void clearInstance()
    {
        instance = null;
    }

    public Storage getStorageFor(STOWrapper wrapper)
    {
        return storageByWrapper.get(wrapper);
    }
    /**
     * For a package id "com.example.game" this yields
     * "com.example.game_preferences_levels_progress.xml". The other file names follow the same
     * package-id-plus-suffix pattern.
     */
    public String getLevelsProgressFile()
    {
        return getPackageId() + "_preferences_levels_progress.xml";
    }

    public String getGameUtilsFile()
    {
        return getPackageId() + "_preferences_game_utils.xml";
    }

    public Set<Language> getPromoKeys()
    {
        return supportedLanguages;
    }

    public void putStorage(STOWrapper wrapper, Storage storage)
    {
        storageByWrapper.put(wrapper, storage);
    }
    public Set<Language> getResourceKeys()
    {
        return supportedUiLanguages;
    }
    public Set<Language> getTextKeys()
    {
        return supportedTextLanguages;
    }

    public AdLoader getAdLoader()
    {
        return adLoader;
    }
    @Override
    public Language getDefaultLanguage(LocaleSupport.Kind type)
    {
        // English is the default for every kind.
        return Language.EN;
    }
    public void refreshConfigIfStale(boolean freshnessOverride)
    {
        long lastConfig = getLastConfigTime();
        long deltatime = System.currentTimeMillis() - lastConfig;

        // && binds tighter than ||. With no applied config, or with the override set, 30000 ms
        // since the last request is enough, and past 7200000 ms (two hours) a request is made
        // regardless. With an applied config and no override, 10 minutes does not trigger a
        // request but 2 h 1 min does. On first run the stored time is 0, so the data is always
        // stale.
        if ((pendingConfig == null || freshnessOverride) && deltatime > 30000L || deltatime > 3600000L * 2)
        {
            // Even stale data is refreshed only while the ad gate is enabled.
            if (getAdGate().isEnabled())
            {
                requestConfig();
            }
        }
    }

    public abstract GD createDefaultGameData();

    private long getLastConfigTime()
    {
        // Milliseconds of the last config request. It is 0 when never written, which makes the
        // first staleness check pass.
        return getUtilsPrefs().getLong("k_l_r_g_c_ontime", 0L);
    }

    private void setLastConfigTime(long newTime)
    {
        getUtilsPrefs().putLong("k_l_r_g_c_ontime", newTime).commit();
    }

    private boolean isFirstRunDone()
    {
        return getUtilsPrefs().getBoolean("f_e_v_s", false);
    }

    /**
     * Returns whether the commit succeeded. setupFirstRun ignores the result.
     */
    private boolean markFirstRunDone()
    {
        return getUtilsPrefs().putBoolean("f_e_v_s", true).commit();
    }

    public PrefsStore getUtilsPrefs()
    {
        return utilsPrefs;
    }



    public PrefsStore getPrefsFromProvider()
    {
        return getPrefsProvider().getDefault();
    }
    public Storage getPrefsStorage()
    {
        return prefsStorage;
    }

    /**
     * Registers the storage for the wrapper before loading, so later saves by wrapper reach it.
     */
    public boolean loadAndRefresh(Storage storage, STOWrapper wrapper)
    {
        return loadStorage(storage,  wrapper,  true);
    }
    public void setAdGate(AdGate adGate)
    {
        this.adGate = adGate;
    }

    public void setWebClient(WebClient webClient)
    {
        this.webClient = webClient;
    }

    public void setReadyListener(ReadyListener readyListener)
    {
        this.readyListener = readyListener;
    }

    public void setPackageInfo(AppInfo packageInfo)
    {
        this.packageInfo = packageInfo;
    }
    public void setPrefsProvider(PrefsProvider prefsProvider)
    {
        this.prefsProvider = prefsProvider;
    }

    public void setEventLogger(EventLogger eventLogger)
    {
        this.eventLogger = eventLogger;
    }

    public void setDelegate(MessageSink delegate)
    {
        this.delegate = delegate;
    }

    public void setRegistry(Registry registry)
    {
        this.registry = registry;
    }
    public String getGamePrefsFile()
    {
        return getPackageId() + "_preferences_game_prefs.xml";
    }
    public String getGameConfigsFile()
    {
        return getPackageId() + "_preferences_game_configs.xml";
    }

    public Registry getRegistry()
    {
        return registry;
    }

    public EventLogger getEventLogger()
    {
        return eventLogger;
    }

    public Tracker getTracker()
    {
        return tracker;
    }

    public String getText(String key)
    {
        return localizer.getText(key);
    }
    public String format(String key, Object... vars)
    {
        return localizer.format(key, vars);
    }
    /**
     * When a result is still pending but no listener is set yet, control falls through and the
     * form may be requested again. A request is made only when a form exists, the subclass needs
     * consent, the game data is not initial and the form can request. All exceptions are
     * swallowed.
     */
    public void requestConsentIfNeeded()
    {
        // A consent result that arrived before a listener was set is delivered now
        if (consentPending)
        {
            if (consentListener != null)
            {
                consentPending = false;
                consentListener.onConsentDone();
                return;
            }
        }
        try
        {
            ensureConsentForm();
            if(consentForm == null)return;

            if(isConsentNeeded())
            {
                if(!isInitialData() )
                {
                    if (consentForm.canRequest())
                    {
                        // The callback reads consentListener when consent finishes, not when it is
                        // requested, so a listener set in between still receives it.
                        consentForm.request(new ConsentDoneListener()
                            {
                                @Override
                                public void onConsentDone()
                                {
                                    if (consentListener != null)
                                    {
                                        consentListener.onConsentDone();
                                    }
                                    else
                                    {
                                        consentPending = true;
                                    }
                                }
                            });
                    }
                }
            }
        }
        catch (Exception e)
        {}

    }

    /**
     * Null ids are never allowed. The set is loaded or reloaded first, and membership is read
     * under the lock.
     */
    public boolean isAllowedPackage(String packageId)
    {
        if (packageId == null)
        {
            return false;
        }
        loadAllowedPackages();

        synchronized (lock)
        {
            try
            {
                if (allowedPackages == null)
                {
                    return false;
                }
                return allowedPackages.contains(packageId);
            }
            catch (Throwable e)
            {

            }
        }
        return false;
    }
    public boolean isPersonalizedAdsOff()
    {
        // Read through isAdOptedOut as well. It defaults to false when never stored.
        return utilsPrefs.getBoolean("i_u_o_n_p_i_a", false);
    }

    public void setPersonalizedAdsOff(boolean turnOff)
    {
        utilsPrefs.putBoolean("i_u_o_n_p_i_a", turnOff).commit();
    }

    /**
     * Walks the coins-for-apps ad block and turns each self-promo list part that passes the
     * filters into an offer, keeping the block's order. A missing block gives an empty list. The
     * allowed-package set is fetched only when excludeAlloweded is set, and adRegistry must be
     * injected.
     */
    public List<CoinsOffer> getCoinsForApps(boolean excludeAlloweded, boolean excluInstalled, boolean checkLoc)
    {
        Set<String> aps = excludeAlloweded ? getAllowedPackages() : null;

        List<CoinsOffer> result = new ArrayList<>();
        AdBlock block = adRegistry.getAdConfig().getAdBlock(AdConstants.BlockKey.COINS_FOR_APPS_LIST);
        if(block != null)
        {
            Language currentLoc = getTranslator().getCurrentLanguage();
            for (AdPart part : block.getParts())
            {
                if(part instanceof AdSelfPromoListPart)
                {
                    AdSelfPromoListPart app = (AdSelfPromoListPart)part;
                    String appId = app.getPackageId();
                    String storeId = app.getStoreId();
                    // && binds tighter than ||. An allowed package is skipped when
                    // excludeAlloweded is set. With excluInstalled, a package that isInstalled
                    // reports as installed is also skipped.
                    if(excludeAlloweded && aps != null && aps.contains(appId)
                            || excluInstalled && adRegistry.getPlatformUtils().isInstalled(appId))
                    {
                        continue;
                    }
                    if(checkLoc)
                    {
                        AdPartLoc loc = part.getLoc();
                        if(loc != null)
                        {
                            // If the location check throws, for example because the type or the
                            // list is missing, the part is kept. The current code is lowercased,
                            // so a code "EN" is matched against "en". Types other than in and out
                            // impose no restriction.
                            try
                            {
                                // "in" lists the only allowed locations, "out" lists excluded ones
                                if(loc.getLocType().equalsIgnoreCase("in"))
                                {
                                    if(!loc.getLocs().contains(currentLoc.getCode().toLowerCase()))
                                    {
                                        continue;
                                    }
                                }
                                else if(loc.getLocType().equalsIgnoreCase("out")
                                        && loc.getLocs().contains(currentLoc.getCode().toLowerCase()))
                                {
                                    continue;
                                }
                            }
                            catch (Exception ignored)
                            {
                            }
                        }
                    }
                    String iconName = null;
                    String iconURL = null;

                    // If no dialog promo matches, iconName stays null and the offer gets neither
                    // an icon name nor a URL.
                    if(app.getIcon() == null)
                    {
                        // Borrow the icon of the first dialog promo for the same package
                        searchDialogs:
                        for(Map.Entry<String, AdBlock> e : adRegistry.getAdConfig().getBlocks().entrySet())
                        {
                            if(e.getValue().getTypeE() == AdConstants.BlockType.DIALOG)
                            {
                                for (AdPart dialogPart : e.getValue().getParts())
                                {
                                    if(dialogPart instanceof AdSelfPromoDialogPart)
                                    {
                                        AdSelfPromoDialogPart dPart = (AdSelfPromoDialogPart)dialogPart;
                                        if(dPart.getPackageId().equals(appId))
                                        {
                                            iconName = getTranslator().resolve(currentLoc, dPart.getIcon());
                                            break searchDialogs;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    else
                    {
                        iconName = getTranslator().resolve(currentLoc, app.getIcon());
                    }
                    // The icon URL is built on the resource server with the ad registry's package
                    // id and server selector, and with no request parameters.
                    if(iconName != null)
                    {
                        String uri = "resource/" + Encoder.encode("App version",adRegistry.getPackageId()) + "?resId=" + iconName;
                        iconURL = UrlBuilder.build(getAppConfig().getResourceUrl(), uri, adRegistry.getServerSelector(), null);
                    }

                    String titleText = getTranslator().resolve(currentLoc, app.getTitleLoc());
                    String bodyText = getTranslator().resolve(currentLoc, app.getBodyLoc());
                    // The offer carries both the resolved URL and the raw icon name, so either can
                    // be used to load the image.
                    CoinsOffer ad = new CoinsOffer( appId, storeId, app.getReward(), titleText, bodyText, iconURL, iconName);
                    result.add(ad);
                }
            }
        }

        return result;
    }

    /**
     * Injected by the game. getAppConfig returns it for the config and resource base URLs.
     */
    protected ServerEnvironment serverEnvironment;
    protected Dialogs dialogs;
    protected Links links;
    private final ImageCache imageCache = new ImageCache();
    /**
     * Defaults to checking local network interfaces. Platforms can replace it with setOnlineCheck.
     */
    protected java.util.function.BooleanSupplier onlineCheck = GameConfigManager::hasNetworkInterfaceUp;
    /**
     * These run flags are per instance and never persisted, so each run starts with all of them
     * false.
     */
    private boolean firstSession;
    private boolean firstUpdateDone;
    private boolean sessionStarted;
    private ApplicationListener game;
    private boolean premiumForTest;

    /**
     * The game passes its device info; nothing in this build reads it.
     */
    public void setDeviceInfo(DeviceInfo deviceInfo)
    {
    }
    public void setServerEnvironment(ServerEnvironment serverEnvironment)
    {
        this.serverEnvironment = serverEnvironment;
    }
    /**
     * The game passes its inactivity notifier; the services do not use it.
     */
    public void setNotificationController(NotificationHandler notificationController)
    {
    }

    public abstract void onSessionStart();
    public abstract void onPauseGame();
    public abstract void onResumeGame();
    public abstract boolean isPremium();
    public abstract ServerInfo getAdVarServer();
    public abstract boolean isSoundEnabled();
    public abstract int getMaxLevel();
    public abstract boolean isFeatureEnabled();
    public abstract int getMaxHints();
    public abstract int getMaxPlays();
    public abstract boolean isTutorialEnabled();
    public abstract String getStoreUrl();
    public abstract StorageSettings getStorageSettings();

    /**
     * Billing stand-in: nothing is ever bought, so the game is never premium.
     */
    public boolean hasPremium()
    {
        return premiumForTest;
    }
    /**
     * Only tests may make the game premium.
     */
    public void setPremiumForTest(boolean premium)
    {
        premiumForTest = premium;
    }
    public String getCommonStorageName()
    {
        return "cmn";
    }

    /**
     * Modal yes/no dialogs; the game injects its implementation with setDialogs.
     */
    public Dialogs getDialogs()
    {
        return dialogs;
    }
    public void setDialogs(Dialogs dialogs)
    {
        this.dialogs = dialogs;
    }
    /**
     * URL and store opening and sharing: the platform's links, made on first use unless the start
     * set its own (Android's share sheet).
     */
    public Links getLinks()
    {
        // The first call needs getStoreUrl and the package info. The created instance is cached
        // for later calls.
        if (links == null)
        {
            links = new LoggedLinks(getStoreUrl(), getPackageId());
        }
        return links;
    }
    public void setLinks(Links links)
    {
        this.links = links;
    }
    /**
     * Asks the platform; by default (desktop) a network interface other than loopback is up.
     */
    public boolean isOnline()
    {
        return onlineCheck.getAsBoolean();
    }
    /**
     * Any failure while listing the interfaces reports offline.
     */
    private static boolean hasNetworkInterfaceUp()
    {
        try
        {
            for (java.net.NetworkInterface face : java.util.Collections.list(java.net.NetworkInterface.getNetworkInterfaces()))
            {
                if (face.isUp() && !face.isLoopback())
                {
                    return true;
                }
            }
        }
        catch (Exception ignored)
        {
        }
        return false;
    }
    public void setOnlineCheck(java.util.function.BooleanSupplier onlineCheck)
    {
        this.onlineCheck = onlineCheck;
    }
    /**
     * True during the run that performed the first-run setup.
     */
    public boolean isFirstSession()
    {
        return firstSession;
    }
    /**
     * True once the welcome prompt was accepted (see setNotificationsAllowed); stored, so it
     * survives a restart.
     */
    public boolean isNotificationsAllowed()
    {
        return utilsPrefs.getBoolean("n_a_w_d", false);
    }
    public void setNotificationsAllowed(boolean allowed)
    {
        utilsPrefs.putBoolean("n_a_w_d", allowed).commit();
    }
    /**
     * Promo screens register here; no screen of this game reacts to promo changes
     * (PromoAware has no methods), so nothing is kept and nothing is told.
     */
    public void addListener(PromoAware listener)
    {
    }
    public void removeListener(PromoAware listener)
    {
    }
    public void notifyPromoListeners()
    {
    }
    /**
     * Keeps the game, so that checkPendingRewards reaches its reward manager.
     */
    public void attachGame(ApplicationListener game)
    {
        this.game = game;
    }
    /**
     * The first call of this run starts the session hook.
     */
    public void startSession(ApplicationListener game)
    {
        // The game argument is not used. Only the flag decides, so onSessionStart runs at most
        // once per manager instance.
        if (!sessionStarted)
        {
            sessionStarted = true;
            onSessionStart();
        }
    }
    /**
     * When the attached game's reward manager is a ServerRewardManager, asks the reward server to
     * confirm each waiting reward (the server knows which promoted apps were installed); an
     * answered one becomes due, and the game's refreshRewards grants it.
     */
    public void checkPendingRewards()
    {
        // Does nothing until attachGame has supplied a game screen whose reward manager is
        // server-backed.
        BaseGameScreen<?, ?, ?> screen = game instanceof BaseGameScreen ? (BaseGameScreen<?, ?, ?>) game : null;
        if (screen == null || !(screen.getRewardManager() instanceof ServerRewardManager))
        {
            return;
        }
        ServerRewardManager rewards = (ServerRewardManager) screen.getRewardManager();
        // Copies the waiting keys first, so the waiting map can change while each reward is
        // confirmed.
        for (String pkg : new ArrayList<>(rewards.getData().getWaiting().keySet()))
        {
            rewards.confirmReward(screen.getAdManager().getAdId(), pkg);
        }
    }
    /**
     * Runs once per run, on the first update of the main menu: fetches a newer config when the
     * stored one is stale, fetches the ad config (promoted apps) and starts the consent flow.
     */
    public void onFirstUpdate()
    {
        // The flag is never reset, so later menu updates in the same run skip all three steps.
        if (firstUpdateDone)
        {
            return;
        }
        firstUpdateDone = true;
        refreshConfigIfStale(false);
        // Fetches the ad config, with notifyPromoListeners as the completion callback.
        adRegistry.refresh(webClient, this::notifyPromoListeners);
        requestConsentIfNeeded();
    }
    /**
     * The game has no music; the call has nothing to switch.
     */
    public void setMusicEnabled(boolean enabled)
    {
    }
    public ImageCache getImageCache()
    {
        return imageCache;
    }
    public WebClient getNetwork()
    {
        // Same client as getWebClient.
        return getWebClient();
    }
}
